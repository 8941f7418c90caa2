/*
 * Builds a lock key from method arguments.
 */
package com.evletix.ec.cloud.common.distributedlock.interceptor;

import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * 默认的key生成器: 单个参数时为该参数, 否则为全部参数
 */
public class SimpleKeyGenerator implements KeyGenerator {

    @Override
    public Object generate(Object target, Method method, Object... params) {
        // For example, ("42") gives "42", ("a", 1) gives "[a, 1]", a single null gives "[null]",
        // and a lone int array {1,2} gives "[[1, 2]]".
        if (params.length == 1 && params[0] != null && !params[0].getClass().isArray()) {
            return params[0];
        }
        return Arrays.deepToString(params);
    }
}
