/*
 * Holds settings for exception handling. DefaultExceptionHandler reads the default and mapped
 * codes, the code regex, the rebuild flag and the host-name flag. View holds the attribute names
 * and output switches for an error response, and ErrorStatistics holds JDBC, Kafka and Rabbit
 * targets for error statistics. Nested objects are created eagerly so nested properties can be
 * bound without null checks, and @NestedConfigurationProperty marks them as nested groups for
 * Spring Boot's configuration metadata.
 */
package com.evletix.ec.cloud.common.exception;

import com.evletix.ec.cloud.common.exception.provider.ErrorStatisticsTable;
import com.evletix.ec.cloud.common.exception.provider.ErrorStatisticsType;

import java.util.Map;

import org.springframework.boot.context.properties.NestedConfigurationProperty;

public class ExceptionProperties {

    /**
     * 是否启用系统异常处理
     */
    private boolean enabled = true;

    /**
     * 是否启用统计报表
     */
    private boolean enablePrometheus = false;

    /**
     * 默认映射错误码，用于找不到映射的情况
     */
    private String defaultMappingCode = "TPSCBP0001";

    /**
     * 是否使用 {@code defaultMappingCode 默认值}
     */
    private boolean useDefaultMappingCode = false;

    /**
     * 用来 校验/编译 是否符合 微服务编码规则
     */
    private String messageCodeRegex = "(TPSC)[A-Z]{2}[0-9]{4}";

    /**
     * 是否重新编译错误码，替换系统编码为当前编码
     */
    private boolean rebuildMessageCode = true;

    /**
     * 是否输出主机名称。
     */
    private boolean outputHostName = true;

    /**
     * 自定义错误码映射关系
     */
    private Map<String, String> messageCodeMapping;

    /**
     * 视图
     */
    @NestedConfigurationProperty
    private View view = new View();

    /**
     * 统计
     */
    @NestedConfigurationProperty
    private ErrorStatistics statistics = new ErrorStatistics();

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnablePrometheus() {
        return enablePrometheus;
    }

    public void setEnablePrometheus(boolean enablePrometheus) {
        this.enablePrometheus = enablePrometheus;
    }

    /**
     * Serves two roles: the fallback for unmapped codes when useDefaultMappingCode is on, and the
     * result of compile for a null or unparsable code. Its default equals the UNKNOWN code,
     * TPSCBP0001.
     */
    public String getDefaultMappingCode() {
        return defaultMappingCode;
    }

    public void setDefaultMappingCode(String defaultMappingCode) {
        this.defaultMappingCode = defaultMappingCode;
    }

    public boolean isUseDefaultMappingCode() {
        return useDefaultMappingCode;
    }

    /**
     * Off by default, so codes missing from messageCodeMapping pass through unchanged.
     */
    public void setUseDefaultMappingCode(boolean useDefaultMappingCode) {
        this.useDefaultMappingCode = useDefaultMappingCode;
    }

    /**
     * The whole error code must match this pattern, and its first group is the part replaced by
     * the system code. A pattern without a capturing group makes compile fall back to
     * defaultMappingCode.
     */
    public String getMessageCodeRegex() {
        return messageCodeRegex;
    }

    /**
     * DefaultExceptionHandler compiles this value when the properties object is given to it, so
     * later changes here are not seen by that handler.
     */
    public void setMessageCodeRegex(String messageCodeRegex) {
        this.messageCodeRegex = messageCodeRegex;
    }

    /**
     * True by default, so codes matching messageCodeRegex have their first group rewritten to the
     * current system code.
     */
    public boolean isRebuildMessageCode() {
        return rebuildMessageCode;
    }

    public void setRebuildMessageCode(boolean rebuildMessageCode) {
        this.rebuildMessageCode = rebuildMessageCode;
    }

    /**
     * Decides whether ErrorDetail carries the host name at all, separately from
     * View.outputHostName.
     */
    public boolean isOutputHostName() {
        return outputHostName;
    }

    public void setOutputHostName(boolean outputHostName) {
        this.outputHostName = outputHostName;
    }

    /**
     * Null by default; while null, DefaultExceptionHandler applies neither a mapping nor the
     * default code.
     */
    public Map<String, String> getMessageCodeMapping() {
        return messageCodeMapping;
    }

    public void setMessageCodeMapping(Map<String, String> messageCodeMapping) {
        this.messageCodeMapping = messageCodeMapping;
    }

    /**
     * Never null unless replaced through setView, because a View is created with defaults.
     */
    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    /**
     * Created with defaults, so nested statistics properties can be bound directly.
     */
    public ErrorStatistics getStatistics() {
        return statistics;
    }

    public void setStatistics(ErrorStatistics statistics) {
        this.statistics = statistics;
    }

    /**
     * Attribute names and output switches for an error response. By default the success flag,
     * code, message and data are output under keys success, code, message and data, while cause
     * and hostName are off.
     */
    public static class View {

        /**
         * 视图名称
         */
        private String viewName = "errorView";

        /**
         * 是否输出成功属性
         */
        private boolean outputSuccess = true;

        /**
         * 成功 key 名称
         */
        private String successKey = "success";

        /**
         * 错误码属性名称
         */
        private String errorCodeKey = "code";

        /**
         * 错误信息属性名称
         */
        private String errorMsgKey = "message";

        /**
         * 是否输出异常详情属性
         */
        private boolean outputCause = false;

        /**
         * 异常详情属性名称
         */
        private String causeKey = "cause";

        /**
         * 是否输出主机名称
         */
        private boolean outputHostName = false;

        /**
         * 主机名称 key 名称
         */
        private String hostNameKey = "hostName";

        /**
         * 是否输出数据属性
         */
        private boolean outputData = true;

        /**
         * data key 名称
         */
        private String dataKey = "data";

        public String getViewName() {
            return viewName;
        }

        public void setViewName(String viewName) {
            this.viewName = viewName;
        }

        public boolean isOutputSuccess() {
            return outputSuccess;
        }

        public void setOutputSuccess(boolean outputSuccess) {
            this.outputSuccess = outputSuccess;
        }

        public String getSuccessKey() {
            return successKey;
        }

        public void setSuccessKey(String successKey) {
            this.successKey = successKey;
        }

        public String getErrorCodeKey() {
            return errorCodeKey;
        }

        public void setErrorCodeKey(String errorCodeKey) {
            this.errorCodeKey = errorCodeKey;
        }

        public String getErrorMsgKey() {
            return errorMsgKey;
        }

        public void setErrorMsgKey(String errorMsgKey) {
            this.errorMsgKey = errorMsgKey;
        }

        public boolean isOutputCause() {
            return outputCause;
        }

        public void setOutputCause(boolean outputCause) {
            this.outputCause = outputCause;
        }

        public String getCauseKey() {
            return causeKey;
        }

        public void setCauseKey(String causeKey) {
            this.causeKey = causeKey;
        }

        /**
         * Distinct from the top-level outputHostName, which decides whether the host name is
         * collected into ErrorDetail in the first place.
         */
        public boolean isOutputHostName() {
            return outputHostName;
        }

        public void setOutputHostName(boolean outputHostName) {
            this.outputHostName = outputHostName;
        }

        public String getHostNameKey() {
            return hostNameKey;
        }

        public void setHostNameKey(String hostNameKey) {
            this.hostNameKey = hostNameKey;
        }

        public boolean isOutputData() {
            return outputData;
        }

        public void setOutputData(boolean outputData) {
            this.outputData = outputData;
        }

        public String getDataKey() {
            return dataKey;
        }

        public void setDataKey(String dataKey) {
            this.dataKey = dataKey;
        }
    }

    /**
     * Statistics settings: type is null until set, and all three target configurations exist
     * whatever the type is.
     */
    public static class ErrorStatistics {

        /**
         * 统计类型，参考：
         * @see ErrorStatisticsType
         */
        private ErrorStatisticsType type;

        /**
         * JDBC 统计配置
         */
        @NestedConfigurationProperty
        private JDBC jdbc = new JDBC();

        /**
         * kafka 统计配置
         */
        @NestedConfigurationProperty
        private Kafka kafka = new Kafka();

        /**
         * Rabbit target settings, created eagerly like jdbc and kafka.
         */
        @NestedConfigurationProperty
        private Rabbit rabbit = new Rabbit();

        public ErrorStatisticsType getType() {
            return type;
        }

        public void setType(ErrorStatisticsType type) {
            this.type = type;
        }

        public JDBC getJdbc() {
            return jdbc;
        }

        public void setJdbc(JDBC jdbc) {
            this.jdbc = jdbc;
        }

        public Kafka getKafka() {
            return kafka;
        }

        public void setKafka(Kafka kafka) {
            this.kafka = kafka;
        }

        public Rabbit getRabbit() {
            return rabbit;
        }

        public void setRabbit(Rabbit rabbit) {
            this.rabbit = rabbit;
        }

        /**
         * JDBC target, described by a default ErrorStatisticsTable.
         */
        public static class JDBC {

            @NestedConfigurationProperty
            private ErrorStatisticsTable table = new ErrorStatisticsTable();

            public ErrorStatisticsTable getTable() {
                return table;
            }

            public void setTable(ErrorStatisticsTable table) {
                this.table = table;
            }
        }

        /**
         * Kafka target; the topic is null until configured.
         */
        public static class Kafka {

            private String topic;

            public String getTopic() {
                return topic;
            }

            public void setTopic(String topic) {
                this.topic = topic;
            }
        }

        /**
         * Rabbit target; exchange and routing key are both null until configured.
         */
        public static class Rabbit {

            private String exchange;

            private String routingKey;

            public String getExchange() {
                return exchange;
            }

            public void setExchange(String exchange) {
                this.exchange = exchange;
            }

            public String getRoutingKey() {
                return routingKey;
            }

            public void setRoutingKey(String routingKey) {
                this.routingKey = routingKey;
            }
        }
    }

}
