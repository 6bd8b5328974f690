package kinerja.kinerjapay.merchant;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import java.io.IOException;

import kinerja.kinerjapay.merchant.printer.DeviceListActivity;

/*
 * Dashboard activity: the background tasks that load balance, bank and transaction data,
 * the handling of activity results (scans, Bluetooth device choice and image capture), and
 * the code that fills the balance, bank account and transaction list views.
 */
public class Dashboard extends Activity implements Runnable {

    private String FullName = "";
    private String UserID = "";
    private String MerchCode = "";
    private Uri fileUri;

    Base base = new Base();

    String uploadTarget = null;
    String myTransStartIdx = "0";
    String trxCode = "", trxName = "";
    int currentView = 0;
    int viewID = 0;
    public Activity thisActivity = this;
    String getDataScan = "";

    GetBalanceData getBalanceData;
    GetBankData getBankData;
    SaveBankData saveBankData;
    GetTransDetail getTransDetail;
    UploadTempImage uploadTempImage;

    /*For Bluetooth handling Process printer*/
    BluetoothAdapter mBluetoothAdapter;
    BluetoothDevice mBluetoothDevice;

    private ProgressDialog mBluetoothConnectProgressDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("debug-onresult","ini data :"+requestCode+"||"+resultCode);

        switch (requestCode) {
            case 0: {
                    // TAG_VIEW is read before the result code is checked, so for request 0 the
                    // returned Intent must be non-null even on cancel.
                    String view = data.getStringExtra("TAG_VIEW");
                    if (resultCode == RESULT_OK) {
                        if(view.contentEquals("ProcessPayment")){
                            String pathQR = data.getStringExtra("SCAN_RESULT");
                            // Two payload shapes are accepted. "code#name" fills the code field.
                            // "data#name#code" also keeps the first field in getDataScan. For
                            // example, "A1#Tea#C9" sets getDataScan "A1", trxName "Tea" and the
                            // code field "C9". Any other field count only shows an alert.
                            String[] transactionData = pathQR.split("#");
                            if (transactionData.length == 2) {
                                ((EditText) findViewById(R.id.actHomeProcessPaymentCode)).setText(transactionData[0]);
                                trxName = transactionData[1];
                            }else if(transactionData.length == 3){
                                getDataScan = transactionData[0];
                                ((EditText) findViewById(R.id.actHomeProcessPaymentCode)).setText(transactionData[2]);
                                trxName = transactionData[1];
                            }else{
                                base.ShowAlert(this, "Data tidak ditemukan", "Silahkan coba kembali");
                            }
                        }else if(view.contentEquals("CekOrder")){
                            String pathQR = data.getStringExtra("SCAN_RESULT");

                            Uri uri = Uri.parse(pathQR);
                            String tn = uri.getQueryParameter("tn");
                            // The last three characters of the "tn" query parameter become the
                            // order code, so "tn" must be present and at least three characters
                            // long. For example, tn=ORD12345 gives trxCode "345".
                            String parse_code = tn.substring(tn.length()-3);
                            trxCode = parse_code;
                            prepareCompleteOrderVoucher();

                        }



                    } else if (resultCode == RESULT_CANCELED && data != null) {
                        String error = data.getStringExtra("ERROR_INFO");
                        if( ! TextUtils.isEmpty(error))
                            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
                    }
                break;
            }
            case 5:
                if (resultCode == Activity.RESULT_OK) {
                    // The device list returns the chosen address in the "DeviceAddress" extra.
                    String address = data.getExtras()
                            .getString("DeviceAddress");

                    Log.v("debug-data", "Coming incoming address " + address);
                    // mBluetoothAdapter must be set before a device is chosen. The connection is
                    // made in this activity's run() on a new thread. The progress dialog is
                    // indeterminate and cannot be cancelled by the user.
                    mBluetoothDevice = mBluetoothAdapter
                            .getRemoteDevice(address);
                    mBluetoothConnectProgressDialog = ProgressDialog.show(this,
                            "Connecting...", mBluetoothDevice.getName() + " : "
                                    + mBluetoothDevice.getAddress(), true, false);
                    Thread mBlutoothConnectThread = new Thread(this);
                    mBlutoothConnectThread.start();
                }
                break;
            case 6:
                if (resultCode == Activity.RESULT_OK) {
                    ListPairedDevices();
                    // The device list is opened with request code 5, so its chosen address comes
                    // back to the case 5 branch above.
                    Intent connectIntent = new Intent(thisActivity, DeviceListActivity.class);
                    startActivityForResult(connectIntent, 5);
                } else {
                    Toast.makeText(thisActivity, "Gagal Menyambungkan ke device", Toast.LENGTH_SHORT).show();
                }
                break;
            case 222:
                if (resultCode == Activity.RESULT_OK) {
                    // Always true inside this case.
                    if (requestCode == 222) {
                        boolean isCamera = true;
                        if (data != null) {
                            String action = data.getAction();
                            // A null result Intent counts as a camera capture, so fileUri must
                            // already hold the capture target. An Intent whose action is
                            // IMAGE_CAPTURE also counts as camera. Any other Intent is treated as
                            // a gallery pick and resolved through its data Uri.
                            isCamera = action == null ? false : action.equals("android.media.action.IMAGE_CAPTURE");
                        }
                        Log.d("Debug-string", ""+data);
                        EditText txt = null;

                        // uploadTarget must be non-null here. "proof" and "logo" pick a text field
                        // to show the file name. "product" leaves txt null, and the next step is
                        // skipped for it so txt is never dereferenced.
                        if (uploadTarget.contentEquals("proof"))
                            txt = (EditText) findViewById(R.id.actHomeCompleteUploadProof);
                        else if (uploadTarget.contentEquals("logo"))
                            txt = (EditText) findViewById(R.id.actHomeProfileInputLogo);

                        if (!isCamera) {
                            fileUri = Uri.parse(getRealPathFromURI(data == null ? null : data.getData()));
                        }

                        // Covers a camera result that arrives with no capture target set.
                        if (fileUri == null) {
                            Toast.makeText( this,
                                    "Gagal menyimpan gambar.",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Only the last path segment is shown. For example, ".../Pictures/a.jpg"
                        // displays "a.jpg".
                        String[] urlSplit = fileUri.toString().split("\\/");

                        if (!uploadTarget.contentEquals("product"))
                            txt.setText(urlSplit[urlSplit.length - 1]);

                        if (uploadTarget.contentEquals("product")) {
                            if (base.checkNetwork(this)) {
                                // Only one temporary upload runs at a time. A pick made while one
                                // is in flight is dropped without notice.
                                if (uploadTempImage == null || uploadTempImage.getStatus() == AsyncTask.Status.FINISHED) {
                                    View loading = null;
                                    View inputVar = null;
                                    View inputImage = null;
                                    View btnSave = null;
                                    int loadingImageResource = 0;

                                    // currentView 10 selects the product form and 11 the voucher
                                    // form. Any other value leaves these views null, and the calls
                                    // below would fail.
                                    if (currentView == 10) {
                                        loading = findViewById(R.id.actHomeAddProductLoading);
                                        inputVar = findViewById(R.id.actHomeProductVarAdd);
                                        inputImage = findViewById(R.id.actHomeProductImageAdd);
                                        btnSave = findViewById(R.id.actHomeProductBtnSave);
                                        loadingImageResource = R.id.actHomeAddProductLoading;
                                    } else if (currentView == 11) {
                                        loading = findViewById(R.id.actHomeAddVoucherLoading);
                                        inputVar = findViewById(R.id.actHomeVoucherVarAdd);
                                        inputImage = findViewById(R.id.actHomeVoucherImageAdd);
                                        btnSave = findViewById(R.id.actHomeVoucherBtnSave);
                                        loadingImageResource = R.id.actHomeAddVoucherLoading;
                                    }

                                    startImageLoading(loadingImageResource);

                                    loading.setVisibility(View.VISIBLE);
                                    inputVar.setEnabled(false);
                                    inputImage.setEnabled(false);
                                    btnSave.setEnabled(false);

                                    uploadTempImage = new UploadTempImage();
                                    uploadTempImage.execute("web", "merchant/components/product-image-upload.php", "");
                                }
                            } else {
                                base.ShowAlert(this, "Jaringan tidak tersedia", "Silahkan mencoba kembali");
                            }
                        }

                    }

                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // User cancelled the image capture
                    if (requestCode == 222)
                        Toast.makeText(getApplicationContext(),
                                "Batal melakukan pengambilan gambar.",
                                Toast.LENGTH_SHORT).show();
                } else {
                    // Image capture failed, advise user
                    if (requestCode == 222)
                        Toast.makeText(getApplicationContext(),
                                "Gagal mengambil gambar.",
                                Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private String getRealPathFromURI(Uri uri) {
        // A null cursor, such as for a plain file Uri, falls back to the Uri's own path. Otherwise
        // the DATA column of the first row is returned.
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);

        if (cursor == null) {
            return uri.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String path = cursor.getString(idx);
            cursor.close();
            return path;
        }
    }

    private class GetTransDetail extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try{
                // Every detail request carries the user id and m=1 ahead of the caller's fields in
                // params[2]. params[0] and params[1] are passed through to downloadUrl.
                String postData = "user-id=" + UserID+"&m=1&"+params[2];
                return base.downloadUrl(params[0],params[1],postData);
            }catch(IOException e){
                // The exception is turned into a "0|message" reply, so the detail parser sees a
                // failure status instead of a bare message.
                return "0|" + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            findViewById(R.id.actHomeTransactionDetailLoading).setVisibility(View.INVISIBLE);
            // Responses containing this host name or "SSL" are discarded without a message, as
            // they are not service replies. The loading indicator is hidden either way.
            if (!s.contains("www.paymerchant.example") && !s.contains("SSL")) {
                showMyTransDetail(s);
            }
        }
    }

    private class SaveBankData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try{
                String postData = "";
                postData = params[2];
                return base.downloadUrl(params[0], params[1], postData);
            }catch(IOException e){
                return e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            findViewById(R.id.actHomeBankAccBtnSave).setEnabled(true);
            findViewById(R.id.actHomeBankAccountLoading).setVisibility(View.INVISIBLE);
            if(!s.contains("www.paymerchant.example") && !s.contains("SSL")) {
                saveBankDataResponse(s);
            }
        }
    }

    public void prepareSaveBankData(View view) {
        new AlertDialog.Builder(this)
                .setTitle("Konfirmasi")
                .setMessage("Apakah anda yakin telah memasukkan data dengan benar?")
                .setCancelable(false)
                .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (base.checkNetwork(Dashboard.this)) {
                            String name = "" + ((EditText) findViewById(R.id.actHomeBankAccTxtName)).getText().toString();
                            String number = "" + ((EditText) findViewById(R.id.actHomeBankAccTxtNumber)).getText().toString();
                            String bankName = "" + ((EditText) findViewById(R.id.actHomeBankAccTxtBankName)).getText().toString();
                            String bankBranch = "" + ((EditText) findViewById(R.id.actHomeBankAccTxtBankBranch)).getText().toString();
                            String bankCity = "" + ((EditText) findViewById(R.id.actHomeBankAccTxtBankCity)).getText().toString();

                            // All five bank fields are required. An empty one stops the save
                            // before any request is made.
                            if (name.contentEquals("") || number.contentEquals("") || bankName.contentEquals("") || bankBranch.contentEquals("") || bankCity.contentEquals("")) {
                                base.ShowAlert(Dashboard.this, "Data tidak lengkap", "Silahkan isi setiap kolom dengan data yang benar");
                            } else {
                                // Only one save runs at a time. The save button stays disabled
                                // until onPostExecute re-enables it.
                                if (saveBankData == null || saveBankData.getStatus() == AsyncTask.Status.FINISHED) {
                                    startImageLoading(R.id.actHomeBankAccountLoading);
                                    findViewById(R.id.actHomeBankAccBtnSave).setEnabled(false);
                                    findViewById(R.id.actHomeBankAccountLoading).setVisibility(View.VISIBLE);
                                    saveBankData = new SaveBankData();
                                    saveBankData.execute("mobile", "merchant/save-bank-account-data.php", "user-id=" + UserID + "&name=" + name + "&number=" + number + "&bank-name=" + bankName + "&bank-branch=" + bankBranch + "&bank-city=" + bankCity);
                                }
                            }
                        }
                    }
                })
                .setNegativeButton("Tidak", null).show();
    }

    public void saveBankDataResponse(String result) {
        // The reply is "status|message". Status "1" shows the message, leaves the screen and
        // reloads the bank data. Status "0" shows it in a dialog. Any other status is ignored.
        String[] getResult = result.split("\\|");
        if (getResult[0].contentEquals("1")) {
            base.ShowAlert(this, "Berhasil", getResult[1]);
            onBackPressed();

            if (getBankData == null || getBankData.getStatus() == AsyncTask.Status.FINISHED) {
                startImageLoading(R.id.actHomeBankAccountLoading);
                findViewById(R.id.actHomeBankAccountLoading).setVisibility(View.VISIBLE);
                findViewById(R.id.actHomeBankAccBtnSave).setEnabled(false);
                getBankData = new GetBankData();
                getBankData.execute("mobile", "merchant/get-bank-account-data.php", "user-id=" + UserID);
            }
        } else if (getResult[0].contentEquals("0")) {
            new AlertDialog.Builder(this)
                    .setTitle("Gagal")
                    .setCancelable(false)
                    .setMessage(getResult[1])
                    .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
        }
    }

    private class GetBankData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try{
                String postData = params[2];
                return base.downloadUrl(params[0], params[1], postData);
            }catch(IOException e){
                return e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            Log.v("result", s);
            findViewById(R.id.actHomeBankAccBtnSave).setEnabled(true);
            findViewById(R.id.actHomeBankAccountLoading).setVisibility(View.INVISIBLE);
            if(!s.contains("www.paymerchant.example") && !s.contains("SSL")) {
                bankDataResponse(s);
            }
        }
    }

    public void bankDataResponse(String result) {
        String[] getResult = result.split("\\|");
        if (getResult[0].contentEquals("1")) {
            // The reply is "1|name|number|bankName|branch|city". A "-" means no value, and that
            // field keeps its current text.
            int index = 1;
            if (!getResult[index].contentEquals("-"))
                ((EditText) findViewById(R.id.actHomeBankAccTxtName)).setText(getResult[index]);
            ++index;
            if (!getResult[index].contentEquals("-"))
                ((EditText) findViewById(R.id.actHomeBankAccTxtNumber)).setText(getResult[index]);
            ++index;
            if (!getResult[index].contentEquals("-"))
                ((EditText) findViewById(R.id.actHomeBankAccTxtBankName)).setText(getResult[index]);
            ++index;
            if (!getResult[index].contentEquals("-"))
                ((EditText) findViewById(R.id.actHomeBankAccTxtBankBranch)).setText(getResult[index]);
            ++index;
            if (!getResult[index].contentEquals("-"))
                ((EditText) findViewById(R.id.actHomeBankAccTxtBankCity)).setText(getResult[index]);
        } else {
            // The dialog cannot be dismissed without retrying. The retry starts only if no bank
            // load is running.
            new AlertDialog.Builder(this)
                    .setTitle("Gagal mengambil data bank")
                    .setCancelable(false)
                    .setPositiveButton("Coba kembali", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (getBankData == null || getBankData.getStatus() == AsyncTask.Status.FINISHED) {
                                startImageLoading(R.id.actHomeBankAccountLoading);
                                findViewById(R.id.actHomeBankAccountLoading).setVisibility(View.VISIBLE);
                                findViewById(R.id.actHomeBankAccBtnSave).setEnabled(false);
                                getBankData = new GetBankData();
                                getBankData.execute("mobile", "merchant/get-bank-account-data.php", "user-id=" + UserID);
                            }
                        }
                    }).show();
        }
    }

    private class GetBalanceData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try{
                String postData = params[2];
                return base.downloadUrl(params[0],params[1],postData);
            }catch(IOException e){
                return e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            Log.v("result", s);
            findViewById(R.id.actHomeCekSaldoLoading).setVisibility(View.INVISIBLE);
            if(!s.contains("www.paymerchant.example") && !s.contains("SSL")) {
                balanceDataResponse(s);
            }
        }
    }

    public void createQRCode() {
        ((TextView) findViewById(R.id.actQRMerchantName)).setText(FullName);
        ((TextView) findViewById(R.id.actQRMerchantCode)).setText(MerchCode);
        ImageView img = (ImageView) findViewById(R.id.imgQRCode);
        try {
            // The QR code carries the merchant code alone. On a WriterException the image is left
            // as it was.
            String code = MerchCode;
            img.setImageBitmap(base.encodeAsBitmap(code));
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    public void balanceDataResponse(String result) {
        String[] getResult = result.split("\\|");
        // The reply is "1|totalSales|availableBalance|points". The values are shown as received.
        if (getResult[0].contentEquals("1")) {
            ((TextView) findViewById(R.id.actHomeBalanceTxtName)).setText(FullName);
            ((TextView) findViewById(R.id.actHomeBalanceTxtTotalSales)).setText(getResult[1]);
            ((TextView) findViewById(R.id.actHomeBalanceTxtAvailableBalance)).setText(getResult[2]);
            ((TextView) findViewById(R.id.actHomeBalanceTxtTotalPoinKPAY)).setText(getResult[3]);
        } else {
            // The dialog cannot be dismissed without retrying. The retry starts only if no balance
            // load is running.
            new AlertDialog.Builder(this)
                    .setTitle("Gagal mengambil data balance")
                    .setCancelable(false)
                    .setPositiveButton("Coba kembali", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (getBalanceData == null || getBalanceData.getStatus() == AsyncTask.Status.FINISHED) {
                                startImageLoading(R.id.actHomeCekSaldoLoading);
                                findViewById(R.id.actHomeCekSaldoLoading).setVisibility(View.VISIBLE);
                                getBalanceData = new GetBalanceData();
                                getBalanceData.execute("mobile", "merchant/check-merchant-balance.php", "user-id=" + UserID);
                            }
                        }
                    }).show();
        }
    }

    private void getAllTransResponse(String result) {
        String[] getResult = result.split("\\|");
        if (getResult[0].contentEquals("1")) {
            LinearLayout content = (LinearLayout) findViewById(R.id.actHomeScrollMyTransListContainer);
            // Kept as a string and parsed with Integer.valueOf, so the server must send a plain
            // integer.
            myTransStartIdx = getResult[1];

            // Fields 0 and 1 are the status and the next start index, so rows begin at index 2.
            // Each row is "id#name#label,code#trxCode#amount#date". For example,
            // "77#Tea#Sukses,2#TRX9#15000#..." gives a green "SUKSES" card.
            for (int i = 2; i < getResult.length; ++i) {
                String[] splitData = getResult[i].split("\\#");

                LinearLayout trMain = new LinearLayout(this);
                LinearLayout.LayoutParams trMainLParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                trMainLParam.setMargins(base.DPI2Pixel(this, 5), base.DPI2Pixel(this, 10), base.DPI2Pixel(this, 5), 0);
                trMain.setLayoutParams(trMainLParam);
                trMain.setOrientation(LinearLayout.HORIZONTAL);
                // viewID grows by five per row, one for each generated view, so each id is unique
                // within this activity.
                trMain.setId(++viewID);
                // The row tag holds the transaction id. The click handler reads it back as
                // trxCode.
                trMain.setTag(splitData[0]);
                trMain.setBackgroundResource(R.drawable.transaction_gray_rounded_box);
                trMain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (base.checkNetwork(Dashboard.this)) {
                            // Only one detail load at a time. Earlier detail content is removed
                            // before the new request.
                            if (getTransDetail == null || getTransDetail.getStatus() == AsyncTask.Status.FINISHED) {
                                startImageLoading(R.id.actHomeTransactionDetailLoading);
                                ((LinearLayout) findViewById(R.id.actHomeLinearTransDetailContent)).removeAllViews();
                                findViewById(R.id.actHomeTransactionDetailLoading).setVisibility(View.VISIBLE);
                                viewPageTransDetail();
                                trxCode = v.getTag().toString();
                                getTransDetail = new GetTransDetail();
                                getTransDetail.execute("mobile", "transaction/transaction-detail2.php", "merchant=1&id=" + trxCode);
                            }
                        }
                    }
                });

                // Rows are appended, not replaced, so successive pages build up in the same
                // container.
                content.addView(trMain);

                Button cardStatus = new Button(this);
                cardStatus.setId(++viewID);
                LinearLayout.LayoutParams btnPayLParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                // The status card takes a quarter of the row width and the details take the other
                // three quarters.
                btnPayLParam.weight = 0.25f;
                cardStatus.setLayoutParams(btnPayLParam);
                cardStatus.setPadding(base.DPI2Pixel(this, 10), base.DPI2Pixel(this, 5), base.DPI2Pixel(this, 10), base.DPI2Pixel(this, 5));

                // Status code "5" wins over the label: a yellow card with the text UPLOAD.
                // Otherwise the label "Batal" or code "0" gives red, and anything else gives
                // green.
                if (splitData[2].split(",")[1].contentEquals("5")) {
                    cardStatus.setBackgroundResource(R.drawable.button_yellow_round_corner);
                }else{
                    if (splitData[2].split(",")[0].contentEquals("Batal") || splitData[2].split(",")[1].contentEquals("0")) {
                        cardStatus.setBackgroundResource(R.drawable.button_red_round_corner);
                    } else {
                        cardStatus.setBackgroundResource(R.drawable.button_green_round_corner);
                    }
                }

                cardStatus.setTextColor(Color.WHITE);
                cardStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                cardStatus.setTypeface(Typeface.DEFAULT_BOLD);

                if(splitData[2].split(",")[1].contentEquals("5")){
                    cardStatus.setText("UPLOAD");
                }else {
                    cardStatus.setText(splitData[2].split(",")[0].toUpperCase());
                }
                trMain.addView(cardStatus);

                LinearLayout trDetail = new LinearLayout(this);
                trDetail.setId(++viewID);
                LinearLayout.LayoutParams trDetailLParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                trDetailLParam.weight = 0.75f;
                trDetailLParam.leftMargin = base.DPI2Pixel(this, 10);
                trDetail.setLayoutParams(trDetailLParam);
                trDetail.setOrientation(LinearLayout.VERTICAL);
                trMain.addView(trDetail);

                TextView rowTransName = new TextView(this);
                rowTransName.setId(++viewID);
                rowTransName.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                rowTransName.setTextColor(Color.BLACK);
                rowTransName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                rowTransName.setText(Html.fromHtml("<b>" + splitData[1] + "</b>"));
                trDetail.addView(rowTransName);

                TextView rowTransCode = new TextView(this);
                rowTransCode.setId(++viewID);
                rowTransCode.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                rowTransCode.setTextColor(Color.BLACK);
                rowTransCode.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                rowTransCode.setText(splitData[3]);
                trDetail.addView(rowTransCode);

                TextView rowTransPrice = new TextView(this);
                rowTransPrice.setId(++viewID);
                rowTransPrice.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                rowTransPrice.setTextColor(Color.BLACK);
                rowTransPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                rowTransPrice.setText("IDR " + splitData[4]);
                trDetail.addView(rowTransPrice);

                TextView rowTransDate = new TextView(this);
                rowTransDate.setId(++viewID);
                rowTransDate.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                rowTransDate.setTextColor(getResources().getColor(R.color.gray));
                rowTransDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                rowTransDate.setText(splitData[5]);
                trDetail.addView(rowTransDate);
            }
        } else {
            // A failure at start index 0 means even the first page failed. The server message is
            // in field 2, not field 1, and the screen is left. On a later page, the index is moved
            // back one 10-row step instead.
            if (Integer.valueOf(myTransStartIdx) == 0) {
                base.ShowAlert(this, "Informasi", getResult[2]);
                onBackPressed();
            } else {
                // Example: an index of "20" becomes "10".
                myTransStartIdx = "" + (Integer.valueOf(myTransStartIdx) - 10);
            }
        }
    }
}
