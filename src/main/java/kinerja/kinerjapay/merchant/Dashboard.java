package kinerja.kinerjapay.merchant;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;
import java.util.UUID;

public class Dashboard extends Activity implements Runnable {

    private String FullName = "", UserID = "", MerchCode = "", subPage = "";

    Base base = new Base();
    GetBalanceData getBalanceData;
    GetBankData getBankData;
    GetAllTrans getAllTrans;
    GetTransDetail getTransDetail;
    GetAllProduct getAllProduct;
    GetProcessPayment getProcessPayment;
    GetOrderStatus getOrderStatus;
    GetProfileData getProfileData;
    SaveProfileData saveProfileData;
    SendConfirmationProof sendConfirmationProof;
    GetCreateDirectPayment getCreateDirectPayment;
    GetCheckDirectPayment getCheckDirectPayment;
    GetCompleteOrderVoucher getCompleteOrderVoucher;
    private CountDownTimer cdTmrJackpot;
    String[] ProvinceID, ProvinceName, CityID, CityName;

    public boolean checkDirectPayment;
    String prodID, prodCode, prodName, prodUnitPrice, prodIsPromo, prodPromoPrice, prodPromoEnd, prodSold,
            prodRecomm, prodStock, prodImage, prodDesc, prodDisc, prodTNC, prodMerchant, prodMerchAddress, prodVar, prodFacility, prodBuyLimit;
    int prodValBy;


    String uploadTarget = null, myTransStartIdx = "0", myProductStartIdx = "0",
            trxCode = "", trxName = "", trxValue = "", trxToken = "", trxID = "",
            uploadType = "", uploadOpt = "";
    private String ctcName = "", ctcEmail = "", ctcTitle = "", ctcMsg = "";
    /**
     * currentView holds the index of the displayed ViewFlipper child. The menu handlers treat 0 as
     * the main page, 1 as the account page and 13 as the order check page.
     */
    int Logout, currentView = 0, viewID = 0, imgCount = 0;
    long timestamp = System.currentTimeMillis();
    public static final String TAG_VIEW = "TAG_VIEW";
    public static final String ERROR_INFO = "ERROR_INFO";
    public static final String SCAN_MODES = "SCAN_MODES";
    public static final String SCAN_RESULT = "SCAN_RESULT";
    public static final String SCAN_RESULT_TYPE = "SCAN_RESULT_TYPE";

    //CheckQRCode
    private boolean isCheckBarcodeVoucher;
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 222;
    public Activity thisActivity = this;

    //uri to store file
    private Uri fileUri;

    //QRCode
    private static final int ZBAR_SCANNER_REQUEST = 0;
    private static final int ZBAR_QR_SCANNER_REQUEST = 1;
    ImageView img_qrCode;
    String qrCodeData = "";

    private static final String USER_ID = "kinerja.kinerjapay.merchant.USERID";
    private static final String FULL_NAME = "kinerja.kinerjapay.merchant.FULLNAME";
    private static final String MERCH_CODE = "kinerja.kinerjapay.merchant.MERCHCODE";

    //BlueTooth
    BluetoothAdapter mBluetoothAdapter;
    private BluetoothSocket mBluetoothSocket;
    BluetoothDevice mBluetoothDevice;
    String getDataScan = "";
    /**
     * This is the standard Serial Port Profile UUID, which serial Bluetooth devices such as
     * printers accept for an RFCOMM socket.
     */
    private UUID applicationUUID = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");
    private ProgressDialog mBluetoothConnectProgressDialog;
    /**
     * Being static, this stream is shared by every Dashboard instance and outlives the activity
     * that opened it.
     */
    private static OutputStream outputStream;
    private static final int REQUEST_CONNECT_DEVICE = 5;
    private static final int REQUEST_ENABLE_BT = 6;

    // Closes the connect progress dialog once the device is connected
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mBluetoothConnectProgressDialog.dismiss();
            Toast.makeText(thisActivity, "DeviceConnected", Toast.LENGTH_SHORT).show();
        }
    };

    //Product
    String variationData = "", SKData = "";
    int variationIDCount = 0, SKIDCount = 0;
    String productCategory[][], productSubCategory[][], productSubSubCategory[][];
    String selectedCity = null, selectedProvince = null, selectedCategory = "", selectedSubCategory = "", selectedSubSubCategory = "",
            selectedOngkir = "", selectedPromo = "", selectedValidate = "", selectedUseValidDate = "";
    /**
     * Each of these two-entry arrays holds the choices of one product setting. Index 0 is the
     * default or "without" option and index 1 is the alternative.
     */
    final String[] Ongkir = {"Biaya kirim ditanggung toko", "Biaya kirim ditanggung pembeli"};
    final String[] Promo = {"Bukan Promo", "Promo"};
    final String[] Validate = {"Tanpa Validasi", "Divalidasi oleh Merchant"};
    final String[] ValidDate = {"Tanpa Tanggal Valid", "Pakai Tanggal Valid"};

    SaveBankData saveBankData;
    SaveVoucherData saveVoucherData;
    SaveProductData saveProductData;
    UploadTempImage uploadTempImage;
    SendContact sendContact;
    GetDataQrCode getDataQrCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        //region Intent
        // Gets The Data Passed Into The Intent
        Intent intent = getIntent();
        FullName = intent.getStringExtra(FULL_NAME);
        UserID = intent.getStringExtra(USER_ID);
        MerchCode = intent.getStringExtra(MERCH_CODE);
        // Concatenating with "" turns a missing extra into the text "null", so subPage is never
        // null and contentEquals cannot throw.
        subPage = "" + intent.getStringExtra("subPage");

        Random random = new Random();
        int randomNumber = random.nextInt(10000);
        //endregion

        if(subPage.contentEquals("Account"))
            findViewById(R.id.actHomeMyAccount).performClick();
        else if(subPage.contentEquals("Order"))
            findViewById(R.id.actHomeCheckOrder).performClick();

        //region Inisialisasi menu
        findViewById(R.id.menu_main).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                findViewById(R.id.linLayoutQRDisplay).setVisibility(View.GONE);
                // The flip and its animations run only when another page is showing, so tapping
                // the main menu on the main page does nothing but hide the QR panel.
                if (currentView != 0) {
                    currentView = 0;
                    ViewFlipper viewFlip = (ViewFlipper) findViewById(R.id.actHomeVF);
                    viewFlip.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_from_left));
                    viewFlip.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.out_to_right));
                    viewFlip.setDisplayedChild(currentView);
                }
            }
        });

        findViewById(R.id.menu_account).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                findViewById(R.id.linLayoutQRDisplay).setVisibility(View.GONE);
                // Switching is delegated to the account button's own click handler, and it is
                // skipped when that page is already shown.
                if (currentView != 1) {
                    findViewById(R.id.actHomeMyAccount).performClick();
                }
            }
        });

        findViewById(R.id.menu_order).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                findViewById(R.id.linLayoutQRDisplay).setVisibility(View.GONE);
                if (currentView != 13) {
                    findViewById(R.id.actHomeCheckOrder).performClick();
                }
            }
        });

        findViewById(R.id.linearAccount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.linLayoutQRDisplay).setVisibility(View.GONE);
                if (currentView != 1) {
                    findViewById(R.id.actHomeMyAccount).performClick();
                    // onBackPressed runs in both branches. When the account page is not yet shown,
                    // it is opened first.
                    onBackPressed();
                } else {
                    onBackPressed();
                }
            }
        });
        //endregion

        TextView txtTemp = (TextView) findViewById(R.id.titleBarTxtUsername);
        txtTemp.setText(FullName);
        txtTemp = (TextView) findViewById(R.id.titleBarTxtAppVersion);
        txtTemp.setText(getResources().getString(R.string.version) + base.AppFullVersion(this));
        txtTemp = (TextView) findViewById(R.id.actHomeProfileInputProvince);
        txtTemp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectProvince();
            }
        });
        txtTemp = (TextView) findViewById(R.id.actHomeProfileInputCity);
        txtTemp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCity();
            }
        });

        KinerjaDB dt = new KinerjaDB(this);
        String query = "SELECT * FROM dt_province";
        Cursor cur = dt.SelectQuery(query);
        int c = 0;
        // On an empty dt_province table both arrays stay null, so any reader of ProvinceID or
        // ProvinceName must expect that.
        if (cur.getCount() > 0) {
            ProvinceID = new String[cur.getCount()];
            ProvinceName = new String[cur.getCount()];

            cur.moveToFirst();
            // Column 0 is read as the id and column 1 as the name, in cursor order, so index c
            // pairs each id with its name.
            while (cur.isAfterLast() == false) {
                ProvinceID[c] = cur.getString(0);
                ProvinceName[c] = cur.getString(1);
                c++;
                cur.moveToNext();
            }
        }
        cur.close();
        dt.close();

        //region onLOAD
        setDataQrCode();
        //endregion

    }

    /**
     * Tasks are cancelled before the activity pauses so that none of their results reach views
     * while it is in the background.
     */
    protected void onPause() {
        killRunningAsyncTask();
        super.onPause();
    }

    protected void onResume() {
        resumeRunningAsyncTask();
        super.onResume();
    }

    /**
     * Each pending or running task has its loading indicator hidden and is cancelled with
     * interrupt. Only the first group of tasks has its reference cleared here, which lets
     * resumeRunningAsyncTask start a fresh one.
     */
    public void killRunningAsyncTask() {
        if (getBalanceData != null) {
            if (getBalanceData.getStatus() == AsyncTask.Status.PENDING
                    || getBalanceData.getStatus() == AsyncTask.Status.RUNNING) {
                findViewById(R.id.actHomeCekSaldoLoading).setVisibility(View.INVISIBLE);
                getBalanceData.cancel(true);
            }
            getBalanceData = null;
        }

        if (getBankData != null) {
            if (getBankData.getStatus() == AsyncTask.Status.PENDING
                    || getBankData.getStatus() == AsyncTask.Status.RUNNING) {
                findViewById(R.id.actHomeBankAccountLoading).setVisibility(View.INVISIBLE);
                findViewById(R.id.actHomeBankAccBtnSave).setEnabled(true);
                getBankData.cancel(true);
            }
            getBankData = null;
        }

        if (saveBankData != null) {
            if (saveBankData.getStatus() == AsyncTask.Status.PENDING
                    || saveBankData.getStatus() == AsyncTask.Status.RUNNING) {
                findViewById(R.id.actHomeBankAccountLoading).setVisibility(View.INVISIBLE);
                findViewById(R.id.actHomeBankAccBtnSave).setEnabled(true);
                saveBankData.cancel(true);
            }
            saveBankData = null;
        }

        if (getAllTrans != null) {
            if (getAllTrans.getStatus() == AsyncTask.Status.PENDING
                    || getAllTrans.getStatus() == AsyncTask.Status.RUNNING) {
                findViewById(R.id.actHomeTransViewAllLoading).setVisibility(View.INVISIBLE);
                getAllTrans.cancel(true);
            }
            getAllTrans = null;
        }

        if (getTransDetail != null) {
            if (getTransDetail.getStatus() == AsyncTask.Status.PENDING
                    || getTransDetail.getStatus() == AsyncTask.Status.RUNNING) {
                findViewById(R.id.actHomeTransactionDetailLoading).setVisibility(View.INVISIBLE);
                getTransDetail.cancel(true);
            }
            getTransDetail = null;
        }

        if (getAllProduct != null) {
            if (getAllProduct.getStatus() == AsyncTask.Status.PENDING
                    || getAllProduct.getStatus() == AsyncTask.Status.RUNNING) {
                findViewById(R.id.actHomeOlShopViewAllLoading).setVisibility(View.INVISIBLE);
                getAllProduct.cancel(true);
            }
            getAllProduct = null;
        }

        if (getProcessPayment != null) {
            if (getProcessPayment.getStatus() == AsyncTask.Status.PENDING
                    || getProcessPayment.getStatus() == AsyncTask.Status.RUNNING) {
                findViewById(R.id.actHomeProcessPaymentTokenLoading).setVisibility(View.INVISIBLE);
                getProcessPayment.cancel(true);
            }
            getProcessPayment = null;
        }

        if (getOrderStatus != null) {
            if (getOrderStatus.getStatus() == AsyncTask.Status.PENDING
                    || getOrderStatus.getStatus() == AsyncTask.Status.RUNNING) {
                findViewById(R.id.actHomeTransCheckOrderLoading).setVisibility(View.INVISIBLE);
                getOrderStatus.cancel(true);
            }
            getOrderStatus = null;
        }

        if (getProfileData != null)
            if (getProfileData.getStatus() == AsyncTask.Status.PENDING
                    || getProfileData.getStatus() == AsyncTask.Status.RUNNING) {
                findViewById(R.id.actHomeProfileLoading).setVisibility(View.INVISIBLE);
                getProfileData.cancel(true);
            }

        if (saveProfileData != null)
            if (saveProfileData.getStatus() == AsyncTask.Status.PENDING
                    || saveProfileData.getStatus() == AsyncTask.Status.RUNNING) {
                findViewById(R.id.actHomeProfileLoading).setVisibility(View.INVISIBLE);
                findViewById(R.id.actHomeProfileBtnSave).setEnabled(false);
                saveProfileData.cancel(true);
            }

        if (saveProfileData != null)
            if (saveProfileData.getStatus() == AsyncTask.Status.PENDING
                    || saveProfileData.getStatus() == AsyncTask.Status.RUNNING) {
                findViewById(R.id.actHomeProfileLoading).setVisibility(View.INVISIBLE);
                findViewById(R.id.actHomeProfileBtnSave).setEnabled(false);
                saveProfileData.cancel(true);
            }

        if (sendConfirmationProof != null)
            if (sendConfirmationProof.getStatus() == AsyncTask.Status.PENDING
                    || sendConfirmationProof.getStatus() == AsyncTask.Status.RUNNING) {
                findViewById(R.id.actHomeUploadLoading).setVisibility(View.INVISIBLE);
                findViewById(R.id.actHomeCompleteUploadProofBtn).setEnabled(false);
                sendConfirmationProof.cancel(true);
            }

        if (getCreateDirectPayment != null)
            if (getCreateDirectPayment.getStatus() == AsyncTask.Status.PENDING
                    || getCreateDirectPayment.getStatus() == AsyncTask.Status.RUNNING) {
                findViewById(R.id.actHomeDirectPaymentLoading).setVisibility(View.INVISIBLE);
                findViewById(R.id.actDirectPaymentBtnSave).setEnabled(false);
                getCreateDirectPayment.cancel(true);
            }

        if (getCheckDirectPayment != null)
            if (getCheckDirectPayment.getStatus() == AsyncTask.Status.PENDING
                    || getCheckDirectPayment.getStatus() == AsyncTask.Status.RUNNING) {
                getCreateDirectPayment.cancel(true);
            }
    }

    private void resumeRunningAsyncTask() {
        // Balance, bank and profile data are fetched again on every resume. getProfileData is not
        // cleared on pause, so it is restarted only once the old task has reached FINISHED.
        if (getBalanceData == null || getBalanceData.getStatus() == AsyncTask.Status.FINISHED) {
            startImageLoading(R.id.actHomeCekSaldoLoading);
            findViewById(R.id.actHomeCekSaldoLoading).setVisibility(View.VISIBLE);
            // execute returns the task itself, hence the cast. The three strings become urls[0..2]
            // for base.downloadUrl: a channel name, a script path and the form body.
            getBalanceData = (GetBalanceData) new GetBalanceData().execute(new String[]{"mobile", "merchant/check-merchant-balance.php", "user-id=" + UserID});
        }

        if (getBankData == null || getBankData.getStatus() == AsyncTask.Status.FINISHED) {
            startImageLoading(R.id.actHomeBankAccountLoading);
            findViewById(R.id.actHomeBankAccountLoading).setVisibility(View.VISIBLE);
            findViewById(R.id.actHomeBankAccBtnSave).setEnabled(false);
            getBankData = (GetBankData) new GetBankData().execute(new String[]{"mobile", "merchant/get-bank-account-data.php", "user-id=" + UserID});
        }

        if (getProfileData == null || getProfileData.getStatus() == AsyncTask.Status.FINISHED) {
            startImageLoading(R.id.actHomeProfileLoading);
            findViewById(R.id.actHomeProfileLoading).setVisibility(View.VISIBLE);
            findViewById(R.id.actHomeProfileBtnSave).setEnabled(false);
            getProfileData = (GetProfileData) new GetProfileData().execute(new String[]{"web", "merchant/components/profile-data.php", "m=1&user-id=" + UserID});
        }
    }

    /**
     * This task loads the merchant balance and hands a usable response to balanceDataResponse.
     */
    private class GetBalanceData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            try {
                return base.downloadUrl(urls[0], urls[1], urls[2]);
            } catch (IOException e) {
                // A failed download is not thrown further. The exception message is passed to
                // onPostExecute as if it were the response.
                return e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            Log.v("result", result);

            findViewById(R.id.actHomeCekSaldoLoading).setVisibility(View.INVISIBLE);
            // A result that mentions this host or "SSL" is dropped without parsing. The indicator
            // is hidden first so it clears in either case.
            if ((!result.contains("www.shopportal.example")) && (!result.contains("SSL")))
                balanceDataResponse(result);
        }
    }

    /**
     * This task loads the bank account data. The save button stays disabled from the start of the
     * load until this task returns.
     */
    private class GetBankData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            try {
                return base.downloadUrl(urls[0], urls[1], urls[2]);
            } catch (IOException e) {
                return e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            Log.v("result", result);
            // The save button was disabled while loading in resumeRunningAsyncTask, so it is
            // enabled again whatever the result.
            findViewById(R.id.actHomeBankAccBtnSave).setEnabled(true);
            findViewById(R.id.actHomeBankAccountLoading).setVisibility(View.INVISIBLE);
            if ((!result.contains("www.shopportal.example")) && (!result.contains("SSL")))
                bankDataResponse(result);
        }
    }

    /**
     * This task loads one page of transactions, starting at myTransStartIdx.
     */
    private class GetAllTrans extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            try {
                // The body is built when the task runs, so it uses myTransStartIdx as it is then,
                // and urls[2] is ignored. For example, idx=0 requests the first page.
                String data = "user-id=" + UserID + "&idx=" + myTransStartIdx;
                return base.downloadUrl(urls[0], urls[1], data);
            } catch (IOException e) {
                return e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            findViewById(R.id.actHomeTransViewAllLoading).setVisibility(View.INVISIBLE);
            Log.v("result", result);
            if ((!result.contains("www.shopportal.example")) && (!result.contains("SSL")))
                getAllTransResponse(result);
        }
    }

    /**
     * This task loads one page of products, starting at myProductStartIdx.
     */
    private class GetAllProduct extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            try {
                // Besides the paging index, the body carries the app version code from
                // base.AppVersionCode.
                String data = "user-id=" + UserID + "&idx=" + myProductStartIdx + "&ver=" + Integer.toString(base.AppVersionCode(thisActivity));
                return base.downloadUrl(urls[0], urls[1], data);
            } catch (IOException e) {
                return e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            findViewById(R.id.actHomeOlShopViewAllLoading).setVisibility(View.INVISIBLE);
            Log.d("debug-produk", result);
            if ((!result.contains("www.shopportal.example")) && (!result.contains("SSL")))
                getAllProductResponse(result);
        }
    }

    /**
     * This task posts a voucher order completion with the body given in urls[2]. Its result goes
     * to the same handler that order status checks use.
     */
    private class GetCompleteOrderVoucher extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            try {
                String data = urls[2];
                return base.downloadUrl(urls[0], urls[1], data);
            } catch (IOException e) {
                return e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            findViewById(R.id.actHomeTransCheckOrderLoading).setVisibility(View.INVISIBLE);
            Log.v("result", result);
            EditText editText = (EditText) findViewById(R.id.actHomeCekOrderCheckerCode);
            // The checker code field is cleared before the result is checked, so it empties even
            // when the response is dropped.
            editText.setText("");
            if ((!result.contains("www.shopportal.example")) && (!result.contains("SSL")))
                getOrderStatusResult(result);

        }
    }

    /**
     * This task checks a direct payment with the body given in urls[2] and passes a usable
     * response to getCheckDirectPaymentResponse.
     */
    private class GetCheckDirectPayment extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            try {
                String data = urls[2];
                return base.downloadUrl(urls[0], urls[1], data);
            } catch (IOException e) {
                return e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("result", result);
            findViewById(R.id.actHomeDirectPaymentLoading).setVisibility(View.INVISIBLE);
            if ((!result.contains("www.shopportal.example")) && (!result.contains("SSL")))
                getCheckDirectPaymentResponse(result);
        }
    }
}
