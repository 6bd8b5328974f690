package kinerja.kinerjapay.merchant;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import java.io.IOException;
import java.util.regex.Pattern;
import org.json.JSONObject;

public class Dashboard extends Activity implements Runnable {

	public boolean checkDirectPayment;

	String prodID, prodCode, prodName, prodMerchant, prodMerchAddress, prodDesc, prodFacility, prodStock, prodBuyLimit,
			prodUnitPrice, prodPromoPrice, prodPromoEnd, prodRecomm, prodImage, prodTNC, prodSold, prodDisc, prodVar,
			prodIsPromo;
	int prodValBy;

	private String FullName = "";
	private String UserID = "";
	private String MerchCode = "";

	Base base = new Base();

	/**
	 * Holds the numeric page offset as text. It is parsed with Integer.valueOf on every use.
	 */
	String uploadTarget = null;

	// my product
	String myProductStartIdx = "0";
	// order status
	String trxCode = "", trxName = "", trxValue = "";
	// complete payment
	String trxToken = "", trxID = "";

	int viewID = 0;
	/**
	 * Kept so dialogs built inside callbacks can refer to the activity.
	 */
	public Activity thisActivity = this;
	String getDataScan = "";

	// AsyncTask
	GetOrderStatus getOrderStatus;
	GetCompleteOrderVoucher getCompleteOrderVoucher;
	GetProcessPayment getProcessPayment;
	GetCreateDirectPayment getCreateDirectPayment;
	GetCheckDirectPayment getCheckDirectPayment;
	private boolean isCheckBarcodeVoucher;

	/**
	 * Arguments are [0] host kind, [1] script path, [2] query string, in that order for every task
	 * in this class.
	 */
	private class GetOrderStatus extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			try {
				String params = urls[2];
				String url = urls[0];
				String urlVariable = urls[1];
				return base.downloadUrl(url, urlVariable, params);
			} catch (IOException e) {
				// The exception message is returned as the result, so onPostExecute receives error
				// text in place of a server reply.
				return e.getMessage();
			}
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {
			findViewById(R.id.actHomeTransCheckOrderLoading).setVisibility(View.INVISIBLE);
			Log.v("result", result);
			EditText merchCode = (EditText) findViewById(R.id.actHomeCekOrderCheckerCode);
			merchCode.setText("");
			// A result containing the host name or "SSL" is dropped. It is treated as an error,
			// which includes an IOException message returned by doInBackground. The spinner is
			// hidden and the input cleared in either case.
			if (!result.contains("www.merchant-pay.example") && !result.contains("SSL")) {
				getOrderStatusResult(result);
			}
		}
	}

	private void getAllProductResponse(String result) {
		// Index 0 is the status ("1" means items follow). Each later field is one product whose
		// values are split on "»". The log line and the click handler read up to index 19, so each
		// product needs at least 20 values.
		String[] productResult = result.split(Pattern.quote("|"));
		if (productResult[0].contentEquals("1")) {
			LinearLayout container = (LinearLayout) findViewById(R.id.actHomeScrollOlShopListContainer);
			LinearLayout rowLayout = null;
			for (int iter = 1; iter < productResult.length; iter++) {
				final String data = productResult[iter];
				final String[] trans = data.split(Pattern.quote("»"));
				Log.d("debug-data", productResult[iter] + "stop|" + "ini 16:" + trans[16] + "|" + "ini 17:" + trans[17]
						+ "|" + "ini 18:" + trans[18]);
				// Odd positions (1, 3, 5, …) open a new row, so each row holds two items of weight
				// 0.5. Position 1 is always odd, so rowLayout is set before its first use below.
				if (iter % 2 == 1) {
					rowLayout = new LinearLayout(this);
					LinearLayout.LayoutParams rawLayoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					rawLayoutParams.setMargins(base.DPI2Pixel(this, 5), base.DPI2Pixel(this, 10),
							base.DPI2Pixel(this, 5), 0);
					rowLayout.setLayoutParams(rawLayoutParams);
					rowLayout.setOrientation(LinearLayout.HORIZONTAL);

					container.addView(rowLayout);
				}

				LinearLayout itemLayout = new LinearLayout(this);
				LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.MATCH_PARENT);
				itemLayoutParams.weight = (float) 0.5;
				itemLayoutParams.setMargins(base.DPI2Pixel(this, 5), base.DPI2Pixel(this, 10), base.DPI2Pixel(this, 5),
						0);
				itemLayout.setLayoutParams(itemLayoutParams);
				itemLayout.setOrientation(LinearLayout.VERTICAL);
				// The counter is incremented before each setId, so ids start at 1 and every
				// generated view gets a distinct one.
				viewID++;
				itemLayout.setId(viewID);
				// The row background is set again for every item, so rows with two items set it
				// twice.
				rowLayout.setBackgroundColor(Color.WHITE);
				itemLayout.setOnClickListener(new View.OnClickListener() {
					@SuppressLint("DefaultLocale")
					@Override
					public void onClick(View v) {
						// Each listener captures its own trans array, so the prod* fields take the
						// values of the tapped item only.
						prodID = trans[0];
						prodCode = trans[1];
						Spanned spanned = Html.fromHtml(trans[2]);
						prodName = spanned.toString();
						prodDesc = trans[3];
						prodFacility = trans[4];
						prodIsPromo = trans[5];
						prodPromoEnd = trans[6];
						prodUnitPrice = trans[7];
						prodPromoPrice = trans[8];
						prodStock = trans[9];
						prodBuyLimit = trans[10];
						prodImage = trans[11];
						prodMerchant = trans[12];
						prodMerchAddress = trans[13];
						prodRecomm = trans[14];
						prodTNC = trans[15];
						// Prepending "0" lets an empty field parse as 0, so "" becomes "0" → 0 and
						// "5" becomes "05" → 5. A non-digit or signed value still throws
						// NumberFormatException here.
						prodValBy = Integer.valueOf("0" + trans[16]);
						prodSold = trans[17];
						prodVar = trans[18];
						prodDisc = trans[19];

						viewPageProductDetail();
					}
				});
				rowLayout.addView(itemLayout);

				ImageView imageView = new ImageView(this);
				viewID++;
				imageView.setId(viewID);
				LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, base.DPI2Pixel(this, 90));

				imageView.setLayoutParams(imageViewParams);
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				imageView.setBackgroundResource(R.drawable.gray_border_box);
				imageView.setPadding(base.DPI2Pixel(this, 1), base.DPI2Pixel(this, 1), base.DPI2Pixel(this, 1),
						base.DPI2Pixel(this, 1));
				// Each item starts its own download into its image view, using the path in
				// trans[11] appended to base.webURL.
				new DownloadImage(imageView).execute(base.webURL + trans[11], "product");
				itemLayout.addView(imageView);

				LinearLayout infoContainer = new LinearLayout(this);
				viewID++;
				infoContainer.setId(viewID);
				LinearLayout.LayoutParams infoContainerParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				infoContainer.setLayoutParams(infoContainerParams);
				infoContainer.setOrientation(LinearLayout.VERTICAL);
				itemLayout.addView(infoContainer);

				TextView txtName = new TextView(this);
				viewID++;
				txtName.setId(viewID);
				LinearLayout.LayoutParams txtNameParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				txtName.setLayoutParams(txtNameParams);
				txtName.setTextColor(Color.BLACK);
				txtName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				txtName.setText(Html.fromHtml("<b>" + trans[2] + "</b>"));
				infoContainer.addView(txtName);

				TextView txtPrice = new TextView(this);
				viewID++;
				txtPrice.setId(viewID);
				LinearLayout.LayoutParams txtPriceParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				txtPrice.setLayoutParams(txtPriceParams);
				txtPrice.setTextColor(Color.BLACK);
				txtPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				// The card shows trans[8], the promo price, not the unit price in trans[7].
				txtPrice.setText("IDR " + base.numberFormat(trans[8]));
				infoContainer.addView(txtPrice);

				TextView txtOrder = new TextView(this);
				viewID++;
				txtOrder.setId(viewID);
				LinearLayout.LayoutParams txtOrderParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				txtOrder.setLayoutParams(txtOrderParams);
				txtOrder.setTextColor(Color.BLACK);
				txtOrder.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				txtOrder.setText("Terjual: " + trans[17]);
				infoContainer.addView(txtOrder);

				// "-" means no promo end. Only other values add the gray promo line.
				if (!(trans[6].contentEquals("-"))) {
					TextView txtPromo = new TextView(this);
					viewID++;
					txtPromo.setId(viewID);
					LinearLayout.LayoutParams txtPromoParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					txtPromo.setLayoutParams(txtPromoParams);
					txtPromo.setTextColor(getResources().getColor(R.color.gray));
					txtPromo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					txtPromo.setText(trans[6]);
					infoContainer.addView(txtPromo);
				}
			}
			// Index 0 is the status, so length - 1 is the item count. With 3 items the last row
			// holds one item and needs the filler below to keep that item at half width.
			if ((productResult.length - 1) % 2 == 0) {
				Log.v("data", "genap");
			} else {
				// odd item count: pad the last row with an invisible placeholder
				LinearLayout itemLayout2 = new LinearLayout(this);
				LinearLayout.LayoutParams itemLayoutParams2 = new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.MATCH_PARENT);
				itemLayoutParams2.weight = (float) 0.5;
				itemLayoutParams2.setMargins(base.DPI2Pixel(this, 5), base.DPI2Pixel(this, 10),
						base.DPI2Pixel(this, 5), 0);
				itemLayout2.setLayoutParams(itemLayoutParams2);
				itemLayout2.setOrientation(LinearLayout.VERTICAL);
				viewID++;
				itemLayout2.setId(viewID);
				itemLayout2.setBackgroundResource(R.drawable.transaction_gray_rounded_box);
				itemLayout2.setVisibility(View.INVISIBLE);
				rowLayout.addView(itemLayout2);

			}
		} else {
			// On the first page (offset 0), a non-"1" status shows the server text and leaves the
			// screen.
			if (Integer.valueOf(myProductStartIdx).intValue() == 0) {
				base.ShowAlert(Dashboard.this, "Informasi", productResult[1]);
				Dashboard.this.onBackPressed();
			} else {
				// A failed or empty result on a later page steps the offset back by 10, e.g. 20 →
				// 10, so the next request repeats the last good offset.
				myProductStartIdx = String.valueOf(Integer.valueOf(myProductStartIdx).intValue() - 10);
			}
		}
	}

	public void prepareCheckOrder(View view) {
		EditText elMerchKode = (EditText) findViewById(R.id.actHomeCekOrderCheckerCode);
		String strTrx = "" + elMerchKode.getText().toString();
		if (!strTrx.contentEquals("")) {
			if (base.checkNetwork(this)
					&& (getOrderStatus == null || getOrderStatus.getStatus() == Status.FINISHED)) {
				startImageLoading(R.id.actHomeTransCheckOrderLoading);
				findViewById(R.id.actHomeTransCheckOrderLoading).setVisibility(
						View.VISIBLE);

				trxCode = strTrx;
				// False shows only the status circle; the details appear when it is tapped.
				// prepareCompleteOrderVoucher sets it true to open the details at once.
				isCheckBarcodeVoucher = false;
				getOrderStatus = (GetOrderStatus) new GetOrderStatus().execute(
						new String[]{"mobile",
								"merchant/transaction-check-validation.php",
								"code=" + MerchCode + "&no=" + strTrx});
			}
		} else {
			base.ShowAlert(this, "Data tidak lengkap", "Kode transaksi harus diisi.");
		}
	}


	public void prepareCompleteOrderVoucher() {
		if (base.checkNetwork(this)
				&& (getCompleteOrderVoucher == null || getCompleteOrderVoucher
				.getStatus() == Status.FINISHED)) {
			startImageLoading(R.id.actHomeTransCheckOrderLoading);
			findViewById(R.id.actHomeTransCheckOrderLoading)
					.setVisibility(View.VISIBLE);

			isCheckBarcodeVoucher = true;
			getCompleteOrderVoucher = (GetCompleteOrderVoucher) new GetCompleteOrderVoucher()
					.execute(new String[]{"mobile",
							"merchant/completeVoucherDeal.php",
							"code=" + MerchCode + "&no=" + trxCode + "&user-id=" + UserID + "&version=25"});
		}
	}

	private class GetCompleteOrderVoucher extends
			AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			try {
				String params = urls[2];
				String url = urls[0];
				String urlVariable = urls[1];
				return base.downloadUrl(url, urlVariable, params);
			} catch (IOException e) {
				return e.getMessage();
			}
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {
			findViewById(R.id.actHomeTransCheckOrderLoading).setVisibility(View.INVISIBLE);
			Log.v("result", result);
			EditText merchCode = (EditText) findViewById(R.id.actHomeCekOrderCheckerCode);
			merchCode.setText("");
			if (!result.contains("www.merchant-pay.example") && !result.contains("SSL")) {
				getOrderStatusResult(result);
			}
		}
	}

	public void getOrderStatusResult(String result) {
		Log.d("Debug-string", result);
		// Expects "status|order", with the order fields joined by "#". At least 15 order fields
		// are read (indexes 3, 4, 7 and 11–14).
		String[] resultOrderStatus = result.split(Pattern.quote("|"));
		if (resultOrderStatus[0].contentEquals("1")) {
			findViewById(R.id.actHomeCekOrderLinearChecker).setVisibility(
					View.GONE);
			findViewById(R.id.actHomeCekOrderLinearStatus).setVisibility(
					View.VISIBLE);
			findViewById(R.id.actHomeCekOrderBack).setVisibility(
					View.VISIBLE);

			TextView elCode = (TextView) findViewById(R.id.actHomeCekOrderStatusCode);
			elCode.setText(trxCode.toUpperCase());

			final String order = resultOrderStatus[1];
			final String[] orderData = order.split(Pattern.quote("#"));
			// "Selesai" shows red with SELESAI, and "Dikirim" shows orange with PAID. Any other
			// status shows green with the server text in upper case.
			if (orderData[11].contentEquals("Selesai")) {
				findViewById(R.id.actHomeCekOrderLinearStatus)
						.setBackgroundResource(R.drawable.check_order_circle_red);
				TextView elStatus = (TextView) findViewById(R.id.actHomeCekOrderStatusInfo);
				elStatus.setText("SELESAI");
			} else if (orderData[11].contentEquals("Dikirim")) {
				findViewById(R.id.actHomeCekOrderLinearStatus)
						.setBackgroundResource(
								R.drawable.check_order_circle_orange);
				TextView elStatus = (TextView) findViewById(R.id.actHomeCekOrderStatusInfo);
				elStatus.setText("PAID");
			} else {
				findViewById(R.id.actHomeCekOrderLinearStatus)
						.setBackgroundResource(R.drawable.check_order_circle_green);
				TextView elStatus = (TextView) findViewById(R.id.actHomeCekOrderStatusInfo);
				elStatus.setText(orderData[11].toUpperCase());
			}

			findViewById(R.id.actHomeCekOrderLinearStatus)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							getOrderStatusCheckStatus(orderData);
						}
					});

			// "-" means no message. Any other value is shown as an alert.
			if (!(orderData[14].contentEquals("-"))) {
				base.ShowAlert(Dashboard.this, "Order", orderData[14]);
			}
			if (isCheckBarcodeVoucher) {
				getOrderStatusCheckStatus(orderData);
			}
		} else {
			base.ShowAlert(this, "Cek Order", resultOrderStatus[1]);
		}
	}

	public void getOrderStatusCheckStatus(final String[] trans1) {
		findViewById(R.id.actHomeCekOrderLinearStatus).setVisibility(
				View.GONE);
		findViewById(R.id.actHomeCekOrderLinearDetails).setVisibility(
				View.VISIBLE);

		TextView elName = (TextView) findViewById(R.id.actHomeCekOrderDetailsName);
		elName.setText(trans1[3]);
		TextView elProduct = (TextView) findViewById(R.id.actHomeCekOrderDetailsInfo);

		elProduct.setText(Html.fromHtml("<b>" + trans1[4] + "</b>"));

		TextView elAmount = (TextView) findViewById(R.id.actHomeCekOrderDetailsAmount);
		elAmount.setText("Jumlah Order: " + trans1[7]);
		// "-" marks a missing usage date. The date view is then hidden so an old value does not
		// stay visible.
		if (!trans1[13].equals("-")) {
			TextView elDateComplete = (TextView) findViewById(R.id.actHomeCekOrderDetailsDateComplete);
			elDateComplete.setVisibility(View.VISIBLE);
			elDateComplete.setText("Tanggal Pemakaian: \n "
					+ trans1[13]);
		} else {
			TextView elDateComplete = (TextView) findViewById(R.id.actHomeCekOrderDetailsDateComplete);
			elDateComplete.setVisibility(View.GONE);
		}
	}


	public void prepareProcessPayment(View view) {
		EditText ElVal = (EditText) findViewById(R.id.actHomeProcessPaymentValue);
		String strVal = "" + ElVal.getText().toString();
		String urutTrx = trxName;

		if (base.checkNetwork(this)) {
			if ((strVal.contentEquals("") || urutTrx
					.contentEquals(""))) {
				base.ShowAlert(this, "Data tidak lengkap", "Setiap kolom harus diisi.");
			} else {
				trxValue = strVal;
				trxName = urutTrx;

				new AlertDialog.Builder(this)
						.setTitle("Konfirmasi")
						.setMessage(
								"Akan dilakukan pembayaran sebesar IDR "
										+ base.numberFormat(strVal))
						.setPositiveButton("Lanjut",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										((EditText) findViewById(R.id.actHomeProcessPaymentValue))
												.setText("");
										((EditText) findViewById(R.id.actHomeProcessPaymentCode))
												.setText("");
										((TextView) findViewById(R.id.actHomeProcessPaymentTokenTxtValue))
												.setText("IDR "
														+ base.numberFormat(trxValue));
										((TextView) findViewById(R.id.actHomeProcessPaymentTokenTxtMerchant))
												.setText("@ " + FullName);

										EditText elToken = (EditText) findViewById(R.id.actHomeProcessPaymentTokenInputToken);
										TextView inputInfo = (TextView) findViewById(R.id.textView154357);
										// A "KARD" scan asks for the user's 6-digit PIN. Any other
										// scan asks for a 6-digit token.
										if (getDataScan.equals("KARD")) {
											elToken.setHint("Masukkan Kode Pin");
											inputInfo.setText("Masukkan 6 Angka Kode Pin Transaksi User");
										} else {
											elToken.setHint("Masukkan Kode Token");
											inputInfo.setText("Masukkan 6 Angka Kode Token Transaksi User");
										}

										viewPageProcessPaymentToken();
									}
								}).setNegativeButton("Batal", null)
						.setCancelable(false).show();
			}
		}
	}


	public void prepareProcessPaymentToken(View view) {
		EditText elToken = (EditText) findViewById(R.id.actHomeProcessPaymentTokenInputToken);
		String strToken = "" + elToken.getText().toString();

		if (base.checkNetwork(this)) {
			if (!strToken.contentEquals("")) {
				trxToken = strToken;

				new AlertDialog.Builder(this)
						.setTitle("Konfirmasi")
						.setMessage(
								"Lanjutkan pembayaran IDR "
										+ base.numberFormat(trxValue)
										+ " pada merchant '" + FullName + "'?")
						.setPositiveButton("Bayar",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										// Cleared before the request so a failed payment does not
										// keep the id of an earlier one. Only a "1" result sets it
										// again.
										trxID = "";
										startProcessPayment();
									}
								}).setNegativeButton("Batal", null)
						.setCancelable(false).show();
			} else
				if (getDataScan.equals("KARD")) {
				base.ShowAlert(this, "Pin Salah", "Pin tidak boleh kosong.");
			} else {
				base.ShowAlert(this, "Token Salah", "Data token tidak boleh kosong.");
			}
		}
	}


	public void startProcessPayment() {
		if (base.checkNetwork(this)
				&& (getProcessPayment == null || getProcessPayment.getStatus() == Status.FINISHED)) {
			startImageLoading(R.id.actHomeProcessPaymentTokenLoading);
			findViewById(R.id.actHomeProcessPaymentTokenLoading)
					.setVisibility(View.VISIBLE);
			String phpParam = "";

			getProcessPayment = (GetProcessPayment) new GetProcessPayment()
					.execute(new String[]{"web",
							"merchant-customer-chkout.php", phpParam});
		}
	}

	public void getProcessPaymentResult(String result) {
		EditText elToken = (EditText) findViewById(R.id.actHomeProcessPaymentTokenInputToken);
		elToken.setText("");

		String[] resultPayment = result.split(Pattern.quote("|"));
		// "0" carries an error message in [1]. "1" carries the transaction code in [2] and the id
		// in [3]. Any other status leaves the screen unchanged.
		if (resultPayment[0].contentEquals("0")) {
			base.ShowAlert(Dashboard.this, "Gagal Melakukan Pembayaran",
					resultPayment[1]);
		} else if (resultPayment[0].contentEquals("1")) {
			viewPageOrderComplete();
			((TextView) findViewById(R.id.actHomeCompleteTransactionNumber))
					.setText("Kode Transaksi #" + resultPayment[2]);
			// Clearing trxName makes prepareProcessPayment reject a new payment until trxName is
			// set again.
			trxName = "";
			trxID = resultPayment[3];
		}
	}

	public void prepareCreateDirectPayment(View view) {
		EditText ElVal = (EditText) findViewById(R.id.actHomeDirectPaymentNominal);
		EditText ElDesc = (EditText) findViewById(R.id.actHomeDirectPaymentDesc);
		String strVal = "" + ElVal.getText().toString();
		String strDesc = "" + ElDesc.getText().toString();
		// Only the nominal is required. An empty description is sent as an empty desc parameter.
		if (strVal.contentEquals("")) {
			base.ShowAlert(Dashboard.this, "Data tidak lengkap", "Nominal dan Keterangan Harus diisi");
		} else {
			if (base.checkNetwork(this)
					&& (getCreateDirectPayment == null || getCreateDirectPayment.getStatus() == Status.FINISHED)) {
				startImageLoading(R.id.actHomeDirectPaymentLoading);
				getCreateDirectPayment = (GetCreateDirectPayment) new GetCreateDirectPayment()
						.execute(new String[]{"mobile", "merchant/create-direct-payment.php",
								"nominal=" + strVal + "&desc=" + strDesc + "&user-id=" + UserID});
			}
		}
	}

	// polls the payment status every 10 seconds while checkDirectPayment is set
	public void timeCheckDirectPayment(final String codeQR) {
		// Each run reschedules itself 10 s later while checkDirectPayment is true. Setting it
		// false ends the chain at the next tick, which still fires once but does nothing.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (checkDirectPayment) {
					// A check still pending or running is cancelled before a new one starts, so
					// only one status request is in flight at a time.
					if (getCheckDirectPayment != null && (getCheckDirectPayment.getStatus() == Status.PENDING || getCheckDirectPayment.getStatus() == Status.RUNNING)) {
						getCheckDirectPayment.cancel(true);
					}
					getCheckDirectPayment = (GetCheckDirectPayment) new GetCheckDirectPayment()
							.execute(new String[]{"", "merchant/checkDirectPayment.php",
									"codeQR=" + codeQR});
					timeCheckDirectPayment(codeQR);
				}
			}
		}, 10000);
	}

	private class GetCheckDirectPayment extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			try {
				String params = urls[2];
				String url = urls[0];
				String urlVariable = urls[1];
				return base.downloadUrl(url, urlVariable, params);
			} catch (IOException e) {
				return e.getMessage();
			}
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {
			Log.d("result", result);
			findViewById(R.id.actHomeDirectPaymentLoading).setVisibility(View.INVISIBLE);
			if (!result.contains("www.merchant-pay.example") && !result.contains("SSL")) {
				getCheckDirectPaymentResponse(result);
			}
		}
	}

	private void getCheckDirectPaymentResponse(String result) {
		try {
			final String data = result;
			JSONObject jObject = new JSONObject(result);
			// Success stops the polling and restores the entry form. It also hides the QR code and
			// clears both inputs for the next payment.
			if (jObject.getString("success").equals("1")) {
				checkDirectPayment = false;
				findViewById(R.id.actHomeDirectPaymentForm).setVisibility(View.VISIBLE);
				findViewById(R.id.actHomeDirectPaymentBarcode).setVisibility(View.GONE);
				((TextView) findViewById(R.id.actHomeDirectPaymentDesc)).setText("");
				((TextView) findViewById(R.id.actHomeDirectPaymentNominal)).setText("");

				new AlertDialog.Builder(thisActivity)
						.setTitle("Check Direct Payment")
						.setMessage(Html.fromHtml(jObject.getString("message")))
						.setPositiveButton("Print", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								getCheckDirectPaymentResponse(data);
								printStruk(data);
							}
						})
						.setNegativeButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
							}
						})
						.setCancelable(false)
						.show();
			}
		} catch (Exception e) {
			Log.d("debug-error", e.getMessage());
		}
	}

	public void createBarcodeDirectPayment(String code) {
		ImageView barcodeDirectPayment = (ImageView) findViewById(R.id.actDirectPaymentImgQRCode);
		try {
			Bitmap bitmap = base.encodeAsBitmap(code);
			barcodeDirectPayment.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	public void selectProofImage(View view) {
		// Marks the upload target as proof before selectImage(null) runs.
		uploadTarget = "proof";
		selectImage(null);
	}

}
