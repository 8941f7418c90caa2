/*
 * Loads message codes for one locale from a database table through JdbcTemplate, with the table
 * chosen per call by the key argument. Each call copies the configured MessageSourceTable using
 * the key as table name, runs the copy's select and maps code to message. lastModified reads the
 * newest update time for the locale. Both methods log a warning and return null on any database
 * error.
 */
package com.evletix.ec.cloud.common.messagesource;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.Assert;

/**
 * 基于Jdbc的MessageSourceLoader
 */
public class DefaultJdbcMessageSourceLoader implements MessageSourceLoader, InitializingBean {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultJdbcMessageSourceLoader.class);

    private final JdbcTemplate jdbcTemplate;
    private final MessageSourceTable messageSourceTable;

    public DefaultJdbcMessageSourceLoader(DataSource dataSource, MessageSourceTable messageSourceTable) {
        jdbcTemplate = new JdbcTemplate(dataSource);
        this.messageSourceTable = messageSourceTable;
    }

    @Override
    public Map<String, String> loadMessageSource(String key, String locale) {
        // A fresh copy per call puts the key into the SQL as the table name, or the configured
        // name when the key is blank. The shared table definition is never changed, and the copy
        // builds its statement anew.
        MessageSourceTable target = messageSourceTable.copy(key);
        try {
            // Only the locale is a bound parameter. The row mapper reads all six columns by their
            // configured names.
            List<MessageSourcePersistenceObject> messageSourcePersistenceObjects = jdbcTemplate.query(
                    target.getSelectMessageSourcesByLocaleStatement(),
                    new Object[]{locale},
                    (resultSet, rowNum) -> {
                        MessageSourcePersistenceObject ms = new MessageSourcePersistenceObject();
                        ms.setId(resultSet.getLong(target.getIdColumn()));
                        ms.setLocale(resultSet.getString(target.getLocaleColumn()));
                        ms.setCode(resultSet.getString(target.getCodeColumn()));
                        ms.setMessage(resultSet.getString(target.getMessageColumn()));
                        ms.setCreateTime(resultSet.getDate(target.getCreateTimeColumn()));
                        ms.setUpdateTime(resultSet.getDate(target.getUpdateTimeColumn()));
                        return ms;
                    }
            );
            Map<String, String> map = new ConcurrentHashMap<>(16);
            for (MessageSourcePersistenceObject message : messageSourcePersistenceObjects) {
                // Rows with a null code or message are skipped, because ConcurrentHashMap rejects
                // null keys and values. For duplicate codes, the row read last wins.
                if (message.getCode() != null && message.getMessage() != null) {
                    map.put(message.getCode(), message.getMessage());
                }
            }
            return map;
        } catch (Exception e) {
            LOGGER.warn("Failed to load MessageSource: [{}] [{}]", target.getSelectMessageSourcesByLocaleStatement(),
                    locale, e);
            // Null on failure keeps a database error distinct from a locale that has no rows,
            // which gives an empty map.
            return null;
        }
    }

    @Override
    public Date lastModified(String key, String locale) {
        MessageSourceTable target = messageSourceTable.copy(key);
        try {
            // max over no matching rows is SQL NULL, so a locale with no rows also yields null.
            return jdbcTemplate.queryForObject(target.getSelectLastModifiedStatement(), new Object[]{locale}, Date.class);
        } catch (Exception e) {
            LOGGER.warn("Failed to select LastModified: [{}] [{}]", target.getSelectLastModifiedStatement(), locale,
                    e);
            return null;
        }
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // jdbcTemplate is created in the constructor, so in practice only messageSourceTable can
        // fail this check.
        Assert.notNull(jdbcTemplate, "JdbcTemplate must not be null.");
        Assert.notNull(messageSourceTable, "MessageSourceTable must not be null.");
    }

}
