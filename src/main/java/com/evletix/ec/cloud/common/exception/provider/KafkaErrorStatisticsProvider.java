/*
 * Publishes each error-statistics record to the configured Kafka topic, keyed by its trace number,
 * without waiting for the broker. A callback logs successes at trace level and failures at warn
 * level. As a result, compute returns before delivery is known, and send failures never reach the
 * caller.
 */
package com.evletix.ec.cloud.common.exception.provider;

import com.evletix.ec.cloud.common.exception.ExceptionProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.kafka.core.KafkaProducerException;
import org.springframework.kafka.core.KafkaSendCallback;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.kafka.support.SendResult;
import org.springframework.util.concurrent.ListenableFuture;

public class KafkaErrorStatisticsProvider implements ErrorStatisticsProvider<ErrorStatistics> {

	/**
	 * A named logger rather than a class logger, so its level is set under that name.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger("KafkaErrorStatistics");

	private final KafkaTemplate<String, Object> kafkaTemplate;
	private final ExceptionProperties exceptionProperties;

	public KafkaErrorStatisticsProvider(KafkaTemplate<String, Object> kafkaTemplate, ExceptionProperties exceptionProperties) {
		this.kafkaTemplate = kafkaTemplate;
		this.exceptionProperties = exceptionProperties;
	}


	@Override
	public void compute(ErrorStatistics errorStatistics) {
		// With the default partitioner, using the trace number as key sends records with the same
		// trace number to the same partition.
		ListenableFuture<SendResult<String, Object>> future = kafkaTemplate.send(exceptionProperties.getStatistics().getKafka().getTopic(),
				errorStatistics.getTraceNo(), errorStatistics);
		future.addCallback(new KafkaSendCallback<String, Object>() {
			@Override
			public void onSuccess(SendResult<String, Object> sendResult) {
				if (LOGGER.isTraceEnabled()) {
					LOGGER.trace("Send message [{}] successfully.", sendResult);
				}
			}

			@Override
			public void onFailure(KafkaProducerException e) {
				if (LOGGER.isWarnEnabled()) {
					LOGGER.warn("Send message [{}] failure.", e.getFailedProducerRecord(), e);
				}
			}
		});
	}

}
