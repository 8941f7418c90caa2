package com.evletix.ec.cloud.common.distributedlock.interceptor;

import com.evletix.ec.cloud.common.distributedlock.annotations.DistributedLockAnnotationParser;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.springframework.lang.Nullable;
import org.springframework.util.Assert;

/**
 * Operation source that reads lock metadata from annotations through one or more parsers. The
 * first parser that returns an operation wins.
 */
public class AnnotationDistributedLockOperationSource extends AbstractFallbackDistributedLockOperationSource implements Serializable {

	private final boolean publicMethodsOnly;

	private final Set<DistributedLockAnnotationParser> annotationParsers;
	
	/**
	 * Create a default AnnotationDistributedLockOperationSource, supporting public methods
	 * that carry distributed lock annotations.
	 */
	public AnnotationDistributedLockOperationSource() {
		// Defaults to public methods only.
		this(true);
	}

	/**
	 * Create a default AnnotationDistributedLockOperationSource.
	 * @param publicMethodsOnly whether to support public methods that carry
	 * distributed lock annotations only (typically
	 * for use with proxy-based AOP), or protected/private methods as well
	 * (typically used with AspectJ class weaving)
	 */
	public AnnotationDistributedLockOperationSource(boolean publicMethodsOnly) {
		this.publicMethodsOnly = publicMethodsOnly;
		// A single built-in parser is used.
		this.annotationParsers = Collections.singleton(new SpringDistributedLockAnnotationParser());
	}
	
	/**
	 * Create a custom AnnotationDistributedLockOperationSource.
	 * @param annotationParser the DistributedLockAnnotationParser to use
	 */
	public AnnotationDistributedLockOperationSource(DistributedLockAnnotationParser annotationParser) {
		// Constructors that take custom parsers always restrict locking to public methods.
		this.publicMethodsOnly = true;
		Assert.notNull(annotationParser, "DistributedLockAnnotationParser must not be null");
		this.annotationParsers = Collections.singleton(annotationParser);
	}
	
	/**
	 * Create a custom AnnotationDistributedLockOperationSource.
	 * @param annotationParsers the DistributedLockAnnotationParsers to use
	 */
	public AnnotationDistributedLockOperationSource(DistributedLockAnnotationParser... annotationParsers) {
		this.publicMethodsOnly = true;
		Assert.notEmpty(annotationParsers, "At least one DistributedLockAnnotationParser needs to be specified");
		// LinkedHashSet drops duplicate parsers but keeps the given order, and that order decides
		// parser precedence.
		this.annotationParsers = new LinkedHashSet<>(Arrays.asList(annotationParsers));
	}
	
	/**
	 * Create a custom AnnotationDistributedLockOperationSource.
	 * @param annotationParsers the DistributedLockAnnotationParsers to use
	 */
	public AnnotationDistributedLockOperationSource(Set<DistributedLockAnnotationParser> annotationParsers) {
		this.publicMethodsOnly = true;
		Assert.notEmpty(annotationParsers, "At least one DistributedLockAnnotationParser needs to be specified");
		// The set is stored as passed, so its iteration order decides parser precedence.
		this.annotationParsers = annotationParsers;
	}
	
	/**
	 * A class is a candidate as soon as any parser accepts it.
	 */
	@Override
	public boolean isCandidateClass(Class<?> targetClass) {
		for (DistributedLockAnnotationParser parser : this.annotationParsers) {
			if (parser.isCandidateClass(targetClass)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Determine the distributed lock attribute for the given method.
	 * <p>This implementation delegates to configured
	 * {@link DistributedLockAnnotationParser DistributedLockAnnotationParsers}
	 * for parsing known annotations into the metadata attribute class.
	 * <p>Can be overridden to support custom annotations that carry locking metadata.
	 * @param method the method to retrieve the attribute for
	 * @return the distributed lock operation attribute, or {@code null} if none found
	 */
	@Override
	protected DistributedLockOperation findDistributedLockOperation(Method method) {
		return determineDistributedLockOperation(parser -> parser.parseDistributedLockAnnotation(method));
	}

	/**
	 * Determine DistributedLockOperation based on the given DistributedLockOperationProvider
	 */
	@Nullable
	protected DistributedLockOperation determineDistributedLockOperation(DistributedLockOperationProvider provider) {
		// Parsers are asked in set order. Later parsers are not consulted once one returns an
		// operation.
		for (DistributedLockAnnotationParser parser : this.annotationParsers) {
			DistributedLockOperation annOp = provider.getDistributedLockOperation(parser);
			if (annOp != null) {
				return annOp;
			}
		}
		return null;
	}

	/**
	 * By default, only public methods can be made lockable.
	 */
	@Override
	protected boolean allowPublicMethodsOnly() {
		return this.publicMethodsOnly;
	}

	@Override
	public boolean equals(@Nullable Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof AnnotationDistributedLockOperationSource)) {
			return false;
		}
		AnnotationDistributedLockOperationSource otherSource = (AnnotationDistributedLockOperationSource) other;
		return (this.annotationParsers.equals(otherSource.annotationParsers) &&
				this.publicMethodsOnly == otherSource.publicMethodsOnly);
	}

	@Override
	public int hashCode() {
		// publicMethodsOnly is left out of the hash. This stays consistent with equals, because
		// equal sources also have equal parsers.
		return this.annotationParsers.hashCode();
	}


	/**
	 * Callback interface for providing a DistributedLockOperation.
	 */
	@FunctionalInterface
	protected interface DistributedLockOperationProvider {

		/**
		 * Return the {@link DistributedLockOperation} for this method, if any.
		 * @param annotationParser the parser to use
		 * @return the distributed lock operation for the method, or {@code null}
		 */
		@Nullable
		DistributedLockOperation getDistributedLockOperation(DistributedLockAnnotationParser annotationParser);
	}

}
