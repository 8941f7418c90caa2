/*
 * Discards access log records and only writes each one to the debug log, so nothing is stored or
 * sent anywhere else.
 */
package com.evletix.ec.cloud.common.thirdaccess.processor;

import com.evletix.ec.cloud.common.thirdaccess.BaseThirdAccessLogProcessor;
import com.evletix.ec.cloud.common.thirdaccess.ThirdAccessLogInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * 不作任何处理
 * </p>
 */
public class NoOpLogProcessor extends BaseThirdAccessLogProcessor<ThirdAccessLogInfo> {

  private static final Logger LOGGER = LoggerFactory.getLogger(NoOpLogProcessor.class);

  @Override
  public void save(ThirdAccessLogInfo logInfo) {
    // The level check avoids the logging call entirely when debug output is off.
    if(LOGGER.isDebugEnabled()){
      LOGGER.debug("No ThirdAccessLogProcessor, just print the information::==>{}", logInfo);
    }
  }
}
