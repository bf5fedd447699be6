/*
 * MyBatis Configuration filled through setter injection. setMapperLocations parses each mapper XML
 * resource into this configuration, in array order. setPlugins registers each interceptor in turn.
 */
package com.valvoza.framework.mybatis;

import java.io.IOException;

import org.apache.ibatis.builder.xml.XMLMapperBuilder;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.session.Configuration;
import org.springframework.core.io.Resource;

/**
 * MyBatis配置，与默认SqlSessionFactory使用相同的mapper文件和插件，供动态连接
 * (BaseServiceImpl.bulidDynamicService)设置自己的Environment；在Spring中声明为prototype，
 * 每次取得的都是新的配置。
 */
public class DynamicSqlSessionConfiguration extends Configuration {

	public void setMapperLocations(Resource[] mapperLocations) throws IOException {
		for (Resource mapperLocation : mapperLocations) {
			// Passing the configuration's own fragment map lets <sql> fragments from one mapper
			// file be shared with the others.
			new XMLMapperBuilder(mapperLocation.getInputStream(), this, mapperLocation.toString(),
					getSqlFragments()).parse();
		}
	}

	public void setPlugins(Interceptor[] plugins) {
		for (Interceptor plugin : plugins) {
			addInterceptor(plugin);
		}
	}
}
