package com.evletix.ec.cloud.common.thirdaccess.processor;

/**
 * 日志流向
 */
public enum LogType {
  /**
   * 使用 Kafka 处理日志
   */
  KAFKA,
  /**
   * 使用 RabbitMQ 处理日志
   */
  RABBIT,
  /**
   * 使用 JDBC 处理日志
   */
  JDBC,
  /**
   * 无日志输出，将日志直接以 DEBUG 级别输出
   */
  NONE
}
