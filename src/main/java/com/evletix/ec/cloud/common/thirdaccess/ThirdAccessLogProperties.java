/*
 * Holds the configuration for third-party access logs: a flag for statistics reporting, plus JDBC,
 * Kafka and RabbitMQ sections. It mirrors the request log settings. Its JDBC section, however,
 * refers to the table type in the thirdaccess processor package, not the one in the log package.
 * Each section is created with defaults, so getters return non-null objects unless a setter was
 * given null.
 */
package com.evletix.ec.cloud.common.thirdaccess;

import com.evletix.ec.cloud.common.exception.ExceptionProperties;
import com.evletix.ec.cloud.common.thirdaccess.processor.LogInfoTable;

import org.springframework.boot.context.properties.NestedConfigurationProperty;

/**
 * 第三方访问日志配置
 */
public class ThirdAccessLogProperties {

    /**
     * 是否启用统计报表
     */
    private boolean enablePrometheus = false;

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

    /**
     * Reporting stays off unless this is set true, since the field defaults to false.
     */
    public boolean isEnablePrometheus() {
        return enablePrometheus;
    }

    public void setEnablePrometheus(boolean enablePrometheus) {
        this.enablePrometheus = enablePrometheus;
    }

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
     * Nests the third-access table settings one level down, inside this JDBC section.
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
