/*
 * A preferences screen plus static getters that read the app's default SharedPreferences. onCreate
 * builds the screen from R.xml.settings, so values edited there land in the same default
 * preferences the getters read. Each getter takes a Context, reads one key and returns a fallback
 * when the key has never been stored. Any code can call the getters, whether or not this activity
 * is open. Sorting is described by two settings: an index into ORDER_BY_COLUMNS and a descending
 * flag.
 */
package com.altebex.samshopersung;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class SettingsActivity extends PreferenceActivity {

	/**
	 * These key strings are the names under which values are stored. Changing one leaves earlier
	 * saved values under the old key, so its getter falls back to the default.
	 */
	public static final String SDKARTA = "sdkarta";
	public static final String NICK_NAME = "nickname";
	public static final String SERVER_NAME = "servername";
	public static final String MOJ_MAIL = "mojmail";
	public static final String USER_ID = "userid";

	public static final String DRUH_ID = "druhid";
	public static final String FIR = "fir";
	public static final String DOKLAD = "doklad";
	public static final String DOKMNO = "mnozstvo";
	public static final String DOKHOD = "hodnota";
	public static final String DOKBEZ = "hodbez";

	public static final String USER_PSW = "userpsw";
	public static final String USER_NAME = "username";
	public static final String ODBM = "cisloodbm";
	public static final String ICO = "cisloico";

	public static final String DESC = "desc";
	public static final String ORDER_BY = "order_by";


	/**
	 * ORDER_BY stores a position in this array rather than a column name, so the order of the
	 * elements is part of the stored data.
	 */
	protected static final String[] ORDER_BY_COLUMNS = { "pid",
		"name", "price" };

	@Override
	protected void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		// Preferences inflated this way save into the default SharedPreferences, which keeps them
		// visible to the static getters below.
		addPreferencesFromResource(R.xml.settings);
	}

	public static String getSDkarta(final Context ctx) {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		// Unlike the other getters, this one falls back to "1" rather than "0" or an empty string.
		final String sdkarta = prefs.getString(SDKARTA, "1");
		return sdkarta;
	}
	public static String getServerName(final Context ctx) {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		// This host is returned until the user saves a server name.
		final String servername = prefs.getString(SERVER_NAME, "www.demo-server.example/androideshop");
		return servername;
	}
	public static String getNickName(final Context ctx) {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		final String nickname= prefs.getString(NICK_NAME, "");
		return nickname;
	}
	public static String getMojMail(final Context ctx) {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		final String mojmail= prefs.getString(MOJ_MAIL, "");
		return mojmail;
	}
	public static String getUserId(final Context ctx) {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		// Numeric-looking values stay strings and fall back to "0", so callers must parse them and
		// treat "0" as unset.
		final String userid = prefs.getString(USER_ID, "0");
		return userid;
	}

	public static String getDruhId(final Context ctx) {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		final String druhid = prefs.getString(DRUH_ID, "0");
		return druhid;
	}
	public static String getFir(final Context ctx) {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		final String fir = prefs.getString(FIR, "0");
		return fir;
	}
	public static String getDoklad(final Context ctx) {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		final String doklad = prefs.getString(DOKLAD, "0");
		return doklad;
	}
	public static String getCisloico(final Context ctx) {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		final String cisloico = prefs.getString(ICO, "0");
		return cisloico;
	}
	public static String getCisloodbm(final Context ctx) {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		final String cisloodbm = prefs.getString(ODBM, "0");
		return cisloodbm;
	}
	public static String getDokmno(final Context ctx) {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		final String dokmno = prefs.getString(DOKMNO, "0");
		return dokmno;
	}
	
	public static String getDokhod(final Context ctx) {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		final String dokhod = prefs.getString(DOKHOD, "0");
		return dokhod;
	}
	public static String getDokbez(final Context ctx) {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		final String dokbez = prefs.getString(DOKBEZ, "0");
		return dokbez;
	}
	public static String getUserName(final Context ctx) {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		// An empty string is returned when no user name has been stored, so callers can test
		// isEmpty to detect it.
		final String usernam = prefs.getString(USER_NAME, "");
		return usernam;

	}
	public static String getUserPsw(final Context ctx) {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		final String userpsw = prefs.getString(USER_PSW, "");
		return userpsw;
	}
	public static String getOrderByColumn(final Context ctx) {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		// The index is kept as a string and defaults to "0", which selects "pid".
		final String s = prefs.getString(ORDER_BY, "0");
		// A stored "2" parses to 2 and returns "price". Text that isn't a number makes
		// Integer.valueOf throw NumberFormatException. A number outside 0 to 2 throws
		// ArrayIndexOutOfBoundsException at the array access.
		final int idx = Integer.valueOf(s);
		return ORDER_BY_COLUMNS[idx];
	}

	public static boolean getOrderDesc(final Context ctx) {
		// Descending order is the default until DESC is stored as false.
		return PreferenceManager.getDefaultSharedPreferences(ctx)
				.getBoolean(DESC, true);
	}

}
