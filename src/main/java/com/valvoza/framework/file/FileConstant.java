/*
 * Holds shared constants for file export: type extensions, dropdown separators and their escaped
 * form, default font names, sizes, row heights and width values, alignment and title/content
 * keywords, annotation field type names, text-file separators and an export cache row count. Every
 * member is static final and the private constructor stops instantiation, so the class serves only
 * as a namespace. FIELD_TYPE_STRING has the same text as the default of
 * ExcelVOAttribute.fieldType.
 */
package com.valvoza.framework.file;

/***
 * 
 * 
 *  文件常量类
 */
public class FileConstant {
    /**
     * EXP_xls Excel2003版本
     */
    public static final String EXPTYPE_EXCEL2003 = "xls";

    /**
     * EXP_xlsx Excel2007版本
     */
    public static final String EXPTYPE_EXCEL2007 = "xlsx";

    /**
     * EXP_csv csv格式
     */
    public static final String EXPTYPE_CSV = "csv";

    /***
     * EXP_txt 文本格式
     */
    public static final String EXPTYPE_TXT = "txt";

    /**
     * COMBO_SEPARATOR 下拉选分隔符
     */
    public static final String COMBO_SEPARATOR = ",";

    /**
     * COMBO_ESCAPE_SEPARATOR 转义后下拉选分隔符
     */
    public static final String COMBO_ESCAPE_SEPARATOR = "##";

    /**
     * DEFAULT_FONT_BOLDWEIGHT_TITLE 默认标题粗细
     */
    public static final short DEFAULT_FONT_BOLDWEIGHT_TITLE = 500;

    /**
     * DEFAULT_FONT_FAMILY_TITLE 默认标题字体类型
     */
    public static final String DEFAULT_FONT_FAMILY_TITLE = "黑体";

    /**
     * DEFAULT_FONT_FAMILY_CONTENT 默认内容体字体类型
     */
    public static final String DEFAULT_FONT_FAMILY_CONTENT = "宋体";

    /**
     * DEFAULT_FONT_SIZE_TITLE 默认标题字体大小
     */
    public static final short DEFAULT_FONT_SIZE_TITLE = 12;

    /**
     * DEFAULT_FONT_SIZE_CONTENT 默认内容体字体大小
     */
    public static final short DEFAULT_FONT_SIZE_CONTENT = 10;

    /**
     * DEFAULT_DATE_FORMAT 默认日期格式
     */
    public static final String DEFAULT_DATE_FORMAT = "yyyy-mm-dd";

    /**
     * DEFAULT_HIGHT_TITLE 默认标题单元格高度
     */
    public static final short DEFAULT_HIGHT_TITLE = 400;

    /**
     * DEFAULT_HIGHT_CONTENT 默认内容单元格高度
     */
    public static final short DEFAULT_HIGHT_CONTENT = 300;

    /**
     * DEFAULT_WIDTH_UNIT 默认单元格宽度单位
     */
    public static final short DEFAULT_WIDTH_UNIT = 256;

    /**
     * DEFAULT_WIDTH_MAXSET 默认单元格，最大默认值
     */
    public static final short DEFAULT_WIDTH_MAXSET = 250;

    /**
     * ALIGN_LEFT 居左
     */
    public static final String ALIGN_LEFT = "left";

    /**
     * ALIGN_RIGHT 居右
     */
    public static final String ALIGN_RIGHT = "right";

    /**
     * ALIGN_CENTER 居中
     */
    public static final String ALIGN_CENTER = "center";

    /**
     * FILE_TITLE 标题
     */
    public static final String FILE_TITLE = "title";

    /**
     * FILE_CONTENT 内容
     */
    public static final String FILE_CONTENT = "content";

    /**
     * FIELD_TYPE_* 注解字段 类型
     */
    public static final String FIELD_TYPE_NUMBER = "number";
    /**
     * Same text as the fieldType default in ExcelVOAttribute, so an annotated field with no
     * explicit type carries this value.
     */
    public static final String FIELD_TYPE_STRING = "string";
    public static final String FIELD_TYPE_DATE = "date";

    /**
     * SIGN_* txt文件分隔符
     */
    public static final String SIGN_NEWLINE = "\r\n";
    /**
     * SIGN_NEWLINE above is CR LF on every platform; this comma has the same text as
     * COMBO_SEPARATOR but is its own constant, so the text separator and the dropdown separator
     * can change independently.
     */
    public static final String SIGN_COMMA = ",";

    /**
     * EXPORT_CACHESIZE 文件导出缓存行数
     */
    public static final int EXPORT_CACHESIZE = 100;

    /**
     * FileConstant.
     */
    private FileConstant() {

    }
}
