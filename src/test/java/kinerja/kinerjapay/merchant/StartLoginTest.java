/*
 * Checks Login's start-up and sign-in against the test server: the first start fills the local
 * database, a remembered login skips the form and opens Dashboard, and the version reply can keep
 * the remembered row, delete it or block the app for an update. Several tests launch Login more
 * than once, so rows one launch writes are read by the next.
 */
package kinerja.kinerjapay.merchant;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import stub.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartLoginTest extends AppTest {
	@After
	public void clearVersion() {
		// JUnit runs this before the base class's @After, so a version set by one test never
		// reaches the next.
		System.clearProperty("stub.latestVersion");
	}

	private static KinerjaDB db() {
		return new KinerjaDB(RuntimeEnvironment.getApplication());
	}

	/**
	 * The form counts as ready when the button is visible, the email field enabled and the
	 * progress at 100.
	 */
	private static void assertForm(Login login) {
		assertEquals(View.VISIBLE, login.findViewById(R.id.actLoginBtnLogin).getVisibility());
		assertTrue(login.findViewById(R.id.actLoginTxtEmail).isEnabled());
		assertEquals(100, ((ProgressBar) login.findViewById(R.id.actLoginLoadingProgBar)).getProgress());
	}

	private static void remember(String userId) {
		KinerjaDB db = db();
		// The columns in order are user id, full name, merchant code and a time; the next launch
		// reads this row.
		db.ExecuteSQL("INSERT INTO dt_login VALUES ('" + userId + "','Budi Santoso','MCH101','2025-1-5 9:0:0')");
		db.close();
	}

	private static void tap(EditText et, float x) {
		long t = SystemClock.uptimeMillis();
		// A lone ACTION_UP at height 5 is enough for the password field, which acts on where the
		// finger lifts rather than on a full gesture.
		et.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 5, 0));
	}

	@Test
	public void startSeedsDbThenShowsFormOrOpensRememberedLogin() {
		Login login = startLogin();
		assertForm(login);
		assertEquals(34, count("SELECT * FROM dt_province"));
		assertEquals(2, count("SELECT * FROM dt_changes_log"));
		assertNull(shadowOf(login).getNextStartedActivity());

		remember("101");
		Login again = launch();
		waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
		Intent i = started(again, Dashboard.class);
		assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertEquals("101", i.getStringExtra("kinerja.kinerjapay.merchant.USERID"));
		assertEquals("Budi Santoso", i.getStringExtra("kinerja.kinerjapay.merchant.FULLNAME"));
		assertEquals("MCH101", i.getStringExtra("kinerja.kinerjapay.merchant.MERCHCODE"));
		assertEquals("1d", i.getStringExtra("kinerja.kinerjapay.BASE62ID"));
		// The province count is unchanged after the second launch, so seeding is not repeated.
		assertEquals(34, count("SELECT * FROM dt_province"));
	}

	@Test
	public void logInWithRememberShowHideAndWrongPassword() {
		Login login = startLogin();
		type(login, R.id.actLoginTxtEmail, "merchant@toko.test");
		type(login, R.id.actLoginTxtPassword, "salah");
		login.findViewById(R.id.actLoginBtnLogin).performClick();
		AlertDialog d = waitDialog();
		assertEquals("Email atau password salah", message(d));
		assertEquals("Kesalahan", title(d));
		assertForm(login);

		EditText pass = login.findViewById(R.id.actLoginTxtPassword);
		assertEquals(129, pass.getInputType());
		tap(pass, 0);
		assertEquals(129, pass.getInputType());
		// Only a tap at the right edge changes the input type, from 129 to 144 and back; the tap
		// at x = 0 leaves it as it was.
		tap(pass, pass.getRight() - 1);
		assertEquals(144, pass.getInputType());
		tap(pass, pass.getRight() - 1);
		assertEquals(129, pass.getInputType());

		Intent i = logIn(login, "merchant@toko.test", "rahasia1", true);
		assertEquals(Dashboard.class.getName(), i.getComponent().getClassName());
		assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertEquals("Budi Santoso", i.getStringExtra("kinerja.kinerjapay.merchant.FULLNAME"));
		KinerjaDB db = db();
		Cursor c = db.SelectQuery("SELECT * FROM dt_login");
		assertTrue(c.moveToFirst());
		assertEquals("101|Budi Santoso|MCH101", c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2));
		// Ticking remember stores exactly one dt_login row, keyed by the server's user id 101.
		assertEquals(1, c.getCount());
		c.close();
		db.close();
	}

	@Test
	public void versionReplyBranches() {
		remember("999");
		Login unknown = startLogin();
		assertForm(unknown);
		// User 999 is unknown to the server, so the remembered row is deleted and the form shown
		// instead.
		assertEquals(0, count("SELECT * FROM dt_login"));

		remember("abc");
		Login empty = startLogin();
		assertForm(empty);
		assertEquals(0, count("SELECT * FROM dt_login"));

		remember("101");
		// The second field of this value is the version name the dialog quotes.
		System.setProperty("stub.latestVersion", "2|2.0");
		Login old = startLogin();
		AlertDialog d = latest();
		assertTrue(message(d).startsWith("Aplikasi versi 2.0 telah hadir."));
		assertEquals(View.INVISIBLE, old.findViewById(R.id.actLoginBtnLogin).getVisibility());
		press(d);
		Intent store = shadowOf(old).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// Pressing update opens a view Intent only; Dashboard is not started and the remembered
		// row is kept.
		assertNull(shadowOf(old).getNextStartedActivity());
		assertEquals(1, count("SELECT * FROM dt_login"));
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(old.isFinishing());
	}

	@Test
	public void failedVersionCheckOffersRetry() throws Exception {
		int port = server.port();
		server.stop();
		Login[] login = new Login[1];
		// The launch runs inside dialogAfter because the failing check starts during setup, and
		// the dialog must differ from the one before.
		AlertDialog d = dialogAfter(() -> login[0] = launch());
		assertEquals("Jaringan Data tidak tersedia", message(d));
		assertEquals(View.VISIBLE, login[0].findViewById(R.id.actLoginRelLayLoading).getVisibility());
		// The same port matters: the app's server URL property still points at it, so the retry
		// reaches this server.
		server = BackendServer.start(port);
		press(d);
		waitGone(login[0], R.id.actLoginRelLayLoading);
		assertForm(login[0]);
	}

	@Test
	public void permissionsDeniedBeforeAreAskedForAgain() {
		String[] all = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA};
		for (String p : all)
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		assertNotNull(shadowOf(login).getLastRequestedPermission());
	}

	@Test
	public void loginConnectionFailureShowsKesalahan() {
		Login login = startLogin();
		server.stop();
		type(login, R.id.actLoginTxtEmail, "merchant@toko.test");
		type(login, R.id.actLoginTxtPassword, "rahasia1");
		login.findViewById(R.id.actLoginBtnLogin).performClick();
		AlertDialog d = waitDialog();
		assertEquals("Kesalahan", title(d));
		assertFalse(message(d).isEmpty());
		assertForm(login);
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
