package com.evletix.ec.cloud.common.core;

import java.util.Locale;

/**
 * 用来设置user属性<br>
 * Title: UserEx<br>
 */
public interface UserEx extends User {


    /**
     * user attribute set..
     *
     * @param attrName
     * @param value
     */
    void setAttribute(String attrName, Object value);


    /**
     * set Cif Id.
     *
     * @param cifId
     */
    void setCifId(String cifId);


    /**
     * set user locale.
     *
     * @param locale
     */
    void setLocale(Locale locale);


    /**
     * set user name
     *
     * @param name user name
     */
    void setName(String name);


    /**
     * set user Role
     *
     * @param roles
     */
    void setRoles(String... roles);


    /**
     * set user Unique Id.
     *
     * @param uniqueId user-uniqueCode
     */
    void setUniqueId(String uniqueId);


    /**
     * set user account id. eg. 员工号
     *
     * @param userId
     */
    void setUserId(String userId);


    /**
     * set User global id
     *
     * @param uuid
     */
    void setUUID(String uuid);


    /**
     * Setter counterpart of User.getState.
     */
    void setState(String state);


    /**
     * Setter counterpart of User.isLogined.
     */
    void setLogined(boolean logined);
}
