/*
 * Around advice for methods marked ThirdApiAccess in classes marked ThirdComponent. It takes or
 * creates the thread's third-party log entry and stamps it with this service's code, name and
 * host. It lets the log processor fill in request context, reads system, address, API name and
 * host code from the annotations, then runs the call. On a normal return it records timing, logs
 * the call and, when enabled, updates Prometheus metrics labelled by service, instance, API name
 * and host code. Whatever happens, the finally block hands the entry and any failure to the
 * processor and saves it, which clears the thread's entry.
 */
package com.evletix.ec.cloud.common.thirdaccess;

import com.evletix.ec.cloud.common.SystemProperties;
import com.evletix.ec.cloud.common.core.ContextUtils;
import com.evletix.ec.cloud.common.exception.TPSCBPError;
import com.evletix.ec.cloud.common.log.LogInfo;
import com.evletix.ec.cloud.common.log.LogUtils;
import com.evletix.ec.cloud.common.utils.log.TrackUtils;

import io.prometheus.client.Counter;
import io.prometheus.client.Summary;

import java.lang.reflect.Method;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.EnvironmentAware;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.core.env.Environment;
import org.springframework.util.StringUtils;

/**
 * 第三方访问日志切面，用于记录第三方访问时的一些参数
 */
@Aspect
@Order(Ordered.LOWEST_PRECEDENCE - 10)
public class ThirdAccessLogAspect implements EnvironmentAware{
    private static final Logger LOGGER = LoggerFactory.getLogger(ThirdAccessLogAspect.class);

    /**
     * Both metrics are static and registered in the default registry when the class loads, so
     * every aspect instance shares them.
     */
    private static final Counter THIRD_ACCESS_COUNTER = Counter.build()
            .name("third_call_counter")
            .labelNames("service", "instance", "apiName", "hostCode")
            .help("Third Call Counter")
            .register();

    private static final Summary THIRD_ACCESS_SUMMARY = Summary.build()
            .name("third_call_summary")
            .labelNames("service", "instance", "apiName", "hostCode")
            .help("Third Call Consume Time")
            .register();

    private ThirdAccessLogProperties properties;
    private SystemProperties systemProperties;
    /**
     * Spring sets this through EnvironmentAware; fillThirdAccessLogInfo dereferences it, so it
     * must be set before the first advised call.
     */
    private Environment environment;

    public ThirdAccessLogAspect(ThirdAccessLogProperties properties, SystemProperties systemProperties) {
        this.properties = properties;
        this.systemProperties = systemProperties;
    }

    @Pointcut("@within(com.evletix.ec.cloud.common.thirdaccess.ThirdComponent)" +
            "&& @annotation(com.evletix.ec.cloud.common.thirdaccess.ThirdApiAccess)")
    public void pointcut() {
    }

    @Around("pointcut()")
    public Object around(ProceedingJoinPoint joinPoint) {
        Object result = null;
        Throwable throwable = null;
        ThirdAccessLogInfo thirdAccessLogInfo = null;
        try {
            // The start time is taken before log setup and annotation reading, so the measured
            // time includes that overhead, not only the target call.
            long startTime = System.currentTimeMillis();
            // This reuses the entry already on this thread if there is one, else the processor
            // creates it.
            thirdAccessLogInfo = getThirdAccessLogInfo();

            //调用日志处理器的before方法
            ThirdAccessLogUtils.logProcessor().before(thirdAccessLogInfo, ContextUtils.get());

            // Reflection errors from here, such as NoSuchMethodException, reach the catch block
            // and are rethrown wrapped as UNKNOWN.
            fillThirdAccessLogInfo(thirdAccessLogInfo, joinPoint);
            //将第三方调用的hostCode加入到LogInfo中
            LogInfo logInfo = LogUtils.current(false);
            // The host code is added to the surrounding request log before the call runs, so it is
            // listed even when the call fails.
            if (logInfo != null) {
                logInfo.addHostCode(thirdAccessLogInfo.getRequestHostCode());
            }

            result = joinPoint.proceed();

            // Only a normal return reaches timing, tracking, the log line and the metrics; a
            // failed call skips all of them.
            long consumeTime = System.currentTimeMillis() - startTime;
            thirdAccessLogInfo.setTiming(consumeTime);

            //记录下方法的参数
            TrackUtils.track(LOGGER, joinPoint, result);
            // The threshold is strictly over five seconds: 5000 ms logs at info, 5001 ms at error.
            if (consumeTime > 5_000L) {
                LOGGER.error("Third api call::System:[{}], Address:[{}], ApiName:[{}], HostCode:[{}] Method:[{}] consume [{}] ms",
                        thirdAccessLogInfo.getRequestSystem(),
                        thirdAccessLogInfo.getRequestAddress(),
                        thirdAccessLogInfo.getRequestApiName(),
                        thirdAccessLogInfo.getRequestHostCode(),
                        thirdAccessLogInfo.getMethod(),
                        consumeTime);
            } else {
                LOGGER.info("Third api call::System:[{}], Address:[{}], ApiName:[{}], HostCode:[{}] Method:[{}] consume [{}] ms",
                        thirdAccessLogInfo.getRequestSystem(),
                        thirdAccessLogInfo.getRequestAddress(),
                        thirdAccessLogInfo.getRequestApiName(),
                        thirdAccessLogInfo.getRequestHostCode(),
                        thirdAccessLogInfo.getMethod(),
                        consumeTime);
            }

            // 记录调用的次数和消耗的时间
            if (properties.isEnablePrometheus()) {
                THIRD_ACCESS_COUNTER.labels(thirdAccessLogInfo.getService(),
                        thirdAccessLogInfo.getInstance(),
                        thirdAccessLogInfo.getRequestApiName(),
                        thirdAccessLogInfo.getRequestHostCode()).inc();

                // The summary observes raw milliseconds, e.g. a 1200 ms call is observed as
                // 1200.0, not 1.2 seconds.
                THIRD_ACCESS_SUMMARY.labels(thirdAccessLogInfo.getService(),
                        thirdAccessLogInfo.getInstance(),
                        thirdAccessLogInfo.getRequestApiName(),
                        thirdAccessLogInfo.getRequestHostCode()).observe(consumeTime);
            }

            return result;
        } catch (Throwable th) {
            throwable = th;
            // Runtime exceptions pass through unchanged; because around declares no checked
            // exceptions, any other throwable is wrapped through the UNKNOWN error's initialize.
            if (th instanceof RuntimeException) {
                throw (RuntimeException) th;
            } else {
                throw TPSCBPError.UNKNOWN.getInfo().initialize(th);
            }
        } finally {
            // This runs on both paths with the original throwable, so a failure is recorded before
            // it is rethrown; if setup failed before the entry was obtained, the entry passed is
            // null.
            afterLog(thirdAccessLogInfo, throwable);
        }
    }

    private void fillThirdAccessLogInfo(ThirdAccessLogInfo thirdAccessLogInfo,
                                        ProceedingJoinPoint joinPoint) throws NoSuchMethodException {
        Class<?> targetClazz = joinPoint.getTarget().getClass();
        Signature signature = joinPoint.getSignature();
        MethodSignature methodSignature = (MethodSignature) signature;
        Method method = methodSignature.getMethod();
        // The annotated method is looked up on the concrete target class by the same name and
        // parameter types. getDeclaredMethod finds only methods declared on that class, not
        // inherited ones, and throws NoSuchMethodException otherwise.
        Method targetMethod = targetClazz.getDeclaredMethod(signature.getName(), method.getParameterTypes());
        String simpleClassName = targetClazz.getSimpleName();
        String methodName = targetMethod.getName();

        ThirdComponent thirdComponent = targetClazz.getAnnotation(ThirdComponent.class);
        ThirdApiAccess thirdApiAccess = targetMethod.getAnnotation(ThirdApiAccess.class);

        String system = thirdComponent.desc();
        String address = thirdComponent.address();

        String apiName = thirdApiAccess.desc();
        String hostCode = thirdApiAccess.hostCode();

        String accessSystem = thirdApiAccess.system();
        String accessAddress = thirdApiAccess.address();

        // Method-level system and address replace the class-level ones only when they hold
        // non-whitespace text; e.g. class desc A with method system "" keeps A, and with method
        // system B it becomes B.
        if (StringUtils.hasText(accessSystem)) {
            system = accessSystem;
        }

        if (StringUtils.hasText(accessAddress)) {
            address = accessAddress;
        }

        //解析environment
        system = environment.resolvePlaceholders(system);
        // All four values go through Spring placeholder resolution after the override choice, so
        // ${...} references are replaced from the environment.
        address = environment.resolvePlaceholders(address);
        apiName = environment.resolvePlaceholders(apiName);
        hostCode = environment.resolvePlaceholders(hostCode);

        LOGGER.debug("Third api call::System:[{}], Address:[{}], ApiName:[{}], HostCode:[{}] Method:[{}#{}] execute start...",
                system, address, apiName, hostCode, simpleClassName, methodName);

        // The method is recorded as simple class name and method name joined by '#', e.g.
        // PayClient#query.
        thirdAccessLogInfo.setMethod(simpleClassName + "#" + methodName);
        thirdAccessLogInfo.setRequestSystem(system);
        thirdAccessLogInfo.setRequestAddress(address);
        thirdAccessLogInfo.setRequestApiName(apiName);
        thirdAccessLogInfo.setRequestHostCode(hostCode);
    }

    private ThirdAccessLogInfo getThirdAccessLogInfo() {
        // current(true) creates an entry through the processor only when this thread has none.
        ThirdAccessLogInfo thirdAccessLogInfo = ThirdAccessLogUtils.current(true);
        thirdAccessLogInfo.setSystemCode(systemProperties.getSystemCode());
        thirdAccessLogInfo.setService(systemProperties.getSystemName());
        thirdAccessLogInfo.setInstance(systemProperties.getHostName());
        return thirdAccessLogInfo;
    }

    private void afterLog(ThirdAccessLogInfo log, Throwable th) {
        // Exceptions from after or save are logged and swallowed, so a logging failure does not
        // replace the call's result or exception.
        try {
            //保存日志
            ThirdAccessLogUtils.logProcessor().after(log, ContextUtils.get(), th);
            ThirdAccessLogUtils.save();
        } catch (Exception e) {
            LOGGER.warn("Failed to save log", e);
        }
    }

    @Override
    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }

}
