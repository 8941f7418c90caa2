/*
 * Holds configurable table and column names for error-statistics rows, each with a default, and
 * builds a parameterised insert statement from them. The statement is assembled on the first
 * getInsertStatement call and then cached. Column setters must therefore run before that first
 * call; after it, they do not change the statement unless setInsertStatement replaces it or resets
 * it to null.
 */
package com.evletix.ec.cloud.common.exception.provider;

public class ErrorStatisticsTable {

	private String tableName = "error_statistics";
	/**
	 * getInsertStatement does not use this column: the generated insert names ten columns and
	 * leaves this one out.
	 */
	private String idColumn = "id";
	private String traceNoColumn = "trace_no";
	private String systemCodeColumn = "system_code";
	private String serviceColumn = "service";
	private String instanceColumn = "instance";
	private String endpointColumn = "endpoint";
	private String codeColumn = "code";
	private String messageColumn = "message";
	private String causeColumn = "cause";
	private String createTimeColumn = "create_time";
	private String updateTimeColumn = "update_time";

	/**
	 * Cache for the generated statement; null means it has not been built yet or was reset through
	 * setInsertStatement.
	 */
	private String insertStatement;

	public String getInsertStatement() {
		// Built lazily without locking, so threads racing on the first call may each build it;
		// they get the same text as long as no setter runs meanwhile.
		if (insertStatement == null) {
			// Columns are listed in the order their ten placeholders must be bound: trace number,
			// system code, service, instance, endpoint, code, message, cause, create time, update
			// time. With the defaults this gives insert into error_statistics(trace_no,
			// system_code, service, ...) values(?, ?, ...).
			insertStatement = "insert into " + tableName + "(" + traceNoColumn + ", " + systemCodeColumn + ", " + serviceColumn + ", " + instanceColumn + ", " +
					endpointColumn + ", " + codeColumn + ", " + messageColumn + ", " + causeColumn + ", " + createTimeColumn + ", " + updateTimeColumn +
				") values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		}
		return insertStatement;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getIdColumn() {
		return idColumn;
	}

	public void setIdColumn(String idColumn) {
		this.idColumn = idColumn;
	}

	public String getTraceNoColumn() {
		return traceNoColumn;
	}

	public void setTraceNoColumn(String traceNoColumn) {
		this.traceNoColumn = traceNoColumn;
	}

	public String getSystemCodeColumn() {
		return systemCodeColumn;
	}

	public void setSystemCodeColumn(String systemCodeColumn) {
		this.systemCodeColumn = systemCodeColumn;
	}

	public String getServiceColumn() {
		return serviceColumn;
	}

	public void setServiceColumn(String serviceColumn) {
		this.serviceColumn = serviceColumn;
	}

	public String getInstanceColumn() {
		return instanceColumn;
	}

	public void setInstanceColumn(String instanceColumn) {
		this.instanceColumn = instanceColumn;
	}

	public String getEndpointColumn() {
		return endpointColumn;
	}

	public void setEndpointColumn(String endpointColumn) {
		this.endpointColumn = endpointColumn;
	}

	/**
	 * Replaces the cached statement directly; passing null makes the next getInsertStatement
	 * rebuild it from the current names. Callers that bind the ten standard values by position, as
	 * the JDBC provider does, need ten placeholders in the same order.
	 */
	public void setInsertStatement(String insertStatement) {
		this.insertStatement = insertStatement;
	}

	public String getCodeColumn() {
		return codeColumn;
	}

	public void setCodeColumn(String codeColumn) {
		this.codeColumn = codeColumn;
	}

	public String getMessageColumn() {
		return messageColumn;
	}

	public void setMessageColumn(String messageColumn) {
		this.messageColumn = messageColumn;
	}

	public String getCauseColumn() {
		return causeColumn;
	}

	public void setCauseColumn(String causeColumn) {
		this.causeColumn = causeColumn;
	}

	public String getCreateTimeColumn() {
		return createTimeColumn;
	}

	public void setCreateTimeColumn(String createTimeColumn) {
		this.createTimeColumn = createTimeColumn;
	}

	public String getUpdateTimeColumn() {
		return updateTimeColumn;
	}

	public void setUpdateTimeColumn(String updateTimeColumn) {
		this.updateTimeColumn = updateTimeColumn;
	}

}
