package com.altebex.samshopersung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules that the file jobs rest on: prices, what may be edited, numbering, error paths. */
@RunWith(RobolectricTestRunner.class)
public class FileRulesTest extends ShopTestSupport {

	boolean editable(Activity form) {
		return form.findViewById(R.id.inputName).isEnabled() && form.findViewById(R.id.inputCep).isEnabled()
				&& form.findViewById(R.id.inputPrice).isEnabled();
	}

	@Test
	public void freeItemIsEditableAndItsPricesFollowTheVat() throws Exception {
		UlozTovSDActivity form = addForm(10);
		assertEquals("Add a free item", form.getTitle().toString());
		assertTrue(editable(form));
		// An emptied price leaves the other one; a comma is a decimal point; VAT 5 is 5 %.
		type(form, R.id.inputCep, "", R.id.inputMnoz);
		type(form, R.id.inputPrice, "", R.id.inputMnoz);
		((TextView) form.findViewById(R.id.inputDph)).setText("5");
		type(form, R.id.inputPrice, "10,50", R.id.inputMnoz);
		assertEquals("10.00", text(form, R.id.inputCep));
		((TextView) form.findViewById(R.id.inputDph)).setText("20");
		type(form, R.id.inputCep, "10", R.id.inputMnoz);
		assertEquals("12.00", text(form, R.id.inputPrice));
		type(form, R.id.inputPrice, "6.00", R.id.inputMnoz);
		assertEquals("5.00", text(form, R.id.inputCep));
		// An emptied quantity saves nothing.
		type(form, R.id.inputMnoz, "", R.id.inputName);
		click(form, R.id.btnSave);
		settle();
		assertFalse(shopFile("kosik.csv").exists());
		type(form, R.id.inputMnoz, "1", R.id.inputName);
		// A ';' would split the row into more columns.
		type(form, R.id.inputName, "Repair; fast", R.id.inputMnoz);
		click(form, R.id.btnSave);
		settle();
		assertTrue(read(shopFile("kosik.csv")).endsWith(";9999;Repair, fast;5.00;6.00; ;1;1;0;20\n"));
		assertEquals("6.00", setting(SettingsActivity.DOKHOD));
	}

	@Test
	public void editedFreeItemKeepsItsRowUntilTheNewOneIsWhole() throws Exception {
		String row = "33;9999;Repair;10.00;10.50; ;1.0;1;0;5\n";
		write(shopFile("kosik.csv"), row);
		setting(SettingsActivity.DOKHOD, "10.50");
		setting(SettingsActivity.DOKBEZ, "10.00");
		setting(SettingsActivity.DOKMNO, "1.0");
		click(launcher(), R.id.btnVybranyTov);
		shadowOf(opened(MojKosikSDActivity.class).getListView()).performItemClick(0);
		UpravTovSDActivity edit = opened(UpravTovSDActivity.class);
		type(edit, R.id.inputPrice, "", R.id.inputMnoz);
		type(edit, R.id.inputCep, "20,00", R.id.inputMnoz);
		assertEquals("21.00", text(edit, R.id.inputPrice));
		// Without a quantity the new row can't be counted, and the old one stays.
		type(edit, R.id.inputMnoz, "", R.id.inputName);
		click(edit, R.id.btnSave);
		settle();
		assertEquals(row, read(shopFile("kosik.csv")));
		totals("1.0", "10.50", "10.00");
		type(edit, R.id.inputMnoz, "1.0", R.id.inputName);
		// An empty name keeps its column.
		type(edit, R.id.inputName, "", R.id.inputMnoz);
		click(edit, R.id.btnSave);
		settle();
		assertTrue(read(shopFile("kosik.csv")).matches("\\d+;9999; ;20.00;21.00;  ;1.0;1;0;5\n"));
		totals("1.0", "21.00", "20.00");
	}

	/** Sends the basket as an order from the launcher's basket button. */
	void order(MainScreenActivity main) {
		click(main, R.id.btnVybranyTov);
		click(opened(MojKosikSDActivity.class), R.id.btnObjednaj);
		opened(ObjednajKosikSDActivity.class);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	@Test
	public void orderNumberThatIsNoNumberKeepsTheBasket() throws Exception {
		String row = "11;1;Apple juice;1.50;1.80; ;1.0;0;0;20\n";
		write(shopFile("kosik.csv"), row);
		setting(SettingsActivity.DOKHOD, "1.80");
		setting(SettingsActivity.DOKLAD, "A7");
		MainScreenActivity main = launcher();
		order(main);
		assertFalse(shopFile("orderA7.csv").exists());
		click(main, R.id.btnNewObj);
		opened(UlozObjSDActivity.class);
		assertEquals(row, read(shopFile("kosik.csv")));
		assertEquals("1.80", setting(SettingsActivity.DOKHOD));
		assertEquals("A7", setting(SettingsActivity.DOKLAD));
	}

	@Test
	public void servicesAndProductsKeepTheirPricesUnlessDruhid99UnlocksThem() {
		UlozTovSDActivity service = addForm(8);
		assertEquals("Add a service", service.getTitle().toString());
		assertEquals(android.view.View.GONE, service.findViewById(R.id.btninfo).getVisibility());
		assertFalse(editable(service));
		click(service, R.id.btnCena);
		assertFalse(service.findViewById(R.id.inputPrice).isEnabled());
		assertEquals("1", text(service, R.id.inputMnoz));

		setting(SettingsActivity.DRUH_ID, "99");
		UlozTovSDActivity product = addForm(0);
		assertFalse(product.findViewById(R.id.inputPrice).isEnabled());
		click(product, R.id.btnCena);
		assertTrue(product.findViewById(R.id.inputCep).isEnabled());
		assertTrue(product.findViewById(R.id.inputPrice).isEnabled());
		assertEquals("0", text(product, R.id.inputMnoz));
	}

	@Test
	public void emptyBasketMakesAnEmptyOrderUnderTheNextNumber() throws Exception {
		write(shopFile("kosik.csv"), "");
		setting(SettingsActivity.DOKLAD, "8");
		click(launcher(), R.id.btnVybranyTov);
		MojKosikSDActivity basket = opened(MojKosikSDActivity.class);
		assertEquals(0, basket.getListAdapter().getCount());
		click(basket, R.id.btnObjednaj);
		opened(ObjednajKosikSDActivity.class);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("", read(shopFile("order8.csv")));
		assertEquals("9", setting(SettingsActivity.DOKLAD));
	}

	@Test
	public void serverNameWithoutSlashCopiesNothingAndKeepsTheOrderOpen() {
		setting(SettingsActivity.SERVER_NAME, "localshop");
		setting(SettingsActivity.DOKLAD, "5");
		MainScreenActivity main = launcher();
		shadowOf(main).clickMenuItem(R.id.demoitems);
		InvsetActivity demo = opened(InvsetActivity.class);
		assertEquals("localshop", text(demo, R.id.inputAllServer));
		assertFalse(demo.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
		click(main, R.id.btnNewObj);
		opened(UlozObjSDActivity.class);
		assertEquals("5", setting(SettingsActivity.DOKLAD));
		assertNull(shadowOf(app).getNextStartedActivity());
		setting(SettingsActivity.DOKHOD, "1.80");
		order(main);
		assertEquals("5", setting(SettingsActivity.DOKLAD));
		assertEquals("1.80", setting(SettingsActivity.DOKHOD));
	}
}
