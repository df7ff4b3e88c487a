/*
 * Tests LocalServices storage through the app's DbUtils database, and checks that a
 * RequestCallBack learns its result class from its type argument.
 */
package com.melteto.driver.core;

import com.melteto.driver.core.exception.HttpException;
import com.melteto.driver.core.http.ResponseInfo;
import com.melteto.driver.core.http.callback.RequestCallBack;
import com.melteto.driver.db.KeyInfo;
import com.melteto.driver.db.LoginItemInfo;
import com.melteto.driver.db.LoginSaveInfo;
import com.melteto.driver.db.SeatJsonInfo;
import com.melteto.driver.service.LocalServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class StorageAndHttpTest {

	@Test
	public void keepsOneRowPerTableAndRunsTheAppsRawUpdates() {
		LocalServices local = new LocalServices(RuntimeEnvironment.getApplication());
		assertNull(local.getKey());
		// A raw update on this table, run before any row is saved, must complete without error.
		DbUtils.create(RuntimeEnvironment.getApplication()).getDatabase()
				.execSQL("update com_melteto_driver_db_LoginSaveInfo set id =?", new Object[] { "1" });

		KeyInfo first = new KeyInfo();
		first.setKey("a");
		local.savekey(first);
		KeyInfo second = new KeyInfo();
		second.setKey("b");
		// The second saved key replaces the first, so getKey returns b.
		local.savekey(second);
		assertEquals("b", local.getKey().getKey());

		LoginItemInfo item = new LoginItemInfo();
		item.setId("2");
		local.saveLoginSuccessInfo(item);
		LoginSaveInfo save = new LoginSaveInfo();
		save.setPhone("13800000002");
		local.saveLoginResultFlag(save);
		DbUtils db = DbUtils.create(RuntimeEnvironment.getApplication());
		// Raw SQL edits the saved rows directly, and the reads below return 102 and 2. That shows
		// LocalServices reads from the tables, not from the objects it was given.
		db.getDatabase().execSQL("update com_melteto_driver_db_LoginItemInfo set _id =?", new Object[] { "102" });
		db.getDatabase().execSQL("update com_melteto_driver_db_LoginSaveInfo set id =?", new Object[] { "2" });
		assertEquals("102", local.getLoginItemInfo().get_id());
		assertEquals("2", local.getLoginItemInfo().getId());
		assertEquals("2", local.getLoginResultFlag().getId());
		assertEquals("13800000002", local.getLoginResultFlag().getPhone());
	}

	@Test
	public void callBackWithoutAClassReadsItsTypeArgument() {
		RequestCallBack<SeatJsonInfo> callback = new RequestCallBack<SeatJsonInfo>() {
			public void onSuccess(ResponseInfo<SeatJsonInfo> responseInfo) {
			}

			public void onFailure(HttpException error, String msg) {
			}
		};
		// The anonymous subclass fixes SeatJsonInfo as its type argument and passes no class, yet
		// getResultType returns SeatJsonInfo.class.
		assertEquals(SeatJsonInfo.class, callback.getResultType());
	}
}
