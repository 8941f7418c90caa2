/*
 * Writes each error-statistics record as one row through a JdbcTemplate built over the given
 * DataSource. It reads the insert statement from the exception properties on every call. Text
 * fields are cut to fixed lengths before binding, and any failure is logged as a warning instead
 * of being thrown to the caller.
 */
package com.evletix.ec.cloud.common.exception.provider;

import com.evletix.ec.cloud.common.exception.ExceptionProperties;

import java.sql.Types;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;

public class JdbcErrorStatisticsProvider implements ErrorStatisticsProvider<ErrorStatistics> {

	private static final Logger LOGGER = LoggerFactory.getLogger(JdbcErrorStatisticsProvider.class);

	private final JdbcTemplate jdbcTemplate;
	private final ExceptionProperties exceptionProperties;

	public JdbcErrorStatisticsProvider(DataSource dataSource, ExceptionProperties exceptionProperties) {
		this.jdbcTemplate = new JdbcTemplate(dataSource);
		this.exceptionProperties = exceptionProperties;
	}

	@Override
	public void compute(ErrorStatistics errorStatistics) {
		try {
			// Ten values are bound by position with explicit SQL types. The create time fills both
			// the create and update columns, so a new row starts with equal timestamps.
			jdbcTemplate.update(exceptionProperties.getStatistics().getJdbc().getTable().getInsertStatement(),
					new Object[]{
							subString(errorStatistics.getTraceNo(), 360),
							subString(errorStatistics.getSystemCode(), 8),
							subString(errorStatistics.getService(), 36),
							subString(errorStatistics.getInstance(), 120),
							subString(errorStatistics.getEndpoint(), 360),
							subString(errorStatistics.getCode(), 36),
							subString(errorStatistics.getMessage(), 1200),
							subString(errorStatistics.getCause(), 1200),
							errorStatistics.getCreateTime(),
							errorStatistics.getCreateTime()
						},
				new int[]{Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR
						, Types.VARCHAR, Types.TIMESTAMP, Types.TIMESTAMP});
		} catch (Exception e) {
			LOGGER.warn("Failed to save error statistics.", e);
		}
	}

	/**
	 * Returns an empty string for null, so nulls are stored as empty text, and the first len
	 * characters for longer input; for example, a 10-character system code keeps its first 8.
	 */
	private String subString(String str, int len) {
		if (str == null) {
			return "";
		} else if (str.length() <= len) {
			return str;
		}
		return str.substring(0, len);
	}
}
