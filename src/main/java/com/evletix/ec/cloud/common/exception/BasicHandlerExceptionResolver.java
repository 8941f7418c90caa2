/*
 * Spring MVC exception resolver that converts a handler exception into an error model view. For
 * each exception, ExceptionHandler maps it to an ErrorDetail using the request locale. The detail
 * is reported to the ErrorStatisticsProvider and optionally counted in Prometheus. A view is built
 * from the configured keys, and every customizer from the ObjectProvider may adjust that view in
 * order. Collaborators are injected through setters before afterPropertiesSet, and the service
 * name comes from the environment.
 */
package com.evletix.ec.cloud.common.exception;

import com.evletix.ec.cloud.common.SystemProperties;
import com.evletix.ec.cloud.common.exception.provider.ErrorStatistics;
import com.evletix.ec.cloud.common.exception.provider.ErrorStatisticsProvider;
import com.evletix.ec.cloud.common.utils.trace.TraceUtils;

import io.prometheus.client.Counter;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.EnvironmentAware;
import org.springframework.core.env.Environment;
import org.springframework.http.HttpStatus;
import org.springframework.util.Assert;
import org.springframework.web.servlet.HandlerMapping;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.AbstractHandlerExceptionResolver;

public class BasicHandlerExceptionResolver extends AbstractHandlerExceptionResolver implements InitializingBean, EnvironmentAware {

    private static final Logger LOGGER = LoggerFactory.getLogger(BasicHandlerExceptionResolver.class);

    /**
     * Registered with the default Prometheus registry when the class initializes, so it is shared
     * by every resolver instance in the JVM; labels are service, host, matched URI pattern and
     * error code.
     */
    public static final Counter EXCEPTION_COUNTER = Counter.build()
            .name("taiping_cloud_exception_counter")
            .labelNames("service", "instance", "uri", "code")
            .help("Taiping-Cloud Exception Counter").register();

    /**
     * Set by setEnvironment from spring.application.name, falling back to default when the
     * property is absent.
     */
    private String service;

    /**
     * 异常处理器
     */
    private ExceptionHandler exceptionHandler;

    /**
     * 系统配置
     */
    private SystemProperties systemProperties;

    /**
     * 异常处理自动配置信息
     */
    private ExceptionProperties exceptionProperties;

    /**
     * HandlerExceptionResolver 定制器
     */
    private ObjectProvider<HandlerExceptionResolverCustomizer> handlerExceptionResolverCustomizers;

    /**
     * 错误统计
     */
    private ErrorStatisticsProvider<ErrorStatistics> errorStatisticsProvider;


    /**
     * Returning a non-null view marks the exception as handled for the dispatcher, so later
     * resolvers are not consulted.
     */
    @Override
    protected ModelAndView doResolveException(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {
        //转换为错误信息
        ErrorDetail errorDetail = exceptionHandler.handleException(ex, request.getLocale());

        //统计错误
        errorStatistics(errorDetail, request);

        //获取错误视图
        ModelAndView modelAndView = getModelAndView(errorDetail);

        //定制化修改错误视图
        handlerExceptionResolverCustomizers.orderedStream().forEach(customizer -> customizer.customize(request, response, handler, ex, modelAndView));

        // The same instance the customizers modified is returned, so their changes reach the
        // response.
        return modelAndView;
    }

    /**
     * 将异常数据进行统计
     */
    protected void errorStatistics(ErrorDetail errorDetail, HttpServletRequest request) {
        //1.执行统计数据计算
        this.errorStatisticsProvider.compute(ErrorStatistics.builder()
                .traceNo(TraceUtils.get())
                .systemCode(this.systemProperties.getSystemCode())
                .service(this.service)
                .instance(this.systemProperties.getHostName())
                .endpoint(request.getRequestURI())
                .code(errorDetail.getCode())
                .message(errorDetail.getMessage())
                .cause(errorDetail.getCause())
                .createTime(new Date())
                .build());
        //2.计数器计数
        if (this.exceptionProperties.isEnablePrometheus()) {
            // The matched mapping pattern is used rather than the raw URI, so requests to
            // /orders/1 and /orders/2 share the label /orders/{id}; when no mapping pattern was
            // recorded, UNKNOWN is used.
            Object uri = request.getAttribute(HandlerMapping.BEST_MATCHING_PATTERN_ATTRIBUTE);
            EXCEPTION_COUNTER.labels(this.service, this.systemProperties.getHostName(), uri == null ? "UNKNOWN" : uri.toString(), errorDetail.getCode()).inc();
        }
    }

    /**
     * 获取异常的视图
     */
    protected ModelAndView getModelAndView(ErrorDetail errorDetail) {
        ExceptionProperties.View view = this.exceptionProperties.getView();

        // Status is always 200 OK; the error is reported only through model entries, under key
        // names taken from ExceptionProperties.View.
        ModelAndView modelAndView = new ModelAndView();

        //类型
        modelAndView.setStatus(HttpStatus.OK);

        //视图名称
        modelAndView.setViewName(view.getViewName());

        //错误码
        modelAndView.addObject(view.getErrorCodeKey(), errorDetail.getCode());

        //错误信息
        modelAndView.addObject(view.getErrorMsgKey(), errorDetail.getMessage());

        if(view.isOutputSuccess()){
            // When enabled, the success entry is always false since this view only represents
            // errors.
            modelAndView.addObject(view.getSuccessKey(),false);
        }

        //异常
        if(view.isOutputCause()) {
            modelAndView.addObject(view.getCauseKey(), errorDetail.getCause());
        }

        //主机
        if(view.isOutputHostName()) {
            modelAndView.addObject(view.getHostNameKey(), errorDetail.getHostName());
        }

        //数据
        if(view.isOutputData()) {
            // The data key is added with a null value so the key is present in the output when
            // enabled.
            modelAndView.addObject(view.getDataKey(), null);
        }

        return modelAndView;
    }

    /**
     * Logs the failing handler execution at warn level via SLF4J.
     */
    protected void logException(Exception ex, HttpServletRequest request) {
        // Skips logging when the stack trace was already read, since
        // BaseRuntimeException.getStackTrace marks itself logged on that read.
        if (ex instanceof BaseRuntimeException && ((BaseRuntimeException) ex).isAlreadyLogged()) {
            //BaseRuntimeException 的堆栈已被读取过(已打印),此处不再打印
            return;
        }
        if (LOGGER.isWarnEnabled()) {
            // Passing ex as the last argument after the placeholder makes SLF4J log its stack
            // trace.
            LOGGER.warn("An error occurred when requesting [{}]", request.getRequestURI(), ex);
        }
    }

    public ExceptionHandler getExceptionHandler() {
        return exceptionHandler;
    }

    public void setExceptionHandler(ExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
    }

    public SystemProperties getSystemProperties() {
        return systemProperties;
    }

    public void setSystemProperties(SystemProperties systemProperties) {
        this.systemProperties = systemProperties;
    }

    public ExceptionProperties getExceptionProperties() {
        return exceptionProperties;
    }

    public void setExceptionProperties(ExceptionProperties exceptionProperties) {
        this.exceptionProperties = exceptionProperties;
    }

    public ObjectProvider<HandlerExceptionResolverCustomizer> getHandlerExceptionResolverCustomizers() {
        return handlerExceptionResolverCustomizers;
    }

    public void setHandlerExceptionResolverCustomizers(ObjectProvider<HandlerExceptionResolverCustomizer> handlerExceptionResolverCustomizers) {
        this.handlerExceptionResolverCustomizers = handlerExceptionResolverCustomizers;
    }

    public ErrorStatisticsProvider<ErrorStatistics> getErrorStatisticsProvider() {
        return errorStatisticsProvider;
    }

    public void setErrorStatisticsProvider(ErrorStatisticsProvider<ErrorStatistics> errorStatisticsProvider) {
        this.errorStatisticsProvider = errorStatisticsProvider;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Fails bean initialization early with IllegalArgumentException if either is missing.
        Assert.notNull(this.exceptionHandler, "ExceptionHandler must not be null.");
        Assert.notNull(this.exceptionProperties, "ExceptionProperties must not be null.");
    }

    @Override
    public void setEnvironment(Environment environment) {
        this.service = environment.getProperty("spring.application.name", "default");
    }

}
