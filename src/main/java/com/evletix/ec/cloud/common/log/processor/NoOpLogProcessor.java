/*
 * Processor that stores nothing: save only prints the record at debug level, so records are lost
 * unless debug logging is on for this class. Context filling and error recording come from
 * BaseLogProcessor.
 */
package com.evletix.ec.cloud.common.log.processor;

import com.evletix.ec.cloud.common.log.BaseLogProcessor;
import com.evletix.ec.cloud.common.log.LogInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NoOpLogProcessor extends BaseLogProcessor<LogInfo> {
    private static final Logger LOGGER = LoggerFactory.getLogger(NoOpLogProcessor.class);

    @Override
    public void save(LogInfo logInfo) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("No LogProcessor, just print the information::==>{}", logInfo);
        }
    }

}
