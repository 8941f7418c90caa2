package com.evletix.ec.cloud.common.log;

import com.evletix.ec.cloud.common.log.processor.LogInfoTable;

import org.springframework.boot.context.properties.NestedConfigurationProperty;

/**
 * 请求日志的保存配置
 */
public class LogProperties {

    /**
     * JDBC 日志配置
     */
    @NestedConfigurationProperty
    private JDBC jdbc = new JDBC();

    /**
     * kafka 日志配置
     */
    @NestedConfigurationProperty
    private Kafka kafka = new Kafka();

    /**
     * RabbitMQ 日志配置
     */
    @NestedConfigurationProperty
    private Rabbit rabbit = new Rabbit();

    public JDBC getJdbc() {
        return jdbc;
    }

    public void setJdbc(JDBC jdbc) {
        this.jdbc = jdbc;
    }

    public Kafka getKafka() {
        return kafka;
    }

    public void setKafka(Kafka kafka) {
        this.kafka = kafka;
    }

    public Rabbit getRabbit() {
        return rabbit;
    }

    public void setRabbit(Rabbit rabbit) {
        this.rabbit = rabbit;
    }

    public static class JDBC {

        @NestedConfigurationProperty
        private LogInfoTable table = new LogInfoTable();

        public LogInfoTable getTable() {
            return table;
        }

        public void setTable(LogInfoTable table) {
            this.table = table;
        }
    }

    public static class Kafka {

        private String topic;

        public String getTopic() {
            return topic;
        }

        public void setTopic(String topic) {
            this.topic = topic;
        }
    }

    public static class Rabbit {

        private String exchange;

        private String routingKey;

        public String getExchange() {
            return exchange;
        }

        public void setExchange(String exchange) {
            this.exchange = exchange;
        }

        public String getRoutingKey() {
            return routingKey;
        }

        public void setRoutingKey(String routingKey) {
            this.routingKey = routingKey;
        }
    }
}
