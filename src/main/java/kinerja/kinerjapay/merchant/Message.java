/*
 * Shows a merchant's message inbox and threads, lets the merchant reply in a thread or send a
 * contact email, shows a QR code of the merchant code, and handles navigation and logout. onCreate
 * reads the identity extras and builds the QR code, onResume starts the inbox load and onPause
 * cancels it. Each network call runs in an AsyncTask whose doInBackground calls base.downloadUrl
 * and whose onPostExecute hands the pipe-delimited reply to a result method that builds rows in
 * code on the UI thread. Tapping an inbox row stores its thread key in globalKey, which the detail
 * load and the reply send both append to their queries. currentView holds the ViewFlipper child to
 * show: 0 from back navigation, 1 for the detail page.
 */
package kinerja.kinerjapay.merchant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.zxing.WriterException;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Arrays;

public class Message extends Activity {
	
	/**
	 * Intent extra keys; viewMenu puts the same three keys on the next screen's Intent so the
	 * identity travels on.
	 */
	private static final String FULL_NAME = "kinerja.kinerjapay.merchant.FULLNAME";
	private static final String USER_ID = "kinerja.kinerjapay.merchant.USERID";
	private static final String MERCH_CODE = "kinerja.kinerjapay.merchant.MERCHCODE";
	/**
	 * Replaced in onCreate by getStringExtra, which returns null for an absent extra, so these can
	 * end up null rather than empty.
	 */
	private String FullName = "", UserID = "", MerchCode = "";
	/**
	 * Draft of the contact form. It survives the form being reopened after a validation or network
	 * error, and is cleared on cancel or once a send succeeds.
	 */
	private String ctcName = "", ctcEmail = "", ctcTitle = "", ctcMsg = "";

	/**
	 * Helper for alerts, networking, dp conversion, QR encoding and menu routing.
	 */
	Base base = new Base();
	/**
	 * Handles to the running tasks; each launch site starts a new task only when its handle is
	 * null or FINISHED, so at most one of each kind runs from here at a time.
	 */
	GetMessage getMessage;
	SendContact sendContact;
	GetMessageDetail getMessageDetail;
	SendMessage sendMessage;
	
	/**
	 * Thread key of the last tapped inbox row, in the form "&to_id=…&ref_id=…"; it is appended to
	 * both the detail query and the reply query.
	 */
	String globalKey;
	
	/**
	 * ViewFlipper child index; set to 1 by viewPageMessageDetail and back to 0 by onBackPressed.
	 */
	int currentView = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		
		Intent intent = getIntent();
		FullName = intent.getStringExtra(FULL_NAME);
		UserID = intent.getStringExtra(USER_ID);
		MerchCode = intent.getStringExtra(MERCH_CODE);
		
		((TextView) findViewById(R.id.titleBarTxtUsername)).setText(FullName);
		((TextView) findViewById(R.id.titleBarTxtAppVersion)).setText(getResources().getString(R.string.version) + base.AppFullVersion(this));
		
		// Runs after the extras are read, since the QR text and labels come from FullName and
		// MerchCode.
		createQRCode();
	}
	
	@Override
	protected void onPause() {
		// Cancelling here keeps a late inbox reply from adding rows while the screen is in the
		// background.
		killRunningAsyncTask();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// Each resume reloads the inbox, so returning from another screen shows fresh messages.
		resumeRunningAsyncTask();
		super.onResume();
	}
	
	private void resumeRunningAsyncTask() {
		// Clearing the list before the reload avoids duplicate rows, because getMessageResult only
		// appends.
		if(getMessage == null || getMessage.getStatus() == Status.FINISHED) {
			((LinearLayout) findViewById(R.id.actMessageRelMessageContent)).removeAllViews();
			// The three arguments arrive in doInBackground as inputs[0..2]: target kind, path and
			// query string.
			getMessage = (GetMessage) new GetMessage().execute("web", "merchant/components/pm-inbox.php", "m=1&user-id=" + UserID);
		}
	}
	
	private void killRunningAsyncTask() {
		if(getMessage != null) {
			if(getMessage.getStatus() == Status.PENDING || getMessage.getStatus() == Status.RUNNING) {
				// A cancelled AsyncTask does not get onPostExecute, so no rows are added from this
				// load.
				getMessage.cancel(true);
			}
			// Dropping the handle lets resumeRunningAsyncTask start a fresh load.
			getMessage = null;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back closes one layer per press: first an open navigation panel (tag "1"), then the QR
		// overlay, then the detail page; on the list page it opens the menu target of the
		// menu_main view instead of closing the activity.
		ViewFlipper vF = (ViewFlipper) findViewById(R.id.actMessageVF);
		View view = findViewById(R.id.titleBarImgMenu);
		
		if(view.getTag().toString().contentEquals("1")) {
			view.setTag("0");
			findViewById(R.id.titleBarRelLayMenu).setVisibility(View.GONE);
		} else if(findViewById(R.id.linLayoutQRDisplay).getVisibility() == View.VISIBLE){
			findViewById(R.id.linLayoutQRDisplay).setVisibility(View.GONE);
		} else {
			if(currentView == 1) {
				currentView = 0;
			} else if(currentView == 0) {
				// currentView stays 0 here, so the flipper below re-shows the list page while the
				// other screen starts.
				viewMenu(findViewById(R.id.menu_main));
			}
			
			if(currentView >= 0) {
				vF.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_from_left));
				vF.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.out_to_right));
				vF.setDisplayedChild(currentView);
			}
		}
	}
	
	/**
	 * Shows the child chosen by currentView with a right-to-left slide; callers set currentView
	 * before calling.
	 */
	public void viewPage(String view) {
		ViewFlipper vF = (ViewFlipper) findViewById(R.id.actMessageVF);
		
		vF.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_from_right));
		vF.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.out_to_left));
		vF.setDisplayedChild(currentView);
		
	}
	
	public void viewPageMessageDetail(View view) {
		currentView = 1;
		viewPage("Message Detail");
	}

	public void viewMenu(View view) {
		// "Message" is this screen's own menu tag, so choosing it does nothing instead of starting
		// a second copy.
		String[] doNot = {"Message"};
		String menu = view.getTag().toString();
		if (!Arrays.asList(doNot).contains(menu)){
			// base.viewMenu maps the tag to an Intent; null means the entry has no screen and a
			// notice is shown instead.
			Intent intent = base.viewMenu(this, menu);
			if(intent != null) {
				intent.putExtra(FULL_NAME, FullName);
				intent.putExtra(USER_ID, UserID);
				intent.putExtra(MERCH_CODE, MerchCode);
				startActivity(intent);
			} else {
				base.ShowAlert(this, "Under development", "This feature is coming soon!");	
			}
		}
	}
	
	/**
	 * The tag "0" or "1" is the open state of the navigation panel; onBackPressed reads and resets
	 * the same tag.
	 */
	public void viewNavigation(View view) {
		if(view.getTag().toString().contentEquals("0")) {
			view.setTag("1");
			findViewById(R.id.titleBarRelLayMenu).setVisibility(View.VISIBLE);
		}else {
			view.setTag("0");
			findViewById(R.id.titleBarRelLayMenu).setVisibility(View.GONE);
		}
	}
	
	public void displayQR(View view) {
		// Toggling first closes the panel the QR entry was tapped from, assuming it was open.
		viewNavigation(findViewById(R.id.titleBarImgMenu));
		findViewById(R.id.linLayoutQRDisplay).setVisibility(View.VISIBLE);
	}
	
	public void logout(View view) {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                	// On confirm, the stored login rows are deleted so the next start does not log
                	// in again, then Login starts in a new task.
                	KinerjaDB kinerjaDB = new KinerjaDB(Message.this);
            		Cursor cursor = kinerjaDB.SelectQuery("SELECT * FROM dt_login");
            		if(cursor.getCount() > 0) {
            			kinerjaDB.DeleteQuery("dt_login");
            		}
            		Intent intent = new Intent(Message.this, Login.class);
            		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            		// CLEAR_TASK together with NEW_TASK removes every activity of the old task, so
            		// back cannot return to this screen after logout.
            		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		startActivity(intent);
            		cursor.close();
            		kinerjaDB.close();
                    break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Anda akan melakukan logout?").setPositiveButton("Ya", dialogClickListener)
            .setNegativeButton("Batal", dialogClickListener).setCancelable(false).show();
		
	}
	
	public void createQRCode() {
		((TextView) findViewById(R.id.actQRMerchantName)).setText(FullName);
		((TextView) findViewById(R.id.actQRMerchantCode)).setText(MerchCode);
		
		ImageView imageView = (ImageView)findViewById(R.id.imgQRCode);
		try {
			// A WriterException is only printed, leaving the image view without a QR bitmap.
			Bitmap bitmap = base.encodeAsBitmap(MerchCode);
			imageView.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
	
	public void showContact(View view) {
		// The form is rebuilt on every call; each field starts from the saved draft, and the name
		// falls back to FullName when the draft name is empty.
		ScrollView sView = new ScrollView(this);
		FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		sView.setPadding(base.DPI2Pixel(this, 10), base.DPI2Pixel(this, 10), base.DPI2Pixel(this, 10), base.DPI2Pixel(this, 10));
		sView.setLayoutParams(lParams);
		
		LinearLayout linLayout = new LinearLayout(this);
		linLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		linLayout.setOrientation(LinearLayout.VERTICAL);
		sView.addView(linLayout);
		
		final EditText etName = new EditText(this);
		etName.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		etName.setHint("Nama Lengkap *)");
		if(ctcName.contentEquals("")){
			etName.setText(FullName);	
		} else {
			etName.setText(ctcName);
		}
		etName.setSingleLine(true);
		etName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		linLayout.addView(etName);
		
		final EditText etEmail = new EditText(this);
		etEmail.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		etEmail.setHint("Alamat Email *)");
		etEmail.setText(ctcEmail);
		etEmail.setSingleLine(true);
		etEmail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		linLayout.addView(etEmail);
		
		final EditText etTitle = new EditText(this);
		etTitle.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		etTitle.setHint("Perihal *)");
		etTitle.setText(ctcTitle);
		etTitle.setSingleLine(true);
		etTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		linLayout.addView(etTitle);
		
		final EditText etMsg = new EditText(this);
		etMsg.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, base.DPI2Pixel(this, 100)));
		etMsg.setHint("Isi Pesan *)");
		etMsg.setText(ctcMsg);
		etMsg.setGravity(Gravity.TOP);
		etMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		linLayout.addView(etMsg);
		
		// The draft is cleared once copied into the fields; the Send handler refills it from the
		// fields and Cancel clears it again.
		ctcName = ""; ctcEmail = ""; ctcTitle = ""; ctcMsg = "";
		new AlertDialog.Builder(this).setTitle("Contact Us").setView(sView)
		.setPositiveButton("Send Email", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		        // The fields are copied before validation so a reopened form still holds what was
		        // typed.
		        ctcName = etName.getText().toString();
		        ctcEmail = etEmail.getText().toString();
		        ctcTitle = etTitle.getText().toString();
		        ctcMsg = etMsg.getText().toString();
		        
		        if(ctcName.contentEquals("") || ctcEmail.contentEquals("") || ctcTitle.contentEquals("") || ctcMsg.contentEquals("")) {
		        	// Reopens the form prefilled from the draft just saved, then shows why it was
		        	// rejected.
		        	showContact(null);
		        	base.ShowAlert(Message.this, "Data tidak lengkap", "Semua kolom wajib diisi");
		        } else {
		        	if(base.tryNetwork(Message.this)){
		    			// If a send is still running, the tap is dropped and the draft stays for a
		    			// later form.
		    			if(sendContact == null || sendContact.getStatus() == Status.FINISHED){
		    				// The query argument is empty because SendContact builds its own body
		    				// from the draft fields.
		    				sendContact = (SendContact) new SendContact().execute("mobile", "contact.php", "");
		        		}
		    		} else {
		    			showContact(null);
		    			base.ShowAlert(Message.this, "Kesalahan", "Jaringan Data tidak tersedia.");
		    		}
		        }
		    }
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		    	ctcName = ""; ctcEmail = ""; ctcTitle = ""; ctcMsg = "";
		    }
		}).setCancelable(false).show();
	}
	
	/**
	 * "1" shows success, and "0" or a "0|…" connection failure shows the error.
	 */
	private void sendContactResult(String result){
		// startsWith catches both a bare "0" and SendContact's "0|message" failure form; any reply
		// other than these two starts shows no alert.
		if(result.startsWith("0")){
			base.ShowAlert(this, "Error", "Pengiriman email gagal! Silahkan hubungi admin mengenai kesalahan ini.");
		} else if(result.contentEquals("1")){
			base.ShowAlert(this, "Berhasil dikirim", "Email Anda akan segera diproses.");
		}
	}
	
	private void getMessageResult(String result){
		// On "1", each record after the first is split on "|" and read by index: [1] bold heading,
		// [2] lower line, [3] right-aligned text, [4] and [5] the to_id and ref_id of the thread
		// key; for example "1||x|A|hi|09:00|7|9" adds one row tagged "&to_id=7&ref_id=9".
		String[] records = result.split("\\|\\|");
		// On "0", the second record holds the text for the alert.
		if(records[0].contentEquals("0")){
			base.ShowAlert(this, "Informasi", records[1]);
		} else if(records[0].contentEquals("1")) {
			LinearLayout linLayout = (LinearLayout) findViewById(R.id.actMessageRelMessageContent);
			for(int i = 1; i < records.length; i++){
				String[] msg = records[i].split("\\|");
				LinearLayout msgContainer = new LinearLayout(this);
				LayoutParams lParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				lParams.setMargins(base.DPI2Pixel(this, 5), base.DPI2Pixel(this, 5), base.DPI2Pixel(this, 5), base.DPI2Pixel(this, 0));
				msgContainer.setLayoutParams(lParams);
				msgContainer.setOrientation(LinearLayout.HORIZONTAL);
				msgContainer.setBackgroundResource(R.drawable.message_rounded_box);
				// The tag carries the thread key to the click handler, which copies it into
				// globalKey.
				msgContainer.setTag("&to_id=" + msg[4] + "&ref_id=" + msg[5]);
				msgContainer.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						globalKey = v.getTag().toString();
						// With UserID "42" and the tag above, the query is
						// "m=1&user-id=42&to_id=7&ref_id=9".
						viewMessageDetails("m=1&user-id=" + UserID + globalKey);
					}
				});
				linLayout.addView(msgContainer);

				ImageView imageView = new ImageView(this);
				imageView.setLayoutParams(new LayoutParams(base.DPI2Pixel(this, 30), base.DPI2Pixel(this, 30)));
				imageView.setImageResource(R.drawable.icon_message_inbox);
				msgContainer.addView(imageView);

				LinearLayout msgData = new LinearLayout(this);
				// Width 0 with weight 1 lets the text column take all the width left after the
				// icon.
				lParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
				lParams.weight = 1;
				lParams.leftMargin = base.DPI2Pixel(this, 10);
				msgData.setLayoutParams(lParams);
				msgData.setOrientation(LinearLayout.VERTICAL);
				msgContainer.addView(msgData);

				LinearLayout msgHeader = new LinearLayout(this);
				msgHeader.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				msgHeader.setOrientation(LinearLayout.HORIZONTAL);
				msgData.addView(msgHeader);

				TextView tView = new TextView(this);
				// This and the next TextView each have weight 1, so the header splits into two
				// equal halves, the second right-aligned.
				lParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
				lParams.weight = 1;
				tView.setLayoutParams(lParams);
				tView.setText(msg[1]);
				tView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				tView.setTextColor(0xff376092);
				tView.setTypeface(Typeface.DEFAULT_BOLD);
				msgHeader.addView(tView);

				tView = new TextView(this);
				lParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
				lParams.weight = 1;
				tView.setGravity(Gravity.RIGHT);
				tView.setLayoutParams(lParams);
				tView.setText(msg[3]);
				tView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				tView.setTextColor(0xff666666);
				msgHeader.addView(tView);
				
				tView = new TextView(this);
				tView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tView.setText(msg[2]);
				tView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				tView.setTextColor(0xff666666);
				msgData.addView(tView);
			}
		}
	}
	
	private void startImageLoading(int AnimDraw) {
		// The view must hold an AnimationDrawable, or the cast fails.
		ImageView imageView = (ImageView) findViewById(AnimDraw);
		AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getDrawable();
		frameAnimation.start();
	}
	
	/**
	 * The argument is the full query string. Taps are ignored while a detail load
	 * is running.
	 */
	private void viewMessageDetails(String query){
		if(getMessageDetail == null || getMessageDetail.getStatus() == Status.FINISHED) {
			getMessageDetail = (GetMessageDetail) new GetMessageDetail().execute("web", "merchant/components/pm-content.php", query);
		}
		
	}
	
	private void getMessageDetail(String result){
		// The first "||" part is skipped without being checked; each later part is split on "|"
		// into [0] bold heading, [1] HTML body and [2] right-aligned text.
		String[] data = result.split("\\|\\|");
		// The page switches before the rows are built, so any reply, even one with no rows, lands
		// on the detail page.
		viewPageMessageDetail(null);
		LinearLayout linLayout = (LinearLayout) findViewById(R.id.actMessageRelMessageDetail);
		// Rows of the previously opened thread are removed so only the current thread shows.
		linLayout.removeAllViews();
		for(int i = 1; i < data.length; i++){
			String[] msg = data[i].split("\\|");
			Log.v("data", data[i]);
			LinearLayout msgContainer = new LinearLayout(this);
			LayoutParams lParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lParams.setMargins(base.DPI2Pixel(this, 5), base.DPI2Pixel(this, 5), base.DPI2Pixel(this, 5), base.DPI2Pixel(this, 0));
			msgContainer.setLayoutParams(lParams);
			msgContainer.setOrientation(LinearLayout.HORIZONTAL);
			msgContainer.setBackgroundResource(R.drawable.message_rounded_box);
			linLayout.addView(msgContainer);

			LinearLayout msgData = new LinearLayout(this);
			msgData.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			msgData.setOrientation(LinearLayout.VERTICAL);
			msgContainer.addView(msgData);
			
			TextView tView = new TextView(this);
			tView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			tView.setText(msg[0]);
			tView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tView.setTextColor(0xff376092);
			tView.setTypeface(Typeface.DEFAULT_BOLD);
			msgData.addView(tView);
			
			tView = new TextView(this);
			tView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			// The body field is rendered as HTML, so markup in it is styled rather than shown as
			// text.
			tView.setText(Html.fromHtml(msg[1]));
			tView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tView.setTextColor(0xff666666);
			msgData.addView(tView);
			
			tView = new TextView(this);
			lParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			tView.setGravity(Gravity.RIGHT);
			tView.setLayoutParams(lParams);
			tView.setText(msg[2]);
			tView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tView.setTextColor(0xff666666);
			msgData.addView(tView);
		}
	}
	
	public void sendMessage(View view){
		String msg = "" + ((EditText) findViewById(R.id.actMessageTxtMessage)).getText().toString();
		if(msg.contentEquals("")){
			base.ShowAlert(this, "Pesan Kosong", "Silahkan ketik pesan untuk dikirimkan");
		} else {
			// A tap while a send is still running is ignored, and the typed text stays in the box.
			if(sendMessage == null || sendMessage.getStatus() == Status.FINISHED){
				try {
					// Encoding keeps characters such as "&" or "=" inside the single content
					// parameter; UnsupportedEncodingException is an IOException, which is why the
					// catch below covers it.
					msg = URLEncoder.encode(msg, "UTF-8");
					sendMessage = (SendMessage) new SendMessage().execute("web", "merchant/components/pm-send.php", "m=1&user-id=" + UserID + globalKey + "&content=" + msg);
				} catch (IOException e) {
					base.ShowAlert(this, "Gagal mengirim pesan", "Silahkan mencoba kembali");
				}
			}
		}
	}
	
	/**
	 * Reads the draft fields when it runs on the background thread, so showContact's handler must
	 * fill them before execute.
	 */
	private class SendContact extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... inputs) {
			try {
				// Each draft value is URL-encoded into a form body; user-id is added as is.
				String data = "user-id=" + UserID;
				data += "&full_name=" + URLEncoder.encode(ctcName, "UTF-8");
				data += "&email_address=" + URLEncoder.encode(ctcEmail, "UTF-8");
				data += "&email_subject=" + URLEncoder.encode(ctcTitle, "UTF-8");
				data += "&email_content=" + URLEncoder.encode(ctcMsg, "UTF-8");
				
				return base.downloadUrl(inputs[0], inputs[1], data);
			} catch (IOException e) {
				// The "0|" prefix matches the failure check in sendContactResult.
				return "0|" + e.getMessage();
			}
		}
		
		@Override
		protected void onPostExecute(String result){
			// The draft is dropped once the send succeeds. After a failure it is kept for the
			// reopened form.
			if(result.contentEquals("1")) {
				ctcName = ""; ctcEmail = ""; ctcTitle = ""; ctcMsg = "";
			}
			// Replies mentioning the host or "SSL" get neither alert here, though a "1" reply has
			// already cleared the draft above.
			if(!result.contains("www.paymerchant.example") && !result.contains("SSL")){
				sendContactResult(result);
			}
		}
	}
	
	private class GetMessage extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... inputs) {
			try {
				return base.downloadUrl(inputs[0], inputs[1], inputs[2]);
			} catch (IOException e) {
				// The inbox failure shape is "0||message".
				return "0||" + e.getMessage();
			}
		}

		@Override
		protected void onPostExecute(String result){
			// On "0||message" from the catch below, getMessageResult shows the message as an
			// alert.
			Log.v("Result", result);
			if(!result.contains("www.paymerchant.example") && !result.contains("SSL")){
				getMessageResult(result);
			}
		}
	}
	
	private class GetMessageDetail extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... inputs) {
			try {
				return base.downloadUrl(inputs[0], inputs[1], inputs[2]);
			} catch (IOException e) {
				// This "0|message" has no "||", so getMessageDetail gets one part, adds no rows,
				// but still switches to the detail page.
				return "0|" + e.getMessage();
			}
		}

		@Override
		protected void onPostExecute(String result){
			Log.v("Result", result);
			if(!result.contains("www.paymerchant.example") && !result.contains("SSL")){
				getMessageDetail(result);
			}
		}
	}
	
	private class SendMessage extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... inputs) {
			try {
				return base.downloadUrl(inputs[0], inputs[1], inputs[2]);
			} catch (IOException e) {
				return "0|" + e.getMessage();
			}
		}

		@Override
		protected void onPostExecute(String result){
			Log.v("Result", result);
			// A response naming the host or SSL is treated as a connection failure
			if(result.contains("www.paymerchant.example") || result.contains("SSL")){
				base.ShowAlert(Message.this, "Jaringan tidak tersedia", "Silahkan mencoba kembali");
			} else {
				// Split on a single "|": "1" means sent; otherwise field [1] holds the error text
				// shown.
				String[] data = result.split("\\|");
				if(data[0].contentEquals("1")) {
					base.ShowAlert(Message.this, "Berhasil", "Pesan telah dikirim");
					((EditText) findViewById(R.id.actMessageTxtMessage)).setText("");
					viewMessageDetails("m=1&user-id=" + UserID + globalKey);
				} else {
					base.ShowAlert(Message.this, "Gagal", data[1]);
				}
			}
		}
	}
}
