/*
 * Drives the merchant Chat screen through Robolectric against the per-test backend server. It
 * checks that both pager pages load, that sending posts and clears the input, that a reload
 * follows after a minute, and that failures come back as dialogs. It also checks how the screen's
 * lifecycle restarts and stops its loads. Tests open Chat from the Dashboard menu or directly with
 * the menu's Intent for user 101, then poll the rendered page text through page(), because loads
 * run on real threads and show only once the main looper is idled. One test hosts
 * ChatFragmentSection alone to check how a chat string becomes rows.
 */
package kinerja.kinerjapay.merchant;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.Duration;

import kinerja.kinerjapay.merchant.chat.ChatFragmentSection;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends AppTest {
	/** The rendered text of a pager page (0 Global, 1 Chat), "" while it has no view. */
	private static String page(Chat chat, int i) {
		ViewPager pager = chat.findViewById(R.id.actChatView);
		// Reads the fragment the adapter hands back for index i; before that fragment has a view
		// the result is "", which loaded() and the first test treat as not yet loaded.
		View v = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
		return v == null ? "" : text(v.findViewById(R.id.actChatSection));
	}

	private static int labelColor(TabHost tabs, int i) {
		// Takes each tab's first child as its label, so the tests can check that the selected tab
		// is black and the other is 0xFFF0BF00.
		return ((TextView) ((ViewGroup) tabs.getTabWidget().getChildTabViewAt(i)).getChildAt(0)).getCurrentTextColor();
	}

	private Chat loaded() {
		// Skips login and the Dashboard and opens Chat with the same extras the menu passes, then
		// waits until the Global page has rows.
		Chat chat = open(Chat.class, "101");
		waitUntil(() -> !page(chat, 0).isEmpty());
		return chat;
	}

	@Test
	public void chatLoadsBothTabsSendsAndReloadsEveryMinute() throws Exception {
		Dashboard dashboard = openDashboard();
		dashboard.findViewById(R.id.titleBarImgMenu).performClick();
		dashboard.findViewById(R.id.menu_chat).performClick();
		// The Intent the menu started is checked to target Chat and is then used to build the
		// screen, so Chat gets exactly the extras the Dashboard sent.
		Chat chat = Robolectric.buildActivity(Chat.class, started(dashboard, Chat.class)).setup().get();
		waitUntil(() -> !page(chat, 0).isEmpty());
		assertTrue(page(chat, 0).startsWith("Rina Kartika: Kopi arabika baru datang. (2025-02-01 08:20:00) Sari Dewi: Wah, mantap & murah <3"));
		assertTrue(page(chat, 1).startsWith("Budi Santoso » Andi Wijaya: Masih, kak. Stok 20."));

		TabHost tabs = chat.findViewById(R.id.actChatTabHost);
		ViewPager pager = chat.findViewById(R.id.actChatView);
		// The two tab labels, "Global" and "Chat", come back joined because text(View) appends a
		// space after each TextView.
		assertEquals("Global Chat ", text(tabs.getTabWidget()));
		// Tab and pager are checked in both directions: choosing a tab moves the pager, and moving
		// the pager selects the tab and recolours the labels.
		tabs.setCurrentTab(1);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(Color.BLACK, labelColor(tabs, 1));
		assertEquals(0xFFF0BF00, labelColor(tabs, 0));
		pager.setCurrentItem(0);
		assertEquals(0, tabs.getCurrentTab());
		assertEquals(Color.BLACK, labelColor(tabs, 0));

		type(chat, R.id.actChatInput, "Halo & selamat siang");
		sendButton(chat, R.id.actChatInput).performClick();
		// The input is empty right after the click, before any reply has come back.
		assertEquals("", text(chat, R.id.actChatInput));
		waitUntil(() -> page(chat, 0).startsWith("Budi Santoso: Halo & selamat siang"));
		// Index 6 is the new entry because the server holds 6 seeded messages before it, the same
		// count the next test expects to stay unchanged.
		assertEquals("Halo & selamat siang", server.state.chat.get(6).text);

		// Posts as user 202 straight to the server, outside the screen, so only the timed reload
		// can bring this message onto page 0.
		new Base().downloadUrl("web", "components/chatworld/chat-post.php", "m=1&user-id=202&chat=Siang+juga");
		// After 50 s of looper time the message must still be absent; 10 s more reaches the
		// one-minute reload, and waitUntil then covers the request's real thread.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
		assertFalse(page(chat, 0).startsWith("Sari Dewi: Siang juga"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitUntil(() -> page(chat, 0).startsWith("Sari Dewi: Siang juga"));
	}

	@Test
	public void failedPostShowsTheServersHtmlMessage() {
		Chat chat = loaded();
		type(chat, R.id.actChatInput, "   ");
		// A whitespace-only message gets the "Informasi" dialog, and the server's list stays at
		// its 6 seeded entries.
		AlertDialog d = dialogAfter(sendButton(chat, R.id.actChatInput)::performClick);
		assertEquals("Informasi", title(d));
		assertEquals("Pesan tidak boleh kosong", message(d));
		assertEquals(6, server.state.chat.size());

		server.stop();
		type(chat, R.id.actChatInput, "Halo");
		d = dialogAfter(sendButton(chat, R.id.actChatInput)::performClick);
		assertEquals("Informasi", title(d));
		// Once the server is down, only a non-empty message is required, since the text comes from
		// the failed connection.
		assertFalse(message(d).isEmpty());
	}

	@Test
	public void loadCancelledByStopRestartsAndARecreatedChatKeepsUpdating() {
		ActivityController<Chat> c;
		// The first load waits at the server until the screen has been left.
		synchronized (server.state) {
			c = Robolectric.buildActivity(Chat.class, menuIntent(Chat.class, "101")).setup();
			c.pause().stop();
		}
		// Leaving the synchronized block lets the server answer; start and resume must bring a
		// load that fills page 0.
		c.start().resume();
		waitUntil(() -> !page(c.get(), 0).isEmpty());
		// recreate replaces the activity, so c.get() returns the new Chat, which must show data
		// again and still send.
		c.recreate();
		Chat chat = c.get();
		assertTrue(page(chat, 0).startsWith("Rina Kartika: Kopi arabika baru datang."));
		type(chat, R.id.actChatInput, "Halo lagi");
		sendButton(chat, R.id.actChatInput).performClick();
		waitUntil(() -> page(chat, 0).startsWith("Budi Santoso: Halo lagi"));
	}

	@Test
	public void closingTheChatStopsTheMinuteReload() throws Exception {
		ActivityController<Chat> c = Robolectric.buildActivity(Chat.class, menuIntent(Chat.class, "101")).setup();
		waitUntil(() -> !page(c.get(), 0).isEmpty());
		// getChat holds the current load; the same object after destroy plus 61 s (past the 60 s
		// period) shows that no new load was started.
		Object load = field(c.get(), "getChat");
		c.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertSame(load, field(c.get(), "getChat"));
	}

	@Test
	public void sectionsSplitOnBarFieldsOnTildeAndRenderFieldOneAsHtml() {
		// A bare FragmentActivity hosts the sections, so neither the Chat screen nor the server
		// takes part.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ChatFragmentSection many = new ChatFragmentSection(), one = new ChatFragmentSection(), none = new ChatFragmentSection();
		// Rows split on '|', fields on '~': field 0 becomes the row's view id (1, 2), field 1 is
		// rendered as HTML, so "<b>Ani</b> &amp; Budi" shows "Ani & Budi"; "tanpa tilde" and "-"
		// yield no rows.
		many.setChatData("1~<b>Ani</b> &amp; Budi~t|tanpa tilde|2~<i>Cici</i>");
		one.setChatData("1~Sendiri~t");
		none.setChatData("-");
		// commitNow creates the fragments' views at once, so getView() below is not null.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, many).add(android.R.id.content, one)
				.add(android.R.id.content, none).commitNow();
		ViewGroup rows = many.getView().findViewById(R.id.actChatSection);
		assertEquals("Ani & Budi Cici ", text(rows));
		assertEquals(1, rows.getChildAt(0).getId());
		assertEquals(2, rows.getChildAt(1).getId());
		Spanned first = (Spanned) ((TextView) rows.getChildAt(0)).getText();
		// The <b> tag leaves exactly one StyleSpan on the first row's text.
		assertEquals(1, first.getSpans(0, first.length(), StyleSpan.class).length);
		assertEquals("Sendiri ", text(one.getView().findViewById(R.id.actChatSection)));
		assertEquals(0, ((ViewGroup) none.getView().findViewById(R.id.actChatSection)).getChildCount());
	}

	@Test
	public void menuSkipsChatWarnsOnUnknownShowsMerchantQrAndBackGoesHome() throws Exception {
		Chat chat = loaded();
		chat.findViewById(R.id.menu_chat).performClick();
		// Choosing Chat from inside Chat starts no activity.
		assertNull(shadowOf(chat).getNextStartedActivity());
		View reward = new View(chat);
		reward.setTag("Reward");
		// A menu view tagged "Reward" brings the "Under development" dialog instead of a screen.
		assertEquals("Under development", title(dialogAfter(() -> chat.viewMenu(reward))));

		chat.findViewById(R.id.titleBarImgMenu).performClick();
		chat.findViewById(R.id.menu_qr).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.linLayoutQRDisplay).getVisibility());
		// Here the QR text is the bare merchant code "MCH101".
		assertEquals("MCH101", qr(chat.findViewById(R.id.imgQRCode)));
		// The first back only hides the QR panel; the second leaves for Home, carrying user id
		// 101.
		chat.onBackPressed();
		assertEquals(View.GONE, chat.findViewById(R.id.linLayoutQRDisplay).getVisibility());
		assertNull(shadowOf(chat).getNextStartedActivity());
		chat.onBackPressed();
		Intent home = started(chat, Home.class);
		assertEquals("101", home.getStringExtra("kinerja.kinerjapay.merchant.USERID"));
	}
}
