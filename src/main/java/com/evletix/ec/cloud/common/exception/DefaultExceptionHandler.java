/*
 * Turns any thrown exception into an ErrorDetail and copies the same code, message and cause onto
 * the current LogInfo when one exists. handleException unwraps the throwable and looks up a code
 * keyed by its class name. If none is found it falls back to the first code of a
 * MessageSourceResolvable, and then to the UNKNOWN code. A found code goes through the configured
 * mapping before its message is resolved. getErrorDetail may then swap the code's matched prefix
 * for the system code through compile. The three collaborators are set through setters and checked
 * in afterPropertiesSet, and setExceptionProperties also compiles the pattern that compile relies
 * on.
 */
package com.evletix.ec.cloud.common.exception;

import com.evletix.ec.cloud.common.MessagesProvider;
import com.evletix.ec.cloud.common.SystemProperties;
import com.evletix.ec.cloud.common.log.LogInfo;
import com.evletix.ec.cloud.common.log.LogUtils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.MessageSourceResolvable;
import org.springframework.util.Assert;

public class DefaultExceptionHandler implements ExceptionHandler, InitializingBean {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultExceptionHandler.class);

    private Pattern regex;

    private MessagesProvider messagesProvider;

    private SystemProperties systemProperties;

    private ExceptionProperties exceptionProperties;

    @Override
    public ErrorDetail handleException(Throwable throwable, Locale locale) {
        // These start as null so that if the try block fails partway, the detail is still built
        // from whatever was assigned; a null cause later becomes "unknown".
        String errorCode = null;
        String errorMsg = null;
        String cause = null;
        try {
            // Strips InvocationTargetException and similar wrappers so the class name and message
            // below describe the real failure.
            throwable = ExceptionUtil.unwrapThrowable(throwable);
            cause = throwable.getMessage();
            String defaultMessage = null;
            Object[] arguments = null;
            String className = throwable.getClass().getName();
            errorCode = messagesProvider.resolveError(className, null, null, locale);
            // A null result, or one equal to the key itself, is taken as no code being registered
            // for this exception class.
            if (errorCode == null || errorCode.equals(className)) {
                errorCode = null;
                // Only the first code of a resolvable exception is used; its default message and
                // arguments are kept for resolving the text.
                if (throwable instanceof MessageSourceResolvable) {
                    MessageSourceResolvable e = (MessageSourceResolvable) throwable;
                    String[] codes = e.getCodes();
                    if ((codes != null) && (codes.length > 0)) {
                        errorCode = codes[0];
                    }
                    if (e.getDefaultMessage() != null) {
                        defaultMessage = e.getDefaultMessage();
                    }
                    arguments = e.getArguments();
                }
            }
            // Example: an unregistered, non-resolvable IllegalStateException gets code TPSCBP0001,
            // and its message is resolved from the throwable itself.
            if (errorCode == null) {
                errorCode = TPSCBPError.UNKNOWN.getInfo().getCode();
                errorMsg = messagesProvider.resolveError(throwable, locale);
            } else {
                // Mapping applies only to codes found above, never to the UNKNOWN fallback.
                errorCode = this.mappingCode(errorCode);
                errorMsg = messagesProvider.resolveError(errorCode, arguments, defaultMessage, locale);
            }
        } catch (Exception e) {
            LOGGER.warn("An error occurred while parsing the exception information", e);
        }

        ErrorDetail errorDetail = getErrorDetail(errorCode, errorMsg, cause);

        setLogInfo(errorDetail);

        return errorDetail;
    }

    /**
     * LogInfo is only updated when LogUtils returns one; otherwise nothing is recorded.
     */
    private void setLogInfo(ErrorDetail errorDetail) {
        LogInfo logInfo = LogUtils.current(false);
        if (logInfo != null) {
            logInfo.setSuccess(false);
            logInfo.setCode(errorDetail.getCode());
            logInfo.setMessage(errorDetail.getMessage());
            logInfo.setCause(errorDetail.getCause());
        }
    }

    /**
     * Looks the code up by exact match. On a miss the code is replaced only if
     * useDefaultMappingCode is true and a default exists. Example: with mapping {"A1" to
     * "TPSCXY0003"}, A1 becomes TPSCXY0003, while B2 stays B2 unless the default is enabled. A
     * null mapping skips the default as well.
     */
    private String mappingCode(String errorCode) {
        if (this.exceptionProperties.getMessageCodeMapping() != null) {
            String mappingCode = this.exceptionProperties.getMessageCodeMapping().get(errorCode);
            if (mappingCode != null) {
                errorCode = mappingCode;
            } else if (this.exceptionProperties.isUseDefaultMappingCode()
                    && this.exceptionProperties.getDefaultMappingCode() != null) {
                errorCode = this.exceptionProperties.getDefaultMappingCode();
            }
        }
        return errorCode;
    }

    private ErrorDetail getErrorDetail(String errorCode, String errorMsg, String cause) {
        // Short-circuit order means exceptionProperties is read only when systemProperties is
        // present.
        if (this.systemProperties != null && this.exceptionProperties.isRebuildMessageCode()) {
            errorCode = this.compile(errorCode, this.systemProperties.getSystemCode());
        }
        String hostName = null;
        if (this.systemProperties != null && this.exceptionProperties.isOutputHostName()) {
            hostName = this.systemProperties.getHostName();
        }
        return ErrorDetail.builder()
                .code(errorCode)
                .message(errorMsg)
                .cause(cause == null ? "unknown" : cause)
                .hostName(hostName)
                .build();
    }

    /**
     * The whole code must match the regex, and every occurrence of group 1's text is replaced with
     * the system code. Example: with the default regex, TPSCBP0001 and system code ABCD give
     * ABCDBP0001. A null code, or any exception while matching, yields defaultMappingCode.
     */
    protected String compile(String errorCode, String systemCode) {
        try {
            if (errorCode != null) {
                Matcher matcher = this.regex.matcher(errorCode);
                if (!matcher.matches()) {
                    // 表示不存在 systemCode 及需要匹配的字符串
                    return errorCode;
                }
                return errorCode.replace(matcher.group(1), systemCode);
            }
        } catch (Exception e) {
            LOGGER.warn("An error occurred while parsing the error code", e);
        }
        return this.exceptionProperties.getDefaultMappingCode();
    }

    public void setMessagesProvider(MessagesProvider messagesProvider) {
        this.messagesProvider = messagesProvider;
    }

    public void setSystemProperties(SystemProperties systemProperties) {
        this.systemProperties = systemProperties;
    }

    public void setExceptionProperties(ExceptionProperties exceptionProperties) {
        this.exceptionProperties = exceptionProperties;
        // The pattern is compiled once, here, so changing messageCodeRegex on the properties
        // object later does not affect compile.
        this.regex = Pattern.compile(exceptionProperties.getMessageCodeRegex());
    }

    /**
     * Spring calls this after injection; a missing collaborator fails startup instead of causing a
     * NullPointerException on the first error.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        Assert.notNull(this.messagesProvider, "MessagesProvider must not be null.");
        Assert.notNull(this.systemProperties, "SystemProperties must not be null.");
        Assert.notNull(this.exceptionProperties, "ExceptionProperties must not be null.");
    }
}
