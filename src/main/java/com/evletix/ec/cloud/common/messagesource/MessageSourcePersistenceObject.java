/*
 * Represents one stored localized message row: an id, a locale, a code and the message text, plus
 * creation and update times. Only code and message have getters; id, locale and the two timestamps
 * can be set but not read through this class.
 */
package com.evletix.ec.cloud.common.messagesource;

import java.util.Date;

/**
 * 数据库中的一条国际化消息
 */
public class MessageSourcePersistenceObject {

    private Long id;
    private String locale;
    private String code;
    private String message;
    private Date createTime;
    private Date updateTime;

    public void setId(Long id) {
        this.id = id;
    }

    public void setLocale(String locale) {
        this.locale = locale;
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

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
