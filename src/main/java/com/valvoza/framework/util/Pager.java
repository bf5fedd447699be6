/*
 * Holds one page of query results together with its paging arithmetic, and renders them as JSON
 * for a browser. The constructors take the requested page and the total record count. They derive
 * the page count from the page size, which is either the AppConstant default or a caller value,
 * and clamp the page into range; the optional collection holds the current page's rows.
 * getPager2JsonStr turns that state into an HTML strip of Home/Prev/Next/Last controls in English
 * or Chinese, whose links call a JavaScript function by name, and pairs it with the rows.
 * getPager2Json and toEasyUiJson produce other JSON shapes, and the setters change single fields
 * without recomputing derived values.
 */
package com.valvoza.framework.util;

import java.io.Serializable;
import java.util.Collection;

import net.sf.json.JSONObject;

public class Pager<T> implements Serializable {
	private int currentPage; // 当前页
	private int totalPage; // 总页数
	private int totalRecord; // 总记录数
	private int pageSize; // 每页记录数
	private boolean hasFirst;
	private boolean hasNext;
	private boolean hasPrevious;
	private boolean hasLast;
	private int startRecord;

	/**
	 * Name of the JavaScript function written into every page link as name(page); getPager2JsonStr
	 * falls back to "cx" and stores whichever value it used, so that value stays on the instance.
	 */
	private String queryFun; // 查询分页数据的查询函数名称

	private Collection<T> pagedata; // 具体的分页数据

	public Pager() {
	}

	/**
	 * 基本构造器，设置总页数、总记录数，以及当前页（自动检查当前页的有效性）
	 * 
	 * @param currentPage
	 * @param totalRecord
	 */
	public Pager(int currentPage, int totalRecord) {
		this.pageSize = AppConstant.PAGESIZE;
		this.totalRecord = totalRecord;
		// Ceiling division in integers: 25 records at 10 per page give 24/10+1 = 3. 0 records give
		// -1/10+1 = 1, because int division truncates toward zero, so the clamp below then forces
		// page 1. A page size of zero throws ArithmeticException.
		this.totalPage = (totalRecord - 1) / this.pageSize + 1;

		// 修正当前页为有效值范围
		if (currentPage < 1)
			this.currentPage = 1;
		else if (currentPage > this.totalPage)
			this.currentPage = this.totalPage;
		else
			this.currentPage = currentPage;
	}

	/**
	 * 使用自定义分页长度大小的构造器
	 * 
	 * @param currentPage
	 * @param totalRecord
	 * @param pagesize
	 */
	public Pager(int currentPage, int totalRecord, int pagesize) {
		// Same rules as the two-argument constructor, but the caller's size must be positive; zero
		// throws ArithmeticException in the division below.
		this.pageSize = pagesize;
		this.totalRecord = totalRecord;
		this.totalPage = (totalRecord - 1) / this.pageSize + 1;

		// 修正当前页为有效值范围
		if (currentPage < 1)
			this.currentPage = 1;
		else if (currentPage > this.totalPage)
			this.currentPage = this.totalPage;
		else
			this.currentPage = currentPage;
	}

	/**
	 * 构造器，设置总页数、总记录数集合，以及当前页（自动检查当前页的有效性）
	 * 
	 * @param currentPage
	 * @param argTotalRecord
	 * @param argCollPagedata
	 */
	public Pager(int currentPage, int argTotalRecord,
			Collection<T> argCollPagedata) {
		// Delegates so the page count and clamping are done before the rows are attached; the
		// collection reference is stored as passed.
		this(currentPage, argTotalRecord);
		this.pagedata = argCollPagedata;
	}

	/**
	 * 构造器，设置总页数、总记录数集合，以及当前页（自动检查当前页的有效性），以及自定义的分页长度大小
	 * 
	 * @param currentPage
	 * @param argTotalRecord
	 * @param argCollPagedata
	 * @param argPagesize
	 */
	public Pager(int currentPage, int argTotalRecord,
			Collection<T> argCollPagedata, int argPagesize) {
		// Same as above, with the custom page size going through the three-argument constructor.
		this(currentPage, argTotalRecord, argPagesize);
		this.pagedata = argCollPagedata;
	}

	/**
	 * 将EasyUI DataGrid的分页信息转换成Json（弃用）
	 * 
	 * @return
	 */
	@Deprecated
	public String toEasyUiJson() {
		JSONObject jsonObj = new JSONObject();

		// total is the whole record count, not this page's size, while rows is only the current
		// page's collection.
		jsonObj.put("total", this.getTotalRecord());
		jsonObj.put("rows", this.getPagedata());

		return jsonObj.toString();
	}

	/**
	 * Overwrites queryFun on the instance before rendering, so later calls to the one-argument
	 * form reuse this name.
	 */
	public String getPager2JsonStr(String i18n, String queryFun) { // queryFun表示操作名称，如pageParking
		this.queryFun = queryFun;
		return getPager2JsonStr(i18n);
	}

	public String getPager2JsonStr(String i18n) {
		StringBuffer pageInfo = new StringBuffer();
		int fromNum = 0; // fromNum表示第几条记录
		int toNum = 0;// toNum表示当前的结束记录
		int nexPage = this.currentPage + 1;// nexPage表示下一页
		int prePage = this.currentPage - 1;// prePage表示上一页
		if (this.queryFun == null) {
			this.queryFun = "cx";
		}
		// Only the exact value "en" selects English labels; null or any other value falls through
		// to the Chinese labels in the else branch.
		if (i18n != null && i18n.equals("en")) {

			// Tested before totalPage == 1 because a zero count also yields a page count of 1;
			// here the label reads 0/0 and no control is a link.
			if (this.totalRecord == 0) {
				pageInfo.append("Total&nbsp;" + this.totalRecord
						+ "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
				pageInfo.append("Home&nbsp;&nbsp;");// 首页
				pageInfo.append("Prev&nbsp;&nbsp;");// 上一页
				pageInfo.append("Next&nbsp;&nbsp;");// 下一页
				pageInfo.append("Last&nbsp;&nbsp;");// 末页

				pageInfo.append("&nbsp;&nbsp;&nbsp;Page&nbsp;" + "0/0");
			} else if (this.totalPage == 1) { // 如果总页数为1，则只显示X条记录&nbsp;&nbsp;&nbsp;&nbsp;,Page&nbsp;1/1
				// Single page: every control stays plain text because there is no other page to
				// reach.
				fromNum = 1;
				toNum = this.totalRecord;
				pageInfo.append("Total&nbsp;" + this.totalRecord
						+ "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
				pageInfo.append("Home&nbsp;&nbsp;");// 首页
				pageInfo.append("Prev&nbsp;&nbsp;");// 上一页
				pageInfo.append("Next&nbsp;&nbsp;");// 下一页
				pageInfo.append("Last&nbsp;&nbsp;");// 末页
				pageInfo.append("&nbsp;&nbsp;&nbsp;Page&nbsp;"
						+ this.currentPage + "/" + this.totalPage);
			} else if (this.currentPage == this.totalPage) { // 如果当前页为最后一页则把首页 上一页 连接加上
																// 显示X条记录&nbsp;&nbsp;&nbsp;&nbsp;,
																// Home&nbsp;Prev,Page&nbsp;2/2
																// ,
				fromNum = (this.currentPage - 1) * this.pageSize + 1;
				toNum = this.totalRecord;
				pageInfo.append("Total&nbsp;" + this.totalRecord
						+ "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
				// queryFun is inserted verbatim into an unquoted href, so it must be a bare
				// function name. For example, "pageParking" on page 3 of 3 gives pageParking(1)
				// for Home and pageParking(2) for Prev, while Next and Last stay plain.
				pageInfo.append("<a href=javascript:" + queryFun
						+ "(1)>Home</a>&nbsp;&nbsp;");// 首页
				pageInfo.append("<a href=javascript:" + queryFun + "(" + prePage
						+ ")>Prev</a>&nbsp;&nbsp;");// 上一页
				// 已是最后一页，下一页和末页不可用
				pageInfo.append("Next&nbsp;&nbsp;");// 下一页
				pageInfo.append("Last&nbsp;&nbsp;");// 末页
				pageInfo.append("&nbsp;&nbsp;&nbsp;Page&nbsp;"
						+ this.currentPage + "/" + this.totalPage);
			} else if (this.currentPage <= 1) { // 当前页小于1时 则 只显示下一页和末页
												// 显示X条记录&nbsp;&nbsp;&nbsp;&nbsp;, Home&nbsp;Prev &nbsp;,
												// Next&nbsp;Last,Page&nbsp;2/2 ,
				fromNum = 1;
				toNum = this.pageSize;
				pageInfo.append("Total&nbsp;" + this.totalRecord
						+ "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
				// Reached when currentPage is 1, or below 1, which only a setter can produce, and
				// more pages follow; with 5 pages, Next calls queryFun(2) and Last calls
				// queryFun(5).
				pageInfo.append("Home&nbsp;&nbsp;");// 首页
				pageInfo.append("Prev&nbsp;&nbsp;");// 上一页
				pageInfo.append("<a href=javascript:" + queryFun + "(" + nexPage
						+ ")>Next</a>&nbsp;&nbsp;");// 下一页
				pageInfo.append("<a href=javascript:" + queryFun + "("
						+ this.totalPage + ")>Last</a>&nbsp;&nbsp;");// 末页
				pageInfo.append("&nbsp;&nbsp;&nbsp;Page&nbsp;"
						+ this.currentPage + "/" + this.totalPage);
			} else { // 显示all&nbsp;&nbsp;&nbsp;&nbsp;,
						// Home&nbsp;Prev&nbsp;Next&nbsp;Last,page&nbsp;2/2
				fromNum = (this.currentPage - 1) * this.pageSize + 1;
				toNum = this.currentPage * this.pageSize;
				pageInfo.append("Total&nbsp;" + this.totalRecord
						+ "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
				// Middle page: all four controls are links, so page 4 of 9 links to 1, 3, 5 and 9.
				pageInfo.append("<a href=javascript:" + queryFun
						+ "(1)>Home</a>&nbsp;&nbsp;");// 首页
				pageInfo.append("<a href=javascript:" + queryFun + "(" + prePage
						+ ")>Prev</a>&nbsp;&nbsp;");// 上一页
				pageInfo.append("<a href=javascript:" + queryFun + "(" + nexPage
						+ ")>Next</a>&nbsp;&nbsp;");// 下一页
				pageInfo.append("<a href=javascript:" + queryFun + "("
						+ this.totalPage + ")>Last</a>&nbsp;&nbsp;");// 末页
				pageInfo.append("&nbsp;&nbsp;&nbsp;page&nbsp;"
						+ this.currentPage + "/" + this.totalPage);
			}
		} else {
			// Chinese labels, with the same branch order and link targets as the English block
			// above; only the label text and spacing differ.
			if (this.totalRecord == 0) {
				pageInfo.append("共" + this.totalRecord + "条&nbsp; ");
				pageInfo.append("首页&nbsp;");// 首页
				pageInfo.append("上一页&nbsp;");// 上一页
				pageInfo.append("下一页&nbsp;");// 下一页
				pageInfo.append("末页&nbsp;");// 末页
				pageInfo.append("第0/0页");
			} else if (this.totalPage == 1) { // 如果总页数为1，则只显示X条记录&nbsp;&nbsp;&nbsp;&nbsp;,Page&nbsp;1/1
				fromNum = 1;
				toNum = this.totalRecord;
				pageInfo.append("共" + this.totalRecord + "条&nbsp;");
				pageInfo.append("首页&nbsp;");// 首页
				pageInfo.append("上一页&nbsp;");// 上一页
				pageInfo.append("下一页&nbsp;");// 下一页
				pageInfo.append("末页&nbsp;");// 末页
				pageInfo.append("第" + this.currentPage + "/" + this.totalPage
						+ "页");
			} else if (this.currentPage == this.totalPage) { // 如果当前页为最后一页则把首页 上一页 连接加上
																// 显示X条记录&nbsp;&nbsp;&nbsp;&nbsp;,
																// Home&nbsp;Prev,Page&nbsp;2/2
																// ,
				fromNum = (this.currentPage - 1) * this.pageSize + 1;
				toNum = this.totalRecord;
				pageInfo.append("共" + this.totalRecord + "条&nbsp;");
				pageInfo.append("<a href=javascript:" + queryFun
						+ "(1)>首页</a>&nbsp;");// 首页
				pageInfo.append("<a href=javascript:" + queryFun + "(" + prePage
						+ ")>上一页</a>&nbsp;");// 上一页
				// 已是最后一页，下一页和末页不可用
				pageInfo.append("下一页&nbsp;");// 下一页
				pageInfo.append("末页&nbsp;");// 末页
				pageInfo.append("第" + this.currentPage + "/" + this.totalPage
						+ "页");
			} else if (this.currentPage <= 1) { // 当前页小于1时 则 只显示下一页和末页
												// 显示X条记录&nbsp;&nbsp;&nbsp;&nbsp;, Home&nbsp;Prev &nbsp;,
												// Next&nbsp;Last,Page&nbsp;2/2 ,
				fromNum = 1;
				toNum = this.pageSize;
				pageInfo.append("共" + this.totalRecord + "条&nbsp;");
				pageInfo.append("首页&nbsp;");// 首页
				pageInfo.append("上一页&nbsp;");// 上一页
				pageInfo.append("<a href=javascript:" + queryFun + "(" + nexPage
						+ ")>下一页</a>&nbsp;");// 下一页
				pageInfo.append("<a href=javascript:" + queryFun + "("
						+ this.totalPage + ")>末页</a>&nbsp;");// 末页
				pageInfo.append("第" + this.currentPage + "/" + this.totalPage
						+ "页");
			} else { // 显示all&nbsp;&nbsp;&nbsp;&nbsp;,
						// Home&nbsp;Prev&nbsp;Next&nbsp;Last,page&nbsp;2/2
				fromNum = (this.currentPage - 1) * this.pageSize + 1;
				toNum = this.currentPage * this.pageSize;
				pageInfo.append("共" + this.totalRecord + "条&nbsp;");
				pageInfo.append("<a href=javascript:" + queryFun
						+ "(1)>首页 </a>&nbsp;");// 首页
				pageInfo.append("<a href=javascript:" + queryFun + "(" + prePage
						+ ")>上一页</a>&nbsp;");// 上一页
				pageInfo.append("<a href=javascript:" + queryFun + "(" + nexPage
						+ ")>下一页</a>&nbsp;");// 下一页
				pageInfo.append("<a href=javascript:" + queryFun + "("
						+ this.totalPage + ")>末页</a>&nbsp;");// 末页
				pageInfo.append("第" + this.currentPage + "/" + this.totalPage
						+ "页");
			}

		}

		// The result carries two keys: datapage with the HTML strip and datalist with the current
		// rows.
		JSONObject jsonObj = new JSONObject();

		// put the pager info first
		jsonObj.put("datapage", pageInfo.toString());

		// put the current page data list
		jsonObj.put("datalist", this.getPagedata());

		return jsonObj.toString();

	}

	/**
	 * 将当前Pager对象和数据集合转换成Json字符串
	 * 
	 * @return
	 */
	public String getPager2Json() {
		// The pager value is a string assembled by hand with unquoted keys, such as
		// {totalRecord:25,totalPage:3,currentPage:2,pageSize:10}, placed next to datalist holding
		// the rows.
		JSONObject jsonObj = new JSONObject();

		// put the pager info first
		jsonObj.put("pager", "{totalRecord:" + this.totalRecord
				+ ",totalPage:" + this.totalPage + ",currentPage:"
				+ this.currentPage + ",pageSize:" + this.pageSize + "}");

		// put the current page data list
		jsonObj.put("datalist", this.getPagedata());

		return jsonObj.toString();

	}

	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * Plain setters like this one skip the clamping and recomputation the constructors do. After
	 * setTotalRecord or setPageSize, the stored totalPage stays as it was until it is set too.
	 */
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public int getTotalRecord() {
		return totalRecord;
	}

	public void setTotalRecord(int totalRecord) {
		this.totalRecord = totalRecord;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * Computed from currentPage rather than read from a stored field; true from page 2 on.
	 */
	public boolean isHasFirst() {
		return (this.currentPage > 1);
	}

	public void setHasFirst(boolean hasFirst) {
		this.hasFirst = hasFirst;
	}

	/**
	 * True while at least one page follows; with currentPage 3 and totalPage 3 it is false.
	 */
	public boolean isHasNext() {
		return currentPage < totalPage;
	}

	public void setHasNext(boolean hasNext) {
		this.hasNext = hasNext;
	}

	/**
	 * Previous and first share one condition, as do last and next below.
	 */
	public boolean isHasPrevious() {
		return this.isHasFirst();
	}

	public void setHasPrevious(boolean hasPrevious) {
		this.hasPrevious = hasPrevious;
	}

	public boolean isHasLast() {
		return this.isHasNext();
	}

	public void setHasLast(boolean hasLast) {
		this.hasLast = hasLast;
	}

	/**
	 * startRecord is only set through its setter; no constructor derives it from currentPage.
	 */
	public int getStartRecord() {
		return startRecord;
	}

	public void setStartRecord(int startRecord) {
		this.startRecord = startRecord;
	}

	/**
	 * Null when the instance was built without a collection and setPagedata was never called.
	 */
	public Collection<T> getPagedata() {
		return pagedata;
	}

	public void setPagedata(Collection<T> pagedata) {
		this.pagedata = pagedata;
	}

}
