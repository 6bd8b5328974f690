package stub.launcher;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kinerja.kinerjapay.merchant.Login;
import kinerja.kinerjapay.merchant.R;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stub.server.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not a test): Robolectric is the app's host here. This starts the backend stand-in on a
 * free port, points the app at it through Base's setting, starts the launcher activity Login as
 * Android would, lets its start-up job finish against the server and prints the texts the first
 * screen shows. Run it with: mvn -q test-compile exec:exec
 */
public class Start {
	public static void main(String[] args) throws Exception {
		BackendServer server = BackendServer.start(0);
		System.setProperty("kinerja.server.url", server.rootUrl());
		Result result = JUnitCore.runClasses(Host.class);
		server.stop();
		for (Failure failure : result.getFailures())
			System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** The host's part: Robolectric's runner gives the Android environment this method runs in. */
	@RunWith(RobolectricTestRunner.class)
	public static class Host {
		@Test
		public void launch() throws InterruptedException {
			Activity login = Robolectric.buildActivity(Login.class).setup().get();
			View loading = login.findViewById(R.id.actLoginRelLayLoading);
			long end = System.currentTimeMillis() + 30000;
			while (loading.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			System.out.println("== " + login.getClass().getSimpleName());
			print(login.getWindow().getDecorView());
		}

		private static void print(View view) {
			if (!view.isShown())
				return;
			if (view instanceof TextView) {
				TextView text = (TextView) view;
				String shown = text.getText().length() > 0 ? text.getText().toString()
						: text.getHint() == null ? "" : "[" + text.getHint() + "]";
				if (!shown.isEmpty())
					System.out.println(shown);
			}
			if (view instanceof ViewGroup)
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
					print(((ViewGroup) view).getChildAt(i));
		}
	}
}
