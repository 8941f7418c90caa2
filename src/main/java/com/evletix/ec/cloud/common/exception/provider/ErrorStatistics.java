/*
 * Serializable, immutable record of one error occurrence: trace number, system code, service,
 * instance, endpoint, code, message, cause and creation time. Values enter only through the
 * Builder; build() copies them into a new instance, and each getter returns its stored field.
 * toString prints every field, including nulls.
 */
package com.evletix.ec.cloud.common.exception.provider;

import java.io.Serializable;
import java.util.Date;

/**
 * 错误统计信息
 */
public class ErrorStatistics implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String traceNo;
	private final String systemCode;
	private final String service;
	private final String instance;
	private final String endpoint;
	private final String code;
	private final String message;
	private final String cause;
	/**
	 * The Date is kept as the same object given to the builder and is returned as that object by
	 * getCreateTime.
	 */
	private final Date createTime;

	/**
	 * Unset builder fields arrive as null; the constructor is private, so builder() is the only
	 * way to create an instance.
	 */
	private ErrorStatistics(Builder builder) {
		this.traceNo = builder.traceNo;
		this.systemCode = builder.systemCode;
		this.service = builder.service;
		this.instance = builder.instance;
		this.endpoint = builder.endpoint;
		this.code = builder.code;
		this.message = builder.message;
		this.cause = builder.cause;
		this.createTime = builder.createTime;
	}

	public static Builder builder() {
		return new Builder();
	}

	public String getTraceNo() {
		return traceNo;
	}

	public String getSystemCode() {
		return systemCode;
	}

	public String getService() {
		return service;
	}

	public String getInstance() {
		return instance;
	}

	public String getEndpoint() {
		return endpoint;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getCause() {
		return cause;
	}

	public Date getCreateTime() {
		return createTime;
	}

	@Override
	public String toString() {
		// Null fields print as "null", and createTime uses Date's default string form.
		return "ErrorStatistics{traceNo=" + traceNo + ", systemCode=" + systemCode + ", service=" + service
				+ ", instance=" + instance + ", endpoint=" + endpoint + ", code=" + code + ", message=" + message
				+ ", cause=" + cause + ", createTime=" + createTime + "}";
	}

	/**
	 * Every field starts null, and each setter returns the builder for chaining. Later calls
	 * overwrite earlier ones.
	 */
	public static class Builder {

		private String traceNo;
		private String systemCode;
		private String service;
		private String instance;
		private String endpoint;
		private String code;
		private String message;
		private String cause;
		private Date createTime;

		public Builder traceNo(String traceNo) {
			this.traceNo = traceNo;
			return this;
		}

		public Builder systemCode(String systemCode) {
			this.systemCode = systemCode;
			return this;
		}

		public Builder service(String service) {
			this.service = service;
			return this;
		}

		public Builder instance(String instance) {
			this.instance = instance;
			return this;
		}

		public Builder endpoint(String endpoint) {
			this.endpoint = endpoint;
			return this;
		}

		public Builder code(String code) {
			this.code = code;
			return this;
		}

		public Builder message(String message) {
			this.message = message;
			return this;
		}

		public Builder cause(String cause) {
			this.cause = cause;
			return this;
		}

		public Builder createTime(Date createTime) {
			this.createTime = createTime;
			return this;
		}

		/**
		 * Each call returns a new instance reading the builder's current values, so one builder
		 * can produce several records.
		 */
		public ErrorStatistics build() {
			return new ErrorStatistics(this);
		}
	}
}
