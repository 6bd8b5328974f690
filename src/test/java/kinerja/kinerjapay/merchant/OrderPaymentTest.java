/*
 * Tests for the order check page (13) and the payment pages (4, 15, 16) of Dashboard. The scan
 * button starts ZBarScannerActivity, a text is typed into its form, and its result is handed back
 * to the Dashboard by hand. The order tests check the status circle, the details, voucher
 * redemption by scan and error dialogs, and read `server.state.trxs` to confirm changes. The
 * payment tests scan a buyer QR, enter and confirm an amount, then enter a token or PIN, and check
 * buyer balances on the server.
 */
package kinerja.kinerjapay.merchant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderPaymentTest extends AppTest {

	/** Scans a QR text through the scanner the button starts and hands its answer back. */
	private static void scan(Dashboard d, View button, String qr) {
		// The camera feature must be enabled for the button to start the scanner. The scanner form
		// has the text input at child 0 and the submit control at child 1. Its result is passed
		// back through `receiveResult`, because Robolectric does not return it by itself.
		shadowOf(d.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		button.performClick();
		Intent started = shadowOf(d).getNextStartedActivity();
		ZBarScannerActivity scanner = Robolectric.buildActivity(ZBarScannerActivity.class, started).setup().get();
		ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText(qr);
		form.getChildAt(1).performClick();
		shadowOf(d).receiveResult(started, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
	}

	private static Dashboard openCheckOrder() {
		Dashboard d = openDashboard();
		at(d, 0, 2).performClick();
		d.findViewById(R.id.actHomeCheckOrder).performClick();
		// This assertion pins the path to page 13, so a change in the home page layout fails here
		// and not in a later step.
		assertEquals(13, page(d));
		return d;
	}

	/**
	 * Checker child 3 is the check button and child 4 is the scan button.
	 */
	private static View checker(Dashboard d, int index) {
		return ((ViewGroup) d.findViewById(R.id.actHomeCekOrderLinearChecker)).getChildAt(index);
	}

	/**
	 * The wait assumes the code is found. Codes that are expected to fail use `dialogAfter`
	 * instead.
	 */
	private static void check(Dashboard d, String code) {
		type(d, R.id.actHomeCekOrderCheckerCode, code);
		checker(d, 3).performClick();
		waitUntil(() -> visible(d, R.id.actHomeCekOrderLinearStatus));
	}

	private static void assertCircle(Dashboard d, int drawable, String info) {
		assertEquals(drawable, background(d.findViewById(R.id.actHomeCekOrderLinearStatus)));
		assertEquals(info, text(d, R.id.actHomeCekOrderStatusInfo));
	}

	/**
	 * This clicks the page's own back control, which removes one layer per click.
	 */
	private static void back(Dashboard d, int times) {
		for (int i = 0; i < times; i++)
			d.findViewById(R.id.actHomeCekOrderBack).performClick();
	}

	@Test
	public void checksOrderAndScanCompletesVoucher() {
		Dashboard d = openCheckOrder();
		assertEquals("MCH101", text(d, R.id.actHomeCekOrderMerchantCode));
		// Lowercase input is upper-cased, and the status shows TRX250105001.
		check(d, "trx250105001");
		assertEquals("TRX250105001", text(d, R.id.actHomeCekOrderStatusCode));
		assertCircle(d, R.drawable.check_order_circle_orange, "PAID");
		d.findViewById(R.id.actHomeCekOrderLinearStatus).performClick();
		assertTrue(visible(d, R.id.actHomeCekOrderLinearDetails));
		assertEquals("Menginap 1 Malam Kamar Deluxe", text(d, R.id.actHomeCekOrderDetailsName));
		assertEquals("Kamar deluxe untuk 2 orang.", text(d, R.id.actHomeCekOrderDetailsInfo));
		assertEquals("Jumlah Order: 1", text(d, R.id.actHomeCekOrderDetailsAmount));
		// The completion date stays hidden while the voucher is still unused.
		assertEquals(View.GONE, d.findViewById(R.id.actHomeCekOrderDetailsDateComplete).getVisibility());
		back(d, 1);
		assertTrue(visible(d, R.id.actHomeCekOrderLinearStatus));
		back(d, 1);
		assertTrue(visible(d, R.id.actHomeCekOrderLinearChecker));

		assertEquals("Voucher berhasil digunakan",
				message(dialogAfter(() -> scan(d, checker(d, 4), "https://pay.test/order?tn=TRX250105001"))));
		assertTrue(visible(d, R.id.actHomeCekOrderLinearDetails));
		assertCircle(d, R.drawable.check_order_circle_red, "SELESAI");
		assertEquals(7, server.state.trxs.get(0).status);
		assertEquals("Tanggal Pemakaian: \n " + server.state.trxs.get(0).used,
				text(d, R.id.actHomeCekOrderDetailsDateComplete));
	}

	@Test
	public void orderStatusBranchesAndUsedVoucher() {
		Dashboard d = openCheckOrder();
		// An empty code is refused locally with a message, before any status is shown.
		assertEquals("Kode transaksi harus diisi.", message(dialogAfter(checker(d, 3)::performClick)));
		check(d, "TRX250107002");
		assertCircle(d, R.drawable.check_order_circle_red, "SELESAI");
		d.findViewById(R.id.actHomeCekOrderLinearStatus).performClick();
		assertEquals("Tanggal Pemakaian: \n 2025-01-20 19:05:00", text(d, R.id.actHomeCekOrderDetailsDateComplete));
		back(d, 2);
		check(d, "TRX250110003");
		assertCircle(d, R.drawable.check_order_circle_green, "DIPROSES");
		d.findViewById(R.id.actHomeCekOrderLinearStatus).performClick();
		assertEquals(View.GONE, d.findViewById(R.id.actHomeCekOrderDetailsDateComplete).getVisibility());
		back(d, 2);
		type(d, R.id.actHomeCekOrderCheckerCode, "XYZ999");
		AlertDialog missing = dialogAfter(checker(d, 3)::performClick);
		assertEquals("Cek Order", title(missing));
		assertEquals("Transaksi XYZ999 tidak ditemukan", message(missing));
		assertTrue(visible(d, R.id.actHomeCekOrderLinearChecker));

		// Scanning an already used voucher reports its earlier usage time, and the stored time
		// stays the same.
		assertEquals("Voucher sudah digunakan pada 2025-01-20 19:05:00",
				message(dialogAfter(() -> scan(d, checker(d, 4), "https://pay.test/order?tn=TRX250107002"))));
		assertEquals("2025-01-20 19:05:00", server.state.trxs.get(1).used);
		back(d, 2);
		assertEquals("Data tidak ditemukan",
				title(dialogAfter(() -> scan(d, checker(d, 4), "https://pay.test/order?no=TRX250107002"))));

		// With the server stopped the dialog keeps the "Cek Order" title. Only a non-empty message
		// is required, because its text depends on the connection error.
		server.stop();
		type(d, R.id.actHomeCekOrderCheckerCode, "TRX250110003");
		AlertDialog down = dialogAfter(checker(d, 3)::performClick);
		assertEquals("Cek Order", title(down));
		assertFalse(message(down).isEmpty());
	}

	private static Dashboard openPayment(String qr) {
		Dashboard d = openDashboard();
		at(d, 0, 3).performClick();
		assertEquals(4, page(d));
		// `at(d, 4, 1)` is the scan button on page 4.
		scan(d, at(d, 4, 1), qr);
		return d;
	}

	/** Enters the amount and goes on ("Lanjut") to the token page. */
	private static void amount(Dashboard d, String value) {
		type(d, R.id.actHomeProcessPaymentValue, value);
		press(dialogAfter(at(d, 4, 3)::performClick));
		assertEquals(15, page(d));
	}

	/**
	 * An empty value returns the validation dialog without confirming. Otherwise the dialog is
	 * confirmed, and the wait ends on either a new dialog (an error) or page 16 (success).
	 */
	private static AlertDialog pay(Dashboard d, String token) {
		type(d, R.id.actHomeProcessPaymentTokenInputToken, token);
		AlertDialog confirm = dialogAfter(at(d, 15, 4)::performClick);
		if (token.isEmpty())
			return confirm;
		press(confirm);
		waitUntil(() -> latest() != confirm || page(d) == 16);
		return latest();
	}

	@Test
	public void takesPaymentWithBuyerToken() {
		// The text before "#" is shown as the code. 150000 is shown as "IDR 150.000", and the
		// balance drops by that amount to 4,850,000.
		Dashboard d = openPayment("B201#201");
		assertEquals("B201", text(d, R.id.actHomeProcessPaymentCode));
		type(d, R.id.actHomeProcessPaymentValue, "150000");
		AlertDialog confirm = dialogAfter(at(d, 4, 3)::performClick);
		assertEquals("Akan dilakukan pembayaran sebesar IDR 150.000", message(confirm));
		press(confirm);
		assertEquals(15, page(d));
		assertEquals("IDR 150.000", text(d, R.id.actHomeProcessPaymentTokenTxtValue));
		assertEquals("@ Budi Santoso", text(d, R.id.actHomeProcessPaymentTokenTxtMerchant));
		assertEquals("Masukkan Kode Token", ((EditText) d.findViewById(R.id.actHomeProcessPaymentTokenInputToken)).getHint());
		pay(d, "123456");
		assertEquals(16, page(d));
		// The transaction number has six digits between "TRX" and a fixed "00F".
		assertTrue(text(d, R.id.actHomeCompleteTransactionNumber).matches("Kode Transaksi #TRX\\d{6}00F"));
		assertEquals(4850000, server.state.users.get(201).balance);
	}

	@Test
	public void paymentRefusesBadQrMissingAmountAndWrongToken() {
		// A QR with no "#" part is rejected. A cancelled rescan then leaves the page at 4.
		Dashboard d = openPayment("B201");
		assertEquals("Data tidak ditemukan", title(latest()));
		at(d, 4, 1).performClick();
		shadowOf(d).receiveResult(shadowOf(d).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals(4, page(d));
		scan(d, at(d, 4, 1), "B202#202");
		assertEquals("Setiap kolom harus diisi.", message(dialogAfter(at(d, 4, 3)::performClick)));
		amount(d, "20000");
		assertEquals("Data token tidak boleh kosong.", message(pay(d, "")));
		// A wrong token clears the field and stays on page 15. Buyer 202's balance is unchanged at
		// 100,000.
		AlertDialog refused = pay(d, "123456");
		assertEquals("Gagal Melakukan Pembayaran", title(refused));
		assertEquals("Token salah", message(refused));
		assertEquals("", text(d, R.id.actHomeProcessPaymentTokenInputToken));
		assertEquals(15, page(d));
		assertEquals(100000, server.state.users.get(202).balance);
	}

	@Test
	public void kardScanAsksForPinAndALaterTokenScanDoesNot() {
		// A KARD QR has three parts, and the card number is shown as the code. The token page then
		// asks for a PIN, so both the empty-value and wrong-value messages say PIN.
		Dashboard d = openPayment("KARD#201#6001000100020003");
		assertEquals("6001000100020003", text(d, R.id.actHomeProcessPaymentCode));
		amount(d, "50000");
		assertEquals("Masukkan 6 Angka Kode Pin Transaksi User", text(d, R.id.textView154357));
		assertEquals("Pin tidak boleh kosong.", message(pay(d, "")));
		assertEquals("PIN salah", message(pay(d, "123456")));
		pay(d, "111111");
		assertEquals(16, page(d));
		// The balance is 4,950,000 after a 50,000 payment, which matches the 4,850,000 left after
		// 150,000 in the test above.
		assertEquals(4950000, server.state.users.get(201).balance);

		// A later token scan switches the page back to the token hint, so PIN mode does not carry
		// over between payments. Here 100,000 minus 20,000 leaves 80,000.
		scan(d, at(d, 4, 1), "B202#202");
		amount(d, "20000");
		assertEquals("Masukkan Kode Token", ((EditText) d.findViewById(R.id.actHomeProcessPaymentTokenInputToken)).getHint());
		pay(d, "654321");
		assertEquals(16, page(d));
		assertEquals(80000, server.state.users.get(202).balance);
	}
}
