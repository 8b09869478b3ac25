package com.altebex.samshopersung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The jobs on the web shop server (sdkarta "0"), against the stand-in in stubs/ on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest extends ShopTestSupport {

	Process server;

	@Before
	public void startServer() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ShopServer.java",
				String.valueOf(port), "src/main/assets").redirectErrorStream(true).start();
		String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		assertTrue(line, line.startsWith("ShopServer listening"));
		setting(SettingsActivity.SDKARTA, "0");
		setting(SettingsActivity.SERVER_NAME, "127.0.0.1:" + port + "/androideshop");
		setting(SettingsActivity.NICK_NAME, "anna");
	}

	@After
	public void stopServer() {
		server.destroy();
	}

	ObrazokTovActivity viewer(int row) {
		shadowOf(loadDemo().getListView()).performItemClick(row);
		return opened(ObrazokTovActivity.class);
	}

	@Test
	public void viewerShowsTheServersProductAndBrowses() {
		ObrazokTovActivity viewer = viewer(1);
		assertEquals("Orange juice", text(viewer, R.id.inputName));
		assertEquals("Price2.16", text(viewer, R.id.inputPrice));
		assertEquals("Orange juice, 1 l bottle", text(viewer, R.id.inputDesc));
		assertEquals("Quantity 18", text(viewer, R.id.popisMnoz));
		assertNotNull(((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.obrtov)).getDrawable()).getBitmap());
		click(viewer, R.id.btnprev);
		assertEquals("1", started(ObrazokTovActivity.class).getStringExtra("pid"));
		swipe(viewer, -400, 0);
		assertEquals("4", started(ObrazokTovActivity.class).getStringExtra("pid"));
		swipe(viewer, 0, 400);
		Intent down = started(ObrazokTovActivity.class);
		assertEquals("3", down.getStringExtra("pid"));
		assertEquals("2", down.getStringExtra("IMGCIS"));
	}

	/** Adds goods row i to the server's basket with quantity 1 + plus clicks. */
	UlozTovv2Activity add(int row, int plus) {
		if (row < 8) {
			click(viewer(row), R.id.btnSave);
		} else {
			shadowOf(loadDemo().getListView()).performItemClick(row);
		}
		UlozTovv2Activity form = opened(UlozTovv2Activity.class);
		for (int i = 0; i < plus; i++) {
			click(form, R.id.btnPlus);
		}
		click(form, R.id.btnSave);
		settle();
		return form;
	}

	@Test
	public void saveAddsTheItemToTheServersBasket() {
		click(viewer(1), R.id.btnSave);
		UlozTovv2Activity form = opened(UlozTovv2Activity.class);
		assertEquals("Orange juice", text(form, R.id.inputName));
		assertEquals("1.80", text(form, R.id.inputCep));
		assertEquals("2.16", text(form, R.id.inputPrice));
		assertFalse(form.findViewById(R.id.inputPrice).isEnabled());
		click(form, R.id.btnPlus);
		click(form, R.id.btnSave);
		settle();
		assertTrue(form.isFinishing());
		totals("2", "4.32", "3.60");
		// The free item takes the seller's price, net and gross following each other.
		shadowOf(loadDemo().getListView()).performItemClick(10);
		form = opened(UlozTovv2Activity.class);
		assertTrue(form.findViewById(R.id.inputPrice).isEnabled());
		type(form, R.id.inputCep, "", R.id.inputMnoz);
		type(form, R.id.inputCep, "10", R.id.inputMnoz);
		assertEquals("12.00", text(form, R.id.inputPrice));
		type(form, R.id.inputPrice, "6.00", R.id.inputMnoz);
		assertEquals("5.00", text(form, R.id.inputCep));
		click(form, R.id.btnPlus);
		click(form, R.id.btnSave);
		settle();
		totals("4", "16.32", "13.60");
	}

	MojKosikActivity basket() {
		click(launcher(), R.id.btnVybranyTov);
		return opened(MojKosikActivity.class);
	}

	@Test
	public void basketRowIsEditedAndDeletedOnTheServer() {
		add(1, 0);
		add(10, 0);
		MojKosikActivity basket = basket();
		assertEquals(2, basket.getListAdapter().getCount());
		assertEquals("Orange juice", ((Map<?, ?>) basket.getListAdapter().getItem(0)).get("name"));
		assertEquals("Total with VAT 2.16", text(basket, R.id.kosikSdph));
		shadowOf(basket.getListView()).performItemClick(0);
		UpravTovActivity edit = opened(UpravTovActivity.class);
		assertEquals("Orange juice", text(edit, R.id.inputName));
		assertEquals("1", text(edit, R.id.inputMnoz));
		click(edit, R.id.btnPlus);
		click(edit, R.id.btnSave);
		settle();
		totals("3", "4.32", "3.60");
		basket = opened(MojKosikActivity.class);
		assertEquals("2.0", ((Map<?, ?>) basket.getListAdapter().getItem(0)).get("mnozstvo"));

		shadowOf(basket.getListView()).performItemClick(1);
		edit = opened(UpravTovActivity.class);
		assertEquals("Free item", text(edit, R.id.inputName));
		assertTrue(edit.findViewById(R.id.inputPrice).isEnabled());
		// An emptied price leaves the other one; a comma is a decimal point; VAT 5 is 5 %.
		type(edit, R.id.inputCep, "", R.id.inputMnoz);
		type(edit, R.id.inputPrice, "", R.id.inputMnoz);
		((TextView) edit.findViewById(R.id.inputDph)).setText("5");
		type(edit, R.id.inputCep, "10,0", R.id.inputMnoz);
		assertEquals("10.50", text(edit, R.id.inputPrice));
		click(edit, R.id.btnDelete);
		settle();
		assertTrue(edit.isFinishing());
		basket = basket();
		assertEquals(1, basket.getListAdapter().getCount());
		assertEquals("Orange juice", ((Map<?, ?>) basket.getListAdapter().getItem(0)).get("name"));
	}

	@Test
	public void detailsAreFetchedInTheBackground() throws Exception {
		add(1, 0);
		shadowOf(loadDemo().getListView()).performItemClick(1);
		Intent item = started(ObrazokTovActivity.class);
		ObrazokTovActivity viewer = Robolectric.buildActivity(ObrazokTovActivity.class, item).setup().get();
		UlozTovv2Activity form = Robolectric.buildActivity(UlozTovv2Activity.class,
				new Intent(app, UlozTovv2Activity.class).putExtras(item)).setup().get();
		UpravTovActivity edit = Robolectric.buildActivity(UpravTovActivity.class,
				new Intent(app, UpravTovActivity.class).putExtra("cat", "0")).setup().get();
		// Save tapped while the row is still loading.
		click(edit, R.id.btnSave);
		background.runAll();
		// What the screens show must have come before the server went away.
		server.destroy();
		server.waitFor();
		settle();
		assertEquals("Orange juice", text(viewer, R.id.inputName));
		assertEquals("Orange juice", text(form, R.id.inputName));
		assertEquals("Orange juice", text(edit, R.id.inputName));
	}

	@Test
	public void answersWithoutSuccessLeaveTheSettingsAndTheScreen() {
		setting(SettingsActivity.DOKHOD, "9.99");
		// A basket row that the server doesn't hold.
		assertEquals(0, basket().getListAdapter().getCount());
		Intent row = new Intent(app, UpravTovActivity.class).putExtra("cat", "0");
		UpravTovActivity edit = Robolectric.buildActivity(UpravTovActivity.class, row).setup().get();
		settle();
		assertEquals("", text(edit, R.id.inputName));
		click(edit, R.id.btnSave);
		settle();
		assertFalse(edit.isFinishing());
		// No server at all.
		DemoinvActivity list = loadDemo();
		server.destroy();
		shadowOf(list.getListView()).performItemClick(2);
		ObrazokTovActivity viewer = opened(ObrazokTovActivity.class);
		assertEquals("", text(viewer, R.id.inputName));
		click(viewer, R.id.btnSave);
		UlozTovv2Activity form = opened(UlozTovv2Activity.class);
		click(form, R.id.btnSave);
		settle();
		assertFalse(form.isFinishing());
		assertEquals("9.99", setting(SettingsActivity.DOKHOD));
	}
}
