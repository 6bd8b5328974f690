package kinerja.kinerjapay.merchant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import java.io.IOException;
import java.util.Arrays;

public class Dashboard extends Activity implements Runnable {

	private String FullName = "";
	private String UserID = "";
	private String MerchCode = "";
	Base base = new Base();
	
	GetAllProduct getAllProduct;
	GetAllTrans getAllTrans;
	String myTransStartIdx = "0";
	String myProductStartIdx = "0";
	String uploadType = "";

	ImageView img_qrCode;
	int currentView = 0;

	String qrCodeData = "";
	public boolean checkDirectPayment;
	private class GetAllProduct extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... argURL) {
			try {
				// The server receives the app version code along with the user id and page offset.
				String postparams = "user-id=" + UserID + "&idx="
						+ myProductStartIdx + "&ver="
						+ Integer.toString(base.AppVersionCode(thisActivity));
				return base.downloadUrl(argURL[0], argURL[1], postparams);
			} catch (IOException e) {
				// On IOException the exception message becomes the result, so onPostExecute always
				// runs and hides the spinner.
				return e.getMessage();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			findViewById(R.id.actHomeOlShopViewAllLoading).setVisibility(
					View.INVISIBLE);
			Log.d("debug-produk", result);
			// Results containing this host name or "SSL" are not parsed. Only the spinner is
			// hidden.
			if (result.contains("www.paymerchant.example")
					|| result.contains("SSL")) {

			} else {
				getAllProductResponse(result);
			}
		}
	}

	private class GetAllTrans extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... argURL) {
			try {
				String postparams = "user-id=" + UserID + "&idx="
						+ myTransStartIdx;

				return base.downloadUrl(argURL[0], argURL[1], postparams);
			} catch (IOException e) {
				return e.getMessage();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			findViewById(R.id.actHomeTransViewAllLoading).setVisibility(
					View.INVISIBLE);
			Log.v("result", result);

			if (result.contains("www.paymerchant.example")
					|| result.contains("SSL")) {

			} else {
				getAllTransResponse(result);
			}
		}
	}

	// Counts back presses on the home page before exiting
	int Logout = 0;

	@Override
	public void onBackPressed() {

		final ViewFlipper vf = (ViewFlipper) findViewById(R.id.actHomeVF);
		final View v = findViewById(R.id.titleBarImgMenu);
		// The menu's open state lives in this icon's tag ("1" open, "0" closed), so back closes an
		// open menu before anything else. The menu and page branches reset the double-press exit
		// counter; the QR overlay branch does not.
		if (v.getTag().toString().contentEquals("1")) {
			Logout = 0;
			v.setTag("0");
			findViewById(R.id.titleBarRelLayMenu).setVisibility(View.GONE);
		} else if (findViewById(R.id.linLayoutQRDisplay).getVisibility() == View.VISIBLE) {
			findViewById(R.id.linLayoutQRDisplay).setVisibility(View.GONE);
		} else if (vf.getDisplayedChild() > 0) {
			Logout = 0;
			// Leaving either list page empties it. Entering the page again reloads from index 0,
			// so no rows are lost.
			if (currentView == 12) {
				((LinearLayout) findViewById(R.id.actHomeScrollOlShopListContainer))
						.removeAllViews();
			} else if (currentView == 14) {
				((LinearLayout) findViewById(R.id.actHomeScrollMyTransListContainer))
						.removeAllViews();
			}
			// Back goes up one level by flipper child index: children 1 to 4 return to 0, 5 to 8
			// return to 1, and 9 to 12 return to 2.
			if (vf.getDisplayedChild() >= 1 && vf.getDisplayedChild() <= 4) {
				currentView = 0;
			} else if (vf.getDisplayedChild() >= 5
					&& vf.getDisplayedChild() <= 8) {
				currentView = 1;
			} else if (vf.getDisplayedChild() >= 9
					&& vf.getDisplayedChild() <= 12) {
				// Children 10 and 11 are the add-product and add-voucher forms. Back asks for
				// confirmation and returns early, so the flipper only moves if the user taps
				// "Hapus".
				if (vf.getDisplayedChild() == 10 || vf.getDisplayedChild() == 11) {
					new AlertDialog.Builder(Dashboard.this)
					.setTitle("Konfirmasi")
					.setMessage("Dengan menekan tombol kembali, data Anda akan dihapus?")
					.setPositiveButton("Hapus",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									currentView = 2;
									vf.setInAnimation(AnimationUtils.loadAnimation(
											getApplicationContext(), R.anim.in_from_left));
									vf.setOutAnimation(AnimationUtils.loadAnimation(
											getApplicationContext(), R.anim.out_to_right));
									vf.setDisplayedChild(currentView);
								}

							})
					.setNegativeButton("Batal",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
					return;
				} else {
					currentView = 2;
				}
				
			} else if (vf.getDisplayedChild() == 13) {
				// Check Order is one child with three panels. Back steps from details to status,
				// then from status to the checker, and only leaves the page from the checker.
				if (findViewById(R.id.actHomeCekOrderLinearDetails)
						.getVisibility() == View.VISIBLE) {
					findViewById(R.id.actHomeCekOrderBack).setVisibility(
							View.VISIBLE);
					findViewById(R.id.actHomeCekOrderLinearStatus)
							.setVisibility(View.VISIBLE);
					findViewById(R.id.actHomeCekOrderLinearDetails)
							.setVisibility(View.GONE);
					currentView = 13;
				} else if (findViewById(R.id.actHomeCekOrderLinearStatus)
						.getVisibility() == View.VISIBLE) {
					findViewById(R.id.actHomeCekOrderBack).setVisibility(
							View.GONE);
					findViewById(R.id.actHomeCekOrderLinearChecker)
							.setVisibility(View.VISIBLE);
					findViewById(R.id.actHomeCekOrderLinearStatus)
							.setVisibility(View.GONE);
					findViewById(R.id.actHomeCekOrderLinearDetails)
							.setVisibility(View.GONE);
					currentView = 13;
				} else {
					currentView = 3;
				}
			} else if (vf.getDisplayedChild() == 14) {
				currentView = 3;
			} else if (vf.getDisplayedChild() == 15) {
				currentView = 4;
			} else if (vf.getDisplayedChild() == 16) {
				currentView = 0;
			} else if (vf.getDisplayedChild() == 17) {
				// The page returned to depends on which flow opened Upload Proof. If uploadType is
				// neither value, currentView keeps its current value. The type is always cleared
				// afterwards.
				if (uploadType.contentEquals("transaction")) {
					currentView = 18;
				} else if (uploadType.contentEquals("onsite")) {
					currentView = 16;
				}

				uploadType = "";
			} else if (vf.getDisplayedChild() == 18) {
				currentView = 14;
			} else if (vf.getDisplayedChild() == 19) {
				currentView = 12;
			} else if (vf.getDisplayedChild() == 20) {
				// Leaving direct payment also clears the checkDirectPayment flag.
				checkDirectPayment = false;
				currentView = 0;
			}
			vf.setInAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.in_from_left));
			vf.setOutAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.out_to_right));
			vf.setDisplayedChild(currentView);
		} else if (Logout < 1) {
			Logout++;
			Toast.makeText(getApplicationContext(),
					"Tekan sekali lagi untuk keluar.", Toast.LENGTH_SHORT)
					.show();
		} else if (Logout >= 1) {
			Logout = 0;
			Intent homeIntent = new Intent(Dashboard.this, Login.class);
			homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			homeIntent.putExtra("EXIT", true);
			startActivity(homeIntent);
			finish();
		}

	}

	public void viewMenu(View view) {

		String[] views = { "Home", "Account", "Order" };
		String tag = view.getTag().toString();
		// Home, Account and Order are handled inside this activity and are ignored here. Any other
		// tag is resolved by base.viewMenu, and null means the feature has no screen yet.
		if (!Arrays.asList(views).contains(tag)) {
			Intent viewMenu = base.viewMenu(this, tag);
			if (viewMenu != null) {
				viewMenu.putExtra("kinerja.kinerjapay.merchant.FULLNAME",
						FullName);
				viewMenu.putExtra("kinerja.kinerjapay.merchant.USERID", UserID);
				viewMenu.putExtra("kinerja.kinerjapay.merchant.MERCHCODE",
						MerchCode);

				startActivity(viewMenu);
			} else {
				base.ShowAlert(Dashboard.this, "Under development",
						"This feature is coming soon!");
			}
		}

	}

	/**
	 * Toggles the menu and records the new state in the tag that onBackPressed reads.
	 */
	public void viewNavigation(View view) {
		if (view.getTag().toString().contentEquals("0")) {
			view.setTag("1");
			findViewById(R.id.titleBarRelLayMenu).setVisibility(View.VISIBLE);
		} else {
			view.setTag("0");
			findViewById(R.id.titleBarRelLayMenu).setVisibility(View.GONE);
		}

	}

	public void displayQR(View view) {
		// This toggles the menu, so it only closes the menu when the menu is open.
		viewNavigation(findViewById(R.id.titleBarImgMenu));

		findViewById(R.id.linLayoutQRDisplay).setVisibility(View.VISIBLE);

		((TextView) findViewById(R.id.actQRMerchantName)).setText(FullName);
		((TextView) findViewById(R.id.actQRMerchantCode)).setText(MerchCode);

		ImageView imgQRCode = (ImageView) findViewById(R.id.imgQRCode);
		// The merchant QR payload is the merchant data followed by a single "|".
		String qrString = qrCodeData + "|";
		base.generateQrCode(Dashboard.this, qrString, imgQRCode);

	}

	/**
	 * Shows child currentView with a right-to-left slide. Callers must set currentView first,
	 * because it is the flipper child index and onBackPressed maps it back.
	 */
	public void viewPage(String pageTitle) {
		ViewFlipper vf = (ViewFlipper) findViewById(R.id.actHomeVF);
		vf.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.in_from_right));
		vf.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.out_to_left));
		vf.setDisplayedChild(currentView);
	}

	public void viewPageMyAccount(View v) {
		currentView = 1;
		viewPage("My Account");
	}

	public void viewPageOnlineShop(View v) {
		currentView = 2;
		viewPage("My Online Shop");
	}

	public void viewPageTransaction(View v) {
		currentView = 3;
		viewPage("My Transaction");
	}
	
	/**
	 * Each visit resets the page to show the form and hide the barcode.
	 */
	public void viewPageDirectPayment(View v){
		((LinearLayout) findViewById(R.id.actHomeDirectPaymentForm)).setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.actHomeDirectPaymentBarcode)).setVisibility(View.GONE);
		currentView = 20;
		viewPage("My Transaction");
	}

	public void viewPageProcessPayment(View v) {
		currentView = 4;
		viewPage("Process Payment");
	}

	public void viewPageCekSaldo(View v) {
		currentView = 5;
		viewPage("Cek Saldo");
	}

	public void viewPageProfileAccount(View v) {
		currentView = 6;
		viewPage("Profil Akun");
	}

	public void viewPageBankAccount(View v) {
		currentView = 7;
		viewPage("Bank Account");
	}

	public void viewPageVerifyAccount(View v) {
		base.ShowAlert(Dashboard.this, "Under development",
				"This feature is coming soon!");
	}

	public void viewPageAddPromo(View v) {
		base.ShowAlert(Dashboard.this, "Under development",
				"This feature is coming soon!");
	}

	public void viewPageAddProduct(View v) {
		currentView = 10;
		clearProductData();
		productOption("product");
		viewPage("Add Product");
	}

	public void viewPageAddVoucher(View v) {
		currentView = 11;
		clearVoucherData();
		productOption("voucher");
		viewPage("Add Voucher");
	}

	public void viewPageViewAllProduct(View v) {
		currentView = 12;
		viewPage("View All Product");

		ScrollViewExt scroll = (ScrollViewExt) findViewById(R.id.actHomeScrollOlShopList);
		((LinearLayout) findViewById(R.id.actHomeScrollOlShopListContainer))
			.removeAllViews();
		
		// Paging restarts at index 0 each time the page is entered.
		myProductStartIdx = "0";
		// A new load starts only when no product task is running, so pages are never fetched twice
		// at once.
		if (base.checkNetwork(this)
				&& (getAllProduct == null || getAllProduct.getStatus() == AsyncTask.Status.FINISHED)) {
			startImageLoading(R.id.actHomeOlShopViewAllLoading);
			findViewById(R.id.actHomeOlShopViewAllLoading).setVisibility(
					View.VISIBLE);
			getAllProduct = (GetAllProduct) new GetAllProduct()
					.execute(new String[] { "mobile",
							"merchant/merchant-product-list.php", "" });
		}

		scroll.setScrollViewListener(new ScrollViewListener() {
			@Override
			public void onScrollChanged(ScrollViewExt scrollView, int x, int y,
					int oldx, int oldy) {

				// We must use getChildAt(index) method to access the
				// underlying ScrollView as it is the first and only child in
				// the main ScrollView
				View view = (View) scrollView.getChildAt(scrollView
						.getChildCount() - 1);

				// Calculates the difference between the bottom of the
				// underlying ScrollView and the ScrollView itself
				int bottomDetector = view.getBottom()
						- (scrollView.getHeight() + scrollView.getScrollY());

				// if bottomDetector is zero or less, you have reached the bottom
				// of the ScrollView
				if (bottomDetector <= 0
						&& (getAllProduct == null || getAllProduct.getStatus() == AsyncTask.Status.FINISHED)) {
					startImageLoading(R.id.actHomeOlShopViewAllLoading);
					findViewById(R.id.actHomeOlShopViewAllLoading)
							.setVisibility(View.VISIBLE);
					// The offset grows by 10 per load: "0", then "10", then "20". It is kept as a
					// string because it goes straight into the POST body.
					myProductStartIdx = String.valueOf(Integer
							.valueOf(myProductStartIdx) + 10);
					getAllProduct = (GetAllProduct) new GetAllProduct()
							.execute(new String[] { "mobile",
									"merchant/merchant-product-list.php", "" });
				}
			}
		});

	}

	public void viewPageCheckOrder(View v) {
		currentView = 13;
		viewPage("Check Order");
		// Entering Check Order always resets it to the empty checker panel with the back control
		// hidden.
		findViewById(R.id.actHomeCekOrderLinearChecker).setVisibility(
				View.VISIBLE);
		((EditText) findViewById(R.id.actHomeCekOrderCheckerCode)).setText("");
		findViewById(R.id.actHomeCekOrderBack).setVisibility(View.GONE);
		findViewById(R.id.actHomeCekOrderLinearDetails).setVisibility(
				View.GONE);
		findViewById(R.id.actHomeCekOrderLinearStatus).setVisibility(View.GONE);

		((TextView) findViewById(R.id.actHomeCekOrderMerchantCode))
				.setText(MerchCode);
		((TextView) findViewById(R.id.actHomeCekOrderMerchantName))
				.setText(FullName);

	}

	public void viewPageViewAllTrans(View v) {
		currentView = 14;
		viewPage("View All Transaction");

		ScrollViewExt scroll = (ScrollViewExt) findViewById(R.id.actHomeScrollMyTransList);
		((LinearLayout) findViewById(R.id.actHomeScrollMyTransListContainer))
				.removeAllViews();

		// Same paging scheme as the product list, using its own offset and task.
		myTransStartIdx = "0";
		if (base.checkNetwork(this)
				&& (getAllTrans == null || getAllTrans.getStatus() == AsyncTask.Status.FINISHED)) {
			startImageLoading(R.id.actHomeTransViewAllLoading);
			findViewById(R.id.actHomeTransViewAllLoading).setVisibility(
					View.VISIBLE);
			getAllTrans = (GetAllTrans) new GetAllTrans()
					.execute(new String[] { "mobile",
							"account/merchant-transaction-history.php", "" });
		}

		scroll.setScrollViewListener(new ScrollViewListener() {
			@Override
			public void onScrollChanged(ScrollViewExt scrollView, int x, int y,
					int oldx, int oldy) {

				// We must use getChildAt(index) method to access the
				// underlying ScrollView as it is the first and only child in
				// the main ScrollView
				View view = (View) scrollView.getChildAt(scrollView
						.getChildCount() - 1);

				// Calculates the difference between the bottom of the
				// underlying ScrollView and the ScrollView itself
				int bottomDetector = view.getBottom()
						- (scrollView.getHeight() + scrollView.getScrollY());

				// if bottomDetector is zero or less, you have reached the bottom
				// of the ScrollView
				if (bottomDetector <= 0
						&& (getAllTrans == null || getAllTrans.getStatus() == AsyncTask.Status.FINISHED)) {
					startImageLoading(R.id.actHomeTransViewAllLoading);
					findViewById(R.id.actHomeTransViewAllLoading)
							.setVisibility(View.VISIBLE);
					myTransStartIdx = String.valueOf(Integer
							.valueOf(myTransStartIdx) + 10);
					getAllTrans = (GetAllTrans) new GetAllTrans()
							.execute(new String[] { "mobile",
									"account/merchant-transaction-history.php",
									"" });
				}
			}
		});
	}

	public void viewPageProcessPaymentToken() {
		currentView = 15;
		viewPage("Verify Kode Token");
	}

	public void viewPageOrderComplete() {
		currentView = 16;
		viewPage("Order Complete");
	}

	public void viewPageUploadProof(View v) {
		currentView = 17;
		// A click (non-null view) marks the upload as onsite. Calls with null leave uploadType
		// unchanged.
		if (v != null) {
			uploadType = "onsite";
		}
		viewPage("Upload Proof");
	}

	public void viewPageTransDetail() {
		currentView = 18;
		viewPage("Transaction Detail");
	}

	public void viewPageProductDetail() {
		currentView = 19;
		viewPage("Product Detail");
		displayProductDetail();

		// prodID, prodName, prodDesc, prodPromoPrice and prodDisc must be set before this call.
		String tmpDesc = prodDesc;
		// Descriptions of 100 characters or more are cut to 100 plus "...". A 150-character
		// description becomes 103 characters.
		if (tmpDesc.length() >= 100)
			tmpDesc = prodDesc.substring(0, 100) + "...";

		// The QR payload is pipe-separated: merchant data, id, name, description, promo price,
		// discount.
		String qrString = qrCodeData + "|" + prodID + "|" + prodName + "|"
				+ tmpDesc + "|" + prodPromoPrice + "|" + prodDisc;
		base.generateQrCode(this, qrString, img_qrCode);

	}

	String prodID;
	String prodName;
	String prodDesc;
	String prodPromoPrice;
	String prodDisc;

	public void logout(View v) {
		new AlertDialog.Builder(Dashboard.this)
				.setMessage("Anda akan melakukan logout?")
				.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						KinerjaDB dbHelper = new KinerjaDB(Dashboard.this);

						String queryLogin = "SELECT * FROM dt_login";
						Cursor checkLogin = dbHelper.SelectQuery(queryLogin);
						// Stored login rows are deleted only when some exist.
						if (checkLogin.getCount() > 0) {
							dbHelper.DeleteQuery("dt_login");
						}

						Intent homeIntent = new Intent(Dashboard.this,
								Login.class);
						// NEW_TASK with CLEAR_TASK empties the back stack, so back from Login
						// cannot return to this dashboard.
						homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(homeIntent);
						checkLogin.close();
						dbHelper.close();
					}

				}).setNegativeButton("Batal", null).setCancelable(false).show();
	}

	public void scanQR(View v) {
		boolean isCameraAvailable = getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA);
		if (isCameraAvailable) {
			Intent callZbarOpenCv = new Intent(Dashboard.this,
					ZBarScannerActivity.class);
			// 64 is the ZBar QR code symbol type
			int scanMode = 64;
			callZbarOpenCv.putExtra("SCAN_MODES", new int[] { scanMode });
			// The tapped view's tag is forwarded to the scanner along with the QR-only scan mode.
			callZbarOpenCv.putExtra("TAG_VIEW", v.getTag().toString());
			startActivityForResult(callZbarOpenCv, 0);

		} else {
			Toast.makeText(this, "Rear Facing Camera Unavailable",
					Toast.LENGTH_SHORT).show();
		}
	}
}
