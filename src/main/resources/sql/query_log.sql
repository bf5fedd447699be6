-- The table of com.valvoza.mybi.test.Query_log (TestMybatis and the example).
create table if not exists query_log (
    id varchar(32) not null primary key,
    content varchar(200)
);
