package com.evletix.ec.cloud.common;

import org.springframework.amqp.core.AnonymousQueue;
import org.springframework.amqp.rabbit.connection.CachingConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitAdmin;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.amqp.support.converter.SimpleMessageConverter;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.GenericJackson2JsonRedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;

import java.util.Arrays;

/**
 * Connections to the local Redis and RabbitMQ that .ci/run starts.
 */
public final class LocalServers {

    private LocalServers() {
    }

    public static LettuceConnectionFactory redisConnectionFactory() {
        LettuceConnectionFactory factory = new LettuceConnectionFactory("localhost", 6379);
        factory.afterPropertiesSet();
        return factory;
    }

    public static RedisTemplate<String, Object> redisTemplate() {
        RedisTemplate<String, Object> template = new RedisTemplate<>();
        template.setConnectionFactory(redisConnectionFactory());
        template.setKeySerializer(StringRedisSerializer.UTF_8);
        template.setHashKeySerializer(StringRedisSerializer.UTF_8);
        template.setValueSerializer(new GenericJackson2JsonRedisSerializer());
        template.setHashValueSerializer(new GenericJackson2JsonRedisSerializer());
        template.afterPropertiesSet();
        return template;
    }

    /**
     * A RabbitTemplate that reads this library's serialized objects, and a new queue on the default exchange.
     */
    public static RabbitTemplate rabbitTemplate() {
        RabbitTemplate template = new RabbitTemplate(new CachingConnectionFactory("localhost"));
        SimpleMessageConverter converter = new SimpleMessageConverter();
        converter.setAllowedListPatterns(Arrays.asList("com.evletix.*", "java.*"));
        template.setMessageConverter(converter);
        return template;
    }

    public static String declareQueue(RabbitTemplate template) {
        return new RabbitAdmin(template.getConnectionFactory()).declareQueue(new AnonymousQueue());
    }
}
