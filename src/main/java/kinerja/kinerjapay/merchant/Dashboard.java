/*
 * Runs the merchant dashboard: one Activity whose ViewFlipper pages cover balance, bank and
 * profile data, product and voucher entry, product and transaction lists, order checks, token and
 * direct payments, receipt uploads and Bluetooth receipt printing. Page methods set currentView
 * and call viewPage, and onBackPressed maps the shown child back to its parent page. Requests run
 * in AsyncTask subclasses kept in fields. doInBackground turns an IOException into a "0|message"
 * reply, and onPostExecute passes the text to a response method that splits it on '|' or parses
 * JSON. Shared fields such as UserID, trx*, fileUri, uploadTarget and the selected* values carry
 * state between dialogs, tasks and onActivityResult.
 */
package kinerja.kinerjapay.merchant;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask.Status;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View.OnClickListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import com.google.zxing.WriterException;
import kinerja.kinerjapay.merchant.printer.DeviceListActivity;
import kinerja.kinerjapay.merchant.printer.PrinterCommands;
import kinerja.kinerjapay.merchant.printer.Utils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements Runnable so that run can open the Bluetooth printer socket on a separate Thread,
 * started from onActivityResult once a printer is chosen. The blocking connect stays off the main
 * thread, and mHandler reports a successful connection back on the main thread.
 */
public class Dashboard extends Activity implements Runnable {

    /**
     * The three identity values are read from the launching Intent in onCreate. UserID goes into
     * the body of the network requests, while FullName and MerchCode are shown on the QR, order
     * and payment pages. subPage picks a page to open right after start.
     */
    private String FullName = "", UserID = "", MerchCode = "", subPage = "";

    Base base = new Base();
    /**
     * Each field keeps the latest instance of its AsyncTask type. Before a start, the code usually
     * checks that the field is null or FINISHED, so a second tap does not launch a parallel
     * request of the same kind. killRunningAsyncTask cancels the ones in flight on pause, and
     * timeCheckDirectPayment cancels a running status check instead of waiting for it.
     */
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
    /**
     * Parallel arrays: index i of ProvinceID and ProvinceName describe the same row of
     * dt_province, and CityID and CityName hold the cities of the chosen province the same way.
     * The dialogs list the names and store the ID found at the tapped index.
     */
    String[] ProvinceID, ProvinceName, CityID, CityName;

    /**
     * While true, timeCheckDirectPayment keeps rescheduling itself every ten seconds. It is set
     * when a direct payment QR has been created and cleared by a confirmed payment, by leaving
     * page 20 with back and in onDestroy.
     */
    public boolean checkDirectPayment;
    /**
     * Values of the product tapped in the list, copied from its '»'-separated record by the item's
     * click listener in getAllProductResponse. viewPageProductDetail and displayProductDetail read
     * them to build page 19 and the product QR text.
     */
    String prodID, prodCode, prodName, prodUnitPrice, prodIsPromo, prodPromoPrice, prodPromoEnd, prodSold,
            prodRecomm, prodStock, prodImage, prodDesc, prodDisc, prodTNC, prodMerchant, prodMerchAddress, prodVar, prodFacility, prodBuyLimit;
    /**
     * Parsed from field 16 with "0" put in front, so an empty field gives 0 instead of a
     * NumberFormatException and "5" is read from "05" as 5.
     */
    int prodValBy;


    /**
     * myTransStartIdx and myProductStartIdx are paging offsets kept as strings. A scroll to the
     * bottom adds 10 before the next request, and an empty later page takes the 10 back off. The
     * trx* values describe the payment or order being handled across dialogs and tasks, and
     * uploadType records which page opened the receipt upload, so back and success return there.
     */
    String uploadTarget = null, myTransStartIdx = "0", myProductStartIdx = "0",
            trxCode = "", trxName = "", trxValue = "", trxToken = "", trxID = "",
            uploadType = "", uploadOpt = "";
    /**
     * Draft of the contact form, kept between dialog openings so that an incomplete form, a
     * missing network or a failed send reopens with the text still typed. SendContact reads these
     * fields on its background thread.
     */
    private String ctcName = "", ctcEmail = "", ctcTitle = "", ctcMsg = "";
    /**
     * backPressCount counts presses on page 0 for the press-twice-to-exit rule. currentView is the
     * ViewFlipper child to show. viewID is raised before each generated view takes it as id, so
     * ids keep growing. imgCount counts images uploaded for the open product or voucher form, and
     * the save checks require at least one.
     */
    int backPressCount, currentView = 0, viewID = 0, imgCount = 0;
    /**
     * Sent as "time" with each image upload and with the product or voucher save. It is renewed
     * when a form is cleared, so the images uploaded for one form and its final save send the same
     * value.
     */
    long timestamp = System.currentTimeMillis();
    /**
     * Intent extra keys shared with ZBarScannerActivity. SCAN_MODES and TAG_VIEW go out with the
     * scan request, and TAG_VIEW, SCAN_RESULT and ERROR_INFO are read from the result Intent.
     */
    public static final String TAG_VIEW = "TAG_VIEW";
    public static final String ERROR_INFO = "ERROR_INFO";
    public static final String SCAN_MODES = "SCAN_MODES";
    public static final String SCAN_RESULT = "SCAN_RESULT";
    public static final String SCAN_RESULT_TYPE = "SCAN_RESULT_TYPE";

    //CheckQRCode
    private boolean isCheckBarcodeVoucher;
    /**
     * Request code of the image source chooser opened by selectImage. Camera and gallery results
     * both come back under this code, and onActivityResult tells them apart by the returned
     * Intent.
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 222;
    /**
     * Reference to the Activity for the anonymous listeners and task classes, where "this" names
     * the inner object instead.
     */
    public Activity thisActivity = this;

    //uri to store file
    private Uri fileUri;

    //QRCode
    private static final int ZBAR_SCANNER_REQUEST = 0;
    private static final int ZBAR_QR_SCANNER_REQUEST = 1;
    /**
     * Created again by displayProductDetail on each call. viewPageProductDetail draws the product
     * QR into it right after, so displayProductDetail has to run first or the QR would go into the
     * previous, detached view.
     */
    ImageView img_qrCode;
    /**
     * Merchant id fetched by setDataQrCode when the screen is created. Until that reply arrives it
     * is empty, so a QR drawn before then starts with an empty first field.
     */
    String qrCodeData = "";

    /**
     * Extra keys for the identity values. viewMenu passes the values on under the same keys when
     * it starts another screen.
     */
    private static final String USER_ID = "kinerja.kinerjapay.merchant.USERID";
    private static final String FULL_NAME = "kinerja.kinerjapay.merchant.FULLNAME";
    private static final String MERCH_CODE = "kinerja.kinerjapay.merchant.MERCHCODE";

    //BlueTooth
    BluetoothAdapter mBluetoothAdapter;
    private BluetoothSocket mBluetoothSocket;
    BluetoothDevice mBluetoothDevice;
    /**
     * First field of a three-part payment QR, or empty for a two-part one. The value "KARD" turns
     * the token prompt into a PIN prompt and adds op_type=kard to the payment request in
     * GetProcessPayment.
     */
    String getDataScan = "";
    /**
     * Service UUID passed to createRfcommSocketToServiceRecord in run.
     */
    private UUID applicationUUID = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Shown while run connects, then dismissed by mHandler on success or by run itself on failure.
     */
    private ProgressDialog mBluetoothConnectProgressDialog;
    /**
     * Stream taken from the connected socket by printStruk. printCustom, printText, printNewLine,
     * printPhoto, writePrint and printLeftRight all write to it, so they work only after
     * printStruk has set it from an open socket.
     */
    private static OutputStream outputStream;
    /**
     * Request codes handled by onActivityResult for the printer picker and for the system prompt
     * that enables Bluetooth.
     */
    private static final int REQUEST_CONNECT_DEVICE = 5;
    private static final int REQUEST_ENABLE_BT = 6;

    /**
     * Created while the Activity is constructed on the main thread, so handleMessage runs there
     * too. run posts to it after a successful connect, and it then dismisses the progress dialog
     * and shows a Toast, which a background thread cannot do directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mBluetoothConnectProgressDialog.dismiss();
            Toast.makeText(thisActivity, "DeviceConnected", Toast.LENGTH_SHORT)
                    .show();
        }
    };

    //Product
    String variationData = "", SKData = "";
    /**
     * Counters that number the entries of variationData and SKData. They keep rising after
     * deletions within a form, so each added entry text is distinct and its delete button can
     * remove it with replace. The clear methods reset them.
     */
    int variationIDCount = 0, SKIDCount = 0;
    /**
     * Two-row arrays filled by productOption from dt_product_category: row 0 holds category IDs
     * and row 1 the names listed in the pickers, with the same column index.
     */
    String productCategory[][], productSubCategory[][], productSubSubCategory[][];
    /**
     * Choices made in the pickers. selectedProvince and selectedCity stay null until chosen, which
     * prepareSaveProfileData checks. The category values hold IDs, while selectedOngkir,
     * selectedPromo, selectedValidate and selectedUseValidDate hold option indexes as "0" or "1",
     * sent as form fields on save.
     */
    String selectedCity = null, selectedProvince = null, selectedCategory = "", selectedSubCategory = "", selectedSubSubCategory = "",
            selectedOngkir = "", selectedPromo = "", selectedValidate = "", selectedUseValidDate = "";
    /**
     * Option labels whose tapped index becomes the stored value: picking entry 1 of Promo shows
     * "Promo" and sets selectedPromo to "1".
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

    /**
     * Reads the identity extras, wires the menu and the province and city fields, loads
     * dt_province and starts the merchant info request. The balance, bank and profile loads start
     * in onResume, which runs right after this.
     */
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
        // Adding "" turns a missing extra into the text "null", so the contentEquals calls below
        // do not throw a NullPointerException.
        subPage = "" + intent.getStringExtra("subPage");

        //endregion

        if(subPage.contentEquals("Account"))
            findViewById(R.id.actHomeMyAccount).performClick();
        else if(subPage.contentEquals("Order"))
            findViewById(R.id.actHomeCheckOrder).performClick();

        //region Inisialisasi menu
        findViewById(R.id.menu_main).setOnClickListener(new View.OnClickListener() {
            // Goes back to page 0 with the backward animation, unless page 0 is already shown. The
            // QR overlay is hidden in either case.
            public void onClick(View view) {
                findViewById(R.id.linLayoutQRDisplay).setVisibility(View.GONE);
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
            // Opens My Account by simulating a click on the account button, so that button's own
            // handler does the page change.
            public void onClick(View view) {
                findViewById(R.id.linLayoutQRDisplay).setVisibility(View.GONE);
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
            // After switching to the account page, onBackPressed is called to close the navigation
            // menu. While the menu icon's tag is "1", that call only hides the menu and goes
            // nowhere.
            @Override
            public void onClick(View v) {
                findViewById(R.id.linLayoutQRDisplay).setVisibility(View.GONE);
                if (currentView != 1) {
                    findViewById(R.id.actHomeMyAccount).performClick();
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
        // Province and city fields open selection dialogs instead of taking typed text, so the
        // stored values are always IDs from the local tables.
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

        // Reads all rows of dt_province, taking column 0 as the ID and column 1 as the name.
        KinerjaDB dt = new KinerjaDB(this);
        String query = "SELECT * FROM dt_province";
        Cursor cur = dt.SelectQuery(query);
        int c = 0;
        // With no rows the two arrays stay null.
        if (cur.getCount() > 0) {
            ProvinceID = new String[cur.getCount()];
            ProvinceName = new String[cur.getCount()];

            cur.moveToFirst();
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
     * Cancels requests still in flight when the Activity leaves the foreground. onResume starts
     * the balance, bank and profile loads again.
     */
    protected void onPause() {
        killRunningAsyncTask();
        super.onPause();
    }

    /**
     * Lifecycle order makes this run on first start as well as on each return to the foreground,
     * so the three account loads are refreshed then.
     */
    protected void onResume() {
        resumeRunningAsyncTask();
        super.onResume();
    }

    /**
     * For each tracked task still PENDING or RUNNING it hides its loading image, restores its
     * button where it has one, and calls cancel(true). A cancelled AsyncTask does not run
     * onPostExecute, which is why the UI is reset here. The first eight fields are also set to
     * null, so the next start is not blocked by the old instance.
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

        // The tasks from here on are cancelled, but their fields keep the cancelled instance.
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
                getCheckDirectPayment.cancel(true);
            }
    }

    /**
     * Starts each of the three loads only when its field is null or FINISHED, so a load still
     * running is not started twice. Each start animates and shows its loading image; for bank and
     * profile it also disables Save until onPostExecute enables it again.
     */
    private void resumeRunningAsyncTask() {
        if (getBalanceData == null || getBalanceData.getStatus() == AsyncTask.Status.FINISHED) {
            startImageLoading(R.id.actHomeCekSaldoLoading);
            findViewById(R.id.actHomeCekSaldoLoading).setVisibility(View.VISIBLE);
            // The three arguments are a first selector ("mobile" or "web"), the script path and
            // the POST body, which base.downloadUrl receives in that order.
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
     * Loads the balance reply, which balanceDataResponse splits on '|'.
     */
    private class GetBalanceData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            try {
                return base.downloadUrl(urls[0], urls[1], urls[2]);
            } catch (IOException e) {
                // A failed download is not thrown further. It is passed to onPostExecute as a
                // "0|message" failure reply.
                return "0|" + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            Log.v("result", result);

            findViewById(R.id.actHomeCekSaldoLoading).setVisibility(View.INVISIBLE);
            // A reply containing the checked host name or "SSL" is dropped without a message.
            // Anything else, including a "0|" failure, goes to balanceDataResponse, which shows
            // the values or offers a retry.
            if ((!result.contains("www.shopportal.example")) && (!result.contains("SSL")))
                balanceDataResponse(result);
        }
    }

    /**
     * Loads the stored bank account. onPostExecute enables Save before examining the reply, so the
     * button comes back even when the reply is dropped.
     */
    private class GetBankData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            try {
                return base.downloadUrl(urls[0], urls[1], urls[2]);
            } catch (IOException e) {
                return "0|" + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            Log.v("result", result);
            findViewById(R.id.actHomeBankAccBtnSave).setEnabled(true);
            findViewById(R.id.actHomeBankAccountLoading).setVisibility(View.INVISIBLE);
            if ((!result.contains("www.shopportal.example")) && (!result.contains("SSL")))
                bankDataResponse(result);
        }
    }

    /**
     * Builds its body from UserID and myTransStartIdx when it runs, so the offset current at that
     * moment is sent and the third execute argument is not read.
     */
    private class GetAllTrans extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            try {
                String data = "user-id=" + UserID + "&idx=" + myTransStartIdx;
                return base.downloadUrl(urls[0], urls[1], data);
            } catch (IOException e) {
                // The offset goes into field 1 so that the message lands in field 2, where the
                // failure branch of getAllTransResponse reads it. Example: offset 10 and message
                // "timeout" give "0|10|timeout".
                return "0|" + myTransStartIdx + "|" + e.getMessage();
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
     * Like GetAllTrans, it builds its own body with UserID, the product offset and the app version
     * code from base.AppVersionCode.
     */
    private class GetAllProduct extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            try{
                String postData = "user-id="+UserID+"&idx="+myProductStartIdx+"&ver="+Integer.toString(base.AppVersionCode(thisActivity));
                return base.downloadUrl(urls[0], urls[1], postData);
            } catch (IOException e) {
                return "0|" + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            findViewById(R.id.actHomeOlShopViewAllLoading).setVisibility(View.INVISIBLE);
            Log.d("debug-produk", result);
            // A failed request returns "0|" and the exception message instead of a reply. Text
            // containing this host or "SSL" is treated as a failed load and dropped silently.
            if(result.contains("www.paygate.example") || result.contains("SSL")){/*failed load*/}
            else {
                getAllProductResponse(result);
            }
        }
    }

    /**
     * Completes a voucher found through a scanned order QR. The reply goes through the same
     * getOrderStatusResult as a manual check, and isCheckBarcodeVoucher, set by
     * prepareCompleteOrderVoucher, makes it open the details at once.
     */
    private class GetCompleteOrderVoucher extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            try {
                return base.downloadUrl(urls[0], urls[1], urls[2]);
            } catch (IOException e) {
                return "0|" + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            findViewById(R.id.actHomeTransCheckOrderLoading).setVisibility(View.INVISIBLE);
            Log.v("result", result);
            EditText editText = (EditText) findViewById(R.id.actHomeCekOrderCheckerCode);
            // The code field is cleared before the reply is examined, so it is empty even when the
            // reply is dropped.
            editText.setText("");
            if ((!result.contains("www.shopportal.example")) && (!result.contains("SSL")))
                getOrderStatusResult(result);

        }
    }

    /**
     * One poll of the direct payment status. timeCheckDirectPayment starts it every ten seconds,
     * and getCheckDirectPaymentResponse acts only on a JSON reply whose success is "1".
     */
    private class GetCheckDirectPayment extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            try {
                return base.downloadUrl(urls[0], urls[1], urls[2]);
            } catch (IOException e) {
                return "0|" + e.getMessage();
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

	/**
	 * Back is handled in this order: close the navigation menu, hide the QR overlay, move from the
	 * shown page to its parent, and on page 0 apply the press-twice-to-exit rule. Parents by child
	 * index: 1 to 4 go to 0, 5 to 8 to 1, 9 to 12 to 2, 13 and 14 to 3, 15 to 4, 16 to 0, 17 to
	 * the page named by uploadType, 18 to 14, 19 to 12 and 20 to 0.
	 */
	@Override
	public void onBackPressed() {

		final ViewFlipper vf = (ViewFlipper) findViewById(R.id.actHomeVF);
		final View v = findViewById(R.id.titleBarImgMenu);
		// The menu icon's tag is "1" while the menu is open, as set by viewNavigation.
		if (v.getTag().toString().contentEquals("1")) {
			backPressCount = 0;
			v.setTag("0");
			findViewById(R.id.titleBarRelLayMenu).setVisibility(View.GONE);
		} else if (findViewById(R.id.linLayoutQRDisplay).getVisibility() == View.VISIBLE) {
			findViewById(R.id.linLayoutQRDisplay).setVisibility(View.GONE);
		} else if (vf.getDisplayedChild() > 0) {
			backPressCount = 0;
			// The generated rows of the product list (12) and transaction list (14) are removed on
			// leaving, and the list pages load again from offset 0 when reopened.
			if (currentView == 12) {
				((LinearLayout) findViewById(R.id.actHomeScrollOlShopListContainer))
						.removeAllViews();
			} else if (currentView == 14) {
				((LinearLayout) findViewById(R.id.actHomeScrollMyTransListContainer))
						.removeAllViews();
			}
			if (vf.getDisplayedChild() >= 1 && vf.getDisplayedChild() <= 4) {
				currentView = 0;
			} else if (vf.getDisplayedChild() >= 5
					&& vf.getDisplayedChild() <= 8) {
				currentView = 1;
			} else if (vf.getDisplayedChild() >= 9
					&& vf.getDisplayedChild() <= 12) {
				// Add Product (10) and Add Voucher (11) ask first, since leaving discards the
				// typed form. The return skips the page change below; the Hapus handler does it
				// instead with currentView 2, and Batal stays on the form.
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
				// Page 13 has three panels: checker, status and details. Back moves from details
				// to status and from status to checker while staying on page 13, and leaves for
				// page 3 only from the checker panel.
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
				// Page 17 returns to where the upload was opened: "transaction" came from the
				// transaction detail (18) and "onsite" from Order Complete (16). uploadType is
				// then cleared.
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
				// Leaving the direct payment page stops the polling loop, because
				// timeCheckDirectPayment tests this flag before each poll.
				checkDirectPayment = false;
				currentView = 0;
			}
			vf.setInAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.in_from_left));
			vf.setOutAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.out_to_right));
			vf.setDisplayedChild(currentView);
		} else if (backPressCount < 1) {
			backPressCount++;
			Toast.makeText(getApplicationContext(),
					"Tekan sekali lagi untuk keluar.", Toast.LENGTH_SHORT)
					.show();
		} else if (backPressCount >= 1) {
			backPressCount = 0;
			// FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing Login in the task,
			// and the EXIT extra is set to true before this Activity finishes.
			Intent homeIntent = new Intent(Dashboard.this, Login.class);
			homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			homeIntent.putExtra("EXIT", true);
			startActivity(homeIntent);
			finish();
		}

	}

	/**
	 * Entries tagged Home, Account or Order are handled by the listeners set in onCreate and are
	 * skipped here. Other tags ask base.viewMenu for an Intent, which gets the identity extras; a
	 * null Intent leads to an under-development alert.
	 */
	public void viewMenu(View view) {

		String[] views = { "Home", "Account", "Order" };
		String tag = view.getTag().toString();
		if (!Arrays.asList(views).contains(tag)) {
			Intent viewMenu = base.viewMenu(this, tag);
			if (viewMenu != null) {
				viewMenu.putExtra(FULL_NAME,
						FullName);
				viewMenu.putExtra(USER_ID, UserID);
				viewMenu.putExtra(MERCH_CODE,
						MerchCode);

				startActivity(viewMenu);
			} else {
				base.ShowAlert(Dashboard.this, "Under development",
						"This feature is coming soon!");
			}
		}

	}

	/**
	 * Toggles the navigation menu and keeps its state in the clicked view's tag, "0" closed and
	 * "1" open, which onBackPressed also reads.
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

	/**
	 * Passes the menu icon to viewNavigation, which flips the menu state, so a call from the open
	 * menu closes it. The overlay then shows the merchant name, the merchant code and a QR of
	 * qrCodeData followed by "|".
	 */
	public void displayQR(View view) {
		viewNavigation(findViewById(R.id.titleBarImgMenu));

		findViewById(R.id.linLayoutQRDisplay).setVisibility(View.VISIBLE);

		((TextView) findViewById(R.id.actQRMerchantName)).setText(FullName);
		((TextView) findViewById(R.id.actQRMerchantCode)).setText(MerchCode);

		ImageView imgQRCode = (ImageView) findViewById(R.id.imgQRCode);
		String qrString = qrCodeData + "|";
		base.generateQrCode(Dashboard.this, qrString, imgQRCode);

	}

	/**
	 * Callers set currentView before calling; this shows that child with the forward animation (in
	 * from right, out to left), while back uses the reverse pair.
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
	 * Opens page 20 with the entry form shown and the QR panel hidden, the state before a direct
	 * payment has been created.
	 */
	public void viewPageDirectPayment(View v){
		findViewById(R.id.actHomeDirectPaymentForm).setVisibility(View.VISIBLE);
		findViewById(R.id.actHomeDirectPaymentBarcode).setVisibility(View.GONE);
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

	/**
	 * Clears the product form, then binds its pickers through productOption("product") before
	 * showing page 10.
	 */
	public void viewPageAddProduct(View v) {
		currentView = 10;
		clearProductData();
		productOption("product");
		viewPage("Add Product");
	}

	public void viewPageAddVoucher(View v) {
		// currentView must be 11 before clearVoucherData, which adds the default terms rows to the
		// voucher container only when currentView is 11; with another value it has no container to
		// add them to.
		currentView = 11;
		clearVoucherData();
		productOption("voucher");
		viewPage("Add Voucher");
	}

	/**
	 * Clears the product list, resets the offset to 0 and loads the first page. The scroll
	 * listener set below loads the next page when the list reaches its end and no load is running.
	 */
	public void viewPageViewAllProduct(View v) {
		currentView = 12;
		viewPage("View All Product");

		// ScrollViewExt reports scroll changes to the listener set below, and that listener drives
		// the paging.
		ScrollViewExt scroll = (ScrollViewExt) findViewById(R.id.actHomeScrollOlShopList);
		((LinearLayout) findViewById(R.id.actHomeScrollOlShopListContainer))
			.removeAllViews();
		
		myProductStartIdx = "0";
		// The first load is skipped without network, and also while an earlier product load is
		// still running.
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
				View view = scrollView.getChildAt(scrollView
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
					// Example: offset "10" becomes "20" before the request. If that page comes
					// back empty, getAllProductResponse takes it back to "10".
					myProductStartIdx = String.valueOf(Integer
							.valueOf(myProductStartIdx) + 10);
					getAllProduct = (GetAllProduct) new GetAllProduct()
							.execute(new String[] { "mobile",
									"merchant/merchant-product-list.php", "" });
				}
			}
		});

	}

	/**
	 * Resets page 13 to its checker panel with an empty code field and hides the status, details
	 * and back controls.
	 */
	public void viewPageCheckOrder(View v) {
		currentView = 13;
		viewPage("Check Order");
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

	/**
	 * Same paging as viewPageViewAllProduct, for the merchant's transaction history: the list is
	 * cleared, the offset set to 0, and bottom scrolls add 10.
	 */
	public void viewPageViewAllTrans(View v) {
		currentView = 14;
		viewPage("View All Transaction");

		ScrollViewExt scroll = (ScrollViewExt) findViewById(R.id.actHomeScrollMyTransList);
		((LinearLayout) findViewById(R.id.actHomeScrollMyTransListContainer))
				.removeAllViews();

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
				View view = scrollView.getChildAt(scrollView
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

	/**
	 * A call from a button passes a view and marks the upload as "onsite". The transaction detail
	 * passes null after setting uploadType to "transaction" itself, so the value it set is kept.
	 */
	public void viewPageUploadProof(View v) {
		currentView = 17;
		if (v != null) {
			uploadType = "onsite";
		}
		viewPage("Upload Proof");
	}

	public void viewPageTransDetail() {
		currentView = 18;
		viewPage("Transaction Detail");
	}

	/**
	 * Builds the detail views first, because displayProductDetail creates img_qrCode. The QR then
	 * encodes qrCodeData, product id, name, shortened description, promo price and discount,
	 * joined by '|'.
	 */
	public void viewPageProductDetail() {
		currentView = 19;
		viewPage("Product Detail");
		displayProductDetail();

		String tmpDesc = prodDesc;
		// Descriptions of 100 or more characters are cut to their first 100 plus "...": a
		// 150-character description becomes 103 characters.
		if (tmpDesc.length() >= 100)
			tmpDesc = prodDesc.substring(0, 100) + "...";

		String qrString = qrCodeData + "|" + prodID + "|" + prodName + "|"
				+ tmpDesc + "|" + prodPromoPrice + "|" + prodDisc;
		base.generateQrCode(this, qrString, img_qrCode);

	}

	/**
	 * After confirmation it deletes the stored dt_login rows and starts Login in a new, cleared
	 * task, which also removes this Activity from the back stack.
	 */
	public void logout(View v) {
		new AlertDialog.Builder(Dashboard.this)
				.setMessage("Anda akan melakukan logout?")
				.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						KinerjaDB dbHelper = new KinerjaDB(Dashboard.this);

						String queryLogin = "SELECT * FROM dt_login";
						Cursor checkLogin = dbHelper.SelectQuery(queryLogin);
						if (checkLogin.getCount() > 0) {
							dbHelper.DeleteQuery("dt_login");
						}

						Intent homeIntent = new Intent(Dashboard.this,
								Login.class);
						homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(homeIntent);
						checkLogin.close();
						dbHelper.close();
					}

				}).setNegativeButton("Batal", null).setCancelable(false).show();
	}

	/**
	 * The clicked view's tag goes to the scanner as TAG_VIEW and comes back with the result, where
	 * onActivityResult uses it ("ProcessPayment" or "CekOrder") to pick the handling.
	 */
	public void scanQR(View v) {
		boolean isCameraAvailable = getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA);
		if (isCameraAvailable) {
			Intent scannerIntent = new Intent(Dashboard.this,
					ZBarScannerActivity.class);
			// 64 is the ZBar QR code symbol type
			int scanMode = 64;
			scannerIntent.putExtra(SCAN_MODES, new int[] { scanMode });
			scannerIntent.putExtra(TAG_VIEW, v.getTag().toString());
			startActivityForResult(scannerIntent, ZBAR_SCANNER_REQUEST);

		} else {
			Toast.makeText(this, "Rear Facing Camera Unavailable",
					Toast.LENGTH_SHORT).show();
		}
	}

    /**
     * Dispatches on the request code: QR scans, printer choice, Bluetooth enabling and image
     * choice. The image branch depends on uploadTarget and fileUri, set by the select*Image
     * methods before the chooser was opened.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("debug-onresult","ini data :"+requestCode+"||"+resultCode);

        switch (requestCode) {
            case ZBAR_SCANNER_REQUEST: {
                    // A scanner cancelled without a result Intent leaves nothing to read.
                    if (data == null)
                        break;
                    String view = data.getStringExtra(TAG_VIEW);
                    if (resultCode == RESULT_OK) {
                        if(view.contentEquals("ProcessPayment")){
                            String pathQR = data.getStringExtra(SCAN_RESULT);
                            // Two payload shapes are accepted. "code#name" fills the code field
                            // and clears getDataScan.
                            // "data#name#code" also keeps the first field in getDataScan. For
                            // example, "A1#Tea#C9" sets getDataScan "A1", trxName "Tea" and the
                            // code field "C9". Any other field count only shows an alert.
                            String[] transactionData = pathQR.split("#");
                            if (transactionData.length == 2) {
                                getDataScan = "";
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
                            String pathQR = data.getStringExtra(SCAN_RESULT);

                            Uri uri = Uri.parse(pathQR);
                            String tn = uri.getQueryParameter("tn");
                            // The last three characters of the "tn" query parameter become the
                            // order code. For example, tn=ORD12345 gives trxCode "345". A link
                            // without a "tn" of at least three characters is refused.
                            if (tn == null || tn.length() < 3) {
                                base.ShowAlert(this, "Data tidak ditemukan", "Silahkan coba kembali");
                            } else {
                                trxCode = tn.substring(tn.length()-3);
                                // trxCode is set first because prepareCompleteOrderVoucher puts it
                                // into its request.
                                prepareCompleteOrderVoucher();
                            }

                        }



                    } else if (resultCode == RESULT_CANCELED && data != null) {
                        String error = data.getStringExtra(ERROR_INFO);
                        if( ! TextUtils.isEmpty(error))
                            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
                    }
                break;
            }
            case REQUEST_CONNECT_DEVICE:
                // The picker returns the chosen printer's address under "DeviceAddress".
                // Connecting blocks, so it runs on a new Thread that executes run, while the
                // progress dialog stays up.
                if (resultCode == Activity.RESULT_OK) {
                    String address = data.getExtras()
                            .getString("DeviceAddress");

                    Log.v("debug-data", "Coming incoming address " + address);
                    mBluetoothDevice = mBluetoothAdapter
                            .getRemoteDevice(address);
                    mBluetoothConnectProgressDialog = ProgressDialog.show(this,
                            "Connecting...", mBluetoothDevice.getName() + " : "
                                    + mBluetoothDevice.getAddress(), true, false);
                    Thread mBlutoothConnectThread = new Thread(this);
                    mBlutoothConnectThread.start();
                }
                break;
            case REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
                    // Logs the paired devices, then opens the printer picker. Its result arrives
                    // with REQUEST_CONNECT_DEVICE and is handled by the branch above.
                    ListPairedDevices();
                    // The device list is opened with REQUEST_CONNECT_DEVICE, so its chosen address
                    // comes back to that branch above.
                    Intent connectIntent = new Intent(thisActivity, DeviceListActivity.class);
                    startActivityForResult(connectIntent, REQUEST_CONNECT_DEVICE);
                } else {
                    Toast.makeText(thisActivity, "Gagal Menyambungkan ke device", Toast.LENGTH_SHORT).show();
                }
                break;
            case CAMERA_CAPTURE_IMAGE_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
                        // A result with no Intent counts as the camera, whose picture was written
                        // to fileUri through EXTRA_OUTPUT. A result whose action is not
                        // IMAGE_CAPTURE is a gallery pick, and its content Uri is resolved to a
                        // file path.
                        boolean isCamera = true;
                        if (data != null) {
                            String action = data.getAction();
                            isCamera = action == null ? false : action.equals("android.media.action.IMAGE_CAPTURE");
                        }
                        Log.d("Debug-string", ""+data);
                        EditText txt = null;

                        // uploadTarget picks the text field that shows the chosen file name. For
                        // "product" there is no such field, and the image is uploaded straight
                        // away below.
                        if (uploadTarget.contentEquals("proof"))
                            txt = (EditText) findViewById(R.id.actHomeCompleteUploadProof);
                        else if (uploadTarget.contentEquals("logo"))
                            txt = (EditText) findViewById(R.id.actHomeProfileInputLogo);

                        if (!isCamera) {
                            // The resolved path replaces fileUri, so the later upload tasks read
                            // the picked file instead of the empty camera target.
                            String path = getRealPathFromURI(data == null ? null : data.getData());
                            fileUri = path == null ? null : Uri.parse(path);
                        }

                        // Ending here keeps the tasks from reading a null fileUri when the path
                        // could not be resolved.
                        if (fileUri == null) {
                            Toast.makeText( this,
                                    "Gagal menyimpan gambar.",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The last path segment is shown as the file name: a Uri ending in
                        // "/Pictures/IMG_1.jpg" shows "IMG_1.jpg".
                        String[] urlSplit = fileUri.toString().split("\\/");

                        if (!uploadTarget.contentEquals("product"))
                            txt.setText(urlSplit[urlSplit.length - 1]);

                        if (uploadTarget.contentEquals("product")) {
                            if (base.checkNetwork(this)) {
                                // A second image picked while an upload is running is not
                                // uploaded.
                                if (uploadTempImage == null || uploadTempImage.getStatus() == AsyncTask.Status.FINISHED) {
                                    View loading = null;
                                    View inputVar = null;
                                    View inputImage = null;
                                    View btnSave = null;
                                    int loadingImageResource = 0;

                                    // Page 10 is the product form and 11 the voucher form. The
                                    // matching loading image, add buttons and Save are locked
                                    // until UploadTempImage finishes and onPostExecute unlocks
                                    // them.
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

                                    // UploadTempImage reads fileUri on its background thread, so
                                    // fileUri has to stay as it is until the upload finishes.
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
                    if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE)
                        Toast.makeText(getApplicationContext(),
                                "Batal melakukan pengambilan gambar.",
                                Toast.LENGTH_SHORT).show();
                } else {
                    // Image capture failed, advise user
                    if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE)
                        Toast.makeText(getApplicationContext(),
                                "Gagal mengambil gambar.",
                                Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private String getRealPathFromURI(Uri uri) {
        // A null cursor, such as for a plain file Uri, falls back to the Uri's own path. Otherwise
        // the DATA column of the first row is returned, or null when there is no row or no such
        // column.
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);

        if (cursor == null) {
            return uri.getPath();
        } else {
            String path = null;
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            if (cursor.moveToFirst() && idx >= 0)
                path = cursor.getString(idx);
            cursor.close();
            return path;
        }
    }

    /**
     * Puts user-id and m=1 in front of the caller's "merchant=1&id=..." part. The JSON reply is
     * drawn by showMyTransDetail.
     */
    private class GetTransDetail extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try{
                String postData = "user-id=" + UserID+"&m=1&"+params[2];
                return base.downloadUrl(params[0],params[1],postData);
            }catch(IOException e){
                return "0|" + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            findViewById(R.id.actHomeTransactionDetailLoading).setVisibility(View.INVISIBLE);
            if (!s.contains("www.paymerchant.example") && !s.contains("SSL")) {
                showMyTransDetail(s);
            }
        }
    }

    private class SaveBankData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            try{
                return base.downloadUrl(urls[0], urls[1], urls[2]);
            } catch (IOException e) {
                return "0|" + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            findViewById(R.id.actHomeBankAccBtnSave).setEnabled(true);
            findViewById(R.id.actHomeBankAccountLoading).setVisibility(View.INVISIBLE);
            if(result.contains("www.paygate.example") || result.contains("SSL")){/*failed load*/}
            else {
                saveBankDataResponse(result);
            }
        }
    }

    /**
     * After confirmation it requires all five bank fields and posts them encoded with Uri.encode,
     * so spaces or '&' cannot break the form body. Example: a branch typed "A & B" is sent as
     * "A%20%26%20B".
     */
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

                            if (name.contentEquals("") || number.contentEquals("") || bankName.contentEquals("") || bankBranch.contentEquals("") || bankCity.contentEquals("")) {
                                base.ShowAlert(Dashboard.this, "Data tidak lengkap", "Silahkan isi setiap kolom dengan data yang benar");
                            } else {
                                // A save still running blocks a second one; the tap then does
                                // nothing.
                                if (saveBankData == null || saveBankData.getStatus() == AsyncTask.Status.FINISHED) {
                                    startImageLoading(R.id.actHomeBankAccountLoading);
                                    findViewById(R.id.actHomeBankAccBtnSave).setEnabled(false);
                                    findViewById(R.id.actHomeBankAccountLoading).setVisibility(View.VISIBLE);
                                    saveBankData = new SaveBankData();
                                    saveBankData.execute("mobile", "merchant/save-bank-account-data.php", "user-id=" + UserID + "&name=" + Uri.encode(name) + "&number=" + Uri.encode(number) + "&bank-name=" + Uri.encode(bankName) + "&bank-branch=" + Uri.encode(bankBranch) + "&bank-city=" + Uri.encode(bankCity));
                                }
                            }
                        }
                    }
                })
                .setNegativeButton("Tidak", null).show();
    }

    /**
     * "1|message" shows the message, goes back (page 7 returns to page 1) and reloads the bank
     * data so the fields show what was stored. "0|message" shows the message in a dialog. Other
     * first fields do nothing.
     */
    public void saveBankDataResponse(String result) {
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

    /**
     * Expects "1|name|number|bank|branch|city". A "-" field leaves its input as it is, so
     * "1|-|123|..." keeps the typed name and fills the number. Any other first field offers a
     * retry that starts GetBankData again.
     */
    public void bankDataResponse(String result) {
        String[] getResult = result.split("\\|");
        if (getResult[0].contentEquals("1")) {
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

    /**
     * Encodes the merchant code alone, unlike displayQR, which encodes qrCodeData followed by '|'.
     * A WriterException leaves the image unchanged and is printed to the log.
     */
    public void createQRCode() {
        ((TextView) findViewById(R.id.actQRMerchantName)).setText(FullName);
        ((TextView) findViewById(R.id.actQRMerchantCode)).setText(MerchCode);
        ImageView img = (ImageView) findViewById(R.id.imgQRCode);
        try {
            img.setImageBitmap(base.encodeAsBitmap(MerchCode));
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects "1|total sales|available balance|points" and shows the three values next to the
     * name. Any other first field, including a "0|" connection failure, offers a retry.
     */
    public void balanceDataResponse(String result) {
        String[] getResult = result.split("\\|");
        if (getResult[0].contentEquals("1")) {
            ((TextView) findViewById(R.id.actHomeBalanceTxtName)).setText(FullName);
            ((TextView) findViewById(R.id.actHomeBalanceTxtTotalSales)).setText(getResult[1]);
            ((TextView) findViewById(R.id.actHomeBalanceTxtAvailableBalance)).setText(getResult[2]);
            ((TextView) findViewById(R.id.actHomeBalanceTxtTotalPoinKPAY)).setText(getResult[3]);
        } else {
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

    /**
     * Reply layout is "1|next offset|row|row...". Each row is '#'-separated into id, name, status,
     * code, amount and date, and the status itself is "label,code". Rows are appended, so pages
     * add up in the list.
     */
    private void getAllTransResponse(String result) {
        String[] getResult = result.split("\\|");
        if (getResult[0].contentEquals("1")) {
            LinearLayout content = (LinearLayout) findViewById(R.id.actHomeScrollMyTransListContainer);
            // The server's offset replaces the local one, so the next bottom scroll adds 10 to the
            // value the server returned.
            myTransStartIdx = getResult[1];

            for (int i = 2; i < getResult.length; ++i) {
                String[] splitData = getResult[i].split("\\#");

                LinearLayout trMain = new LinearLayout(this);
                LinearLayout.LayoutParams trMainLParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                trMainLParam.setMargins(base.DPI2Pixel(this, 5), base.DPI2Pixel(this, 10), base.DPI2Pixel(this, 5), 0);
                trMain.setLayoutParams(trMainLParam);
                trMain.setOrientation(LinearLayout.HORIZONTAL);
                // viewID grows with each generated view, so the new rows get ids not used by
                // earlier rows.
                trMain.setId(++viewID);
                trMain.setTag(splitData[0]);
                trMain.setBackgroundResource(R.drawable.transaction_gray_rounded_box);
                // The row's tag holds the transaction id. A tap opens page 18 and loads that
                // transaction's detail, unless a detail load is still running.
                trMain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (base.checkNetwork(Dashboard.this)) {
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

                content.addView(trMain);

                Button cardStatus = new Button(this);
                cardStatus.setId(++viewID);
                LinearLayout.LayoutParams btnPayLParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                btnPayLParam.weight = 0.25f;
                cardStatus.setLayoutParams(btnPayLParam);
                cardStatus.setPadding(base.DPI2Pixel(this, 10), base.DPI2Pixel(this, 5), base.DPI2Pixel(this, 10), base.DPI2Pixel(this, 5));

                // Status code 5 gives a yellow badge reading UPLOAD; label "Batal" or code 0 gives
                // red; the rest are green and show the label in capitals. Example: "Dikirim,3"
                // shows a green DIKIRIM.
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
            // A failure on the first page shows the message from field 2 and leaves the page. On a
            // later page it takes back the 10 added by the scroll, so the next bottom scroll asks
            // for the same offset again.
            if (Integer.valueOf(myTransStartIdx) == 0) {
                base.ShowAlert(this, "Informasi", getResult[2]);
                onBackPressed();
            } else {
                myTransStartIdx = "" + (Integer.valueOf(myTransStartIdx) - 10);
            }
        }
    }

	private class GetOrderStatus extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			try {
				return base.downloadUrl(urls[0], urls[1], urls[2]);
			} catch (IOException e) {
				// The exception message is returned as a "0|message" failure reply, so
				// onPostExecute shows it like a server refusal.
				return "0|" + e.getMessage();
			}
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {
			findViewById(R.id.actHomeTransCheckOrderLoading).setVisibility(View.INVISIBLE);
			Log.v("result", result);
			EditText checkerCode = (EditText) findViewById(R.id.actHomeCekOrderCheckerCode);
			checkerCode.setText("");
			if (!result.contains("www.merchant-pay.example") && !result.contains("SSL")) {
				getOrderStatusResult(result);
			}
		}
	}

	/**
	 * Reply layout is "1|item|item...", each item split on '»'. The tap handler reads fields 0 to
	 * 19. Items are laid out two per row: odd iterations start a new row, and an odd item count
	 * gets an invisible filler so the last card keeps half the width.
	 */
	private void getAllProductResponse(String result) {
		String[] productResult = result.split(Pattern.quote("|"));
		if (productResult[0].contentEquals("1")) {
			LinearLayout container = (LinearLayout) findViewById(R.id.actHomeScrollOlShopListContainer);
			LinearLayout rowLayout = null;
			// iter starts at 1 because field 0 is the status.
			for (int iter = 1; iter < productResult.length; iter++) {
				final String[] productData = productResult[iter].split(Pattern.quote("»"));
				Log.d("debug-data", productResult[iter] + "stop|" + "ini 16:" + productData[16] + "|" + "ini 17:" + productData[17]
						+ "|" + "ini 18:" + productData[18]);
				// Example: with three items, items 1 and 3 open rows, item 2 joins the first row
				// and the filler completes the second.
				if (iter % 2 == 1) {
					rowLayout = new LinearLayout(this);
					LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					rowLayoutParams.setMargins(base.DPI2Pixel(this, 5), base.DPI2Pixel(this, 10),
							base.DPI2Pixel(this, 5), 0);
					rowLayout.setLayoutParams(rowLayoutParams);
					rowLayout.setOrientation(LinearLayout.HORIZONTAL);

					container.addView(rowLayout);
				}

				LinearLayout itemLayout = new LinearLayout(this);
				LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.MATCH_PARENT);
				itemLayoutParams.weight = 0.5f;
				itemLayoutParams.setMargins(base.DPI2Pixel(this, 5), base.DPI2Pixel(this, 10), base.DPI2Pixel(this, 5),
						0);
				itemLayout.setLayoutParams(itemLayoutParams);
				itemLayout.setOrientation(LinearLayout.VERTICAL);
				viewID++;
				itemLayout.setId(viewID);
				rowLayout.setBackgroundColor(Color.WHITE);
				itemLayout.setOnClickListener(new View.OnClickListener() {
					@SuppressLint("DefaultLocale")
					@Override
					public void onClick(View v) {
						// Each listener captures its own productData array, so the prod* fields take
						// the values of the tapped item only.
						prodID = productData[0];
						prodCode = productData[1];
						Spanned spanned = Html.fromHtml(productData[2]);
						prodName = spanned.toString();
						prodDesc = productData[3];
						prodFacility = productData[4];
						prodIsPromo = productData[5];
						prodPromoEnd = productData[6];
						prodUnitPrice = productData[7];
						prodPromoPrice = productData[8];
						prodStock = productData[9];
						prodBuyLimit = productData[10];
						prodImage = productData[11];
						prodMerchant = productData[12];
						prodMerchAddress = productData[13];
						prodRecomm = productData[14];
						prodTNC = productData[15];
						prodValBy = Integer.valueOf("0" + productData[16]);
						prodSold = productData[17];
						prodVar = productData[18];
						prodDisc = productData[19];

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
				// productData[11] appended to base.webURL.
				new DownloadImage(imageView).execute(base.webURL + productData[11], "product");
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
				txtName.setText(Html.fromHtml("<b>" + productData[2] + "</b>"));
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
				// The card shows productData[8], the promo price, not the unit price in
				// productData[7].
				txtPrice.setText("IDR " + base.numberFormat(productData[8]));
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
				txtOrder.setText("Terjual: " + productData[17]);
				infoContainer.addView(txtOrder);

				// Field 6 is the promo end text; "-" leaves the card without a promo line.
				if (!(productData[6].contentEquals("-"))) {
					TextView txtPromo = new TextView(this);
					viewID++;
					txtPromo.setId(viewID);
					LinearLayout.LayoutParams txtPromoParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					txtPromo.setLayoutParams(txtPromoParams);
					txtPromo.setTextColor(getResources().getColor(R.color.gray));
					txtPromo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					txtPromo.setText(productData[6]);
					infoContainer.addView(txtPromo);
				}
			}
			// productResult.length - 1 is the item count; an even count fills every row.
			if ((productResult.length - 1) % 2 == 0) {
				Log.v("data", "genap");
			} else {
				// odd item count: pad the last row with an invisible placeholder
				LinearLayout itemLayout2 = new LinearLayout(this);
				LinearLayout.LayoutParams itemLayoutParams2 = new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.MATCH_PARENT);
				itemLayoutParams2.weight = 0.5f;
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
			// Same offset rollback as getAllTransResponse, but the message is read from field 1
			// here.
			if (Integer.valueOf(myProductStartIdx).intValue() == 0) {
				base.ShowAlert(Dashboard.this, "Informasi", productResult[1]);
				Dashboard.this.onBackPressed();
			} else {
				myProductStartIdx = String.valueOf(Integer.valueOf(myProductStartIdx).intValue() - 10);
			}
		}
	}

	/**
	 * Sends the typed code with the merchant code. isCheckBarcodeVoucher false makes
	 * getOrderStatusResult show the status panel and wait for a tap before the details.
	 */
	public void prepareCheckOrder(View view) {
		EditText elTrxCode = (EditText) findViewById(R.id.actHomeCekOrderCheckerCode);
		String strTrx = "" + elTrxCode.getText().toString();
		if (!strTrx.contentEquals("")) {
			if (base.checkNetwork(this)
					&& (getOrderStatus == null || getOrderStatus.getStatus() == Status.FINISHED)) {
				startImageLoading(R.id.actHomeTransCheckOrderLoading);
				findViewById(R.id.actHomeTransCheckOrderLoading).setVisibility(
						View.VISIBLE);

				// trxCode keeps the typed code so getOrderStatusResult can show it in capitals.
				trxCode = strTrx;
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


	/**
	 * Uses trxCode set by the scan branch of onActivityResult. Setting isCheckBarcodeVoucher makes
	 * getOrderStatusResult open the details directly.
	 */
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

	/**
	 * Expects "1|order", the order split on '#'. Fields used are 3 name, 4 product, 7 amount, 11
	 * status, 13 use date and 14 a notice. Status "Selesai" shows a red SELESAI, "Dikirim" an
	 * orange PAID, and other statuses a green circle with the text in capitals. Other replies show
	 * field 1 as a message.
	 */
	public void getOrderStatusResult(String result) {
		Log.d("Debug-string", result);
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

			// orderData is final so the status panel's click listener can pass it to
			// getOrderStatusCheckStatus later.
			final String[] orderData = resultOrderStatus[1].split(Pattern.quote("#"));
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

			// A notice other than "-" in field 14 is shown as an alert.
			if (!(orderData[14].contentEquals("-"))) {
				base.ShowAlert(Dashboard.this, "Order", orderData[14]);
			}
			// A scan check skips the status panel and shows the details at once.
			if (isCheckBarcodeVoucher) {
				getOrderStatusCheckStatus(orderData);
			}
		} else {
			base.ShowAlert(this, "Cek Order", resultOrderStatus[1]);
		}
	}

	/**
	 * Swaps the status panel for the details panel; onBackPressed on page 13 reverses this. The
	 * use date line is shown only when field 13 is not "-", and hidden otherwise so an earlier
	 * order's date does not remain.
	 */
	public void getOrderStatusCheckStatus(final String[] orderData) {
		findViewById(R.id.actHomeCekOrderLinearStatus).setVisibility(
				View.GONE);
		findViewById(R.id.actHomeCekOrderLinearDetails).setVisibility(
				View.VISIBLE);

		TextView elName = (TextView) findViewById(R.id.actHomeCekOrderDetailsName);
		elName.setText(orderData[3]);
		TextView elProduct = (TextView) findViewById(R.id.actHomeCekOrderDetailsInfo);

		elProduct.setText(Html.fromHtml("<b>" + orderData[4] + "</b>"));

		TextView elAmount = (TextView) findViewById(R.id.actHomeCekOrderDetailsAmount);
		elAmount.setText("Jumlah Order: " + orderData[7]);
		if (!orderData[13].equals("-")) {
			TextView elDateComplete = (TextView) findViewById(R.id.actHomeCekOrderDetailsDateComplete);
			elDateComplete.setVisibility(View.VISIBLE);
			elDateComplete.setText("Tanggal Pemakaian: \n "
					+ orderData[13]);
		} else {
			TextView elDateComplete = (TextView) findViewById(R.id.actHomeCekOrderDetailsDateComplete);
			elDateComplete.setVisibility(View.GONE);
		}
	}


	/**
	 * Needs network, an amount and trxName, which a scanned payment QR fills. Confirmation clears
	 * the inputs, fills the token page with the amount and merchant name and opens it. The amount
	 * is kept in trxValue for the later request.
	 */
	public void prepareProcessPayment(View view) {
		EditText ElVal = (EditText) findViewById(R.id.actHomeProcessPaymentValue);
		String strVal = "" + ElVal.getText().toString();

		if (base.checkNetwork(this)) {
			if ((strVal.contentEquals("") || trxName
					.contentEquals(""))) {
				base.ShowAlert(this, "Data tidak lengkap", "Setiap kolom harus diisi.");
			} else {
				trxValue = strVal;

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
										// A "KARD" scan asks for the user's PIN instead of a
										// token. Only the wording differs on this page;
										// GetProcessPayment reads getDataScan again to pick the
										// request type.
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


	/**
	 * Keeps the typed token or PIN in trxToken and asks a last confirmation before
	 * startProcessPayment. An empty input gives a PIN or token message depending on getDataScan.
	 */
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
										// trxID is cleared so an id from an earlier payment is not
										// kept before this reply sets a new one.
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


	/**
	 * GetProcessPayment builds its own body from the trx* fields, so the third argument is empty.
	 */
	public void startProcessPayment() {
		if (base.checkNetwork(this)
				&& (getProcessPayment == null || getProcessPayment.getStatus() == Status.FINISHED)) {
			startImageLoading(R.id.actHomeProcessPaymentTokenLoading);
			findViewById(R.id.actHomeProcessPaymentTokenLoading)
					.setVisibility(View.VISIBLE);

			getProcessPayment = (GetProcessPayment) new GetProcessPayment()
					.execute(new String[]{"web",
							"merchant-customer-chkout.php", ""});
		}
	}

	/**
	 * "1|...|code|id" opens Order Complete with the code from field 2, keeps the id from field 3
	 * in trxID for an on-site receipt upload and clears trxName. "0|message" shows the failure.
	 * The token field is cleared in either case.
	 */
	public void getProcessPaymentResult(String result) {
		EditText elToken = (EditText) findViewById(R.id.actHomeProcessPaymentTokenInputToken);
		elToken.setText("");

		String[] resultPayment = result.split(Pattern.quote("|"));
		if (resultPayment[0].contentEquals("0")) {
			base.ShowAlert(Dashboard.this, "Gagal Melakukan Pembayaran",
					resultPayment[1]);
		} else if (resultPayment[0].contentEquals("1")) {
			viewPageOrderComplete();
			((TextView) findViewById(R.id.actHomeCompleteTransactionNumber))
					.setText("Kode Transaksi #" + resultPayment[2]);
			trxName = "";
			trxID = resultPayment[3];
		}
	}

	/**
	 * Only the amount is checked here; the description is encoded with Uri.encode and may be
	 * empty.
	 */
	public void prepareCreateDirectPayment(View view) {
		EditText ElVal = (EditText) findViewById(R.id.actHomeDirectPaymentNominal);
		EditText ElDesc = (EditText) findViewById(R.id.actHomeDirectPaymentDesc);
		String strVal = "" + ElVal.getText().toString();
		String strDesc = "" + ElDesc.getText().toString();
		if (strVal.contentEquals("")) {
			base.ShowAlert(Dashboard.this, "Data tidak lengkap", "Nominal dan Keterangan Harus diisi");
		} else {
			if (base.checkNetwork(this)
					&& (getCreateDirectPayment == null || getCreateDirectPayment.getStatus() == Status.FINISHED)) {
				startImageLoading(R.id.actHomeDirectPaymentLoading);
				getCreateDirectPayment = (GetCreateDirectPayment) new GetCreateDirectPayment()
						.execute(new String[]{"mobile", "merchant/create-direct-payment.php",
								"nominal=" + strVal + "&desc=" + Uri.encode(strDesc) + "&user-id=" + UserID});
			}
		}
	}

	// polls the payment status every 10 seconds while checkDirectPayment is set
	public void timeCheckDirectPayment(final String codeQR) {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// Each tick cancels a check still in flight, starts a new one and schedules the
				// next tick. The flag is tested before anything runs, so clearing it ends the
				// chain at the next tick.
				if (checkDirectPayment) {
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

	/**
	 * A JSON reply with success "1" stops polling, resets the form and offers to print the same
	 * JSON as a receipt. Other replies, including non-JSON "0|" text that fails to parse, leave
	 * polling running.
	 */
	private void getCheckDirectPaymentResponse(String result) {
		try {
			JSONObject jObject = new JSONObject(result);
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
								// printStruk gets the whole JSON reply; its data object supplies
								// the receipt fields.
								printStruk(result);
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

	/**
	 * Draws the payment code as a QR bitmap; a WriterException leaves the image as it was.
	 */
	public void createBarcodeDirectPayment(String code) {
		ImageView barcodeDirectPayment = (ImageView) findViewById(R.id.actDirectPaymentImgQRCode);
		try {
			Bitmap bitmap = base.encodeAsBitmap(code);
			barcodeDirectPayment.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	/**
	 * uploadTarget tells onActivityResult where the picked image goes: "proof", "product" or
	 * "logo".
	 */
	public void selectProofImage(View view) {
		uploadTarget = "proof";
		selectImage(null);
	}
	
	/**
	 * uploadOpt is the clicked view's tag, "product" or "voucher", and picks the image container
	 * in addNewProductImage.
	 */
	public void selectProductUploadImage(View v)
	{
		uploadOpt = v.getTag().toString();
		uploadTarget = "product";
		selectImage(null);
	}
	
	public void selectProfileLogoImage(View v)
	{
		uploadTarget = "logo";
		selectImage(null);
	}
	
	/**
	 * Creates fileUri as the camera target first, then offers a chooser with a gallery pick plus
	 * one capture Intent per camera app, each told to write its picture to fileUri.
	 */
	public void selectImage(View v)
	{
		fileUri = base.getOutputMediaFileUri(1);
	    final List<Intent> cameraInten = new ArrayList<Intent>();
		final Intent captureInten = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		final PackageManager packageManager = getPackageManager();
		// Each camera app that answers ACTION_IMAGE_CAPTURE gets its own explicit Intent, so it
		// shows as a separate entry in the chooser.
		final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureInten, 0);
		for (ResolveInfo r : listCam) {
			final String packageName = r.activityInfo.packageName;
			Intent intent = new Intent(captureInten);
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
 
		// The result of this chooser comes back with CAMERA_CAPTURE_IMAGE_REQUEST_CODE.
		startActivityForResult(chooserInten, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
	}
	
	/**
	 * Requires a file name in the proof field, which onActivityResult fills after a pick. It then
	 * uploads fileUri with trxID through SendConfirmationProof, with the button disabled until the
	 * task finishes.
	 */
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
	
	/**
	 * Success JSON hides the upload row, offers to print the reply and returns to the page that
	 * opened the upload, then clears uploadType and the trx* values for the next payment. A
	 * failure shows the server message, and a non-JSON reply is only logged.
	 */
	public void sendConfirmationProof(String result)
	{
		((EditText)findViewById(R.id.actHomeCompleteUploadProof)).setText("");
		try 
		{
			final JSONObject json = new JSONObject(result);
			if(json.getString("success").equals("1"))
			{
				findViewById(R.id.actHomeCompleteTransactionUpload).setVisibility(View.INVISIBLE);
				new AlertDialog.Builder(thisActivity)
				.setTitle("Berhasil")
				.setMessage(Html.fromHtml(json.getString("message")))
				.setPositiveButton("Print", new DialogInterface.OnClickListener() {

			        public void onClick(DialogInterface dialog, int which) {
			        	printStruk(result);
			        }
			     })
				.setNegativeButton("OK", new DialogInterface.OnClickListener() {

			        public void onClick(DialogInterface dialog, int which) {
			        	
			        }
			     })
				.setCancelable(false)
			    .show();
				
				if(uploadType.contentEquals("transaction"))
					viewPageViewAllTrans(null);
				else if(uploadType.contentEquals("onsite"))
					onBackPressed();
				
				// Cleared only after the navigation above, because onBackPressed on page 17 reads
				// uploadType to choose its target.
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
	
	/**
	 * Builds page 18 from JSON with result "1": number heading, an image column and one text
	 * column per item, recipient and address, a status button and, for "Selesai", a print button.
	 * Result "0" shows the message and goes back to page 14; a parse error is only logged.
	 */
	private void showMyTransDetail(String result)
	{
		try 
		{
			final JSONObject json = new JSONObject(result);
			if(json.getString("result").contentEquals("1"))
			{
				JSONObject jObj = json.getJSONObject("data");
				LinearLayout ll = (LinearLayout) findViewById(R.id.actHomeLinearTransDetailContent);
				ll.removeAllViews();
				
				TextView tv = new TextView(this);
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
				// this one RelativeLayout, each below the one before.
				rlLp.weight = 0.4f;
				// Weights 0.4 and 0.6 split the row 40/60 when there is one item.
				rl.setLayoutParams(rlLp);
				// An opaque grey; with the 1dp padding below it shows as a thin frame around the
				// image.
				rl.setBackgroundColor(0xffa9a9a9);
				rl.setPadding(base.DPI2Pixel(this,1),base.DPI2Pixel(this,1),base.DPI2Pixel(this,1),base.DPI2Pixel(this,1));
				rl.setGravity(Gravity.CENTER_HORIZONTAL);
				llC.addView(rl);
				
				JSONArray jArrayItems = jObj.getJSONArray("items");
				for(int i=0;i<jArrayItems.length();i++)
				{
					JSONObject jObjItem = jArrayItems.getJSONObject(i);
					ImageView iv = new ImageView(this);
					iv.setId(++viewID);
					RelativeLayout.LayoutParams ivLp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, base.DPI2Pixel(this,90));
					// From the second image on, each image is placed below the previous child of
					// rl; child i - 1 is the image added on the previous pass.
					if(i > 0)
						ivLp.addRule(RelativeLayout.BELOW, rl.getChildAt(i - 1).getId());
					iv.setLayoutParams(ivLp);
					iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					iv.setBackgroundColor(getResources().getColor(R.color.white));
					new DownloadImage(iv).execute(base.webURL+jObjItem.getString("image"),"product");
					rl.addView(iv);
					
					TextView tvCItems = new TextView(this);
					tvCItems.setId(++viewID);
					LinearLayout.LayoutParams tvCItemsLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
					tvCItemsLp.weight = 0.6f;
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
				// An empty partner_name means a direct buyer; otherwise the partner name and its
				// order reference are shown.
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
				rlSt.setBackgroundColor(0xffa9a9a9);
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
				llBtnF.setGravity(Gravity.CENTER_HORIZONTAL+Gravity.CENTER_VERTICAL);
				llSt.addView(llBtnF);
				
				final JSONObject jObjStatus = jObj.getJSONObject("transaction_status");
				
				Button b = new Button(this);
				b.setId(++viewID);
				b.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				b.setPadding(base.DPI2Pixel(this,10),base.DPI2Pixel(this,10),base.DPI2Pixel(this,10),base.DPI2Pixel(this,10));
				// Status 5 gives a yellow button that opens the receipt upload; 4, 6 and 8 give
				// red; other statuses are green and show the description in capitals.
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
				
				b.setTextColor(Color.WHITE);
				b.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				b.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
				b.setTag(jObj.getString("transaction_id"));
				if(jObjStatus.getString("status").contentEquals("5"))
				{
					b.setText("UPLOAD");
					b.setOnClickListener(new View.OnClickListener() {
				        public void onClick(View v) {
				        	// The button tag holds transaction_id. It becomes trxID for
				        	// SendConfirmationProof, and uploadType "transaction" makes back and
				        	// success return to this page.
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
				btnPrint.setTextColor(Color.WHITE);
				btnPrint.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				btnPrint.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
				btnPrint.setBackgroundResource(R.drawable.bg_btn_print);
				btnPrint.setText("print".toUpperCase());
				btnPrint.setOnClickListener(new View.OnClickListener() {
			        public void onClick(View v) {
			        	printStruk(result);
			        }
			    });
				// The print button is added only when the status description is "Selesai", and it
				// prints from the same JSON reply.
				if(jObjStatus.getString("description").equals("Selesai"))
					ll.addView(btnPrint);
			}
			else if(json.getString("result").contentEquals("0"))
			{
				base.ShowAlert(this,"Informasi",json.getString("message"));
				onBackPressed();
			}
		}
		catch (Exception e) 
		{
			Log.d("Debug-Json",e.getMessage());
		}
	}
	
	/**
	 * Builds the form in code on each call and fills it from the ctc* draft, with FullName as the
	 * default name. An incomplete form or a missing network reopens the dialog with the typed
	 * text, because Send copies the fields back into the draft before checking.
	 */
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
		// The draft now lives in the fields, so it is cleared here; Send copies the fields back
		// and Cancel leaves it empty.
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
	        	// All four fields are required; showContact(null) opens a fresh dialog filled from
	        	// the draft just saved.
	        	if(ctcName.contentEquals("")||ctcEmail.contentEquals("")||ctcTitle.contentEquals("")||ctcMsg.contentEquals(""))
	        	{
	        		showContact(null);
	        		base.ShowAlert(Dashboard.this,"Data tidak lengkap","Semua kolom wajib diisi");
	        	}
	        	else
	        	{
	        		if(base.tryNetwork(Dashboard.this))
	        		{
	        			if(sendContact == null || sendContact.getStatus() == AsyncTask.Status.FINISHED)
	    				{
	    					// SendContact reads the ctc* fields set just above on its background
	    					// thread.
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
		// "1" shows success, and "0" or a "0|..." connection failure shows the error.
		if(result.startsWith("0"))
			base.ShowAlert(this,"Error","Pengiriman email gagal! Silahkan hubungi admin mengenai kesalahan ini.");
		else if(result.contentEquals("1"))
			base.ShowAlert(this,"Berhasil dikirim","Email Anda akan segera diproses.");
	}
	
	// for AsyncTask
	private class GetProfileData extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
           
            try {
                return base.downloadUrl(urls[0], urls[1], urls[2]);
           } catch (IOException e) {
               // A failed request comes back as "0|" and the exception message instead of a
               // response body, which profileDataResponse treats as a failed load.
               return "0|" + e.getMessage();
           }
       }
		
		@Override
       protected void onPostExecute(String response) {
			findViewById(R.id.actHomeProfileBtnSave).setEnabled(true);
			findViewById(R.id.actHomeProfileLoading).setVisibility(View.INVISIBLE);
			
			if(!response.contains("www.shop-portal.example") && !response.contains("SSL")) {
				profileDataResponse(response);
			}
       }
	}
	
	/**
	 * Rebuilds page 19 from the prod* fields: image and discount on the left; name, prices, stock,
	 * sold count and promo end on the right; then description, facilities, terms, merchant address
	 * and an empty QR image view. Fields equal to "-" are left out.
	 */
	private void displayProductDetail() {
		RelativeLayout detailLayout = (RelativeLayout)findViewById(R.id.actHomeProductDetailRelative);
		detailLayout.removeAllViews();
		
		String promoPrice = "0", normalPrice = "0";
		double discount = 0;
		// For a promo the discount is the percentage off the unit price, rounded up. Example: unit
		// 10000 and promo 7500 give 25%, and 9999 with 7000 give 29.99..., shown as 30%. A
		// non-promo item keeps discount 0, so no discount label is added.
		if(prodIsPromo.contentEquals("0")) {
			promoPrice = prodPromoPrice;
		} else if(prodIsPromo.contentEquals("1")) {
			normalPrice = prodUnitPrice;
			promoPrice = prodPromoPrice;
			discount = (((double)(Integer.valueOf(normalPrice) - Integer.valueOf(promoPrice)) / Integer.valueOf(normalPrice)) * 100d);
			discount = Math.ceil(discount);
		}
		
		LinearLayout mainLayout = new LinearLayout(this);
    	// setId(viewID + 1) followed by viewID++ gives the same id as the ++viewID used elsewhere.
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
    	TableRow.LayoutParams imageLayoutParams = new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT);
    	imageLayoutParams.weight = 0.4f;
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
    	
    	new DownloadImage(productImage).execute(new String[] { base.webURL + prodImage, "product" });
    	imageFrame.addView(productImage);
    	
    	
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
    	rightLayoutParams.weight = 0.6f;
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
    	
    	TextView priceLbl = new TextView(this);
    	priceLbl.setId(viewID + 1);
    	viewID++;
    	priceLbl.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    	priceLbl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    	priceLbl.setTypeface(Typeface.DEFAULT_BOLD);
    	
    	if(prodIsPromo.contentEquals("1")) {
    		// Both branches show promoPrice, taken from prodPromoPrice in either case; only the
    		// non-promo line adds the "Harga:" label.
    		priceLbl.setText(Html.fromHtml("<font color=\"#FF7E00\">IDR " + NumberFormat.getInstance().format(Integer.valueOf(promoPrice)) + "</font>"));
    	} else if(prodIsPromo.contentEquals("0")) {
    		priceLbl.setText(Html.fromHtml("<font color=\"black\">Harga: </font><font color=\"#FF7E00\">IDR " + NumberFormat.getInstance().format(Integer.valueOf(promoPrice)) + "</font>"));
    	}
    	
    	rightLayout.addView(priceLbl);
    	
    	// STOCK
    	if(Integer.valueOf(prodStock) > 0) {
    		TextView stockLbl = new TextView(this);
    		stockLbl.setId(viewID + 1);
    		viewID++;
    		stockLbl.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    		stockLbl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    		stockLbl.setText(Html.fromHtml("<font color=\"red\">Tersedia: " + NumberFormat.getInstance().format(Integer.valueOf(prodStock)) + "</font>"));
    		rightLayout.addView(stockLbl);
    	}
    	
    	
    	// SOLD
    	if(Integer.valueOf(prodSold) > 0) {
	    	TextView soldLbl = new TextView(this);
	    	soldLbl.setId(viewID + 1);
	    	viewID++;
	    	soldLbl.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	    	soldLbl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
	    	soldLbl.setText(Html.fromHtml("<font color=\"lightgray\">Terjual: " + NumberFormat.getInstance().format(Integer.valueOf(prodSold)) + "</font>"));
	    	rightLayout.addView(soldLbl);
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
        	
        	// Terms come as one '#'-separated text and are shown one per line with a "* " prefix.
        	// Example: "A#B" becomes "* A<br>* B".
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
        	mainLayout.addView(merchAddressLbl);
    	}
    	   			
    	LinearLayout qrFrame = new LinearLayout(this);
    	qrFrame.setOrientation(LinearLayout.VERTICAL);
    	qrFrame.setId(viewID + 1);
    	viewID++;
    	qrFrame.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    	mainLayout.addView(qrFrame);
    	
    	// Kept in img_qrCode for viewPageProductDetail, which draws the QR into it after this
    	// method returns.
    	img_qrCode = new ImageView(this);
    	img_qrCode.setId(viewID + 1);
    	viewID++;
    	LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    	img_qrCode.setLayoutParams(imgParams);
    	img_qrCode.setScaleType(ImageView.ScaleType.FIT_XY);
    	img_qrCode.setAdjustViewBounds(true);
    	qrFrame.addView(img_qrCode);
    	           	
	}

	/**
	 * Choosing a province stores its ID, clears the city choice and loads the cities of that
	 * province into CityID and CityName (columns 0 and 2 of dt_city), so selectCity offers only
	 * those cities.
	 */
	public void selectProvince() {
		new AlertDialog.Builder(this)
			.setTitle("Pilih Provinsi")
			.setItems(ProvinceName, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					selectedProvince = ProvinceID[which];
					selectedCity = null;
					
					// Set to null first, so a province without cities leaves selectCity refusing
					// instead of showing the previous province's list.
					CityID = null;
					CityName = null;
					
					((TextView)findViewById(R.id.actHomeProfileInputProvince)).setText(ProvinceName[which]);
					((TextView)findViewById(R.id.actHomeProfileInputCity)).setText("");
					
					KinerjaDB kinerjadb = new KinerjaDB(Dashboard.this);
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
	 * Needs a province first: CityName is null until selectProvince or profileDataResponse has
	 * loaded the cities.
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
	
	/**
	 * The ImageView's drawable has to be an AnimationDrawable; this starts its frames, and callers
	 * make the view visible themselves.
	 */
	private void startImageLoading(int id) {
		ImageView imageView = (ImageView) this.findViewById(id);
		AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getDrawable();
		frameAnimation.start();
	}

	public void checkOrderBack(View view) {		
		onBackPressed();
	}
	
	/**
	 * Expects '|'-separated fields with "1" first: 2 name, 3 address, 5 province, 6 city, 7 postal
	 * code, 8 phone, 10 website, 11 email, 13 other email, 14 logo, 16 Facebook, 18 BB, 20 Line
	 * and 22 WhatsApp, with switch flags at 9, 12, 15, 17, 19, 21 and 23. A "-" text leaves its
	 * field unchanged. Other replies offer a retry.
	 */
	public void profileDataResponse(String response) {
		String[] output = response.split("\\|");

		// Result
		final String resStatus = output[0];
		
		if(resStatus.contentEquals("1")) {
			// Name
			if(!output[2].contentEquals("-")) {
				((EditText) findViewById(R.id.actHomeProfileInputName)).setText(output[2]);
			}

			// Address
			if(!output[3].contentEquals("-")) {
				((EditText) findViewById(R.id.actHomeProfileInputAddress)).setText(output[3]);
			}
			
			long idx = 0;
			
			// Province
			if(!output[5].contentEquals("-")) {
				// The province ID is looked up in ProvinceID, loaded in onCreate. Its cities are
				// loaded as in selectProvince, before the city lookup below needs CityID.
				idx = base.findArrayId(ProvinceID, output[5]);
				((TextView) findViewById(R.id.actHomeProfileInputProvince)).setText(ProvinceName[(int)idx]);
				selectedProvince = output[5];
				
				KinerjaDB kinerjadb = new KinerjaDB(Dashboard.this);
				Cursor c = kinerjadb.SelectQuery("SELECT * FROM dt_city WHERE province_id='" + ProvinceID[(int)idx] + "'");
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
				// Uses CityID filled by the province block above in this call.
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
			
			// A flag other than "1" turns the switch on, so "0" at index 9 turns on the shop
			// switch. This method only turns switches on, never off.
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
			
			// The WhatsApp switch tests for "-" instead of "1", so any value other than "-" turns
			// it on; the logo switch below does the same.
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
						if(getProfileData == null || getProfileData.getStatus() == AsyncTask.Status.FINISHED) {
							startImageLoading(R.id.actHomeProfileLoading);
							findViewById(R.id.actHomeProfileLoading).setVisibility(View.VISIBLE);
							findViewById(R.id.actHomeProfileBtnSave).setEnabled(false);
							
							getProfileData = (GetProfileData) new GetProfileData().execute("web", "merchant/components/profile-data.php", "m=1" + "&user-id=" + UserID);
						}
					}
				})
				.show();
		}
	}
    /**
     * After confirmation it checks the required fields in order and reports the first empty one.
     * The three password fields are among them, so a profile save includes the old password.
     * SaveProfileData then reads the whole form on its thread.
     */
    public void prepareSaveProfileData( View view )
    {
        new AlertDialog.Builder(this)
                .setTitle("Konfirmasi")
                .setMessage("Apakah anda yakin telah memasukkan data dengan benar?")
                .setCancelable(false)
                .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (base.checkNetwork(Dashboard.this)) {
                            if( readET(R.id.actHomeProfileInputName).contentEquals("") )
                            {
                                base.ShowAlert(Dashboard.this, "Data tidak lengkap", "Nama Perusahaan harus diisi");
                            }
                            else if( readET(R.id.actHomeProfileInputAddress).contentEquals("") )
                            {
                                base.ShowAlert(Dashboard.this, "Data tidak lengkap", "Alamat Perusahaan harus diisi");
                            }
                            else if( readET(R.id.actHomeProfileInputPhone).contentEquals("") )
                            {
                                base.ShowAlert(Dashboard.this, "Data tidak lengkap", "Nomor Telepon harus diisi");
                            }
                            else if( readET(R.id.actHomeProfileInputEmail).contentEquals("") )
                            {
                                base.ShowAlert(Dashboard.this, "Data tidak lengkap", "Email utama harus diisi");
                            }
                            else if( readET(R.id.actHomeProfileInputOldPass).contentEquals("") )
                            {
                                base.ShowAlert(Dashboard.this, "Data tidak lengkap", "Password lama harus diisi");
                            }
                            else if( readET(R.id.actHomeProfileInputNewPass).contentEquals("") )
                            {
                                base.ShowAlert(Dashboard.this, "Data tidak lengkap", "Password baru harus diisi");
                            }
                            else if( readET(R.id.actHomeProfileInputConfirmPass).contentEquals("") )
                            {
                                base.ShowAlert(Dashboard.this, "Data tidak lengkap", "Konfirmasi Password harus diisi");
                            }
                            else if( selectedCity == null )
                            {
                                base.ShowAlert(Dashboard.this, "Data tidak lengkap", "Kota harus dipilih");
                            }
                            else if( selectedProvince == null )
                            {
                                base.ShowAlert(Dashboard.this, "Data tidak lengkap", "Provinsi harus dipilih");
                            }
                            else
                            {
                                if( saveProfileData == null || saveProfileData.getStatus() == AsyncTask.Status.FINISHED )
                                {
                                    Log.v("saving", "1");
                                    startImageLoading(R.id.actHomeProfileLoading);
                                    findViewById(R.id.actHomeProfileLoading).setVisibility(View.VISIBLE);
                                    findViewById(R.id.actHomeProfileBtnSave).setEnabled(false);
                                    saveProfileData = (SaveProfileData) new SaveProfileData().execute("web", "merchant/components/profile-validate.php", "");
                                }
                            }

                        }
                    }
                })
                .setNegativeButton("Tidak", null)
                .show();
    }

    private String readET(int id)
    {
        return "" + ((EditText)findViewById(id)).getText().toString();
    }

    private String readTV(int id)
    {
        return "" + ((TextView)findViewById(id)).getText().toString();
    }
    /**
     * Switch state as "1" or "0", the form value SaveProfileData sends for each display switch.
     */
    private String readSwitch(int id)
    {
        if( ((Switch)findViewById(id)).isChecked() )
        {
            return "1";
        }
        else
        {
            return "0";
        }
    }
    /**
     * "1|message" shows the message, goes back (page 6 returns to page 1) and reloads the profile.
     * "0|message" shows it in a dialog. Other first fields do nothing.
     */
    public void saveProfileDataResponse( String response )
    {
        final String[] resp = response.split("\\|");
        if( resp[0].contentEquals("1") ) {
            base.ShowAlert(this, "Berhasil", resp[1]);
            onBackPressed();
            if( getProfileData == null || getProfileData.getStatus() == AsyncTask.Status.FINISHED )
            {
                startImageLoading(R.id.actHomeProfileLoading);
                findViewById(R.id.actHomeProfileLoading).setVisibility(View.VISIBLE);
                findViewById(R.id.actHomeProfileBtnSave).setEnabled(false);
                getProfileData = (GetProfileData) new GetProfileData().execute("web", "merchant/components/profile-data.php", "m=1&user-id=" + UserID);
            }

        }else if( resp[0].contentEquals("0") )
        {
            new AlertDialog.Builder(this).setTitle("Gagal").setCancelable(false).setMessage(resp[1]).setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            }).show();
        }
    }
    /**
     * Opens a DatePicker preset from a "year-month-day" value already in the field and writes the
     * choice back in that form with zero padding; month index 2 and day 5 give "-03-05" after the
     * year.
     */
    public void setValidateDate( final View v )
    {
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);

        final DatePicker dp = new DatePicker(this);
        ll.addView(dp);

        EditText et = (EditText)v;
        if( et.getText().toString() != null && !et.getText().toString().contentEquals("") )
        {
            String[] date = et.getText().toString().split("-");
            // The text holds 1-based months while DatePicker months are 0-based, hence the - 1
            // here and the + 1 below.
            dp.updateDate(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]));
        }

        new AlertDialog.Builder(this).setTitle("Pilih Tanggal").setView(ll).setPositiveButton("Pilih",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String date = "" + dp.getYear();
                        date += "-";
                        date += (dp.getMonth() + 1) < 10 ? "0" + (dp.getMonth() + 1) : (dp.getMonth() + 1);
                        date += "-";
                        date += (dp.getDayOfMonth()) < 10 ? "0" + (dp.getDayOfMonth()) : (dp.getDayOfMonth());

                        ((EditText)v).setText(date);
                    }
                }).setCancelable(false).show();
    }

    /**
     * Edits a "date time" value through two tappable texts, one for the date and one for the time.
     * Each keeps its value in both text and tag, and Pilih joins them with a space into the field.
     */
    public void setPromoDateTime( final View viewresult )
    {
        LinearLayout ll = new LinearLayout(this);
        ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ll.setPadding(base.DPI2Pixel(this,10), base.DPI2Pixel(this,10), base.DPI2Pixel(this,10), base.DPI2Pixel(this,10));
        ll.setOrientation(LinearLayout.VERTICAL);

        final TextView tvdp = new TextView(this);
        tvdp.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tvdp.setBackgroundColor(Color.parseColor("#FFFFFF"));
        tvdp.setTextColor(Color.parseColor("#000000"));
        tvdp.setPadding(base.DPI2Pixel(this,5), base.DPI2Pixel(this,5), base.DPI2Pixel(this,5), base.DPI2Pixel(this,5));
        tvdp.setHint("Pilih Tanggal");
        tvdp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectDate(view);
            }
        });
        ll.addView(tvdp);

        final TextView tvtp = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = base.DPI2Pixel(this,5);
        tvtp.setLayoutParams(params);
        tvtp.setBackgroundColor(Color.parseColor("#FFFFFF"));
        tvtp.setTextColor(Color.parseColor("#000000"));
        tvtp.setPadding(base.DPI2Pixel(this,5), base.DPI2Pixel(this,5), base.DPI2Pixel(this,5), base.DPI2Pixel(this,5));
        tvtp.setHint("Pilih Waktu");
        tvtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTime(view);
            }
        });
        ll.addView(tvtp);

        EditText etview = (EditText)viewresult;
        String curdatetime ="";
        curdatetime += etview.getText().toString();

        // Existing value has the form "date time"
        if( !curdatetime.contentEquals("") )
        {
            String[] dt = curdatetime.split(" ");
            tvdp.setTag(dt[0]);
            tvdp.setText(dt[0]);
            tvtp.setTag(dt[1]);
            tvtp.setText(dt[1]);
        }

        new AlertDialog.Builder(this).setTitle("Pilih Waktu Promo").setView(ll).setNegativeButton("Batal", null).setPositiveButton("Pilih",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String datetime;
                        // Both parts are required; a missing one shows an alert and leaves the
                        // field unchanged.
                        if( ("" + tvdp.getText().toString()).contentEquals("") || ("" + tvtp.getText().toString()).contentEquals("") )
                        {
                            base.ShowAlert(Dashboard.this, "Data tidak lengkap", "Tanggal dan waktu harus dipilih");
                        }
                        else
                        {
                            datetime = "" + tvdp.getText().toString();
                            datetime += " ";
                            datetime += tvtp.getText().toString();

                            ((EditText)viewresult).setText(datetime);
                        }
                    }
                }).setCancelable(false).show();
    }

    /**
     * Same picker as setValidateDate, but it reads and writes the view's tag too, so reopening
     * starts from the last choice.
     */
    private void selectDate( final View v )
    {
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);

        final DatePicker dp = new DatePicker(this);
        ll.addView(dp);

        if( v.getTag() != null && !v.getTag().toString().contentEquals("") )
        {
            String[] date = v.getTag().toString().split("-");
            dp.updateDate(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]));
        }

        new AlertDialog.Builder(this).setTitle("Pilih Tanggal").setView(ll).setPositiveButton("Pilih",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String date = "" + dp.getYear();
                        date += "-";
                        date += (dp.getMonth() + 1) < 10 ? "0" + (dp.getMonth() + 1) : (dp.getMonth() + 1);
                        date += "-";
                        date += (dp.getDayOfMonth()) < 10 ? "0" + (dp.getDayOfMonth()) : (dp.getDayOfMonth());

                        ((TextView)v).setText(date);
                        ((TextView)v).setTag(date);
                    }
                }).setCancelable(false).show();
    }

    /**
     * 24-hour picker whose result is "HH:mm:00" with zero padding: hour 9 and minute 5 give
     * "09:05:00". The preset reads only the hour and minute of the tag.
     */
    private void selectTime( final View v )
    {
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);

        final TimePicker tp = new TimePicker(this);
        tp.setIs24HourView(true);
        ll.addView(tp);

        if( v.getTag() != null && !v.getTag().toString().contentEquals("") )
        {
            String[] time = v.getTag().toString().split(":");
            tp.setCurrentHour(Integer.parseInt(time[0]));
            tp.setCurrentMinute(Integer.parseInt(time[1]));
        }

        new AlertDialog.Builder(this).setTitle("Pilih Waktu").setView(ll).setPositiveButton("Pilih",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String date = "";
                        date += tp.getCurrentHour() < 10 ? "0" + (tp.getCurrentHour()) : (tp.getCurrentHour());
                        date += ":";
                        date += tp.getCurrentMinute() < 10 ? "0" +  tp.getCurrentMinute(): tp.getCurrentMinute();
                        date += ":00";

                        ((TextView)v).setText(date);
                        ((TextView)v).setTag(date);
                    }
                }).setCancelable(false).show();
    }
    /**
     * Appends "|n#name#price" to variationData and adds a row whose delete button removes that
     * same text again. '#' in the input becomes '-', so it cannot split the entry.
     */
    public void addProductVariation( View view )
    {
        LinearLayout ll = new LinearLayout(this);
        ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(base.DPI2Pixel(Dashboard.this,10), base.DPI2Pixel(Dashboard.this,10), base.DPI2Pixel(Dashboard.this,10), base.DPI2Pixel(Dashboard.this,10));

        final EditText etVar = new EditText(Dashboard.this);
        etVar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        etVar.setBackgroundColor(Color.parseColor("#FFFFFF"));
        etVar.setTextColor(Color.parseColor("#000000"));
        etVar.setPadding(base.DPI2Pixel(Dashboard.this,5), base.DPI2Pixel(Dashboard.this,5), base.DPI2Pixel(Dashboard.this,5), base.DPI2Pixel(Dashboard.this,5));
        etVar.setHint("Masukkan Variasi");
        etVar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        etVar.setSingleLine(true);
        ll.addView(etVar);
        final EditText etPrice = new EditText(Dashboard.this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = base.DPI2Pixel(Dashboard.this,5);
        etPrice.setLayoutParams(params);
        etPrice.setBackgroundColor(Color.parseColor("#FFFFFF"));
        etPrice.setTextColor(Color.parseColor("#000000"));
        etPrice.setPadding(base.DPI2Pixel(Dashboard.this,5), base.DPI2Pixel(Dashboard.this,5), base.DPI2Pixel(Dashboard.this,5), base.DPI2Pixel(Dashboard.this,5));
        etPrice.setHint("Masukkan Biaya Tambahan");
        etPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        etPrice.setInputType(InputType.TYPE_CLASS_NUMBER);
        etPrice.setSingleLine(true);
        ll.addView(etPrice);

        new AlertDialog.Builder(Dashboard.this).setView(ll).setTitle("Tambah Variasi").setPositiveButton("Tambah", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String var = "" + etVar.getText().toString().replace("#","-");
                // Putting "0" in front makes an empty price 0: "" gives "0" and "500" gives
                // "0500", which parseInt reads as 500.
                String pce = "0" + etPrice.getText().toString().replace("#","-");
                if( var.contentEquals("") )
                {
                    base.ShowAlert(Dashboard.this, "Data tidak lengkap", "Info variasi harus diisi");
                }
                else {
                    variationIDCount++;
                    // Example: a variation "XL" priced 5000, added third, appends "|3#XL#5000".
                    final String textAdd = "|" + variationIDCount + "#" + var + "#" + Integer.parseInt(pce);
                    variationData += textAdd;
                    Log.v("var", variationData);
                    LinearLayout ll = null;
                    // The container follows the open form: page 10 product, page 11 voucher.
                    if (currentView == 10) {
                        ll = (LinearLayout) findViewById(R.id.actHomeProductVarContainer);
                    } else if (currentView == 11) {
                        ll = (LinearLayout) findViewById(R.id.actHomeVoucherVarContainer);
                    }

                    final LinearLayout llVar = ll;
                    final LinearLayout lItem = new LinearLayout(Dashboard.this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.bottomMargin = base.DPI2Pixel(Dashboard.this, 5);
                    lItem.setLayoutParams(params);
                    lItem.setBackgroundResource(R.drawable.variation_rounded_box);
                    lItem.setOrientation(LinearLayout.HORIZONTAL);

                    TextView tvVar = new TextView(Dashboard.this);
                    LinearLayout.LayoutParams vparams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    vparams.weight = 1;
                    tvVar.setLayoutParams(vparams);
                    tvVar.setTextColor(Color.parseColor("#000000"));
                    tvVar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    tvVar.setText("Variasi: " + var + "\nHarga: IDR " + base.numberFormat("" + Integer.parseInt(pce)));
                    tvVar.setPadding(0, 0, 0, base.DPI2Pixel(Dashboard.this, 5));
                    lItem.addView(tvVar);

                    final TextView tvDel = new TextView(Dashboard.this);
                    tvDel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    tvDel.setTextColor(Color.parseColor("#880000"));
                    tvDel.setBackgroundColor(Color.LTGRAY);
                    tvDel.setText("x");
                    tvDel.setTypeface(Typeface.DEFAULT_BOLD);
                    tvDel.setPadding(base.DPI2Pixel(Dashboard.this, 5), base.DPI2Pixel(Dashboard.this, 0), base.DPI2Pixel(Dashboard.this, 5), base.DPI2Pixel(Dashboard.this, 0));
                    tvDel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            variationData = variationData.replace(textAdd, "");
                            Log.v("var", variationData);
                            llVar.removeView(lItem);
                        }
                    });
                    lItem.addView(tvDel);

                    llVar.addView(lItem);
                }
            }
        }).setNegativeButton("Batal", null).setCancelable(false).show();
    }

    /**
     * Same pattern as addProductVariation for terms: "|n#text" in SKData and a deletable row. Rows
     * go to the voucher terms container, which is picked when currentView is 11.
     */
    public void addProductSK( View view )
    {
        LinearLayout ll = new LinearLayout(this);
        ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(base.DPI2Pixel(this,10), base.DPI2Pixel(this,10), base.DPI2Pixel(this,10), base.DPI2Pixel(this,10));

        final EditText etSK = new EditText(this);
        etSK.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        etSK.setBackgroundColor(Color.parseColor("#FFFFFF"));
        etSK.setTextColor(Color.parseColor("#000000"));
        etSK.setPadding(base.DPI2Pixel(this,5), base.DPI2Pixel(this,5), base.DPI2Pixel(this,5), base.DPI2Pixel(this,5));
        etSK.setHint("Masukkan Keterangan");
        etSK.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        etSK.setSingleLine(true);
        ll.addView(etSK);

        new AlertDialog.Builder(Dashboard.this).setView(ll).setTitle("Tambah Syarat & Ketentuan").setPositiveButton("Tambah", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String sk = "" + etSK.getText().toString().replace("#","-");
                if( sk.contentEquals("") )
                {
                    base.ShowAlert(Dashboard.this, "Data tidak lengkap", "Info Syarat dan Ketentuan harus diisi");
                }
                else {
                    SKIDCount++;
                    final String textAdd = "|" +SKIDCount  + "#" + sk;
                    SKData += textAdd;
                    Log.v("SK", SKData);
                    LinearLayout ll=null;
                    if( currentView == 11 )
                    {
                        ll = (LinearLayout) findViewById(R.id.actHomeVoucherSKContainer);
                    }

                    final LinearLayout llSK=ll;

                    final LinearLayout lItem = new LinearLayout(Dashboard.this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.bottomMargin = base.DPI2Pixel(Dashboard.this, 5);
                    lItem.setLayoutParams(params);
                    lItem.setBackgroundResource(R.drawable.variation_rounded_box);
                    lItem.setOrientation(LinearLayout.HORIZONTAL);

                    TextView tvVar = new TextView(Dashboard.this);
                    LinearLayout.LayoutParams vparams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    vparams.weight = 1;
                    tvVar.setLayoutParams(vparams);
                    tvVar.setTextColor(Color.parseColor("#000000"));
                    tvVar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    tvVar.setText(sk);
                    tvVar.setPadding(0,0,0,base.DPI2Pixel(Dashboard.this, 5));
                    lItem.addView(tvVar);

                    final TextView tvDel = new TextView(Dashboard.this);
                    tvDel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    tvDel.setTextColor(Color.parseColor("#880000"));
                    tvDel.setBackgroundColor(Color.LTGRAY);
                    tvDel.setText("x");
                    tvDel.setTypeface(Typeface.DEFAULT_BOLD);
                    tvDel.setPadding(base.DPI2Pixel(Dashboard.this, 5), base.DPI2Pixel(Dashboard.this, 0), base.DPI2Pixel(Dashboard.this, 5), base.DPI2Pixel(Dashboard.this, 0));
                    tvDel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SKData = SKData.replace(textAdd, "");
                            Log.v("SK", SKData);
                            llSK.removeView(lItem);
                        }
                    });
                    lItem.addView(tvDel);

                    llSK.addView(lItem);
                }
            }
        }).setNegativeButton("Batal", null).setCancelable(false).show();
    }

	/**
	 * Resets the product form and its shared state before page 10 opens. A new timestamp starts a
	 * new set of uploads, and imgCount 0 requires a fresh image before saving.
	 */
	private void clearProductData() {

		selectedCategory = "";
		selectedSubCategory = "";
		selectedSubSubCategory = "";
		timestamp = System.currentTimeMillis();
		variationData = "";
		variationIDCount = 0;
		imgCount = 0;
		selectedOngkir = "0";
		selectedPromo = "0";

		((EditText) findViewById(R.id.actHomeProductInputName)).setText("");
		((TextView) findViewById(R.id.actHomeProductInputCategory))
				.setText("-pilih-");
		((TextView) findViewById(R.id.actHomeProductInputShipping))
				.setText(Ongkir[0]);
		((TextView) findViewById(R.id.actHomeProductInputPromo))
				.setText(Promo[0]);
		findViewById(R.id.actHomeProductInputSubCategory).setVisibility(
				View.GONE);
		findViewById(R.id.actHomeProductInputSubSubCategory).setVisibility(
				View.GONE);
		((EditText) findViewById(R.id.actHomeProductInputDescription))
				.setText("");
		((EditText) findViewById(R.id.actHomeProductInputWeight)).setText("");
		((EditText) findViewById(R.id.actHomeProductInputInsurance)).setText("");
		((EditText) findViewById(R.id.actHomeProductPromoStart)).setText("");
		findViewById(R.id.actHomeProductPromoStart).setVisibility(View.GONE);
		((EditText) findViewById(R.id.actHomeProductPromoEnd)).setText("");
		findViewById(R.id.actHomeProductPromoEnd).setVisibility(View.GONE);
		((EditText) findViewById(R.id.actHomeProductBasePrice)).setText("");
		findViewById(R.id.actHomeProductBasePrice).setVisibility(View.GONE);
		((EditText) findViewById(R.id.actHomeProductPrice)).setText("");

		((LinearLayout) findViewById(R.id.actHomeProductVarContainer))
				.removeAllViews();

		((EditText) findViewById(R.id.actHomeProductInputStock)).setText("");
		((EditText) findViewById(R.id.actHomeProductInputDailyMax)).setText("");
		((EditText) findViewById(R.id.actHomeProductInputTotalMax)).setText("");

		((LinearLayout) findViewById(R.id.actHomeProductImgContainer))
				.removeAllViews();
	}

	/**
	 * Resets the voucher form for page 11. SKData starts with two default terms, and SKIDCount is
	 * reset to 0 here and raised to 2 by the loop below, so the next added term gets number 3.
	 */
	private void clearVoucherData() {

		selectedCategory = "";
		selectedSubCategory = "";
		selectedSubSubCategory = "";
		timestamp = System.currentTimeMillis();
		variationData = "";
		variationIDCount = 0;
        SKData = "|1#Voucher tidak dapat diuangkan.|2#Voucher tidak dapat digabungkan dengan promo lainnya.";
        SKIDCount = 0;
		imgCount = 0;
		selectedOngkir = "0";
		selectedPromo = "0";
        selectedValidate = "0";
        selectedUseValidDate = "0";

		((EditText) findViewById(R.id.actHomeVoucherInputName)).setText("");
		((TextView) findViewById(R.id.actHomeVoucherInputCategory))
				.setText("-pilih-");
		((TextView) findViewById(R.id.actHomeVoucherInputShipping))
				.setText(Ongkir[0]);
		((TextView) findViewById(R.id.actHomeVoucherInputPromo))
				.setText(Promo[0]);
        ((TextView) findViewById(R.id.actHomeAddVoucherValidate))
                .setText(Validate[0]);
		findViewById(R.id.actHomeVoucherInputSubCategory).setVisibility(
				View.GONE);
		findViewById(R.id.actHomeVoucherInputSubSubCategory).setVisibility(
				View.GONE);
		((EditText) findViewById(R.id.actHomeVoucherInputDescription))
				.setText("");
        ((EditText) findViewById(R.id.actHomeVoucherInputFacilities)).setText("");
		((EditText) findViewById(R.id.actHomeVoucherInputWeight)).setText("");
		((EditText) findViewById(R.id.actHomeVoucherInputInsurance)).setText("");
		((EditText) findViewById(R.id.actHomeVoucherPromoStart)).setText("");
		findViewById(R.id.actHomeVoucherPromoStart).setVisibility(View.GONE);
		((EditText) findViewById(R.id.actHomeVoucherPromoEnd)).setText("");
		findViewById(R.id.actHomeVoucherPromoEnd).setVisibility(View.GONE);
		((EditText) findViewById(R.id.actHomeVoucherBasePrice)).setText("");
		findViewById(R.id.actHomeVoucherBasePrice).setVisibility(View.GONE);
		((EditText) findViewById(R.id.actHomeVoucherPrice)).setText("");

        ((LinearLayout) findViewById(R.id.actHomeVoucherSKContainer))
                .removeAllViews();

		((LinearLayout) findViewById(R.id.actHomeVoucherVarContainer))
				.removeAllViews();

		((EditText) findViewById(R.id.actHomeVoucherInputStock)).setText("");
		((EditText) findViewById(R.id.actHomeVoucherInputDailyMax)).setText("");
		((EditText) findViewById(R.id.actHomeVoucherInputTotalMax)).setText("");

		((LinearLayout) findViewById(R.id.actHomeVoucherImgContainer))
				.removeAllViews();

        findViewById(R.id.actHomeAddVoucherUseValidDate).setVisibility(View.GONE);
        findViewById(R.id.actHomeVoucherInputValidStart).setVisibility(View.GONE);
        findViewById(R.id.actHomeVoucherInputValidEnd).setVisibility(View.GONE);
        findViewById(R.id.actHomeVoucherInputVoucherAmount).setVisibility(View.GONE);

        // Default terms rows, matching the entries pre-filled in SKData
        String[] SKTexts = new String[] {"Voucher tidak dapat diuangkan.", "Voucher tidak dapat digabungkan dengan promo lainnya."};
        for (int i = 0; i < SKTexts.length; i++) {
            String SK = SKTexts[i];
            SKIDCount++;
            // The same "|n#text" as the preset SKData entry, so the delete button can remove it
            // with replace; the first row is "|1#Voucher tidak dapat diuangkan.".
            final String textAdd = "|" + SKIDCount + "#" + SK;

            LinearLayout SKContainer;
            // Only page 11 has a terms container; viewPageAddVoucher sets currentView to 11 before
            // calling this method.
            if (currentView == 10)
                SKContainer = null;
            else if (currentView == 11)
                SKContainer = (LinearLayout) findViewById(R.id.actHomeVoucherSKContainer);
            else
                SKContainer = null;

            final LinearLayout SKRow = new LinearLayout(this);
            LinearLayout.LayoutParams SKRowParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            SKRowParams.bottomMargin = base.DPI2Pixel(this, 5);
            SKRow.setLayoutParams(SKRowParams);
            SKRow.setBackgroundResource(R.drawable.variation_rounded_box);
            SKRow.setOrientation(LinearLayout.HORIZONTAL);

            TextView SKText = new TextView(this);
            LinearLayout.LayoutParams SKTextParams = new LinearLayout.LayoutParams(
                    0, LayoutParams.WRAP_CONTENT);
            SKTextParams.weight = 1;
            SKText.setLayoutParams(SKTextParams);
            SKText.setTextColor(Color.BLACK);
            SKText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            SKText.setText(SK);
            SKText.setPadding(0, 0, 0, base.DPI2Pixel(this, 5));
            SKRow.addView(SKText);

            TextView SKDelete = new TextView(this);
            LinearLayout.LayoutParams SKDeleteParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            SKDelete.setLayoutParams(SKDeleteParams);
            SKDelete.setTextColor(0xff880000);
            SKDelete.setBackgroundColor(Color.LTGRAY);
            SKDelete.setText("x");
            SKDelete.setTypeface(Typeface.DEFAULT_BOLD);
            SKDelete.setPadding(base.DPI2Pixel(this, 5),
                    base.DPI2Pixel(this, 0), base.DPI2Pixel(this, 5),
                    base.DPI2Pixel(this, 0));

            final LinearLayout SKContainerFinal = SKContainer;

            SKDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View upperView) {
                    SKData=SKData.replace(textAdd,"");
                    Log.v("SK",SKData);
                    SKContainerFinal.removeView(SKRow);
                }
            });

            SKRow.addView(SKDelete);
            SKContainer.addView(SKRow);
        }

	}

	/**
	 * Binds the form's pickers for "product" or "voucher": top categories from dt_product_category
	 * (type '0' product, '1' voucher, no parent), then nested dialogs load sub-categories and
	 * sub-sub-categories by parent_id. Shipping, promo and, for vouchers, validation and
	 * valid-date pickers store the chosen index as "0" or "1".
	 */
	private void productOption(final String accessMode) {

		Boolean isProduct = false;
		Boolean isVoucher = false;

		if (accessMode.contentEquals("product"))
			isProduct = true;
		else if (accessMode.contentEquals("voucher"))
			isVoucher = true;

		KinerjaDB kinerjadb = new KinerjaDB(this);

		Cursor c = null;
		if (isProduct)
			c = kinerjadb
					.SelectQuery("SELECT * FROM dt_product_category WHERE product_type='0' AND display='1' AND parent_id IS NULL");
		else if (isVoucher)
			c = kinerjadb
					.SelectQuery("SELECT * FROM dt_product_category WHERE product_type='1' AND display='1' AND parent_id IS NULL");

		if (c.getCount() > 0) {
			productCategory = new String[2][c.getCount()];
			int index = 0;
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				// Column 0 is read as the category ID and column 3 as its name.
				productCategory[0][index] = c.getString(0);
				productCategory[1][index] = c.getString(3);
				index++;
			}
		}

		c.close();
		kinerjadb.close();

		final View categoryInput;
		final View subCategoryInput;
		final View subSubCategoryInput;

		if (isProduct) {
			categoryInput = findViewById(R.id.actHomeProductInputCategory);
			subCategoryInput = findViewById(R.id.actHomeProductInputSubCategory);
			subSubCategoryInput = findViewById(R.id.actHomeProductInputSubSubCategory);
		} else {
			categoryInput = findViewById(R.id.actHomeVoucherInputCategory);
			subCategoryInput = findViewById(R.id.actHomeVoucherInputSubCategory);
			subSubCategoryInput = findViewById(R.id.actHomeVoucherInputSubSubCategory);
		}

		categoryInput.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				new AlertDialog.Builder(Dashboard.this)
						.setTitle("Pilih Kategori")
						.setCancelable(false)
						.setItems(productCategory[1],
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											final int position) {

										// A new category clears the lower choices and rebinds the
										// sub-category picker to the new list. With no children
										// the lower pickers are hidden and the save checks do not
										// require them.
										selectedCategory = productCategory[0][position];
										((TextView) v)
												.setText(productCategory[1][position]);

										KinerjaDB kinerjadb = new KinerjaDB(
												Dashboard.this);

										Cursor c = kinerjadb
												.SelectQuery("SELECT * FROM dt_product_category WHERE product_type='" + (accessMode.contentEquals("voucher") ? "1" : "0") + "' AND display='1' AND parent_id='"
														+ productCategory[0][position]
														+ "'");

										if (c.getCount() > 0) {
											productSubCategory = new String[2][c
													.getCount()];
											int index = 0;
											for (c.moveToFirst(); !c
													.isAfterLast(); c
													.moveToNext()) {
												productSubCategory[0][index] = c
														.getString(0);
												productSubCategory[1][index] = c
														.getString(3);
												index++;
											}

											subCategoryInput
													.setVisibility(View.VISIBLE);
										} else {
											subCategoryInput
													.setVisibility(View.GONE);
											subSubCategoryInput
													.setVisibility(View.GONE);
										}

										selectedSubCategory = "";
										selectedSubSubCategory = "";
										((TextView) subCategoryInput)
												.setText("-pilih-");
										((TextView) subSubCategoryInput)
												.setText("-pilih-");

										c.close();
										kinerjadb.close();

										subCategoryInput
												.setOnClickListener(new View.OnClickListener() {

													@Override
													public void onClick(
															final View v2) {

														new AlertDialog.Builder(
																Dashboard.this)
																.setTitle(
																		"Pilih Sub-Kategori")
																.setCancelable(
																		false)
																.setItems(
																		productSubCategory[1],
																		new DialogInterface.OnClickListener() {

																			@Override
																			public void onClick(
																					DialogInterface arg0,
																					final int position) {

																				// Same step one level down: the sub-sub-category
																				// list is loaded by this sub-category's ID and its
																				// picker rebound.
																				selectedSubCategory = productSubCategory[0][position];
																				((TextView) v2)
																						.setText(productSubCategory[1][position]);

																				KinerjaDB kinerjadb = new KinerjaDB(
																						Dashboard.this);

																				Cursor c = kinerjadb
																						.SelectQuery("SELECT * FROM dt_product_category WHERE product_type='" + (accessMode.contentEquals("voucher") ? "1" : "0") + "' AND display='1' AND parent_id='"
																								+ productSubCategory[0][position]
																								+ "'");

																				if (c.getCount() > 0) {
																					productSubSubCategory = new String[2][c
																							.getCount()];
																					int index = 0;
																					for (c.moveToFirst(); !c
																							.isAfterLast(); c
																							.moveToNext()) {
																						productSubSubCategory[0][index] = c
																								.getString(0);
																						productSubSubCategory[1][index] = c
																								.getString(3);
																						index++;
																					}

																					subSubCategoryInput
																							.setVisibility(View.VISIBLE);
																				} else {
																					subSubCategoryInput
																							.setVisibility(View.GONE);
																				}

																				selectedSubSubCategory = "";
																				((TextView) subSubCategoryInput)
																						.setText("-pilih-");

																				c.close();
																				kinerjadb.close();

																				subSubCategoryInput
																						.setOnClickListener(new View.OnClickListener() {

																							@Override
																							public void onClick(
																									final View v3) {

																								new AlertDialog.Builder(
																										Dashboard.this)
																										.setTitle(
																												"Pilih Sub-Kategori")
																										.setCancelable(
																												false)
																										.setItems(
																												productSubSubCategory[1],
																												new DialogInterface.OnClickListener() {

																													@Override
																													public void onClick(
																															DialogInterface arg0,
																															final int position) {

																														selectedSubSubCategory = productSubSubCategory[0][position];
																														((TextView) v3)
																																.setText(productSubSubCategory[1][position]);
																													}
																												})
																										.show();
																							}
																						});
																			}
																		}).show();
													}
												});
									}
								}).show();
			}
		});

		// The shipping option starts at index 0 on each form open, and the picker stores the
		// tapped index.
		selectedOngkir = "0";
		View productInputShipping = null;

		if (isProduct)
			productInputShipping = findViewById(R.id.actHomeProductInputShipping);
		else if (isVoucher)
			productInputShipping = findViewById(R.id.actHomeVoucherInputShipping);

		((TextView) productInputShipping).setText(Ongkir[0]);
		productInputShipping.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				new AlertDialog.Builder(Dashboard.this)
						.setTitle("Pengaturan Ongkos Kirim")
						.setItems(Ongkir,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											final int position) {

										((TextView) v).setText(Ongkir[position]);
										selectedOngkir = position + "";
									}
								}).show();
			}
		});

		View productInputPromo = null;
		View productInputPromoStart = null;
		View productInputPromoEnd = null;
		View productInputBasePrice = null;

		if (isProduct) {
			productInputPromo = findViewById(R.id.actHomeProductInputPromo);
			productInputPromoStart = findViewById(R.id.actHomeProductPromoStart);
			productInputPromoEnd = findViewById(R.id.actHomeProductPromoEnd);
			productInputBasePrice = findViewById(R.id.actHomeProductBasePrice);
		} else if (isVoucher) {
			productInputPromo = findViewById(R.id.actHomeVoucherInputPromo);
			productInputPromoStart = findViewById(R.id.actHomeVoucherPromoStart);
			productInputPromoEnd = findViewById(R.id.actHomeVoucherPromoEnd);
			productInputBasePrice = findViewById(R.id.actHomeVoucherBasePrice);
		}

		selectedPromo = "0";
		((TextView) productInputPromo).setText(Promo[0]);
		final View promostart = productInputPromoStart;
		final View promoend = productInputPromoEnd;
		final View promobaseprice = productInputBasePrice;
		productInputPromo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				new AlertDialog.Builder(Dashboard.this)
						.setTitle("Pengaturan Promo")
						.setItems(Promo, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0,
									final int position) {

								((TextView) v).setText(Promo[position]);
								selectedPromo = position + "";

								// Promo option 1 shows start, end and base price fields, which the
								// save checks then require.
								if (position == 1) {
									promostart.setVisibility(View.VISIBLE);
									promoend.setVisibility(View.VISIBLE);
									promobaseprice.setVisibility(View.VISIBLE);
								} else {
									promostart.setVisibility(View.GONE);
									promoend.setVisibility(View.GONE);
									promobaseprice.setVisibility(View.GONE);
								}
							}
						}).show();
			}
		});

        // The validate label is reset for products too, but its listener is added only for
        // vouchers.
        selectedValidate = "0";
        ((TextView) findViewById(R.id.actHomeAddVoucherValidate)).setText(Validate[0]);
        if (isVoucher) {
            View productInputValidate = findViewById(R.id.actHomeAddVoucherValidate);
            productInputValidate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {

                    new AlertDialog.Builder(Dashboard.this)
                            .setTitle("Pengaturan Validasi")
                            .setItems(Validate, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0,
                                                    final int position) {

                                    ((TextView) findViewById(R.id.actHomeAddVoucherValidate)).setText(Validate[position]);
                                    selectedValidate = position + "";

                                    // "Divalidasi oleh Merchant" shows the voucher amount and the
                                    // valid-date choice; switching back resets and hides them
                                    // together with the dates.
                                    if (position == 1) {
                                        findViewById(R.id.actHomeAddVoucherUseValidDate).setVisibility(View.VISIBLE);
                                        ((EditText) findViewById(R.id.actHomeVoucherInputVoucherAmount)).setText("");
                                        findViewById(R.id.actHomeVoucherInputVoucherAmount).setVisibility(View.VISIBLE);
                                    } else {
                                        selectedUseValidDate="0";
                                        ((TextView) findViewById(R.id.actHomeAddVoucherUseValidDate)).setText(ValidDate[0]);
                                        ((EditText) findViewById(R.id.actHomeVoucherInputVoucherAmount)).setText("");
                                        ((EditText) findViewById(R.id.actHomeVoucherInputValidStart)).setText("");
                                        ((EditText) findViewById(R.id.actHomeVoucherInputValidEnd)).setText("");
                                        findViewById(R.id.actHomeAddVoucherUseValidDate).setVisibility(View.GONE);
                                        findViewById(R.id.actHomeVoucherInputVoucherAmount).setVisibility(View.GONE);
                                        findViewById(R.id.actHomeVoucherInputValidStart).setVisibility(View.GONE);
                                        findViewById(R.id.actHomeVoucherInputValidEnd).setVisibility(View.GONE);
                                    }
                                }
                            }).show();
                }
            });
        }

        selectedUseValidDate = "0";
        ((TextView) findViewById(R.id.actHomeAddVoucherUseValidDate)).setText(ValidDate[0]);
        if (isVoucher) {
            final View productInputUseValidDate = findViewById(R.id.actHomeAddVoucherUseValidDate);
            productInputUseValidDate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {

                    new AlertDialog.Builder(Dashboard.this)
                            .setTitle("Pengaturan Tanggal Validasi")
                            .setItems(ValidDate, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0,
                                                    final int position) {

                                    ((TextView) findViewById(R.id.actHomeAddVoucherUseValidDate)).setText(ValidDate[position]);
                                    selectedUseValidDate = position + "";

                                    // A valid date shows the start and end fields; switching back
                                    // empties and hides them.
                                    if (position == 1) {
                                        findViewById(R.id.actHomeVoucherInputValidStart).setVisibility(View.VISIBLE);
                                        findViewById(R.id.actHomeVoucherInputValidEnd).setVisibility(View.VISIBLE);
                                    } else {
                                        findViewById(R.id.actHomeVoucherInputValidStart).setVisibility(View.GONE);
                                        findViewById(R.id.actHomeVoucherInputValidEnd).setVisibility(View.GONE);
                                        ((EditText) findViewById(R.id.actHomeVoucherInputValidStart)).setText("");
                                        ((EditText) findViewById(R.id.actHomeVoucherInputValidEnd)).setText("");
                                        findViewById(R.id.actHomeVoucherInputValidStart).setVisibility(View.GONE);
                                        findViewById(R.id.actHomeVoucherInputValidEnd).setVisibility(View.GONE);
                                    }
                                }
                            }).show();
                }
            });
        }
	}

	/**
	 * "1|path" counts the image toward the one-image minimum and shows it from base.webURL plus
	 * the path. "0|message" shows the failure.
	 */
	private void uploadTempImageResponse(final String response) {

		final String[] resp = response.split("\\|");

		if (resp[0].contentEquals("0"))
			base.ShowAlert(Dashboard.this, "Upload Gagal", resp[1]);
		else if (resp[0].contentEquals("1")) {

			imgCount++;

			base.ShowAlert(Dashboard.this, "Upload Berhasil",
					"Gambar telah ditambahkan");

			addNewProductImage(resp[1]);
		}
	}

    /**
     * The container comes from uploadOpt set by selectProductUploadImage, so the image lands in
     * the form whose button was pressed.
     */
    private void addNewProductImage(String UrlFile){
        String imgUrl = base.webURL + UrlFile;

        Log.v("img", imgUrl);

        LinearLayout ImgContainer = null;

        if(uploadOpt.contentEquals("voucher")){
            ImgContainer = (LinearLayout) findViewById(R.id.actHomeVoucherImgContainer);
        }
        else if(uploadOpt.contentEquals("product")){
            ImgContainer = (LinearLayout) findViewById(R.id.actHomeProductImgContainer);
        }

        ImageView imgView = new ImageView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT
                , base.DPI2Pixel(this, 90));
        imgView.setLayoutParams(params);
        imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imgView.setBackgroundResource(R.drawable.gray_border_box);
        imgView.setPadding(base.DPI2Pixel(this, 1)
                , base.DPI2Pixel(this, 1)
                , base.DPI2Pixel(this, 1)
                , base.DPI2Pixel(this, 1));

        DownloadImage downloadImage = new DownloadImage(imgView);
        downloadImage.execute(imgUrl, "product");

        ImgContainer.addView(imgView);
    }

    /**
     * Runs the required-field checks in order and stops at the first failure. Promo fields are
     * checked only when selectedPromo is "1", and at least one uploaded image is needed.
     * SaveProductData reads the inputs on its thread, so they stay disabled until onPostExecute.
     */
    public void prepareSaveProductData(View view) {
        new AlertDialog.Builder(this)
                .setTitle("Konfirmasi")
                .setMessage("Apakah anda yakin telah memasukkan data dengan benar?")
                .setCancelable(false)
                .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if(base.checkNetwork(Dashboard.this)){
                            if(readET(R.id.actHomeProductInputName).contentEquals("")){
                                base.ShowAlert(Dashboard.this
                                        , "Data tidak lengkap"
                                        , "Nama Produk harus diisi");
                            }
                            else if(readTV(R.id.actHomeProductInputCategory).contentEquals("-pilih-")){
                                base.ShowAlert(Dashboard.this
                                        , "Data tidak lengkap"
                                        , "Kategori harus dipilih");
                            }
                            else if(findViewById(R.id.actHomeProductInputSubCategory).getVisibility() == View.VISIBLE
                                    && readTV(R.id.actHomeProductInputSubCategory).contentEquals("-pilih-")){
                                base.ShowAlert(Dashboard.this
                                        , "Data tidak lengkap"
                                        , "Sub Kategori harus dipilih");
                            }
                            else if(findViewById(R.id.actHomeProductInputSubSubCategory).getVisibility() == View.VISIBLE
                                    && readTV(R.id.actHomeProductInputSubSubCategory).contentEquals("-pilih-")){
                                base.ShowAlert(Dashboard.this
                                        , "Data tidak lengkap"
                                        , "Sub Kategori harus dipilih");
                            }
                            else if(readET(R.id.actHomeProductPrice).contentEquals("")){
                                base.ShowAlert(Dashboard.this
                                        , "Data tidak lengkap"
                                        , "Harga Produk harus diisi");
                            }
                            else if(selectedPromo.contentEquals("1") && readET(R.id.actHomeProductPromoStart).contentEquals("")){
                                base.ShowAlert(Dashboard.this
                                        , "Data tidak lengkap"
                                        , "Waktu Promo Mulai harus diisi");
                            }
                            else if(selectedPromo.contentEquals("1") && readET(R.id.actHomeProductPromoEnd).contentEquals("")){
                                base.ShowAlert(Dashboard.this
                                        , "Data tidak lengkap"
                                        , "Waktu Promo Selesai harus diisi");
                            }
                            else if(selectedPromo.contentEquals("1") && readET(R.id.actHomeProductBasePrice).contentEquals("")){
                                base.ShowAlert(Dashboard.this
                                        , "Data tidak lengkap"
                                        , "Harga Sebelum Promo harus diisi");
                            }
                            else if(imgCount == 0){
                                base.ShowAlert(Dashboard.this
                                        , "Data tidak lengkap"
                                        , "Minimal 1 foto produk harus dipilih");
                            }
                            else if(saveProductData == null || saveProductData.getStatus() == AsyncTask.Status.FINISHED){
                                startImageLoading(R.id.actHomeAddProductLoading);
                                findViewById(R.id.actHomeAddProductLoading).setVisibility(View.VISIBLE);

                                findViewById(R.id.actHomeProductVarAdd).setEnabled(false);
                                findViewById(R.id.actHomeProductImageAdd).setEnabled(false);
                                findViewById(R.id.actHomeProductBtnSave).setEnabled(false);

                                saveProductData = (SaveProductData) new SaveProductData().execute("web"
                                        , "merchant/components/product-add-validate.php", "");
                            }
                        }
                    }
                })
                .setNegativeButton("Tidak", null)
                .show();
    }

    /**
     * On success it goes straight to the online shop page (2), so onBackPressed's discard prompt
     * is not shown.
     */
    private void saveProductDataResponse(String content) {
        String[] respon = content.split("\\|");

        if(respon[0].contentEquals("1")){
            base.ShowAlert(this, "Berhasil", respon[1]);

            viewPageOnlineShop(null);
        }
        else{
            base.ShowAlert(this, "Gagal Menyimpan Produk", respon[1]);
        }
    }

    /**
     * Same flow as prepareSaveProductData for vouchers. The amount is checked only when
     * selectedValidate is "1", and the valid dates only when selectedUseValidDate is "1".
     */
    public void prepareSaveVoucherData(View view) {
        new AlertDialog.Builder(this)
                .setTitle("Konfirmasi")
                .setMessage("Apakah anda yakin telah memasukkan data dengan benar?")
                .setCancelable(false)
                .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if(base.checkNetwork(Dashboard.this)){
                            if(readET(R.id.actHomeVoucherInputName).contentEquals("")){
                                base.ShowAlert(Dashboard.this
                                        , "Data tidak lengkap"
                                        , "Nama Voucher harus diisi");
                            }
                            else if(readTV(R.id.actHomeVoucherInputCategory).contentEquals("-pilih-")){
                                base.ShowAlert(Dashboard.this
                                        , "Data tidak lengkap"
                                        , "Kategori harus dipilih");
                            }
                            else if(findViewById(R.id.actHomeVoucherInputSubCategory).getVisibility() == View.VISIBLE
                                    && readTV(R.id.actHomeVoucherInputSubCategory).contentEquals("-pilih-")){
                                base.ShowAlert(Dashboard.this
                                        , "Data tidak lengkap"
                                        , "Sub Kategori harus dipilih");
                            }
                            else if(findViewById(R.id.actHomeVoucherInputSubSubCategory).getVisibility() == View.VISIBLE
                                    && readTV(R.id.actHomeVoucherInputSubSubCategory).contentEquals("-pilih-")){
                                base.ShowAlert(Dashboard.this
                                        , "Data tidak lengkap"
                                        , "Sub Kategori harus dipilih");
                            }
                            else if(selectedValidate.contentEquals("1") && readET(R.id.actHomeVoucherInputVoucherAmount).contentEquals("")){
                                base.ShowAlert(Dashboard.this
                                        , "Data tidak lengkap"
                                        , "Nilai Voucher harus diisi");
                            }
                            else if(selectedUseValidDate.contentEquals("1") && readET(R.id.actHomeVoucherInputValidStart).contentEquals("")){
                                base.ShowAlert(Dashboard.this
                                        , "Data tidak lengkap"
                                        , "Waktu Mulai Valid Voucher harus diisi");
                            }
                            else if(selectedUseValidDate.contentEquals("1") && readET(R.id.actHomeVoucherInputValidEnd).contentEquals("")){
                                base.ShowAlert(Dashboard.this
                                        , "Data tidak lengkap"
                                        , "Waktu Selesai Valid Voucher harus diisi");
                            }
                            else if(readET(R.id.actHomeVoucherPrice).contentEquals("")){
                                base.ShowAlert(Dashboard.this
                                        , "Data tidak lengkap"
                                        , "Harga Produk harus diisi");
                            }
                            else if(selectedPromo.contentEquals("1") && readET(R.id.actHomeVoucherPromoStart).contentEquals("")){
                                base.ShowAlert(Dashboard.this
                                        , "Data tidak lengkap"
                                        , "Waktu Promo Mulai harus diisi");
                            }
                            else if(selectedPromo.contentEquals("1") && readET(R.id.actHomeVoucherPromoEnd).contentEquals("")){
                                base.ShowAlert(Dashboard.this
                                        , "Data tidak lengkap"
                                        , "Waktu Promo Selesai harus diisi");
                            }
                            else if(selectedPromo.contentEquals("1") && readET(R.id.actHomeVoucherBasePrice).contentEquals("")){
                                base.ShowAlert(Dashboard.this
                                        , "Data tidak lengkap"
                                        , "Harga Sebelum Promo harus diisi");
                            }
                            else if(imgCount == 0){
                                base.ShowAlert(Dashboard.this
                                        , "Data tidak lengkap"
                                        , "Minimal 1 foto produk harus dipilih");
                            }
                            else if(saveVoucherData == null || saveVoucherData.getStatus() == AsyncTask.Status.FINISHED){
                                startImageLoading(R.id.actHomeAddVoucherLoading);
                                findViewById(R.id.actHomeAddVoucherLoading).setVisibility(View.VISIBLE);

                                findViewById(R.id.actHomeVoucherSKAdd).setEnabled(false);
                                findViewById(R.id.actHomeVoucherVarAdd).setEnabled(false);
                                findViewById(R.id.actHomeVoucherImageAdd).setEnabled(false);
                                findViewById(R.id.actHomeVoucherBtnSave).setEnabled(false);

                                saveVoucherData = (SaveVoucherData) new SaveVoucherData().execute("web"
                                        , "merchant/components/voucher-add-validate.php", "");
                            }
                        }
                    }
                })
                .setNegativeButton("Tidak", null)
                .show();
    }

    private void saveVoucherDataResponse(String content) {
        String[] respon = content.split("\\|");

        if(respon[0].contentEquals("1")){
            base.ShowAlert(this, "Berhasil", respon[1]);

            viewPageOnlineShop(null);
        }
        else{
            base.ShowAlert(this, "Gagal Menyimpan Voucher", respon[1]);
        }
    }

    /**
     * Called from onCreate. Without network at that moment, qrCodeData stays empty.
     */
    private void setDataQrCode() {
        if(base.checkNetwork(Dashboard.this)){
            if(getDataQrCode == null || getDataQrCode.getStatus() == AsyncTask.Status.FINISHED){
                getDataQrCode = (GetDataQrCode) new GetDataQrCode()
                        .execute("mobile", "merchant/merchant-info.php", "");
            }
        }
    }
    /**
     * Sends its own body with m=1 and UserID; the JSON reply is read by responDataQrCode.
     */
    private class GetDataQrCode extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                String data = "m=1&user-id=" + UserID;
                return base.downloadUrl(params[0], params[1], data);

            } catch (IOException e) {
                // The exception message is passed to onPostExecute as a "0|message" body, which
                // is not the JSON reply.
                return "0|" + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if(!result.contains("www.merchant-host.example") && !result.contains("SSL")){
                responDataQrCode(result);
            }
        }
    }

    /**
     * Keeps data.merchant_id when result is "1". Other replies leave qrCodeData unchanged, and
     * parse errors are logged.
     */
    private void responDataQrCode(String result) {
        try {
            JSONObject json = new JSONObject(result);
            String code = json.getString("result");

            if(code.contentEquals("1")){

                qrCodeData = json.getJSONObject("data").getString("merchant_id");
            }

        } catch (Exception e) {
            Log.d("debug-JSON", e.getMessage());
        }
    }

    /**
     * Closing errors are logged and dropped; run passes a socket that failed to connect.
     */
    private void closeSocket(BluetoothSocket nOpenSocket) {
        try {
            nOpenSocket.close();
            Log.d("debug-print", "SocketClosed");
        } catch (IOException ex) {
            Log.d("debug-print", "CouldNotCloseSocket");
        }
    }

    /**
     * Runs on the Thread started after a printer is chosen. It opens an RFCOMM socket to
     * mBluetoothDevice and cancels discovery before connect, since a running discovery slows
     * connecting.
     */
    @Override
    public void run() {
        try {
            mBluetoothSocket = mBluetoothDevice
                    .createRfcommSocketToServiceRecord(applicationUUID);
            mBluetoothAdapter.cancelDiscovery();
            mBluetoothSocket.connect();
            // Only the success path posts to mHandler. A failure is logged, the progress dialog
            // dismissed and the socket closed and dropped, so the next print opens the picker again.
            mHandler.sendEmptyMessage(0);
        } catch (IOException eConnectException) {
            Log.d("debug-print", "CouldNotConnectToSocket", eConnectException);
            mBluetoothConnectProgressDialog.dismiss();
            closeSocket(mBluetoothSocket);
            mBluetoothSocket = null;
            return;
        }
    }

    /**
     * Logs the bonded devices' names and addresses; it changes no state.
     */
    private void ListPairedDevices() {
        Set<BluetoothDevice> mPairedDevices = mBluetoothAdapter.getBondedDevices();
        if (mPairedDevices.size() > 0) {
            for (BluetoothDevice mDevice : mPairedDevices) {
                Log.v("debug-print", "PairedDevices: " + mDevice.getName() + "  "
                        + mDevice.getAddress());
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The socket is closed and direct payment polling ends here. The static outputStream
        // keeps its reference.
        super.onDestroy();
        checkDirectPayment = false;
        try {
            if (mBluetoothSocket != null)
                mBluetoothSocket.close();
        } catch (Exception e) {
            Log.e("Tag", "Exe ", e);
        }
    }

    private void printStruk(String result){
        // With no socket yet, this call prints nothing. It either asks to enable Bluetooth
        // (REQUEST_ENABLE_BT) or opens the printer picker (REQUEST_CONNECT_DEVICE), and result is
        // not kept.
        if(mBluetoothSocket == null){
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (mBluetoothAdapter == null) {
                Toast.makeText(thisActivity, "Bluetooth Tidak Tersedia", Toast.LENGTH_SHORT)
                        .show();
            }
            else if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            } else {
                ListPairedDevices();
                Intent intent = new Intent(thisActivity, DeviceListActivity.class);
                startActivityForResult(intent, REQUEST_CONNECT_DEVICE);
            }
        }
        else{
            // With a connected socket it prints from the JSON reply at once: centered header
            // lines, then for each item its name and a "qty x: amount" line, the total, a logo and
            // spacing. The stream is flushed at the end.
            try {
                try {
                    // Waits one second on the calling thread before writing.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                outputStream = mBluetoothSocket.getOutputStream();

                try {
                    JSONObject json = new JSONObject(result);

                    json = json.getJSONObject("data");

                    printCustom(json.getString("merchant_name"), 1, 1);
                    printCustom(json.getString("merchant_address"), 0, 1);
                    printCustom("Telp." + json.getString("merchant_phone"), 0, 1);
                    printCustom(json.getString("transaction_date"), 0, 1);
                    printText("==========================================");
                    printNewLine();

                    JSONArray items = json.getJSONArray("items");
                    for(int i = 0; i <= items.length() - 1; i++) {
                        JSONObject item = items.getJSONObject(i);
                        // Names of 42 or more characters are cut to 41, so a 50-character name
                        // prints its first 41.
                        String name = (item.getString("name").length() >= 42)
                                ? item.getString("name").substring(0, 41) : item.getString("name");

                        printCustom(name, 0, 0);
                        // printLeftRight turns the ':' into padding: "2x:15.000", 9 characters,
                        // gets 33 spaces for its ':', giving a 41-character line.
                        printLeftRight(PrinterCommands.ESC_ALIGN_CENTER, item.getString("qty") +
                                "x:" + formatRupiah(item.getString("amount")));
                    }
                    printText("------------------------------------------");
                    printLeftRight(PrinterCommands.ESC_ALIGN_CENTER, "Total:Rp. " +
                            formatRupiah(json.getString("transaction_total")));

                    printText("==========================================");
                    printNewLine();
                    printPhoto(R.drawable.icon_struk);
                    printNewLine();
                    printText("    ");
                    printNewLine();

                } catch (Exception e) {
                    Log.d("debug-error", e.getMessage());
                }

                // A missing JSON field stops the receipt part-way, but the flush still runs for
                // what was written.
                outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes a print mode command for size 0 to 3, an alignment command for 0 to 2, the text and a
     * line feed (10). A size or alignment outside those ranges sends no command, so the printer
     * keeps its current setting.
     */
    private void printCustom(String msg, int size, int align) {
        byte[] sizeNormal = new byte[]{0x1B,0x21,0x03};  // size 0
        byte[] sizeBold = new byte[]{0x1B,0x21,0x08};  // size 1: bold
        byte[] sizeDoubleWidth = new byte[]{0x1B,0x21,0x20}; // size 2: double width
        byte[] sizeDoubleHeight = new byte[]{0x1B,0x21,0x10}; // size 3: double height
        try {
            switch (size){
                case 0:
                    outputStream.write(sizeNormal);
                    break;
                case 1:
                    outputStream.write(sizeBold);
                    break;
                case 2:
                    outputStream.write(sizeDoubleWidth);
                    break;
                case 3:
                    outputStream.write(sizeDoubleHeight);
                    break;
            }

            switch (align){
                case 0:
                    outputStream.write(PrinterCommands.ESC_ALIGN_LEFT);
                    break;
                case 1:
                    outputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
                    break;
                case 2:
                    outputStream.write(PrinterCommands.ESC_ALIGN_RIGHT);
                    break;
            }
            outputStream.write(msg.getBytes());
            outputStream.write(10);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Raw bytes, such as the bitmap command from Utils.decodeBitmap, followed by a feed line.
     */
    private void printText(byte data[]) {
        try {

            outputStream.write(data);
            printNewLine();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void printNewLine() {
        try {
            outputStream.write(PrinterCommands.FEED_LINE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the text in the platform default charset with no line feed; callers add printNewLine.
     */
    private void printText(String msg) {
        try {
            outputStream.write(msg.getBytes());

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the drawable, converts it to printer bytes and prints it centered; a missing
     * resource is logged.
     */
    public void printPhoto(int img) {

        try {

            Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                    img);
            if (bmp != null) {
                byte[] command = Utils.decodeBitmap(bmp);
                outputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
                printText(command);
            } else {
                Log.d("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("PrintTools", "the file isn't exists");
        }
    }

    // Replaces the '=', '&' and '#' markers with spaces padding the three '|'-separated columns
    private void writePrint(byte[] input, String merk, int panjang1, int panjang2, int panjang3) {
        // Each column's spaces equal its panjang value minus its text length, marker included,
        // plus one, so each column prints panjang characters wide. Example: "A=|B&|C#" with
        // lengths 5, 5 and 5 prints "A", "B" and "C" each followed by four spaces. Without '|' the
        // markers are simply removed.
        try {
            outputStream.write(input);
            String kiri="";
            String tengah="";
            String kanan="";
            if(merk.contains("|")){
                String[] x = merk.split("\\|");
                int panjangNama = panjang1-x[0].length();
                for(;panjangNama >=0; panjangNama--){
                    kiri=kiri+" ";
                }

                int panjangNomor = panjang2-x[1].length();
                for(;panjangNomor >=0; panjangNomor--){
                    tengah=tengah+" ";
                }

                int panjangSerial = panjang3-x[2].length();
                for(;panjangSerial >=0; panjangSerial--){
                    kanan=kanan+" ";
                }
            }
            merk=merk.replaceAll("\\|","");
            if(merk.contains("=")){
                merk=merk.replaceAll("=",kiri);
            }
            if(merk.contains("&")){
                merk=merk.replaceAll("&",tengah);
            }
            if(merk.contains("#")){
                merk=merk.replaceAll("#",kanan);
            }
            outputStream.write(merk.getBytes());
            outputStream.write(10);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // The ':' in the text is replaced by spaces so both sides fill the line
    private void printLeftRight(byte[] input, String merk) {
        // Pads to 41 characters: the spaces counted as 41 minus the length plus one replace the
        // ':', which is itself counted. Text of 41 or more characters gets no padding and loses
        // its ':'. Every ':' gets the same padding.
        try {
            outputStream.write(input);
            String kanan="";
            int panjang1=41;
            int length = merk.length();

            if(length < panjang1){
                int panjangNama = panjang1-merk.length();
                for(;panjangNama >=0; panjangNama--){
                    kanan=kanan+" ";
                }
            }

            if(merk.contains(":")){
                merk=merk.replaceAll(":",kanan);
            }

            outputStream.write(merk.getBytes());
            outputStream.write(10);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats with German grouping, '.' for thousands and ',' for decimals: "15000" gives "15.000"
     * and "2500.5" gives "2.500,5". Null or empty gives "-", and non-numeric text throws
     * NumberFormatException.
     */
    public String formatRupiah(String amount){
        String result = "-";

        if(amount != null && !amount.isEmpty()) {
            NumberFormat nf = NumberFormat.getInstance(Locale.GERMANY);
            double money = Double.parseDouble(amount);

            result = nf.format(money);
        }

        return result;
    }

  /**
   * Posts the voucher form as multipart, reading the inputs on the background thread. The category
   * sent is the deepest level chosen, and variation and terms entries are numbered from 1 in list
   * order.
   */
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

        // The deepest non-empty choice wins: sub-sub, then sub, then top category.
        if(!selectedSubSubCategory.contentEquals("")) umf.addFormField("category_id", selectedSubSubCategory);
        else if(!selectedSubCategory.contentEquals("")) umf.addFormField("category_id", selectedSubCategory);
        else if(!selectedCategory.contentEquals("")) umf.addFormField("category_id", selectedCategory);

        umf.addFormField("voucher_desc", readET(R.id.actHomeVoucherInputDescription)+"");
        umf.addFormField("facility_info", readET(R.id.actHomeVoucherInputFacilities)+"");

        umf.addFormField("shipping_cost_type", selectedOngkir);
        umf.addFormField("weight", readET(R.id.actHomeVoucherInputWeight)+"");
        umf.addFormField("insurance_fee", readET(R.id.actHomeVoucherInputInsurance)+"");

        umf.addFormField("validated_by", selectedValidate);
        // use_valid_date and voucher_value are sent only for merchant-validated vouchers, and the
        // valid dates only when a valid date is used.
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
        if(selectedPromo.contentEquals("1"))
        {
          umf.addFormField("promo_start", ""+readET(R.id.actHomeVoucherPromoStart));
          umf.addFormField("promo_end", ""+readET(R.id.actHomeVoucherPromoEnd));
          umf.addFormField("unit_price_before", ""+readET(R.id.actHomeVoucherBasePrice));
        }
        umf.addFormField("unit_price", ""+readET(R.id.actHomeVoucherPrice));

        // variationData starts with '|', so split leaves an empty first element and the loop
        // starts at 1. Example: "|1#S#0|3#L#2000", after entry 2 was deleted, sends
        // product_var[1]=S and product_var[2]=L with prices 0 and 2000.
        String[] varList = variationData.split("\\|");
        for(int i=1; i<varList.length; i++)
        {
        	String[] varFields = varList[i].split("\\#");
        	umf.addFormField("product_var["+i+"]", varFields[1]);
        	umf.addFormField("product_var_price["+i+"]", varFields[2]);
        }

        // Terms are numbered the same way: the nth remaining entry is sent as voucher_tnc[n].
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
      	str = "0|" + ex.getMessage();
      }
      return str;
    }
    @Override
    protected void onPostExecute(String result)
    {
  	  // "<br />" in the reply becomes a line break, so the alert shows plain lines.
  	  result = result.replace("<br />", "\r\n");

      findViewById(R.id.actHomeAddVoucherLoading).setVisibility(View.GONE);
      findViewById(R.id.actHomeVoucherSKAdd).setEnabled(true);
      findViewById(R.id.actHomeVoucherVarAdd).setEnabled(true);
      findViewById(R.id.actHomeVoucherImageAdd).setEnabled(true);
      findViewById(R.id.actHomeVoucherBtnSave).setEnabled(true);

      if(!result.contains("www.paygate.example") && !result.contains("SSL"))
        saveVoucherDataResponse(result);
    }
  }

  /**
   * Same as SaveVoucherData for products, without the validation, facility and terms fields.
   */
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
        str = "0|" + ex.getMessage();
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

  /**
   * Uploads the file at fileUri as Filedata with the form's timestamp; the reply gives the stored
   * path.
   */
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

        umf.addFilePart("Filedata", new File(fileUri.getEncodedPath()));

        str = umf.finish();
      }
      catch (IOException ex)
      {
        str = "0|" + ex.getMessage();
      }
      return str;
    }
    @Override
    protected void onPostExecute(String result)
    {
      View loading = null, addVar = null, addImage = null, btnSave = null;

      // The controls to unlock are chosen by currentView at completion time, 10 for product and 11
      // for voucher.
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

  /**
   * Sends the profile fields, the province and city IDs and the switch states as "1" or "0". A
   * logo file is attached when fileUri is set; otherwise no_image=1 is sent.
   */
  private class SaveProfileData extends AsyncTask<String, Void, String>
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

        umf.addFormField("merchant-name", readET(R.id.actHomeProfileInputName));
        umf.addFormField("address", readET(R.id.actHomeProfileInputAddress));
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
        str = "0|" + ex.getMessage();
      }
      return str;
    }
    /**
     * The password fields are emptied whatever the reply, so a retry needs them typed again.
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

  /**
   * URL-encodes the draft as UTF-8 so '&' or '=' in the text stays inside its field: "a&b" is sent
   * as "a%26b".
   */
  private class SendContact extends AsyncTask<String, Void, String>
  {
    @Override
    protected String doInBackground(String... urls)
    {
      String str = "";

      try
      {
        String content = "user-id="+UserID;

        content += "&full_name=" + URLEncoder.encode(ctcName, "UTF-8");
        content += "&email_address=" + URLEncoder.encode(ctcEmail, "UTF-8");
        content += "&email_subject=" + URLEncoder.encode(ctcTitle, "UTF-8");
        content += "&email_content=" + URLEncoder.encode(ctcMsg, "UTF-8");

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
      // Pengembalian ke state semula, once sent. After a failure the draft is kept for the
      // reopened form.
      if(result.contentEquals("1"))
      {
        ctcName = "";
        ctcEmail = "";
        ctcTitle = "";
        ctcMsg = "";
      }

      if(!result.contains("www.paygate.example") && !result.contains("SSL"))
      {
        sendContactResult(result);
      }
    }
  }


  /**
   * Posts the receipt image for trxID with fixed op and process values; the reply is JSON, read by
   * sendConfirmationProof.
   */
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
        umf.addFormField("receipt_ref", "");

        umf.addFilePart("receipt_image",  new File(fileUri.getEncodedPath()));

        umf.addFormField("upload_receipt", "1");

        str = umf.finish();
      }
      catch(IOException ex)
      {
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
	      str = base.downloadUrl(urls[0], urls[1], urls[2]);
	    }
	    catch (IOException ex)
	    {
	      str = "0|" + ex.getMessage();
      }
      return str;
    }

		/**
		 * "1|...|code|description|price" hides the form, draws the code from field 2 as a QR,
		 * shows fields 3 and 4 and starts polling with that code. "0|message" shows the failure.
		 */
		@Override
		protected void onPostExecute(String result)
		{
	      findViewById(R.id.actHomeDirectPaymentLoading).setVisibility(View.INVISIBLE);

	      if(!result.contains("www.paygate.example") && !result.contains("SSL"))
	      {
	    	String[] resp = result.split("\\|");
	    	if(resp[0].contentEquals("0"))
	    	{
	      	  base.ShowAlert(thisActivity, "Gagal Melakukan Transaksi", resp[1]);
	    	}
	    	else
	    	{
			  findViewById(R.id.actHomeDirectPaymentForm).setVisibility(View.GONE);
			  findViewById(R.id.actHomeDirectPaymentBarcode).setVisibility(View.VISIBLE);
			  createBarcodeDirectPayment(resp[2]);
			  ((TextView) findViewById(R.id.actHomeDirectPaymentDescQRCode)).setText("Produk : "+resp[3]);
			  ((TextView) findViewById(R.id.actHomeDirectPaymentNominalQRCode)).setText("Harga : "+resp[4]);
			  // The flag is set before timeCheckDirectPayment, whose first tick checks it.
			  checkDirectPayment = true;
	          timeCheckDirectPayment(resp[2]);
	    	}
	      }
	      Log.d("Debug-string", result);
        }
	  }

    /**
     * Builds the payment body from the scan and token state: buyer-id is trxName, sec_token the
     * typed token or PIN, pay-value trxValue parsed as an int, and id the device value from
     * base.getIMEI. A "KARD" scan adds op_type=kard.
     */
    private class GetProcessPayment extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            try{
                String postData;

                if(getDataScan.equals("KARD"))
                    postData = "m=1&op=1&paynow=1&id="+base.getIMEI(thisActivity)+"&buyer-id="+trxName+"&user-id="+UserID+"&sec_token="+trxToken+"&pay-value="+Integer.parseInt(trxValue)+"&additional-msg="+URLEncoder.encode("-", "UTF-8") + "&op_type=kard";
                else
                    postData = "m=1&op=1&paynow=1&id="+base.getIMEI(thisActivity)+"&buyer-id="+trxName+"&user-id="+UserID+"&sec_token="+trxToken+"&pay-value="+Integer.parseInt(trxValue)+"&additional-msg="+URLEncoder.encode("123456", "UTF-8");
                return base.downloadUrl(urls[0], urls[1], postData);
            } catch (IOException e) {
                return "0|" + e.getMessage();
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
