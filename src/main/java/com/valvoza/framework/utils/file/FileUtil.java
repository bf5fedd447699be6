/*
 * Writes a new xlsx workbook holding one empty sheet to the given path, creating or overwriting
 * the file.
 */
package com.valvoza.framework.utils.file;

import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 文件工具类
 */
public class FileUtil {

	private FileUtil() {
	}

	/**
	 * 新建一个只含一个空sheet的Excel2007(xlsx)文件
	 * 
	 * @param path 文件路径
	 */
	public static void createExcel2007(String path) throws IOException {
		XSSFWorkbook workbook = new XSSFWorkbook();
		workbook.createSheet();
		FileOutputStream out = new FileOutputStream(path);
		try {
			workbook.write(out);
		} finally {
			// The stream and the workbook are both closed even when writing throws.
			out.close();
			workbook.close();
		}
	}
}
