/*
 * Static factories that connect tests to Redis on localhost:6379, RabbitMQ on localhost, a new H2
 * database per script and one embedded Kafka broker. Each Redis or RabbitMQ call builds its own
 * connection factory. kafkaTemplate and kafkaConsumer both go through kafka(), so what a template
 * sends lands on the broker a consumer reads.
 */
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

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.serialization.StringSerializer;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabase;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseBuilder;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;
import org.springframework.kafka.core.DefaultKafkaConsumerFactory;
import org.springframework.kafka.core.DefaultKafkaProducerFactory;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.kafka.support.serializer.JsonSerializer;
import org.springframework.kafka.test.EmbeddedKafkaBroker;
import org.springframework.kafka.test.utils.KafkaTestUtils;

/**
 * Connections to the local Redis and RabbitMQ that .ci/run starts, an embedded Kafka broker and H2.
 */
public final class LocalServers {

    /**
     * Created on the first call to kafka() and then shared by every Kafka template and consumer in
     * the JVM.
     */
    private static EmbeddedKafkaBroker kafka;

    private LocalServers() {
    }

    public static LettuceConnectionFactory redisConnectionFactory() {
        LettuceConnectionFactory factory = new LettuceConnectionFactory("localhost", 6379);
        // The factory is built outside a Spring context, so its initialization callback is invoked
        // by hand before use.
        factory.afterPropertiesSet();
        return factory;
    }

    public static RedisTemplate<String, Object> redisTemplate() {
        RedisTemplate<String, Object> template = new RedisTemplate<>();
        template.setConnectionFactory(redisConnectionFactory());
        // Keys are plain UTF-8 strings, so tests can look them up by names such as EC_User::u:1.
        // Values are JSON with type information, so reads give back the stored types.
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
        // Java-serialized bodies are turned back into objects only when their class matches these
        // patterns, which lets the library's messages under com.evletix be read.
        converter.setAllowedListPatterns(Arrays.asList("com.evletix.*", "java.*"));
        template.setMessageConverter(converter);
        return template;
    }

    public static String declareQueue(RabbitTemplate template) {
        // The broker gives an anonymous queue a unique name, and the returned name is the routing
        // key that reaches it through the default exchange.
        return new RabbitAdmin(template.getConnectionFactory()).declareQueue(new AnonymousQueue());
    }

    public static EmbeddedDatabase h2(String script) {
        // A unique name gives each call its own database, so tests that share a script do not see
        // each other's rows.
        return new EmbeddedDatabaseBuilder().setType(EmbeddedDatabaseType.H2).generateUniqueName(true).addScript(script).build();
    }

    public static synchronized EmbeddedKafkaBroker kafka() {
        if (kafka == null) {
            // One broker on port 0, so the operating system picks a free port.
            kafka = new EmbeddedKafkaBroker(1).kafkaPorts(0);
            kafka.afterPropertiesSet();
        }
        return kafka;
    }

    public static KafkaTemplate<String, Object> kafkaTemplate() {
        return new KafkaTemplate<>(new DefaultKafkaProducerFactory<>(KafkaTestUtils.producerProps(kafka()),
                new StringSerializer(), new JsonSerializer<>()));
    }

    /**
     * A consumer of the topic from its beginning; the records' values are JSON text.
     */
    public static Consumer<String, String> kafkaConsumer(String topic) {
        // The group id is the topic plus -reader and auto-commit is off; keys and values are read
        // as strings so tests can match the raw JSON.
        Consumer<String, String> consumer = new DefaultKafkaConsumerFactory<>(
                KafkaTestUtils.consumerProps(topic + "-reader", "false", kafka()),
                new StringDeserializer(), new StringDeserializer()).createConsumer();
        // The topic is created before the consumer subscribes to it, so records sent after this
        // method returns reach the consumer.
        kafka().addTopics(topic);
        kafka().consumeFromAnEmbeddedTopic(consumer, topic);
        return consumer;
    }
}
