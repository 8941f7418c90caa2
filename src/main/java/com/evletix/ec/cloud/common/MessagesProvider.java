package com.evletix.ec.cloud.common;

import java.util.Locale;

/**
 * 国际化消息转换接口
 *
 */
public interface MessagesProvider {

    /**
     * 根据错误信息转换
     *
     * @param ex Exception
     * @param l  locale
     * @return 对象
     */
    String resolveError(Throwable ex, Locale l);


    /**
     * 错误信息国际化
     *
     * @param key    key
     * @param params 国际化内容
     * @param locale 语言
     * @return 文本
     */
    String resolveError(String key, Object[] params, String origin, Locale locale);

    /**
     * 属性文件内容国际化
     *
     * @param key    key
     * @param locale 语言
     * @return 文本
     */
    String getMessage(String key, Locale locale);

    /**
     * 属性文件内容国际化
     *
     * @param key    key
     * @param params 内容
     * @param locale 语言
     * @return 文本
     */
    String getMessage(String key, Object[] params, Locale locale);
}
