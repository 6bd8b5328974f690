package kinerja.kinerjapay.merchant;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import java.io.IOException;
import java.net.URLEncoder;

// This file shows one section of the Dashboard class: the AsyncTask workers that send
// requests and pass the server replies back to the activity. The other sections of the
// class hold the rest of its members. The members used here, declared elsewhere in the class, are:
//   public void balanceDataResponse(String s)
//   public void bankDataResponse(String s)
//   public void saveBankDataResponse(String s)
//   private void getAllTransResponse(String s)
//   private void getAllProductResponse(String s)
//   public void getOrderStatusResult(String s)
//   public void getProcessPaymentResult(String s)
public class Dashboard extends Activity implements Runnable {

    private String UserID = "";
    Base base = new Base();
    String myTransStartIdx = "0", myProductStartIdx = "0";
    String trxName = "", trxValue = "", trxToken = "";
    String getDataScan = "";

    /**
     * onPostExecute runs on the UI thread, so view lookups there need no extra handoff.
     */
    private class GetAllProduct extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            try{
                // idx is read when the task runs on its worker thread, not when it is queued, so
                // later changes to myProductStartIdx before execution are picked up.
                String postData = "user-id="+UserID+"&idx="+myProductStartIdx+"&ver="+Integer.toString(base.AppVersionCode(thisActivity));
                return base.downloadUrl(urls[0], urls[1], postData);
            } catch (IOException e) {
                return e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // The indicator is hidden before the failure check so it clears whether or not the
            // reply is used.
            findViewById(R.id.actHomeOlShopViewAllLoading).setVisibility(View.INVISIBLE);
            Log.d("debug-produk", result);
            // A failed request returns the exception message instead of a reply, so text
            // containing this host or "SSL" is treated as a failed load and dropped silently.
            if(result.contains("www.paygate.example") || result.contains("SSL")){/*failed load*/}
            else {
                getAllProductResponse(result);
            }
        }
    }

    private class GetAllTrans extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            try{
                // Unlike the product request, this one sends no version field.
                String postData = "user-id="+UserID+"&idx="+myTransStartIdx;
                return base.downloadUrl(urls[0], urls[1], postData);
            } catch (IOException e) {
                return e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            findViewById(R.id.actHomeTransViewAllLoading).setVisibility(View.INVISIBLE);
            Log.v("result", result);
            if(result.contains("www.paygate.example") || result.contains("SSL")){/*failed load*/}
            else {
                getAllTransResponse(result);
            }
        }
    }

    private class SaveBankData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            try{
                // urls[2] is sent as the finished request body, so the caller builds and encodes
                // it.
                return base.downloadUrl(urls[0], urls[1], urls[2]);
            } catch (IOException e) {
                return e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // The save button is re-enabled before the failure check so a failed save can be
            // retried.
            findViewById(R.id.actHomeBankAccBtnSave).setEnabled(true);
            findViewById(R.id.actHomeBankAccountLoading).setVisibility(View.INVISIBLE);
            if(result.contains("www.paygate.example") || result.contains("SSL")){/*failed load*/}
            else {
                saveBankDataResponse(result);
            }
        }
    }

    private class GetBankData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            try{
                return base.downloadUrl(urls[0], urls[1], urls[2]);
            } catch (IOException e) {
                return e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            Log.v("result", result);
            // The save button and loading view are shared with SaveBankData, so both tasks restore
            // the same controls.
            findViewById(R.id.actHomeBankAccBtnSave).setEnabled(true);
            findViewById(R.id.actHomeBankAccountLoading).setVisibility(View.INVISIBLE);
            if (result.contains("www.paygate.example") || result.contains("SSL")) {/*failed load*/}
            else {
                bankDataResponse(result);
            }
        }
    }

    private class GetBalanceData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            try{
                return base.downloadUrl(urls[0], urls[1], urls[2]);
            } catch (IOException e) {
                return e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            Log.v("result", result);
            findViewById(R.id.actHomeCekSaldoLoading).setVisibility(View.INVISIBLE);
            if(result.contains("www.paygate.example") || result.contains("SSL")){/*failed load*/}
            else {
                balanceDataResponse(result);
            }
        }
    }

    /**
     * Initialised when the object is created, so the workers can pass the activity to Base without
     * an outer-class reference.
     */
    public Activity thisActivity = this;

    private class GetCompleteOrderVoucher extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            try{
                String postData = urls[2];
                return base.downloadUrl(urls[0], urls[1], postData);
            } catch (IOException e) {
                return e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            findViewById(R.id.actHomeTransCheckOrderLoading).setVisibility(View.INVISIBLE);
            Log.v("result", result);
            ((EditText) findViewById(R.id.actHomeCekOrderCheckerCode)).setText("");
            // Both order tasks hand their reply to getOrderStatusResult, and both have already
            // cleared the code field, even on failure.
            if(result.contains("www.paygate.example") || result.contains("SSL")){/*failed load*/}
            else {
                getOrderStatusResult(result);
            }
        }
    }

    private class GetOrderStatus extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            try{
                String postData = urls[2];
                return base.downloadUrl(urls[0], urls[1], postData);
            } catch (IOException e) {
                return e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            findViewById(R.id.actHomeTransCheckOrderLoading).setVisibility(View.INVISIBLE);
            Log.v("result", result);
            ((EditText) findViewById(R.id.actHomeCekOrderCheckerCode)).setText("");
            if(result.contains("www.paygate.example") || result.contains("SSL")){/*failed load*/}
            else {
                getOrderStatusResult(result);
            }
        }
    }

    private class GetProcessPayment extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            try{
                String postData;

                // trxValue must parse as an int; parseInt normalises it, so "0050" is sent as
                // pay-value=50.
                if(getDataScan.equals("KARD"))
                    postData = "m=1&op=1&paynow=1&id="+base.getIMEI(thisActivity)+"&buyer-id="+trxName+"&user-id="+UserID+"&sec_token="+trxToken+"&pay-value="+Integer.parseInt(trxValue)+"&additional-msg="+URLEncoder.encode("-", "UTF-8") + "&op_type=kard";
                else
                    postData = "m=1&op=1&paynow=1&id="+base.getIMEI(thisActivity)+"&buyer-id="+trxName+"&user-id="+UserID+"&sec_token="+trxToken+"&pay-value="+Integer.parseInt(trxValue)+"&additional-msg="+URLEncoder.encode("123456", "UTF-8");
                return base.downloadUrl(urls[0], urls[1], postData);
            } catch (IOException e) {
                return e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            findViewById(R.id.actHomeProcessPaymentTokenLoading).setVisibility(View.INVISIBLE);
            if(result.contains("www.paygate.example") || result.contains("SSL")){/*failed load*/}
            else {
                getProcessPaymentResult(result);
            }
        }
    }

}
