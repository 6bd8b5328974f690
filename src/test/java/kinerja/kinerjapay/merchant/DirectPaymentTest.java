/*
 * Tests the Dashboard's direct-payment page, page 20 of its ViewFlipper. The form posts an amount
 * and a description, and the server returns a QR code. A 10 s timer then checks the server until a
 * buyer pays; after that the form comes back with a receipt dialog that offers printing. poll()
 * moves looper time 10 s ahead and reads the private getCheckDirectPayment field to wait for the
 * check that fired. The buyer's payment is made straight through Base.downloadUrl. The tests also
 * cover the validation and refusal dialogs, and that leaving the page or destroying the screen
 * stops the checks.
 */
package kinerja.kinerjapay.merchant;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DirectPaymentTest extends AppTest {
	/** Lets the 10 s poll timer fire and returns the check it started, once finished (null: none). */
	private static AsyncTask<?, ?, ?> poll(Dashboard d) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// The field keeps the last check started, so when no new one fires the same finished task
		// comes back; that lets showsQrPollsUntilBuyerPays use assertSame.
		AsyncTask<?, ?, ?> task = field(d, "getCheckDirectPayment");
		// The check runs on a real thread, so the wait lasts until it is FINISHED and its result
		// has reached the screen.
		waitUntil(() -> task == null || task.getStatus() == AsyncTask.Status.FINISHED);
		return task;
	}

	private static Dashboard create(String nominal, String desc) {
		return create(openDashboard(), nominal, desc);
	}

	private static Dashboard create(Dashboard d, String nominal, String desc) {
		// The fifth view of the main page opens the direct-payment page.
		at(d, 0, 4).performClick();
		assertEquals(20, page(d));
		type(d, R.id.actHomeDirectPaymentNominal, nominal);
		type(d, R.id.actHomeDirectPaymentDesc, desc);
		d.findViewById(R.id.actDirectPaymentBtnSave).performClick();
		return d;
	}

	private static void waitQr(Dashboard d) {
		waitUntil(() -> visible(d, R.id.actHomeDirectPaymentBarcode));
		assertEquals(View.GONE, d.findViewById(R.id.actHomeDirectPaymentForm).getVisibility());
	}

	@Test
	public void showsQrPollsUntilBuyerPaysThenOffersPrint() throws Exception {
		Dashboard d = create("25000", "Kopi & susu");
		waitQr(d);
		assertEquals("Produk : Kopi & susu", text(d, R.id.actHomeDirectPaymentDescQRCode));
		// 25000 is shown with a dot as thousands separator: "25.000".
		assertEquals("Harga : 25.000", text(d, R.id.actHomeDirectPaymentNominalQRCode));
		// The code the server issued is the one the buyer pays with below.
		assertEquals("DPMCH1010001", qr(d.findViewById(R.id.actDirectPaymentImgQRCode)));
		assertNotNull(poll(d));
		assertNull(latest());
		// A check before payment brings no dialog and leaves the QR shown.
		assertEquals(View.VISIBLE, d.findViewById(R.id.actHomeDirectPaymentBarcode).getVisibility());
		// Buyer 201 pays through the mobile endpoint; the reply starts with "1|" and its third '|'
		// field is the transaction number expected in the dialog.
		String paid = new Base().downloadUrl("mobile", "buyer/pay-direct-payment.php",
				"codeQR=DPMCH1010001&buyer-id=201&sec_token=123456");
		assertTrue(paid, paid.startsWith("1|"));
		AsyncTask<?, ?, ?> last = poll(d);
		AlertDialog done = latest();
		assertEquals("Check Direct Payment", title(done));
		assertEquals("Pembayaran IDR 25.000 dari Andi Wijaya telah diterima.\nNo. Transaksi #" + paid.split("\\|")[2],
				message(done));
		assertEquals(View.VISIBLE, d.findViewById(R.id.actHomeDirectPaymentForm).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.actHomeDirectPaymentBarcode).getVisibility());
		assertEquals("", text(d, R.id.actHomeDirectPaymentNominal));
		// Another 10 s brings the same task back, so no check runs once the payment is received.
		assertSame(last, poll(d));
		// Pressing the positive button brings no new dialog and asks to enable Bluetooth with
		// request code 6.
		assertSame(done, press(done));
		IntentForResult print = shadowOf(d).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, print.intent.getAction());
		assertEquals(6, print.requestCode);
	}

	@Test
	public void amountRequiredServerRefusalShownAndLeavingStopsPolling() throws Exception {
		Dashboard d = create("", "Kopi");
		// The empty amount is refused at once, with no wait, before any request.
		AlertDialog missing = latest();
		assertEquals("Data tidak lengkap", title(missing));
		assertEquals("Nominal dan Keterangan Harus diisi", message(missing));
		type(d, R.id.actHomeDirectPaymentNominal, "0");
		d.findViewById(R.id.actDirectPaymentBtnSave).performClick();
		// "0" passes the local check but the server refuses it; waitDialog covers the reply's
		// thread.
		AlertDialog refused = waitDialog();
		assertEquals("Gagal Melakukan Transaksi", title(refused));
		assertEquals("Nominal harus berupa angka lebih dari 0", message(refused));
		assertEquals(View.VISIBLE, d.findViewById(R.id.actHomeDirectPaymentForm).getVisibility());
		type(d, R.id.actHomeDirectPaymentNominal, "15000");
		type(d, R.id.actHomeDirectPaymentDesc, "");
		d.findViewById(R.id.actDirectPaymentBtnSave).performClick();
		waitQr(d);
		// An empty description is accepted and shown as "Pembayaran Langsung".
		assertEquals("Produk : Pembayaran Langsung", text(d, R.id.actHomeDirectPaymentDescQRCode));
		d.onBackPressed();
		assertEquals(0, page(d));
		// After back returns to page 0, no check has started 10 s later.
		assertNull(poll(d));

		server.stop();
		// With the server down, saving gives the failure dialog and the form stays shown.
		AlertDialog down = dialogAfter(() -> create(d, "15000", "Kopi"));
		assertEquals("Gagal Melakukan Transaksi", title(down));
		assertFalse(message(down).isEmpty());
		assertEquals(View.VISIBLE, d.findViewById(R.id.actHomeDirectPaymentForm).getVisibility());
	}

	@Test
	public void closingTheScreenStopsPolling() throws Exception {
		ActivityController<Dashboard> c = Robolectric.buildActivity(Dashboard.class,
				logIn(startLogin(), "merchant@toko.test", "rahasia1", false)).setup();
		Dashboard d = create(c.get(), "25000", "Kopi");
		waitQr(d);
		c.pause().stop().destroy();
		// After destroy, no check has started 10 s later.
		assertNull(poll(d));
	}
}
