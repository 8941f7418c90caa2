package com.evletix.ec.cloud.common.messagesource;

import java.util.Date;
import java.util.Map;

/**
 * MessageSourceLoader接口定义
 */
public interface MessageSourceLoader {

    /**
     * 加载MessageSource
     *
     * @param key    用于区分不同的MessageSource
     * @param locale 语言区域信息，用于获取不同语言的消息
     * @return 用于转成Properties的Map对象，该Map中的元素内容与Spring的ResourceBundleMessageSource需要的数据内容相同
     */
    Map<String, String> loadMessageSource(String key, String locale);

    /**
     * 最后修改时间，用于对消息进行缓存
     *
     * @param key    用于区分不同的Properties, 该值对应@loadMessageSource的key
     * @param locale 语言区域信息，用于获取不同语言的消息， 该值对应@loadMessageSource的locale
     * @return 如果@key指定的Properties不存在，则返回null
     */
    Date lastModified(String key, String locale);
}
