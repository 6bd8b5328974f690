/*
 * Drives the Dashboard's account pages for balance, bank account and profile in Robolectric
 * against the stub server. The tests check both what the screens show and what ends up in
 * server.state. To force failures they change the stub's data directly, for example by turning off
 * user 101's merchant flag or stopping the server, and they read results back under a lock on
 * server.state. Every save passes through a confirmation dialog, so the save helper clicks,
 * confirms, then either waits for the reply's dialog or takes the one raised locally.
 */
package kinerja.kinerjapay.merchant;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Switch;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import stub.server.State;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {
	/**
	 * Same order as the stub's bank array (holder, number, bank, branch, city), so bankFields and
	 * bank() compare position by position.
	 */
	private static final int[] BANK = {R.id.actHomeBankAccTxtName, R.id.actHomeBankAccTxtNumber, R.id.actHomeBankAccTxtBankName,
			R.id.actHomeBankAccTxtBankBranch, R.id.actHomeBankAccTxtBankCity};

	@Test
	public void balancePageShowsTheMerchantsSales() {
		Dashboard d = openAccountPage("Cek Saldo");
		// 5 is the balance page's index in the dashboard's pages; the bank page is 7, the profile
		// page 6, and 1 is the page a successful save returns to.
		assertEquals(5, page(d));
		assertEquals("Budi Santoso", text(d, R.id.actHomeBalanceTxtName));
		assertEquals("2.345.000", text(d, R.id.actHomeBalanceTxtTotalSales));
		assertEquals("790.000", text(d, R.id.actHomeBalanceTxtAvailableBalance));
		assertEquals("234", text(d, R.id.actHomeBalanceTxtTotalPoinKPAY));
	}

	@Test
	public void failedLoadsOfferRetryThatLoadsTheData() {
		Intent intent = logIn(startLogin(), "merchant@toko.test", "rahasia1", false);
		// Switched off before the Dashboard is built, so all three loads that run at startup fail.
		merchant(false);
		Dashboard d = Robolectric.buildActivity(Dashboard.class, intent).setup().get();
		String[] titles = {"Gagal mengambil data balance", "Gagal mengambil data bank", "Gagal mengambil profil akun"};
		// The three loads finish in no fixed order, so the test waits until every failure dialog
		// is up rather than taking the latest one.
		waitUntil(() -> Arrays.stream(titles).allMatch(t -> dialog(t) != null));
		assertEquals("", text(d, R.id.actHomeBalanceTxtTotalSales));
		// Turned back on before pressing the positive buttons, so each retry it triggers succeeds.
		merchant(true);
		for (String t : titles)
			dialog(t).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Each retry completes on its own, so the wait covers a field from every one of the three
		// pages.
		waitUntil(() -> !text(d, R.id.actHomeProfileInputName).isEmpty() && !text(d, R.id.actHomeBankAccTxtName).isEmpty()
				&& !text(d, R.id.actHomeBalanceTxtTotalSales).isEmpty());
		assertEquals("2.345.000", text(d, R.id.actHomeBalanceTxtTotalSales));
		assertEquals("1234567890", text(d, R.id.actHomeBankAccTxtNumber));
		assertEquals("Toko Sejahtera", text(d, R.id.actHomeProfileInputName));
	}

	@Test
	public void bankAccountLoadsAndSaves() {
		Dashboard d = openAccountPage("Rekening Bank");
		assertEquals(7, page(d));
		assertArrayEquals(new String[] {"Budi Santoso", "1234567890", "Bank Nusantara", "Kebayoran Baru", "Jakarta"}, bankFields(d));
		type(d, R.id.actHomeBankAccTxtNumber, "9876543210");
		type(d, R.id.actHomeBankAccTxtBankName, "Bank Samudra & Co=1");
		AlertDialog done = save(d, R.id.actHomeBankAccBtnSave, true);
		assertEquals("Berhasil", title(done));
		assertEquals("Data rekening berhasil disimpan", message(done));
		assertEquals(1, page(d));
		assertArrayEquals(new String[] {"Budi Santoso", "9876543210", "Bank Samudra & Co=1", "Kebayoran Baru", "Jakarta"}, bank());
		// The bank page reloads after the save; its fields are compared only once its loading view
		// is gone.
		waitGone(d, R.id.actHomeBankAccountLoading);
		assertArrayEquals(bank(), bankFields(d));
	}

	@Test
	public void bankFormNeedsAllFieldsAndShowsTheServersRefusal() {
		Dashboard d = openAccountPage("Rekening Bank");
		String[] before = bank();
		// An empty city is caught on the device, so no request goes out and save takes the local
		// dialog.
		type(d, R.id.actHomeBankAccTxtBankCity, "");
		AlertDialog missing = save(d, R.id.actHomeBankAccBtnSave, false);
		assertEquals("Data tidak lengkap", title(missing));
		assertEquals("Silahkan isi setiap kolom dengan data yang benar", message(missing));
		type(d, R.id.actHomeBankAccTxtBankCity, "Jakarta");
		// "12AB" passes the local check but the server refuses it; the page stays at 7 and the
		// stored bank data equals the snapshot taken before.
		type(d, R.id.actHomeBankAccTxtNumber, "12AB");
		AlertDialog refused = save(d, R.id.actHomeBankAccBtnSave, true);
		assertEquals("Gagal", title(refused));
		assertEquals("Nomor rekening hanya boleh berisi angka", message(refused));
		assertEquals(7, page(d));
		assertArrayEquals(before, bank());

		type(d, R.id.actHomeBankAccTxtNumber, "9876543210");
		// With the server stopped, the failure text comes from the connection error, so only a
		// non-empty message is required.
		server.stop();
		AlertDialog down = save(d, R.id.actHomeBankAccBtnSave, true);
		assertEquals("Gagal", title(down));
		assertFalse(message(down).isEmpty());
		assertEquals(7, page(d));
	}

	@Test
	public void noneMarksLeaveFieldsEmpty() {
		// This account has no bank data and only part of a profile; the test checks that those
		// values show as empty fields and switches that are off.
		Intent intent = logIn(startLogin(), "kopi@toko.test", "kopi1234", false);
		Dashboard d = Robolectric.buildActivity(Dashboard.class, intent).setup().get();
		waitGone(d, R.id.actHomeProfileLoading);
		waitGone(d, R.id.actHomeBankAccountLoading);
		assertArrayEquals(new String[] {"", "", "", "", ""}, bankFields(d));
		assertEquals("Kedai Kopi Rina", text(d, R.id.actHomeProfileInputName));
		assertEquals("Bandung", text(d, R.id.actHomeProfileInputCity));
		assertEquals("", text(d, R.id.actHomeProfileInputPostal));
		assertEquals("", text(d, R.id.actHomeProfileInputLogo));
		assertFalse(checked(d, R.id.actHomeProfileSwitchLogo) || checked(d, R.id.actHomeProfileSwitchWhatsapp)
				|| checked(d, R.id.actHomeProfileSwitchEmail));
	}

	@Test
	public void profileLoadsPicksPlaceAndLogoAndSaves() throws Exception {
		Dashboard d = openAccountPage("Profil Akun");
		assertEquals(6, page(d));
		assertEquals("Jl. Melati No. 5, Kebayoran Baru", text(d, R.id.actHomeProfileInputAddress));
		assertEquals("DKI Jakarta", text(d, R.id.actHomeProfileInputProvince));
		assertEquals("Jakarta Selatan", text(d, R.id.actHomeProfileInputCity));
		assertEquals("Upload logo baru", text(d, R.id.actHomeProfileInputLogo));
		assertTrue(checked(d, R.id.actHomeProfileSwitchShop) && checked(d, R.id.actHomeProfileSwitchLine)
				&& checked(d, R.id.actHomeProfileSwitchWhatsapp) && checked(d, R.id.actHomeProfileSwitchLogo));
		assertFalse(checked(d, R.id.actHomeProfileSwitchFacebook) || checked(d, R.id.actHomeProfileSwitchBB));
		assertTrue(items(d, R.id.actHomeProfileInputCity).contains("Jakarta Selatan"));
		// Choosing a province clears the city and reloads its choices, so the old province's
		// cities are gone.
		pickItem(d, R.id.actHomeProfileInputProvince, "Jawa Barat");
		assertEquals("", text(d, R.id.actHomeProfileInputCity));
		List<String> cities = items(d, R.id.actHomeProfileInputCity);
		assertTrue(cities.contains("Bekasi") && !cities.contains("Jakarta Selatan"));
		pickItem(d, R.id.actHomeProfileInputCity, "Bandung");

		d.findViewById(R.id.actHomeProfileInputLogo).performClick();
		// choose answers the file picker with a PNG named logo.png, and the field then shows that
		// file name.
		File png = choose(d, "logo.png");
		assertEquals("logo.png", text(d, R.id.actHomeProfileInputLogo));

		type(d, R.id.actHomeProfileInputPhone, "0225550199");
		passwords(d, "rahasia1", "baru123", "baru123");
		AlertDialog done = save(d, R.id.actHomeProfileBtnSave, true);
		assertEquals("Profil berhasil disimpan", message(done));
		assertEquals(1, page(d));
		// Account 101 in the stub state is the merchant that openDashboard logs in.
		State.User m = server.state.users.get(101);
		assertEquals("baru123", m.password);
		// The ids sent for the picked province and city are 10 and 163; the phone is stored as
		// typed.
		assertEquals("10|163|0225550199", m.profile.get("province-id") + "|" + m.profile.get("city-id") + "|" + m.profile.get("phone"));
		// The stored logo path is relative, so the stub's image map is keyed with "web/" in front;
		// its bytes must equal the file chosen.
		assertArrayEquals(Files.readAllBytes(png.toPath()), server.state.images.get("web/" + m.profile.get("logo")));
		waitGone(d, R.id.actHomeProfileLoading);
		// After the reload the logo field shows its prompt again, not the uploaded file's name.
		assertEquals("Upload logo baru", text(d, R.id.actHomeProfileInputLogo));
		assertEquals("Jawa Barat", text(d, R.id.actHomeProfileInputProvince));
		assertEquals("Bandung", text(d, R.id.actHomeProfileInputCity));
	}

	@Test
	public void profileFormRulesAndServerRefusals() {
		Dashboard d = openAccountPage("Profil Akun");
		// Pairs of a field id and the message expected when that field alone is empty.
		Object[][] required = {{R.id.actHomeProfileInputName, "Nama Perusahaan harus diisi"},
				{R.id.actHomeProfileInputAddress, "Alamat Perusahaan harus diisi"}, {R.id.actHomeProfileInputPhone, "Nomor Telepon harus diisi"},
				{R.id.actHomeProfileInputEmail, "Email utama harus diisi"}, {R.id.actHomeProfileInputOldPass, "Password lama harus diisi"},
				{R.id.actHomeProfileInputNewPass, "Password baru harus diisi"},
				{R.id.actHomeProfileInputConfirmPass, "Konfirmasi Password harus diisi"}};
		for (Object[] r : required) {
			// The password fields are refilled each round so the only empty field is the one under
			// test; the emptied field is restored at the end of the round.
			passwords(d, "rahasia1", "baru123", "baru123");
			String kept = text(d, (Integer) r[0]);
			type(d, (Integer) r[0], "");
			AlertDialog missing = save(d, R.id.actHomeProfileBtnSave, false);
			assertEquals("Data tidak lengkap", title(missing));
			assertEquals(r[1], message(missing));
			type(d, (Integer) r[0], kept);
		}
		// Picking another province clears the city, which produces the city rule's message.
		pickItem(d, R.id.actHomeProfileInputProvince, "Bali");
		passwords(d, "rahasia1", "baru123", "baru123");
		assertEquals("Kota harus dipilih", message(save(d, R.id.actHomeProfileBtnSave, false)));
		pickItem(d, R.id.actHomeProfileInputCity, "Denpasar");

		passwords(d, "salah99", "baru123", "baru123");
		AlertDialog wrongOld = save(d, R.id.actHomeProfileBtnSave, true);
		assertEquals("Gagal", title(wrongOld));
		assertEquals("Password lama salah", message(wrongOld));
		// A wrong old password clears both the old and the new password fields.
		assertEquals("", text(d, R.id.actHomeProfileInputOldPass) + text(d, R.id.actHomeProfileInputNewPass));
		// A mismatched confirmation is reported only after the request, so save waits for the
		// reply.
		passwords(d, "rahasia1", "baru123", "baru124");
		assertEquals("Password baru dan konfirmasi password tidak sama", message(save(d, R.id.actHomeProfileBtnSave, true)));
		assertEquals(6, page(d));
		// Nothing was stored: the password is unchanged and the province id is still 2.
		assertEquals("rahasia1", server.state.users.get(101).password);
		assertEquals("2", server.state.users.get(101).profile.get("province-id"));
	}

	private Dashboard openAccountPage(String button) {
		Dashboard d = openDashboard();
		d.findViewById(R.id.actHomeMyAccount).performClick();
		// The account buttons are found by their text inside the dashboard's view flipper.
		find(d.findViewById(R.id.actHomeVF), button).performClick();
		return d;
	}

	/** Clicks the save button, confirms with "Ya" and returns the next dialog (waiting for the reply when sent). */
	private static AlertDialog save(Activity a, int button, boolean sent) {
		a.findViewById(button).performClick();
		// The positive button of the confirmation dialog starts the save.
		latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A sent save raises its dialog only when the reply arrives, so waitDialog waits for it; a
		// local refusal is already shown after idle().
		if (sent)
			return waitDialog();
		idle();
		return latest();
	}

	private static List<String> items(Activity a, int field) {
		a.findViewById(field).performClick();
		AlertDialog dialog = latest();
		// Dismissed right away; the item list is read from the shadow afterwards.
		dialog.dismiss();
		return Arrays.stream(shadowOf(dialog).getItems()).map(String::valueOf).toList();
	}

	private static void passwords(Activity a, String old, String pass, String confirm) {
		type(a, R.id.actHomeProfileInputOldPass, old);
		type(a, R.id.actHomeProfileInputNewPass, pass);
		type(a, R.id.actHomeProfileInputConfirmPass, confirm);
	}

	private static AlertDialog dialog(String title) {
		AlertDialog found = null;
		// If more than one shown dialog has this title, the last one found is returned.
		for (Dialog x : ShadowDialog.getShownDialogs())
			if (x instanceof AlertDialog && title.equals(title((AlertDialog) x)))
				found = (AlertDialog) x;
		return found;
	}

	private void merchant(boolean on) {
		// Locked on server.state because the stub server thread reads and writes the same object.
		synchronized (server.state) {
			server.state.users.get(101).merchant = on;
		}
	}

	private String[] bank() {
		synchronized (server.state) {
			// A copy, so a snapshot taken before a save stays unchanged when the server updates
			// the array.
			return server.state.users.get(101).bank.clone();
		}
	}

	private static String[] bankFields(Activity a) {
		return Arrays.stream(BANK).mapToObj(id -> text(a, id)).toArray(String[]::new);
	}

	private static boolean checked(Activity a, int id) {
		return ((Switch) a.findViewById(id)).isChecked();
	}
}
