/*
 * Default log processor: it creates a log entry with a fresh log number, fills it from the
 * thread's request context before a third-party call, adds the user and any error afterwards, and
 * writes the finished entry to the application log. before must run first, because logError
 * records a failure only while success is still true.
 */
package com.evletix.ec.cloud.common.thirdaccess;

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

public class BaseThirdAccessLogProcessor<Log extends ThirdAccessLogInfo> implements ThirdAccessLogProcessor<Log> {
    protected Logger logger = LoggerFactory.getLogger(BaseThirdAccessLogProcessor.class);
    @Override
    public Log newLog() {
        Log log = (Log) new ThirdAccessLogInfo();
        log.init();
        // Each new entry gets its own random number from UUID62.
        log.setLogNo(UUID62.randomUUID62());
        return log;
    }

    @Override
    public void save(Log logInfo) {
        logger.info("Save Log::{}", logInfo);
    }

    @Override
    public void before(Log logInfo, Object request) {
        // Every call starts as successful; only logError sets this to false, so an entry whose
        // call returns normally stays true.
        logInfo.setSuccess(true);
        logBaseInfo(logInfo);
    }

    private void logBaseInfo(Log logInfo) {
        Context context = ContextUtils.get();
        // With no context, endpoint, session id, trace number and user id stay unset, but the
        // success flag above is already set.
        if (context == null) {
            return;
        }
        logInfo.setEndpoint(context.getEndpoint());
        logInfo.setSessionId(SessionIdUtils.get());
        logInfo.setTraceNo(TraceUtils.get());

        logUser(logInfo, context);
    }

    @Override
    public void after(Log logInfo, Object response, Throwable th) {
        Context context = ContextUtils.get();
        if (context != null) {
            // The user is copied again after the call, so a user placed in the context during the
            // call is also recorded.
            logUser(logInfo, context);
        }
        logError(logInfo, context, th);
    }

    protected void logUser(Log logInfo, Context context) {
        User user = context.getUser();
        if (user != null) {
            logInfo.setUserId(user.getUserId());
        }
    }

    protected void logError(Log logInfo, Context context, Throwable th) {
        th = ExceptionUtil.unwrapThrowable(th);
        // Only the first failure counts: once success is false, later calls leave code and message
        // untouched. The throwable passes through ExceptionUtil.unwrapThrowable first, and its
        // result picks the branch below.
        if (logInfo.isSuccess() && th != null) {
            logInfo.setSuccess(false);
            if (th instanceof BaseRuntimeException) {
                BaseRuntimeException bre = (BaseRuntimeException) th;
                logInfo.setCode(bre.getCode());
                logInfo.setMessage(bre.getMessage());
            } else if (th instanceof MessageSourceResolvable) {
                MessageSourceResolvable msr = (MessageSourceResolvable) th;
                String[] codes = msr.getCodes();
                if (codes != null) {
                    // The first of the resolvable codes becomes the entry's code, and the message
                    // is the default message, not a resolved one.
                    logInfo.setCode(codes[0]);
                }
                logInfo.setMessage(msr.getDefaultMessage());
            } else {
                // Any other throwable is logged under the UNKNOWN error code with its own message.
                logInfo.setCode(TPSCBPError.UNKNOWN.getInfo().getCode());
                logInfo.setMessage(th.getMessage());
            }

        }
    }


}
