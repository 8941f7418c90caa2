/*
 * Wires a BasicHandlerExceptionResolver by hand around a standalone MockMvc controller whose
 * endpoints throw, then reads the JSON error view it renders. With system code ECOR the leading
 * TPSC of a code is replaced, so TPSCBP0005 comes back as ECORBP0005. Messages come from a
 * StaticMessageSource chosen by the request locale. The tests also check the Prometheus counter
 * labelled by service, instance, uri template and code, and the code mapping, default-code and
 * rebuild settings. They also check that each statistics provider gets the record: a list, an H2
 * table, a Kafka topic and a RabbitMQ queue.
 */
package com.evletix.ec.cloud.common.exception;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.evletix.ec.cloud.common.DefaultMessagesProvider;
import com.evletix.ec.cloud.common.LocalServers;
import com.evletix.ec.cloud.common.SystemProperties;
import com.evletix.ec.cloud.common.exception.provider.ErrorStatistics;
import com.evletix.ec.cloud.common.exception.provider.ErrorStatisticsProvider;
import com.evletix.ec.cloud.common.exception.provider.JdbcErrorStatisticsProvider;
import com.evletix.ec.cloud.common.exception.provider.KafkaErrorStatisticsProvider;
import com.evletix.ec.cloud.common.exception.provider.NoOpErrorStatisticsProvider;
import com.evletix.ec.cloud.common.exception.provider.RabbitErrorStatisticsProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.kafka.clients.consumer.Consumer;
import org.junit.jupiter.api.Test;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.support.StaticListableBeanFactory;
import org.springframework.context.support.StaticMessageSource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabase;
import org.springframework.kafka.test.utils.KafkaTestUtils;
import org.springframework.mock.env.MockEnvironment;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.view.json.MappingJackson2JsonView;

class BasicHandlerExceptionResolverTest {

    @RestController
    static class FailingController {

        /**
         * Two patterns on one handler let the counter be checked per matched template rather than
         * per raw path.
         */
        @GetMapping({"/cipher", "/cipher/{id}"})
        void cipher() {
            // The expected code ECORBP0005 and the message "cipher failed" show this error
            // carrying TPSCBP0005.
            throw TPSCBPError.CIPHER_ERROR.getInfo().initialize();
        }

        @GetMapping("/state")
        void state() {
            // Carries no code of its own; the message source maps its class name to TPSCBP0002.
            throw new IllegalStateException("bad state");
        }

        @GetMapping("/plain")
        void plain() {
            // Nothing maps this type, so the tests expect the unknown code TPSCBP0001.
            throw new UnsupportedOperationException("not here");
        }
    }

    private static StaticMessageSource messageSource() {
        StaticMessageSource messageSource = new StaticMessageSource();
        messageSource.addMessage("TPSCBP0005", Locale.US, "cipher failed");
        // Only this code has a Chinese text, and no code has a FRANCE entry, which one test uses
        // to reach the fallback message.
        messageSource.addMessage("TPSCBP0005", Locale.CHINA, "加解密失败");
        messageSource.addMessage("TPSCBP0013", Locale.US, "signing failed");
        // Keyed by the exception's class name, this value is a code rather than a text.
        messageSource.addMessage("java.lang.IllegalStateException", Locale.US, "TPSCBP0002");
        messageSource.addMessage("TPSCBP0002", Locale.US, "system busy");
        messageSource.addMessage("TPSCBP0001", Locale.US, "unknown error");
        return messageSource;
    }

    private static MockMvc mockMvc(ExceptionProperties exceptionProperties, ErrorStatisticsProvider<ErrorStatistics> provider,
                                   HandlerExceptionResolverCustomizer... customizers) throws Exception {
        SystemProperties systemProperties = new SystemProperties();
        // ECOR replaces TPSC in rebuilt codes; the host name becomes the instance label and field.
        systemProperties.setSystemCode("ECOR");
        systemProperties.setHostName("host-1");

        DefaultExceptionHandler exceptionHandler = new DefaultExceptionHandler();
        exceptionHandler.setMessagesProvider(new DefaultMessagesProvider(messageSource()));
        exceptionHandler.setSystemProperties(systemProperties);
        exceptionHandler.setExceptionProperties(exceptionProperties);
        // No container runs here, so each bean's initialization callback is called directly after
        // its setters.
        exceptionHandler.afterPropertiesSet();

        StaticListableBeanFactory beanFactory = new StaticListableBeanFactory();
        // Customizers go into a static bean factory so the resolver gets them through an
        // ObjectProvider, as it would in a context; the index keeps bean names unique.
        for (int i = 0; i < customizers.length; i++) {
            beanFactory.addBean("customizer" + i, customizers[i]);
        }
        BasicHandlerExceptionResolver resolver = new BasicHandlerExceptionResolver();
        resolver.setExceptionHandler(exceptionHandler);
        resolver.setSystemProperties(systemProperties);
        resolver.setExceptionProperties(exceptionProperties);
        resolver.setErrorStatisticsProvider(provider);
        resolver.setHandlerExceptionResolverCustomizers(beanFactory.getBeanProvider(HandlerExceptionResolverCustomizer.class));
        // spring.application.name supplies the service name orders that appears in counters and
        // records.
        resolver.setEnvironment(new MockEnvironment().withProperty("spring.application.name", "orders"));
        resolver.afterPropertiesSet();

        return MockMvcBuilders.standaloneSetup(new FailingController())
                .setHandlerExceptionResolvers(resolver)
                .setViewResolvers((viewName, locale) -> "errorView".equals(viewName) ? new MappingJackson2JsonView() : null)
                .build();
    }

    private static ResultActions fail(MockMvc mockMvc, String path, Locale locale) throws Exception {
        return mockMvc.perform(get(path).locale(locale));
    }

    @Test
    void exceptionBecomesTheErrorViewWithRebuiltCodeAndLocalizedMessage() throws Exception {
        ExceptionProperties properties = new ExceptionProperties();
        properties.setEnablePrometheus(true);
        List<ErrorStatistics> statistics = new ArrayList<>();
        // The list collects every record the resolver hands over, and the customizer adds the
        // exception's simple name to the model as customized.
        MockMvc mockMvc = mockMvc(properties, statistics::add,
                (request, response, handler, ex, modelAndView) -> modelAndView.addObject("customized", ex.getClass().getSimpleName()));
        // The default registry lives for the whole JVM, so counts are compared with values read
        // before the requests.
        double before = counter("/cipher", "ECORBP0005");
        double beforeWithId = counter("/cipher/{id}", "ECORBP0005");

        fail(mockMvc, "/cipher", Locale.US)
                .andExpect(jsonPath("$.code").value("ECORBP0005"))
                .andExpect(jsonPath("$.message").value("cipher failed"))
                .andExpect(jsonPath("$.success").value(false))
                .andExpect(jsonPath("$.customized").value("BaseRuntimeException"));
        fail(mockMvc, "/cipher", Locale.CHINA).andExpect(jsonPath("$.message").value("加解密失败"));
        // /cipher/7 matches /cipher/{id}, so it is counted under that template, not under /cipher.
        fail(mockMvc, "/cipher/7", Locale.US);

        // Two requests to /cipher, in US and CHINA locales, add 2; the request with an id adds 1.
        assertThat(counter("/cipher", "ECORBP0005")).isEqualTo(before + 2);
        assertThat(counter("/cipher/{id}", "ECORBP0005")).isEqualTo(beforeWithId + 1);
        // One record per request; the first carries the system code, service and host set up in
        // mockMvc.
        assertThat(statistics).hasSize(3);
        ErrorStatistics first = statistics.get(0);
        assertThat(first.getCode()).isEqualTo("ECORBP0005");
        assertThat(first.getSystemCode()).isEqualTo("ECOR");
        assertThat(first.getService()).isEqualTo("orders");
        assertThat(first.getInstance()).isEqualTo("host-1");
        assertThat(first.getEndpoint()).isEqualTo("/cipher");
        assertThat(first.getTraceNo()).isNotBlank();
        assertThat(first.getCreateTime()).isNotNull();
    }

    private static double counter(String uri, String code) {
        Double value = io.prometheus.client.CollectorRegistry.defaultRegistry.getSampleValue(
                "taiping_cloud_exception_counter_total", new String[]{"service", "instance", "uri", "code"},
                new String[]{"orders", "host-1", uri, code});
        // getSampleValue gives null for a label set that was never counted, read here as 0.
        return value == null ? 0 : value;
    }

    @Test
    void mappedAndUnknownExceptionsGetTheirCodes() throws Exception {
        // Built from default properties, without the Prometheus switch the first test sets; the
        // /plain counter is expected to stay at 0.
        MockMvc mockMvc = mockMvc(new ExceptionProperties(), new NoOpErrorStatisticsProvider());

        fail(mockMvc, "/state", Locale.US)
                .andExpect(jsonPath("$.code").value("ECORBP0002"))
                .andExpect(jsonPath("$.message").value("system busy"));
        fail(mockMvc, "/plain", Locale.US)
                .andExpect(jsonPath("$.code").value("ECORBP0001"))
                .andExpect(jsonPath("$.message").value("unknown error"));
        // No FRANCE text exists for TPSCBP0001, so the message falls back to the default message
        // of the unknown error's info.
        fail(mockMvc, "/plain", Locale.FRANCE)
                .andExpect(jsonPath("$.message").value(TPSCBPError.UNKNOWN.getInfo().initialize().getDefaultMessage()));
        assertThat(counter("/plain", "ECORBP0001")).isZero();
    }

    @Test
    void codeMappingDefaultCodeAndRebuildSettingsChangeTheCode() throws Exception {
        ExceptionProperties properties = new ExceptionProperties();
        // Mapping TPSCBP0005 to TPSCBP0013 changes both the returned code and the message looked
        // up for it.
        properties.setMessageCodeMapping(Collections.singletonMap("TPSCBP0005", "TPSCBP0013"));
        fail(mockMvc(properties, new NoOpErrorStatisticsProvider()), "/cipher", Locale.US)
                .andExpect(jsonPath("$.code").value("ECORBP0013"))
                .andExpect(jsonPath("$.message").value("signing failed"));

        // The mapping no longer matches, the default mapping puts the unknown code in its place,
        // and with rebuilding off the TPSC prefix stays, giving TPSCBP0001.
        properties.setMessageCodeMapping(Collections.singletonMap("OTHER", "TPSCBP0013"));
        properties.setUseDefaultMappingCode(true);
        properties.setRebuildMessageCode(false);
        fail(mockMvc(properties, new NoOpErrorStatisticsProvider()), "/cipher", Locale.US)
                .andExpect(jsonPath("$.code").value("TPSCBP0001"))
                .andExpect(jsonPath("$.message").value("unknown error"));
    }

    @Test
    void jdbcProviderWritesAnErrorStatisticsRow() throws Exception {
        EmbeddedDatabase database = LocalServers.h2("sql/error_statistics.sql");
        ExceptionProperties properties = new ExceptionProperties();
        fail(mockMvc(properties, new JdbcErrorStatisticsProvider(database, properties)), "/cipher", Locale.US);

        // queryForMap fails unless exactly one row exists, so this also checks that a single
        // record was written; H2 reports column names in upper case.
        Map<String, Object> row = new JdbcTemplate(database).queryForMap("select * from error_statistics");
        assertThat(row).containsEntry("CODE", "ECORBP0005").containsEntry("SYSTEM_CODE", "ECOR")
                .containsEntry("SERVICE", "orders").containsEntry("ENDPOINT", "/cipher").containsEntry("MESSAGE", "cipher failed");
        assertThat((Date) row.get("CREATE_TIME")).isCloseTo(new Date(), 60_000L);
        database.shutdown();
    }

    @Test
    void kafkaProviderSendsTheStatisticsToTheTopic() throws Exception {
        ExceptionProperties properties = new ExceptionProperties();
        properties.getStatistics().getKafka().setTopic("error-statistics");
        // The consumer subscribes before the request, so the record sent during the request is
        // read.
        Consumer<String, String> consumer = LocalServers.kafkaConsumer("error-statistics");
        fail(mockMvc(properties, new KafkaErrorStatisticsProvider(LocalServers.kafkaTemplate(), properties)), "/cipher", Locale.US);

        // The value is the record's JSON text, checked for its code and endpoint.
        assertThat(KafkaTestUtils.getSingleRecord(consumer, "error-statistics").value())
                .contains("\"code\":\"ECORBP0005\"", "\"endpoint\":\"/cipher\"");
        consumer.close();
    }

    @Test
    void rabbitProviderSendsTheStatisticsToTheExchange() throws Exception {
        RabbitTemplate rabbitTemplate = LocalServers.rabbitTemplate();
        String queue = LocalServers.declareQueue(rabbitTemplate);
        ExceptionProperties properties = new ExceptionProperties();
        // An empty exchange name is the AMQP default exchange, which routes by queue name, so the
        // anonymous queue's name used as routing key delivers to it.
        properties.getStatistics().getRabbit().setExchange("");
        properties.getStatistics().getRabbit().setRoutingKey(queue);
        fail(mockMvc(properties, new RabbitErrorStatisticsProvider(rabbitTemplate, properties)), "/cipher", Locale.US);

        // Waits up to 5 s; the converter's allowed patterns let the serialized ErrorStatistics be
        // read back.
        ErrorStatistics received = (ErrorStatistics) rabbitTemplate.receiveAndConvert(queue, 5000L);
        assertThat(received.getCode()).isEqualTo("ECORBP0005");
        assertThat(received.getEndpoint()).isEqualTo("/cipher");
    }
}
