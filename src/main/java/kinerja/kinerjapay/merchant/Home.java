/*
 * Shows a merchant home screen built in code, where a transaction number can be checked against a
 * server and the user can log out. onCreate reads the merchant code and two other extras from the
 * launching intent, then builds the form. A CHECK click starts a CheckTrans background task, and
 * its reply goes to checkTransResponse, which renders it as HTML. The click handler and
 * checkTransResponse share the field, button and result views that createCheckTransLayout stores,
 * so that method must run before any click. Logout empties the local login table after
 * confirmation and starts Login in a fresh task.
 */
package kinerja.kinerjapay.merchant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;

public class Home extends Activity {
	
	/**
	 * Intent extra keys: the starting intent must put its values under these exact strings, or
	 * getStringExtra returns null.
	 */
	private static final String FULL_NAME = "kinerja.kinerjapay.merchant.FULLNAME";
	private static final String USER_ID = "kinerja.kinerjapay.merchant.USERID";
	private static final String MERCH_CODE = "kinerja.kinerjapay.merchant.MERCHCODE";
	
	/**
	 * The empty defaults are overwritten in onCreate, so these become null when an extra is
	 * missing; a null MerchCode is then concatenated as the text "null" in the label and the
	 * request.
	 */
	private String FullName = "";
	private String UserID = "";
	private String MerchCode = "";
	
	private Base base = new Base();
	/**
	 * Counter used for the ids of generated views. It is incremented before each setId, so one
	 * createCheckTransLayout call assigns ids 1 through 7.
	 */
	private int viewID = 0;
	
	private static final String DEBUG_TAG = "Debug";
	
	private Button btnCheckTrans = null;
	private EditText etCheckTrans = null;
	private TextView tvCheckTrans = null;
	
	/**
	 * The most recent check task, or null before the first click. It is kept so the click handler
	 * can refuse to start a second request while one is pending.
	 */
	CheckTrans checkTrans;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_home);
        
        Intent i = getIntent();
        
        FullName = i.getStringExtra(FULL_NAME);
        UserID = i.getStringExtra(USER_ID);
        MerchCode = i.getStringExtra(MERCH_CODE);
        
        createCheckTransLayout();
    }
    
    // Create layout Check Transaction
    private void createCheckTransLayout(){
    	DisplayMetrics metrics = this.getResources().getDisplayMetrics();
    	
    	LinearLayout actBottom = (LinearLayout) findViewById(R.id.actHomeLinLayBottom);
    	// Clears earlier children so that building the layout again does not duplicate the views.
    	actBottom.removeAllViews();
    	
    	// add textview
    	TextView tvInfo = new TextView(this);
        viewID += 1;
        tvInfo.setId(viewID);
        tvInfo.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvInfo.setTextColor(getResources().getColor(R.color.black));
        tvInfo.setTypeface(Typeface.DEFAULT_BOLD);
        tvInfo.setText("Kode Merchant : " + MerchCode);
        actBottom.addView(tvInfo);
        
        // add textview 2
        TextView tvInfo2 = new TextView(this);
        viewID += 1;
        tvInfo2.setId(viewID);
        tvInfo2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        tvInfo2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvInfo2.setTextColor(getResources().getColor(R.color.black));
        tvInfo2.setTypeface(Typeface.DEFAULT_BOLD);
        tvInfo2.setText("Masukkan No. Transaksi");
        actBottom.addView(tvInfo2);
        
        // add entry No. Transaksi
        EditText etCheckTrans = new EditText(this);
        viewID += 1;
        etCheckTrans.setId(viewID);
        // The entry takes half the screen width, for example 540 px on a 1080 px wide display.
        LinearLayout.LayoutParams paramCT = new LinearLayout.LayoutParams(metrics.widthPixels / 2, LayoutParams.WRAP_CONTENT);
        paramCT.topMargin = base.DPI2Pixel(this, 10);
        etCheckTrans.setLayoutParams(paramCT);
        etCheckTrans.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        etCheckTrans.setTextColor(getResources().getColor(R.color.black));
        // The prompt is real text, not a hint, so getText returns it until focus clears it.
        etCheckTrans.setText("Masukkan Nomor Transaksi disini...");
        // The two gravity constants are separate bits, so adding them gives the same value as
        // OR-ing them.
        etCheckTrans.setGravity(Gravity.CENTER_HORIZONTAL+Gravity.CENTER_VERTICAL);
        // placeholder text is cleared on focus and restored when left empty
        etCheckTrans.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				EditText et = (EditText) view;
				
				if(hasFocus){
					if(et.getText().toString().contentEquals("Masukkan Nomor Transaksi disini...")){
						et.setTextColor(Color.BLACK);
						et.setText("");
					}
				}
				else if(!hasFocus){
					if(et.getText().toString().contentEquals("")){
						// Gray marks the restored prompt. Typed text is switched back to black
						// when focus returns and the prompt is cleared.
						et.setTextColor(0xffa9a9a9);
						et.setText("Masukkan Nomor Transaksi disini...");
					}
				}
			}
		});
        etCheckTrans.requestFocus();
        actBottom.addView(etCheckTrans);
        // The local variable shadows the field, so this assignment is what lets the click handler
        // read the entry.
        this.etCheckTrans = etCheckTrans;
        
        // add Linear Layout Button
        LinearLayout linLayButton = new LinearLayout(this);
        viewID += 1;
        linLayButton.setId(viewID);
        LinearLayout.LayoutParams linLayButtonParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linLayButtonParam.topMargin = base.DPI2Pixel(this, 10);
        linLayButton.setLayoutParams(linLayButtonParam);
        actBottom.addView(linLayButton);
        
        // add Button Check
        Button btnCheck = new Button(this);
        viewID += 1;
        btnCheck.setId(viewID);
        btnCheck.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        btnCheck.setPadding(base.DPI2Pixel(this, 10), base.DPI2Pixel(this, 10), base.DPI2Pixel(this, 10), base.DPI2Pixel(this, 10));
        btnCheck.setBackgroundResource(R.drawable.button_green_round_corner);
        btnCheck.setText("CHECK");
        btnCheck.setTextColor(Color.WHITE);
        btnCheck.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        btnCheck.setTypeface(Typeface.DEFAULT_BOLD);
        btnCheck.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// only one check request may run at a time
				if(checkTrans == null || checkTrans.getStatus() == Status.FINISHED){
					ImageView imgLoading = (ImageView) findViewById(R.id.actHomeCheckTransLoading);
					AnimationDrawable imgAnimate = (AnimationDrawable) imgLoading.getDrawable();
					imgAnimate.start();
					imgLoading.setVisibility(View.VISIBLE);
					imgLoading.bringToFront();
					btnCheckTrans.setEnabled(false);
					tvCheckTrans.setText("");
					
					// Arguments go to base.downloadUrl in order. The query string joins the
					// merchant code and the current entry text, for example code ABC and number
					// 123 give "code=ABC&no=123".
					checkTrans = (CheckTrans) new CheckTrans().execute("mobile","merchant/transaction-check-validation.php","code="+MerchCode+"&no="+etCheckTrans.getText());
				}
			}
		});
        linLayButton.addView(btnCheck);
        btnCheckTrans = btnCheck;
        
        // add Button Logout
        Button btnLogout = new Button(this);
        viewID += 1;
        btnLogout.setId(viewID);
        LinearLayout.LayoutParams btnLogoutParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        btnLogoutParam.leftMargin = base.DPI2Pixel(this, 10);
        btnLogout.setLayoutParams(btnLogoutParam);
        btnLogout.setPadding(base.DPI2Pixel(this, 10), base.DPI2Pixel(this, 10), base.DPI2Pixel(this, 10), base.DPI2Pixel(this, 10));
        btnLogout.setBackgroundResource(R.drawable.button_green_round_corner);
        btnLogout.setText("LOGOUT");
        btnLogout.setTextColor(Color.WHITE);
        btnLogout.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        btnLogout.setTypeface(Typeface.DEFAULT_BOLD);
        btnLogout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// "Ya" runs Logout. The "Tidak" handler is empty, so choosing it only closes the
				// dialog.
				new AlertDialog.Builder(Home.this).setTitle("Konfirmasi Logout").setMessage("Keluar dari aplikasi?")
				.setPositiveButton("Ya", 
						new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Logout();
						}
				}).setNegativeButton("Tidak", 
						new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
				}).show();
			}
		});
        linLayButton.addView(btnLogout);
        
        // add textview
        TextView result = new TextView(this);
        viewID += 1;
        result.setId(viewID);
        LinearLayout.LayoutParams resultParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        resultParam.topMargin = base.DPI2Pixel(this, 20);
        result.setLayoutParams(resultParam);
        result.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        result.setTextColor(getResources().getColor(R.color.black));
        actBottom.addView(result);
        tvCheckTrans = result;
    }
    
    /**
     * Expects "status|detail". With status "1", detail is split on '#' and must hold at least 13
     * fields. Field 1 is the transaction number, 2 the voucher category, 3 the product, 4 the
     * description ("-" means none), 6 Harga, 7 Jumlah, 11 the status and 12 the date. With status
     * "0", detail is shown as an alert message.
     */
    private void checkTransResponse(String result){
    	String[] arrResult = result.split("\\|");
    	
    	ImageView imgLoading = (ImageView) findViewById(R.id.actHomeCheckTransLoading);
		AnimationDrawable imgAnimate = (AnimationDrawable) imgLoading.getDrawable();
		// The loading animation is stopped and hidden before the reply is parsed, so it ends
		// whichever branch runs.
		imgAnimate.stop();
		imgLoading.setVisibility(View.INVISIBLE);
		
		if(arrResult[0].contentEquals("1")){
			String[] arrDetail = arrResult[1].split("\\#");
			String htmlResult = "Transaksi No. <b>#"+arrDetail[1]+" <font color=\"blue\">VALID</b></font><br><br>";
			
			htmlResult += "<b><u>Info Detil</u></b>:<br>";
			htmlResult += "<b>Tgl Transaksi</b>: " + arrDetail[12] + "<br>";
			
			// "Selesai" is shown uppercased in red, "Dikirim" is shown as PAID in blue, and any
			// other status is shown uppercased in green.
			if(arrDetail[11].contentEquals("Selesai")){
				htmlResult += "<b>Status</b>: <font color=\"red\">"+arrDetail[11].toUpperCase() + "</font><br>";
			}
			else if(arrDetail[11].contentEquals("Dikirim")){
				htmlResult += "<b>Status</b>: <font color=\"blue\">PAID</font><br>";
			}
			else{
				htmlResult += "<b>Status</b>: <font color=\"green\">"+arrDetail[11].toUpperCase()+"</font><br>";
			}
			htmlResult += "<b>Kategori</b>: Voucher " + arrDetail[2] + "<br>";
			htmlResult += "<b>Produk</b>: " + arrDetail[3] + "<br>";
			if(!arrDetail[4].contentEquals("-")){
				htmlResult += "<b>Deskripsi</b>: " + arrDetail[4] + "<br>";
			}
			htmlResult += "<b>Jumlah</b>: "+arrDetail[7] + "<br>";
			htmlResult += "<b>Harga</b>: "+arrDetail[6];
			tvCheckTrans.setText(Html.fromHtml(htmlResult));
		}
		else if(arrResult[0].contentEquals("0")){
			base.ShowAlert(this, "Informasi", arrResult[1]);
		}
		// Re-enabled on every parsed reply, including statuses other than "0" and "1", which leave
		// the result text empty.
		btnCheckTrans.setEnabled(true);
    }
    
    /**
     * Shows the number of rows in dt_login in an alert, then closes the cursor and the helper.
     */
    private void count(){
		KinerjaDB dbHelper = new KinerjaDB(this);
		String queryUser = "SELECT * FROM dt_login";
		Cursor cursorLogin = dbHelper.SelectQuery(queryUser);
		
		base.ShowAlert(this, "count", cursorLogin.getCount()+"");
		
		cursorLogin.close();
		dbHelper.close();
    }
    
    private void Logout(){
		// Query Select From Database
		KinerjaDB dbHelper = new KinerjaDB(this);
		String queryUser = "SELECT * FROM dt_login";
		Cursor cursorLogin = dbHelper.SelectQuery(queryUser);
		
		// Rows are deleted only when the select found at least one, so an empty table is not
		// touched.
		if(cursorLogin.getCount()>0){
			dbHelper.DeleteQuery("dt_login");
		}
		
		// Go to Login Page
		Intent iLogin = new Intent(this, Login.class);
		// NEW_TASK together with CLEAR_TASK replaces the whole back stack, so Back from Login
		// cannot return to this screen.
		iLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		iLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		iLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(iLogin);
	    
	    // The cursor and database helper are closed only after the Login activity has been
	    // started.
	    cursorLogin.close();
	    dbHelper.close();
    }
   
    // AsyncTask Check Transaction
    private class CheckTrans extends AsyncTask<String, Void, String>{
    	@Override
		protected String doInBackground(String... param) {
			try{
				return base.downloadUrl(param[0], param[1], param[2]);
			}
			catch(IOException e){
				// An IOException becomes a "0|message" reply, so checkTransResponse shows it as an
				// alert and re-enables the button. Other exceptions are not caught here.
				return "0|" + e.getMessage();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			checkTransResponse(result);
		}
    }
}
