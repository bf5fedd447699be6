package com.valvoza.framework.file.vo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 * 
 *  注解
 */

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ExcelVOAttribute {

    /**
     * 字段名称 name
     * 
     * @return String
     */
    String name();

    /**
     * 字段导出到Excel文件中的列 column
     * 
     * @return String
     */
    String column();

    /**
     * 当Field类型为下拉选时，获取下拉选的内容 combo
     * 
     * @return String
     */
    String combo() default "";

    /**
     * 是否导出该字段 isExport
     * 
     * @return boolean
     */
    boolean isExport() default true;

    /**
     * 字段类型 fieldType
     * 
     * @return String
     */
    String fieldType() default "string";

    /**
     * 对齐方式 align
     * 
     * @return String
     */
    String align() default "";

    /**
     * 列宽 width
     * 
     * @return int
     */
    int width() default 16;

    /**
     * 日期格式 format
     * 
     * @return String
     */
    String format() default "";
}
