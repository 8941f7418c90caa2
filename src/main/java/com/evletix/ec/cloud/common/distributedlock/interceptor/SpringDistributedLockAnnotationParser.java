/*
 * Turns a DistributedLockable annotation on a method into a DistributedLockOperation. The method's
 * own merged annotation is tried first, then a search of the type hierarchy. Its attributes fill a
 * builder, and class-level DistributedLockConfig defaults then fill blank lockResource,
 * keyGenerator and distributedLockFactory values. The built operation is rejected if both key and
 * keyGenerator are set. Methods without the annotation yield null.
 */
package com.evletix.ec.cloud.common.distributedlock.interceptor;

import com.evletix.ec.cloud.common.distributedlock.annotations.DistributedLockAnnotationParser;
import com.evletix.ec.cloud.common.distributedlock.annotations.DistributedLockConfig;
import com.evletix.ec.cloud.common.distributedlock.annotations.DistributedLockable;

import java.io.Serializable;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Method;

import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.lang.Nullable;
import org.springframework.util.StringUtils;

/**
 * Strategy implementation for parsing the {@link DistributedLockable} annotation.
 *
 */
@SuppressWarnings("serial")
public class SpringDistributedLockAnnotationParser implements DistributedLockAnnotationParser, Serializable {

    @Override
    public boolean isCandidateClass(Class<?> targetClass) {
        // Lets callers skip classes that AnnotationUtils reports can never carry
        // DistributedLockable, without inspecting each method.
        return AnnotationUtils.isCandidateClass(targetClass, DistributedLockable.class);
    }

    @Override
    @Nullable
    public DistributedLockOperation parseDistributedLockAnnotation(Method method) {
        // A fresh defaults holder is made per call, so the class-level DistributedLockConfig
        // lookup is repeated for each parsed method and nothing is cached across calls.
        DefaultDistributedLockConfig defaultDistributedLockConfig = new DefaultDistributedLockConfig(method.getDeclaringClass());
        return parseDistributedLockAnnotation(defaultDistributedLockConfig, method);
    }

    @Nullable
    private DistributedLockOperation parseDistributedLockAnnotation(DefaultDistributedLockConfig distributedLockConfig, AnnotatedElement ae) {
        // getMergedAnnotation looks at the element itself including meta-annotations;
        // findMergedAnnotation, tried only when that fails, also searches inherited and interface
        // declarations.
        DistributedLockable dl = AnnotatedElementUtils.getMergedAnnotation(ae, DistributedLockable.class);
        if (dl == null) {
            // fall back to searching the whole type hierarchy
            dl = AnnotatedElementUtils.findMergedAnnotation(ae, DistributedLockable.class);
        }
        if (dl == null) {
            return null;
        }

        return parseDistributedLockAnnotation(ae, distributedLockConfig, dl);
    }

    private DistributedLockOperation parseDistributedLockAnnotation(AnnotatedElement ae, DefaultDistributedLockConfig defaultConfig,DistributedLockable dl) {
        DistributedLockOperation.Builder builder = new DistributedLockOperation.Builder();
        // The name is the element's toString, for a method its full signature, so it has text and
        // passes setName's check.
        builder.setName(ae.toString());
        builder.setLockResource(dl.lockResource());
        builder.setKey(dl.key());
        builder.setKeyGenerator(dl.keyGenerator());
        builder.setDistributedLockFactory(dl.distributedLockFactory());
        builder.setTime(dl.time());
        builder.setUnit(dl.unit());

        // Defaults run after the annotation values so they only fill attributes the method left
        // blank, and before build so they are part of the operation and its description.
        defaultConfig.applyDefault(builder);
        DistributedLockOperation op = builder.build();
        // Checked after defaults; the default keyGenerator is applied only when neither key nor
        // keyGenerator is set, so a conflict here comes from the method annotation itself.
        validateDistributedLockOperation(ae, op);
        return op;
    }

    private void validateDistributedLockOperation(AnnotatedElement ae, DistributedLockOperation operation) {
        if (StringUtils.hasText(operation.getKey()) && StringUtils.hasText(operation.getKeyGenerator()) ) {
            throw new IllegalStateException("Invalid distributedLock annotation configuration on '" +
                    ae.toString() + "'. Both 'key' and 'keyGenerator' attributes " +
                    "have been set. These attributes are mutually exclusive: either set the SpEL " +
                    "expression used tocompute the key at runtime or set the name of the KeyGenerator " +
                    "bean to use.");
        }
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // The parser holds no state, so any two instances compare equal; hashCode is the class
        // hash to match.
        return (this == other || other instanceof SpringDistributedLockAnnotationParser);
    }

    @Override
    public int hashCode() {
        return SpringDistributedLockAnnotationParser.class.hashCode();
    }


    /**
     * Provides default settings for a distributedLock operation coming from a {@link DistributedLockConfig} annotation.
     */
    private static class DefaultDistributedLockConfig {

        private final Class<?> target;

        @Nullable
        private String lockResource;

        @Nullable
        private String keyGenerator;

        @Nullable
        private String distributedLockFactory;

        /**
         * The class annotation is looked up at most once per holder; if it is absent, the three
         * fields stay null and applyDefault changes nothing.
         */
        private boolean initialized = false;

        public DefaultDistributedLockConfig(Class<?> target) {
            this.target = target;
        }

        /**
         * Apply the defaults to the specified {@link DistributedLockOperation.Builder}
         */
        public void applyDefault(DistributedLockOperation.Builder builder) {
            if (!this.initialized) {
                DistributedLockConfig annotation = AnnotatedElementUtils.findMergedAnnotation(
                        this.target, DistributedLockConfig.class);
                if (annotation != null) {
                    this.lockResource = annotation.lockResource();
                    this.keyGenerator = annotation.keyGenerator();
                    this.distributedLockFactory = annotation.distributedLockFactory();
                }
                this.initialized = true;
            }

            if (!StringUtils.hasText(builder.getLockResource()) && this.lockResource!=null) {
                builder.setLockResource(this.lockResource);
            }
            // Example: method key '#id' with class keyGenerator 'gen' leaves keyGenerator empty
            // because key has text; with both method values blank, the builder gets 'gen'.
            if (!StringUtils.hasText(builder.getKey()) && !StringUtils.hasText(builder.getKeyGenerator())) {
                if (StringUtils.hasText(this.keyGenerator)) {
                    builder.setKeyGenerator(this.keyGenerator);
                }
            }
            if (!StringUtils.hasText(builder.getDistributedLockFactory())) {
                if (StringUtils.hasText(this.distributedLockFactory)) {
                    builder.setDistributedLockFactory(this.distributedLockFactory);
                }
            }
        }

    }
}
