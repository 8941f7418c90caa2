/*
 * Publishes each log record to the configured Kafka topic, using its log number as the message
 * key. save returns right after the send starts. The callback only logs whether the send
 * succeeded, so a failed send loses the record apart from the warning.
 */
package com.evletix.ec.cloud.common.log.processor;

import com.evletix.ec.cloud.common.log.BaseLogProcessor;
import com.evletix.ec.cloud.common.log.LogInfo;
import com.evletix.ec.cloud.common.log.LogProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.kafka.core.KafkaProducerException;
import org.springframework.kafka.core.KafkaSendCallback;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.kafka.support.SendResult;
import org.springframework.util.concurrent.ListenableFuture;

public class KafkaLogProcessor extends BaseLogProcessor<LogInfo> {
    private static final Logger LOGGER = LoggerFactory.getLogger("KafkaLogProcessor");
    private final KafkaTemplate<String, Object> kafkaTemplate;
    private final LogProperties logProperties;

    public KafkaLogProcessor(KafkaTemplate<String, Object> kafkaTemplate, LogProperties logProperties) {
        this.kafkaTemplate = kafkaTemplate;
        this.logProperties = logProperties;
    }

    @Override
    public void save(LogInfo logInfo) {
        ListenableFuture<SendResult<String, Object>> future =
                kafkaTemplate.send(logProperties.getKafka().getTopic(), logInfo.getLogNo(), logInfo);
        // The callback runs after the broker acknowledges the send or after it fails, not on the
        // request thread, and its outcome never reaches the caller.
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
                    // The failed ProducerRecord is logged with the exception so the lost record's
                    // content can still be seen in the log.
                    LOGGER.warn("Send message [{}] failure.", e.getFailedProducerRecord(), e);
                }
            }
        });
    }

}
