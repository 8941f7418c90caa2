/*
 * Sends each log record to the configured RabbitMQ exchange with the configured routing key, and
 * the template's message converter turns the LogInfo into the message body. save catches nothing,
 * so a send error reaches LogUtils.save, which logs it and still clears the thread's record.
 */
package com.evletix.ec.cloud.common.log.processor;

import com.evletix.ec.cloud.common.log.BaseLogProcessor;
import com.evletix.ec.cloud.common.log.LogInfo;
import com.evletix.ec.cloud.common.log.LogProperties;

import org.springframework.amqp.rabbit.core.RabbitTemplate;

public class RabbitLogProcessor extends BaseLogProcessor<LogInfo> {
    private final RabbitTemplate rabbitTemplate;
    private final LogProperties logProperties;

    public RabbitLogProcessor(RabbitTemplate rabbitTemplate, LogProperties logProperties) {
        this.rabbitTemplate = rabbitTemplate;
        this.logProperties = logProperties;
    }

    @Override
    public void save(LogInfo logInfo) {
        this.rabbitTemplate.convertAndSend(logProperties.getRabbit().getExchange(),
                logProperties.getRabbit().getRoutingKey(), logInfo);
    }
}
