/*
 * Tests the message sources and their loaders. ApolloMessageSource runs against a local Apollo
 * testing server and is checked for per-locale lookup, fallback to another locale and to the base
 * namespace, default messages, and pickup of pushed changes. The other tests cover the no-op
 * source, the environment loader that parses properties text held in an environment property and
 * dates it by change events, and the JDBC loader reading rows from an embedded H2 table.
 */
package com.evletix.ec.cloud.common.messagesource;

import static org.assertj.core.api.Assertions.assertThat;

import com.ctrip.framework.apollo.mockserver.ApolloTestingServer;
import com.evletix.ec.cloud.common.LocalServers;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.springframework.cloud.context.environment.EnvironmentChangeEvent;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabase;
import org.springframework.mock.env.MockEnvironment;

class MessageSourcesTest {

    @Test
    void apolloMessageSourceResolvesPerLocaleWithFallback() throws Exception {
        // Puts Apollo's local cache under target before any Apollo client starts.
        System.setProperty("apollo.cache-dir", "target/apollo-cache");
        ApolloSettings settings = new ApolloSettings();
        settings.setAppId("ec-cloud-common");
        // zh_CN is not preloaded: its namespace is loaded on first use
        settings.setLocales(Arrays.asList("en"));
        ApolloMessageSource messageSource = new ApolloMessageSource(settings);
        // Started before afterPropertiesSet, which loads the namespaces, and closed in finally
        // even when an assertion fails.
        ApolloTestingServer server = new ApolloTestingServer();
        server.start();
        try {
            messageSource.setBasenames("messages");
            messageSource.setDefaultLocale(Locale.ENGLISH);
            messageSource.afterPropertiesSet();

            // Resolved from the zh_CN namespace, loaded on this first use, with {0} filled by the
            // argument.
            assertThat(messageSource.getMessage("greeting", new Object[]{"Li"}, Locale.CHINA)).isEqualTo("你好 Li");
            // No en_US namespace is set up here, yet the US lookup returns the en text.
            assertThat(messageSource.getMessage("greeting", new Object[]{"Tom"}, Locale.US)).isEqualTo("Hello Tom from en");
            // A key missing for zh_CN is expected to resolve through the English default locale.
            assertThat(messageSource.getMessage("only.english", null, Locale.CHINA)).isEqualTo("English only");
            // A key found in no locale namespace comes from the base "messages" namespace.
            assertThat(messageSource.getMessage("only.default", null, Locale.CHINA)).isEqualTo("base text");
            // A key found nowhere returns the supplied default rather than throwing.
            assertThat(messageSource.getMessage("missing", null, "fallback", Locale.CHINA)).isEqualTo("fallback");
            messageSource.clearCache();
            // After clearCache the same fallback chain still resolves, so the cached state is
            // rebuilt on demand.
            assertThat(messageSource.getMessage("only.english", null, Locale.CHINA)).isEqualTo("English only");

            // a changed or deleted key is not served from the formats cached for calls with arguments
            server.addOrModifyProperty("messages_en", "greeting", "Hi {0}");
            assertThat(greetingAfterChange(messageSource, "Hello Tom from en")).isEqualTo("Hi Tom");
            server.deleteProperty("messages_en", "greeting");
            // With the key deleted from messages_en, the greeting resolves to "Hello Tom" from
            // further down the fallback chain.
            assertThat(greetingAfterChange(messageSource, "Hi Tom")).isEqualTo("Hello Tom");
        } finally {
            server.close();
        }
    }

    /**
     * Waits up to 30 s for Apollo to push a change, then returns the greeting resolved with an argument.
     */
    private static String greetingAfterChange(ApolloMessageSource messageSource, String before) throws InterruptedException {
        // Polls every 50 ms until the message differs from before. If 30,000 ms pass first, it
        // returns before and the caller's assertion then fails.
        long deadline = System.currentTimeMillis() + 30_000L;
        String greeting = before;
        while (greeting.equals(before) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50L);
            greeting = messageSource.getMessage("greeting", new Object[]{"Tom"}, Locale.US);
        }
        return greeting;
    }

    @Test
    void noOpMessageSourceResolvesNothing() {
        // Every lookup falls through to the supplied default.
        assertThat(new NoOpMessageSource().getMessage("greeting", null, "default", Locale.US)).isEqualTo("default");
    }

    @Test
    void environmentLoaderReadsPropertiesTextAndTracksChanges() throws Exception {
        // The property named basename.locale holds properties-format text with one key=value pair
        // per line.
        MockEnvironment environment = new MockEnvironment().withProperty("messages.zh_CN", "greeting=hello\nbye=see you");
        DefaultEnvironmentMessageSourceLoader loader = new DefaultEnvironmentMessageSourceLoader();
        loader.setEnvironment(environment);

        assertThat(loader.loadMessageSource("messages", "zh_CN")).containsEntry("greeting", "hello").containsEntry("bye", "see you");
        // A locale with no property gives an empty map and a null lastModified.
        assertThat(loader.loadMessageSource("messages", "en")).isEmpty();
        assertThat(loader.lastModified("messages", "en")).isNull();

        Date first = loader.lastModified("messages", "zh_CN");
        // Repeated calls return the same timestamp until a change event arrives.
        assertThat(loader.lastModified("messages", "zh_CN")).isEqualTo(first);
        // The 5 ms pause makes the next timestamp strictly later, so isAfter cannot fail on equal
        // times.
        Thread.sleep(5L);
        // The event names the changed key, messages.zh_CN, which is expected to refresh that
        // basename and locale's timestamp.
        loader.onApplicationEvent(new EnvironmentChangeEvent(Collections.singleton("messages.zh_CN")));
        assertThat(loader.lastModified("messages", "zh_CN")).isAfter(first);
    }

    @Test
    void jdbcLoaderLoadsALocalesCodesAndLastUpdateTime() throws Exception {
        EmbeddedDatabase database = LocalServers.h2("sql/message_source.sql");
        JdbcTemplate jdbcTemplate = new JdbcTemplate(database);
        String insert = "insert into message_source(locale, code, message, create_time, update_time) values(?, ?, ?, ?, ?)";
        Date earlier = java.sql.Timestamp.valueOf("2026-01-01 10:00:00");
        Date later = java.sql.Timestamp.valueOf("2026-03-01 10:00:00");
        jdbcTemplate.update(insert, "zh_CN", "greeting", "你好", earlier, earlier);
        jdbcTemplate.update(insert, "zh_CN", "bye", "再见", earlier, later);
        jdbcTemplate.update(insert, "en", "greeting", "hello", earlier, earlier);
        // A row with a null message: zh_CN has three rows, yet the loaded map is expected to hold
        // only two.
        jdbcTemplate.update(insert, "zh_CN", "blank", null, earlier, earlier);

        DefaultJdbcMessageSourceLoader loader = new DefaultJdbcMessageSourceLoader(database, new MessageSourceTable());
        loader.afterPropertiesSet();
        assertThat(loader.loadMessageSource("message_source", "zh_CN")).hasSize(2).containsEntry("bye", "再见");
        // lastModified is the newest update_time among the locale's rows, which is later here, not
        // earlier.
        assertThat(loader.lastModified("message_source", "zh_CN")).isEqualTo(later);
        assertThat(loader.lastModified("message_source", "fr")).isNull();
        // A table that does not exist yields null, not an empty map.
        assertThat(loader.loadMessageSource("no_such_table", "zh_CN")).isNull();
        database.shutdown();
    }
}
