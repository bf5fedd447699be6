package com.valvoza.framework.file;

import java.io.InputStream;
import java.util.List;

/***
 * 
 * @param <T>
 * 
 *  文件导出接口类
 */
public interface FileExport<T> {

    /**
     * 导出文件
     * 
     * @param objs
     *            List
     * @param fileName
     *            String
     * @param expType
     *            String
     * @return InputStream
     * @throws Exception
     *             Exception
     */
    InputStream exportFile(List<T> objs, String fileName, String expType) throws Exception;

    /**
     * 导出文本文件
     * 
     * @param objs
     *            List
     * @param fileName
     *            String
     * @param separator
     *            String
     * @param encoding
     *            String
     * @return InputStream
     * @throws Exception
     *             Exception
     */
    InputStream exportTxtFile(List<T> objs, String fileName, String separator, String encoding) throws Exception;

    /**
     * 导出自定义文本
     * 
     * @param content
     *            String
     * @return InputStream
     * @throws Exception
     *             Exception
     */
    InputStream exportCustomTxt(String content) throws Exception;

}
