/*
 * Adapts a Spring MessageSource to MessagesProvider. An exception that is itself
 * MessageSourceResolvable is resolved through its own codes and arguments. Any other exception
 * falls back to the UNKNOWN error's message. Key-based lookups pass straight through to the
 * MessageSource.
 */
package com.evletix.ec.cloud.common;

import com.evletix.ec.cloud.common.exception.TPSCBPError;

import java.util.Locale;

import org.springframework.context.MessageSource;
import org.springframework.context.MessageSourceResolvable;
import org.springframework.util.Assert;

/**
 * 基于Spring MessageSource的国际化消息转换
 */
public class DefaultMessagesProvider implements MessagesProvider {

    private final MessageSource messageSource;

    public DefaultMessagesProvider(MessageSource messageSource) {
        Assert.notNull(messageSource, "MessageSource must not be null.");
        this.messageSource = messageSource;
    }

    /**
     * For example, a NullPointerException is not MessageSourceResolvable, so it resolves to the
     * text of UNKNOWN.
     */
    @Override
    public String resolveError(Throwable ex, Locale l) {
        MessageSourceResolvable resolvable = ex instanceof MessageSourceResolvable
                ? (MessageSourceResolvable) ex : TPSCBPError.UNKNOWN.getInfo().initialize();
        return messageSource.getMessage(resolvable, l);
    }

    @Override
    public String resolveError(String key, Object[] params, String origin, Locale locale) {
        // origin is the default message MessageSource returns when key has no entry.
        return messageSource.getMessage(key, params, origin, locale);
    }

    @Override
    public String getMessage(String key, Locale locale) {
        // Delegates with null params; MessageSource.getMessage without a default throws
        // NoSuchMessageException for an unknown key.
        return getMessage(key, null, locale);
    }

    @Override
    public String getMessage(String key, Object[] params, Locale locale) {
        return messageSource.getMessage(key, params, locale);
    }
}
