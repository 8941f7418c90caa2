/*
 * Groups the settings for where request logs are saved, exposed as nested configuration
 * properties: a JDBC section that holds a table description, plus Kafka and RabbitMQ sections. The
 * Kafka and RabbitMQ sections reuse the message settings types of the error-statistics
 * configuration. Every section is created with defaults, so each getter returns a non-null object
 * unless a setter was given null.
 */
package com.evletix.ec.cloud.common.log;

import com.evletix.ec.cloud.common.exception.ExceptionProperties;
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
    private ExceptionProperties.ErrorStatistics.Kafka kafka = new ExceptionProperties.ErrorStatistics.Kafka();

    /**
     * RabbitMQ 日志配置
     */
    @NestedConfigurationProperty
    private ExceptionProperties.ErrorStatistics.Rabbit rabbit = new ExceptionProperties.ErrorStatistics.Rabbit();

    public JDBC getJdbc() {
        return jdbc;
    }

    public void setJdbc(JDBC jdbc) {
        this.jdbc = jdbc;
    }

    public ExceptionProperties.ErrorStatistics.Kafka getKafka() {
        return kafka;
    }

    public void setKafka(ExceptionProperties.ErrorStatistics.Kafka kafka) {
        this.kafka = kafka;
    }

    public ExceptionProperties.ErrorStatistics.Rabbit getRabbit() {
        return rabbit;
    }

    public void setRabbit(ExceptionProperties.ErrorStatistics.Rabbit rabbit) {
        this.rabbit = rabbit;
    }

    /**
     * Keeps the log table settings one level deeper, inside this JDBC section.
     */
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
}
