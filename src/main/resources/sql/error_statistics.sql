create table error_statistics (
    id          bigint auto_increment primary key,
    trace_no    varchar(360),
    system_code varchar(8),
    service     varchar(36),
    instance    varchar(120),
    endpoint    varchar(360),
    code        varchar(36),
    message     varchar(1200),
    cause       varchar(1200),
    create_time timestamp,
    update_time timestamp
);
