package kinerja.kinerjapay.merchant;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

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

	/** Starts Login as the launcher does (its permissions granted). */
	protected static Login launch() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
		return Robolectric.buildActivity(Login.class).setup().get();
	}

	/** Starts Login as the launcher does and waits for its start-up job. */
	protected static Login startLogin() {
		Login login = launch();
		waitGone(login, R.id.actLoginRelLayLoading);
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
		Dashboard dashboard = dash(intent);
		assertNotNull(dashboard);
		return dashboard;
	}

	/** Builds the Dashboard from the Intent and waits for its loads. */
	protected static Dashboard dash(Intent intent) {
		Dashboard d = Robolectric.buildActivity(Dashboard.class, intent).setup().get();
		waitGone(d, R.id.actHomeProfileLoading);
		waitGone(d, R.id.actHomeBankAccountLoading);
		waitGone(d, R.id.actHomeCekSaldoLoading);
		return d;
	}

	/** The Intent the menu opens a screen with for the seeded merchant, with the given user id. */
	protected static Intent menuIntent(Class<? extends Activity> screen, String userId) {
		return new Intent(RuntimeEnvironment.getApplication(), screen)
				.putExtra("kinerja.kinerjapay.merchant.FULLNAME", "Budi Santoso")
				.putExtra("kinerja.kinerjapay.merchant.USERID", userId)
				.putExtra("kinerja.kinerjapay.merchant.MERCHCODE", "MCH101");
	}

	/** Opens a screen as the menu does for the seeded merchant, with the given user id. */
	protected static <T extends Activity> T open(Class<T> screen, String userId) {
		return Robolectric.buildActivity(screen, menuIntent(screen, userId)).setup().get();
	}

	/** The next activity a started, checked to be of class c. */
	protected static Intent started(Activity a, Class<?> c) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static AlertDialog latest() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static String title(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getTitle());
	}

	/** Runs the action and returns the dialog it brings, at once or after a reply. */
	protected static AlertDialog dialogAfter(Runnable action) {
		AlertDialog before = latest();
		action.run();
		waitUntil(() -> latest() != before);
		return latest();
	}

	/** Presses the dialog's positive button and returns the latest dialog then. */
	protected static AlertDialog press(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		return latest();
	}

	/** Picks an item of the list dialog the field opens. */
	protected static void pickItem(Activity a, int field, String item) {
		a.findViewById(field).performClick();
		ShadowAlertDialog dialog = shadowOf(latest());
		dialog.clickOnItem(Arrays.asList(dialog.getItems()).indexOf(item));
	}

	/** Answers the image chooser a started with a small PNG file of that name and returns the file. */
	protected static File choose(Activity a, String name) throws IOException {
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		File png = new File(Files.createTempDirectory("img").toFile(), name);
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		return png;
	}

	/** The Dashboard page shown (its ViewFlipper child). */
	protected static int page(Activity a) {
		return ((ViewFlipper) a.findViewById(R.id.actHomeVF)).getDisplayedChild();
	}

	/** The index-th view of a Dashboard page (inside its ScrollView, if it has one). */
	protected static View at(Activity a, int page, int index) {
		View p = ((ViewFlipper) a.findViewById(R.id.actHomeVF)).getChildAt(page);
		if (p instanceof ScrollView)
			p = ((ViewGroup) p).getChildAt(0);
		return ((ViewGroup) p).getChildAt(index);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** All texts below v, each followed by a space. */
	protected static String text(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText() + " ";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			sb.append(text(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	protected static boolean visible(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The first TextView below v showing exactly this text, or null. */
	protected static View find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null)
				return f;
		}
		return null;
	}

	/** The drawable resource the view's background came from. */
	protected static int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** The text the QR code shown in an ImageView holds. */
	protected static String qr(View view) throws Exception {
		Bitmap b = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
		int w = b.getWidth(), h = b.getHeight();
		int[] px = new int[w * h];
		b.getPixels(px, 0, w, 0, 0, w, h);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
	}

	@SuppressWarnings("unchecked")
	protected static <T> T field(Activity a, String name) throws Exception {
		Field f = a.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(a);
	}

	/** The rows of the local DB the query selects. */
	protected static int count(String sql) {
		KinerjaDB db = new KinerjaDB(RuntimeEnvironment.getApplication());
		Cursor c = db.SelectQuery(sql);
		int n = c.getCount();
		c.close();
		db.close();
		return n;
	}

	/** The button next to a message input (its parent's second child). */
	protected static View sendButton(Activity a, int input) {
		return ((ViewGroup) a.findViewById(input).getParent()).getChildAt(1);
	}

	/** From the Dashboard's main page: opens My Transactions and waits for its rows. */
	protected static ViewGroup openList(Dashboard d, int rows) {
		at(d, 0, 2).performClick();
		at(d, 3, 1).performClick();
		ViewGroup list = d.findViewById(R.id.actHomeScrollMyTransListContainer);
		waitUntil(() -> list.getChildCount() == rows);
		return list;
	}

	/** Taps the row of transaction id and returns the detail's content once shown. */
	protected static ViewGroup openDetail(Dashboard d, ViewGroup list, String id) {
		list.findViewWithTag(id).performClick();
		assertEquals(18, page(d));
		waitGone(d, R.id.actHomeTransactionDetailLoading);
		return d.findViewById(R.id.actHomeLinearTransDetailContent);
	}
}
