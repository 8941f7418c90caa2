/*
 * Factory that opens a SessionStorage for a given id and checks whether a session with that id
 * exists.
 */
package com.evletix.ec.cloud.common.session;

import java.time.Duration;

/**
 * Session存储创建器
 */
public interface SessionStorageBuilder {
    /**
     * These are the defaults HttpSessionStorageBuilder falls back on: user keys start with this
     * prefix, and sessions expire after 30 idle minutes.
     */
    String DEFAULT_USER_ATTR_PREFIX = "user.";
    Duration DEFAULT_TIMEOUT = Duration.ofMinutes(30L);

    SessionStorage build(String sessionId);
    boolean exists(String sessionId);
}
