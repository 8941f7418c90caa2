/*
 * Discards error statistics, only logging each record at debug level when that level is enabled;
 * nothing is stored or sent.
 */
package com.evletix.ec.cloud.common.exception.provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NoOpErrorStatisticsProvider implements ErrorStatisticsProvider<ErrorStatistics> {

	private static final Logger LOGGER = LoggerFactory.getLogger(NoOpErrorStatisticsProvider.class);

	@Override
	public void compute(ErrorStatistics statistics) {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("No statistics, just print the information::==>{}", statistics);
		}
	}

}
