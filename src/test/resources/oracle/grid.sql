create table if not exists grid (id int primary key, org varchar(10), dept varchar(10), nam varchar(20), amt int);
create table if not exists tp_sysmanage_user_res (user_id varchar(10), restyp_code varchar(10), res_org varchar(10), res_dept varchar(10));
merge into grid key (id) values (1, 'A', 'd1', 'ann', 10), (2, 'A', 'd2', 'bob', 20), (3, 'B', 'd1', 'cid', 30), (4, 'B', 'd2', 'dan', 40), (5, 'C', 'd1', 'eve', 50);
merge into tp_sysmanage_user_res key (user_id, restyp_code, res_org, res_dept) values ('u1', 'DEPT', 'A', 'd1'), ('u1', 'DEPT', 'B', 'd2'), ('u2', 'DEPT', 'C', 'd1');
