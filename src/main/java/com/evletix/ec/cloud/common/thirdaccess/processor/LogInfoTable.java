/*
 * Describes the table that stores access log rows: a table name plus one configurable column name
 * per field, each preset to a snake_case default. Its main output is the parameterized insert
 * statement used for JDBC storage. That statement is built from the current names on the first
 * request and then cached. Setters must therefore run before the first call to getInsertStatement;
 * later changes show up in the getters but not in the cached SQL.
 */
package com.evletix.ec.cloud.common.thirdaccess.processor;

/**
 * 日志保存表结构
 *
 */
public class LogInfoTable {

  /**
   * Default table name, which can be replaced through setTableName as long as that happens before
   * the statement is first built.
   */
  private String tableName = "third_access_log_info";

  /**
   * The id column is not part of the generated insert; only the twenty columns from log number to
   * update time are listed.
   */
  private String idColumn = "id";
  private String logNoColumn = "log_no";
  private String traceNoColumn = "trace_no";
  private String sessionIdColumn = "session_id";
  private String userIdColumn = "user_id";
  private String systemCodeColumn = "system_code";
  private String serviceColumn = "service";
  private String instanceColumn = "instance";
  private String endpointColumn = "endpoint";
  private String methodColumn = "method";
  private String requestSystemColumn = "request_system";
  private String requestAddressColumn = "request_address";
  private String requestApiNameColumn = "request_api";
  private String hostCodeColumn = "request_host_code";
  private String timingColumn = "timing";
  private String successColumn = "success";
  private String codeColumn = "code";
  private String messageColumn = "message";
  private String additionInfoColumn = "addition_info";
  private String createTimeColumn = "create_time";
  private String updateTimeColumn = "update_time";
  /**
   * Holds the SQL once it has been built. It is volatile so that a statement built by one thread
   * is visible to other threads.
   */
  private volatile String insertStatement;

  /**
   * The column order here defines the positional parameter order. Any caller that binds values,
   * such as the JDBC processor, must supply its twenty values in exactly this sequence: log number
   * first, timing fourteenth, success fifteenth, and create and update time last.
   */
  public String getInsertStatement() {
    // If several threads make the first call at once, each may build the string. With no setter
    // running in between, they read the same names and produce identical text, and the last write
    // is kept.
    if (insertStatement == null) {
      // Names are joined into the SQL as given, without quoting, so each configured name must
      // already be a valid identifier for the target database. With the defaults, the result
      // begins "insert into third_access_log_info(log_no, trace_no," and ends with twenty question
      // marks.
      insertStatement = "insert into " + tableName + "("
          + logNoColumn + ", "
          + traceNoColumn + ", "
          + sessionIdColumn + ", "
          + userIdColumn + ", "
          + systemCodeColumn + ", "
          + serviceColumn + ", "
          + instanceColumn + ", "
          + endpointColumn + ", "
          + methodColumn + ", "
          + requestSystemColumn + ", "
          + requestAddressColumn + ", "
          + requestApiNameColumn + ", "
          + hostCodeColumn + ", "
          + timingColumn + ", "
          + successColumn + ", "
          + codeColumn + ", "
          + messageColumn + ", "
          + additionInfoColumn + ", "
          + createTimeColumn + ", "
          + updateTimeColumn
          + ") values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    }
    return insertStatement;
  }

  public String getTableName() {
    return tableName;
  }

  /**
   * Changing the table name after getInsertStatement has been called leaves the cached statement
   * pointing at the old name.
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

  public String getLogNoColumn() {
    return logNoColumn;
  }

  public void setLogNoColumn(String logNoColumn) {
    this.logNoColumn = logNoColumn;
  }

  public String getTraceNoColumn() {
    return traceNoColumn;
  }

  public void setTraceNoColumn(String traceNoColumn) {
    this.traceNoColumn = traceNoColumn;
  }

  public String getSessionIdColumn() {
    return sessionIdColumn;
  }

  public void setSessionIdColumn(String sessionIdColumn) {
    this.sessionIdColumn = sessionIdColumn;
  }

  public String getUserIdColumn() {
    return userIdColumn;
  }

  public void setUserIdColumn(String userIdColumn) {
    this.userIdColumn = userIdColumn;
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

  public String getMethodColumn() {
    return methodColumn;
  }

  public void setMethodColumn(String methodColumn) {
    this.methodColumn = methodColumn;
  }

  public String getRequestSystemColumn() {
    return requestSystemColumn;
  }

  public void setRequestSystemColumn(String requestSystemColumn) {
    this.requestSystemColumn = requestSystemColumn;
  }

  public String getRequestAddressColumn() {
    return requestAddressColumn;
  }

  public void setRequestAddressColumn(String requestAddressColumn) {
    this.requestAddressColumn = requestAddressColumn;
  }

  public String getRequestApiNameColumn() {
    return requestApiNameColumn;
  }

  public void setRequestApiNameColumn(String requestApiNameColumn) {
    this.requestApiNameColumn = requestApiNameColumn;
  }

  public String getHostCodeColumn() {
    return hostCodeColumn;
  }

  public void setHostCodeColumn(String hostCodeColumn) {
    this.hostCodeColumn = hostCodeColumn;
  }

  public String getTimingColumn() {
    return timingColumn;
  }

  public void setTimingColumn(String timingColumn) {
    this.timingColumn = timingColumn;
  }

  public String getSuccessColumn() {
    return successColumn;
  }

  public void setSuccessColumn(String successColumn) {
    this.successColumn = successColumn;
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

  public String getAdditionInfoColumn() {
    return additionInfoColumn;
  }

  public void setAdditionInfoColumn(String additionInfoColumn) {
    this.additionInfoColumn = additionInfoColumn;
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
