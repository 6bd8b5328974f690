package kinerja.kinerjapay.merchant;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;

/**
 * Merchant dashboard screen. Each form is sent by a private AsyncTask: doInBackground does the
 * network call and returns the reply text, and onPostExecute restores the form on the UI thread.
 * Every task passes urls[0] and urls[1] on unchanged, and the tasks that send a ready-made body
 * take it from urls[2].
 */
public class Dashboard extends Activity implements Runnable
{
  private String UserID = "";
  Base base = new Base();

  String trxID = "";

  String selectedCity 		= null;
  String selectedProvince	= null;

  private String ctcName = "";
  private String ctcEmail = "";
  private String ctcTitle = "";
  private String ctcMsg = "";

  int currentView = 0;
  /**
   * Set once when the activity is created, so every upload from this instance sends the same
   * "time" value.
   */
  long timestamp = System.currentTimeMillis();

  public Activity thisActivity = this;

  private Uri fileUri;

  SendConfirmationProof sendConfirmationProof;

  public boolean checkDirectPayment;

  String variationData = "";
  String SKData = "";

  /**
   * An empty string means nothing is selected. The flag fields below are compared against "1".
   */
  String selectedCategory = "";
  String selectedSubCategory = "";
  String selectedSubSubCategory = "";
  String selectedOngkir = "";
  String selectedPromo = "";
  String selectedValidate = "";
  String selectedUseValidDate = "";

  private class SaveVoucherData extends AsyncTask<String, Void, String>
  {
  	@Override
    protected String doInBackground(String... urls)
  	{
  		String str = "";

      try
      {
      	UploadMultipartForm umf = new UploadMultipartForm(urls[0], urls[1]);

      	umf.addFormField("m", "1");
      	umf.addFormField("user-id", UserID);
        umf.addFormField("time", timestamp+"");

        umf.addFormField("voucher_name", readET(R.id.actHomeVoucherInputName));

        // Sends the most specific category that is chosen. If all three are empty, no category_id
        // is sent at all.
        if(!selectedSubSubCategory.contentEquals("")) umf.addFormField("category_id", selectedSubSubCategory);
        else if(!selectedSubCategory.contentEquals("")) umf.addFormField("category_id", selectedSubCategory);
        else if(!selectedCategory.contentEquals("")) umf.addFormField("category_id", selectedCategory);

        umf.addFormField("voucher_desc", readET(R.id.actHomeVoucherInputDescription)+"");
        umf.addFormField("facility_info", readET(R.id.actHomeVoucherInputFacilities)+"");

        umf.addFormField("shipping_cost_type", selectedOngkir);
        umf.addFormField("weight", readET(R.id.actHomeVoucherInputWeight)+"");
        umf.addFormField("insurance_fee", readET(R.id.actHomeVoucherInputInsurance)+"");

        umf.addFormField("validated_by", selectedValidate);
        // use_valid_date and voucher_value are sent only when validated_by is "1". The valid start
        // and end dates also need use_valid_date to be "1".
        if(selectedValidate.contentEquals("1"))
        {
          umf.addFormField("use_valid_date", ""+selectedUseValidDate);
          if(selectedUseValidDate.contentEquals("1"))
          {
            umf.addFormField("voucher_valid_start", ""+readET(R.id.actHomeVoucherInputValidStart));
      	    umf.addFormField("voucher_valid_end", ""+readET(R.id.actHomeVoucherInputValidEnd));
          }
      	  umf.addFormField("voucher_value", ""+readET(R.id.actHomeVoucherInputVoucherAmount));
        }

        umf.addFormField("is_promo", ""+selectedPromo);
        // The promo dates and the pre-promo price are sent only when is_promo is "1". unit_price
        // is always sent.
        if(selectedPromo.contentEquals("1"))
        {
          umf.addFormField("promo_start", ""+readET(R.id.actHomeVoucherPromoStart));
          umf.addFormField("promo_end", ""+readET(R.id.actHomeVoucherPromoEnd));
          umf.addFormField("unit_price_before", ""+readET(R.id.actHomeVoucherBasePrice));
        }
        umf.addFormField("unit_price", ""+readET(R.id.actHomeVoucherPrice));

        // Entries are separated by '|', and the first segment is skipped because the loop starts
        // at 1. Each entry needs at least three '#'-separated fields, of which [1] and [2] are
        // sent. For example, "|a#Red#15000|b#Blue#17000" gives product_var[1]=Red,
        // product_var_price[1]=15000, product_var[2]=Blue and product_var_price[2]=17000. An empty
        // variationData splits to one element, so nothing is sent.
        String[] varList = variationData.split("\\|");
        for(int i=1; i<varList.length; i++)
        {
        	String[] varFields = varList[i].split("\\#");
        	umf.addFormField("product_var["+i+"]", varFields[1]);
        	umf.addFormField("product_var_price["+i+"]", varFields[2]);
        }

        // Same layout as variationData, but only field [1] of each entry is sent, as
        // voucher_tnc[i].
        String[] SKList = SKData.split("\\|");
        for(int i=1; i<SKList.length; i++)
        {
        	String[] SKFields = SKList[i].split("\\#");
        	umf.addFormField("voucher_tnc["+i+"]", SKFields[1]);
        }

        umf.addFormField("voucher_stock", readET(R.id.actHomeVoucherInputStock)+"");
        umf.addFormField("buy_limit_daily", readET(R.id.actHomeVoucherInputDailyMax)+"");
        umf.addFormField("buy_limit", readET(R.id.actHomeVoucherInputTotalMax)+"");

        umf.addFormField("register_voucher", "1");

        str = umf.finish();
      }
      catch (IOException ex)
      {
      	str = ex.getMessage();
      }
      return str;
    }
    @Override
    protected void onPostExecute(String result)
    {
  	  // Turns "<br />" into CRLF before the reply is handled.
  	  result = result.replace("<br />", "\r\n");

      findViewById(R.id.actHomeAddVoucherLoading).setVisibility(View.GONE);
      findViewById(R.id.actHomeVoucherSKAdd).setEnabled(true);
      findViewById(R.id.actHomeVoucherVarAdd).setEnabled(true);
      findViewById(R.id.actHomeVoucherImageAdd).setEnabled(true);
      findViewById(R.id.actHomeVoucherBtnSave).setEnabled(true);

      // The form is re-enabled above on every reply. A reply containing the host name or "SSL" is
      // dropped without calling the handler.
      if(!result.contains("www.paygate.example") && !result.contains("SSL"))
        saveVoucherDataResponse(result);
    }
  }

  private class SaveProductData extends AsyncTask<String, Void, String>
  {
    @Override
    protected String doInBackground(String... urls)
    {
      String str = "";

      try
      {
        UploadMultipartForm umf = new UploadMultipartForm(urls[0], urls[1]);

        umf.addFormField("m", "1");
        umf.addFormField("user-id", UserID);
        umf.addFormField("time", timestamp+"");

        umf.addFormField("product_name", readET(R.id.actHomeProductInputName));

        if(!selectedSubSubCategory.contentEquals("")) umf.addFormField("category_id", selectedSubSubCategory);
        else if(!selectedSubCategory.contentEquals("")) umf.addFormField("category_id", selectedSubCategory);
        else if(!selectedCategory.contentEquals("")) umf.addFormField("category_id", selectedCategory);

        umf.addFormField("product_desc", readET(R.id.actHomeProductInputDescription)+"");

        umf.addFormField("shipping_cost_type", selectedOngkir);
        umf.addFormField("weight", readET(R.id.actHomeProductInputWeight)+"");
        umf.addFormField("insurance_fee", readET(R.id.actHomeProductInputInsurance)+"");

        // Promo fields follow the same "1" rule as vouchers. Products carry no validation or terms
        // fields.
        umf.addFormField("is_promo", selectedPromo);
        if(selectedPromo.contentEquals("1"))
        {
          umf.addFormField("promo_start", readET(R.id.actHomeProductPromoStart));
          umf.addFormField("promo_end", readET(R.id.actHomeProductPromoEnd));
          umf.addFormField("unit_price_before", readET(R.id.actHomeProductBasePrice));
        }
        umf.addFormField("unit_price", readET(R.id.actHomeProductPrice));

        String[] varList = variationData.split("\\|");
        for(int i=1; i<varList.length; i++)
        {
          String[] varFields = varList[i].split("\\#");
          umf.addFormField("product_var["+i+"]", varFields[1]);
          umf.addFormField("product_var_price["+i+"]", varFields[2]);
        }

        umf.addFormField("product_stock", readET(R.id.actHomeProductInputStock)+"");
        umf.addFormField("buy_limit_daily", readET(R.id.actHomeProductInputDailyMax)+"");
        umf.addFormField("buy_limit", readET(R.id.actHomeProductInputTotalMax)+"");

        umf.addFormField("register_product", "1");

        str = umf.finish();
      }
      catch (IOException ex)
      {
        str = ex.getMessage();
      }
      return str;
    }
    @Override
    protected void onPostExecute(String result)
    {
      result = result.replace("<br />", "\r\n");

      findViewById(R.id.actHomeAddProductLoading).setVisibility(View.GONE);
      findViewById(R.id.actHomeProductVarAdd).setEnabled(true);
      findViewById(R.id.actHomeProductImageAdd).setEnabled(true);
      findViewById(R.id.actHomeProductBtnSave).setEnabled(true);

      if(!result.contains("www.paygate.example") && !result.contains("SSL"))
        saveProductDataResponse(result);
    }
  }

  private class UploadTempImage extends AsyncTask<String, Void, String>
  {
    @Override
    protected String doInBackground(String... urls)
    {
      String str = "";

      try
      {
        UploadMultipartForm umf = new UploadMultipartForm(urls[0], urls[1]);

        umf.addFormField("m", "1");
        umf.addFormField("user-id", UserID);
        umf.addFormField("time", timestamp+"");

        // fileUri must already be set. Its encoded path is used directly as the file path.
        umf.addFilePart("Filedata", new File(fileUri.getEncodedPath()));

        str = umf.finish();
      }
      catch (IOException ex)
      {
        str = ex.getMessage();
      }
      return str;
    }
    @Override
    protected void onPostExecute(String result)
    {
      View loading = null, addVar = null, addImage = null, btnSave = null;

      // 10 selects the product form and 11 selects the voucher form. Any other currentView leaves
      // all four views null.
      if(currentView == 10)
      {
      	// Untuk produk
        loading 	= findViewById(R.id.actHomeAddProductLoading);
        addVar 		= findViewById(R.id.actHomeProductVarAdd);
        addImage	= findViewById(R.id.actHomeProductImageAdd);
        btnSave 	= findViewById(R.id.actHomeProductBtnSave);
      }
      else if(currentView == 11)
      {
      	// Untuk voucher
        loading 	= findViewById(R.id.actHomeAddVoucherLoading);
        addVar 		= findViewById(R.id.actHomeVoucherVarAdd);
        addImage	= findViewById(R.id.actHomeVoucherImageAdd);
        btnSave 	= findViewById(R.id.actHomeVoucherBtnSave);
      }

      loading.setVisibility(View.GONE);
      addVar.setEnabled(true);
      addImage.setEnabled(true);
      btnSave.setEnabled(true);

      if(!result.contains("www.paygate.example") && !result.contains("SSL"))
        uploadTempImageResponse(result);
    }
  }

  private class SaveProfileData extends AsyncTask<String, Void, String>
  {
    @Override
    protected String doInBackground(String... urls)
    {
      String str = "";

      try
      {
        // Unlike the product and voucher uploads, the profile update does not send "time".
        UploadMultipartForm umf = new UploadMultipartForm(urls[0], urls[1]);
        umf.addFormField("m", "1");
        umf.addFormField("user-id", UserID);

        umf.addFormField("merchant-name", readET(R.id.actHomeProfileInputName));
        umf.addFormField("address", readET(R.id.actHomeProfileInputAddress));
        // Both IDs stay null until a province and a city have been chosen.
        umf.addFormField("province-id", selectedProvince);
        umf.addFormField("city-id", selectedCity);
        umf.addFormField("postal-code", readET(R.id.actHomeProfileInputPostal));
        umf.addFormField("phone", readET(R.id.actHomeProfileInputPhone));
        umf.addFormField("shopinfo_display", readSwitch(R.id.actHomeProfileSwitchShop));
        umf.addFormField("web-link", readET(R.id.actHomeProfileInputWebsite));
        umf.addFormField("primary-email", readET(R.id.actHomeProfileInputEmail));
        umf.addFormField("merchant_email_display", readSwitch(R.id.actHomeProfileSwitchEmail));
        umf.addFormField("alt-email", readET(R.id.actHomeProfileInputOtherEmail));
        umf.addFormField("merchant_facebook", readET(R.id.actHomeProfileInputFacebook));
        umf.addFormField("merchant_facebook_display", readSwitch(R.id.actHomeProfileSwitchFacebook));
        umf.addFormField("merchant_bb_pin", readET(R.id.actHomeProfileInputBB));
        umf.addFormField("merchant_bb_pin_display", readSwitch(R.id.actHomeProfileSwitchBB));
        umf.addFormField("merchant_line", readET(R.id.actHomeProfileInputLine));
        umf.addFormField("merchant_line_display", readSwitch(R.id.actHomeProfileSwitchLine));
        umf.addFormField("merchant_whatsapp", readET(R.id.actHomeProfileInputWhatsapp));
        umf.addFormField("merchant_whatsapp_display", readSwitch(R.id.actHomeProfileSwitchWhatsapp));

        // When no new logo is picked, no_image=1 is sent instead of a file part.
        if(fileUri!=null)
          umf.addFilePart("logo_image",  new File(fileUri.getEncodedPath()));
        else
          umf.addFormField("no_image", "1");

        umf.addFormField("merchant_logo_display", readSwitch(R.id.actHomeProfileSwitchLogo));

        umf.addFormField("old-password", readET(R.id.actHomeProfileInputOldPass));
        umf.addFormField("new-password", readET(R.id.actHomeProfileInputNewPass));
        umf.addFormField("confirm-password", readET(R.id.actHomeProfileInputConfirmPass));

        umf.addFormField("update-account", "1");

        str = umf.finish();
      }
      catch (IOException ex)
      {
        str = ex.getMessage();
      }
      return str;
    }
    /**
     * All three password fields are cleared on every reply, whether or not it succeeded.
     */
    @Override
    protected void onPostExecute(String result)
    {
      ((EditText) findViewById(R.id.actHomeProfileInputOldPass)).setText("");
      ((EditText) findViewById(R.id.actHomeProfileInputNewPass)).setText("");
      ((EditText) findViewById(R.id.actHomeProfileInputConfirmPass)).setText("");

      findViewById(R.id.actHomeProfileBtnSave).setEnabled(true);
      findViewById(R.id.actHomeProfileLoading).setVisibility(View.INVISIBLE);

      if(!result.contains("www.paygate.example") && !result.contains("SSL"))
        saveProfileDataResponse(result);
    }
  }

  private class GetProfileData extends AsyncTask<String, Void, String>
  {
    @Override
    protected String doInBackground(String... urls)
    {
      String str = "";

      try
      {
        String content = urls[2];
        str = base.downloadUrl(urls[0], urls[1], content);
      }
      catch (IOException ex)
      {
        str = ex.getMessage();
      }
      return str;
    }
    @Override
    protected void onPostExecute(String result)
    {
      findViewById(R.id.actHomeProfileBtnSave).setEnabled(true);
      findViewById(R.id.actHomeProfileLoading).setVisibility(View.INVISIBLE);

      if(!result.contains("www.paygate.example") && !result.contains("SSL"))
      {
        profileDataResponse(result);
      }
    }
  }

  private class SendContact extends AsyncTask<String, Void, String>
  {
    @Override
    protected String doInBackground(String... urls)
    {
      String str = "";

      try
      {
        // Only UserID goes in unencoded. The free-text contact fields are URL-encoded as UTF-8.
        String content = "user-id="+UserID;

        content += "&full_name=" + URLEncoder.encode(ctcName, "UTF-8");
        content += "&email_address=" + URLEncoder.encode(ctcEmail, "UTF-8");
        content += "&email_subject=" + URLEncoder.encode(ctcTitle, "UTF-8");
        content += "&email_content=" + URLEncoder.encode(ctcMsg, "UTF-8");

        str = base.downloadUrl(urls[0], urls[1], content);
      }
      catch(IOException ex)
      {
          // A failure is given the same pipe-delimited "status|message" shape, with status 0.
          str = "0|"+ex.getMessage();
      }

      return str;
    }
    @Override
    protected void onPostExecute(String result)
    {
      // Pengembalian ke state semula
      ctcName = "";
      ctcEmail = "";
      ctcTitle = "";
      ctcMsg = "";

      if(!result.contains("www.paygate.example") && !result.contains("SSL"))
      {
        sendContactResult(result);
      }
    }
  }

  private class GetTransDetail extends AsyncTask<String, Void, String>
  {
    @Override
    protected String doInBackground(String... urls)
    {
      String str = "";

      try
      {
        // urls[2] is appended as raw query text, so it must already be URL-encoded.
        String content = "user-id="+UserID+"&m=1&"+urls[2];
        str = base.downloadUrl(urls[0], urls[1], content);
      }
      catch(IOException ex)
      {
        str = "0|"+ex.getMessage();
      }
      return str;
    }
    @Override
    protected void onPostExecute(String result)
    {
      findViewById(R.id.actHomeTransactionDetailLoading).setVisibility(View.INVISIBLE);

      if(!result.contains("www.paygate.example") && !result.contains("SSL"))
      {
        showMyTransDetail(result);
      }
    }
  }


  private class SendConfirmationProof extends AsyncTask<String, Void, String>
  {
    @Override
    protected String doInBackground(String... urls)
    {
      String str = "";

      try
      {
        UploadMultipartForm umf = new UploadMultipartForm(urls[0], urls[1]);

        umf.addFormField("m", "1");
        umf.addFormField("op", "1");
        umf.addFormField("user-id", UserID);
        umf.addFormField("id", trxID);
        umf.addFormField("process", "2");
        // Sent empty on purpose. Only the receipt image identifies the proof.
        umf.addFormField("receipt_ref", "");

        // fileUri must be non-null here. This task has no no_image fallback, unlike the profile
        // update.
        umf.addFilePart("receipt_image",  new File(fileUri.getEncodedPath()));

        umf.addFormField("upload_receipt", "1");

        str = umf.finish();
      }
      catch(IOException ex)
      {
        // A local failure keeps the "0|" status prefix so it reads like a failed reply.
        str = "0|exception error: "+ex.getMessage();
      }
      return str;
    }
    @Override
    protected void onPostExecute(String result)
    {
      findViewById(R.id.actHomeUploadLoading).setVisibility(View.INVISIBLE);
      findViewById(R.id.actHomeCompleteUploadProofBtn).setEnabled(true);

      if(!result.contains("www.paygate.example") && !result.contains("SSL"))
      {
        sendConfirmationProof(result);
      }
    }
  }

	private class GetCheckDirectPayment extends AsyncTask<String, Void, String>
	{
	  @Override
	  protected String doInBackground(String... urls)
	  {
	    String str = "";

	    try
	    {
	      String content = urls[2];
	      str = base.downloadUrl(urls[0], urls[1], content);
	    }
	    catch (IOException ex)
	    {
	      str = ex.getMessage();
      }
      return str;
    }

		@Override
		protected void onPostExecute(String result)
		{
		  Log.d("result", result);

		  findViewById(R.id.actHomeDirectPaymentLoading).setVisibility(View.INVISIBLE);

		  if(!result.contains("www.paygate.example") && !result.contains("SSL"))
		  {
			getCheckDirectPaymentResponse(result);
		  }
	    }
  }

  //////////////////////////////////////////////////
	//DIRECT PAYMENT
  ////////////////////////////////////////////////////
	private class GetCreateDirectPayment extends AsyncTask<String, Void, String>
	{
	  @Override
	  protected String doInBackground(String... urls)
	  {
	    String str = "";

	    try
	    {
	      String content = urls[2];
	      str = base.downloadUrl(urls[0], urls[1], content);
	    }
	    catch (IOException ex)
	    {
	      str = ex.getMessage();
      }
      return str;
    }

		@Override
		protected void onPostExecute(String result)
		{
	      findViewById(R.id.actHomeDirectPaymentLoading).setVisibility(View.INVISIBLE);

	      if(!result.contains("www.paygate.example") && !result.contains("SSL"))
	      {
	    	// The reply is pipe-delimited. If [0] is "0", [1] holds the error text. Otherwise [2]
	    	// is the code used for both the barcode and the status polling, [3] is the product and
	    	// [4] is the price. For example, "1|x|ABC123|Kopi|25000" draws a barcode from ABC123
	    	// and shows "Harga : 25000".
	    	String[] ex = result.split("\\|");
	    	if(ex[0].contentEquals("0"))
	    	{
	      	  base.ShowAlert(thisActivity, "Gagal Melakukan Transaksi", ex[1]);
	    	}
	    	else
	    	{
			  ((LinearLayout) findViewById(R.id.actHomeDirectPaymentForm)).setVisibility(View.GONE);
			  ((LinearLayout) findViewById(R.id.actHomeDirectPaymentBarcode)).setVisibility(View.VISIBLE);
			  createBarcodeDirectPayment(ex[2]);
			  ((TextView) findViewById(R.id.actHomeDirectPaymentDescQRCode)).setText("Produk : "+ex[3]);
			  ((TextView) findViewById(R.id.actHomeDirectPaymentNominalQRCode)).setText("Harga : "+ex[4]);
			  // The flag is raised before polling starts on the same code shown in the barcode.
			  checkDirectPayment = true;
	          timeCheckDirectPayment(ex[2]);
	    	}
	      }
	      Log.d("Debug-string", result);
        }
	  }
}
