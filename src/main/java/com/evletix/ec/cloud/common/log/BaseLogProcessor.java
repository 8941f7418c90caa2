/*
 * Default log processor: it fills a LogInfo from the current request Context and the thread's
 * session and trace ids, and sets error fields from a throwable. Its save only prints the record
 * through SLF4J. preHandle marks the record successful and then copies base info. before only
 * copies base info. after refreshes the user fields and then records any error, and
 * afterCompletion only records the error. Error fields are written only while the record is still
 * marked successful, so the first failure recorded keeps its code, message and cause against later
 * calls.
 */
package com.evletix.ec.cloud.common.log;

import com.evletix.ec.cloud.common.core.Context;
import com.evletix.ec.cloud.common.core.ContextUtils;
import com.evletix.ec.cloud.common.core.User;
import com.evletix.ec.cloud.common.exception.BaseRuntimeException;
import com.evletix.ec.cloud.common.exception.ExceptionUtil;
import com.evletix.ec.cloud.common.exception.TPSCBPError;
import com.evletix.ec.cloud.common.session.SessionIdUtils;
import com.evletix.ec.cloud.common.utils.id.UUID62;
import com.evletix.ec.cloud.common.utils.trace.TraceUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.MessageSourceResolvable;

public class BaseLogProcessor<Log extends LogInfo> implements LogProcessor<Log> {
    protected Logger logger = LoggerFactory.getLogger(BaseLogProcessor.class);

    /**
     * Builds a plain LogInfo, runs its init and gives it a fresh UUID62 log number.
     */
    @Override
    public Log newLog() {
        Log log = (Log) new LogInfo();
        log.init();
        log.setLogNo(UUID62.randomUUID62());
        return log;
    }

    @Override
    public void save(Log logInfo) {
        logger.info("Save Log::{}", logInfo);
    }

    @Override
    public void preHandle(Log logInfo, Object request) {
        // Success is set to true first so that a later logError still sees isSuccess and records
        // the first failure.
        logInfo.setSuccess(true);
        logBaseInfo(logInfo);
    }

    @Override
    public void before(Log logInfo, Object request) {
        logBaseInfo(logInfo);
    }

    private void logBaseInfo(Log logInfo) {
        Context context = ContextUtils.get();
        // With no Context bound to the thread, channel, endpoint, session, trace, source and user
        // fields stay as they were.
        if (context == null) {
            return;
        }
        logInfo.setChannel(context.getAttribute(Context.ATTR_CHANNEL));
        logInfo.setEndpoint(context.getEndpoint());
        logInfo.setSessionId(SessionIdUtils.get());
        logInfo.setTraceNo(TraceUtils.get());
        logInfo.setSource(context.getAttribute(Context.ATTR_SOURCE));
        logUser(logInfo, context);
    }

    @Override
    public void after(Log logInfo, Object response, Throwable t) {
        Context context = ContextUtils.get();
        if (context != null) {
            logUser(logInfo, context);
        }
        // Runs even when the context is null, because error recording needs only the record and
        // the throwable.
        logError(logInfo, context, t);
    }

    @Override
    public void afterCompletion(Log logInfo, Object response, Throwable t) {
        Context context = ContextUtils.get();
        logError(logInfo, context, t);
    }

    /**
     * Needs a non-null context; a null user leaves the user id and cif id unchanged.
     */
    protected void logUser(Log logInfo, Context context) {
        User user = context.getUser();
        if (user != null) {
            logInfo.setUserId(user.getUserId());
            logInfo.setCifId(user.getCifId());
        }
    }

    protected void logError(Log logInfo, Context context, Throwable t) {
        // Unwrapping first means a wrapper exception is classified by the exception inside it.
        t = ExceptionUtil.unwrapThrowable(t);
        // A null throwable (normal return) or a record already marked failed leaves every error
        // field untouched.
        if (logInfo.isSuccess() && t != null) {
            logInfo.setSuccess(false);
            if (t instanceof BaseRuntimeException) {
                BaseRuntimeException bre = (BaseRuntimeException) t;
                logInfo.setCode(bre.getCode());
                logInfo.setMessage(bre.getMessage());
                logInfo.setCause(bre.getDefaultMessage());
            } else if (t instanceof MessageSourceResolvable) {
                MessageSourceResolvable msr = (MessageSourceResolvable) t;
                String[] codes = msr.getCodes();
                if (codes != null) {
                    // Only the first code is kept, e.g. codes {"err.a", "err.b"} give code
                    // "err.a".
                    logInfo.setCode(codes[0]);
                }
                logInfo.setMessage(msr.getDefaultMessage());
                logInfo.setCause(msr.getDefaultMessage());
            } else {
                // Fallback for other throwables: the generic unknown code; cause is the wrapped
                // cause's message if there is one, else the throwable's own message.
                logInfo.setCode(TPSCBPError.UNKNOWN.getInfo().getCode());
                logInfo.setMessage(t.getMessage());
                logInfo.setCause(t.getCause() != null ? t.getCause().getMessage() : t.getMessage());
            }
        }
    }

}
