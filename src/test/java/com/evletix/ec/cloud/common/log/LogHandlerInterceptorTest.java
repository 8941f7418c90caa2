/*
 * Tests request and method logging against a capturing processor that LogUtils is pointed at
 * before each test. Saved LogInfo objects collect in a shared list that is cleared in setUp, so
 * counts and indexes start at zero in every test. Logs are produced in three ways: MockMvc
 * requests passing through the context interceptor and then LogHandlerInterceptor, calls to an
 * @Log method through LogAspect in a small Spring context, and direct LogUtils.current and
 * LogUtils.save calls. The last tests swap in the JDBC, Kafka and RabbitMQ processors and read
 * back what each one wrote to its local server.
 */
package com.evletix.ec.cloud.common.log;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.evletix.ec.cloud.common.LocalServers;
import com.evletix.ec.cloud.common.SystemProperties;
import com.evletix.ec.cloud.common.channel.http.processor.ContextProcessor;
import com.evletix.ec.cloud.common.channel.http.resolver.HttpEndpointResolver;
import com.evletix.ec.cloud.common.channel.http.resolver.HttpParameterTraceNoResolver;
import com.evletix.ec.cloud.common.core.ContextUtils;
import com.evletix.ec.cloud.common.core.UserEx;
import com.evletix.ec.cloud.common.exception.TPSCBPError;
import com.evletix.ec.cloud.common.log.processor.JdbcLogProcessor;
import com.evletix.ec.cloud.common.log.processor.KafkaLogProcessor;
import com.evletix.ec.cloud.common.log.processor.NoOpLogProcessor;
import com.evletix.ec.cloud.common.log.processor.RabbitLogProcessor;
import com.evletix.ec.cloud.common.session.SessionStoreContextHandlerInterceptor;
import com.evletix.ec.cloud.common.session.http.HttpSessionStorageBuilder;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.kafka.clients.consumer.Consumer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabase;
import org.springframework.kafka.test.utils.KafkaTestUtils;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

class LogHandlerInterceptorTest {

    /**
     * Static, so the processor that LogUtils holds and the test methods see one list. It is a
     * CopyOnWriteArrayList, which is thread-safe for appends.
     */
    static final List<LogInfo> SAVED = new CopyOnWriteArrayList<>();

    /**
     * Only save is overridden, so every other call keeps NoOpLogProcessor's behaviour.
     */
    static class CapturingLogProcessor extends NoOpLogProcessor {
        @Override
        public void save(LogInfo logInfo) {
            SAVED.add(logInfo);
        }
    }

    @RestController
    static class OrderController {

        @GetMapping("/login")
        void login() {
            // Reads the user from the context that the session interceptor built for this request
            // and marks it as logged in. The test expects the next request on the same session to
            // log userId u1 and cifId c1.
            UserEx user = ContextUtils.get().getUser();
            user.setUserId("u1");
            user.setCifId("c1");
            user.setLogined(true);
            // Writes the changed user back into the context, which the later assertions on userId
            // and cifId depend on.
            ContextUtils.get().setUser(user);
        }

        @GetMapping("/orders")
        String orders() throws InterruptedException {
            // The 20 ms pause gives the logged timing the lower bound that is asserted at 141.
            Thread.sleep(20L);
            return "orders";
        }

        @GetMapping("/fail")
        void fail() {
            // The saved log for this request is expected to carry this error's code and success
            // false.
            throw TPSCBPError.TIMEOUT.getInfo().initialize();
        }
    }

    static class ReportService {

        @Log
        public String report(boolean fail) {
            if (fail) {
                throw new IllegalArgumentException("no report");
            }
            return "report";
        }
    }

    /**
     * Aspect proxying is enabled, so the ReportService bean handed out by the context is wrapped
     * by LogAspect.
     */
    @Configuration
    @EnableAspectJAutoProxy
    static class AspectConfig {

        @Bean
        LogAspect logAspect() {
            return new LogAspect();
        }

        @Bean
        ReportService reportService() {
            return new ReportService();
        }
    }

    @BeforeEach
    void setUp() {
        // This is called on a fresh instance, yet the tests rely on it changing the processor that
        // the static LogUtils.save uses.
        new LogUtils().setLogProcessor(new CapturingLogProcessor());
        SAVED.clear();
    }

    @Test
    void eachRequestSavesOneLogWithTheRequestsContext() throws Exception {
        SystemProperties systemProperties = new SystemProperties();
        // System code, name and host name reappear in the log as systemCode, service and instance.
        systemProperties.setSystemCode("ECOR");
        systemProperties.setSystemName("orders");
        systemProperties.setHostName("host-1");
        ContextProcessor processor = new ContextProcessor();
        // The trace number is read from the "traceNo" request parameter, which gives T-9 for the
        // /orders request.
        processor.setTraceNoResolver(new HttpParameterTraceNoResolver(Collections.singletonList("traceNo")));
        processor.setEndpointResolver(new HttpEndpointResolver());
        // The context interceptor is listed first. The log below is expected to hold the values it
        // resolves: trace number, endpoint, session id and user.
        MockMvc mockMvc = MockMvcBuilders.standaloneSetup(new OrderController())
                .addInterceptors(new SessionStoreContextHandlerInterceptor(
                        new HttpSessionStorageBuilder(Collections.emptySet()), processor),
                        new LogHandlerInterceptor(systemProperties))
                .build();
        MockHttpSession session = new MockHttpSession();

        // This login request yields SAVED[0]. It shares its session with the next request so that
        // the user it stored is present there.
        mockMvc.perform(get("/login").session(session));
        mockMvc.perform(get("/orders").param("traceNo", "T-9").session(session));
        // One log is saved per request, so two requests give two entries. Index 1 is the /orders
        // request.
        assertThat(SAVED).hasSize(2);
        LogInfo log = SAVED.get(1);
        assertThat(log.getSystemCode()).isEqualTo("ECOR");
        assertThat(log.getService()).isEqualTo("orders");
        assertThat(log.getInstance()).isEqualTo("host-1");
        assertThat(log.getEndpoint()).isEqualTo("/orders");
        assertThat(log.getTraceNo()).isEqualTo("T-9");
        assertThat(log.getSessionId()).isEqualTo(session.getId());
        assertThat(log.getUserId()).isEqualTo("u1");
        assertThat(log.getCifId()).isEqualTo("c1");
        assertThat(log.getTiming()).isGreaterThanOrEqualTo(20L);
        assertThat(log.isSuccess()).isTrue();
        assertThat(log.getSavePoint()).isEqualTo(LogInfo.SavePoint.Interceptor);
        assertThat(log.getLogNo()).isNotBlank();
        // Once the request has finished this thread has no current log; current(false) returns
        // null and does not create one.
        assertThat(LogUtils.current(false)).isNull();

        // The unhandled error reaches the caller through MockMvc, but a log is still saved for the
        // failed request.
        assertThatThrownBy(() -> mockMvc.perform(get("/fail").session(session)));
        assertThat(SAVED).hasSize(3);
        assertThat(SAVED.get(2).isSuccess()).isFalse();
        assertThat(SAVED.get(2).getCode()).isEqualTo(TPSCBPError.TIMEOUT.getInfo().getCode());
    }

    @Test
    void logMethodOutsideARequestSavesItsOwnLog() {
        // Builds a fresh application context from AspectConfig, so report is called through the
        // aspect proxy.
        new ApplicationContextRunner().withUserConfiguration(AspectConfig.class).run(context -> {
            ReportService service = context.getBean(ReportService.class);
            assertThat(service.report(false)).isEqualTo("report");
            assertThatThrownBy(() -> service.report(true)).isInstanceOf(IllegalArgumentException.class);

            // Each call saves one log, whether it returns or throws, and the aspect rethrows the
            // original exception.
            assertThat(SAVED).hasSize(2);
            assertThat(SAVED.get(0).getSavePoint()).isEqualTo(LogInfo.SavePoint.Aspect);
            assertThat(SAVED.get(0).isSuccess()).isTrue();
            assertThat(SAVED.get(1).isSuccess()).isFalse();
            // An exception that is not a TPSCBPError is recorded with the UNKNOWN code and the
            // exception's own message.
            assertThat(SAVED.get(1).getCode()).isEqualTo(TPSCBPError.UNKNOWN.getInfo().getCode());
            assertThat(SAVED.get(1).getMessage()).isEqualTo("no report");
        });
    }

    @Test
    void logIsSavedOnlyOnce() {
        // current(true) creates the current log for this thread. After record(), the test expects
        // save() to pass nothing to the processor but still drop the thread's current log.
        LogInfo log = LogUtils.current(true);
        log.record();
        LogUtils.save();
        assertThat(SAVED).isEmpty();
        assertThat(LogUtils.current(false)).isNull();
    }

    /**
     * Creates the thread's current log and fills in the fields the processor tests assert on.
     * Callers then call LogUtils.save(), which acts on this same current log.
     */
    private static LogInfo newLog() {
        LogInfo log = LogUtils.current(true);
        log.setTraceNo("T-1");
        log.setSystemCode("ECOR");
        log.setEndpoint("/orders");
        // Host codes form a list: the JDBC row stores it as "[BANK01]" and the Kafka JSON holds it
        // as an array.
        log.addHostCode("BANK01");
        // Addition info is a map, which the JDBC row stores as JSON object text.
        log.additionInfo("viewName", "orders");
        return log;
    }

    @Test
    void jdbcProcessorWritesALogInfoRow() {
        // An embedded H2 database built from the log_info script; it is shut down at the end of
        // the test.
        EmbeddedDatabase database = LocalServers.h2("sql/log_info.sql");
        new LogUtils().setLogProcessor(new JdbcLogProcessor(database, new LogProperties()));
        String logNo = newLog().getLogNo();
        LogUtils.save();

        Map<String, Object> row = new JdbcTemplate(database).queryForMap("select * from log_info");
        // Keys are upper-case column names as the row map returns them. SAVE_POINT is expected to
        // be Interceptor even though no interceptor ran here.
        assertThat(row).containsEntry("LOG_NO", logNo).containsEntry("TRACE_NO", "T-1").containsEntry("SYSTEM_CODE", "ECOR")
                .containsEntry("ENDPOINT", "/orders").containsEntry("HOST_CODE", "[BANK01]")
                .containsEntry("ADDITION_INFO", "{\"viewName\":\"orders\"}").containsEntry("SAVE_POINT", "Interceptor");
        // The processor stamps the row itself; the stamp is accepted if it lies within 60,000 ms
        // of now.
        assertThat((Date) row.get("CREATE_TIME")).isCloseTo(new Date(), 60_000L);
        database.shutdown();
    }

    @Test
    void kafkaProcessorSendsTheLogToTheTopic() {
        LogProperties properties = new LogProperties();
        properties.getKafka().setTopic("log-info");
        Consumer<String, String> consumer = LocalServers.kafkaConsumer("log-info");
        new LogUtils().setLogProcessor(new KafkaLogProcessor(LocalServers.kafkaTemplate(), properties));
        String logNo = newLog().getLogNo();
        LogUtils.save();

        // getSingleRecord expects exactly one record on the topic. The value is JSON text, so only
        // fragments are checked.
        assertThat(KafkaTestUtils.getSingleRecord(consumer, "log-info").value())
                .contains("\"logNo\":\"" + logNo + "\"", "\"hostCode\":[\"BANK01\"]");
        consumer.close();
    }

    @Test
    void rabbitProcessorSendsTheLogToTheExchange() {
        RabbitTemplate rabbitTemplate = LocalServers.rabbitTemplate();
        LogProperties properties = new LogProperties();
        properties.getRabbit().setExchange("");
        // The declared queue's name is used as the routing key and is also the queue read from at
        // 227.
        properties.getRabbit().setRoutingKey(LocalServers.declareQueue(rabbitTemplate));
        new LogUtils().setLogProcessor(new RabbitLogProcessor(rabbitTemplate, properties));
        String logNo = newLog().getLogNo();
        LogUtils.save();

        // Waits up to 5000 ms. The message converts back into a LogInfo, hence the cast.
        LogInfo received = (LogInfo) rabbitTemplate.receiveAndConvert(properties.getRabbit().getRoutingKey(), 5000L);
        assertThat(received.getLogNo()).isEqualTo(logNo);
        assertThat(received.getHostCode()).containsExactly("BANK01");
    }
}
