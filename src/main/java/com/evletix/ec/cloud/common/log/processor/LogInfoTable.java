/*
 * Column names for the log table, with defaults, and the insert statement that JdbcLogProcessor
 * runs. getInsertStatement builds the statement on first use and caches it. Column and table
 * setters called after that first use do not change the cached statement unless setInsertStatement
 * replaces it or sets it to null. The id column is not part of the insert.
 */
package com.evletix.ec.cloud.common.log.processor;

public class LogInfoTable {
    /**
     * Default target table; it is joined into the SQL as it stands, with no quoting.
     */
    private String tableName = "log_info";
    /**
     * Not used in the insert statement; it is only exposed through its getter and setter.
     */
    private String idColumn = "id";
    private String logNoColumn = "log_no";
    private String traceNoColumn = "trace_no";
    private String sessionIdColumn = "session_id";
    private String savePointColumn = "save_point";
    private String channelColumn = "channel";
    private String sourceColumn = "source";
    private String hostCodeColumn = "host_code";
    private String userIdColumn = "user_id";
    private String cifIdColumn = "cif_id";
    private String systemCodeColumn = "system_code";
    private String serviceColumn = "service";
    private String instanceColumn = "instance";
    private String endpointColumn = "endpoint";
    private String timingColumn = "timing";
    private String successColumn = "success";
    private String codeColumn = "code";
    private String messageColumn = "message";
    private String causeColumn = "cause";
    private String additionInfoColumn = "addition_info";
    private String createTimeColumn = "create_time";
    private String updateTimeColumn = "update_time";
    /**
     * Null until first built; setting it to null makes the next getInsertStatement rebuild it from
     * the current names.
     */
    private String insertStatement;

    public String getInsertStatement() {
        // The lazy build has no lock; concurrent first calls would each build the same string from
        // the same names.
        if (insertStatement == null) {
            // 21 columns and 21 placeholders; with defaults it reads "insert into log_info(log_no,
            // trace_no, ..., create_time, update_time) values(?, ..., ?)", in the order
            // JdbcLogProcessor binds its values.
            insertStatement = "insert into " + tableName + "("
                    + logNoColumn + ", " + traceNoColumn + ", " + sessionIdColumn + ", "
                    + savePointColumn + ", " + channelColumn + ", " + sourceColumn + ", " + hostCodeColumn + ", "
                    + userIdColumn + ", " + cifIdColumn + ", "
                    + systemCodeColumn + ", " + serviceColumn + ", " + instanceColumn + ", " + endpointColumn + ", "
                    + timingColumn + ", " + successColumn + ", "
                    + codeColumn + ", " + messageColumn + ", " + causeColumn + ", "
                    + additionInfoColumn + ", "
                    + createTimeColumn + ", " + updateTimeColumn
                    + ") values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        }
        return insertStatement;
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * Takes effect only before the first getInsertStatement call, or after insertStatement is
     * reset to null.
     */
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

    /**
     * Like every column setter here, this only affects a statement that has not been built and
     * cached yet.
     */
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
     * Replaces the built statement as a whole; a custom one must still take exactly 21 parameters
     * in JdbcLogProcessor's order.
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

    public String getLogNoColumn() {
        return logNoColumn;
    }

    public void setLogNoColumn(String logNoColumn) {
        this.logNoColumn = logNoColumn;
    }

    public String getSessionIdColumn() {
        return sessionIdColumn;
    }

    public void setSessionIdColumn(String sessionIdColumn) {
        this.sessionIdColumn = sessionIdColumn;
    }

    public String getSavePointColumn() {
        return savePointColumn;
    }

    public void setSavePointColumn(String savePointColumn) {
        this.savePointColumn = savePointColumn;
    }

    public String getChannelColumn() {
        return channelColumn;
    }

    public void setChannelColumn(String channelColumn) {
        this.channelColumn = channelColumn;
    }

    public String getSourceColumn() {
        return sourceColumn;
    }

    public void setSourceColumn(String sourceColumn) {
        this.sourceColumn = sourceColumn;
    }

    public String getHostCodeColumn() {
        return hostCodeColumn;
    }

    /**
     * The host code column gets the record's host code through toString, cut to 1200 characters.
     */
    public void setHostCodeColumn(String hostCodeColumn) {
        this.hostCodeColumn = hostCodeColumn;
    }

    public String getUserIdColumn() {
        return userIdColumn;
    }

    public void setUserIdColumn(String userIdColumn) {
        this.userIdColumn = userIdColumn;
    }

    public String getCifIdColumn() {
        return cifIdColumn;
    }

    public void setCifIdColumn(String cifIdColumn) {
        this.cifIdColumn = cifIdColumn;
    }

    public String getTimingColumn() {
        return timingColumn;
    }

    /**
     * The timing column is bound as BIGINT.
     */
    public void setTimingColumn(String timingColumn) {
        this.timingColumn = timingColumn;
    }

    public String getSuccessColumn() {
        return successColumn;
    }

    /**
     * The success column is bound as TINYINT from the record's boolean.
     */
    public void setSuccessColumn(String successColumn) {
        this.successColumn = successColumn;
    }

    public String getAdditionInfoColumn() {
        return additionInfoColumn;
    }

    /**
     * The addition info column gets the record's extra info serialized as JSON text.
     */
    public void setAdditionInfoColumn(String additionInfoColumn) {
        this.additionInfoColumn = additionInfoColumn;
    }
}
