/*
 * Tests ThirdAccessLogAspect on a bean whose class and methods carry third-party access
 * annotations. Each call is expected to save one ThirdAccessLogInfo through the capturing
 * processor, with placeholders resolved, method-level system and address overriding the
 * class-level ones, and failures recorded and rethrown. A call made while a request log is current
 * is expected to add its host code to that log. The last tests swap in the JDBC, Kafka and
 * RabbitMQ processors for third-party access logs and read back what each one wrote.
 */
package com.evletix.ec.cloud.common.thirdaccess;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.evletix.ec.cloud.common.LocalServers;
import com.evletix.ec.cloud.common.SystemProperties;
import com.evletix.ec.cloud.common.exception.BaseRuntimeException;
import com.evletix.ec.cloud.common.exception.TPSCBPError;
import com.evletix.ec.cloud.common.log.LogInfo;
import com.evletix.ec.cloud.common.log.LogUtils;
import com.evletix.ec.cloud.common.log.processor.NoOpLogProcessor;
import com.evletix.ec.cloud.common.thirdaccess.processor.JdbcLogProcessor;
import com.evletix.ec.cloud.common.thirdaccess.processor.KafkaLogProcessor;
import com.evletix.ec.cloud.common.thirdaccess.processor.RabbitLogProcessor;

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

class ThirdAccessLogAspectTest {

    /**
     * Cleared in setUp, so each test sees only its own saves.
     */
    static final List<ThirdAccessLogInfo> SAVED = new CopyOnWriteArrayList<>();

    /**
     * Fully qualified, because the imported NoOpLogProcessor belongs to the request log package
     * and is used at 676.
     */
    static class CapturingLogProcessor extends com.evletix.ec.cloud.common.thirdaccess.processor.NoOpLogProcessor {
        @Override
        public void save(ThirdAccessLogInfo logInfo) {
            SAVED.add(logInfo);
        }
    }

    @ThirdComponent(desc = "${bank.system}", address = "${bank.address}")
    static class BankClient {

        @ThirdApiAccess(desc = "${bank.pay}", hostCode = "${bank.host}")
        public String pay(String order) {
            return "paid " + order;
        }

        /**
         * Sets its own system and address. The test at 668 expects these to replace the
         * class-level values.
         */
        @ThirdApiAccess(desc = "refund", hostCode = "REFUND01", system = "refunds", address = "https://refund.example")
        public String refund(String order) {
            throw TPSCBPError.TIMEOUT.getInfo().initialize();
        }
    }

    @Configuration
    @EnableAspectJAutoProxy
    static class ThirdAccessConfig {

        @Bean
        ThirdAccessLogAspect thirdAccessLogAspect() {
            SystemProperties systemProperties = new SystemProperties();
            systemProperties.setSystemCode("ECOR");
            systemProperties.setSystemName("orders");
            systemProperties.setHostName("host-1");
            // These system properties are expected in the log as systemCode and service.
            return new ThirdAccessLogAspect(new ThirdAccessLogProperties(), systemProperties);
        }

        @Bean
        BankClient bankClient() {
            return new BankClient();
        }
    }

    /**
     * The property values fill the ${bank.*} placeholders in the annotations.
     */
    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withUserConfiguration(ThirdAccessConfig.class)
            .withPropertyValues("bank.system=Bank", "bank.address=https://bank.example", "bank.pay=pay order", "bank.host=BANK01");

    @BeforeEach
    void setUp() {
        // Instance call that is expected to set the processor used by the static
        // ThirdAccessLogUtils.save.
        new ThirdAccessLogUtils().setLogProcessor(new CapturingLogProcessor());
        SAVED.clear();
    }

    @Test
    void thirdApiCallSavesOneAccessLog() {
        runner.run(context -> {
            assertThat(context.getBean(BankClient.class).pay("o-1")).isEqualTo("paid o-1");

            assertThat(SAVED).hasSize(1);
            ThirdAccessLogInfo log = SAVED.get(0);
            assertThat(log.getRequestSystem()).isEqualTo("Bank");
            assertThat(log.getRequestAddress()).isEqualTo("https://bank.example");
            assertThat(log.getRequestApiName()).isEqualTo("pay order");
            assertThat(log.getRequestHostCode()).isEqualTo("BANK01");
            // The method is recorded as the simple class name, a hash sign and the method name.
            assertThat(log.getMethod()).isEqualTo("BankClient#pay");
            assertThat(log.getSystemCode()).isEqualTo("ECOR");
            assertThat(log.getService()).isEqualTo("orders");
            assertThat(log.getTiming()).isGreaterThanOrEqualTo(0L);
            assertThat(log.isSuccess()).isTrue();
            assertThat(log.isRecord()).isTrue();
        });
    }

    @Test
    void failingCallSavesTheErrorAndRethrows() {
        runner.run(context -> {
            // The exception reaches the caller unchanged in type after the log is saved.
            assertThatThrownBy(() -> context.getBean(BankClient.class).refund("o-2"))
                    .isInstanceOf(BaseRuntimeException.class);

            ThirdAccessLogInfo log = SAVED.get(0);
            assertThat(log.isSuccess()).isFalse();
            assertThat(log.getCode()).isEqualTo(TPSCBPError.TIMEOUT.getInfo().getCode());
            assertThat(log.getRequestSystem()).isEqualTo("refunds");
            assertThat(log.getRequestAddress()).isEqualTo("https://refund.example");
        });
    }

    @Test
    void callInsideARequestAddsTheHostCodeToTheRequestLog() {
        runner.run(context -> {
            // Starts a request log on this thread. The aspect is expected to append the call's
            // host code to it, and clear in finally keeps the log from lingering on the thread.
            new LogUtils().setLogProcessor(new NoOpLogProcessor());
            LogInfo requestLog = LogUtils.current(true);
            try {
                context.getBean(BankClient.class).pay("o-3");
                assertThat(requestLog.getHostCode()).containsExactly("BANK01");
            } finally {
                LogUtils.clear();
            }
        });
    }

    private static ThirdAccessLogInfo newLog() {
        // Creates the thread's current access log; ThirdAccessLogUtils.save() then saves this same
        // log.
        ThirdAccessLogInfo log = ThirdAccessLogUtils.current(true);
        log.setMethod("BankClient#pay");
        log.setRequestSystem("Bank");
        log.setRequestApiName("pay order");
        log.setRequestHostCode("BANK01");
        return log;
    }

    @Test
    void jdbcProcessorWritesAThirdAccessLogRow() {
        EmbeddedDatabase database = LocalServers.h2("sql/third_access_log_info.sql");
        new ThirdAccessLogUtils().setLogProcessor(new JdbcLogProcessor(database, new ThirdAccessLogProperties()));
        String logNo = newLog().getLogNo();
        ThirdAccessLogUtils.save();

        Map<String, Object> row = new JdbcTemplate(database).queryForMap("select * from third_access_log_info");
        // Columns are upper-case; the api name is stored in REQUEST_API.
        assertThat(row).containsEntry("LOG_NO", logNo).containsEntry("METHOD", "BankClient#pay")
                .containsEntry("REQUEST_SYSTEM", "Bank").containsEntry("REQUEST_API", "pay order")
                .containsEntry("REQUEST_HOST_CODE", "BANK01");
        // Accepted if the stamp lies within 60,000 ms of now.
        assertThat((Date) row.get("CREATE_TIME")).isCloseTo(new Date(), 60_000L);
        database.shutdown();
    }

    @Test
    void kafkaProcessorSendsTheLogToTheTopic() {
        ThirdAccessLogProperties properties = new ThirdAccessLogProperties();
        properties.getKafka().setTopic("third-access-log");
        Consumer<String, String> consumer = LocalServers.kafkaConsumer("third-access-log");
        new ThirdAccessLogUtils().setLogProcessor(new KafkaLogProcessor(LocalServers.kafkaTemplate(), properties));
        String logNo = newLog().getLogNo();
        ThirdAccessLogUtils.save();

        assertThat(KafkaTestUtils.getSingleRecord(consumer, "third-access-log").value())
                .contains("\"logNo\":\"" + logNo + "\"", "\"requestHostCode\":\"BANK01\"");
        consumer.close();
    }

    @Test
    void rabbitProcessorSendsTheLogToTheExchange() {
        RabbitTemplate rabbitTemplate = LocalServers.rabbitTemplate();
        ThirdAccessLogProperties properties = new ThirdAccessLogProperties();
        properties.getRabbit().setExchange("");
        // The declared queue's name is the routing key and the queue read from at 735.
        properties.getRabbit().setRoutingKey(LocalServers.declareQueue(rabbitTemplate));
        new ThirdAccessLogUtils().setLogProcessor(new RabbitLogProcessor(rabbitTemplate, properties));
        String logNo = newLog().getLogNo();
        ThirdAccessLogUtils.save();

        // Waits up to 5000 ms and converts the message back into a ThirdAccessLogInfo.
        ThirdAccessLogInfo received = (ThirdAccessLogInfo) rabbitTemplate.receiveAndConvert(
                properties.getRabbit().getRoutingKey(), 5000L);
        assertThat(received.getLogNo()).isEqualTo(logNo);
        assertThat(received.getRequestHostCode()).isEqualTo("BANK01");
    }
}
