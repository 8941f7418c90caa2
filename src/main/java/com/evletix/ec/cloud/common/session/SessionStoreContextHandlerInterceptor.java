/*
 * Spring MVC interceptor that binds a session-aware context to the request thread. preHandle
 * builds a SessionStoreContext marked as HTTP, with the request locale and the storage builder. It
 * lets the ContextProcessor resolve attributes and post the session id, then publishes the context
 * through ContextUtils. postHandle lets the processor write attributes to the response.
 * afterCompletion and afterConcurrentHandlingStarted clear the thread's context, so a pooled
 * thread does not carry it into later work.
 */
package com.evletix.ec.cloud.common.session;

import com.evletix.ec.cloud.common.channel.http.processor.ContextProcessor;
import com.evletix.ec.cloud.common.core.Context;
import com.evletix.ec.cloud.common.core.ContextUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.lang.Nullable;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * 创建带Session支持的上下文
 *
 */
public class SessionStoreContextHandlerInterceptor extends HandlerInterceptorAdapter {
    private static final Logger LOGGER = LoggerFactory.getLogger(SessionStoreContextHandlerInterceptor.class);

    private ContextProcessor contextProcessor;
    private SessionStorageBuilder sessionStorageBuilder;

    public SessionStoreContextHandlerInterceptor(SessionStorageBuilder sessionStorageBuilder,ContextProcessor contextProcessor) {
        this.sessionStorageBuilder = sessionStorageBuilder;
        this.contextProcessor = contextProcessor;
    }

    //创建SessionStoreContext上下文对象并放入当前线程
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        LOGGER.trace("====>executing SessionStoreContextHandlerInterceptor#preHandle");
        SessionStoreContext context = new SessionStoreContext();
        context.setAttribute(Context.ATTR_CHANNEL_TYPE, Context.ATTR_CHANNEL_TYPE_HTTP);
        context.setLocale(request.getLocale());
        //将Builder也塞入上下文,以便于context用来创建真正的SessionStorage对象
        context.setSessionStorageBuilder(sessionStorageBuilder);

        // The builder is set before this block because the context creates storage only when a
        // session id arrives after the builder. With no processor, no id is set here and the
        // context keeps its own fields.
        if(contextProcessor!=null){
            contextProcessor.resolveAttribute(context, request);
            contextProcessor.postSessionId(context, request, response);
        }
        ContextUtils.set(context);
        // Always true, so the handler chain continues.
        return true;
    }

    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, @Nullable ModelAndView modelAndView) throws Exception {
        LOGGER.trace("====>executing SessionStoreContextHandlerInterceptor#postHandle");

        // Spring skips postHandle when the handler throws, so attributes are posted only after
        // normal handling.
        Context context = ContextUtils.get();
        if(contextProcessor!=null){
            contextProcessor.postAttributes(context, request, response);
        }
    }

    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, @Nullable Exception ex) throws Exception {
        LOGGER.trace("====>executing SessionStoreContextHandlerInterceptor#afterCompletion");

        // Spring runs this whether or not handling failed, which pairs every ContextUtils.set in
        // preHandle with a removal.
        ContextUtils.remove();
    }

    //异步处理开始时移除上下文信息
    public void afterConcurrentHandlingStarted(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        LOGGER.trace("====>executing SessionStoreContextHandlerInterceptor#afterConcurrentHandlingStarted");
        // The container takes the thread back at this point, so the context is cleared before the
        // thread serves other requests.
        ContextUtils.remove();
    }

    public ContextProcessor getContextProcessor() {
        return contextProcessor;
    }

    public void setContextProcessor(ContextProcessor contextProcessor) {
        this.contextProcessor = contextProcessor;
    }

    public SessionStorageBuilder getSessionStorageBuilder() {
        return sessionStorageBuilder;
    }

    public void setSessionStorageBuilder(SessionStorageBuilder sessionStorageBuilder) {
        this.sessionStorageBuilder = sessionStorageBuilder;
    }
}
