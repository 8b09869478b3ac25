package com.altebex.samshopersung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher and the screens that its buttons and menu items open. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends ShopTestSupport {

	private void opensFromLauncher(String sdkarta, Class<? extends Activity> basket) {
		setting(SettingsActivity.SDKARTA, sdkarta);
		MainScreenActivity main = launcher();
		click(main, R.id.btnVyberTov);
		started(DemoinvActivity.class);
		click(main, R.id.btnVybranyTov);
		started(basket);
		click(main, R.id.btnNewObj);
		started(UlozObjSDActivity.class);
		assertTrue(shadowOf(main).clickMenuItem(R.id.preferences));
		started(SettingsActivity.class);
		assertTrue(shadowOf(main).clickMenuItem(R.id.demoitems));
		Intent demo = started(InvsetActivity.class);
		assertEquals("1", demo.getStringExtra("page"));
	}

	@Test
	public void launcherOpensTheFileScreens() {
		opensFromLauncher("1", MojKosikSDActivity.class);
	}

	@Test
	public void launcherOpensTheWebBasket() {
		opensFromLauncher("0", MojKosikActivity.class);
	}
}
