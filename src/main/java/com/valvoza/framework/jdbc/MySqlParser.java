/*
 * Parses #{name} placeholders in SQL: getSqlParamList returns the names in order and
 * replaceSqlParam turns each into ?, so the n-th name matches the n-th marker; getSqlIn4Str builds
 * a quoted IN list.
 */
package com.valvoza.framework.jdbc;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * SqlParser
 */
public class MySqlParser {
    /***
     * getSqlParamList
     * @param sql
     * @return
     */
    public static List<String> getSqlParamList(String sql) {
        List<String> list = new ArrayList<String>();
        // 准备正则表达式
        Pattern p = Pattern.compile("\\#\\{.*?\\}");
        // The reluctant .*? stops at the first closing brace, so "#{a} and #{b}" yields a and b;
        // duplicates are kept.
        Matcher m = p.matcher(sql);
        while (m.find()) {
            String param = m.group();
            list.add(param.replace("#{", "").replace("}", ""));
        }
        return list;
    }

    /***
     * replaceSqlParam
     * @param sql
     * @return
     */
    public static String replaceSqlParam(String sql) {
        return sql.replaceAll("\\#\\{[^}]*}", "?");
    }

    /***
     * 获得查询的In条件
     * @param str
     * @return
     */
    public static String getSqlIn4Str(String str) {
        if (str == null || str.equals("")) {
            return "''";// 防止空SQL
        }
        String rst = "";
        // Each item is quoted with single quotes doubled: "a,b'c" gives 'a','b''c'; empty input
        // returns '' so the IN list is never empty.
        String[] strs = str.split(",");
        for (int i = 0; i < strs.length; i++) {
            if (i > 0) {
                rst += ",";
            }
            // 单引号转义，防止SQL注入
            rst += "'" + strs[i].replace("'", "''") + "'";
        }
        return rst;
    }

    public static void main(String[] args) {
        System.out.println("select * from tp_rpt_clctree where class_id=#{class_id} and  class_id=#{class_id44}".replaceAll("\\#\\{[^}]*}", "?"));
        System.out.println(getSqlIn4Str("a,b,c"));
    }
}
