package com.evletix.ec.cloud.common.core;

import java.util.Locale;
import java.util.Map;

/**
 *  Title: Context<br>
 *  Description: request context <br>
 */
public interface Context {

    /**
     * DefaultContext.toString casts the value stored under ATTR_PARAMETERS to a Map and prints it
     * as rawData, so anything other than a Map under this key makes toString throw
     * ClassCastException.
     */
    String ATTR_PARAMETERS = "x-parameters";
    String ATTR_TRACE_NO = "x-trace-no";
    String ATTR_REFERER = "x-referer";
    String ATTR_USER_AGENT = "x-user-agent";
    String ATTR_CHANNEL = "x-channel";
    String ATTR_SOURCE = "x-source";
    String ATTR_ISSUER = "x-issuer";
    String ATTR_TOKEN = "x-token";
    /**
     * ATTR_SOURCE, ATTR_TOKEN and ATTR_PRINCIPAL have the same values as the User constants of the
     * same names.
     */
    String ATTR_PRINCIPAL = "x-principal";
    /**
     * This is "x-certification", while User.ATTR_CERT is "x-certificate", so the two constants
     * name different keys.
     */
    String ATTR_CERT = "x-certification";
    String ATTR_CHANNEL_TYPE = "x-channel-type";
    String ATTR_REQUEST_URI = "x-request-uri";
    /**
     * The four channel type constants below carry no "x-" prefix.
     */
    String ATTR_CHANNEL_TYPE_HTTP = "http";
    String ATTR_CHANNEL_TYPE_MQ = "mq";
    String ATTR_CHANNEL_TYPE_NETTY = "netty";
    String ATTR_CHANNEL_TYPE_TCP = "tcp";


    /**
     * 获取请求跟踪编号
     *
     * @return 返回请求跟踪编号
     */
    String getTraceNo();


    /**
     * 获取请求id
     *
     * @return 返回请求id
     */
    String getRequestId();

    /**
     * 获取session id
     *
     * @return 返回请求关联的sessionId
     */
    String getSessionId();

    /**
     * 获取请求的终点
     *
     * @return 返回请求的终点
     */
    String getEndpoint();


    /**
     * 获取用户信息
     *
     * @return 当前用户
     */
    <T extends User> T getUser();


    /**
     * 获取请求时间戳
     *
     * @return 返回请求时间戳
     */
    long getTimestamp();

    /**
     * 获取当前请求的地理位置
     *
     * @return
     */
    Locale getLocale();

    /**
     * 获取当前状态
     *
     * @return
     */
    String getState();

    /**
     * 根据key值从dataMap中获取数据
     *
     * @param key 键
     * @param <T>
     * @return 返回数据对象
     */
    <T> T getData(String key);

    /**
     * 返回共用的数据map的副本
     *
     * @return 数据map
     */
    Map<String, Object> getDataMap();


    /**
     * Unlike getDataMap, which returns a copy in DefaultContext, this returns the backing map
     * itself, so writes through it change the context.
     */
    Map<String, Object> getDataMapDirectly();

    /**
     * 根据name的获取变量值
     *
     * @param name
     * @param <T>
     * @return 返回该变量对应的值对象
     */
    <T> T getVariable(String name);


    /**
     * 获取变量map
     *
     * @return 变量Map
     */
    Map<String, Object> getVariables();


    /**
     * 获取context属性
     *
     * @param name 属性名
     * @return 返回属性值
     */
    <T> T getAttribute(String name);


    /**
     * 获取Context属性map
     *
     * @return 属性Map
     */
    Map<String, Object> getAttributes();


    /**
     * 获取session属性
     *
     * @param name 属性名
     * @return 返回属性值
     */
    <T> T getSessionAttribute(String name);


    /**
     * 获取session属性map
     *
     * @return session属性Map
     */
    Map<String, Object> getSessionAttributes();


    /**
     * 设置traceNo
     *
     * @param traceNo 编号
     */
    void setTraceNo(String traceNo);


    /**
     * 设置请求id
     *
     * @param requestId 请求id
     */
    void setRequestId(String requestId);


    /**
     * 设置当前会话id
     *
     * @param sessionId
     */
    void setSessionId(String sessionId);

    /**
     * 设置当前处理终点
     *
     * @param endpoint
     */
    void setEndpoint(String endpoint);

    /**
     * 设置用户信息
     *
     * @param user 当前用户信息
     */
    void setUser(User user);

    /**
     * 设置本地化信息
     *
     * @param locale 位置信息
     */
    void setLocale(Locale locale);

    /**
     * 设置变量值
     *
     * @param name  变量名
     * @param value
     */
    void setVariable(String name, Object value);

    /**
     * 设置变量Map
     *
     * @param variables
     */
    void setVariables(Map<String, Object> variables);

    /**
     * 设置数据项
     *
     * @param name 数据名
     * @param data 数据
     */
    void setData(String name, Object data);


    /**
     * 设置数据map
     *
     * @param dataMap
     */
    void setDataMap(Map<String, Object> dataMap);

    /**
     * 设置context属性
     *
     * @param name
     * @param value
     */
    void setAttribute(String name, Object value);

    /**
     * 设置session属性
     *
     */
    void setSessionAttribute(String name, Object value);

    /**
     * 设置当前处理状态
     *
     * @param currentState
     */
    void setState(String currentState);

}
