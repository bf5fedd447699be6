/*
 * Exercises ExcelFileExportImpl in two modes: annotated beans whose ExcelVOAttribute fields define
 * the columns, and Map rows described by ExcelFileHeader lists. Each export either returns a
 * stream, which is read back with POI, or writes to the filepath and returns null. The tests check
 * headers, typed cells, formats, combo labels, custom column lists, xls sheet overflow, CSV
 * quoting and GBK text output.
 */
package com.valvoza.framework.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.valvoza.framework.file.impl.ExcelFileExportImpl;
import com.valvoza.framework.file.impl.ExcelFileHeader;
import com.valvoza.framework.file.vo.ExcelVOAttribute;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.util.IOUtils;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Test;

public class ExcelFileExportTest {

	/**
	 * Fixture with four exported columns, one annotated field marked isExport=false and one field
	 * with no annotation.
	 */
	public static class Sale {
		@ExcelVOAttribute(name = "名称", column = "A")
		private String name;
		@ExcelVOAttribute(name = "Amount", column = "B", fieldType = "number", format = "#,##0.00")
		private Number amount;
		@ExcelVOAttribute(name = "Day", column = "C", fieldType = "date", format = "yyyy-mm-dd")
		private Date day;
		/**
		 * Combo entries map stored values to labels with "##". "2" shows as Closed, and the
		 * unlisted "9" gives an empty string.
		 */
		@ExcelVOAttribute(name = "Status", column = "D", combo = "1##Open,2##Closed")
		private String status;
		@ExcelVOAttribute(name = "Secret", column = "E", isExport = false)
		private String secret;
		private String note;

		Sale(String name, Number amount, String day, String status) throws Exception {
			this.name = name;
			this.amount = amount;
			// Parsed in the default time zone; the assertions format the date back the same way.
			this.day = new SimpleDateFormat("yyyy-MM-dd").parse(day);
			this.status = status;
			this.secret = "hidden";
			this.note = "not annotated";
		}
	}

	private static List<Sale> sales() throws Exception {
		// Three rows with an int, a double and a long amount, and statuses 2, 1 and 9, the last
		// outside the combo list.
		return Arrays.asList(new Sale("苹果", 12, "2016-05-17", "2"), new Sale("pear", 3.5, "2016-06-01", "1"),
				new Sale("plum", 12345678901L, "2016-07-02", "9"));
	}

	/**
	 * WorkbookFactory detects xls or xlsx from the stream content.
	 */
	private static Sheet sheet(InputStream in) throws Exception {
		Workbook workbook = WorkbookFactory.create(in);
		return workbook.getSheetAt(0);
	}

	/**
	 * Per these tests, CSV and text exports are GBK-encoded.
	 */
	private static String text(InputStream in, String charset) throws Exception {
		return new String(IOUtils.toByteArray(in), charset);
	}

	/**
	 * The header is always read from row 0; only the data rows shift with firstRow.
	 */
	private static void assertSales(Sheet sheet, int firstRow) {
		Row header = sheet.getRow(0);
		assertEquals(Arrays.asList("名称", "Amount", "Day", "Status"), Arrays.asList(header.getCell(0).getStringCellValue(),
				header.getCell(1).getStringCellValue(), header.getCell(2).getStringCellValue(), header.getCell(3).getStringCellValue()));
		Row row = sheet.getRow(firstRow);
		assertEquals("苹果", row.getCell(0).getStringCellValue());
		assertEquals(12, row.getCell(1).getNumericCellValue(), 0);
		// Number and date formats become the cells' data formats, while the values stay numeric
		// and date-typed.
		assertEquals("#,##0.00", row.getCell(1).getCellStyle().getDataFormatString());
		assertEquals("2016-05-17", new SimpleDateFormat("yyyy-MM-dd").format(row.getCell(2).getDateCellValue()));
		assertEquals("yyyy-mm-dd", row.getCell(2).getCellStyle().getDataFormatString());
		assertEquals("Closed", row.getCell(3).getStringCellValue());
		// Column E stays empty because the isExport=false field is not written to sheets.
		assertNull(row.getCell(4));
		assertEquals(3.5, sheet.getRow(firstRow + 1).getCell(1).getNumericCellValue(), 0);
		assertEquals("Open", sheet.getRow(firstRow + 1).getCell(3).getStringCellValue());
		// 12345678901 survives as a double without loss.
		assertEquals(12345678901d, sheet.getRow(firstRow + 2).getCell(1).getNumericCellValue(), 0);
		assertEquals("", sheet.getRow(firstRow + 2).getCell(3).getStringCellValue());
		// Exactly one data validation, matching the single combo column.
		assertEquals(1, sheet.getDataValidations().size());
	}

	@Test
	public void exportsAnnotatedObjectsAsXlsXlsxAndCsv() throws Exception {
		// Both xls and xlsx put data from row 1, under the header.
		assertSales(sheet(new ExcelFileExportImpl<Sale>(Sale.class).exportFile(sales(), "xls", "sales")), 1);
		Sheet xlsx = sheet(new ExcelFileExportImpl<Sale>(Sale.class).exportFile(sales(), "xlsx", "sales"));
		assertSales(xlsx, 1);
		// The last argument of exportFile becomes the sheet name.
		assertEquals("sales", xlsx.getSheetName());
		String[] csv = text(new ExcelFileExportImpl<Sale>(Sale.class).exportFile(sales(), "csv", "x"), "GBK").split("\r\n");
		// Every CSV field ends with a comma, including the last one. Unlike the sheets, the CSV
		// header also lists Secret.
		assertEquals("名称,Amount,Day,Status,Secret,", csv[0]);
		// A header line and three rows, split on CRLF line ends.
		assertEquals(4, csv.length);
		// In CSV, 12 is written without decimals even though its format is #,##0.00.
		assertEquals("苹果,12,", csv[1].substring(0, 6));
		try {
			new ExcelFileExportImpl<Sale>(Sale.class).exportFile(sales(), "pdf", "x");
			fail("an unknown type, of which nothing is built, gave a stream");
		} catch (NullPointerException expected) {
		}
	}

	/**
	 * Custom columns pick which fields are exported and in what order, and can override properties
	 * for each column.
	 */
	@Test
	public void customColumnsPickOrderAndRename() throws Exception {
		ExcelFileExportImpl<Sale> export = new ExcelFileExportImpl<Sale>(Sale.class);
		// Each comma-separated entry is a field, optionally followed by :property#value overrides.
		// Here amount keeps its annotation, and name is retitled Title with width 20.
		export.setCustom_col("amount,name:name#Title:width#20");
		Sheet sheet = sheet(export.exportFile(sales(), "xls", "s"));
		assertEquals("Amount", sheet.getRow(0).getCell(0).getStringCellValue());
		assertEquals("Title", sheet.getRow(0).getCell(1).getStringCellValue());
		// Unlisted columns are not exported.
		assertNull(sheet.getRow(0).getCell(2));
		assertEquals("pear", sheet.getRow(2).getCell(1).getStringCellValue());
		// POI widths count 1/256 of a character, so width 20 gives 5120.
		assertEquals(20 * 256, sheet.getColumnWidth(1));
		// CSV follows the same custom order: amount, then name.
		assertEquals("12,苹果,\r\n", text(export.exportFile(sales(), "csv", "s"), "GBK").split("\r\n", 2)[1].substring(0, 6) + "\r\n");
	}

	/**
	 * Two Map columns: Code as text and Qty with type number. The third item of each definition is
	 * the fieldType.
	 */
	private static List<ExcelFileHeader> headers() {
		List<ExcelFileHeader> headers = new ArrayList<ExcelFileHeader>();
		String[][] defs = { { "Code", "code", null }, { "Qty", "qty", "number" } };
		for (String[] def : defs) {
			ExcelFileHeader header = new ExcelFileHeader();
			header.setName(def[0]);
			header.setFieldName(def[1]);
			header.setFieldType(def[2]);
			headers.add(header);
		}
		return headers;
	}

	/**
	 * Rows c1/10 and c2/20, keyed by the headers' fieldName values.
	 */
	private static List<Map<String, Object>> rows() {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (int i = 1; i <= 2; i++) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("code", "c" + i);
			row.put("qty", i * 10);
			rows.add(row);
		}
		return rows;
	}

	@Test
	public void exportsMapsByHeaders() throws Exception {
		for (String type : new String[] { "xls", "xlsx" }) {
			Sheet sheet = sheet(new ExcelFileExportImpl<Map<String, Object>>(headers()).exportFile(rows(), type, "maps"));
			// Header cells take the ExcelFileHeader names.
			assertEquals("Qty", sheet.getRow(0).getCell(1).getStringCellValue());
			assertEquals("c2", sheet.getRow(2).getCell(0).getStringCellValue());
			// Qty comes back as a numeric cell because its fieldType is number.
			assertEquals(20, sheet.getRow(2).getCell(1).getNumericCellValue(), 0);
		}
		List<Map<String, Object>> rows = rows();
		// A comma and quotes make the CSV field quoted, with inner quotes doubled: c,"2" becomes
		// "c,""2""".
		rows.get(1).put("code", "c,\"2\"");
		assertEquals("Code,Qty,\r\nc1,10,\r\n\"c,\"\"2\"\"\",20,\r\n",
				text(new ExcelFileExportImpl<Map<String, Object>>(headers()).exportFile(rows, "csv", "maps"), "GBK"));
	}

	@Test
	public void xlsStartsASecondSheetPastItsRowsAndXlsxLeavesNoTempFiles() throws Exception {
		// The header plus 65535 data rows fill rows 0 to 65535, the last row an xls sheet allows.
		// The 65536th data row therefore goes to a second sheet.
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(Collections.nCopies(65535, rows().get(0)));
		rows.add(rows().get(1));
		Workbook book = WorkbookFactory.create(new ExcelFileExportImpl<Map<String, Object>>(headers()).exportFile(rows, "xls", "big"));
		assertEquals(2, book.getNumberOfSheets());
		assertEquals("c1", book.getSheetAt(0).getRow(65535).getCell(0).getStringCellValue());
		// The overflow row lands at row 1 of the second sheet, below that sheet's own header.
		assertEquals("c2", book.getSheetAt(1).getRow(1).getCell(0).getStringCellValue());

		// POI's default temporary directory; the number of files in it must not change after an
		// xlsx export.
		File temp = new File(System.getProperty("java.io.tmpdir"), "poifiles");
		// The directory may not exist yet, so a null listing counts as zero.
		int before = temp.list() == null ? 0 : temp.list().length;
		new ExcelFileExportImpl<Map<String, Object>>(headers()).exportFile(rows(), "xlsx", "maps");
		assertEquals(before, temp.list().length);
	}

	/**
	 * Exporting xls into a directory that does not exist fails with FileNotFoundException.
	 */
	@Test(expected = FileNotFoundException.class)
	public void xlsIntoAMissingFileFails() throws Exception {
		ExcelFileExportImpl<Sale> xls = new ExcelFileExportImpl<Sale>(Sale.class);
		xls.setFilepath("target/missing-" + System.nanoTime() + "/sales.xls");
		xls.exportFile(sales(), "xls", "s");
	}

	@Test
	public void writesXlsxIntoANewFileAndAppendsCsvAndText() throws Exception {
		// A fresh, missing directory: the xlsx and csv exports below create it.
		File dir = new File("target/export-" + System.nanoTime());
		ExcelFileExportImpl<Sale> xlsx = new ExcelFileExportImpl<Sale>(Sale.class);
		xlsx.setFilepath(new File(dir, "sales.xlsx").getPath());
		// With start row 2, data begins at row 3, while the header is still read from row 0.
		xlsx.setStartRow(2);
		// Writing to a file returns null instead of a stream.
		assertNull(xlsx.exportFile(sales(), "xlsx", "fromfile"));
		Sheet sheet = sheet(new FileInputStream(new File(dir, "sales.xlsx")));
		assertEquals("fromfile", sheet.getSheetName());
		assertSales(sheet, 3);

		ExcelFileExportImpl<Map<String, Object>> csv = new ExcelFileExportImpl<Map<String, Object>>(headers());
		csv.setFilepath(new File(dir, "out/maps.csv").getPath());
		assertNull(csv.exportFile(rows(), "csv", "x"));
		// With the title off, the next export writes only data rows.
		csv.setExportTitle(false);
		// The text export appends to the same file. It adds tab-separated rows, nothing for the
		// empty head text, and the foot text with no trailing newline.
		assertNull(csv.exportTxtFile(rows(), "\t", "", "end"));
		assertEquals("Code,Qty,\r\nc1,10,\r\nc2,20,\r\nc1\t10\t\r\nc2\t20\t\r\nend", text(new FileInputStream(new File(dir, "out/maps.csv")), "GBK"));
	}

	@Test
	public void exportsTextWithOrWithoutTitleAndCustomText() throws Exception {
		ExcelFileExportImpl<Map<String, Object>> export = new ExcelFileExportImpl<Map<String, Object>>(headers());
		// Head text, header line, rows that each end with the separator and CRLF, then the foot
		// text with no newline.
		assertEquals("顶部\r\nCode|Qty|\r\nc1|10|\r\nc2|20|\r\n底部", text(export.exportTxtFile(rows(), "|", "顶部", "底部"), "GBK"));
		export.setExportTitle(false);
		// Null head and foot texts add nothing.
		assertEquals("c1;10;\r\nc2;20;\r\n", text(export.exportTxtFile(rows(), ";", null, null), "GBK"));
		// exportCustomTxt returns the given text encoded as UTF-8, not GBK.
		assertEquals("自定义 text", text(export.exportCustomTxt("自定义 text"), "UTF-8"));
		ExcelFileExportImpl<Sale> annotated = new ExcelFileExportImpl<Sale>(Sale.class);
		// Text export of annotated beans also lists the Secret header, as CSV does.
		assertEquals("名称|Amount|Day|Status|Secret|", text(annotated.exportTxtFile(sales(), "|", "", ""), "GBK").split("\r\n")[0]);
	}
}
