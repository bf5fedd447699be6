/*
 * Checks that MessageFactory loads the message bundle for a class's package, fills {n} arguments
 * and returns the raw pattern when no arguments are given. A missing key or bundle must throw
 * MissingResourceException.
 */
package com.valvoza.framework.i18n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.MissingResourceException;

import org.junit.Test;

public class MessageTest {

	@Test
	public void readsMessagesBesideTheClassesPackageAndFillsArguments() {
		Message message = MessageFactory.getMessage(MessageTest.class);
		// Ann fills {0} and 3 fills {1}.
		assertEquals("Hello Ann, you have 3 rows", message.getMessage("greeting", "Ann", 3));
		assertEquals("Hello {0}, you have {1} rows", message.getMessage("greeting"));
		assertEquals("It's here", message.getMessage("quoted", "here"));
		try {
			message.getMessage("missing");
			fail();
		} catch (MissingResourceException expected) {
			// getKey names the key that was not found.
			assertEquals("missing", expected.getKey());
		}
		try {
			MessageFactory.getMessage(com.valvoza.framework.util.Pager.class);
			fail();
		} catch (MissingResourceException expected) {
			// com/valvoza/framework/util/message/message does not exist
		}
	}
}
