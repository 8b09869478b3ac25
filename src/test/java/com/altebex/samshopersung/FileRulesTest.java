package com.altebex.samshopersung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Activity;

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
		type(form, R.id.inputCep, "10", R.id.inputMnoz);
		assertEquals("12.00", text(form, R.id.inputPrice));
		type(form, R.id.inputPrice, "6.00", R.id.inputMnoz);
		assertEquals("5.00", text(form, R.id.inputCep));
		type(form, R.id.inputName, "Repair", R.id.inputMnoz);
		click(form, R.id.btnSave);
		settle();
		assertTrue(read(shopFile("kosik.csv")).endsWith(";9999;Repair;5.00;6.00; ;1;1;0;20\n"));
		assertEquals("6.00", setting(SettingsActivity.DOKHOD));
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
	}
}
