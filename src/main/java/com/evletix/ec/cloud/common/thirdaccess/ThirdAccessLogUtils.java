/*
 * Holds the current thread's third-party log entry and one processor shared by all threads.
 * current creates an entry on demand; save passes it to the processor at most once, then drops it
 * from the thread.
 */
package com.evletix.ec.cloud.common.thirdaccess;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThirdAccessLogUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(ThirdAccessLogUtils.class);
    /**
     * Inheritable, so threads started while an entry is set see the same entry object.
     */
    private static final ThreadLocal<ThirdAccessLogInfo> LOG_INFO_THREAD_LOCAL = new InheritableThreadLocal<>();

    private static ThirdAccessLogProcessor<ThirdAccessLogInfo> LOG_PROCESSOR;


    public void setLogProcessor(ThirdAccessLogProcessor<ThirdAccessLogInfo> logProcessor) {
        synchronized (this) {
            LOG_PROCESSOR = logProcessor;
        }
    }

    public static ThirdAccessLogInfo current(boolean createNew) {
        ThirdAccessLogInfo log = LOG_INFO_THREAD_LOCAL.get();
        if (log == null && createNew) {
            // A processor must be set beforehand, or this fails when the thread has no entry.
            log = LOG_PROCESSOR.newLog();
            LOG_INFO_THREAD_LOCAL.set(log);
        }
        return log;
    }

    public static ThirdAccessLogProcessor<ThirdAccessLogInfo> logProcessor() {
        return LOG_PROCESSOR;
    }

    public static void clear() {
        LOG_INFO_THREAD_LOCAL.remove();
    }

    public static void save() {
        ThirdAccessLogInfo log = LOG_INFO_THREAD_LOCAL.get();
        try {
            // An entry already marked as recorded is skipped, and it is marked before saving, so
            // the processor receives it at most once.
            if (log == null || log.isRecord()) {
                return;
            }
            if (LOG_PROCESSOR == null) {
                return;
            }
            log.record();

            LOG_PROCESSOR.save(log);
        } catch (Exception e) {
            LOGGER.warn("Failed to save log", e);
        } finally {
            // The thread's entry is removed on every outcome, including no processor or a failed
            // save.
            clear();
        }
    }
}
