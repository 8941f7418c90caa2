package com.evletix.ec.cloud.common.core;

import java.util.Locale;
import java.util.Map;

/**
 * Title: User<br>
 */
public interface User {

    String SESSION_ATTR_NAME = "user";
    /**
     * These three keys match the Context constants of the same names.
     */
    String ATTR_SOURCE = "x-source";
    String ATTR_TOKEN = "x-token";
    String ATTR_PRINCIPAL = "x-principal";
    /**
     * This is "x-certificate", which is not the same as Context.ATTR_CERT ("x-certification").
     */
    String ATTR_CERT = "x-certificate";
    String ATTR_PASSWORD = "x-password";


    /**
     * check user login status check<br>
     *
     * @return return true when User logined.
     */
    boolean isLogined();


    /**
     * return login state
     *
     * @return
     */
    String getState();


    /**
     * return user unique-id. eg. userId./userCode/cif-id
     *
     * @return user unique id.
     */
    String getUniqueId();


    /**
     * 返回用户的帐号,eg. 员工号/代理人编号
     *
     * @return 返回用户帐号
     */
    String getUserId();


    /**
     * return id of customer in core.(cif-id)
     *
     * @return customer id in core.
     */
    String getCifId();


    /**
     * 获取全局唯一id
     *
     * @return
     */
    String getUUID();


    /**
     * return user name. (Chinese name)
     *
     * @return user name.
     */
    String getName();


    /**
     * user role
     *
     * @return
     */
    String[] getRoles();

    /**
     * 用户所在的地区
     *
     * @return
     */
    Locale getLocale();

    /**
     * 获取用户属性
     *
     * @param attrName
     * @param <T>
     * @return
     */
    <T> T getAttribute(String attrName);


    /**
     * return all User attributes.
     *
     * @return
     */
    Map<String, Object> getAttributes();
}
