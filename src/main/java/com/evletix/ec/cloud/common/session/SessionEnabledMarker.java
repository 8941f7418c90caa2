/*
 * Marks that session support is on; when the container calls its post-construct hook, init logs
 * that session components will be assembled.
 */
package com.evletix.ec.cloud.common.session;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 作为是否启用Session的依据
 */
public class SessionEnabledMarker {
    private static final Logger LOGGER = LoggerFactory.getLogger(SessionEnabledMarker.class);

    @PostConstruct
    public void init() {
        LOGGER.info("当前应用启用Session支持,将进行Session相关组件装配.");
    }
}
