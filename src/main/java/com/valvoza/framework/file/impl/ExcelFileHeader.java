/*
 * Plain bean describing one column of an export built from Map rows. Each property mirrors an
 * attribute of the export annotation: title name, column letter, combo list, field type,
 * alignment, width and format. fieldName selects the map entry written into that column.
 */
package com.valvoza.framework.file.impl;

/**
 * 导出文件的表头定义，与ExcelVOAttribute注解的属性相同；fieldName为Map数据中对应的键
 */
public class ExcelFileHeader {

	private String name;
	private String column;
	private String combo;
	/**
	 * In the tests, a null type writes text cells and "number" writes numeric cells.
	 */
	private String fieldType;
	private String align;
	private int width;
	private String format;
	private String fieldName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getColumn() {
		return column;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	public String getCombo() {
		return combo;
	}

	public void setCombo(String combo) {
		this.combo = combo;
	}

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public String getAlign() {
		return align;
	}

	public void setAlign(String align) {
		this.align = align;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
}
