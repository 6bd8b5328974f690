/*
 * Tests two items of the title-bar menu: the merchant QR panel and the contact form dialog that
 * sends a message to the server. The contact form is opened from Dashboard, Chat and Message.
 * fields() reads the form's four inputs in order: name, email, subject, message. The tests check
 * the validation dialogs, what the server stored in state.contacts, and that a failed send keeps
 * the draft.
 */
package kinerja.kinerjapay.merchant;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ContactQrTest extends AppTest {
	@Test
	public void merchantQrShowsTheCodeFromMerchantInfo() throws Exception {
		Dashboard d = openDashboard();
		// qrCodeData fills in after the Dashboard has opened, so the menu is used only once it is
		// non-empty.
		waitUntil(() -> !d.qrCodeData.isEmpty());
		d.findViewById(R.id.titleBarImgMenu).performClick();
		d.findViewById(R.id.menu_qr).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.linLayoutQRDisplay).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.titleBarRelLayMenu).getVisibility());
		assertEquals("Budi Santoso|MCH101", text(d, R.id.actQRMerchantName) + "|" + text(d, R.id.actQRMerchantCode));
		// The Dashboard's QR holds "MCH101|", unlike the bare "MCH101" that Chat shows.
		assertEquals("MCH101|", qr(d.findViewById(R.id.imgQRCode)));
	}

	@Test
	public void contactFormNeedsAllFieldsThenSends() {
		Dashboard d = openDashboard();
		EditText[] form = openContact(d);
		// The name input comes filled with the logged-in merchant's full name.
		assertEquals("Budi Santoso", form[0].getText().toString());
		form[1].setText("budi@toko.test");
		form[2].setText("Pencairan saldo");
		// The message input is still empty here, so the form is refused with the incomplete-data
		// dialog.
		AlertDialog missing = send(latest());
		assertEquals("Data tidak lengkap|Semua kolom wajib diisi", title(missing) + "|" + message(missing));
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// The form dialog is shown again before the refusal, so it sits second to last among shown
		// dialogs, and its subject must have kept its text.
		AlertDialog again = (AlertDialog) shown.get(shown.size() - 2);
		form = fields(again);
		assertEquals("Pencairan saldo", form[2].getText().toString());
		form[3].setText("Kapan saldo bisa dicairkan?");
		AlertDialog sent = send(again);
		assertEquals("Berhasil dikirim", title(sent));
		assertEquals(1, server.state.contacts.size());
		// The server's record starts with user id 101 and then the four fields; only its first 5
		// entries are compared.
		assertArrayEquals(new String[] {"101", "Budi Santoso", "budi@toko.test", "Pencairan saldo", "Kapan saldo bisa dicairkan?"},
				Arrays.copyOf(server.state.contacts.get(0), 5));

		form = openContact(d);
		// After a successful send the reopened form has its email, subject and message inputs
		// emptied.
		assertEquals("", form[1].getText().toString() + form[2].getText() + form[3].getText());
		form[1].setText("bukan-email");
		form[2].setText("Tanya");
		form[3].setText("Halo");
		// A malformed email gives "Error", and the stored count stays at 1.
		assertEquals("Error", title(send(latest())));
		assertEquals(1, server.state.contacts.size());
	}

	@Test
	public void failedSendShowsTheErrorAndKeepsTheDraft() {
		Dashboard d = openDashboard();
		Chat chat = open(Chat.class, "101");
		Message m = open(Message.class, "101");
		// Message waits until its content holds 2 rows, so its own loads are done before the
		// server stops.
		waitUntil(() -> ((ViewGroup) m.findViewById(R.id.actMessageRelMessageContent)).getChildCount() == 2);
		server.stop();
		// On each screen the failed send gives "Error", and reopening the form still shows the
		// message that was typed.
		for (Activity a : new Activity[] {d, chat, m}) {
			EditText[] form = openContact(a);
			form[1].setText("budi@toko.test");
			form[2].setText("Pencairan saldo");
			form[3].setText("Kapan saldo bisa dicairkan?");
			assertEquals("Error", title(send(latest())));
			assertEquals("Kapan saldo bisa dicairkan?", openContact(a)[3].getText().toString());
		}
	}

	private static EditText[] openContact(Activity d) {
		d.findViewById(R.id.titleBarImgMenu).performClick();
		d.findViewById(R.id.menu_contact).performClick();
		return fields(latest());
	}

	private static EditText[] fields(AlertDialog dialog) {
		// The four inputs are the first four children of the first child of the dialog's view; a
		// change to that layout breaks these casts.
		ViewGroup list = (ViewGroup) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
		EditText[] f = new EditText[4];
		for (int i = 0; i < 4; i++)
			f[i] = (EditText) list.getChildAt(i);
		return f;
	}

	/** Presses "Send Email" on the form and returns the dialog that follows. */
	private static AlertDialog send(AlertDialog form) {
		return dialogAfter(form.getButton(AlertDialog.BUTTON_POSITIVE)::performClick);
	}
}
