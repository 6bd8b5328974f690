package kinerja.kinerjapay.merchant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;
import java.io.IOException;
import java.text.NumberFormat;

/**
 * Activity that builds the product detail view in code and fills the merchant profile form from a
 * pipe-separated server response. Province and city choices come from the local dt_city table.
 */
public class Dashboard extends Activity implements Runnable {
	private String UserID = "";
	Base base = new Base();
	
	// product display
	String prodImage, prodName, prodDesc, prodTNC, prodMerchAddress, prodFacility,
	prodPromoEnd, prodStock, prodSold, prodPromoPrice, prodUnitPrice, prodIsPromo;
	/**
	 * Source of ids for views built in code. Each view takes viewID + 1 and then bumps it, so ids
	 * run 1, 2, 3… and keep rising across rebuilds because it is never reset.
	 */
	int viewID = 0;
	ImageView img_qrCode;
	
	/**
	 * Parallel arrays: ProvinceID[i] belongs to ProvinceName[i], and CityID[i] to CityName[i]. The
	 * city arrays stay null until a province with at least one city is loaded.
	 */
	String[] ProvinceID, ProvinceName, CityID, CityName;
	/**
	 * Null means nothing chosen. Picking a province clears selectedCity, so a city from another
	 * province is never kept.
	 */
	String selectedCity = null, selectedProvince = null;
	
	// for AsyncTask
	private class GetProfileData extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
           
            try {
            	// Arguments are (urls[0], urls[1], urls[2]) in that order. The retry call passes
            	// "web", the path, then the query string.
            	String url = urls[2];
                return base.downloadUrl(urls[0], urls[1], url);
           } catch (IOException e) {
               // A failed request comes back as the exception message instead of a response body.
               // onPostExecute has to tell the two apart by content.
               return e.getMessage();
           }
       }
		
		@Override
       protected void onPostExecute(String response) {
			// Runs on success and on failure alike, so the save button is never left disabled
			// after a request.
			findViewById(R.id.actHomeProfileBtnSave).setEnabled(true);
			findViewById(R.id.actHomeProfileLoading).setVisibility(View.INVISIBLE);
			
			// Text naming the host or SSL is taken to be an exception message and is not parsed.
			// In that case no retry dialog appears either, because that dialog is raised only
			// inside profileDataResponse.
			if(!response.contains("www.shop-portal.example") && !response.contains("SSL")) {
				profileDataResponse(response);
			}
       }
	}
	
	GetProfileData getProfileData;
	
	/**
	 * Rebuilds the product card from the prod* fields. The numeric fields (prices, stock, sold)
	 * must hold plain integers, or Integer.valueOf throws NumberFormatException.
	 */
	private void displayProductDetail() {
		getResources().getDisplayMetrics();
		
		RelativeLayout detailLayout = (RelativeLayout)findViewById(R.id.actHomeProductDetailRelative);
		detailLayout.removeAllViews();
		
		String promoPrice = "0", normalPrice = "0";
		double discount = 0;
		// "0" shows prodPromoPrice as the only price. "1" shows the struck-through normal price
		// plus the promo price. With any other value, discount stays 0 and the price label gets no
		// text.
		if(prodIsPromo.contentEquals("0")) {
			promoPrice = prodPromoPrice;
		} else if(prodIsPromo.contentEquals("1")) {
			normalPrice = prodUnitPrice;
			promoPrice = prodPromoPrice;
			// Discount is rounded up to a whole percent. Example: normal 150000 and promo 100000
			// give 33.33, shown as 34. The division is in double, so a normal price of 0 yields
			// Infinity or NaN, not an exception.
			discount = (((double)(Integer.valueOf(normalPrice) - Integer.valueOf(promoPrice)) / (double)Integer.valueOf(normalPrice)) * 100d);
			discount = Math.ceil(discount);
		}
		
		LinearLayout mainLayout = new LinearLayout(this);
    	mainLayout.setId(viewID + 1);
    	viewID++;
    	RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    	mainLayout.setLayoutParams(mainParams);
    	mainLayout.setBackgroundColor(Color.parseColor("#efefef"));
    	mainLayout.setPadding(base.DPI2Pixel(this, 10), base.DPI2Pixel(this, 10), base.DPI2Pixel(this, 10), base.DPI2Pixel(this, 10));
    	mainLayout.setOrientation(LinearLayout.VERTICAL);
    	detailLayout.addView(mainLayout);
    	
    	LinearLayout headerLayout = new LinearLayout(this);
    	headerLayout.setId(viewID + 1);
    	viewID++;
    	LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    	headerLayout.setLayoutParams(headerParams);
    	headerLayout.setOrientation(LinearLayout.HORIZONTAL);
    	mainLayout.addView(headerLayout);
    	
    	LinearLayout imageLayout = new LinearLayout(this);
    	imageLayout.setId(viewID + 1);
    	viewID++;
    	// Width 0 with weights 0.4 and 0.6 (the right column) splits the header 40/60 by weight
    	// instead of by content width.
    	TableRow.LayoutParams imageLayoutParams = new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT);
    	imageLayoutParams.weight = (float) 0.4;
    	imageLayout.setLayoutParams(imageLayoutParams);
    	imageLayout.setOrientation(LinearLayout.VERTICAL);
    	headerLayout.addView(imageLayout);
    	
    	RelativeLayout imageFrame = new RelativeLayout(this);
    	imageFrame.setId(viewID + 1);
    	viewID++;
    	LinearLayout.LayoutParams imageFrameParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    	imageFrame.setLayoutParams(imageFrameParams);
    	imageFrame.setBackgroundColor(Color.parseColor("#a9a9a9"));
    	imageFrame.setPadding(base.DPI2Pixel(this, 1), base.DPI2Pixel(this, 1), base.DPI2Pixel(this, 1), base.DPI2Pixel(this, 1));
    	imageFrame.setGravity(Gravity.CENTER_HORIZONTAL);
    	imageLayout.addView(imageFrame);
    	
    	ImageView productImage = new ImageView(this);
    	productImage.setId(viewID + 1);
    	viewID++;
    	RelativeLayout.LayoutParams productImageParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, base.DPI2Pixel(this, 90));
    	productImage.setLayoutParams(productImageParams);
    	productImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    	productImage.setBackgroundColor(getResources().getColor(R.color.white));
    	productImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {}
    	});
    	
    	// The image download starts before the view is attached. The reference passed is the same
    	// object added just below.
    	new DownloadImage((ImageView)productImage).execute(new String[] { base.webURL + prodImage, "product" });
    	imageFrame.addView(productImage);
    	
    	
    	// Shown only for a positive discount. A NaN discount fails this test.
    	if(discount>0) {
    		TextView discountLbl = new TextView(this);
        	discountLbl.setId(viewID + 1);
        	viewID++;
        	LinearLayout.LayoutParams glParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        	glParams.topMargin = base.DPI2Pixel(this, 10);
        	discountLbl.setLayoutParams(glParams);
        	discountLbl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        	discountLbl.setTypeface(Typeface.DEFAULT_BOLD);
        	discountLbl.setTextColor(getResources().getColor(R.color.black));
        	discountLbl.setGravity(Gravity.CENTER_HORIZONTAL);
        	discountLbl.setText("DISCOUNT " + NumberFormat.getIntegerInstance().format(discount) + "%");
        	imageLayout.addView(discountLbl);
    	}
    	
    	LinearLayout rightLayout = new LinearLayout(this);
    	rightLayout.setId(viewID + 1);
    	viewID++;
    	TableRow.LayoutParams rightLayoutParams = new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT);
    	rightLayoutParams.weight = (float) 0.6;
    	rightLayoutParams.setMargins(base.DPI2Pixel(this, 10), 0, 0, 0);
    	rightLayout.setOrientation(LinearLayout.VERTICAL);
    	rightLayout.setLayoutParams(rightLayoutParams);
    	headerLayout.addView(rightLayout);
    	
    	TextView prodNameLbl = new TextView(this);
    	prodNameLbl.setId(viewID + 1);
    	viewID++;
    	prodNameLbl.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    	prodNameLbl.setTextColor(Color.BLACK);
    	prodNameLbl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    	prodNameLbl.setTypeface(Typeface.DEFAULT_BOLD);
    	prodNameLbl.setText(prodName);
    	rightLayout.addView(prodNameLbl);
    	
    	// Normal price
    	if(prodIsPromo.contentEquals("1")) {
        	TextView normalPriceLbl = new TextView(this);
        	normalPriceLbl.setId(viewID + 1);
        	viewID++;
        	normalPriceLbl.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        	normalPriceLbl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        	normalPriceLbl.setTypeface(Typeface.DEFAULT_BOLD);
        	normalPriceLbl.setTextColor(getResources().getColor(R.color.black));
        	normalPriceLbl.setText(Html.fromHtml("Normal Price"));
        	rightLayout.addView(normalPriceLbl);
    	}
    	
    	if(prodIsPromo.contentEquals("1")) {
        	TextView normalPriceLbl = new TextView(this);
        	normalPriceLbl.setId(viewID + 1);
        	viewID++;
        	normalPriceLbl.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        	normalPriceLbl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        	normalPriceLbl.setTypeface(Typeface.DEFAULT_BOLD);
        	normalPriceLbl.setText(Html.fromHtml("<font color=\"black\">IDR " + NumberFormat.getInstance().format(Integer.valueOf(normalPrice)) + "</font>"));
        	normalPriceLbl.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        	rightLayout.addView(normalPriceLbl);
    	}
    	
    	TextView productPrice1 = new TextView(this);
    	productPrice1.setId(viewID + 1);
    	viewID++;
    	productPrice1.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    	productPrice1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    	productPrice1.setTypeface(Typeface.DEFAULT_BOLD);
    	
    	// With a promo, the promo price needs no caption because "Normal Price" appears above it.
    	// Without one, it gets the "Harga:" caption.
    	if(prodIsPromo.contentEquals("1")) {
    		productPrice1.setText(Html.fromHtml("<font color=\"#FF7E00\">IDR " + NumberFormat.getInstance().format(Integer.valueOf(promoPrice)) + "</font>"));
    	} else if(prodIsPromo.contentEquals("0")) {
    		productPrice1.setText(Html.fromHtml("<font color=\"black\">Harga: </font><font color=\"#FF7E00\">IDR " + NumberFormat.getInstance().format(Integer.valueOf(promoPrice)) + "</font>"));
    	}
    	
    	rightLayout.addView(productPrice1);
    	
    	// STOCK
    	if(Integer.valueOf(prodStock) > 0) {
    		TextView productPrice2 = new TextView(this);
    		productPrice2.setId(viewID + 1);
    		viewID++;
    		productPrice2.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    		productPrice2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    		productPrice2.setText(Html.fromHtml("<font color=\"red\">Tersedia: " + NumberFormat.getInstance().format(Integer.valueOf(prodStock)) + "</font>"));
    		rightLayout.addView(productPrice2);
    	}
    	
    	
    	// SOLD
    	if(Integer.valueOf(prodSold) > 0) {
	    	TextView stockLbl = new TextView(this);
	    	stockLbl.setId(viewID + 1);
	    	viewID++;
	    	stockLbl.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	    	stockLbl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
	    	stockLbl.setText(Html.fromHtml("<font color=\"lightgray\">Terjual: " + NumberFormat.getInstance().format(Integer.valueOf(prodSold)) + "</font>"));
	    	rightLayout.addView(stockLbl);
    	}
    	
    	// EXPIRE
    	if(prodIsPromo.contentEquals("1")) {
	    	TextView expireLbl = new TextView(this);
	    	expireLbl.setId(viewID + 1);
	    	viewID++;
	    	LinearLayout.LayoutParams expireParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    	expireParams.topMargin = base.DPI2Pixel(this, 5);
	    	expireLbl.setLayoutParams(expireParams);
	    	expireLbl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
	    	expireLbl.setTypeface(Typeface.DEFAULT_BOLD);
	    	expireLbl.setText(Html.fromHtml("<font color=\"#FF5C5C\">" + prodPromoEnd + "</font>"));
	    	rightLayout.addView(expireLbl);
    	}
    	
    	LinearLayout bodyLayout = new LinearLayout(this);
    	bodyLayout.setId(viewID + 1);
    	viewID++;
    	LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    	bodyParams.topMargin = base.DPI2Pixel(this, 10);
    	bodyLayout.setLayoutParams(bodyParams);
    	bodyLayout.setBackgroundColor(Color.parseColor("#ffffff"));
    	bodyLayout.setPadding(base.DPI2Pixel(this, 10), base.DPI2Pixel(this, 10), base.DPI2Pixel(this, 10), base.DPI2Pixel(this, 10));
    	bodyLayout.setOrientation(LinearLayout.VERTICAL);
    	mainLayout.addView(bodyLayout);
    	
    	TextView descTitleLbl = new TextView(this);
    	descTitleLbl.setId(viewID + 1);
    	viewID++;
    	descTitleLbl.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    	descTitleLbl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    	descTitleLbl.setTextColor(getResources().getColor(R.color.black));
    	descTitleLbl.setTypeface(Typeface.DEFAULT_BOLD);
    	descTitleLbl.setText("Description");
    	bodyLayout.addView(descTitleLbl);
    	
    	TextView descriptionLbl = new TextView(this);
    	descriptionLbl.setId(viewID + 1);
    	viewID++;
    	descriptionLbl.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    	descriptionLbl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    	descriptionLbl.setTextColor(getResources().getColor(R.color.black));
    	descriptionLbl.setText(Html.fromHtml(prodDesc));
    	bodyLayout.addView(descriptionLbl);
    	
    	// "-" marks an empty field here and in the checks for terms and merchant address.
    	if(!prodFacility.contentEquals("-")) {
    		TextView facilityTitleLbl = new TextView(this);
        	facilityTitleLbl.setId(viewID + 1);
        	viewID++;
        	LinearLayout.LayoutParams facilityTitleParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        	facilityTitleParams.topMargin = base.DPI2Pixel(this, 10);
        	facilityTitleLbl.setLayoutParams(facilityTitleParams);
        	facilityTitleLbl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        	facilityTitleLbl.setTextColor(getResources().getColor(R.color.black));
        	facilityTitleLbl.setTypeface(Typeface.DEFAULT_BOLD);
        	facilityTitleLbl.setText("Facility Info");
        	bodyLayout.addView(facilityTitleLbl);
        	
        	TextView facilityLbl = new TextView(this);
        	facilityLbl.setId(viewID + 1);
        	viewID++;
        	facilityLbl.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        	facilityLbl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        	facilityLbl.setTextColor(getResources().getColor(R.color.black));
        	facilityLbl.setText(Html.fromHtml(prodFacility));
        	bodyLayout.addView(facilityLbl);
    	}
    	
    	if(!prodTNC.contentEquals("-")) {
    		TextView tncTitleLbl = new TextView(this);
        	tncTitleLbl.setId(viewID + 1);
        	viewID++;
        	LinearLayout.LayoutParams tncTitleParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        	tncTitleParams.topMargin = base.DPI2Pixel(this, 10);
        	tncTitleLbl.setLayoutParams(tncTitleParams);
        	tncTitleLbl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        	tncTitleLbl.setTextColor(getResources().getColor(R.color.black));
        	tncTitleLbl.setTypeface(Typeface.DEFAULT_BOLD);
        	tncTitleLbl.setText("Terms & Conditions");
        	bodyLayout.addView(tncTitleLbl);
        	
        	// Terms arrive as one string with items separated by '#'. They are rendered as a
        	// bulleted list, so "A#B" becomes "* A<br>* B". Trailing empty items are dropped by
        	// split.
        	String[] tncItem = prodTNC.split("\\#");
        	String tncText = "";
        	for(int i=0; i<tncItem.length; i++) {
        		if(!tncText.contentEquals("")) {
        			tncText = tncText + "<br>";
        		}
        		
        		tncText = tncText + "* " + tncItem[i];
        	}
        	
        	TextView tncLbl = new TextView(this);
        	tncLbl.setId(viewID + 1);
        	viewID++;
        	tncLbl.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        	tncLbl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        	tncLbl.setTextColor(getResources().getColor(R.color.black));
        	tncLbl.setText(Html.fromHtml(tncText));
        	bodyLayout.addView(tncLbl);
    	}
    	
    	if(!prodMerchAddress.contentEquals("-")) {
    		TextView merchAddressLbl = new TextView(this);
        	merchAddressLbl.setId(viewID + 1);
        	viewID++;
        	merchAddressLbl.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        	merchAddressLbl.setTextColor(getResources().getColor(R.color.black));
        	merchAddressLbl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        	merchAddressLbl.setText(Html.fromHtml(prodMerchAddress));
        	// Added to mainLayout, not bodyLayout, so the address sits below the white body block.
        	mainLayout.addView(merchAddressLbl);
    	}
    	   			
    	LinearLayout qrFrame = new LinearLayout(this);
    	qrFrame.setOrientation(LinearLayout.VERTICAL);
    	qrFrame.setId(viewID + 1);
    	viewID++;
    	qrFrame.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    	mainLayout.addView(qrFrame);
    	
    	// Kept in a field. Each rebuild replaces it with a new view.
    	img_qrCode = new ImageView(this);
    	img_qrCode.setId(viewID + 1);
    	viewID++;
    	LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    	img_qrCode.setLayoutParams(imgParams);
    	// With width MATCH_PARENT and adjustViewBounds, the height follows the bitmap's aspect
    	// ratio.
    	img_qrCode.setScaleType(ImageView.ScaleType.FIT_XY);
    	img_qrCode.setAdjustViewBounds(true);
    	qrFrame.addView(img_qrCode);
    	           	
	}

	public void selectProvince() {
		new AlertDialog.Builder(this)
			.setTitle("Pilih Provinsi")
			.setItems(ProvinceName, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Choosing a province clears the city selection, the city arrays and the city
					// text. This happens before the new list is loaded, so an empty province
					// leaves CityName null.
					selectedProvince = ProvinceID[which];
					selectedCity = null;
					
					CityID = null;
					CityName = null;
					
					((TextView)findViewById(R.id.actHomeProfileInputProvince)).setText(ProvinceName[which]);
					((TextView)findViewById(R.id.actHomeProfileInputCity)).setText("");
					
					KinerjaDB kinerjadb = new KinerjaDB(Dashboard.this);
					// Column 0 is read as the city id and column 2 as its name.
					Cursor c = kinerjadb.SelectQuery("SELECT * FROM dt_city WHERE province_id='" + ProvinceID[which] + "'");
					if(c.getCount()>0) {
						CityID = new String[c.getCount()];
						CityName = new String[c.getCount()];
						c.moveToFirst();
						int i = 0;
						while (!c.isAfterLast()) {
						    CityID[i] = c.getString(0);
						    CityName[i] = c.getString(2);
						    i = i + 1;
						    c.moveToNext();
						}
					}
					
					c.close();
					kinerjadb.close();
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {}
			})
			.setCancelable(false)
			.show();
	}
	
	/**
	 * A null CityName means no province was picked or the chosen one has no cities. Either way
	 * only an alert is shown.
	 */
	public void selectCity() {
		if(CityName!=null) {
			new AlertDialog.Builder(this)
				.setTitle("Pilih Kota")
				.setItems(CityName, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						selectedCity = CityID[which];
						((TextView)findViewById(R.id.actHomeProfileInputCity)).setText(CityName[which]);
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {}
				})
				.setCancelable(false)
				.show();
		} else {
			base.ShowAlert(this, "Provinsi belum dipilih", "Silahkan pilih provinsi terlebih dahulu.");
		}
	}
	
	private void startImageLoading(int id) {
		ImageView imageView = (ImageView) this.findViewById(id);
		// The view's drawable must be an AnimationDrawable, or the cast throws ClassCastException.
		AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getDrawable();
		frameAnimation.start();
	}

	/**
	 * Public with a View parameter so it can be bound from a layout's onClick attribute.
	 */
	public void checkOrderBack(View view) {		
		onBackPressed();
	}
	
	public void profileDataResponse(String response) {
		// Fields are positional, and index 23 is read, so a success response needs at least 24
		// fields. split drops trailing empty fields, which can make the array shorter than sent.
		String[] output = response.split("\\|");

		// Result
		final String resStatus = output[0];
		
		// In the fields below, "-" means no value, and the form field is left as it is.
		if(resStatus.contentEquals("1")) {
			// Name
			if(!output[2].contentEquals("-")) {
				((EditText) findViewById(R.id.actHomeProfileInputName)).setText(output[2]);
			}

			// Address
			if(!output[3].contentEquals("-")) {
				((EditText) findViewById(R.id.actHomeProfileInputAddress)).setText(output[3]);
			}
			
			// The province block must run before the city block because it fills CityID and
			// CityName, which the city lookup reads.
			long idx = 0;
			
			// Province
			if(!output[5].contentEquals("-")) {
				// output[5] is expected to be one of ProvinceID.
				idx = base.findArrayId(ProvinceID, output[5]);
				((TextView) findViewById(R.id.actHomeProfileInputProvince)).setText(ProvinceName[(int)idx]);
				selectedProvince = output[5];
				
				KinerjaDB kinerjadb = new KinerjaDB(Dashboard.this);
				// The index here is looked up again from the same output[5]. It points at the same
				// entry as idx above.
				Cursor c = kinerjadb.SelectQuery("SELECT * FROM dt_city WHERE province_id='" + ProvinceID[Integer.parseInt(""+ base.findArrayId(ProvinceID, output[5]))] + "'");
				if(c.getCount()>0) {
					CityID = new String[c.getCount()];
					CityName = new String[c.getCount()];
					c.moveToFirst();
					int i = 0;
					while (!c.isAfterLast()) {
					    CityID[i] = c.getString(0);
					    CityName[i] = c.getString(2);
					    i = i + 1;
					    c.moveToNext();
					}
				}
				
				c.close();
				kinerjadb.close();
			}
			
			// City
			if(!output[6].contentEquals("-")) {
				// CityID is whatever the province step left, or the last list loaded if output[5]
				// was "-".
				idx = base.findArrayId(CityID, output[6]);
				((TextView) findViewById(R.id.actHomeProfileInputCity)).setText(CityName[(int)idx]);
				selectedCity = output[6];
			}
			
			// Postal
			if(!output[7].contentEquals("-")) {
				((EditText) findViewById(R.id.actHomeProfileInputPostal)).setText(output[7]);
			}
			
			if(!output[8].contentEquals("-")) {
				// Phone
				((EditText) findViewById(R.id.actHomeProfileInputPhone)).setText(output[8]);
			}
			
			// These switches turn on when the value is anything but "1". They are only ever
			// checked here, never cleared.
			if(!output[9].contentEquals("1")) {
				// Switch Shop
				((Switch) findViewById(R.id.actHomeProfileSwitchShop)).setChecked(true);
			}
			
			if(!output[10].contentEquals("-")) {
				// Website
				((EditText) findViewById(R.id.actHomeProfileInputWebsite)).setText(output[10]);
			}
			
			// Email
			if(!output[11].contentEquals("-")) {
				((EditText) findViewById(R.id.actHomeProfileInputEmail)).setText(output[11]);
			}
			
			if(!output[12].contentEquals("1")) {
				// Switch Email
				((Switch) findViewById(R.id.actHomeProfileSwitchEmail)).setChecked(true);
			}
			
			// Other Email
			if(!output[13].contentEquals("-")) {
				((EditText) findViewById(R.id.actHomeProfileInputOtherEmail)).setText(output[13]);
			}
			
			// Facebook
			if(!output[16].contentEquals("-")) {
				((EditText) findViewById(R.id.actHomeProfileInputFacebook)).setText(output[16]);
			}
			
			if(!output[17].contentEquals("1")) {
				// Switch Facebook
				((Switch) findViewById(R.id.actHomeProfileSwitchFacebook)).setChecked(true);
			}
			
			// BB Pin
			if(!output[18].contentEquals("-")) {
				((EditText) findViewById(R.id.actHomeProfileInputBB)).setText(output[18]);
			}
			
			if(!output[19].contentEquals("1")) {
				// Switch BB Pin
				((Switch) findViewById(R.id.actHomeProfileSwitchBB)).setChecked(true);
			}
			
			// Line ID
			if(!output[20].contentEquals("-")) {
				((EditText) findViewById(R.id.actHomeProfileInputLine)).setText(output[20]);
			}
			
			if(!output[21].contentEquals("1")) {
				// Switch Line
				((Switch) findViewById(R.id.actHomeProfileSwitchLine)).setChecked(true);
			}
			
			// Whatsapp
			if(!output[22].contentEquals("-")) {
				((EditText) findViewById(R.id.actHomeProfileInputWhatsapp)).setText(output[22]);
			}
			
			// Unlike the other switch fields, this one is checked against "-", not "1".
			if(!output[23].contentEquals("-")) {
				// Switch Whatsapp
				((Switch) findViewById(R.id.actHomeProfileSwitchWhatsapp)).setChecked(true);
			}
			
			// Logo
			if(!output[14].contentEquals("-")) {
				((EditText) findViewById(R.id.actHomeProfileInputLogo)).setText("Upload logo baru");
			}
			
			if(!output[15].contentEquals("-")) {
				// Switch Logo
				((Switch) findViewById(R.id.actHomeProfileSwitchLogo)).setChecked(true);
			}
		} else {
			new AlertDialog.Builder(this)
				.setTitle("Gagal mengambil profil akun")
				.setCancelable(false)
				.setPositiveButton("Coba kembali", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// A new request starts only when none is running, so repeated taps do not
						// stack requests.
						if(getProfileData == null || getProfileData.getStatus() == AsyncTask.Status.FINISHED) {
							// The spinner is shown and save disabled before execute. onPostExecute
							// reverses both.
							startImageLoading(R.id.actHomeProfileLoading);
							findViewById(R.id.actHomeProfileLoading).setVisibility(View.VISIBLE);
							findViewById(R.id.actHomeProfileBtnSave).setEnabled(false);
							
							getProfileData = (GetProfileData) new GetProfileData().execute("web", "merchant/components/profile-data", "m=1" + "&user-id=" + UserID);
						}
					}
				})
				.show();
		}
	}
	
}
