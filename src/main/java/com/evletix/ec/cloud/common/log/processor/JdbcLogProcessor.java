/*
 * Writes each log record as one table row using the configured insert statement. Text fields are
 * cut to fixed lengths, and every parameter gets an explicit SQL type. Failures are logged and
 * swallowed.
 */
package com.evletix.ec.cloud.common.log.processor;

import com.evletix.ec.cloud.common.log.BaseLogProcessor;
import com.evletix.ec.cloud.common.log.LogInfo;
import com.evletix.ec.cloud.common.log.LogProperties;
import com.evletix.ec.cloud.common.utils.json.JsonUtils;

import java.sql.Types;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;

public class JdbcLogProcessor extends BaseLogProcessor<LogInfo> {
    private static final Logger LOGGER = LoggerFactory.getLogger(JdbcLogProcessor.class);
    private final JdbcTemplate jdbcTemplate;
    private final LogProperties logProperties;

    public JdbcLogProcessor(DataSource dataSource, LogProperties logProperties) {
        this.jdbcTemplate = new JdbcTemplate(dataSource);
        this.logProperties = logProperties;
    }

    /**
     * Never throws to LogUtils.save; a failed insert leaves only a warning.
     */
    @Override
    public void save(LogInfo logInfo) {
        try {
            // The 21 values must follow the column order of LogInfoTable.getInsertStatement. Host
            // code is stored through toString, success as TINYINT and additionInfo as JSON. Create
            // time fills both the create and the update column.
            this.jdbcTemplate.update(logProperties.getJdbc().getTable().getInsertStatement(),
                    new Object[]{subString(logInfo.getLogNo(), 120),
                            subString(logInfo.getTraceNo(), 360),
                            subString(logInfo.getSessionId(), 120),
                            subString(logInfo.getSavePoint().name(), 36),
                            subString(logInfo.getChannel(), 36),
                            subString(logInfo.getSource(), 120),
                            subString(logInfo.getHostCode().toString(), 1200),
                            subString(logInfo.getUserId(), 120),
                            subString(logInfo.getCifId(), 120),
                            subString(logInfo.getSystemCode(), 8),
                            subString(logInfo.getService(), 36),
                            subString(logInfo.getInstance(), 120),
                            subString(logInfo.getEndpoint(), 360),
                            logInfo.getTiming(),
                            logInfo.isSuccess(),
                            subString(logInfo.getCode(), 36),
                            subString(logInfo.getMessage(), 1200),
                            subString(logInfo.getCause(), 1200),
                            JsonUtils.writeValueAsString(logInfo.getAdditionInfo()),
                            logInfo.getCreateTime(),
                            logInfo.getCreateTime()
                    }, new int[]{
                    Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
                    Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
                    Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
                    Types.BIGINT,
                    Types.TINYINT,
                    Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
                    Types.TIMESTAMP, Types.TIMESTAMP
            });
        } catch (Exception e) {
            // Swallowed, so a database outage never fails the request being logged.
            LOGGER.warn("Failed to save log.", e);
        }
    }

    /**
     * Turns null into "" and cuts longer strings to len characters, e.g. subString("abcdef", 4)
     * gives "abcd"; a string of length at most len is returned unchanged. The length counts UTF-16
     * chars, not bytes.
     */
    private String subString(String str, int len) {
        if(str == null) {
            return "";
        }
        if (str.length() <= len) {
            return str;
        }
        return str.substring(0, len);
    }

}
