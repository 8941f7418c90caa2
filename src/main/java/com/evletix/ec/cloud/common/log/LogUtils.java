/*
 * Keeps the current thread's log record in an inheritable thread-local, so threads started during
 * a request see the same record. It also holds one static processor shared by all threads. current
 * creates records through that processor on demand. save stores a record at most once and always
 * clears the thread-local.
 */
package com.evletix.ec.cloud.common.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(LogUtils.class);

    private static final ThreadLocal<LogInfo> LOG_INFO_THREAD_LOCAL = new InheritableThreadLocal<>();
    private static LogProcessor<LogInfo> LOG_PROCESSOR;

    /**
     * Instance method that writes the static processor; it must run before the first
     * current(true), which calls the processor.
     */
    public void setLogProcessor(LogProcessor<LogInfo> logProcessor) {
        synchronized (this) {
            LOG_PROCESSOR = logProcessor;
        }
    }

    public static LogInfo current(boolean createNew) {
        LogInfo log = LOG_INFO_THREAD_LOCAL.get();
        if (log == null && createNew) {
            log = LOG_PROCESSOR.newLog();
            LOG_INFO_THREAD_LOCAL.set(log);
        }
        return log;
    }

    public static LogProcessor<LogInfo> logProcessor() {
        return LOG_PROCESSOR;
    }

    public static void clear() {
        LOG_INFO_THREAD_LOCAL.remove();
    }

    public static void save() {
        LogInfo log = LOG_INFO_THREAD_LOCAL.get();
        try {
            // The isRecord check stops a second save of the same record; record() is called before
            // the processor's save, so the record is marked even if that save throws.
            if (log != null && !log.isRecord() && LOG_PROCESSOR != null) {
                log.record();
                LOG_PROCESSOR.save(log);
            }
        } catch (Exception e) {
            LOGGER.warn("Failed to save log", e);
        } finally {
            clear();
        }
    }

}
