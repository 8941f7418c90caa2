/*
 * Writes each access log record as one database row through a JDBC insert whose SQL text comes
 * from the configured table description. Text fields are trimmed to fixed lengths before binding.
 * save builds twenty positional values and twenty matching SQL types, and both arrays must follow
 * the column order that the table's getInsertStatement produces. Any failure during the insert is
 * caught and logged, including serializing the extra info to JSON, so callers never see an
 * exception.
 */
package com.evletix.ec.cloud.common.thirdaccess.processor;

import com.evletix.ec.cloud.common.thirdaccess.BaseThirdAccessLogProcessor;
import com.evletix.ec.cloud.common.thirdaccess.ThirdAccessLogInfo;
import com.evletix.ec.cloud.common.thirdaccess.ThirdAccessLogProperties;
import com.evletix.ec.cloud.common.utils.json.JsonUtils;

import java.sql.Types;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;

public class JdbcLogProcessor extends BaseThirdAccessLogProcessor<ThirdAccessLogInfo> {

  private static final Logger LOGGER = LoggerFactory.getLogger(JdbcLogProcessor.class);

  private final JdbcTemplate jdbcTemplate;
  private final ThirdAccessLogProperties logProperties;

  public JdbcLogProcessor(DataSource dataSource, ThirdAccessLogProperties logProperties) {
    // Each processor wraps the given DataSource in its own JdbcTemplate.
    this.jdbcTemplate = new JdbcTemplate(dataSource);
    this.logProperties = logProperties;
  }

  @Override
  public void save(ThirdAccessLogInfo logInfo) {
    try {
      // Values and types line up by index. Position 14 is the timing bound as BIGINT and 15 is the
      // success flag bound as TINYINT. Positions 19 and 20 both receive the creation time, so the
      // create and update columns get the same value.
      jdbcTemplate.update(logProperties.getJdbc().getTable().getInsertStatement(),
          new Object[]{
              subString(logInfo.getLogNo(), 120),
              subString(logInfo.getTraceNo(), 360),
              subString(logInfo.getSessionId(), 120),
              subString(logInfo.getUserId(), 120),
              subString(logInfo.getSystemCode(), 8),
              subString(logInfo.getService(), 36),
              subString(logInfo.getInstance(), 120),
              subString(logInfo.getEndpoint(), 360),
              subString(logInfo.getMethod(), 360),
              subString(logInfo.getRequestSystem(), 120),
              subString(logInfo.getRequestAddress(), 360),
              subString(logInfo.getRequestApiName(), 120),
              subString(logInfo.getRequestHostCode(), 120),
              logInfo.getTiming(),
              logInfo.isSuccess(),
              subString(logInfo.getCode(), 36),
              subString(logInfo.getMessage(), 1200),
              JsonUtils.writeValueAsString(logInfo.getAdditionInfo()),
              logInfo.getCreateTime(),
              logInfo.getCreateTime()
          },
          new int[]{
              Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
              Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
              Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.BIGINT, Types.TINYINT,
              Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.TIMESTAMP, Types.TIMESTAMP
          }
      );
    } catch (Exception e) {
      // Only a warning with the stack trace is written; the record is dropped and save returns
      // normally.
      LOGGER.warn("Failed to save log.", e);
    }

  }

  /**
   * Null becomes an empty string, and longer text is cut to its first len characters. For example,
   * a ten-character system code "ABCDEFGHIJ" with len 8 is stored as "ABCDEFGH", while a
   * five-character code passes unchanged. The limits count Java chars, not bytes.
   */
  private String subString(String value, int len) {
    if (value == null) {
      return "";
    }
    if (value.length() <= len) {
      return value;
    }
    return value.substring(0, len);
  }
}
