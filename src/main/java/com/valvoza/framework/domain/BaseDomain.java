/*
 * Serves as the superclass for entities passed to the DAO, carrying query-shaping settings beside
 * the entity's own properties: a sort clause, shown, merged, filter and parameter column lists, a
 * custom column expression, and user and role ids. setOrderBy builds a sort clause only from names
 * and directions that pass validation, and isColumnName and isOrderBy check text by character
 * class and word shape. Key access goes by reflection over the property named by primaryKeyName(),
 * "id" here but overridable by subclasses, with a comma-separated name read as a composite key.
 */
package com.valvoza.framework.domain;

import com.valvoza.framework.utils.StringUtil;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BaseDomain implements Serializable{
	private static final Log log = LogFactory.getLog(BaseDomain.class);
	/**
	 * Default key property name, read only through primaryKeyName().
	 */
	private String primaryKeyName="id";
	private String orderBy;
	private String showColumnList;	
	private String mergeColumnList;
	private String auth_userid;
	private String auth_roleid;
	private String filterColumnList; //多选字段，不显示自己
	private String paramColumnList; //参数字段，需要填入参数值
	private String custColExpr;	
	
	public String getFilterColumnList() {
		return filterColumnList;
	}
	public void setFilterColumnList(String filterColumnList) {
		this.filterColumnList = filterColumnList;
	}
	public String getAuth_userid() {
		return auth_userid;
	}
	public void setAuth_userid(String authUserid) {
		auth_userid = authUserid;
	}
	public String getAuth_roleid() {
		return auth_roleid;
	}
	public void setAuth_roleid(String authRoleid) {
		auth_roleid = authRoleid;
	}
	public String getOrderBy() {
		return orderBy;
	}
	public void setOrderBy(String sort,String order){
		// Both lists split on commas and pair by position; a null input, unequal lengths, a name
		// failing isColumnName or a direction other than asc or desc leaves orderBy null. Example:
		// sort "name, t.age" with order "asc, DESC" gives " name asc, t.age DESC", leading space
		// included.
		String orderBy=null;
		if((sort!=null) && (order!=null)){
			String[] cols = sort.split(",");
			String[] ords = order.split(",");
			
			if(cols.length==ords.length){
				orderBy=" ";
				for(int i=0; i<cols.length;i++){
					String col = cols[i].trim();
					String ord = ords[i].trim();
					if(!isColumnName(col) || !("asc".equalsIgnoreCase(ord) || "desc".equalsIgnoreCase(ord))){
						orderBy=null;
						break;
					}
					if(i>0)
						orderBy += ", ";
					
					orderBy +=col+" "+ord;
				}
			}
		}
		this.orderBy = orderBy;
	}
	
	public static boolean isColumnName(String name){
		// Only letters, digits, underscore and dot pass, so "t.age" is accepted while spaces,
		// quotes or parentheses are not.
		if(name.length()==0)
			return false;
		for(int i=0; i<name.length(); i++){
			char c = name.charAt(i);
			if(!Character.isLetterOrDigit(c) && c!='_' && c!='.')
				return false;
		}
		return true;
	}
	
	/**
	 * Whether text is a sort list such as "name, t.age desc": column names as isColumnName allows,
	 * each followed by asc, desc or nothing.
	 */
	public static boolean isOrderBy(String text){
		// Example: "name, t.age desc" splits into ["name"] and ["t.age","desc"] and passes; "name
		// desc x" has three words and fails; an empty text yields one empty name and fails.
		for(String item : text.trim().split("\\s*,\\s*")){
			String[] words = item.split("\\s+");
			if(words.length>2 || !isColumnName(words[0])
					|| (words.length==2 && !("asc".equalsIgnoreCase(words[1]) || "desc".equalsIgnoreCase(words[1]))))
				return false;
		}
		return true;
	}
	
	public String getShowColumnList() {
		return showColumnList;
	}
	public void setShowColumnList(String showColumnList) {
		this.showColumnList = showColumnList;
	}
	public String getMergeColumnList() {
		return mergeColumnList;
	}
	public void setMergeColumnList(String mergeColumnList) {
		this.mergeColumnList = mergeColumnList;
	}
	
	
	public void setSqlGroup(String showColumnList, String mergeColumnList){
		this.showColumnList=showColumnList;
		this.mergeColumnList=mergeColumnList;
	}
	
	
	public String getParamColumnList() {
		return paramColumnList;
	}
	public void setParamColumnList(String paramColumnList) {
		this.paramColumnList = paramColumnList;
	}
	public String getCustColExpr() {
		return custColExpr;
	}
	public void setCustColExpr(String custColExpr) {
		this.custColExpr = custColExpr;
	}
	/**
	 * 返回主键名
	 * @return 单个主键返回字符串(id),联合主键返回逗号分隔的字符串(id,o_code)
	 */
	@Deprecated
	public String primaryKeyName(){
		return primaryKeyName;
	}	
	
	/**
	 * 取得baseDomain对象中primarykeyName对应那个属性的属性值
	 */
	@Deprecated
	public Serializable getPrimaryKeyValue(BaseDomain baseDomain) {
		Serializable idValue=null;
		try{
		// A comma in the key name reads each named property, in name order, into a Serializable
		// array: "id,o_code" gives the id and o_code values.
		if(baseDomain.primaryKeyName().indexOf(",")!=-1){
			String[] pkNames=StringUtil.split(baseDomain.primaryKeyName(),",");
			Serializable[] idValues = new Serializable[pkNames.length];
			int index=0;			
			for(String pkName:pkNames){
				idValues[index++]=(Serializable)PropertyUtils.getProperty(baseDomain, pkName);
			}
			idValue=idValues;
		}else{			
			idValue= (Serializable)PropertyUtils.getProperty(baseDomain, baseDomain.primaryKeyName());					
		}	 if( idValue instanceof String )
			 return ( idValue!=null&&!"".equals(idValue) ) ?idValue : null;
		 else return idValue;
		}catch(IllegalAccessException e){
			e.printStackTrace();
		}catch(InvocationTargetException e){
			e.printStackTrace();
		}catch(NoSuchMethodException e){
			log.error(baseDomain.getClass().getName()+"\ufffd\ufffd\u00fb\ufffd\ufffd"+baseDomain.primaryKeyName()+"\ufffd\ufffd\u04e6\ufffd\ufffd\ufffd\ufffd");
			e.printStackTrace();
		}
		return idValue;
	}
	/**
	 * 把设置baseDomain对应那个属性的属性值
	 */
	@Deprecated
	public void setPrimaryKeyValue(BaseDomain baseDomain, Serializable id) {
		
		// "id" gives setId. getMethod needs the exact runtime class of id as parameter type, so a
		// setter taking a supertype is not found; a composite name yields no method. A null id
		// throws NullPointerException at getClass, which is not caught; other reflection failures
		// print a trace and return normally.
		String setMethodName="set"+primaryKeyName().substring(0,1).toUpperCase()+primaryKeyName().substring(1);
		try {
			Method pkMethod=baseDomain.getClass().getMethod(setMethodName, id.getClass());
			pkMethod.invoke(baseDomain, id);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}	
	}	
	
}
