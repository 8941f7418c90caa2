/*
 * Static factories that build Condition predicates and compose them into trees. The leaves check
 * strings, dates, numbers, types, arrays, collections, maps and bean properties, and And, Or, Not
 * and element-counting nodes call check on their children. Each factory returns a new instance of
 * a private nested class. Many leaves implement doCheck directly, while others fill narrower hooks
 * (checkArray, checkCollection, checkMap, checkBean, checkDate, checkRange) declared by their
 * abstract parents. Composite and element nodes visit children in order and return at the first
 * decisive result, so a guarding condition should come first. Several leaves cast the input to
 * String or Boolean and so expect that type.
 */
package com.evletix.ec.cloud.common.utils.condition;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.springframework.beans.BeanWrapper;
import org.springframework.util.Assert;
import org.springframework.util.ObjectUtils;
import org.springframework.util.comparator.ComparableComparator;

/**
 * {@link Condition}接口工具类
 *
 */
public class Conditions {

    private static final String EMAIL_REGEXP = "^(([A-Za-z0-9]+_+)|([A-Za-z0-9]+\\-+)|([A-Za-z0-9]+\\.+)|([A-Za-z0-9]+\\++))*[A-Za-z0-9]+@((\\w+\\-+)|(\\w+\\.))*\\w{1,63}\\.[a-zA-Z]{2,6}$";

    /**
     * TRUE and FALSE return a fresh instance on each call whose doCheck ignores the input.
     */
    public static Condition TRUE() {
        return new TrueCondition();
    }

    public static Condition FALSE() {
        return new FalseCondition();
    }

    /**
     * The returned condition unboxes the input as a Boolean, so it expects one: Boolean.TRUE
     * passes and Boolean.FALSE fails.
     */
    public static Condition isTrue() {
        return new IsTrueCondition();
    }

    public static Condition isFalse() {
        // Built as the negation of isTrue, so it shares the Boolean cast: Boolean.FALSE gives
        // true.
        return Conditions.not(Conditions.isTrue());
    }

    /**
     * 判断对象是否为null
     */
    public static Condition isNull() {
        return new IsNullCondition();
    }

    /**
     * 判断对象是否不为null
     */
    public static Condition notNull() {
        // Negation wrapper around a fresh IsNullCondition, so any non-null input passes.
        return Conditions.not(new IsNullCondition());
    }

    /**
     * Condition取反
     */
    public static Condition not(Condition condition) {
        return new NotCondition(condition);
    }

    /**
     * 使多个Condition发生逻辑与运算
     */
    public static Condition and(Condition c1, Condition c2) {
        // The pair is wrapped in an array, so c1 runs first and c2 is never checked once c1 fails.
        return Conditions.and(new Condition[]{c1, c2});
    }

    /**
     * 使多个Condition发生逻辑与运算
     */
    public static Condition and(Condition[] conditions) {
        // Children are checked in array order; with an empty array the loop never runs and the
        // result is true.
        return new AndCondition(conditions);
    }

    /**
     * 使多个Condition发生逻辑与运算
     */
    public static Condition and(Collection<Condition> conditions) {
        return new AndCondition(conditions);
    }

    /**
     * 使多个Condition发生逻辑或运算
     */
    public static Condition or(Condition c1, Condition c2) {
        // The pair is wrapped in an array, so c2 is checked only when c1 fails.
        return Conditions.or(new Condition[]{c1, c2});
    }

    /**
     * 使多个Condition发生逻辑或运算
     */
    public static Condition or(Condition[] conditions) {
        // With an empty array no child can succeed, so the result is false.
        return new OrCondition(conditions);
    }

    /**
     * 使多个Condition发生逻辑或运算
     */
    public static Condition or(Collection<Condition> conditions) {
        return new OrCondition(conditions);
    }

    public static Condition EQ(Object obj) {
        // Relies on equals of the given object, which must be non-null (asserted in
        // EqualsCondition); the checked input may be null.
        return new EqualsCondition(obj);
    }

    public static Condition same(Object obj) {
        // Compares by reference (==), not equals: two distinct String objects with equal text
        // fail. A null argument matches only a null input.
        return new SameCondition(obj);
    }

    /**
     * 判断对象的类型
     */
    public static Condition typeof(Class<?> clazz) {
        // Passes when the input's runtime class is clazz or a subtype, e.g. typeof(Number.class)
        // accepts an Integer.
        return new TypeofCondition(clazz);
    }

    /**
     * 判断对象是否是数组
     */
    public static Condition isArray() {
        return new IsArrayCondition();
    }

    /**
     * 判断对象是否是指定类型的数组
     */
    public static Condition isArray(Class<?> clazz) {
        // The component type must be assignable to clazz: isArray(Number.class) accepts Integer[]
        // but rejects int[], whose component is the primitive int.
        return new IsTypeArrayCondition(clazz);
    }

    public static Condition in(Object[] values) {
        // Matching uses ObjectUtils.nullSafeEquals, so a null entry in values matches a null input
        // and array entries are compared by content.
        return new InCondition(values);
    }

    public static Condition between(Date start, Date end, boolean earlierIncluded, boolean laterIncluded) {
        // Either flag makes its end inclusive; passing null for one bound leaves that side open.
        return new BetweenDateCondition(start, end, earlierIncluded, laterIncluded);
    }

    public static Condition between(Calendar start, Calendar end, boolean earlierIncluded, boolean laterIncluded) {
        return new BetweenDateCondition(start, end, earlierIncluded, laterIncluded);
    }

    public static Condition before(Date end) {
        // The end is exclusive, so a date equal to end fails; the null start leaves the earlier
        // side open.
        return new BetweenDateCondition(null, end, true, false);
    }

    public static Condition before(Calendar end) {
        return new BetweenDateCondition(null, end, true, false);
    }

    public static Condition after(Date start) {
        // The start is exclusive, so a date equal to start fails; the later side is open.
        return new BetweenDateCondition(start, null, false, true);
    }

    public static Condition after(Calendar start) {
        return new BetweenDateCondition(start, null, false, true);
    }

    public static Condition isBlank() {
        // Passes only for a zero-length String; a whitespace-only string such as " " has length 1
        // and fails, and notBlank below is its plain negation.
        return new IsBlankCondition();
    }

    public static Condition notBlank() {
        return Conditions.not(Conditions.isBlank());
    }

    public static Condition isEmail() {
        // Two stages: the text must parse as a strict InternetAddress list and also match
        // EMAIL_REGEXP. The regex has no comma, so it rejects comma-separated lists that the
        // parser alone would accept.
        return new RFC822Condition().and(Conditions.regex(EMAIL_REGEXP));
    }

    public static Condition equalsIgnoreCase(String text) {
        // A null input gives false, since String.equalsIgnoreCase returns false for null.
        return new EqualsIgnoreCaseCondition(text);
    }

    public static Condition contains(String text) {
        return new ContainsCondition(text);
    }


    public static Condition startsWith(String text) {
        return new StartsWithCondition(text);
    }

    public static Condition endsWith(String text) {
        return new EndsWithCondition(text);
    }

    public static Condition regex(String regex) {
        return new RegExpCondition(regex);
    }

    public static Condition minLength(int minLength) {
        // Integer.MAX_VALUE as the upper bound leaves the length unbounded above.
        return new LengthRangeCondition(minLength, Integer.MAX_VALUE);
    }

    public static Condition maxLength(int maxLength) {
        // A lower bound of 0 is no restriction, since a String length can't be negative.
        return new LengthRangeCondition(0, maxLength);
    }

    public static Condition lengthRange(int minLength, int maxLength) {
        // Both ends are inclusive: lengthRange(2, 4) accepts "ab" and "abcd" but rejects "abcde".
        return new LengthRangeCondition(minLength, maxLength);
    }

    public static Condition isEmpty() {
        // Implements both the array hook (via reflection) and the Collection hook, so it works for
        // either kind of input.
        return new IsEmptyCollectionCondition();
    }

    public static Condition notEmpty() {
        return Conditions.not(Conditions.isEmpty());
    }

    public static Condition minSize(int minSize) {
        return new SizeRangeCollectionCondition(minSize, Integer.MAX_VALUE);
    }

    public static Condition maxSize(int maxSize) {
        // Integer.MIN_VALUE as the minimum means every size passes the lower check.
        return new SizeRangeCollectionCondition(Integer.MIN_VALUE, maxSize);
    }

    public static Condition sizeRange(int minSize, int maxSize) {
        // Inclusive on both ends, measured as array length or Collection size.
        return new SizeRangeCollectionCondition(minSize, maxSize);
    }

    /**
     * all, none and any apply elementCondition to each element in order. An empty array or
     * collection gives true for all and none and false for any.
     */
    public static Condition all(Condition elementCondition) {
        return new AllCollectionCondition(elementCondition);
    }

    public static Condition none(Condition elementCondition) {
        return new NoneCollectionCondition(elementCondition);
    }

    public static Condition any(Condition elementCondition) {
        return new AnyCollectionCondition(elementCondition);
    }

    public static Condition atLeast(Condition elementCondition, int count) {
        // With count 0 every input passes, even an empty one, because the final counter >= 0
        // holds; a negative count is rejected at construction.
        return new AtLeastCollectionCondition(elementCondition, count);
    }

    public static Condition atMost(Condition elementCondition, int count) {
        // With count 0 the check fails at the first matching element.
        return new AtMostCollectionCondition(elementCondition, count);
    }

    public static Condition GT(Comparable<?> min) {
        // GT(5) rejects 5 because compare(5, 5) is 0 and the exclusive test is <= 0, while GE(5)
        // accepts it because the inclusive test is < 0.
        return new RangeCondition(min, null, false, false);
    }

    public static Condition GE(Comparable<?> min) {
        return new RangeCondition(min, null, true, false);
    }

    public static Condition LT(Comparable<?> max) {
        return new RangeCondition(null, max, false, false);
    }

    public static Condition LE(Comparable<?> max) {
        // The upper inclusive flag is the fourth argument, so LE sets it while the unused lower
        // flag stays false.
        return new RangeCondition(null, max, false, true);
    }

    public static Condition range(Comparable<?> min, Comparable<?> max, boolean minIncluded, boolean maxIncluded) {
        return new RangeCondition(min, max, minIncluded, maxIncluded);
    }

    public static Condition property(String propertyName, Condition condition) {
        // The property value is passed to the inner condition as it is, including null.
        return new BeanPropertyCondition(propertyName, condition);
    }

    public static Condition entry(String key, Condition entryCondition) {
        // A missing key and a key mapped to null both give the inner condition a null value.
        return new MapEntryCondition(key, entryCondition);
    }

    /**
     * Name and inner condition are both required at construction.
     */
    private static final class BeanPropertyCondition extends AbstractBeanCondition {
        private String propertyName;
        private Condition propertyCondition;

        public BeanPropertyCondition(String propertyName, Condition propertyCondition) {
            Assert.notNull(propertyName, "Property name cannot be null");
            Assert.notNull(propertyCondition, "Property condition cannot be null");
            this.propertyName = propertyName;
            this.propertyCondition = propertyCondition;
        }

        @Override
        protected boolean checkBean(BeanWrapper bean) {
            // Spring's BeanWrapper throws a BeansException for an unknown or unreadable property
            // name rather than returning null.
            Object value = bean.getPropertyValue(propertyName);
            return propertyCondition.check(value);
        }
    }

    private static final class MapEntryCondition extends AbstractMapCondition {
        private String entryKey;
        private Condition entryCondition;

        public MapEntryCondition(String entryKey, Condition entryCondition) {
            Assert.notNull(entryKey, "Entry key cannot be null");
            Assert.notNull(entryCondition, "Entry condition cannot be null");
            this.entryKey = entryKey;
            this.entryCondition = entryCondition;
        }

        @Override
        protected boolean checkMap(Map<String, ?> map) {
            // Lookup uses the map's own key equality on the String key.
            Object value = map.get(this.entryKey);
            return entryCondition.check(value);
        }
    }

    private static final class AllCollectionCondition extends AbstractCollectionElementCondition {
        public AllCollectionCondition(Condition elementCondition) {
            super(elementCondition);
        }

        @Override
        protected boolean checkArray(Object array) {
            // Array.get boxes primitive elements, so an int[] element reaches elementCondition as
            // an Integer.
            for (int i = 0; i < Array.getLength(array); i++) {
                if (!this.elementCondition.check(Array.get(array, i))) {
                    return false;
                }
            }
            return true;
        }

        @Override
        protected boolean checkCollection(Collection<?> collection) {
            // Returns false at the first failing element, so later elements are never checked.
            Iterator iter = collection.iterator();
            while (iter.hasNext()) {
                if (!this.elementCondition.check(iter.next())) {
                    return false;
                }
            }
            return true;
        }
    }

    private static final class NoneCollectionCondition extends AbstractCollectionElementCondition {
        public NoneCollectionCondition(Condition elementCondition) {
            super(elementCondition);
        }

        @Override
        protected boolean checkArray(Object array) {
            for (int i = 0; i < Array.getLength(array); i++) {
                // Returns false at the first matching element; true only when no element matches.
                if (this.elementCondition.check(Array.get(array, i))) {
                    return false;
                }
            }
            return true;
        }

        @Override
        protected boolean checkCollection(Collection<?> collection) {
            Iterator iter = collection.iterator();
            while (iter.hasNext()) {
                if (this.elementCondition.check(iter.next())) {
                    return false;
                }
            }
            return true;
        }

    }

    private static final class AnyCollectionCondition extends AbstractCollectionElementCondition {
        public AnyCollectionCondition(Condition elementCondition) {
            super(elementCondition);
        }

        @Override
        protected boolean checkArray(Object array) {
            // Returns true at the first matching element, skipping the rest.
            for (int i = 0; i < Array.getLength(array); i++) {
                if (this.elementCondition.check(Array.get(array, i))) {
                    return true;
                }
            }
            return false;
        }

        @Override
        protected boolean checkCollection(Collection<?> collection) {
            Iterator iter = collection.iterator();
            while (iter.hasNext()) {
                if (this.elementCondition.check(iter.next())) {
                    return true;
                }
            }
            return false;
        }
    }

    private static final class AtLeastCollectionCondition extends AbstractCollectionElementCondition {
        private int count;

        public AtLeastCollectionCondition(Condition elementCondition, int count) {
            super(elementCondition);
            Assert.isTrue(count >= 0, "Count cannot be negative");
            this.count = count;
        }

        @Override
        protected boolean checkArray(Object array) {
            // Counts matches and returns as soon as count is reached, e.g. count 2 over [match,
            // miss, match, match] returns true at the third element without checking the fourth.
            int counter = 0;
            for (int i = 0; i < Array.getLength(array); i++) {
                if (this.elementCondition.check(Array.get(array, i))) {
                    counter++;
                    if (counter >= this.count) {
                        return true;
                    }
                }
            }
            // Reached only when the loop ends without returning, which yields true only when count
            // is 0 and no element matched.
            return counter >= this.count;
        }

        @Override
        protected boolean checkCollection(Collection<?> collection) {
            int counter = 0;
            Iterator iter = collection.iterator();
            while (iter.hasNext()) {
                if (this.elementCondition.check(iter.next())) {
                    counter++;
                    if (counter >= this.count) {
                        return true;
                    }
                }
            }
            return counter >= this.count;
        }

    }

    private static final class AtMostCollectionCondition extends AbstractCollectionElementCondition {
        private int count;

        public AtMostCollectionCondition(Condition elementCondition, int count) {
            super(elementCondition);
            Assert.isTrue(count >= 0, "Count cannot be negative");
            this.count = count;
        }

        @Override
        protected boolean checkArray(Object array) {
            // Fails as soon as the number of matches exceeds count, e.g. count 1 fails at the
            // second match.
            int counter = 0;
            for (int i = 0; i < Array.getLength(array); i++) {
                if (this.elementCondition.check(Array.get(array, i))) {
                    counter++;
                    if (counter > this.count) {
                        return false;
                    }
                }
            }
            // On this path counter never exceeds count, so the result is true.
            return counter <= this.count;
        }

        @Override
        protected boolean checkCollection(Collection<?> collection) {
            // Same early exit as checkArray, walking the Collection's iterator instead of indexes.
            int counter = 0;
            Iterator iter = collection.iterator();
            while (iter.hasNext()) {
                if (this.elementCondition.check(iter.next())) {
                    counter++;
                    if (counter > this.count) {
                        return false;
                    }
                }
            }
            return counter <= this.count;
        }

    }

    private static final class NotCondition extends ProxyCondition {
        public NotCondition(Condition condition) {
            super(condition);
        }

        @Override
        protected boolean doCheck(Object object) {
            // super.doCheck calls check on the wrapped condition, so the negation applies to its
            // full result.
            return !(super.doCheck(object));
        }
    }

    private static final class OrCondition extends AbstractCompoundCondition {
        public OrCondition(Condition[] conditions) {
            super(conditions);
        }

        public OrCondition(Collection<Condition> conditions) {
            super(conditions);
        }

        @Override
        protected boolean doCheck(Object object) {
            // Walks the conditions array from the compound parent in order.
            for (int i = 0; i < this.conditions.length; i++) {
                if (this.conditions[i].check(object)) {
                    return true;
                }
            }
            return false;
        }
    }

    private static final class AndCondition extends AbstractCompoundCondition {
        public AndCondition(Condition[] conditions) {
            super(conditions);
        }

        public AndCondition(Collection<Condition> conditions) {
            super(conditions);
        }

        @Override
        protected boolean doCheck(Object object) {
            for (int i = 0; i < this.conditions.length; i++) {
                if (!this.conditions[i].check(object)) {
                    return false;
                }
            }
            return true;
        }
    }

    private static final class InCondition extends AbstractCondition {

        private Object[] objs;

        public InCondition(Object[] objs) {
            Assert.notNull(objs, "in array cannot be null");
            this.objs = objs;
        }

        @Override
        protected boolean doCheck(Object obj) {
            for (Object obj0 : this.objs) {
                // Stops at the first element equal to the input.
                if (ObjectUtils.nullSafeEquals(obj0, obj)) {
                    return true;
                }
            }
            return false;
        }
    }

    private static final class RFC822Condition extends AbstractCondition {
        @Override
        protected boolean doCheck(Object text) {
            try {
                // strict=true makes the parser apply stricter RFC 822 syntax. Only
                // AddressException is caught, so a non-String input fails the cast with a
                // ClassCastException.
                InternetAddress.parse((String) text, true);
                return true;
            } catch (AddressException e) {
                return false;
            }
        }
    }

    private static final class RegExpCondition extends AbstractCondition {
        private final Pattern pattern;

        public RegExpCondition(String regexp) {
            Assert.notNull(regexp, "The given regular expression cannot be null");
            // The pattern is compiled once and reused by every check; an invalid expression throws
            // PatternSyntaxException here at construction.
            this.pattern = Pattern.compile(regexp);
        }

        @Override
        protected boolean doCheck(Object text) {
            // matches() needs the whole text to match, not a part: regex("ab") rejects "xaby".
            return this.pattern.matcher((String) text).matches();
        }
    }

    private static final class SameCondition extends AbstractCondition {

        private Object obj;

        public SameCondition(Object obj) {
            this.obj = obj;
        }

        @Override
        protected boolean doCheck(Object obj) {
            return this.obj == obj;
        }
    }

    private static final class BetweenDateCondition extends AbstractDateCondition {
        private boolean earlierIncluded;
        private boolean laterIncluded;
        private Date earlier;
        private Date later;

        public BetweenDateCondition(Date earlier, Date later, boolean earlierIncluded, boolean laterIncluded) {
            // At least one bound is required; a null bound leaves that side open.
            Assert.isTrue((earlier != null) || (later != null), "BetweenDateCondition cannot be initialized with both null earlier and null later calender");
            this.earlier = earlier;
            this.later = later;
            this.earlierIncluded = earlierIncluded;
            this.laterIncluded = laterIncluded;
        }

        public BetweenDateCondition(Calendar earlier, Calendar later, boolean earlierIncluded, boolean laterIncluded) {
            Assert.isTrue((earlier != null) || (later != null), "BetweenDateCondition cannot be initialized with both null earlier and null later calender");
            // Calendars are reduced to Date values at construction, so later changes to the passed
            // Calendar don't alter this condition.
            this.earlier = earlier != null ? earlier.getTime() : null;
            this.later = later != null ? later.getTime() : null;
            this.earlierIncluded = earlierIncluded;
            this.laterIncluded = laterIncluded;
        }

        @Override
        protected boolean checkDate(Date date) {
            // Bounds are compared as epoch milliseconds. With earlier at 1000 ms, a date at 1000
            // ms passes when earlierIncluded is true and fails when it is false.
            if (this.earlier != null) {
                if (this.earlierIncluded ? (this.earlier.getTime() > date.getTime())
                    : (this.earlier.getTime() >= date.getTime())) {
                    return false;
                }
            }
            if (this.later != null) {
                // Mirrors the lower check: a date equal to later passes only when laterIncluded is
                // true.
                if (this.laterIncluded ? (this.later.getTime() < date.getTime())
                    : (this.later.getTime() <= date.getTime())) {
                    return false;
                }
            }
            return true;
        }
    }

    private static final class RangeCondition extends AbstractRangeCondition {
        private Comparable<?> lowerBound;
        private Comparable<?> upperBound;
        private boolean lowerBoundIncluded;
        private boolean upperBoundIncluded;

        public RangeCondition(Comparable<?> lowerBound, Comparable<?> upperBound, boolean lowerBoundIncluded, boolean upperBoundIncluded) {
            // This comparator lets numbers of different boxed types compare by value.
            super(new NumberAwareComparableComparator());
            Assert.isTrue((lowerBound != null) || (upperBound != null), "Both Lower bound and Upper bound are null");
            this.lowerBound = lowerBound;
            this.upperBound = upperBound;
            this.lowerBoundIncluded = lowerBoundIncluded;
            this.upperBoundIncluded = upperBoundIncluded;
        }

        @Override
        protected boolean checkRange(Comparable<?> value, Comparator<Comparable<?>> comparator) {
            // Example range(1, 10, true, false): 1 passes (compare gives 0, not < 0), 10 fails
            // (compare gives 0, which hits >= 0), and 5 passes.
            if (this.lowerBound != null) {
                if (this.lowerBoundIncluded ? (comparator.compare(value, this.lowerBound) < 0)
                    : (comparator.compare(value, this.lowerBound) <= 0)) {
                    return false;
                }
            }
            if (this.upperBound != null) {
                if (this.upperBoundIncluded ? (comparator.compare(value, this.upperBound) > 0)
                    : (comparator.compare(value, this.upperBound) >= 0)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Compares two Numbers by decimal value whatever their boxed types, so Integer 5 and Long
         * 5L compare equal. A pair that is not two Numbers falls back to compareTo via
         * ComparableComparator.
         */
        static class NumberAwareComparableComparator<T extends Comparable<T>> extends ComparableComparator<T> {

            @Override
            public int compare(T o1, T o2) {
                // If both values are numbers, compare them as numbers.
                if (Number.class.isInstance(o1) && Number.class.isInstance(o2)) {
                    return compareNumbers((Number) o1, (Number) o2);
                }
                return super.compare(o1, o2);
            }

            protected int compareNumbers(Number n1, Number n2) {
                BigDecimal bd1 = toDecimal(n1);
                BigDecimal bd2 = toDecimal(n2);
                // BigDecimal.compareTo ignores scale, so 2.0 and 2 compare as equal.
                return bd1.compareTo(bd2);
            }

            private BigDecimal toDecimal(Number n) {
                if (n instanceof BigDecimal) {
                    return (BigDecimal) n;
                }
                if (n instanceof BigInteger) {
                    return new BigDecimal((BigInteger) n);
                }
                if (n instanceof Float || n instanceof Double) {
                    // Float and Double go through toString, so the shown decimal is used: 0.1d
                    // becomes 0.1 rather than its longer exact binary value.
                    return new BigDecimal(n.toString());
                }
                // everything else is represented as a long
                return new BigDecimal(n.longValue());
            }
        }
    }

    private static final class SizeRangeCollectionCondition extends AbstractCollectionCondition {
        private int minSize;
        private int maxSize;

        public SizeRangeCollectionCondition(int minSize, int maxSize) {
            this.minSize = minSize;
            this.maxSize = maxSize;
        }

        @Override
        protected boolean checkArray(Object array) {
            // Array.getLength works on primitive and object arrays alike.
            int length = Array.getLength(array);
            return length >= minSize && length <= maxSize;
        }

        @Override
        protected boolean checkCollection(Collection<?> collection) {
            int size = collection.size();
            return size >= minSize && size <= maxSize;
        }
    }

    private static final class LengthRangeCondition extends AbstractCondition {
        private int minLength;
        private int maxLength;

        public LengthRangeCondition(int minLength, int maxLength) {
            this.minLength = minLength;
            this.maxLength = maxLength;
        }

        @Override
        protected boolean doCheck(Object text) {
            // The input must be a String; length counts UTF-16 chars.
            int length = ((String) text).length();
            return length >= minLength && length <= maxLength;
        }
    }

    private static final class EqualsCondition extends AbstractCondition {

        private Object obj;

        public EqualsCondition(Object obj) {
            Assert.notNull(obj, "equals object cannot be null");
            this.obj = obj;
        }

        @Override
        protected boolean doCheck(Object obj) {
            // this.obj is never null, so the call can't fail on its receiver, and the input may be
            // null.
            return this.obj.equals(obj);
        }
    }

    private static final class EqualsIgnoreCaseCondition extends AbstractCondition {

        private String text;

        public EqualsIgnoreCaseCondition(String text) {
            Assert.notNull(text, "equals string cannot be null");
            this.text = text;
        }

        @Override
        protected boolean doCheck(Object text) {
            // A null input gives false, since String.equalsIgnoreCase returns false for null.
            return this.text.equalsIgnoreCase((String) text);
        }
    }

    private static final class ContainsCondition extends AbstractCondition {

        private String substring;

        public ContainsCondition(String substring) {
            Assert.notNull(substring, "contains string cannot be null");
            this.substring = substring;
        }

        @Override
        protected boolean doCheck(Object text) {
            // contains("") accepts every String.
            return ((String) text).contains(substring);
        }
    }

    private static final class StartsWithCondition extends AbstractCondition {

        private String substring;

        public StartsWithCondition(String substring) {
            Assert.notNull(substring, "starts with string cannot be null");
            this.substring = substring;
        }

        @Override
        protected boolean doCheck(Object text) {
            // startsWith("") accepts every String.
            return ((String) text).startsWith(substring);
        }
    }

    private static final class EndsWithCondition extends AbstractCondition {

        private String substring;

        public EndsWithCondition(String substring) {
            Assert.notNull(substring, "ends with string cannot be null");
            this.substring = substring;
        }

        @Override
        protected boolean doCheck(Object text) {
            // endsWith("") accepts every String.
            return ((String) text).endsWith(substring);
        }
    }

    private static final class IsEmptyCollectionCondition extends AbstractCollectionCondition {
        @Override
        protected boolean checkArray(Object array) {
            return Array.getLength(array) == 0;
        }

        @Override
        protected boolean checkCollection(Collection<?> collection) {
            // Delegates to the Collection's own isEmpty.
            return collection.isEmpty();
        }
    }

    private static final class IsBlankCondition extends AbstractCondition {
        @Override
        protected boolean doCheck(Object text) {
            return ((String) text).length() == 0;
        }
    }

    private static final class IsNullCondition extends AbstractCondition {
        @Override
        protected boolean doCheck(Object object) {
            return object == null;
        }
    }

    private static final class IsTrueCondition extends AbstractCondition {
        @Override
        protected boolean doCheck(Object object) {
            // Unboxing cast, so the input must be a Boolean.
            return (Boolean) object;
        }
    }

    private static final class IsArrayCondition extends AbstractCondition {
        @Override
        protected boolean doCheck(Object object) {
            // Calls getClass on the input, so it must be non-null.
            return object.getClass().isArray();
        }
    }

    private static final class IsTypeArrayCondition extends AbstractCondition {

        private Class<?> clazz;

        public IsTypeArrayCondition(Class<?> clazz) {
            Assert.notNull(clazz, "Class cannot be null");
            this.clazz = clazz;
        }

        @Override
        protected boolean doCheck(Object object) {
            // && ensures getComponentType is read only for arrays; for any other class it returns
            // null.
            return object.getClass().isArray() && this.clazz.isAssignableFrom(
                object.getClass().getComponentType()
            );
        }
    }

    private static final class TypeofCondition extends AbstractCondition {

        private Class<?> clazz;

        public TypeofCondition(Class<?> clazz) {
            Assert.notNull(clazz, "Class cannot be null");
            this.clazz = clazz;
        }

        @Override
        protected boolean doCheck(Object obj) {
            // e.g. typeof(Object.class) accepts every non-null input.
            return this.clazz.isAssignableFrom(obj.getClass());
        }
    }

    private static final class FalseCondition extends AbstractCondition {
        @Override
        protected boolean doCheck(Object obj) {
            return false;
        }
    }

    private static final class TrueCondition extends AbstractCondition {
        @Override
        protected boolean doCheck(Object obj) {
            return true;
        }
    }

}
