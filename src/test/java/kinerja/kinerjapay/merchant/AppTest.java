package kinerja.kinerjapay.merchant;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import stub.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up: a fresh backend stand-in for each test, the app pointed at it, and waits. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected BackendServer server;

	@Before
	public void startServer() throws Exception {
		server = BackendServer.start(0);
		System.setProperty("kinerja.server.url", server.rootUrl());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (AsyncTasks work on real threads). */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static void waitGone(Activity activity, int loaderId) {
		waitUntil(() -> activity.findViewById(loaderId).getVisibility() != View.VISIBLE);
	}

	/** Waits for a new alert dialog and returns it. */
	protected static AlertDialog waitDialog() {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Starts Login as the launcher does (its permissions granted) and waits for its start-up job. */
	protected static Login startLogin() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		waitUntil(() -> login.findViewById(R.id.actLoginRelLayLoading).getVisibility() != View.VISIBLE);
		return login;
	}

	/** Logs in from the start with the given account and returns the Intent Login starts. */
	protected static Intent logIn(Login login, String email, String password, boolean remember) {
		type(login, R.id.actLoginTxtEmail, email);
		type(login, R.id.actLoginTxtPassword, password);
		if (remember)
			login.findViewById(R.id.actLoginChkRemember).performClick();
		login.findViewById(R.id.actLoginBtnLogin).performClick();
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		return shadowOf(login).getNextStartedActivity();
	}

	/** From the app's start: log in as the seeded merchant and open the Dashboard it starts. */
	protected static Dashboard openDashboard() {
		Intent intent = logIn(startLogin(), "merchant@toko.test", "rahasia1", false);
		assertEquals(Dashboard.class.getName(), intent.getComponent().getClassName());
		Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, intent).setup().get();
		assertNotNull(dashboard);
		waitGone(dashboard, R.id.actHomeProfileLoading);
		waitGone(dashboard, R.id.actHomeBankAccountLoading);
		waitGone(dashboard, R.id.actHomeCekSaldoLoading);
		return dashboard;
	}
}
