/*
 * Carries the connection settings for loading localized messages from Apollo: cluster, meta
 * address, application id, environment, and the locales to load in advance. It is a plain mutable
 * bean. The locales list starts empty, so no language is preloaded unless one is configured.
 */
package com.evletix.ec.cloud.common.messagesource;

import java.util.ArrayList;
import java.util.List;

/**
 * Apollo国际化消息的连接配置
 */
public class ApolloSettings {

    private String apolloCluster;

    private String apolloMeta;

    private String appId;

    private String apolloEnv;

    /**
     * 需要预先加载的语言, 如 zh_CN, en
     */
    private List<String> locales = new ArrayList<>();

    public String getApolloCluster() {
        return apolloCluster;
    }

    public void setApolloCluster(String apolloCluster) {
        this.apolloCluster = apolloCluster;
    }

    public String getApolloMeta() {
        return apolloMeta;
    }

    public void setApolloMeta(String apolloMeta) {
        this.apolloMeta = apolloMeta;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getApolloEnv() {
        return apolloEnv;
    }

    public void setApolloEnv(String apolloEnv) {
        this.apolloEnv = apolloEnv;
    }

    /**
     * Returns the held list itself, so callers can add locales to it directly.
     */
    public List<String> getLocales() {
        return locales;
    }

    /**
     * Replaces the list reference; passing null here replaces the empty default with null.
     */
    public void setLocales(List<String> locales) {
        this.locales = locales;
    }
}
