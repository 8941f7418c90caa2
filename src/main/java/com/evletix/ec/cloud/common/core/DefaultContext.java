/*
 * Holds one request's state as plain fields plus four maps: data, request attributes, session
 * attributes and variables. Getters and setters read and write these directly, and the map setters
 * merge entries in rather than replacing the map. The class is serializable, but the variable map
 * is transient, so variables do not survive serialization and readObject starts them empty again.
 * toString renders a compact summary for logging.
 */
package com.evletix.ec.cloud.common.core;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Title: DefaultContext<br>
 */
public class DefaultContext implements Context, Serializable {
    private static final long serialVersionUID = 1L;
    private String requestId;
    private String traceNo;
    private String sessionId;
    private String endpoint;
    /**
     * Fixed at construction time and restored as-is on deserialization; there is no setter.
     */
    private final long timestamp = System.currentTimeMillis();
    /**
     * Defaults to the JVM default locale at construction until setLocale replaces it.
     */
    private Locale locale = Locale.getDefault();
    private User user;
    /**
     * Starts empty rather than null; toString omits the state when it is null or empty.
     */
    private String state = "";
    private final HashMap<String, Object> dataMap = new HashMap<String, Object>(7);
    private final HashMap<String, Object> requestMap = new HashMap<String, Object>(3);
    private final HashMap<String, Object> sessionMap = new HashMap<String, Object>(3);
    /**
     * Transient, so it is left out of the serialized form; not final because readObject must
     * reassign it.
     */
    private transient HashMap<String, Object> variableMap = new HashMap<String, Object>(3);

    @Override
    public String getTraceNo() {
        return traceNo;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public String getEndpoint() {
        return endpoint;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends User> T getUser() {
        return (T) user;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public Locale getLocale() {
        return locale;
    }

    @Override
    public String getState() {
        return this.state;
    }

    @Override
    public <T> T getData(String key) {
        return (T) dataMap.get(key);
    }

    @Override
    public Map<String, Object> getDataMap() {
        // Returns a shallow copy, so adding or removing keys on the result leaves this context
        // untouched; the values themselves are shared.
        return new HashMap<String, Object>(dataMap);
    }

    @Override
    public Map<String, Object> getDataMapDirectly() {
        // Returns the live map: changes made by the caller go straight into this context.
        return dataMap;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getVariable(String name) {
        return (T) variableMap.get(name);
    }

    @Override
    public Map<String, Object> getVariables() {
        // Unlike getDataMap, this returns the live variable map, not a copy.
        return variableMap;
    }


    @SuppressWarnings("unchecked")
    @Override
    public <T> T getAttribute(String name) {
        return (T) requestMap.get(name);
    }

    @Override
    public Map<String, Object> getAttributes() {
        // Read-only view: it reflects later setAttribute calls, but any write through it throws
        // UnsupportedOperationException.
        return Collections.unmodifiableMap(this.requestMap);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getSessionAttribute(String name) {
        return (T) this.sessionMap.get(name);
    }

    @Override
    public Map<String, Object> getSessionAttributes() {
        return Collections.unmodifiableMap(this.sessionMap);
    }

    @Override
    public void setTraceNo(String traceNo) {
        this.traceNo = traceNo;
    }

    @Override
    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    @Override
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    @Override
    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    @Override
    public void setVariable(String name, Object value) {
        this.variableMap.put(name, value);
    }

    @Override
    public void setVariables(Map<String, Object> variables) {
        // Merges the given entries: variables with other names stay, and equal names are
        // overwritten.
        this.variableMap.putAll(variables);
    }

    @Override
    public void setData(String name, Object data) {
        this.dataMap.put(name, data);
    }

    @Override
    public void setDataMap(Map<String, Object> dataMap) {
        // Same merge rule as setVariables: keys already present but absent from the argument are
        // kept.
        this.dataMap.putAll(dataMap);
    }

    @Override
    public void setAttribute(String name, Object value) {
        this.requestMap.put(name, value);
    }

    @Override
    public void setSessionAttribute(String name, Object value) {
        this.sessionMap.put(name, value);
    }

    @Override
    public void setState(String state) {
        this.state = state;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Restores every non-transient field, then recreates the variable map, which would
        // otherwise be null after deserialization and make getVariable and setVariable fail.
        in.defaultReadObject();
        this.variableMap = new HashMap<String, Object>(3);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("context[");
        builder.append("endpoint=").append(endpoint).append(", ");
        if (state != null && state.length() > 0) {
            builder.append("state=").append(state).append(", ");
        }
        builder.append("locale=").append(locale).append(", ");
        if (user != null) {
            // Only the user's unique id is printed, not the whole user object.
            builder.append("user=").append(user.getUniqueId()).append(", ");
        }
        builder.append("timestamp=").append(new Timestamp(timestamp)).append(", ");
        if (sessionId != null) {
            builder.append("sessionId=").append(sessionId).append(", ");
        }
        if (requestId != null) {
            builder.append("requestId=").append(requestId).append(", ");
        }
        builder.append("]");
        if (dataMap.size() > 0) {
            builder.append("\n  ").append("dataMap: ").append(dataMap);
        }
        // Works on a copy so that removing the parameters entry below does not alter the context's
        // own attributes.
        Map<String, Object> requestMap = new HashMap<>(this.requestMap);
        // The ATTR_PARAMETERS value is cast to a map and printed on its own rawData line; the
        // remaining attributes follow as requestMap.
        Map<String, Object> rawData = (Map<String, Object>) requestMap.remove(ATTR_PARAMETERS);
        if (rawData != null && rawData.size() > 0) {
            builder.append("\n  ").append("rawData: ").append(rawData);
        }
        if (requestMap.size() > 0) {
            builder.append("\n  ").append("requestMap: ").append(requestMap);
        }
        if (sessionMap.size() > 0) {
            builder.append("\n  ").append("sessionMap: ").append(sessionMap);
        }
        if (variableMap.size() > 0) {
            builder.append("\n  ").append("variableMap: ").append(variableMap);
        }
        return builder.toString();
    }
}
