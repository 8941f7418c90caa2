/*
 * Supplies message properties from the Spring Environment. The property named key.locale holds a
 * whole text in properties format, which loadMessageSource parses into a map. lastModified hands
 * out a timestamp per property name. That timestamp is created the first time the property is seen
 * and is replaced when an EnvironmentChangeEvent names that property. setEnvironment must run
 * before either method is used.
 */
package com.evletix.ec.cloud.common.messagesource;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cloud.context.environment.EnvironmentChangeEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.EnvironmentAware;
import org.springframework.core.env.Environment;

/**
 * 基于Spring Environment的MessageSourceLoader
 */
public class DefaultEnvironmentMessageSourceLoader implements MessageSourceLoader, EnvironmentAware,
        ApplicationListener<EnvironmentChangeEvent> {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultEnvironmentMessageSourceLoader.class);

    /**
     * Maps property name to timestamp. Only names already seen by lastModified are tracked, and
     * only those are updated by change events.
     */
    private final Map<String, Date> lastModifiedMap = new ConcurrentHashMap<>();
    private Environment environment;

    @Override
    public Map<String, String> loadMessageSource(String key, String locale) {
        String propertyName = getPropertyName(key, locale);
        String propertyValue = environment.getProperty(propertyName);
        LOGGER.debug("Get property value [{}] with property name [{}]", propertyValue, propertyName);
        // A missing property yields an empty map, not null.
        if (propertyValue == null) {
            return new HashMap<String, String>();
        }
        // getBytes and InputStreamReader both use the platform default charset, so the text
        // round-trips. Loading through a Reader also avoids the ISO-8859-1 rule of the stream
        // overload. A parse failure logs a warning and returns an empty map.
        try (InputStreamReader isr = new InputStreamReader(new ByteArrayInputStream(propertyValue.getBytes()))) {
            Map<String, String> retMap = new HashMap<>();
            Properties properties = new Properties();
            properties.load(isr);
            for (Map.Entry<Object, Object> entry : properties.entrySet()) {
                retMap.put(entry.getKey().toString(), entry.getValue().toString());
            }
            return retMap;
        } catch (Exception e) {
            LOGGER.warn("load properties failed::key==>[{}]", propertyName, e);
            return new HashMap<String, String>();
        }
    }

    @Override
    public Date lastModified(String key, String locale) {
        // Example: the first call for messages.zh_CN at time T1 stores and returns T1. Later calls
        // keep returning T1 until a change event for that name supplies the event time.
        String propertyName = getPropertyName(key, locale);
        String propertyValue = environment.getProperty(propertyName);
        if (propertyValue == null) {
            // The entry is removed when the property disappears, so the property gets a fresh
            // timestamp if it returns.
            lastModifiedMap.remove(propertyName);
            return null;
        }
        Date lastModified = lastModifiedMap.get(propertyName);
        if (lastModified == null) {
            lastModified = new Date();
            lastModifiedMap.put(propertyName, lastModified);
            return lastModified;
        }
        return lastModified;
    }

    /**
     * For example, ("messages", "zh_CN") gives messages.zh_CN. Because the method is protected, a
     * subclass can change the naming.
     */
    protected String getPropertyName(String key, String locale) {
        return key + "." + locale;
    }

    @Override
    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }

    @Override
    public void onApplicationEvent(EnvironmentChangeEvent event) {
        // The event keys are full property names, matched directly against the key.locale names
        // tracked in lastModifiedMap.
        Set<String> keys = event.getKeys();
        Date lastModified = new Date(event.getTimestamp());
        for (String key : keys) {
            if (lastModifiedMap.containsKey(key)) {
                LOGGER.debug("change key [{}] lastModified [{}]", key, lastModified);
                lastModifiedMap.put(key, lastModified);
            }
        }
    }

}
