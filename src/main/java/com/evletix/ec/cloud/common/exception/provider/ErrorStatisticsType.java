/*
 * Lists four kinds of error-statistics output: Kafka, Rabbit, JDBC and none.
 */
package com.evletix.ec.cloud.common.exception.provider;

public enum ErrorStatisticsType {
	KAFKA,
	RABBIT,
	JDBC,
	NONE
}
