/*
 * Sends each error-statistics record to RabbitMQ through the template's message converter. The
 * exchange and routing key are read from the exception properties on every call.
 */
package com.evletix.ec.cloud.common.exception.provider;

import com.evletix.ec.cloud.common.exception.ExceptionProperties;

import org.springframework.amqp.rabbit.core.RabbitTemplate;

public class RabbitErrorStatisticsProvider implements ErrorStatisticsProvider<ErrorStatistics> {

	private final RabbitTemplate rabbitTemplate;
	private final ExceptionProperties exceptionProperties;


	public RabbitErrorStatisticsProvider(RabbitTemplate rabbitTemplate, ExceptionProperties exceptionProperties) {
		this.rabbitTemplate = rabbitTemplate;
		this.exceptionProperties = exceptionProperties;
	}

	@Override
	public void compute(ErrorStatistics errorStatistics) {
		// Unlike the JDBC and Kafka providers, this send is not wrapped, so exceptions from
		// convertAndSend propagate to the caller.
		rabbitTemplate.convertAndSend(exceptionProperties.getStatistics().getRabbit().getExchange(),
				exceptionProperties.getStatistics().getRabbit().getRoutingKey(), errorStatistics);
	}

}
