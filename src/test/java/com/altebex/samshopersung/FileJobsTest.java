package com.altebex.samshopersung;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The jobs on files (sdkarta "1"), run from the launcher on the demo data. */
@RunWith(RobolectricTestRunner.class)
public class FileJobsTest extends ShopTestSupport {

	@Test
	public void demoDataIsCopiedAndListed() throws Exception {
		write(shopFile("products.xml"), "<products><product><pid>7</pid><name>Kept</name><price>1.00</price></product></products>");
		DemoinvActivity list = loadDemo();
		for (String name : new String[] { "services.xml", "ico.xml", "categories.xml", "odbm.xml", "aimage/d1.jpg", "aimage/d15.jpg" }) {
			assertTrue(name, shopFile(name).isFile());
		}
		assertTrue(shopFile("dimage").isDirectory());
		// A file already there is kept: the list shows its one product, then the three services.
		ListAdapter rows = list.getListAdapter();
		assertEquals(4, rows.getCount());
		assertEquals("Kept", ((Map<?, ?>) rows.getItem(0)).get("name"));
		assertEquals("9999", ((Map<?, ?>) rows.getItem(3)).get("pid"));
	}

	@Test
	public void viewerShowsAProductAndBrowses() {
		DemoinvActivity list = loadDemo();
		assertEquals(11, list.getListAdapter().getCount());
		shadowOf(list.getListView()).performItemClick(1);
		ObrazokTovSDActivity viewer = opened(ObrazokTovSDActivity.class);
		assertEquals("Orange juice", text(viewer, R.id.inputName));
		assertEquals("Price 1.80 / 2.16", text(viewer, R.id.inputPrice));
		assertEquals("Orange juice, 1 l bottle", text(viewer, R.id.inputDesc));
		assertNotNull(((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.obrtov)).getDrawable()).getBitmap());
		click(viewer, R.id.btnnext);
		assertEquals("4", started(ObrazokTovSDActivity.class).getStringExtra("pid"));
		swipe(viewer, -400, 0);
		assertEquals("4", started(ObrazokTovSDActivity.class).getStringExtra("pid"));
		swipe(viewer, 400, 0);
		assertEquals("1", started(ObrazokTovSDActivity.class).getStringExtra("pid"));
		swipe(viewer, 0, -400);
		Intent up = started(ObrazokTovSDActivity.class);
		assertEquals("3", up.getStringExtra("pid"));
		assertEquals("4", up.getStringExtra("IMGCIS"));
		swipe(viewer, 0, 400);
		assertEquals("2", started(ObrazokTovSDActivity.class).getStringExtra("IMGCIS"));
	}

	@Test
	public void viewerSaveAddsTheProductToTheBasket() throws Exception {
		setting(SettingsActivity.DOKHOD, "10.00");
		setting(SettingsActivity.DOKBEZ, "8.00");
		setting(SettingsActivity.DOKMNO, "1.0");
		UlozTovSDActivity form = addForm(1);
		assertEquals("Orange juice", text(form, R.id.inputName));
		assertEquals("1.80", text(form, R.id.inputCep));
		assertEquals("2.16", text(form, R.id.inputPrice));
		assertEquals("20", text(form, R.id.inputDph));
		assertEquals("1", text(form, R.id.inputMnoz));
		click(form, R.id.btnPlus);
		click(form, R.id.btnPlus);
		click(form, R.id.btnMinus);
		click(form, R.id.btnSave);
		settle();
		String[] row = read(shopFile("kosik.csv")).trim().split(";");
		assertArrayEquals(new String[] { "3", "Orange juice", "1.80", "2.16", " ", "2.0", "0", "0", "20" },
				java.util.Arrays.copyOfRange(row, 1, 10));
		totals("3.0", "14.32", "11.60");
		assertTrue(form.isFinishing());
	}

	@Test
	public void infoButtonShowsOneProductWithoutBrowsing() {
		UlozTovSDActivity form = addForm(0);
		click(form, R.id.btninfo);
		ObrazokTovSDActivity viewer = opened(ObrazokTovSDActivity.class);
		assertEquals("Apple juice", text(viewer, R.id.inputName));
		for (int id : new int[] { R.id.btnSave, R.id.btnprev, R.id.btnnext }) {
			assertEquals(View.GONE, viewer.findViewById(id).getVisibility());
		}
		swipe(viewer, -400, 0);
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	static final String BASKET = "11;1;Apple juice;1.50;1.80; ;1.0;0;0;20\n22;3;Orange juice;1.80;2.16; ;2.0;0;0;20\n";

	/** Two rows in the basket, and the totals that they make. */
	void basket() throws Exception {
		write(shopFile("kosik.csv"), BASKET);
		setting(SettingsActivity.DOKHOD, "6.12");
		setting(SettingsActivity.DOKBEZ, "5.10");
		setting(SettingsActivity.DOKMNO, "3.0");
	}

	MojKosikSDActivity openBasket() {
		click(launcher(), R.id.btnVybranyTov);
		return opened(MojKosikSDActivity.class);
	}

	@Test
	public void basketRowIsEditedInPlaceOfTheOldOne() throws Exception {
		basket();
		MojKosikSDActivity basket = openBasket();
		assertEquals(2, basket.getListAdapter().getCount());
		assertEquals("2.0", ((Map<?, ?>) basket.getListAdapter().getItem(1)).get("mnozstvo"));
		assertEquals("Total with VAT 6.12", text(basket, R.id.kosikSdph));
		shadowOf(basket.getListView()).performItemClick(1);
		UpravTovSDActivity edit = opened(UpravTovSDActivity.class);
		assertEquals("Orange juice", text(edit, R.id.inputName));
		assertFalse(edit.findViewById(R.id.inputPrice).isEnabled());
		click(edit, R.id.btnPlus);
		click(edit, R.id.btnSave);
		settle();
		String[] rows = read(shopFile("kosik.csv")).split("\n");
		assertEquals(2, rows.length);
		assertEquals("11;1;Apple juice;1.50;1.80; ;1.0;0;0;20", rows[0]);
		assertTrue(rows[1], rows[1].endsWith(";3;Orange juice;1.80;2.16;  ;3.0;0;0;20"));
		totals("4.0", "8.28", "6.90");
		assertEquals("Quantity 4.0", text(opened(MojKosikSDActivity.class), R.id.kosikMnoz));
	}

	ObjednajKosikSDActivity orderForm() throws Exception {
		basket();
		click(openBasket(), R.id.btnObjednaj);
		return opened(ObjednajKosikSDActivity.class);
	}

	void answer(int button) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Send the basket as an order?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		settle();
	}

	@Test
	public void orderWritesTheBasketToANumberedFile() throws Exception {
		setting(SettingsActivity.DOKLAD, "15");
		setting(SettingsActivity.ICO, "7");
		setting(SettingsActivity.ODBM, "2");
		setting(SettingsActivity.USER_ID, "42");
		ObjednajKosikSDActivity order = orderForm();
		answer(AlertDialog.BUTTON_POSITIVE);
		// No memo file was ever made: the order still holds the header and the rows.
		assertEquals("15;7;2;42;\n" + BASKET, read(shopFile("order15.csv")));
		assertEquals("16", setting(SettingsActivity.DOKLAD));
		totals("0", "0", "0");
		assertEquals("", read(shopFile("kosik.csv")));
		assertEquals("", read(shopFile("kosik_memo.csv")));
		assertTrue(order.isFinishing());
	}

	@Test
	public void orderWithTheMemoAndRefusedOrder() throws Exception {
		write(shopFile("kosik_memo.csv"), "ring twice\n");
		ObjednajKosikSDActivity order = orderForm();
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(order.isFinishing());
		assertFalse(shopFile("order0.csv").exists());
		assertEquals(BASKET, read(shopFile("kosik.csv")));
		assertEquals("6.12", setting(SettingsActivity.DOKHOD));
		order = orderForm();
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("0;0;0;0;\n" + BASKET + "poznamka;\nring twice\n", read(shopFile("order0.csv")));
	}

	@Test
	public void newOrderEmptiesTheBasket() throws Exception {
		basket();
		write(shopFile("kosik_memo.csv"), "ring twice\n");
		setting(SettingsActivity.DOKLAD, "3");
		click(launcher(), R.id.btnNewObj);
		opened(UlozObjSDActivity.class);
		assertEquals("", read(shopFile("kosik.csv")));
		assertEquals("", read(shopFile("kosik_memo.csv")));
		assertEquals("4", setting(SettingsActivity.DOKLAD));
		totals("0", "0", "0");
		OkNewObjActivity ok = opened(OkNewObjActivity.class);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("A new order is open and the basket is empty.", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(ok.isFinishing());
	}

	@Test
	public void settingsHoldEveryKeyAndTheGettersReadThem() {
		assertEquals("1", SettingsActivity.getSDkarta(app));
		assertEquals("www.demo-server.example/androideshop", SettingsActivity.getServerName(app));
		assertEquals("0", SettingsActivity.getDoklad(app));
		assertEquals("pid", SettingsActivity.getOrderByColumn(app));
		assertTrue(SettingsActivity.getOrderDesc(app));
		assertTrue(shadowOf(launcher()).clickMenuItem(R.id.preferences));
		SettingsActivity settings = opened(SettingsActivity.class);
		for (String key : new String[] { "sdkarta", "nickname", "servername", "mojmail", "userid", "druhid", "fir",
				"doklad", "mnozstvo", "hodnota", "hodbez", "userpsw", "username", "cisloodbm", "cisloico", "desc",
				"order_by" }) {
			assertNotNull(key, settings.findPreference(key));
		}
		((ListPreference) settings.findPreference("order_by")).setValue("2");
		((ListPreference) settings.findPreference("sdkarta")).setValue("0");
		((EditTextPreference) settings.findPreference("servername")).setText("127.0.0.1:8085/shop");
		((EditTextPreference) settings.findPreference("druhid")).setText("99");
		((CheckBoxPreference) settings.findPreference("desc")).setChecked(false);
		assertEquals("price", SettingsActivity.getOrderByColumn(app));
		assertEquals("0", SettingsActivity.getSDkarta(app));
		assertEquals("127.0.0.1:8085/shop", SettingsActivity.getServerName(app));
		assertEquals("99", SettingsActivity.getDruhId(app));
		assertFalse(SettingsActivity.getOrderDesc(app));
	}
}
