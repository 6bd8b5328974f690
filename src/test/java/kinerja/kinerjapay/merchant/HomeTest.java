/*
 * Robolectric tests for the Home screen's transaction check and logout. Home is reached either
 * through login, Dashboard and Message, or directly from an intent that carries only a merchant
 * code. The helpers find views by their position inside the bottom container, so they depend on
 * the order of that layout's children. A check types a number, presses the first button and reads
 * back the result text. That text is then searched for coloured status words, or it is empty when
 * an alert reports that the number was not found.
 */
package kinerja.kinerjapay.merchant;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HomeTest extends AppTest {
	/**
	 * The helpers below use fixed child positions in this container: 0 is the merchant code label,
	 * 2 is the number input, 3 is the button row and 4 is the result text.
	 */
	private static ViewGroup form(Home h) {
		return h.findViewById(R.id.actHomeLinLayBottom);
	}

	private static Button button(Home h, int i) {
		return (Button) ((ViewGroup) form(h).getChildAt(3)).getChildAt(i);
	}

	/**
	 * The button being disabled right after the click shows that the request is still running.
	 * Reading the result only after the button is enabled again avoids reading stale text. The
	 * result is returned as a CharSequence so that callers can inspect its spans.
	 */
	private static CharSequence check(Home h, String no) {
		((EditText) form(h).getChildAt(2)).setText(no);
		Button check = button(h, 0);
		check.performClick();
		assertFalse(check.isEnabled());
		waitUntil(check::isEnabled);
		return ((TextView) form(h).getChildAt(4)).getText();
	}

	private static int color(CharSequence s, String word) {
		int at = s.toString().indexOf(word);
		assertTrue(word, at >= 0);
		// The cast fails if the result is plain text. Only the span covering the word's first
		// character is read, so the whole word is expected to share one colour.
		return ((Spanned) s).getSpans(at, at + 1, ForegroundColorSpan.class)[0].getForegroundColor();
	}

	@Test
	public void homeChecksTransactionAndLogsOut() {
		// Remember is set to true so that a dt_login row exists, which the logout at the end must
		// remove.
		Dashboard d = dash(logIn(startLogin(), "merchant@toko.test", "rahasia1", true));
		d.findViewById(R.id.menu_message).performClick();
		Message m = Robolectric.buildActivity(Message.class, started(d, Message.class)).setup().get();
		// This waits for the inbox to load so that no pending request is still running when the
		// test leaves Message.
		waitUntil(() -> ((ViewGroup) m.findViewById(R.id.actMessageRelMessageContent)).getChildCount() > 0);
		m.findViewById(R.id.menu_main).performClick();
		Home h = Robolectric.buildActivity(Home.class, started(m, Home.class)).setup().get();
		assertEquals("Kode Merchant : MCH101", ((TextView) form(h).getChildAt(0)).getText().toString());
		String result = check(h, "TRX250107002").toString();
		assertTrue(result, result.startsWith("Transaksi No. #TRX250107002 VALID"));
		assertTrue(result, result.contains("Status: SELESAI"));

		button(h, 1).performClick();
		AlertDialog a = latest();
		assertEquals("Keluar dari aplikasi?", message(a));
		press(a);
		Intent login = started(h, Login.class);
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertEquals(0, count("SELECT * FROM dt_login"));
	}

	@Test
	public void statusBranchesAndNotFoundAlert() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Home.class)
				.putExtra("kinerja.kinerjapay.merchant.MERCHCODE", "MCH101");
		Home h = Robolectric.buildActivity(Home.class, i).setup().get();
		CharSequence s = check(h, "TRX250107002");
		// Each status gets its own colour: SELESAI red, PAID blue and UPLOAD RESI green.
		assertEquals(Color.RED, color(s, "SELESAI"));
		s = check(h, "TRX250105001");
		assertEquals(Color.BLUE, color(s, "PAID"));
		// The price uses dots as thousands separators, so 750000 becomes "IDR 750.000".
		assertTrue(s.toString(), s.toString().endsWith("Deskripsi: Kamar deluxe untuk 2 orang.\nJumlah: 1\nHarga: IDR 750.000"));
		s = check(h, "TRX250112004");
		assertEquals(Color.GREEN, color(s, "UPLOAD RESI"));
		assertFalse(s.toString().contains("Deskripsi"));

		s = check(h, "XYZ999");
		// An unknown number empties the result and leaves only the alert.
		assertEquals("", s.toString());
		AlertDialog a = latest();
		assertEquals("Informasi", title(a));
		assertEquals("Transaksi XYZ999 tidak ditemukan", message(a));
	}
}
