create table message_source (
    id          bigint auto_increment primary key,
    locale      varchar(36),
    code        varchar(255),
    message     varchar(1200),
    create_time timestamp,
    update_time timestamp
);
