/*
 * Turns a list of beans or maps into xls, xlsx or delimited-text bytes, or writes them into the
 * file at a configured path. Column settings come from the header list given to one constructor,
 * or from fields of the VO class that carry ExcelVOAttribute, which the custom_col string can
 * reorder and override; each column becomes an inner Excel_RowInfo. exportFile and exportTxtFile
 * build that column list and pass it to buildXSLExcel, buildXSLXExcel or buildCSVExcel, which read
 * each row's values and write them through getCellStyle and setCellValue. The setters for
 * custom_col, startRow, exportTitle and filepath must be called before exporting, because the
 * builders read these fields; when filepath is set, the export methods return null.
 */
package com.valvoza.framework.file.impl;

import com.valvoza.framework.file.FileConstant;
import com.valvoza.framework.file.FileExport;
import com.valvoza.framework.file.vo.ExcelVOAttribute;
import com.valvoza.framework.utils.file.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.hssf.usermodel.DVConstraint;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataValidation;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.DataValidationConstraint;
import org.apache.poi.ss.usermodel.DataValidationHelper;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Excel数据导出类，支持xls\xlsx\csv三种格式输出。
 * 表头由VO字段上的ExcelVOAttribute注解或ExcelFileHeader列表定义，可通过custom_col自定义导出列。
 * xls格式每个sheet连标题行最多65536行，超出时自动分页再建sheet。
 *
 * @param <T>
 */
public class ExcelFileExportImpl<T> implements FileExport<T>
{
	/**
	 * Shared by all instances; errors are logged here before they are rethrown or swallowed.
	 */
	protected static final Log log = LogFactory.getLog(ExcelFileExportImpl.class);

	/**
	 * 数据VO类型（根据该类的注解解析表头）
	 */
	private Class<T>            clazz;

	/**
	 * 自定义导出字段
	 */
	private String              custom_col;

	/**
	 * When non-empty, takes priority over annotations, and each header's list position becomes its
	 * column index, so its column letter is not used for placement.
	 */
	private List<ExcelFileHeader> excelFileHeaders;

	/**
	 * Offset added to every data row number; the title row always stays at row 0. For xls it also
	 * shrinks the rows per sheet, for example 65535 - 2 = 65533 when it is 2.
	 */
	private int startRow = 0;

	/**
	 * Only buildCSVExcel reads this; the xls and xlsx builders always write a title row.
	 */
	private boolean exportTitle = true;

	/**
	 * When non-null, xls and xlsx output is read from and rewritten to this path, while csv and
	 * text output is appended to it.
	 */
	private String filepath;

	/**
	 * Annotation mode: excelFileHeaders stays null, so each export derives columns from clazz
	 * through exportFileByAnnoObj.
	 */
	public ExcelFileExportImpl(Class<T> clazz){
		this.clazz = clazz;
	}

	/**
	 * Header mode: clazz stays null, so this list must be non-empty, or the export falls through
	 * to exportFileByAnnoObj with no class to read.
	 */
	public ExcelFileExportImpl(List<ExcelFileHeader> excelFileHeaders){
		this.excelFileHeaders = excelFileHeaders;
	}

	/**
	 * @param list - 数据集合
	 * @param expType - 文件格式："csv";"xls";"xlsx"
	 * @param sheetName - sheet名称
	 * @return InputStream，设置了filepath时写入文件并返回null
	 */
	@Override
	public InputStream exportFile(List<T> list, String expType, String sheetName) throws Exception{
		List<Excel_RowInfo> excelRowInfos = new ArrayList<>();
		// Header position i becomes the column index, so three headers always land in columns 0, 1
		// and 2.
		if(excelFileHeaders != null && excelFileHeaders.size() > 0){
			for(int i = 0; i < excelFileHeaders.size(); i++){
				ExcelFileHeader excelFileHeader = excelFileHeaders.get(i);
				Excel_RowInfo excelRowInfo = new Excel_RowInfo(
						excelFileHeader);
				excelRowInfo.excel_colindex = i;
				excelRowInfos.add(excelRowInfo);
			}
		}else{
			excelRowInfos = exportFileByAnnoObj();
		}
		try{
			byte[] content = null;
			// The export type picks the builder; a type matching none of the three constants
			// leaves content null.
			if(expType.equals(FileConstant.EXPTYPE_EXCEL2003)){
				content = buildXSLExcel(list, sheetName, excelRowInfos);
			}else if(expType.equals(FileConstant.EXPTYPE_EXCEL2007)){
				content = buildXSLXExcel(list, sheetName, excelRowInfos);
			}else if(expType.equals(FileConstant.EXPTYPE_CSV)){
				content = buildCSVExcel(list, excelRowInfos, FileConstant.SIGN_COMMA, "", "");
			}

            if (filepath != null) {
                // xls\xlsx已在生成时写入文件，csv在此追加写入
                if(expType.equals(FileConstant.EXPTYPE_CSV)){
                    // Creates missing parent directories and an empty file so that the append
                    // stream below has a target.
                    File txt = new File(filepath);
                    if (!txt.exists()) {
                        if (!txt.getParentFile().exists()) {
                            txt.getParentFile().mkdirs();
                        }
                        txt.createNewFile();
                    }
                    // Opened in append mode, so repeated csv exports to the same path accumulate
                    // rather than replace.
                    FileOutputStream fos = new FileOutputStream(txt, true);
                    try {
                        fos.write(content);
                    } finally {
                        fos.close();
                    }
                }
                // In file mode all three types return null, so callers must read the file instead
                // of a stream.
                return null;
            } else {
                InputStream inputStream = new ByteArrayInputStream(content);
                // Closing a ByteArrayInputStream has no effect, so the returned stream can still
                // be read in full.
                inputStream.close();
                Runtime.getRuntime().gc(); // 清理内存
                return inputStream;
            }
		}catch(Exception e){
			// Logs and rethrows, so the caller still sees the original exception.
			log.error("Export Output is closed ");
			log.error(e);
			throw e;
		}
	}

	/**
	 * 根据VO字段上的ExcelVOAttribute注解（及custom_col自定义列）生成表头集合
	 * @return
	 */
	public List<Excel_RowInfo> exportFileByAnnoObj(){
		// getDeclaredFields returns only this class's own fields, so annotated fields of a
		// superclass are not exported.
		Field[] allFields = clazz.getDeclaredFields();
		List<Excel_RowInfo> excelRowInfos = new ArrayList<>();// 表头集合
		// The array has one slot per custom_col entry, so each matching field keeps the position
		// of its entry.
		Object[] custRowInfoArr = null;
		if(custom_col != null && !custom_col.equals("")){
			custRowInfoArr = new Object[custom_col.split(",").length];
		}

		for(Field field : allFields){
			if(field.isAnnotationPresent(ExcelVOAttribute.class)){
				field.setAccessible(true);
				ExcelVOAttribute attr = field.getAnnotation(ExcelVOAttribute.class);
				Excel_RowInfo excelRowInfo = new Excel_RowInfo(attr);
				if(custom_col != null && !custom_col.equals("")){
					// 如：custom_col="customerno,xmmc:name#项目名称:width#20,gxje"
					String[] cols = custom_col.split(",");
					for(int i = 0; i < cols.length; i++){
						// The part before the first ':' is the field name; every later part is a
						// key#value override applied through setColByStr.
						String[] tmpstr = cols[i].split(":");
						// Entries naming other fields are skipped, and in custom mode an annotated
						// field not named in custom_col is left out entirely.
						if(tmpstr == null || tmpstr[0] == null || !tmpstr[0].equals(field.getName()))
							continue;
						// The column index is the entry's position, not the annotation letter:
						// custom_col "b,a:width#30" puts field b in column 0 and field a in column
						// 1 with width 30.
						excelRowInfo.excel_colindex = i;
						excelRowInfo.field = field;
						if(tmpstr.length > 1){
							for(int j = 1; j < tmpstr.length; j++){
								excelRowInfo.setColByStr(tmpstr[j]);
							}
						}
						custRowInfoArr[i] = excelRowInfo;
					}
				}else{
					// Without custom_col, the annotation's column letter decides placement and
					// every annotated field is included.
					excelRowInfo.excel_colindex = getExcelCol(attr.column()); // 设置列
					excelRowInfo.field = field;
					excelRowInfos.add(excelRowInfo);
				}
			}
		}
		// Empty slots belong to entries that named no annotated field; they are dropped, but the
		// other columns keep their indexes, so an unmatched first entry leaves column A empty.
		if(custRowInfoArr != null){
			for(Object custRowInfo : custRowInfoArr){
				if(custRowInfo != null)
					excelRowInfos.add((Excel_RowInfo)custRowInfo);
			}
			return excelRowInfos;
		}
		return excelRowInfos;
	}

	/**
	 * 将EXCEL中A,B,C,D,E列映射成0,1,2,3,4
	 * @param col
	 */
	 public static int getExcelCol( String col )
	 {
		 // Reads letters as a base-26 number with A=1 and returns a zero-based index; an empty
		 // string returns -1.
		 col = col.toUpperCase( );
		 // 从-1开始计算,字母从1开始运算。这种总数下来算的结果比正常数大一，所以要减一
		 int count = -1;
		 char[] cs = col.toCharArray( );
		 for ( int i = 0; i < cs.length; i++ )
		 {
			 // For "AB": count starts at -1, then adds 1*26 to reach 25, then adds 2*1 to reach
			 // 27, the zero-based index of column AB; the compound assignment truncates the double
			 // from Math.pow back to int.
			 count += ( cs[ i ] - 64 ) * Math.pow( 26, cs.length - 1 - i );
		 }
		 return count;
	 }
	 
	
	/***设置下拉框有效性，下拉值格式：combo="value##text,value2##text2"，下拉框显示text
	 * @param sheet
	 * @param textlist 下拉值
	 * @param firstRow 起始行
	 * @param endRow   结束行
	 * @param firstCol 起始列
	 * @param endCol   结束列
	 * @param exltyp xls\xlsx
	 * @return
	 */
	public static Sheet setHSSFValidation(Sheet sheet,  
	        String textlist, int firstRow, int endRow, int firstCol, int endCol, String exltyp) {
	    // Row and column bounds are inclusive, so the list applies from firstRow to endRow in each
	    // column from firstCol to endCol.
	    CellRangeAddressList regions = new CellRangeAddressList(  
	            firstRow, endRow, firstCol, endCol);  
	    String[] tmp_textlist = textlist.split(FileConstant.COMBO_SEPARATOR);
	    String[] textlist_new = new String[tmp_textlist.length];
	    for(int i=0;i<tmp_textlist.length;i++){
	    	// Entries in value##text form contribute only the text to the list; entries without
	    	// the separator are shown as they are.
	    	if (tmp_textlist[i].indexOf(FileConstant.COMBO_ESCAPE_SEPARATOR) != -1){
	    		textlist_new[i] = tmp_textlist[i].split(FileConstant.COMBO_ESCAPE_SEPARATOR)[1];
	    	}else{
	    		textlist_new[i] = tmp_textlist[i];
	    	}
	    }
	    // xls uses the HSSF-specific constraint classes, while xlsx goes through the sheet's
	    // DataValidationHelper; any other type adds no validation.
	    if(exltyp.equals(FileConstant.EXPTYPE_EXCEL2003)){
		    DVConstraint constraint = DVConstraint.createExplicitListConstraint(  
		            textlist_new);  
		    HSSFDataValidation data_validation_list = new HSSFDataValidation(regions,  
		            constraint);  
		    sheet.addValidationData(data_validation_list);  
	    }else if(exltyp.equals(FileConstant.EXPTYPE_EXCEL2007)){
	    	DataValidationHelper dvHelper = sheet.getDataValidationHelper();
	    	DataValidationConstraint dvConstraint = dvHelper.createExplicitListConstraint(textlist_new);
			DataValidation validation =dvHelper.createValidation(dvConstraint, regions );
			sheet.addValidationData(validation);
	    }	    
	    
		return sheet;
	}
	
	/**
	 * @param workbook
	 * @param excel_RowInfo
	 * @param stytype
	 * @return
	 */
	public CellStyle getCellStyle(Workbook workbook, Excel_RowInfo excel_RowInfo, String stytype){
		// Every call creates a new style, and for the title or content types a new font as well,
		// so the builders build each column's content style once and cache it in
		// Excel_RowInfo.cellStyle.
		CellStyle cellStyle = workbook.createCellStyle();
		DataFormat format = workbook.createDataFormat();
		// Title style: bold font, centred both ways, grey fill and double black borders; a stytype
		// other than title or content returns a blank style.
		if (stytype.equals(FileConstant.FILE_TITLE)){
			Font f = workbook.createFont(); // 生成字体
			f.setFontName(FileConstant.DEFAULT_FONT_FAMILY_TITLE);
			f.setFontHeightInPoints(FileConstant.DEFAULT_FONT_SIZE_TITLE);
			f.setBoldweight(FileConstant.DEFAULT_FONT_BOLDWEIGHT_TITLE);
			cellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);		// 左右居中
			cellStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);// 上下居中
			cellStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
			cellStyle.setFillForegroundColor(HSSFColor.GREY_25_PERCENT.index); // 背景色
			cellStyle.setBorderBottom(HSSFCellStyle.BORDER_DOUBLE); // 下边沿
			cellStyle.setBottomBorderColor(HSSFColor.BLACK.index); // 边框颜色
			cellStyle.setBorderLeft(HSSFCellStyle.BORDER_DOUBLE); // 左边沿
			cellStyle.setLeftBorderColor(HSSFColor.BLACK.index); // 边框颜色
			cellStyle.setBorderTop(HSSFCellStyle.BORDER_DOUBLE); // 上边沿
			cellStyle.setTopBorderColor(HSSFColor.BLACK.index); // 边框颜色
			cellStyle.setBorderRight(HSSFCellStyle.BORDER_DOUBLE); // 右边沿
			cellStyle.setRightBorderColor(HSSFColor.BLACK.index); // 边框颜色
			cellStyle.setWrapText(false);
			cellStyle.setFont(f);
		}else if(stytype.equals(FileConstant.FILE_CONTENT)){
			Font f = workbook.createFont();  
			f.setFontName(FileConstant.DEFAULT_FONT_FAMILY_CONTENT);  
			f.setFontHeightInPoints(FileConstant.DEFAULT_FONT_SIZE_CONTENT);  
			cellStyle.setFont(f); // 选择需要用到的字体格式  
			cellStyle.setWrapText(false); // 不换行
			cellStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN); // 下边沿  
			cellStyle.setBottomBorderColor(HSSFColor.BLACK.index); // 边框颜色 
			cellStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN); // 左边沿  
			cellStyle.setLeftBorderColor(HSSFColor.BLACK.index); // 边框颜色
			cellStyle.setBorderTop(HSSFCellStyle.BORDER_THIN); // 上边沿  
			cellStyle.setTopBorderColor(HSSFColor.BLACK.index); // 边框颜色
			cellStyle.setBorderRight(HSSFCellStyle.BORDER_THIN); // 右边沿  
			cellStyle.setRightBorderColor(HSSFColor.BLACK.index); // 边框颜色 
            //自定义align优先级最高
			if (excel_RowInfo.align != null && !excel_RowInfo.align.equals("")){
				if (excel_RowInfo.align.equals(FileConstant.ALIGN_CENTER)){
					cellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);		// 左右居中
				}else if(excel_RowInfo.align.equals(FileConstant.ALIGN_RIGHT)){
					cellStyle.setAlignment(HSSFCellStyle.ALIGN_RIGHT); // 右对齐
				}else{
					cellStyle.setAlignment(HSSFCellStyle.ALIGN_LEFT);	// 左对齐
				}
			}else{
				// With no align set, dates are centred, numbers right-aligned and everything else
				// left-aligned.
				if (excel_RowInfo.fieldType != null && excel_RowInfo.fieldType.equals(FileConstant.FIELD_TYPE_DATE)){
					cellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER); 		// 左右居中
				} else if (excel_RowInfo.fieldType != null && excel_RowInfo.fieldType.equals(FileConstant.FIELD_TYPE_NUMBER)){
					cellStyle.setAlignment(HSSFCellStyle.ALIGN_RIGHT); // 右对齐
				} else {
					cellStyle.setAlignment(HSSFCellStyle.ALIGN_LEFT);	// 左对齐
				}
			}
			
			try{
				// Date columns always get a data format, either the column's own pattern or the
				// default date pattern.
				if (excel_RowInfo.fieldType != null && excel_RowInfo.fieldType.equals(FileConstant.FIELD_TYPE_DATE)){
					if (excel_RowInfo.format != null && !excel_RowInfo.format.equals("")){
						 cellStyle.setDataFormat(format.getFormat(excel_RowInfo.format));  
					}else{
						cellStyle.setDataFormat(format.getFormat(FileConstant.DEFAULT_DATE_FORMAT));
					}
				 } else if (excel_RowInfo.fieldType != null && excel_RowInfo.fieldType.equals(FileConstant.FIELD_TYPE_NUMBER) && excel_RowInfo.format != null){  
				     // The strings "1" to "6" are used directly as built-in format indexes; any
				     // other non-null string is registered as a custom pattern.
				     if (excel_RowInfo.format.equals("1") || excel_RowInfo.format.equals("2") || excel_RowInfo.format.equals("3") || excel_RowInfo.format.equals("4") || excel_RowInfo.format.equals("5") || excel_RowInfo.format.equals("6")){
				    	 cellStyle.setDataFormat((short) Integer.parseInt(excel_RowInfo.format)); // 内置数字格式 
				     }else{
				    	 cellStyle.setDataFormat(format.getFormat(excel_RowInfo.format)); // 数字格式 
				     }
				 }
			}catch (Exception e){  
				e.printStackTrace();  
				log.error("数据导入格式转换错误，数字类型为：" + excel_RowInfo.fieldType + "，数据格式为" + excel_RowInfo.format );  
		    } 
		}
		return cellStyle;
	}
	 
	/**
	 * @param cell
	 * @param excel_RowInfo
	 * @param p_val
	 * @return
	 */
	public Cell setCellValue(Cell cell, Excel_RowInfo excel_RowInfo, Object p_val){
		try{
			Object v_val = p_val;
			// 下拉框列：按value匹配，写入对应的text
			if (excel_RowInfo.combo != null && !excel_RowInfo.combo.equals("")){
				String[] textlist = excel_RowInfo.combo.split(FileConstant.COMBO_SEPARATOR);  
				cell.setCellType(HSSFCell.CELL_TYPE_STRING); // 用以下拉框控制
				for (int i = 0; i < textlist.length; i++){
					// If no entry matches, or the value is null, nothing is written and the cell
					// stays an empty string cell.
					if (v_val != null && textlist[i].split(FileConstant.COMBO_ESCAPE_SEPARATOR)[0].equals( v_val.toString() )){
						if (textlist[i].indexOf(FileConstant.COMBO_ESCAPE_SEPARATOR) != -1){
				    		cell.setCellValue(textlist[i].split(FileConstant.COMBO_ESCAPE_SEPARATOR)[1]);
				    	}else{
				    		// An entry without the ## separator matched on its whole text, so the
				    		// value itself is written.
				    		cell.setCellValue( v_val==null?"":String.valueOf( v_val )  );						    		
				    	}
					}
				}
				return cell;
			}
			// fieldType must be non-null from here on; the header constructor defaults it to the
			// string type.
			if (excel_RowInfo.fieldType.equals(FileConstant.FIELD_TYPE_NUMBER)){
				// A null number is written as 0 rather than left blank.
				if(v_val == null ){
					cell.setCellValue(0);
				}else if( v_val.toString().contains(".")){
					// A leading dot gets a zero prefix before parsing: ".5" becomes "0.5" and is
					// written as 0.5.
					if(v_val.toString().indexOf(".")==0 ){
		            	cell.setCellValue(v_val == null ? 0:Double.parseDouble("0"+v_val.toString()));
		            }else{
		            	cell.setCellValue(v_val==null?0:Double.parseDouble( v_val.toString() ));
		            }
				}else if(v_val.toString().length()>9){// 超过int范围时按long处理
					cell.setCellValue( v_val==null?0L:Long.parseLong( v_val.toString() ));
				}else{
					cell.setCellValue( v_val==null?0:Integer.parseInt( v_val.toString() ));
				}
	        }else if(excel_RowInfo.fieldType.equals(FileConstant.FIELD_TYPE_DATE)){
	        	if(v_val == null){
	        		cell.setCellValue("");
	        	}else{
	        		// A non-null value must be a java.util.Date; any other type throws
	        		// ClassCastException, which the catch below does not cover.
	        		cell.setCellValue( (Date)v_val);
		        }
	        } else{
	        	cell.setCellType(HSSFCell.CELL_TYPE_STRING);
	        	cell.setCellValue( v_val==null?"":String.valueOf( v_val )  );						    		
	        }
		}catch(IllegalArgumentException e){
			e.printStackTrace();
			log.error(e);
		}

		return cell;
	}
	
	/**
	 * xls 文件导出
	 * 当sheet页达到65536行（含标题行）时分页再创建sheet
	 * @param list - 数据集
	 * @param sheetName - sheet名称
	 * @param excel_RowInfos - 表头集合
	 * @throws Exception
	 */
	 public byte[] buildXSLExcel(List list, String sheetName, List<Excel_RowInfo> excel_RowInfos) throws Exception {
		try{
			HSSFWorkbook workbook;
			// In file mode the existing workbook at filepath is loaded so that its sheets can be
			// reused.
			if (filepath != null) {
	    		FileInputStream fis = new FileInputStream(filepath);
	    		workbook = new HSSFWorkbook(new POIFSFileSystem(fis));
	    	}else{
	    		workbook = new HSSFWorkbook();
	    	}
			// Data rows per sheet: with startRow 0 this is 65535, which plus the title row gives
			// 65536 rows per xls sheet.
			int sheetSize = 65535 - startRow; // 标题行占一行
			for(int j = 0; j < excel_RowInfos.size();j++){
				Excel_RowInfo excel_RowInfo = excel_RowInfos.get(j);
				// Content styles are created once per column and reused for every data cell,
				// instead of once per cell.
				excel_RowInfo.cellStyle = getCellStyle(workbook, excel_RowInfo, FileConstant.FILE_CONTENT);
			}
	        // The division is on ints: 65535 rows give 65534 / 65535 = 0 (one sheet), 65536 rows
	        // give 1 (two sheets), and an empty list gives 0, one sheet with only a title row.
	        double sheetNo = (list.size() - 1) / sheetSize;
	        
	        for (int index = 0; index <= sheetNo; index++) {
	        	HSSFSheet sheet;
	        	if (filepath != null) {
		    		// In file mode a new sheet is added while the active sheet index is below
		    		// sheetNo; otherwise the existing sheet at this index is written over.
		    		if (workbook.getActiveSheetIndex() < sheetNo) {
		    			sheet = workbook.createSheet();
		    		}else{
		    			sheet = workbook.getSheetAt(index);
		    		}
		    	}else{
		    		sheet = workbook.createSheet();
		    	}
	        	
	            // Later sheets get their index appended, so "Data" is followed by "Data1" and
	            // "Data2".
	            String tmpSheetName = sheetName;
	            if (index > 0){
	            	tmpSheetName = tmpSheetName + index;
	            }
	            workbook.setSheetName(index, tmpSheetName);
	            // 产生表格标题行
	            HSSFRow row = sheet.createRow(0);row.setHeight(FileConstant.DEFAULT_HIGHT_TITLE);//标题行高
	            for (int i = 0; i < excel_RowInfos.size(); i++){
	                Excel_RowInfo excel_RowInfo = excel_RowInfos.get(i);
	                int col = excel_RowInfo.excel_colindex;
	                HSSFCell cell = row.createCell(col); /**创建单元格*/ 
	                cell.setCellType(HSSFCell.CELL_TYPE_STRING);
	                cell.setCellValue(excel_RowInfo.name); 
	                // combo.equals is evaluated before the null check, so combo must be non-null
	                // here; the header constructor turns null into "". The list covers rows 1 to
	                // list.size() in this column of every sheet.
	                if (!excel_RowInfo.combo.equals("") && excel_RowInfo.combo != null){//增加下拉列表
	                	setHSSFValidation(sheet, excel_RowInfo.combo, 1, list.size(), col,  col, FileConstant.EXPTYPE_EXCEL2003 );
	                }
	                // Width is capped at DEFAULT_WIDTH_MAXSET, then scaled, because POI column
	                // widths are in 1/256ths of a character.
	                sheet.setColumnWidth(excel_RowInfo.excel_colindex, Math.min(excel_RowInfo.width, FileConstant.DEFAULT_WIDTH_MAXSET) * FileConstant.DEFAULT_WIDTH_UNIT);
	                cell.setCellStyle(getCellStyle(workbook, excel_RowInfo, FileConstant.FILE_TITLE));
	            }	            
	            
	            // 循环产生数据内容行
	            int startNo = index * sheetSize;
	            // Each sheet takes its own slice of the list; with 65535 rows per sheet, sheet 1
	            // holds items 65535 up to 131069 or the end of the list.
	            int endNo = Math.min(startNo + sheetSize, list.size());
	            for (int i = startNo; i < endNo; i++){
	            	// The first item of each slice goes to row startRow + 1, directly below the
	            	// title when startRow is 0.
	            	row = sheet.createRow( i + 1 - startNo + startRow );row.setHeight(FileConstant.DEFAULT_HIGHT_CONTENT);//内容行高
	            	T vo = (T) list.get(i);
	            	for (int j = 0; j < excel_RowInfos.size(); j++){
	            		Excel_RowInfo excel_RowInfo = excel_RowInfos.get(j);
	            		try{
	            			// Columns with isExport false still get a title cell but no data
	            			// cells.
	            			if (excel_RowInfo.isExport){
	            				HSSFCell cell = row.createCell(excel_RowInfo.excel_colindex);
	            				Object v_val=null;
	            				// Map rows are read by fieldName and other objects through the
	            				// reflected field, so header-mode columns, which have no field,
	            				// need Map rows.
	            				if(vo instanceof Map)
	            					v_val = ((Map)vo).get(excel_RowInfo.fieldName);
	            				else
	            					v_val = excel_RowInfo.field.get(vo);
	            			    this.setCellValue(cell, excel_RowInfo,  v_val);
	            				cell.setCellStyle(excel_RowInfo.cellStyle);
	            		    }
	            		}catch (IllegalArgumentException e){
	            			e.printStackTrace();
	            			log.error(e);
	            		}
	            	}
	            }
	        }
	        
	        // The whole workbook, including the sheets loaded from the file, is written back over
	        // the same path.
	        if (filepath != null) {
	        	FileOutputStream out = new FileOutputStream(filepath);
	        	out.flush();
	        	workbook.write(out);
	        	out.close();
	        	return null;
	        }else{
	        	ByteArrayOutputStream os = new ByteArrayOutputStream();
		        workbook.write(os);
		        byte[] content = os.toByteArray();
		        if (os != null) {os.close();}
		        return content;
	        }
	        
		} catch (Exception e){
			log.error(e);
			throw e;
		}
	}

	/**
	 * xlsx 文件导出（使用SXSSFWorkbook流式写入，内存中只保留1000行）
	 * @param list - 数据集
	 * @param sheetName - sheet名称
	 * @param excel_RowInfos - 表头集合
	 * @return
	 */
	public byte[] buildXSLXExcel(List list, String sheetName, List<Excel_RowInfo> excel_RowInfos){
		// One million rows per sheet stays under the xlsx limit of 1,048,576 rows.
		int sheetSize = 1000000;  
		try{
			SXSSFWorkbook workbook;
			if (filepath != null) {
				// A missing file and its directories are created first so that the file can be
				// opened as a template.
				File txt = new File(filepath);
		        if (!txt.exists()) {
		            if (!txt.getParentFile().exists()) {
		                txt.getParentFile().mkdirs();
		            }
		            FileUtil.createExcel2007(filepath);
		        }
		        // SXSSF keeps at most 1000 rows in memory and flushes older rows to temporary
		        // files, so rows must be written in order and not revisited.
		        workbook = new SXSSFWorkbook(new XSSFWorkbook(new FileInputStream(txt)), 1000);
			} else {
				workbook = new SXSSFWorkbook(1000);
			}
			
	        // The division is on ints before ceil: 1,500,000 rows give 1, so the loop creates
	        // sheets 0 and 1.
	        double sheetNo = Math.ceil((list.size()+startRow)/sheetSize);
	        for(int j = 0; j < excel_RowInfos.size();j++){
				Excel_RowInfo excel_RowInfo = excel_RowInfos.get(j);
				excel_RowInfo.cellStyle = getCellStyle(workbook, excel_RowInfo, FileConstant.FILE_CONTENT);
			}
	        
	        // 追加到已有文件时只写第一个sheet
	        if (filepath != null) {
	        	sheetNo = 0;
	        }
	        Sheet sheet;
	        for (int index = 0; index <= sheetNo; index++) {
	        	if (filepath != null) {
	        		// In file mode every row goes into the first sheet of the loaded workbook.
	        		sheet = workbook.getSheetAt(0);
	        	}else{
	        		sheet = workbook.createSheet();
	        	}
	        	
	            String tmpSheetName = sheetName;
	            if (index > 0){
		            tmpSheetName += index;
	            }
	            workbook.setSheetName(index, tmpSheetName);
	            
	            // 产生表格标题行
	            Row row = sheet.createRow(0);row.setHeight(FileConstant.DEFAULT_HIGHT_TITLE);//标题行高

				for (int i = 0; i < excel_RowInfos.size(); i++){
	                Excel_RowInfo excel_RowInfo = excel_RowInfos.get(i);
	                int col = excel_RowInfo.excel_colindex;
	                Cell cell = row.createCell(col); /**创建单元格*/
	                cell.setCellType(HSSFCell.CELL_TYPE_STRING);
	                cell.setCellValue(excel_RowInfo.name);
	                // Unlike the xls builder, the null check runs first, so a null combo is
	                // skipped safely here.
	                if (excel_RowInfo.combo != null && !excel_RowInfo.combo.equals("")){//增加下拉列表
	                	setHSSFValidation(sheet, excel_RowInfo.combo, 1, list.size(), col,  col, FileConstant.EXPTYPE_EXCEL2007 );
	                }
	                sheet.setColumnWidth(excel_RowInfo.excel_colindex, Math.min(excel_RowInfo.width, FileConstant.DEFAULT_WIDTH_MAXSET) * FileConstant.DEFAULT_WIDTH_UNIT);
	               	cell.setCellStyle(getCellStyle(workbook, excel_RowInfo, FileConstant.FILE_TITLE));
	            }

	            // 循环产生数据内容行
	            int startNo = index * sheetSize;
	            int endNo = Math.min(startNo + sheetSize, list.size());
	            for (int i = startNo; i < endNo; i++){
	            	row = sheet.createRow( i + 1 - startNo + startRow );row.setHeight(FileConstant.DEFAULT_HIGHT_CONTENT);//内容行高
	            	T vo = (T) list.get(i);
	            	for (int j = 0; j < excel_RowInfos.size(); j++){
	            		Excel_RowInfo excel_RowInfo = excel_RowInfos.get(j);
	            		try{
	            			if (excel_RowInfo.isExport){
	            				Cell cell = row.createCell(excel_RowInfo.excel_colindex);
	            				Object v_val=null;
	            				if(vo instanceof Map)
	            					v_val = ((Map)vo).get(excel_RowInfo.fieldName);
	            				else
	            					v_val = excel_RowInfo.field.get(vo);
	            				
		            			this.setCellValue(cell, excel_RowInfo,  v_val);
		            			cell.setCellStyle(excel_RowInfo.cellStyle);
		            		}
	            		}catch (IllegalArgumentException e){
	            			e.printStackTrace();
	            			log.error(e);
	            		}
	            	}
	            }
	        }
	        if (filepath != null) {
	        	FileOutputStream out = new FileOutputStream(filepath);
	        	out.flush();
	        	workbook.write(out);
	        	out.close();
	        	// dispose deletes the temporary files that SXSSF created for flushed rows.
	        	workbook.dispose();
	        	return null;
	        }else{
	    		ByteArrayOutputStream os = new ByteArrayOutputStream();
	            workbook.write(os);
	            workbook.dispose();
	            byte[] content = os.toByteArray();
	            if (os != null) { os.close(); }
	            return content;
	        }
		}catch(Exception e){
			e.printStackTrace();
			log.error(e);
		}
		return null;
	}
	
	/**
	 * csv\文本 文件导出，GBK编码
	 * @param list
	 * @param excel_RowInfos
	 * @param separator
	 * @param topInfo
	 * @param bottomInfo
	 * @return
	 */
	 public byte[] buildCSVExcel(List list, List<Excel_RowInfo> excel_RowInfos, String separator, String topInfo, String bottomInfo){
		 // The whole document is built in memory before encoding, so memory use grows with the
		 // size of the list.
		 StringBuffer sb = new StringBuffer();
		 try{ 
			 // 置顶文本
			if (topInfo != null && !topInfo.equals("")){
				sb.append(topInfo);
				sb.append(FileConstant.SIGN_NEWLINE);
			}
			
			// 产生表格标题行 
			if(exportTitle){ 
				for (int i = 0; i < excel_RowInfos.size(); i++){
					Excel_RowInfo excel_RowInfo = excel_RowInfos.get(i);
					sb.append(excel_RowInfo.name);
					if (i < excel_RowInfos.size()-1){sb.append(separator);}
				}
				// A separator also follows the last header, so each line ends with the separator
				// before the newline: "a,b,".
				sb.append(separator); 
				sb.append(FileConstant.SIGN_NEWLINE); 
			}
			
			// 产生数据内容行
			for (int i = 0; i < list.size(); i++){
				T vo = (T) list.get(i);
				for (int j = 0; j < excel_RowInfos.size(); j++){
					Excel_RowInfo excel_RowInfo = excel_RowInfos.get(j);
					Object v_val=null;
					if(vo instanceof Map)
						v_val = ((Map)vo).get(excel_RowInfo.fieldName);
					else
						v_val = excel_RowInfo.field.get(vo);
					
					// 为null时输出空串
					if(v_val != null){
						String text = String.valueOf( v_val );
						// 含分隔符、引号或换行的值加引号，引号成对
						if (text.contains(separator) || text.contains("\"") || text.contains("\r") || text.contains("\n")){
							// For example the value He said "hi" is written as "He said ""hi""" in
							// quotes; header names are not quoted.
							text = "\"" + text.replace("\"", "\"\"") + "\"";
						}
						sb.append( text );
					}
					if (j < excel_RowInfos.size() - 1){sb.append(separator);}
				}
				sb.append(separator); 
				sb.append(FileConstant.SIGN_NEWLINE); 
			}
			if (bottomInfo != null && !bottomInfo.equals("")){
				sb.append(bottomInfo);
			}
			// Encoded as GBK, unlike exportCustomTxt, which uses UTF-8.
			return sb.toString().getBytes("GBK");
		 }catch(Exception e){
			 log.error(e);
			 e.printStackTrace();
		 }
		 return null;
	 }
	 
	 /**
	 * 支持导出中分割符分隔､文本自定义置顶与置底.(text文件)
	 * @param list
	 * @param separator
	 * @param topInfo
	 * @param bottomInfo
	 * @return
	 */
	@Override
	public InputStream exportTxtFile(List<T> list, String separator, String topInfo, String bottomInfo) throws Exception{
		try{
			// Builds the columns the same way exportFile does, then always uses the text builder
			// with the caller's separator and top and bottom text.
			List<Excel_RowInfo> excelRowInfos = new ArrayList<>();
			if(excelFileHeaders != null && excelFileHeaders.size() > 0){
				for(int i = 0; i < excelFileHeaders.size(); i++){
					ExcelFileHeader excelFileHeader = excelFileHeaders.get(i);
					Excel_RowInfo excelRowInfo = new Excel_RowInfo(excelFileHeader);
					excelRowInfo.excel_colindex = i;
					excelRowInfos.add(excelRowInfo);
				}
			} else{
				excelRowInfos = exportFileByAnnoObj();
			}
			byte[] content = buildCSVExcel(list, excelRowInfos, separator, topInfo, bottomInfo);
			if (filepath != null) {
				File txt = new File(filepath);
		        if (!txt.exists()) {
		            if (!txt.getParentFile().exists()) {
		                txt.getParentFile().mkdirs();
		            }
		            txt.createNewFile();
		        }
		        // Append mode, so each export to the same path adds a new block after the existing
		        // content.
		        FileOutputStream fos = new FileOutputStream(txt, true);
		        try {
		            fos.write(content);
		        } finally {
		            fos.close();
		        }
            	return null;
            } else { 
				InputStream inputStream = new ByteArrayInputStream(content);
				inputStream.close();
				Runtime.getRuntime().gc(); // 清理内存
				return inputStream;
			}
		}catch(Exception e){
			log.error(e);
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 自定义文本导出（UTF-8）
	 * @param ltxt
	 * @return
	 * @throws Exception
	 */
	@Override
	public InputStream exportCustomTxt(String ltxt) throws Exception{
		try{
			// Encodes the given text as UTF-8 with no column handling.
			byte[] content = ltxt.getBytes("UTF-8");
			InputStream inputStream = new ByteArrayInputStream(content);
			inputStream.close();
			Runtime.getRuntime().gc();//清理内存
			return inputStream;
		}catch(Exception e){
			e.printStackTrace();
			log.error(e);
		}
	    return null;
	}
	
	// 获取和设置自定义导出列，如： custom_col="customerno,xmmc,zzml,gxje,fysj"
	public String getCustom_col(){
		// Read at each export and used only in annotation mode; a header list ignores it.
		return custom_col;
	}
	public void setCustom_col(String custom_col){
		this.custom_col = custom_col;
	}

	/**
	 * Affects CSV and text exports only.
	 */
	public boolean isExportTitle() {
		return exportTitle;
	}

	public void setExportTitle(boolean exportTitle) {
		this.exportTitle = exportTitle;
	}

	/**
	 * Holds one column's settings, merged from an annotation or a header object and then from
	 * custom_col overrides, together with its placement and cached content style.
	 */
	private class Excel_RowInfo{
		private String			name; // 列名
		private String			column; // 列的字母名称
		private String			combo; // 下拉值（value##text,value2##text2)
		private boolean			isExport; // 是否导出
		private String			fieldType; // 字段类型，用以区分格式 String (string),datetime(date),number(number)
		private String			align; // 对齐方式
		private int				width; // 列宽
		private String			format; // 数据格式
	    private Field           field;//对应vo域
	    /**
	     * Key used to read the value when a row is a Map; only the header constructor sets it.
	     */
	    private String 			fieldName;
		private int             excel_colindex;//对应excel列
	    /**
	     * Set by the xls and xlsx builders before any data row and shared by every data cell in
	     * the column.
	     */
	    private CellStyle cellStyle;
		/**
		 * @param attr
		 */
		private Excel_RowInfo(ExcelVOAttribute attr){
			this.name = attr.name();
			this.column = attr.column();
			this.combo = attr.combo();
			this.isExport = attr.isExport();
			this.fieldType = attr.fieldType();
			this.align = attr.align();
			this.width = attr.width();
			this.format = attr.format();
		}

		/**
		 * Supplies defaults: a null combo becomes "", a null fieldType becomes the string type, a
		 * width of 0 becomes 16, and the column is always exported.
		 */
		private Excel_RowInfo(ExcelFileHeader excelFileHeader){
			this.name = excelFileHeader.getName();
			this.column = excelFileHeader.getColumn();
			this.combo = excelFileHeader.getCombo()==null?"":excelFileHeader.getCombo();
			this.isExport = true;
			this.fieldType = excelFileHeader.getFieldType() ==null? FileConstant.FIELD_TYPE_STRING: excelFileHeader.getFieldType();
			this.align = excelFileHeader.getAlign();
			this.width = excelFileHeader.getWidth()==0?16:excelFileHeader.getWidth();
			this.format = excelFileHeader.getFormat();
			this.fieldName = excelFileHeader.getFieldName();
		}
		/**
		 * @param colStr
		 * 自定义列属性解析，格式：属性名#值，如：name#项目名称、width#20
		 */
		private void setColByStr(String colStr){
			// Parts without '#' are ignored, as are unknown keys and empty values, so earlier
			// settings stay in place.
			if (colStr == null || colStr.indexOf("#") < 0)
				return;
			String key = colStr.split("#")[0];
			String val = colStr.split("#")[1];
			if (key.equals("name")){
				this.name = val.equals("") ? this.name : val;
			}else if (key.equals("column")){
				this.column = val.equals("") ? this.column : val;
			}else if (key.equals("combo")){
				this.combo = val.equals("") ? this.combo : val;
			}else if (key.equals("isExport")){
				// Only the exact text "false" turns export off; any other non-empty value turns it
				// on.
				this.isExport = val.equals("") ? this.isExport : !(val.equals("false"));
			}else if (key.equals("fieldType")){
				this.fieldType = val.equals("") ? this.fieldType : val;
			}else if (key.equals("align")){
				this.align = val.equals("") ? this.align : val;
			}else if (key.equals("width")){
				// A non-numeric width throws NumberFormatException out of exportFileByAnnoObj.
				this.width = val.equals("") ? this.width : Integer.parseInt(val);
			}else if (key.equals("format")){
				this.format = val.equals("") ? this.format : val;
			}
		}
	}

	public int getStartRow() {
		return startRow;
	}

	/**
	 * Must be set before exporting; the builders read it on each call.
	 */
	public void setStartRow(int startRow) {
		this.startRow = startRow;
	}

	public String getFilepath() {
		return filepath;
	}

	/**
	 * A non-null path switches every export method except exportCustomTxt to writing the file and
	 * returning null.
	 */
	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}
	

}
