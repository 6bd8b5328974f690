package kinerja.kinerjapay.merchant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Merchant dashboard screen. The trx* and upload* fields carry the transaction being acted on
 * between a button tap, the upload request and its result.
 */
public class Dashboard extends Activity implements Runnable {
	
	private String FullName = "";
	Base base = new Base();
	String uploadTarget = null;
	String trxCode = "";
	String trxName = "";
	String trxValue = "";
	String trxToken = "";
	String trxID = "";
	private String ctcName = "";
	private String ctcEmail = "";
	private String ctcTitle = "";
	private String ctcMsg = "";
	private Uri fileUri;
	String uploadType = "";
	String uploadOpt = "";
	SendContact sendContact;
	SendConfirmationProof sendConfirmationProof;
	int viewID = 0;
	/**
	 * Used inside anonymous listeners, where this refers to the listener and not the activity.
	 */
	public Activity thisActivity = this;
	
	public void selectProductUploadImage(View v)
	{
		// The view's tag must be set, or toString throws.
		uploadOpt = v.getTag().toString();
		uploadTarget = "product";
		selectImage(null);
	}
	
	public void selectProfileLogoImage(View v)
	{
		uploadTarget = "logo";
		selectImage(null);
	}
	
	public void selectImage(View v)
	{
		// The URI is kept in a field because camera apps write the photo to EXTRA_OUTPUT and may
		// return no data, so the result handler needs it.
		fileUri = base.getOutputMediaFileUri(1);
	    final List<Intent> cameraInten = new ArrayList<Intent>();
		final Intent captureInten = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		final PackageManager packageManager = getPackageManager();
		final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureInten, 0);
		for (ResolveInfo r : listCam) {
			final String packageName = r.activityInfo.packageName;
			Intent intent = new Intent(captureInten);
			// Each camera app gets its own explicit intent so it appears beside the file picker in
			// one chooser.
			intent.setComponent(new ComponentName(r.activityInfo.packageName, r.activityInfo.name));
			intent.setPackage(packageName);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
			cameraInten.add(intent);
		}
		
		Intent intent = new Intent();
		intent.setType("image/");
		intent.setAction(Intent.ACTION_GET_CONTENT);
 
		// Chooser of filesystem options.
		Intent chooserInten = Intent.createChooser(intent, "Select Source");
 
		// Add the camera options.
		chooserInten.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraInten.toArray(new Parcelable[] {}));
 
		// 222 is the request code the result of this chooser comes back with.
		startActivityForResult(chooserInten, 222);
	}
	
	public void prepareConfirmationProof(View v)
	{
		if(((EditText)findViewById(R.id.actHomeCompleteUploadProof)).getText().toString().contentEquals(""))
		{
			base.ShowAlert(this,"Data tidak lengkap","File belum dipilih.");
		}
		else
		{
			if(base.checkNetwork(this))
			{
				// A task that is still running makes this tap a no-op, so only one proof upload is
				// in flight at a time.
				if(sendConfirmationProof == null || sendConfirmationProof.getStatus() == AsyncTask.Status.FINISHED)
				{
					startImageLoading(R.id.actHomeUploadLoading);
					findViewById(R.id.actHomeUploadLoading).setVisibility(View.VISIBLE);
					findViewById(R.id.actHomeCompleteUploadProofBtn).setEnabled(false);
					String[] url = {"web","components/merchant/merchant-transaction-validate.php",""};
					sendConfirmationProof= (SendConfirmationProof) new SendConfirmationProof().execute(url);
				}
			}
		}
	}
	
	public void sendConfirmationProof(String result)
	{
		((EditText)findViewById(R.id.actHomeCompleteUploadProof)).setText("");
		try 
		{
			final JSONObject json = new JSONObject(result);
			// A missing "success" or "message" key throws and ends in the catch below, which only
			// logs.
			if(json.getString("success").equals("1"))
			{
				// INVISIBLE keeps the upload section's space in the layout, unlike GONE.
				findViewById(R.id.actHomeCompleteTransactionUpload).setVisibility(View.INVISIBLE);
				new AlertDialog.Builder(thisActivity)
				.setTitle("Berhasil")
				.setMessage(Html.fromHtml(json.getString("message")))
				.setPositiveButton("Print", new DialogInterface.OnClickListener() {

			        public void onClick(DialogInterface dialog, int which) {
			        	sendConfirmationProof(result);
			        	printStruk(result);
			        }
			     })
				.setNegativeButton("OK", new DialogInterface.OnClickListener() {

			        public void onClick(DialogInterface dialog, int which) {
			        	
			        }
			     })
				.setCancelable(false)
			    .show();
				
				// Navigation runs before the fields are reset, so it still sees the current
				// transaction. The reset afterwards keeps the next upload from reusing the old ID,
				// token or type.
				if(uploadType.contentEquals("transaction"))
					viewPageViewAllTrans(null);
				else if(uploadType.contentEquals("onsite"))
					onBackPressed();
				
				uploadType = "";
				trxCode = "";
				trxID = "";
				trxToken = "";
				trxName = "";
				trxValue = "";
			}
			else
			{
				base.ShowAlert(this,"Gagal Upload Resi",json.getString("message"));
			}
		} 
		catch (Exception e) 
		{
			Log.d("debug-error",e.getMessage());
		}
	}
	
	private void showMyTransDetail(String result)
	{
		try 
		{
			final JSONObject json = new JSONObject(result);
			if(json.getString("result").contentEquals("1"))
			{
				JSONObject jObj = json.getJSONObject("data");
				LinearLayout ll = (LinearLayout) findViewById(R.id.actHomeLinearTransDetailContent);
				// Old content is removed so that loading another transaction does not stack under
				// the previous one.
				ll.removeAllViews();
				
				TextView tv = new TextView(this);
				// viewID is never reset, so every generated view gets an ID that is unique for the
				// lifetime of this activity, even across reloads.
				tv.setId(++viewID);
				LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				tvLp.topMargin = base.DPI2Pixel(this,10);
				tv.setLayoutParams(tvLp);
				tv.setTextColor(getResources().getColor(R.color.black));
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				tv.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
				tv.setText(Html.fromHtml(
						"#"+jObj.getString("transaction_no")+"</font>"
					));
				ll.addView(tv);
				
				//content and button
				LinearLayout llC = new LinearLayout(this);
				llC.setId(++viewID);
				LinearLayout.LayoutParams llCLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				llCLp.topMargin = base.DPI2Pixel(this,10);
				llC.setLayoutParams(llCLp);
				llC.setOrientation(LinearLayout.HORIZONTAL);
				ll.addView(llC);
				
				RelativeLayout rl = new RelativeLayout(this);
				rl.setId(++viewID);
				LinearLayout.LayoutParams rlLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Weights 0.4 and 0.6 split the row 40/60 when there is one item. Each further
				// item adds another 0.6 text column to the same row, while every image goes into
				// this one RelativeLayout.
				rlLp.weight = (float)0.4;
				rl.setLayoutParams(rlLp);
				// -0x565657 is the ARGB int 0xFFA9A9A9, an opaque grey; with the 1dp padding below
				// it shows as a thin frame around the image.
				rl.setBackgroundColor(-0x565657);
				rl.setPadding(base.DPI2Pixel(this,1),base.DPI2Pixel(this,1),base.DPI2Pixel(this,1),base.DPI2Pixel(this,1));
				rl.setGravity(Gravity.CENTER_HORIZONTAL);
				llC.addView(rl);
				
				JSONArray jArrayItems = jObj.getJSONArray("items");
				for(int i=0;i<jArrayItems.length();i++)
				{
					JSONObject jObjItem = jArrayItems.getJSONObject(i);
					ImageView iv = new ImageView(this);
					iv.setId(++viewID);
					iv.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, base.DPI2Pixel(this,90)));
					iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					iv.setBackgroundColor(getResources().getColor(R.color.white));
					// The image loads asynchronously. The item path from the server is appended to
					// base.webURL.
					new DownloadImage(iv).execute(base.webURL+jObjItem.getString("image"),"product");
					rl.addView(iv);
					
					TextView tvCItems = new TextView(this);
					tvCItems.setId(++viewID);
					LinearLayout.LayoutParams tvCItemsLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
					tvCItemsLp.weight = (float)0.6;
					tvCItemsLp.leftMargin = base.DPI2Pixel(this,10);
					tvCItems.setLayoutParams(tvCItemsLp);
					
					String txtCItems = "<font color=\"red\"><b>"+jObjItem.getString("name").toUpperCase()+"</b></font>";
					txtCItems += "<br>Jumlah: "+jObjItem.getString("qty");
					txtCItems += "<br>Harga: <font color=\"red\">IDR "+jObjItem.getString("amount")+"</font>";
					
					tvCItems.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
					tvCItems.setTextColor(getResources().getColor(R.color.black));
					tvCItems.setText(Html.fromHtml(txtCItems));
					llC.addView(tvCItems);
				}
				
				TextView tvTo = new TextView(this);
				tvTo.setId(++viewID);
				LinearLayout.LayoutParams tvToLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				tvToLp.topMargin = base.DPI2Pixel(this,10);
				tvTo.setLayoutParams(tvToLp);
				tvTo.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				tvTo.setTextColor(getResources().getColor(R.color.black));
				String toText = "";
				// An empty partner_name means a direct buyer. Otherwise the partner and its order
				// reference are shown.
				if(jObj.getString("partner_name").isEmpty())
				{
					toText = "To : <font color=\"blue\">"+jObj.getString("buyer_name")+"</font>";
				}
				else
				{
					toText = "To : <font color=\"blue\">"+jObj.getString("partner_name")+"</font>";
					toText += "<br>Order Ref : "+jObj.getString("partner_transaction_no");
				}
				if(!jObj.getString("send_address").isEmpty())
					toText += "<br>Alamat: "+Html.fromHtml(jObj.getString("send_address"));
				tvTo.setText(Html.fromHtml(toText));
				ll.addView(tvTo);
				
				RelativeLayout rlSt = new RelativeLayout(this);
				rlSt.setId(++viewID);
				LinearLayout.LayoutParams rlStLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				rlStLp.topMargin = base.DPI2Pixel(this,5);
				rlSt.setLayoutParams(rlStLp);
				rlSt.setBackgroundColor(-0x565657);
				rlSt.setPadding(base.DPI2Pixel(this,2),base.DPI2Pixel(this,2),base.DPI2Pixel(this,2),base.DPI2Pixel(this,2));
				ll.addView(rlSt);
				
				LinearLayout llSt = new LinearLayout(this);
				llSt.setId(++viewID);
				LinearLayout.LayoutParams llStLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				llStLp.topMargin = base.DPI2Pixel(this,20);
				llSt.setLayoutParams(llStLp);
				llSt.setOrientation(LinearLayout.VERTICAL);
				llSt.setBackgroundColor(getResources().getColor(R.color.white));
				llSt.setPadding(base.DPI2Pixel(this,5),base.DPI2Pixel(this,5),base.DPI2Pixel(this,5),base.DPI2Pixel(this,5));
				rlSt.addView(llSt);
				
				TextView tvStT = new TextView(this);
				tvStT.setId(++viewID);
				LinearLayout.LayoutParams tvStTLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				tvStT.setLayoutParams(tvStTLp);
				tvStT.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				tvStT.setTextColor(getResources().getColor(R.color.black));
				tvStT.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
				tvStT.setText("STATUS TRANSAKSI");
				llSt.addView(tvStT);
				
				LinearLayout llBtnF = new LinearLayout(this);
				llBtnF.setId(++viewID);
				LinearLayout.LayoutParams llBtnFTvLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				llBtnFTvLp.topMargin = base.DPI2Pixel(this,10);
				llBtnF.setLayoutParams(llBtnFTvLp);
				llBtnF.setOrientation(LinearLayout.HORIZONTAL);
				// The two gravity flags share no bits, so adding them equals OR-ing them, which is
				// Gravity.CENTER.
				llBtnF.setGravity(Gravity.CENTER_HORIZONTAL+Gravity.CENTER_VERTICAL);
				llSt.addView(llBtnF);
				
				final JSONObject jObjStatus = jObj.getJSONObject("transaction_status");
				
				Button b = new Button(this);
				b.setId(++viewID);
				b.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				b.setPadding(base.DPI2Pixel(this,10),base.DPI2Pixel(this,10),base.DPI2Pixel(this,10),base.DPI2Pixel(this,10));
				// Status "5" is yellow and the only one with an UPLOAD action. "4", "6" and "8"
				// are red, and every other value, including unknown ones, is green.
				if(jObjStatus.getString("status").contentEquals("5"))
				{
					b.setBackgroundResource(R.drawable.button_yellow_round_corner);
				}
				else if(jObjStatus.getString("status").contentEquals("4") || jObjStatus.getString("status").contentEquals("6") || jObjStatus.getString("status").contentEquals("8"))
				{
					b.setBackgroundResource(R.drawable.button_red_round_corner);
				}
				else
				{
					b.setBackgroundResource(R.drawable.button_green_round_corner);
				}
				
				b.setTextColor(-1);
				b.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				b.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
				// The transaction ID travels on the view's tag so the click listener can read it
				// without capturing the JSON.
				b.setTag(jObj.getString("transaction_id"));
				if(jObjStatus.getString("status").contentEquals("5"))
				{
					b.setText("UPLOAD");
					b.setOnClickListener(new View.OnClickListener() {
				        public void onClick(View v) {
				        	// uploadType "transaction" is what sendConfirmationProof checks later
				        	// to go back to the transaction list after success.
				        	trxID = v.getTag().toString();
				        	uploadType = "transaction";
				        	viewPageUploadProof(null);
				        }
				    });
				}
				else
					b.setText(jObjStatus.getString("description").toUpperCase());
				llBtnF.addView(b);
				
				Button btnPrint = new Button(this);
				btnPrint.setId(++viewID);
				LinearLayout.LayoutParams btnPrintLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				btnPrintLp.topMargin = base.DPI2Pixel(this,20);
				btnPrint.setLayoutParams(btnPrintLp);
				btnPrint.setTextColor(-1);
				btnPrint.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				btnPrint.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
				btnPrint.setBackgroundResource(R.drawable.bg_btn_print);
				btnPrint.setText("print".toUpperCase());
				btnPrint.setOnClickListener(new View.OnClickListener() {
			        public void onClick(View v) {
			        	printStruk(result);
			        }
			    });
				// Printing is offered only when the description is exactly "Selesai", a
				// case-sensitive text match rather than a status-code check.
				if(jObjStatus.getString("description").equals("Selesai"))
					ll.addView(btnPrint);
			}
			else if(json.getString("result").contentEquals("0"))
			{
				base.ShowAlert(this,"Informasi",json.getString("result"));
				// The screen is left right after the alert is queued.
				onBackPressed();
			}
		}
		catch (Exception e) 
		{
			Log.d("Debug-Json",e.getMessage());
		}
	}
	
	public void showContact(View v)
	{
		ScrollView mainLayout = new ScrollView(this);
		mainLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		mainLayout.setPadding(base.DPI2Pixel(this, 10), base.DPI2Pixel(this, 10), base.DPI2Pixel(this, 10), base.DPI2Pixel(this, 10));
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.addView(linearLayout);
		final EditText etName = new EditText(this);
		etName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		etName.setHint("Nama Lengkap *)");
		// With no saved draft, the name defaults to the merchant's full name.
		if(ctcName.contentEquals(""))
			etName.setText(FullName);
		else
			etName.setText(ctcName);
		etName.setSingleLine(true);
		etName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		linearLayout.addView(etName);
		final EditText etEmail = new EditText(this);
		etEmail.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		etEmail.setHint("Alamat Email *)");
		etEmail.setText(ctcEmail);
		etEmail.setSingleLine(true);
		etEmail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		linearLayout.addView(etEmail);
		final EditText etTitle = new EditText(this);
		etTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		etTitle.setHint("Perihal *)");
		etTitle.setText(ctcTitle);
		etTitle.setSingleLine(true);
		etTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		linearLayout.addView(etTitle);
		final EditText etMsg = new EditText(this);
		etMsg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, base.DPI2Pixel(this, 100)));
		etMsg.setHint("Isi Pesan *)");
		etMsg.setText(ctcMsg);
		etMsg.setGravity(Gravity.TOP);
		etMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		linearLayout.addView(etMsg);
		// Draft values are cleared once copied into the form. They survive only when the Send path
		// stores them and reopens the dialog, so typed text is kept after a validation or network
		// failure.
		ctcName = "";
		ctcEmail = "";
		ctcTitle = "";
		ctcMsg = "";
		new AlertDialog.Builder(this)
		.setTitle("Contact Us")
		.setView(mainLayout)
		.setPositiveButton("Send Email", new DialogInterface.OnClickListener() {

	        public void onClick(DialogInterface dialog, int which) {
	        	ctcName = etName.getText().toString();
	        	ctcEmail = etEmail.getText().toString();
	        	ctcTitle = etTitle.getText().toString();
	        	ctcMsg = etMsg.getText().toString();
	        	if(ctcName.contentEquals("")||ctcEmail.contentEquals("")||ctcTitle.contentEquals("")||ctcMsg.contentEquals(""))
	        	{
	        		// The dialog closes on any button, so the form is reopened, refilled from the
	        		// saved fields, and the alert is shown on top.
	        		showContact(null);
	        		base.ShowAlert(Dashboard.this,"Data tidak lengkap","Semua kolom wajib diisi");
	        	}
	        	else
	        	{
	        		if(base.tryNetwork(Dashboard.this))
	        		{
	        			// A send that is still running is not repeated, and the dialog is not
	        			// reopened.
	        			if(sendContact == null || sendContact.getStatus() == AsyncTask.Status.FINISHED)
	    				{
	    					sendContact= (SendContact) new SendContact().execute("mobile","contact.php","");
	    				}
	        		}
	        		else
	        		{
	        			showContact(null);
	        			base.ShowAlert(Dashboard.this,"Kesalahan","Jaringan Data tidak tersedia.");
	        		}
	        	}
	        }
	     })
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

	        public void onClick(DialogInterface dialog, int which) {
	        	// Cancel discards the draft so the next open starts with empty fields apart from
	        	// the default name.
	        	ctcName = "";
	        	ctcEmail = "";
	        	ctcTitle = "";
	        	ctcMsg = "";
	        }
	     })
		.setCancelable(false)
	    .show();
	}

	private void sendContactResult(String result)
	{
		// Only "0" and "1" produce a message. Any other response is ignored silently.
		if(result.contentEquals("0"))
			base.ShowAlert(this,"Error","Pengiriman email gagal! Silahkan hubungi admin mengenai kesalahan ini.");
		else if(result.contentEquals("1"))
			base.ShowAlert(this,"Berhasil dikirim","Email Anda akan segera diproses.");
	}
}
