package com.evletix.ec.cloud.common.core.task;

import org.apache.skywalking.apm.toolkit.trace.RunnableWrapper;
import org.springframework.core.task.TaskDecorator;

/**
 * skywalking traceNo task decorator which copy traceNo to new thread.<br/>
 *
 * @see org.apache.skywalking.apm.toolkit.trace.RunnableWrapper
 */
public class TraceNoTaskDecorator implements TaskDecorator {

    @Override
    public Runnable decorate(Runnable runnable) {
        // Wraps the task so the SkyWalking trace of the submitting thread continues in the thread
        // that runs it. The ContextUtils Context is not copied here.
        return RunnableWrapper.of(runnable);
    }
}
