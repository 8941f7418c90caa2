/*
 * Holds the table and column names for stored messages and builds the two SQL selects from them.
 * Defaults describe a message_source table, and setters override individual names. copy creates a
 * clone for a given table name. Each instance builds its statements lazily on first request, from
 * the names it holds at that moment, and keeps them afterwards.
 */
package com.evletix.ec.cloud.common.messagesource;

import org.springframework.util.StringUtils;

/**
 * 数据库表定义类
 */
public class MessageSourceTable {

    private String tableName = "message_source";
    private String idColumn = "id";
    private String localeColumn = "locale";
    private String codeColumn = "code";
    private String messageColumn = "message";
    private String createTimeColumn = "create_time";
    private String updateTimeColumn = "update_time";

    /**
     * The statement is built once; setters called later do not rebuild it. Names are concatenated
     * straight into the SQL.
     */
    private String selectMessageSourcesByLocaleStatement;

    private String selectLastModifiedStatement;

    public MessageSourceTable copy(String tableName) {
        MessageSourceTable target = new MessageSourceTable();
        // hasText is false for null, empty and whitespace-only names, and in those cases the
        // current table name is kept.
        target.setTableName(StringUtils.hasText(tableName) ? tableName : this.tableName);
        target.setIdColumn(idColumn);
        target.setCodeColumn(codeColumn);
        target.setLocaleColumn(localeColumn);
        target.setMessageColumn(messageColumn);
        target.setCreateTimeColumn(createTimeColumn);
        target.setUpdateTimeColumn(updateTimeColumn);
        return target;
    }

    public String getSelectMessageSourcesByLocaleStatement() {
        if (selectMessageSourcesByLocaleStatement == null) {
            // With the defaults this gives: select id, code, locale, message, create_time,
            // update_time from message_source where locale= ?
            selectMessageSourcesByLocaleStatement = "select " + idColumn + ", " + codeColumn + ", " + localeColumn
                    + ", " + messageColumn + ", " + createTimeColumn + ", " + updateTimeColumn + " from " + tableName
                    + " where " + localeColumn + "= ?";
        }
        return selectMessageSourcesByLocaleStatement;
    }

    public String getSelectLastModifiedStatement() {
        if (selectLastModifiedStatement == null) {
            // With the defaults this gives: select max(update_time) from message_source where
            // locale= ?
            selectLastModifiedStatement = "select max(" + updateTimeColumn + ") from " + tableName + " where "
                    + localeColumn + "= ?";
        }
        return selectLastModifiedStatement;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setIdColumn(String idColumn) {
        this.idColumn = idColumn;
    }

    public void setLocaleColumn(String localeColumn) {
        this.localeColumn = localeColumn;
    }

    public void setCodeColumn(String codeColumn) {
        this.codeColumn = codeColumn;
    }

    public void setMessageColumn(String messageColumn) {
        this.messageColumn = messageColumn;
    }

    public void setCreateTimeColumn(String createTimeColumn) {
        this.createTimeColumn = createTimeColumn;
    }

    public void setUpdateTimeColumn(String updateTimeColumn) {
        this.updateTimeColumn = updateTimeColumn;
    }

    public String getTableName() {
        return tableName;
    }

    public String getIdColumn() {
        return idColumn;
    }

    public String getLocaleColumn() {
        return localeColumn;
    }

    public String getCodeColumn() {
        return codeColumn;
    }

    public String getMessageColumn() {
        return messageColumn;
    }

    public String getCreateTimeColumn() {
        return createTimeColumn;
    }

    public String getUpdateTimeColumn() {
        return updateTimeColumn;
    }

}
