/*
 * Collects the details of one request for logging: identifiers, caller and target system, outcome
 * and free-form extra data. init() stamps the creation time and sets the save point to
 * Interceptor. record() must come after init(), because it reads createTime to compute the elapsed
 * milliseconds, and it also flags the entry as recorded. Host codes and additional info accumulate
 * in collections created with the object and handed out directly, so callers change them in place.
 */
package com.evletix.ec.cloud.common.log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 请求日志信息
 */
public class LogInfo implements Serializable {

    /**
     * Fixed at 1 so serialized forms stay compatible while this value is unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 日志的保存点
     */
    public enum SavePoint {
        Interceptor, Aspect
    }

    private String logNo;
    private String traceNo;
    private String sessionId;
    private SavePoint savePoint;
    private String channel;
    private String source;
    /**
     * Final and created empty; entries are appended in order by addHostCode, and duplicates and
     * nulls are kept.
     */
    private final List<String> hostCode = new ArrayList<>();
    private String userId;
    private String cifId;
    private String systemCode;
    private String service;
    private String instance;
    private String endpoint;
    private long timing;
    /**
     * Starts true, so an entry counts as successful unless setSuccess(false) is called.
     */
    private boolean success = true;
    private String code;
    private String message;
    private String cause;
    /**
     * Final and created empty; putting the same key twice keeps the last value, and HashMap
     * accepts null keys and values.
     */
    private final HashMap<String, Object> additionInfo = new HashMap<>();
    private Date createTime;
    /**
     * Has no setter; only record() sets it, so it stays false until then.
     */
    private boolean record;

    /**
     * 初始化创建时间和保存点
     */
    public void init() {
        this.createTime = new Date();
        // Always resets the save point to Interceptor; a later setSavePoint call overrides it.
        this.savePoint = SavePoint.Interceptor;
    }

    /**
     * 标记为已保存, 并计算耗时(毫秒)
     */
    public void record() {
        this.record = true;
        // Elapsed time is now minus creation: created at 1000 ms and recorded at 1250 ms gives
        // 250. Before init() createTime is null, so this throws NullPointerException. A second
        // call overwrites timing with the longer interval.
        this.timing = System.currentTimeMillis() - this.createTime.getTime();
    }

    public boolean isRecord() {
        return record;
    }

    public void additionInfo(String key, Object value) {
        // Stores the value under the key, replacing any value already held for it.
        this.additionInfo.put(key, value);
    }

    public Map<String, Object> getAdditionInfo() {
        // Returns the live map, not a copy, so changes through it affect this entry.
        return additionInfo;
    }

    public void addHostCode(String hostCode) {
        this.hostCode.add(hostCode);
    }

    public List<String> getHostCode() {
        // Returns the live list, not a copy, so changes through it affect this entry.
        return hostCode;
    }

    public String getLogNo() {
        return logNo;
    }

    public void setLogNo(String logNo) {
        this.logNo = logNo;
    }

    public String getTraceNo() {
        return traceNo;
    }

    public void setTraceNo(String traceNo) {
        this.traceNo = traceNo;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public SavePoint getSavePoint() {
        return savePoint;
    }

    public void setSavePoint(SavePoint savePoint) {
        this.savePoint = savePoint;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCifId() {
        return cifId;
    }

    public void setCifId(String cifId) {
        this.cifId = cifId;
    }

    public String getSystemCode() {
        return systemCode;
    }

    public void setSystemCode(String systemCode) {
        this.systemCode = systemCode;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getInstance() {
        return instance;
    }

    public void setInstance(String instance) {
        this.instance = instance;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public long getTiming() {
        return timing;
    }

    public void setTiming(long timing) {
        this.timing = timing;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCause() {
        return cause;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    /**
     * Null until init() runs; there is no setter.
     */
    public Date getCreateTime() {
        return createTime;
    }

    @Override
    public String toString() {
        // Leaves out channel, source, cifId, instance, cause, additionInfo, createTime, savePoint
        // and record, so these never appear in the string form.
        return getClass().getSimpleName() + "{logNo=" + logNo + ", traceNo=" + traceNo + ", sessionId=" + sessionId
                + ", userId=" + userId + ", systemCode=" + systemCode + ", service=" + service
                + ", endpoint=" + endpoint + ", hostCode=" + hostCode + ", timing=" + timing
                + ", success=" + success + ", code=" + code + ", message=" + message + "}";
    }
}
