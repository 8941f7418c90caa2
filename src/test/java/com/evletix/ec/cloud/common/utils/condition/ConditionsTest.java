/*
 * Checks the Condition predicates that Conditions builds: and/or/not combinations, numeric and
 * textual ranges, date comparisons, string tests, counting tests over collections and arrays, and
 * checks on a bean property or a map entry. Each condition is built once and then applied through
 * check, which returns a boolean. In the cases asserted here, check throws
 * IllegalArgumentException when it is given a value of a type the condition cannot handle. The
 * nested Product class supplies the bean that the property test reads.
 */
package com.evletix.ec.cloud.common.utils.condition;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

class ConditionsTest {

    /**
     * Gives the property checks a bean with a single getName getter; the last test reads its name
     * through property("name", ...).
     */
    public static class Product {
        private final String name;

        public Product(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    @Test
    void conditionsCombineWithAndOrNot() {
        // GT and LT are both strict, so 5 passes but the bound 10 itself fails.
        Condition between = Conditions.GT(1).and(Conditions.LT(10));
        assertThat(between.check(5)).isTrue();
        assertThat(between.check(10)).isFalse();
        assertThat(Conditions.or(Arrays.asList(Conditions.EQ("a"), Conditions.EQ("b"))).check("b")).isTrue();
        // One FALSE in the array makes the whole and false, whatever the input.
        assertThat(Conditions.and(new Condition[]{Conditions.TRUE(), Conditions.FALSE()}).check("x")).isFalse();
        assertThat(Conditions.not(Conditions.isNull()).check("x")).isTrue();
        assertThat(Conditions.notNull().check(null)).isFalse();
        assertThat(Conditions.isFalse().check(false)).isTrue();
        assertThat(Conditions.in(new Object[]{1, 2}).check(2)).isTrue();
        // same compares identity, here the test instance against itself.
        assertThat(Conditions.same(this).check(this)).isTrue();
        assertThat(Conditions.typeof(Number.class).check(1L)).isTrue();
        assertThat(Conditions.isArray(String.class).check(new String[0])).isTrue();
        assertThat(Conditions.isArray().check("x")).isFalse();
    }

    @Test
    void rangesCompareMixedNumberTypes() {
        // The bound and the checked value may be different Number types: Integer against Long,
        // Double against Integer, BigDecimal against Long, and Float against BigInteger are all
        // compared by value.
        assertThat(Conditions.GT(1).check(2L)).isTrue();
        assertThat(Conditions.GE(1).check(1.0d)).isTrue();
        assertThat(Conditions.LT(10L).check(new BigDecimal("9.99"))).isTrue();
        assertThat(Conditions.LE(new BigInteger("10")).check(10.0f)).isTrue();
        // The two flags set whether the lower and upper bounds are included; with the upper bound
        // excluded, a BigDecimal 2.5 falls outside a double bound of 2.5.
        assertThat(Conditions.range(1, 2.5, true, false).check(new BigDecimal("2.5"))).isFalse();
        assertThat(Conditions.range(1, 2.5, true, true).check(new BigDecimal("2.5"))).isTrue();
        // Ranges are not limited to numbers: strings compare in their natural order, so c lies
        // between b and d.
        assertThat(Conditions.range("b", "d", true, true).check("c")).isTrue();
        // A plain Object is neither a number nor comparable, so the check throws instead of
        // returning false.
        assertThatThrownBy(() -> Conditions.GT(1).check(new Object())).isInstanceOf(IllegalArgumentException.class);
        // Leaving both bounds null is rejected when the range is built, before any check runs.
        assertThatThrownBy(() -> Conditions.range(null, null, true, true)).isInstanceOf(IllegalArgumentException.class);
    }

    @Test
    void datesBeforeAfterAndBetween() {
        // past and future sit one second on either side of now; future is a Calendar, which shows
        // that after accepts a Calendar as well as a Date.
        Date now = new Date();
        Date past = new Date(now.getTime() - 1000L);
        Calendar future = Calendar.getInstance();
        future.setTimeInMillis(now.getTime() + 1000L);

        assertThat(Conditions.before(now).check(past)).isTrue();
        // before is strict: an instant is not before itself.
        assertThat(Conditions.before(now).check(now)).isFalse();
        assertThat(Conditions.after(now).check(future)).isTrue();
        // between takes inclusive flags like range does; with the lower bound included, past
        // matches itself, and with it excluded it does not.
        assertThat(Conditions.between(past, future.getTime(), true, false).check(past)).isTrue();
        assertThat(Conditions.between(past, future.getTime(), false, false).check(past)).isFalse();
        assertThat(Conditions.after(future).check(now)).isFalse();
        // A string is not parsed as a date; the check rejects it with an exception.
        assertThatThrownBy(() -> Conditions.before(now).check("yesterday")).isInstanceOf(IllegalArgumentException.class);
    }

    @Test
    void stringChecks() {
        assertThat(Conditions.contains("ell").check("hello")).isTrue();
        assertThat(Conditions.startsWith("he").and(Conditions.endsWith("lo")).check("hello")).isTrue();
        assertThat(Conditions.equalsIgnoreCase("HELLO").check("hello")).isTrue();
        // The whole string must match the pattern, so 12a fails even though it starts with digits.
        assertThat(Conditions.regex("[0-9]+").check("12a")).isFalse();
        assertThat(Conditions.minLength(3).check("ab")).isFalse();
        // maxLength is inclusive: a three-character string passes a limit of 3.
        assertThat(Conditions.maxLength(3).check("abc")).isTrue();
        assertThat(Conditions.lengthRange(2, 3).check("abcd")).isFalse();
        // An empty string counts as blank.
        assertThat(Conditions.isBlank().check("")).isTrue();
        assertThat(Conditions.notBlank().check("a")).isTrue();
        assertThat(Conditions.isEmail().check("first.last@example.com")).isTrue();
        // An address containing a space and lacking a dotted domain is rejected.
        assertThat(Conditions.isEmail().check("first last@example")).isFalse();
    }

    @Test
    void collectionAndArrayChecks() {
        List<Integer> list = Arrays.asList(1, 5, 9);
        Integer[] array = {1, 5, 9};
        Condition big = Conditions.GT(4);
        // The same assertions run against a List and an Integer array, which shows that each
        // counting condition treats both alike.
        for (Object values : new Object[]{list, array}) {
            assertThat(Conditions.all(Conditions.GT(0)).check(values)).isTrue();
            assertThat(Conditions.all(big).check(values)).isFalse();
            assertThat(Conditions.any(big).check(values)).isTrue();
            // No value exceeds 9, and 9 itself is not greater than 9, so none passes.
            assertThat(Conditions.none(Conditions.GT(9)).check(values)).isTrue();
            // Two of the three values, 5 and 9, exceed 4, so atLeast 2 and atMost 2 pass while
            // atLeast 3 and atMost 1 fail.
            assertThat(Conditions.atLeast(big, 2).check(values)).isTrue();
            assertThat(Conditions.atLeast(big, 3).check(values)).isFalse();
            assertThat(Conditions.atMost(big, 1).check(values)).isFalse();
            assertThat(Conditions.atMost(big, 2).check(values)).isTrue();
            // Three elements fit the size range 1 to 3 but break maxSize 2 and minSize 4.
            assertThat(Conditions.sizeRange(1, 3).check(values)).isTrue();
            assertThat(Conditions.maxSize(2).check(values)).isFalse();
            assertThat(Conditions.minSize(4).check(values)).isFalse();
            assertThat(Conditions.notEmpty().check(values)).isTrue();
        }
        assertThat(Conditions.isEmpty().check(Collections.emptyList())).isTrue();
        // An empty primitive int array counts as empty too, not only object arrays and
        // collections.
        assertThat(Conditions.isEmpty().check(new int[0])).isTrue();
        // A comma-separated string is not split into values; input that is neither a collection
        // nor an array is rejected.
        assertThatThrownBy(() -> Conditions.all(big).check("1,5,9")).isInstanceOf(IllegalArgumentException.class);
    }

    @Test
    void beanPropertyAndMapEntryChecks() {
        // property reads the named bean property and applies the inner condition to its value.
        assertThat(Conditions.property("name", Conditions.EQ("pen")).check(new Product("pen"))).isTrue();
        assertThat(Conditions.property("name", Conditions.startsWith("b")).check(new Product("pen"))).isFalse();
        assertThat(Conditions.entry("qty", Conditions.GE(2)).check(Collections.singletonMap("qty", 3))).isTrue();
        // A key absent from the map passes an isNull check, as if its value were null.
        assertThat(Conditions.entry("qty", Conditions.isNull()).check(Collections.emptyMap())).isTrue();
        // Only a map is accepted; a string that looks like a key-value pair is rejected.
        assertThatThrownBy(() -> Conditions.entry("qty", Conditions.TRUE()).check("qty=3"))
                .isInstanceOf(IllegalArgumentException.class);
    }
}
