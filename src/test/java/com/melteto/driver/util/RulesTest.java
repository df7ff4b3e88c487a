/*
 * Plain JUnit checks, with no activity or server, of the URL signing in Service and of the phone
 * and ID-card validators in StringUtil.
 */
package com.melteto.driver.util;

import com.melteto.driver.service.Service;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RulesTest {

	@Test
	public void signsTheQueryInTheOrderGivenWithTwoMd5Rounds() {
		// The given parameters keep their order, and app_id, app_version, key and then secret
		// follow them; the values are UTF-8 percent-encoded with the space as '+'.
		assertEquals("http://host/api?name=%E5%BC%A0+%E4%B8%89&tel=13800000001&app_id=1&app_version=V1.2.3"
				+ "&key=k9&secret=add9ee326e9cf02598dc95fed2faeec2",
				Service.getInstance().getSignedUrl(new String[] { "name", "tel" }, new String[] { "张 三", "13800000001" },
						"k9", "http://host/api"));
	}

	@Test
	public void acceptsMainlandMobilesOnly() {
		assertTrue(StringUtil.isMobileNO("19912345678"));
		// The second digit is checked as well: a 12 prefix fails, and so do 10- and 12-digit
		// numbers.
		assertFalse(StringUtil.isMobileNO("12912345678"));
		assertFalse(StringUtil.isMobileNO("1391234567"));
		assertFalse(StringUtil.isMobileNO("139123456789"));
	}

	@Test
	public void acceptsIdCardsOfFifteenOrEighteenCharacters() {
		// Fifteen or eighteen characters are accepted; only an 18-character number may end in X,
		// never Y, and a letter in front is refused.
		assertTrue(StringUtil.isIdCard("530102800101123"));
		assertTrue(StringUtil.isIdCard("53010219800101123X"));
		assertTrue(StringUtil.isIdCard("530102198001011237"));
		assertFalse(StringUtil.isIdCard("5301021980010112"));
		assertFalse(StringUtil.isIdCard("53010219800101123Y"));
		assertFalse(StringUtil.isIdCard("X30102198001011237"));
	}
}
