/*
 * Navigation tests for Dashboard, which keeps its pages as children of a single ViewFlipper and
 * identifies them by index. The tests move between pages by tapping labelled views on the current
 * page or menu items, or by setting the page directly, and they check where back leads from each
 * page. They cover the discard confirmation on the add-product and add-voucher pages, the three
 * layers of the order check page, logout clearing the remembered login, the double back to exit,
 * and pickers that list seeded database rows.
 */
package kinerja.kinerjapay.merchant;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NavigationTest extends AppTest {
	private static void press(Dashboard d, String text) {
		// The search is limited to the displayed page, so the same label on a hidden page is never
		// clicked.
		find(((ViewFlipper) d.findViewById(R.id.actHomeVF)).getCurrentView(), text).performClick();
	}

	/**
	 * This accepts a match on either the message or the title, so one helper serves both
	 * confirmation dialogs and titled notices. It also asserts that the dialog is still showing.
	 */
	private static AlertDialog latest(String text) {
		AlertDialog a = latest();
		assertTrue(a.isShowing());
		CharSequence t = shadowOf(a).getTitle();
		assertTrue(text.equals(message(a)) || t != null && text.equals(t.toString()));
		return a;
	}

	/**
	 * The list items are compared in order, so the pickers are expected to keep the row order of
	 * their tables.
	 */
	private static void assertPick(View field, String... items) {
		field.performClick();
		ShadowAlertDialog s = shadowOf(latest());
		assertEquals(Arrays.asList(items), Arrays.asList(Arrays.stream(s.getItems()).map(CharSequence::toString).toArray()));
	}

	@Test
	public void movesAroundDashboard() {
		Dashboard d = openDashboard();
		press(d, "Akun Saya");
		assertEquals(1, page(d));
		// Page 5 is a child of page 1, and the back presses below walk back up through the
		// parents, 5 to 1 to 0.
		press(d, "Cek Saldo");
		assertEquals(5, page(d));
		d.onBackPressed();
		assertEquals(1, page(d));
		d.onBackPressed();
		assertEquals(0, page(d));

		View menu = d.findViewById(R.id.titleBarImgMenu);
		// The menu icon's tag records whether the menu is open ("1") or closed ("0"). Back closes
		// an open menu before it changes the page.
		menu.performClick();
		assertEquals("1", menu.getTag());
		assertEquals(View.VISIBLE, d.findViewById(R.id.titleBarRelLayMenu).getVisibility());
		d.onBackPressed();
		assertEquals("0", menu.getTag());
		assertEquals(View.GONE, d.findViewById(R.id.titleBarRelLayMenu).getVisibility());
		assertEquals(0, page(d));
		// These menu items jump straight to their pages (account 1, order 13, main 0) without
		// starting another activity.
		d.findViewById(R.id.menu_account).performClick();
		assertEquals(1, page(d));
		d.findViewById(R.id.menu_order).performClick();
		assertEquals(13, page(d));
		d.findViewById(R.id.menu_main).performClick();
		assertEquals(0, page(d));
		assertNull(shadowOf(d).getNextStartedActivity());

		press(d, "Akun Saya");
		press(d, "Verifikasi Akun");
		// Each dialog is dismissed before the next step so that `latest()` finds the new one
		// rather than the old one.
		latest("Under development").dismiss();
		d.onBackPressed();
		press(d, "Toko Online");
		press(d, "Tambah Promo");
		latest("Under development").dismiss();
		// A tag that `viewMenu` does not handle also leads to "Under development".
		View unknown = new View(d);
		unknown.setTag("Dompet");
		d.viewMenu(unknown);
		latest("Under development").dismiss();
		d.onBackPressed();

		// Chat and Message are separate activities. The intent for Message carries user id 101.
		d.findViewById(R.id.menu_chat).performClick();
		started(d, Chat.class);
		d.findViewById(R.id.menu_message).performClick();
		Intent msg = started(d, Message.class);
		assertEquals("101", msg.getStringExtra("kinerja.kinerjapay.merchant.USERID"));
		Message m = Robolectric.buildActivity(Message.class, msg).setup().get();
		waitUntil(() -> ((ViewGroup) m.findViewById(R.id.actMessageRelMessageContent)).getChildCount() > 0);
		// From Message, the account and order items start a Dashboard that opens on page 1 or page
		// 13.
		m.findViewById(R.id.menu_main).performClick();
		assertEquals("MCH101", started(m, Home.class).getStringExtra("kinerja.kinerjapay.merchant.MERCHCODE"));
		m.findViewById(R.id.menu_account).performClick();
		assertEquals(1, page(dash(started(m, Dashboard.class))));
		m.findViewById(R.id.menu_order).performClick();
		assertEquals(13, page(dash(started(m, Dashboard.class))));

		// On page 0 the first back only shows a toast. The second back starts Login with the EXIT
		// extra and finishes the Dashboard, and a Login started that way finishes itself.
		d.onBackPressed();
		assertEquals("Tekan sekali lagi untuk keluar.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(d).getNextStartedActivity());
		d.onBackPressed();
		Intent exit = started(d, Login.class);
		assertTrue(exit.getBooleanExtra("EXIT", false));
		assertTrue(d.isFinishing());
		assertTrue(Robolectric.buildActivity(Login.class, exit).setup().get().isFinishing());
	}

	@Test
	public void backMapsEachPageToItsParent() {
		Dashboard d = openDashboard();
		ViewFlipper vf = d.findViewById(R.id.actHomeVF);
		// Each pair is {page, expected page after back}. For example {18, 14} means page 18
		// returns to page 14 and not to home. Pages 10, 11 and 13 are left out because their back
		// presses need the extra steps tested below.
		int[][] map = {{1, 0}, {2, 0}, {3, 0}, {4, 0}, {5, 1}, {6, 1}, {7, 1}, {8, 1}, {9, 2}, {12, 2}, {14, 3},
				{15, 4}, {16, 0}, {18, 14}, {19, 12}, {20, 0}};
		for (int[] m : map) {
			vf.setDisplayedChild(m[0]);
			d.onBackPressed();
			assertEquals("back from " + m[0], m[1], page(d));
		}

		press(d, "Toko Online");
		press(d, "Tambah Produk");
		d.onBackPressed();
		// Back on page 10 does not leave the page until the discard dialog is confirmed. The
		// negative button keeps page 10, and `idle()` lets any posted work run before the page is
		// checked.
		AlertDialog a = latest("Dengan menekan tombol kembali, data Anda akan dihapus?");
		assertEquals(10, page(d));
		a.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(10, page(d));
		d.onBackPressed();
		press(latest("Konfirmasi"));
		assertEquals(2, page(d));
		press(d, "Tambah Voucher");
		d.onBackPressed();
		assertEquals(11, page(d));
		press(latest("Konfirmasi"));
		assertEquals(2, page(d));

		d.onBackPressed();
		press(d, "Transaksi");
		press(d, "Cek Order");
		type(d, R.id.actHomeCekOrderCheckerCode, "TRX250107002");
		press(d, "Cek");
		// Page 13 has three layers: the checker, the status and the details. Each back press
		// removes one layer, and only the press from the checker leaves for page 3.
		View status = d.findViewById(R.id.actHomeCekOrderLinearStatus);
		waitUntil(() -> status.getVisibility() == View.VISIBLE);
		status.performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.actHomeCekOrderLinearDetails).getVisibility());
		d.onBackPressed();
		assertEquals(View.VISIBLE, status.getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.actHomeCekOrderLinearDetails).getVisibility());
		assertEquals(13, page(d));
		d.onBackPressed();
		assertEquals(View.VISIBLE, d.findViewById(R.id.actHomeCekOrderLinearChecker).getVisibility());
		assertEquals(View.GONE, status.getVisibility());
		assertEquals(13, page(d));
		d.onBackPressed();
		assertEquals(3, page(d));
	}

	@Test
	public void logoutForgetsRememberedLogin() {
		// The remembered login leaves one dt_login row. After logout that row is gone, so the new
		// Login shows its button instead of logging in automatically, and starts nothing.
		Dashboard d = dash(logIn(startLogin(), "merchant@toko.test", "rahasia1", true));
		assertEquals(1, count("SELECT * FROM dt_login"));
		d.findViewById(R.id.titleBarImgMenu).performClick();
		d.findViewById(R.id.menu_logout).performClick();
		press(latest("Anda akan melakukan logout?"));
		assertEquals(0, count("SELECT * FROM dt_login"));
		Intent i = started(d, Login.class);
		assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		Login login = Robolectric.buildActivity(Login.class, i).setup().get();
		waitGone(login, R.id.actLoginRelLayLoading);
		assertEquals(View.VISIBLE, login.findViewById(R.id.actLoginBtnLogin).getVisibility());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void seededProvincesCitiesAndCategoriesFillThePickers() {
		Dashboard d = openDashboard();
		press(d, "Akun Saya");
		press(d, "Profil Akun");
		TextView province = d.findViewById(R.id.actHomeProfileInputProvince);
		TextView city = d.findViewById(R.id.actHomeProfileInputCity);
		// The province list has 34 rows. Choosing one (item 2, Bali) clears the city, and the city
		// list then follows the chosen province.
		province.performClick();
		CharSequence[] all = shadowOf(latest()).getItems();
		assertEquals(34, all.length);
		assertEquals("Kalimantan Utara", all[33].toString());
		shadowOf(latest()).clickOnItem(2);
		assertEquals("Bali", province.getText().toString());
		assertEquals("", city.getText().toString());
		assertPick(city, "Badung", "Bangli", "Singaraja", "Gianyar", "Negara", "Karangasem", "Klungkung", "Tabanan", "Denpasar");
		shadowOf(latest()).clickOnItem(8);
		assertEquals("Denpasar", city.getText().toString());
		pickItem(d, R.id.actHomeProfileInputProvince, "Bangka Belitung");
		assertPick(city, "Sungai Liat", "Toboali", "Mentok", "Koba", "Tanjung Pandan", "Manggar", "Pangkal Pinang", "Muntok");
		pickItem(d, R.id.actHomeProfileInputProvince, "Kalimantan Utara");
		assertPick(city, "Tanjungselor", "Malinau", "Nunukan", "Tideng Pale", "Tarakan");

		// Two backs move from the profile page to page 1 and then to page 0.
		d.onBackPressed();
		d.onBackPressed();
		press(d, "Toko Online");
		press(d, "Tambah Produk");
		View cat = d.findViewById(R.id.actHomeProductInputCategory);
		View sub = d.findViewById(R.id.actHomeProductInputSubCategory);
		View subSub = d.findViewById(R.id.actHomeProductInputSubSubCategory);
		assertPick(cat, "Others", "Fashion", "Electronic", "Hobby", "Reading", "Household");
		// Choosing Fashion (index 1) shows the subcategory picker, and choosing a subcategory
		// shows the next level. Choosing Others (index 0) hides both deeper pickers again.
		shadowOf(latest()).clickOnItem(1);
		assertEquals(View.VISIBLE, sub.getVisibility());
		assertPick(sub, "Tas", "Pakaian", "Parfum", "Jam Tangan", "Batu & Perhiasan", "Kecantikan", "Lainnya", "Kesehatan");
		shadowOf(latest()).clickOnItem(1);
		assertEquals(View.VISIBLE, subSub.getVisibility());
		assertPick(subSub, "Atasan", "Bawahan", "Gaun", "Pakaian Bayi", "Sepatu & Sandal");
		shadowOf(latest()).clickOnItem(2);
		assertEquals("Gaun", ((TextView) subSub).getText().toString());
		cat.performClick();
		shadowOf(latest()).clickOnItem(0);
		assertEquals(View.GONE, sub.getVisibility());
		assertEquals(View.GONE, subSub.getVisibility());

		d.onBackPressed();
		press(latest("Konfirmasi"));
		press(d, "Tambah Voucher");
		assertPick(d.findViewById(R.id.actHomeVoucherInputCategory), "Pulsa HP", "Lainnya", "Game", "Pulsa Elektrik",
				"Tiket Nonton", "Travel");

		d.onBackPressed();
		press(latest("Konfirmasi"));
		// "Belanja" is missing from the list above and only appears after its row gets
		// display='1', so the picker only lists rows with that flag. The page is left and opened
		// again so that the list is rebuilt from the table.
		KinerjaDB db = new KinerjaDB(d);
		db.ExecuteSQL("UPDATE dt_product_category SET display='1' WHERE category_id='80'");
		db.close();
		press(d, "Tambah Voucher");
		pickItem(d, R.id.actHomeVoucherInputCategory, "Belanja");
		View voucherSub = d.findViewById(R.id.actHomeVoucherInputSubCategory);
		assertEquals(View.VISIBLE, voucherSub.getVisibility());
		assertPick(voucherSub, "Hotel", "Karaoke", "Salon", "Lainnya");
	}
}
