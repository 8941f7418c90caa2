/*
 * Evaluates the SpEL expressions that produce lock keys, parsing each expression once and caching
 * the result per method. createEvaluationContext builds a method-based context: the root object is
 * the target, and arguments resolve by name or position. key() fetches the cached Expression or
 * parses a new one, then evaluates it against that context.
 */
package com.evletix.ec.cloud.common.distributedlock.interceptor;

import com.evletix.ec.cloud.common.distributedlock.DistributedLockFactory;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.context.expression.AnnotatedElementKey;
import org.springframework.context.expression.BeanFactoryResolver;
import org.springframework.context.expression.CachedExpressionEvaluator;
import org.springframework.context.expression.MethodBasedEvaluationContext;
import org.springframework.expression.EvaluationContext;
import org.springframework.expression.Expression;
import org.springframework.lang.Nullable;

/**
 * 计算分布式锁key的SpEL表达式, 方法参数可按名称(#id)或位置(#p0)引用, 根对象为目标对象
 */
class DistributedLockOperationExpressionEvaluator extends CachedExpressionEvaluator {

    /**
     * Keyed by method and expression text together, so one method may carry several cached
     * expressions; the map is concurrent because several threads evaluate at once.
     */
    private final Map<ExpressionKey, Expression> keyCache = new ConcurrentHashMap<>(64);

    public EvaluationContext createEvaluationContext(DistributedLockFactory distributedLockFactory, Method method,
            Object[] args, Object target, Class<?> targetClass, Method targetMethod, @Nullable BeanFactory beanFactory) {
        MethodBasedEvaluationContext evaluationContext = new MethodBasedEvaluationContext(
                target, targetMethod, args, getParameterNameDiscoverer());
        if (beanFactory != null) {
            evaluationContext.setBeanResolver(new BeanFactoryResolver(beanFactory));
        }
        return evaluationContext;
    }

    @Nullable
    public Object key(String keyExpression, AnnotatedElementKey methodKey, EvaluationContext evalContext) {
        // For example, "#id" for pay("42") evaluates to "42"; the parse happens on the first call,
        // and later calls reuse the cached Expression.
        return getExpression(this.keyCache, methodKey, keyExpression).getValue(evalContext);
    }

    /**
     * Drops all parsed expressions, so the next key() call parses again.
     */
    void clear() {
        this.keyCache.clear();
    }
}
