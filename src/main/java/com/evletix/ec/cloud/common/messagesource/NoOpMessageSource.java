/*
 * A message source that resolves no codes itself, so each lookup falls through to the Spring base
 * class's parent and default-message handling.
 */
package com.evletix.ec.cloud.common.messagesource;

import java.text.MessageFormat;
import java.util.Locale;

import org.springframework.context.support.AbstractResourceBasedMessageSource;

/**
 * 不解析任何消息的MessageSource
 */
public class NoOpMessageSource extends AbstractResourceBasedMessageSource {

    @Override
    protected MessageFormat resolveCode(String code, Locale locale) {
        return null;
    }


}
