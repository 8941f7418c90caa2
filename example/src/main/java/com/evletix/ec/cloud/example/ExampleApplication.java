/*
 * Sets up a Spring Boot service that assembles the library's pieces. It defines one shared
 * SystemProperties bean, a Redis-backed session storage builder, log utilities, an exception
 * resolver that renders to a JSON view, and a Redis lock factory that backs
 * @EnableDistributedLocking. addInterceptors builds the per-request chain from these beans: the
 * context and session interceptor comes first, then the log interceptor. Inside the class,
 * systemProperties() and redisSessionStorageBuilder() are called directly. Under Spring's default
 * bean-method proxying, those calls return the container singletons rather than new objects.
 * DataSource auto-configuration is excluded, so the app starts without any JDBC settings.
 */
package com.evletix.ec.cloud.example;

import com.evletix.ec.cloud.common.DefaultMessagesProvider;
import com.evletix.ec.cloud.common.SystemProperties;
import com.evletix.ec.cloud.common.channel.http.processor.ContextProcessor;
import com.evletix.ec.cloud.common.channel.http.resolver.HttpEndpointResolver;
import com.evletix.ec.cloud.common.channel.http.resolver.HttpHeaderSessionIdResolver;
import com.evletix.ec.cloud.common.channel.http.resolver.HttpParameterTraceNoResolver;
import com.evletix.ec.cloud.common.distributedlock.annotations.EnableDistributedLocking;
import com.evletix.ec.cloud.common.distributedlock.redis.RedisDistributedLockFactory;
import com.evletix.ec.cloud.common.exception.BasicHandlerExceptionResolver;
import com.evletix.ec.cloud.common.exception.DefaultExceptionHandler;
import com.evletix.ec.cloud.common.exception.ExceptionProperties;
import com.evletix.ec.cloud.common.exception.HandlerExceptionResolverCustomizer;
import com.evletix.ec.cloud.common.exception.provider.NoOpErrorStatisticsProvider;
import com.evletix.ec.cloud.common.log.BaseLogProcessor;
import com.evletix.ec.cloud.common.log.LogHandlerInterceptor;
import com.evletix.ec.cloud.common.log.LogUtils;
import com.evletix.ec.cloud.common.session.SessionStoreContextHandlerInterceptor;
import com.evletix.ec.cloud.common.session.redis.RedisSessionStorageBuilder;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.core.Ordered;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.serializer.GenericJackson2JsonRedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;
import org.springframework.web.servlet.View;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.springframework.web.servlet.view.json.MappingJackson2JsonView;

/**
 * Wires the library the way a service does: request context and Redis sessions, request log,
 * exception resolution to a JSON error view, and distributed locking on Redis.
 */
@SpringBootApplication(exclude = DataSourceAutoConfiguration.class)
@EnableDistributedLocking
public class ExampleApplication implements WebMvcConfigurer {

    /**
     * Name of the request header the session id resolver reads; the same resolver writes the
     * session id back to the response.
     */
    static final String SESSION_HEADER = "x-session-id";

    /**
     * Injected through the constructor and used only by the hand-built session RedisTemplate; the
     * lock factory uses Boot's StringRedisTemplate instead.
     */
    private final RedisConnectionFactory redisConnectionFactory;

    public ExampleApplication(RedisConnectionFactory redisConnectionFactory) {
        this.redisConnectionFactory = redisConnectionFactory;
    }

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    /**
     * Fixed identity values shared by the log interceptor, the exception handler and the exception
     * resolver.
     */
    @Bean
    SystemProperties systemProperties() {
        SystemProperties systemProperties = new SystemProperties();
        systemProperties.setSystemCode("EXAM");
        systemProperties.setSystemName("example");
        systemProperties.setHostName("localhost");
        return systemProperties;
    }

    /**
     * Session attributes are stored as Redis hash fields, with UTF-8 string keys and hash keys and
     * JSON hash values. The template is created here rather than as a bean, so afterPropertiesSet
     * must be called by hand. Without it, RedisTemplate refuses to execute commands because it is
     * not initialized.
     */
    @Bean
    RedisSessionStorageBuilder redisSessionStorageBuilder() {
        RedisTemplate<String, Object> redisTemplate = new RedisTemplate<>();
        redisTemplate.setConnectionFactory(redisConnectionFactory);
        redisTemplate.setKeySerializer(StringRedisSerializer.UTF_8);
        redisTemplate.setHashKeySerializer(StringRedisSerializer.UTF_8);
        redisTemplate.setHashValueSerializer(new GenericJackson2JsonRedisSerializer());
        redisTemplate.afterPropertiesSet();
        return new RedisSessionStorageBuilder(redisTemplate, new HashSet<>(Arrays.asList("cart", "user.nickname")));
    }

    /**
     * The log processor's type parameter is inferred from LogUtils.setLogProcessor.
     */
    @Bean
    LogUtils logUtils() {
        LogUtils logUtils = new LogUtils();
        logUtils.setLogProcessor(new BaseLogProcessor<>());
        return logUtils;
    }

    /**
     * Only the session id, trace number and endpoint resolvers are set; ContextProcessor skips
     * every resolver left null. For example, GET /me?traceNo=T1 with header x-session-id: S1
     * yields a context with trace number T1 and session id S1. Spring calls preHandle in
     * registration order, so the context is filled before the log interceptor runs.
     */
    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        ContextProcessor contextProcessor = new ContextProcessor();
        contextProcessor.setSessionIdResolver(new HttpHeaderSessionIdResolver(true, Collections.singletonList(SESSION_HEADER)));
        contextProcessor.setTraceNoResolver(new HttpParameterTraceNoResolver(Collections.singletonList("traceNo")));
        contextProcessor.setEndpointResolver(new HttpEndpointResolver());
        registry.addInterceptor(new SessionStoreContextHandlerInterceptor(
                redisSessionStorageBuilder(), contextProcessor));
        registry.addInterceptor(new LogHandlerInterceptor(systemProperties()));
    }

    /**
     * HIGHEST_PRECEDENCE makes this resolver run before Spring's default exception resolvers. A
     * single ExceptionProperties instance is shared by the handler and the resolver, so both read
     * the same settings. Customizers arrive through an ObjectProvider, so there may be zero or
     * more of them. Error statistics go to a no-op provider.
     */
    @Bean
    BasicHandlerExceptionResolver basicHandlerExceptionResolver(MessageSource messageSource,
            ObjectProvider<HandlerExceptionResolverCustomizer> customizers) {
        ExceptionProperties exceptionProperties = new ExceptionProperties();
        DefaultExceptionHandler exceptionHandler = new DefaultExceptionHandler();
        exceptionHandler.setMessagesProvider(new DefaultMessagesProvider(messageSource));
        exceptionHandler.setSystemProperties(systemProperties());
        exceptionHandler.setExceptionProperties(exceptionProperties);

        BasicHandlerExceptionResolver resolver = new BasicHandlerExceptionResolver();
        resolver.setOrder(Ordered.HIGHEST_PRECEDENCE);
        resolver.setExceptionHandler(exceptionHandler);
        resolver.setSystemProperties(systemProperties());
        resolver.setExceptionProperties(exceptionProperties);
        resolver.setErrorStatisticsProvider(new NoOpErrorStatisticsProvider());
        resolver.setHandlerExceptionResolverCustomizers(customizers);
        return resolver;
    }

    /**
     * Renders the model as a JSON body; the bean is registered under the name errorView.
     */
    @Bean
    View errorView() {
        return new MappingJackson2JsonView();
    }

    /**
     * Uses Boot's StringRedisTemplate for lock keys and values, with the factory's default
     * 30-second expiry.
     */
    @Bean
    RedisDistributedLockFactory redisDistributedLockFactory(StringRedisTemplate stringRedisTemplate) {
        return new RedisDistributedLockFactory(stringRedisTemplate);
    }
}
