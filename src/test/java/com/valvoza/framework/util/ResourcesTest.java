/*
 * Checks that values are read from classpath properties files through Resources, PropUtil and
 * AppConstant, and that the daf_ files of a folder are merged into one map.
 */
package com.valvoza.framework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Map;

import org.junit.Test;

public class ResourcesTest {

	@Test
	public void readsKeysOfPropertiesFilesOnTheClasspath() {
		assertEquals("20", Resources.instance("resource").getAttributeValue("pager.pagesize"));
		assertEquals(20, AppConstant.PAGESIZE);
		assertEquals("mysql", AppConstant.CURRENT_DB_TYPE);
		assertEquals("org.mariadb.jdbc.Driver", PropUtil.getValueByKey("jdbc", "driver"));
		assertEquals("files", Resources.getResourceBundle("resource").getString("filepath"));
		// A missing key or a missing file returns null rather than throwing.
		assertNull(PropUtil.getValueByKey("jdbc", "no.such.key"));
		assertNull(PropUtil.getValueByKey("no_such_file", "driver"));
	}

	@Test
	public void mergesEveryPrefixedFileOfAFolder() throws Exception {
		File dir = new File(getClass().getResource("/com/valvoza/appcase").toURI());
		Map<String, String> daf = Resources.getAllAttributesByResourceList("daf_", dir.getPath(), "com.valvoza.appcase");
		assertEquals("DEPT@res_org&org#res_dept&dept", daf.get("com.valvoza.test.Grid.selectAuth"));
		// Both statements map to the same rule; the folder's files give two keys in all, and a
		// missing folder gives an empty map.
		assertEquals(daf.get("com.valvoza.test.Grid.selectAuth"), daf.get("com.valvoza.test.Grid.selectAuthMark"));
		assertEquals(2, daf.size());
		assertTrue(Resources.getAllAttributesByResourceList("daf_", dir.getPath() + "/missing", null).isEmpty());
	}
}
