/*
 * Runs the merchant sign-in screen. Each onStart hides the form and sends the server a version
 * check with the stored login id. The reply may lead to an update prompt, or to checkLogin.
 * checkLogin either opens Dashboard from the saved dt_login row or enables the form. A manual
 * login posts the email and password in the background. LoginSuccess may save the returned user
 * row for next time, then opens Dashboard. base62ID links the version reply to checkLogin, so
 * checkVersionResult must run before checkLogin.
 */
package kinerja.kinerjapay.merchant;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.format.Time;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Random;

public class Login extends Activity {
	private static final String FULL_NAME = "kinerja.kinerjapay.merchant.FULLNAME";
	private static final String USER_ID = "kinerja.kinerjapay.merchant.USERID";
	private static final String MERCH_CODE = "kinerja.kinerjapay.merchant.MERCHCODE";
	private static final String BASE62_ID = "kinerja.kinerjapay.BASE62ID";
	/**
	 * One of these two messages is picked at random and shown whenever the loading panel appears,
	 * in onStart and in login.
	 */
	private String[] LoadingMsg = { "Daftarkan Promo Anda melalui MerchantPay",
			"Cek Laporan Transaksi via https://www.merchantpay.example/merchant" };
	Base base = new Base();
	GetNewAppVersion getNewAppVersion;
	/**
	 * base62ID stays empty until a version reply with three parts arrives, and only checkLogin
	 * forwards it to Dashboard.
	 */
	private String appVersion = "", lastItemUpdate = "", base62ID = "";
	private int appVersionCode;
	GetLoginData getLoginData;
	/**
	 * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
	 */
	private static final int SECURITY_PERMISSIONS = 8;
	/**
	 * All four are requested together whenever checkSecurityPermission finds any one of them not
	 * granted.
	 */
	String[] permissions = new String[] {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.CAMERA
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Runtime permissions exist only from API 23, so older devices skip the check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // jika memiliki sdk lebih dari atau sama dengan 23
			if (!checkSecurityPermission()) {
				requestPermissions(permissions, SECURITY_PERMISSIONS); // jika tidak ada perizinan, maka di minta oleh
			}
		}
		// The permission request is issued before this check, but a launch with EXIT set to true
		// finishes at once, before any database or view work.
		if (getIntent().getBooleanExtra("EXIT", false)) {
			finish();
			return;
		}

		appVersion = base.AppVersion(this); // fungsi mengambil versi aplikasi
		appVersionCode = base.AppVersionCode(this); // fungsi mengambil versi code aplikasi

		TextView titleAppVersion = (TextView) findViewById(R.id.titleBarTxtAppVersion);
		findViewById(R.id.titleBarImgMenu).setVisibility(View.GONE); // membuat gambar agar hilang

		KinerjaDB kinerjaDB = new KinerjaDB(this);
		// The initial data is written only when dt_changes_log has no rows, so later launches keep
		// what is already stored.
		Cursor c = kinerjaDB.SelectQuery("SELECT * FROM dt_changes_log");
		if (c.getCount() == 0) {
			kinerjaDB.writeInitialData(kinerjaDB);
		}
		c.close();
		kinerjaDB.close();
		final EditText etPass = (EditText) findViewById(R.id.actLoginTxtPassword);
		etPass.setOnTouchListener(new View.OnTouchListener() {
			final int DRAWABLE_LEFT = 0;
			final int DRAWABLE_TOP = 1;
			final int DRAWABLE_RIGHT = 2;
			final int DRAWABLE_BOTTOM = 3;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// p is the x position where the right compound drawable begins: the field's
					// right edge minus the drawable's width. A release at or past it counts as a
					// tap on the eye icon and is consumed; other touches return false, so normal
					// editing goes on.
					int p = etPass.getRight()  -  etPass.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width();
					if (event.getRawX() >= (p)) {
						// A masked password turns visible and anything else turns masked, so each
						// tap swaps between the two.
						if (etPass.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD))
							etPass.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						else
							etPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

						// Changing the input type moves the cursor, so it is put back after the
						// last character.
						etPass.setSelection(etPass.getText().length()); // agar selection masukan tidak hilang
						return true;
					}
				}
				return false;
			}
		});
		findViewById(R.id.actLoginBtnRegister).setVisibility(View.GONE);
		findViewById(R.id.actLoginDftrTitle).setVisibility(View.GONE);
	}

	private boolean checkSecurityPermission() {
		// Only a granted permission counts as satisfied, so one the user denied earlier is asked
		// for again.
		boolean readExternalStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED;
		boolean writeExternalStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED;
		boolean readPhoneState = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
				== PackageManager.PERMISSION_GRANTED;
		// For phone state and camera, the rationale case also shows an explanation dialog before the
		// request.
		if (!readPhoneState) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
				base.ShowAlert(this, "Informasi Penting!!!", "Aplikasi membutuhkan perizinan untuk membaca gambar untuk fitur " +
						"Topup dengan Bank Transfer dan data perangkat untuk menggunakan fitur Security Token.");
			}
		}
		boolean cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
				== PackageManager.PERMISSION_GRANTED;
		if (!cameraPermission) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
				base.ShowAlert(this, "Informasi Penting!!!", "Aplikasi membutuhkan perizinan Kamera untuk membaca QRCODE.");
			}
		}
		Log.d("debug-string",  readExternalStorage + "\n" + writeExternalStorage + "\n" + readPhoneState + "\n" + cameraPermission);
		// The result is true only when all four permissions are granted; the rationale dialogs
		// above do not change it.
		return readExternalStorage && writeExternalStorage && readPhoneState && cameraPermission;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case SECURITY_PERMISSIONS:
				// Only grantResults[0] is read. It answers the first entry of permissions, read
				// external storage, so the toast or the warning follows that one result.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(getApplicationContext(), "Terima kasih Anda telah mengizinkan perizinan tertentu.", Toast.LENGTH_SHORT).show();
				} else {
					base.ShowAlert(this, "Peringatan!!!", "Aplikasi ini tidak akan berjalan normal tanpa perizinan tertentu.");
				}
				break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		findViewById(R.id.actLoginBtnLogin).setVisibility(View.INVISIBLE); // agar tombol login tidak terlihat karena masih prosess pengecekan data
		findViewById(R.id.actLoginChkRemember).setVisibility(View.INVISIBLE); // agar check ingat saya tidak terlihat juga
		findViewById(R.id.actLoginTxtEmail).setEnabled(false);  // membuat text box email tidak aktif
		findViewById(R.id.actLoginTxtPassword).setEnabled(false); // membuat text box password tidak aktif
		findViewById(R.id.actLoginRelLayLoading).setVisibility(View.VISIBLE); // memunculkan bar loading muatan

		TextView tvLoadingMessage = (TextView) findViewById(R.id.actLoginLblLoadingMessage);
		Random rand = new Random();
		int n = rand.nextInt(2); // membuat random integer pada index 0 atau 1
		tvLoadingMessage.setText(LoadingMsg[n]);
		ViewProgress(0); // belum di lakukan apa-apa
		checkNewAppVersion(); // mulai pengecekan update dan versi tambahan
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Without a network, a dialog offers a retry that calls this method again, or closes the
	 * screen.
	 */
	private void checkNewAppVersion() { // fungsi melakukan pengecekan aplikasi
		if (base.checkNetwork(this)) {  // jika terkoneksi
			// mendapatkan data temp id
			KinerjaDB kinerjaDB = new KinerjaDB(this);
			Cursor c = kinerjaDB.SelectQuery("SELECT * FROM dt_login");
			// tempId is the first column of the first dt_login row, which checkLogin treats as the
			// user id. It stays empty when no login is saved, and the server still receives an
			// empty temp_id.
			String tempId = "";
			if (c.getCount() > 0) {
				c.moveToFirst();
				tempId = c.getString(0);
			}
			c.close();
			kinerjaDB.close();

			String param = "check-id=app_version_merchant&temp_id=" + tempId; // memulai koneksi ke versi baru
			getNewAppVersion = (GetNewAppVersion) new GetNewAppVersion().execute("mobile", "version_check.php", param);
		} else {
			new AlertDialog.Builder(this).setTitle("Informasi").setMessage("Jaringan Data tidak tersedia").
					setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							checkNewAppVersion(); // Kembali mencoba pengecekan sambungan ke aplikasi
						}
					}).setNegativeButton(R.string.tidak, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).show();
		}
	}

	/**
	 * Progress moves 0 on start, 10 after the version reply, 20 when no update is needed, then 100
	 * in checkLogin or at the update prompt.
	 */
	private void ViewProgress(int progress) {
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.actLoginLoadingProgBar);
		progressBar.setProgress(progress);
	}

	private void checkVersionResult(String result) {
		Log.d("info", "hasil cek versi terbaru: " + result);
		// Example reply "12|1.2.0||abc||1": separated is ["12|1.2.0", "abc", "1"]. The code is 12,
		// the name is "1.2.0" and base62ID is "abc". Because the third part is not "0", the saved
		// login is kept. With appVersionCode 11 the update dialog appears.
		String[] separated = result.split("\\|\\|"); // 0 = versi terbaru, 1 = temp_id, 2 = hapus_temp;
		if (result.length() > 0) { // jika ada data temp id
			base62ID = separated[1]; // menyimpan data temp id
			String[] getNewVersion = separated[0].split("\\|");
			int newVersionCode = Integer.valueOf(getNewVersion[0]);
			String newVersionName = getNewVersion[1];
			boolean updateApk = appVersionCode < newVersionCode;

			// A third part of "0" clears the saved login, so checkLogin then finds no row and
			// shows the form instead of opening Dashboard.
			if (separated[2].contentEquals("0")) {
				KinerjaDB kinerjaDB = new KinerjaDB(this);
				kinerjaDB.DeleteQuery("dt_login");
				kinerjaDB.close();
			}

			if (updateApk == true) {
				ViewProgress(100);
				findViewById(R.id.actLoginRelLayLoading).setVisibility(View.INVISIBLE);
				new AlertDialog.Builder(this).setTitle("Update Aplikasi")
						.setMessage("Aplikasi versi " + newVersionName + " telah hadir.\nUpdate aplikasi diperlukan untuk melanjutkan penggunaan.")
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								getAppUpdate();
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								getAppUpdate();
							}
						}).show();
			} else {
				ViewProgress(20);
				checkLogin();
			}
		} else {
			// An empty reply gets here from GetNewAppVersion, and the check is sent again without
			// a temp_id.
			getNewAppVersion = (GetNewAppVersion) new GetNewAppVersion().execute("mobile", "version_check.php", "check-id=app_version_merchant");
		}
	}

	private void getAppUpdate() {
		Intent newAppVersion = new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/apps/details?id=kinerja.kinerjapay"));
		startActivity(newAppVersion);
	}

	private void checkLogin() {
		ViewProgress(100);
		KinerjaDB kinerjaDB = new KinerjaDB(this);
		Cursor c = kinerjaDB.SelectQuery("SELECT * FROM dt_login");
		// Columns 0, 1 and 2 are user id, full name and merchant code, the same order LoginSuccess
		// inserts seperated[1], [2] and [3].
		if (c.getCount() > 0) {
			c.moveToFirst();

			Intent i = new Intent(this, Dashboard.class);  // membuat intent ke direktori dashboard
			i.putExtra(FULL_NAME, c.getString(1));
			i.putExtra(USER_ID, c.getString(0));
			i.putExtra(MERCH_CODE, c.getString(2));
			i.putExtra(BASE62_ID, base62ID);

			// CLEAR_TASK together with NEW_TASK removes this screen from the stack, so back from
			// Dashboard does not return here.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		} else {
			findViewById(R.id.actLoginBtnLogin).setVisibility(View.VISIBLE);
			findViewById(R.id.actLoginChkRemember).setVisibility(View.VISIBLE);
			findViewById(R.id.actLoginTxtEmail).setEnabled(true);  // membuat text box email aktif
			findViewById(R.id.actLoginTxtPassword).setEnabled(true); // membuat text box password aktif
			findViewById(R.id.actLoginRelLayLoading).setVisibility(View.INVISIBLE); // agar loading progress hilang
		}
		c.close();
		kinerjaDB.close();
	}

	public void login(View v) {
		// Without a network nothing happens: no message is shown and the form stays as it was.
		if (base.checkNetwork(this)) {
			findViewById(R.id.actLoginBtnLogin).setVisibility(View.INVISIBLE);
			findViewById(R.id.actLoginChkRemember).setVisibility(View.INVISIBLE);
			findViewById(R.id.actLoginTxtEmail).setEnabled(false);  // membuat text box email tidak aktif
			findViewById(R.id.actLoginTxtPassword).setEnabled(false); // membuat text box password tidak aktif
			findViewById(R.id.actLoginRelLayLoading).setVisibility(View.VISIBLE);
			TextView tvLoadingMessage = (TextView) findViewById(R.id.actLoginLblLoadingMessage);
			Random rand = new Random();
			int n = rand.nextInt(2); // membuat random integer pada index 0 atau 1
			tvLoadingMessage.setText(LoadingMsg[n]);

			// The first two arguments go to base.downloadUrl unchanged. The third, the device IP
			// from base.getIP, is appended as the ip field of the form body.
			getLoginData = (GetLoginData) new GetLoginData().execute("mobile", "merchant/get-login-data-merchant.php", base.getIP());
		}
	}

	private class GetLoginData extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				String email = ((EditText) findViewById(R.id.actLoginTxtEmail)).getText().toString();
				String password = ((EditText) findViewById(R.id.actLoginTxtPassword)).getText().toString();
				// Email and password are URL-encoded as UTF-8 so characters such as & or = cannot
				// split the form fields.
				String param = "email-address=" + URLEncoder.encode(email, "UTF-8") + "&user-password=" + URLEncoder.encode(password, "UTF-8") + "&ip=" + params[2];
				return base.downloadUrl(params[0], params[1], param);
			} catch (IOException ex) {
				// A connection failure becomes "0|message", and LoginSuccess shows the message
				// after the first "|".
				return "0|"+ex.getMessage();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			LoginSuccess(result);
		}
	}

	private void LoginSuccess(String result) {
		Log.v("login result", result);
		// Example success reply "1|U01|Name|M01": seperated[1] is the user id, [2] the full name
		// and [3] the merchant code.
		String[] seperated = result.split("\\|");
		if (seperated[0] == "0") {
			base.ShowAlert(this, "Kesalahan", "Gagal melakukan koneksi. Silakan coba login kembali");
			findViewById(R.id.actLoginBtnLogin).setVisibility(View.VISIBLE);
			findViewById(R.id.actLoginTxtEmail).setEnabled(true);  // membuat text box email aktif
			findViewById(R.id.actLoginTxtPassword).setEnabled(true); // membuat text box password aktif
			findViewById(R.id.actLoginRelLayLoading).setVisibility(View.INVISIBLE);
		} else if (seperated[0].contentEquals("1")) {
			// Only with the remember box ticked is the row kept. Any earlier row is deleted first,
			// so dt_login holds at most one login, which checkLogin and checkNewAppVersion read as
			// the first row.
			if (((CheckBox) findViewById(R.id.actLoginChkRemember)).isChecked()) {
				KinerjaDB kinerjaDB = new KinerjaDB(this);
				Cursor c = kinerjaDB.SelectQuery("SELECT * FROM dt_login");
				if (c.getCount() > 0)
					kinerjaDB.DeleteQuery("dt_login");

				Time now = new Time(Time.getCurrentTimezone()); // time stamp
				now.setToNow();
				// Time.month counts from 0, and no field is zero-padded, so January gives a "-0-"
				// month and single-digit hours, minutes and seconds stay one character.
				String timeDateString = now.year + "-" + now.month + "-" + now.monthDay
						+ " " + now.hour + ":" + now.minute + ":" + now.second;
				// tanda kutip tunggal di-escape agar nilai dari server tidak merusak query
				kinerjaDB.ExecuteSQL("INSERT INTO dt_login VALUES ('"+seperated[1].replace("'", "''")+"','"+seperated[2].replace("'", "''")+"','"+seperated[3].replace("'", "''")+"','"+timeDateString+"')");
				c.close();
				kinerjaDB.close();
			}

			Intent i = new Intent(this, Dashboard.class);
			i.putExtra(FULL_NAME, seperated[2]);
			i.putExtra(USER_ID, seperated[1]);
			i.putExtra(MERCH_CODE, seperated[3]);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		} else if (seperated[0].contentEquals("0")) {
			// After a server error, the controls hidden by login are shown again so the user can
			// retry.
			base.ShowAlert(this, "Kesalahan", seperated[1]);
			findViewById(R.id.actLoginBtnLogin).setVisibility(View.VISIBLE);
			findViewById(R.id.actLoginChkRemember).setVisibility(View.VISIBLE);
			findViewById(R.id.actLoginTxtEmail).setEnabled(true);  // membuat text box email aktif
			findViewById(R.id.actLoginTxtPassword).setEnabled(true); // membuat text box password aktif
			findViewById(R.id.actLoginRelLayLoading).setVisibility(View.INVISIBLE);
		}
	}

	private class GetNewAppVersion extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				// params are the two path parts and the query string built by checkNewAppVersion
				// or checkVersionResult, passed on unchanged.
				return base.downloadUrl(params[0], params[1], params[2]);
			} catch (IOException ex) {
				// A connection failure is given the "0|message" shape used by GetLoginData.
				return "0|" + ex.getMessage();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			ViewProgress(10); // sudah melakukan cek versi aplikasi dan versi tambahan
			// A failed check (a connection error, or a reply without its three "||" parts) offers
			// a retry, as a missing network does.
			if (result.length() > 0 && result.split("\\|\\|").length < 3) {
				new AlertDialog.Builder(Login.this).setTitle("Informasi").setMessage("Jaringan Data tidak tersedia").
						setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								checkNewAppVersion();
							}
						}).setNegativeButton(R.string.tidak, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
			} else if (!result.contains("www.merchantpay.example") && !result.contains("SSL")) checkVersionResult(result);
		}
	}
}
