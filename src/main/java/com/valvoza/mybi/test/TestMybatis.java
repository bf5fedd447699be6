/*
 * Builds a MyBatis session factory from a classpath XML configuration plus JDBC properties, then
 * runs mapped statements against the configured database. init must run first, because it opens
 * the one uncommitted-by-default session that select and insert share through the session field.
 */
package com.valvoza.mybi.test;

import java.io.Reader;
import java.util.List;
import java.util.Properties;

import org.apache.ibatis.io.Resources;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;

public class TestMybatis 
{
	/**
	 * Null until init succeeds; every query method dereferences it.
	 */
	private SqlSession session; 
	private TestMybatis()
	{
		
	}
	
	public static void main(String[] args)throws Exception 
	{
		TestMybatis tm = new TestMybatis();
		// Passed to the builder, these values fill the matching property placeholders in the XML
		// configuration.
		Properties properties = new Properties();
		// System properties (-Djdbc.url=...) point it at another database
		properties.setProperty("jdbc.driver", System.getProperty("jdbc.driver", "oracle.jdbc.driver.OracleDriver"));
		properties.setProperty("jdbc.url", System.getProperty("jdbc.url", "jdbc:oracle:thin:@192.168.1.3:1521:ora10g"));
		properties.setProperty("jdbc.username", System.getProperty("jdbc.username", "mybinew"));
		properties.setProperty("jdbc.password", System.getProperty("jdbc.password", "<PASSWORD>"));
		
		
		tm.init(properties);//构建一个SqlSession
		// Each call commits on its own, so the first row stays saved even if the second insert
		// fails.
		tm.insert("123");

		tm.insert("44");
	}
	 	public void init(Properties prop) 
	 	{
	 		try {
	   
	 		  String resource = "com/valvoza/mybi/test/mybatis-configuration.xml";  
	 		  Reader reader = Resources.getResourceAsReader(resource);  
	 		  SqlSessionFactoryBuilder builder=new SqlSessionFactoryBuilder();  
	 		  SqlSessionFactory factory=builder.build(reader,prop);  
	 		  System.out.println(factory.getConfiguration().getEnvironment());
			  System.out.println(factory + "======");
			  // Auto-commit is off: insert commits each write itself.
			  session = factory.openSession(false);  //从配置文件中构建SqlSession,不自动提交
			  
		} catch (Exception e) {
			// The error is only printed, so session stays null and a later insert throws
			// NullPointerException.
			e.printStackTrace();
		}
		 
	  }
	  
	  
	  public List<Query_log> select()
	  {
		 return session.selectList("com.valvoza.mybi.test.Query_log.select",null);//测试读取数据库数据
	  }
	  
	  public void insert(String content)
	  {
		  // The returned row count is discarded; the commit below makes the write durable.
		  session.update("com.valvoza.mybi.test.Query_log.test",content);
		  session.commit();
	  }
	  
}
