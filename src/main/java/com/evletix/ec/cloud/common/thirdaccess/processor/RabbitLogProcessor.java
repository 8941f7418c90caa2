/*
 * Publishes each access log record to RabbitMQ using the exchange and routing key from the
 * configured properties. save sends on the caller's thread and catches nothing, so a send failure
 * propagates to the caller, unlike in the JDBC processor.
 */
package com.evletix.ec.cloud.common.thirdaccess.processor;

import com.evletix.ec.cloud.common.thirdaccess.BaseThirdAccessLogProcessor;
import com.evletix.ec.cloud.common.thirdaccess.ThirdAccessLogInfo;
import com.evletix.ec.cloud.common.thirdaccess.ThirdAccessLogProperties;

import org.springframework.amqp.rabbit.core.RabbitTemplate;

/**
 * <p>
 * 将日志输入到 RabbitMQ 中
 * </p>
 */
public class RabbitLogProcessor extends BaseThirdAccessLogProcessor<ThirdAccessLogInfo> {

  private final RabbitTemplate rabbitTemplate;
  private final ThirdAccessLogProperties logProperties;

  public RabbitLogProcessor(RabbitTemplate rabbitTemplate,
      ThirdAccessLogProperties logProperties) {
    this.rabbitTemplate = rabbitTemplate;
    this.logProperties = logProperties;
  }

  @Override
  public void save(ThirdAccessLogInfo logInfo) {
    // The template's message converter turns the record into the message body, and both settings
    // are read again on every call.
    rabbitTemplate.convertAndSend(
        logProperties.getRabbit().getExchange(),
        logProperties.getRabbit().getRoutingKey(),
        logInfo);
  }
}
