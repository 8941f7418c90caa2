/*
 * Contract for a handler that consumes one error-statistics record of type T.
 */
package com.evletix.ec.cloud.common.exception.provider;

public interface ErrorStatisticsProvider <T extends ErrorStatistics>{

	void compute(T statistics);

}
