/*
 * Tests for the Message activity. It loads the inbox from the stub server, and clicking a row
 * flips the ViewFlipper to that conversation's thread. Replies are checked both on screen and
 * directly in `server.state.convs`, which shows what actually reached the server. The tests also
 * cover the back order (thread, then inbox, then Home), routing through the menu bar, error
 * dialogs that carry the server's message, and the QR overlay showing the merchant code.
 */
package kinerja.kinerjapay.merchant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.Robolectric;

import stub.server.State.Conv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessageTest extends AppTest {

	private static ViewGroup rows(Activity a, int id) {
		return (ViewGroup) a.findViewById(id);
	}

	@Test
	public void inboxOpensThreadRepliesAndGoesBack() {
		Dashboard dashboard = openDashboard();
		// The title-bar menu is opened first, as a user would do, before the message item is
		// picked.
		dashboard.findViewById(R.id.titleBarImgMenu).performClick();
		dashboard.findViewById(R.id.menu_message).performClick();
		Message m = Robolectric.buildActivity(Message.class, started(dashboard, Message.class)).setup().get();
		ViewGroup inbox = rows(m, R.id.actMessageRelMessageContent), thread = rows(m, R.id.actMessageRelMessageDetail);
		// Exactly two conversations are expected, and the more recently dated one is listed first.
		waitUntil(() -> inbox.getChildCount() == 2);
		assertEquals("Sari Dewi 2025-02-02 10:30:00 Voucher spa ", text(inbox.getChildAt(0)));
		assertEquals("Andi Wijaya 2025-02-01 09:20:00 Tanya stok kemeja batik ", text(inbox.getChildAt(1)));

		// Inbox row 1 corresponds to `convs.get(0)` on the server, as the message count check
		// below confirms.
		inbox.getChildAt(1).performClick();
		ViewFlipper flipper = m.findViewById(R.id.actMessageVF);
		waitUntil(() -> thread.getChildCount() == 3);
		// Flipper child 1 is the thread view and child 0 is the inbox.
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals("Andi Wijaya Halo, kemeja batik ukuran XL masih ada? 2025-02-01 09:00:00 ", text(thread.getChildAt(0)));

		// An empty field gives a "Pesan Kosong" dialog, and the server conversation stays at three
		// messages.
		assertEquals("Pesan Kosong", title(dialogAfter(sendButton(m, R.id.actMessageTxtMessage)::performClick)));
		Conv conv = server.state.convs.get(0);
		assertEquals(3, conv.msgs.size());

		// The ampersand checks that the reply text arrives unchanged at the server.
		type(m, R.id.actMessageTxtMessage, "Siap & terima kasih");
		assertEquals("Pesan telah dikirim", message(dialogAfter(sendButton(m, R.id.actMessageTxtMessage)::performClick)));
		assertEquals("Siap & terima kasih", conv.msgs.get(3).text);
		// The sender is recorded as 101, the user id the activity was opened with.
		assertEquals(101, conv.msgs.get(3).from);
		// After a successful send the field is cleared and the thread reloads to four rows.
		assertEquals("", text(m, R.id.actMessageTxtMessage));
		waitUntil(() -> thread.getChildCount() == 4);
		assertTrue(text(thread.getChildAt(3)).startsWith("Budi Santoso Siap & terima kasih "));

		// The first back only returns the flipper to the inbox and starts nothing. The second back
		// leaves for Home.
		m.onBackPressed();
		assertEquals(0, flipper.getDisplayedChild());
		assertNull(shadowOf(m).getNextStartedActivity());
		m.onBackPressed();
		started(m, Home.class);
	}

	@Test
	public void inboxAndReplyFailuresShowTheServersMessage() {
		// A one-element array lets the lambda hand the created activity out, because captured
		// locals must be effectively final.
		Message[] unknown = new Message[1];
		// User "999" is unknown, so the server's text appears in an "Informasi" dialog and the
		// inbox stays empty.
		AlertDialog d = dialogAfter(() -> unknown[0] = open(Message.class, "999"));
		assertEquals("Informasi", title(d));
		assertEquals("User tidak ditemukan", message(d));
		assertEquals(0, rows(unknown[0], R.id.actMessageRelMessageContent).getChildCount());

		Message m = open(Message.class, "101");
		ViewGroup inbox = rows(m, R.id.actMessageRelMessageContent);
		waitUntil(() -> inbox.getChildCount() == 2);
		inbox.getChildAt(0).performClick();
		waitUntil(() -> rows(m, R.id.actMessageRelMessageDetail).getChildCount() == 2);
		// A whitespace-only reply is refused with the server's "Gagal" message rather than the
		// empty-field dialog. The typed text is kept, and the server conversation still has two
		// messages.
		type(m, R.id.actMessageTxtMessage, "   ");
		d = dialogAfter(sendButton(m, R.id.actMessageTxtMessage)::performClick);
		assertEquals("Gagal", title(d));
		assertEquals("Pesan tidak boleh kosong", message(d));
		assertEquals("   ", text(m, R.id.actMessageTxtMessage));
		assertEquals(2, server.state.convs.get(1).msgs.size());
	}

	@Test
	public void menuSkipsMessageWarnsOnUnknownAndShowsMerchantQr() throws Exception {
		Message m = open(Message.class, "101");
		// Choosing Message while already on Message starts nothing.
		m.findViewById(R.id.menu_message).performClick();
		assertNull(shadowOf(m).getNextStartedActivity());
		m.findViewById(R.id.menu_chat).performClick();
		Intent chat = started(m, Chat.class);
		assertEquals("101", chat.getStringExtra("kinerja.kinerjapay.merchant.USERID"));
		assertEquals("MCH101", chat.getStringExtra("kinerja.kinerjapay.merchant.MERCHCODE"));
		// `viewMenu` dispatches on the view's tag, and the unhandled tag "Reward" falls through to
		// the "Under development" dialog.
		View reward = new View(m);
		reward.setTag("Reward");
		assertEquals("Under development", title(dialogAfter(() -> m.viewMenu(reward))));

		m.findViewById(R.id.titleBarImgMenu).performClick();
		// Choosing QR shows the overlay and hides the menu. The QR image encodes the merchant
		// code. Back then hides the overlay without leaving the activity.
		m.findViewById(R.id.menu_qr).performClick();
		assertEquals(View.VISIBLE, m.findViewById(R.id.linLayoutQRDisplay).getVisibility());
		assertEquals(View.GONE, m.findViewById(R.id.titleBarRelLayMenu).getVisibility());
		assertEquals("MCH101", qr(m.findViewById(R.id.imgQRCode)));
		assertEquals("MCH101", text(m, R.id.actQRMerchantCode));
		m.onBackPressed();
		assertEquals(View.GONE, m.findViewById(R.id.linLayoutQRDisplay).getVisibility());
		assertNull(shadowOf(m).getNextStartedActivity());
	}
}
