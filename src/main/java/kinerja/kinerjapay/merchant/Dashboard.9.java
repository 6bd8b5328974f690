package kinerja.kinerjapay.merchant;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import java.io.IOException;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import kinerja.kinerjapay.merchant.printer.DeviceListActivity;
import kinerja.kinerjapay.merchant.printer.PrinterCommands;
import kinerja.kinerjapay.merchant.printer.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * run() blocks on BluetoothSocket.connect() until it succeeds or fails, so it must not be called
 * on the main thread.
 */
public class Dashboard extends Activity implements Runnable {
    private String UserID = "";

    Base base = new Base();

    String uploadOpt = "";
    int imgCount = 0;

    public Activity thisActivity = this;

    GetDataQrCode getDataQrCode;
    String qrCodeData = "";

    BluetoothAdapter mBluetoothAdapter;
    BluetoothDevice mBluetoothDevice;
    private BluetoothSocket mBluetoothSocket;
    /**
     * Static, so the stream is shared by every Dashboard instance and outlives the instance that
     * opened it.
     */
    private static OutputStream outputStream;

    /**
     * This is the well-known Serial Port Profile UUID used for RFCOMM connections to serial
     * devices such as receipt printers.
     */
    private UUID applicationUUID = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");

    String selectedPromo = "";
    String selectedValidate = "";
    String selectedUseValidDate = "";

    /**
     * Precondition: uploadOpt must be "voucher" or "product". For any other value the container
     * stays null and addView throws a NullPointerException. UrlFile is appended to base.webURL as
     * is, with no separator added.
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
        // Each thumbnail fills the width and is 90 dp tall, with a 1 dp inset so the gray border
        // stays visible.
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

        // The download runs asynchronously. The empty view is added right away and filled in when
        // the image arrives.
        DownloadImage downloadImage = new DownloadImage(imgView);
        downloadImage.execute(imgUrl, "product");

        ImgContainer.addView(imgView);
    }

    /**
     * The checks run in order, and only the first missing field is reported. When the network
     * check fails, nothing happens.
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

    SaveProductData saveProductData;

    /**
     * Expects "status|message", where status "1" means saved. A response without a '|' leaves
     * respon with one element, and reading respon[1] then throws.
     */
    private void saveProductDataResponse(String content) {
        String[] respon = content.split("\\|");

        if(respon[0].contentEquals("1")){
            base.ShowAlert(this, "Berhasil", respon[1]);

            // On success the dashboard switches to the online shop page.
            viewPageOnlineShop(null);
        }
        else{
            base.ShowAlert(this, "Gagal Menyimpan Produk", respon[1]);
        }
    }

    /**
     * These are the same ordered checks as the product form. The voucher value is required only
     * when selectedValidate is "1", and the validity dates only when selectedUseValidDate is "1".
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

    SaveVoucherData saveVoucherData;

    /**
     * Same "status|message" contract as saveProductDataResponse.
     */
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
     * At most one merchant-info request runs at a time. Calls made while one is running, or
     * without network, do nothing.
     */
    private void setDataQrCode() {
        if(base.checkNetwork(Dashboard.this)){
            if(getDataQrCode == null || getDataQrCode.getStatus() == AsyncTask.Status.FINISHED){
                getDataQrCode = (GetDataQrCode) new GetDataQrCode()
                        .execute("mobile", "merchant/merchant-info.php", "");
            }
        }
    }
    private class GetDataQrCode extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                // UserID starts empty, so until it is set the request is sent with an empty
                // user-id.
                String data = "m=1&user-id=" + UserID;
                return base.downloadUrl(params[0], params[1], data);

            } catch (IOException e) {
                // The exception message is passed to onPostExecute as if it were the response
                // body.
                return e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Results that mention the host or "SSL" are treated as connection error text and
            // dropped, leaving qrCodeData unchanged.
            if(!result.contains("www.merchant-host.example") && !result.contains("SSL")){
                responDataQrCode(result);
            }
        }
    }

    private void responDataQrCode(String result) {
        try {
            JSONObject json = new JSONObject(result);
            String code = json.getString("result");

            // Any result other than "1" keeps the previous qrCodeData. Parse errors are only
            // logged.
            if(code.contentEquals("1")){

                qrCodeData = json.getJSONObject("data").getString("merchant_id");
            }

        } catch (Exception e) {
            Log.d("debug-JSON", e.getMessage());
        }
    }

    /**
     * A failed close is only logged, and the caller carries on either way.
     */
    private void closeSocket(BluetoothSocket nOpenSocket) {
        try {
            nOpenSocket.close();
            Log.d("debug-print", "SocketClosed");
        } catch (IOException ex) {
            Log.d("debug-print", "CouldNotCloseSocket");
        }
    }

    @Override
    public void run() {
        try {
            mBluetoothSocket = mBluetoothDevice
                    .createRfcommSocketToServiceRecord(applicationUUID);
            // Discovery is cancelled first because an ongoing scan slows down the connection
            // attempt.
            mBluetoothAdapter.cancelDiscovery();
            mBluetoothSocket.connect();
            // Only the success path posts to mHandler. A failure is logged and the socket closed,
            // with no message to the UI.
            mHandler.sendEmptyMessage(0);
        } catch (IOException eConnectException) {
            Log.d("debug-print", "CouldNotConnectToSocket", eConnectException);
            closeSocket(mBluetoothSocket);
            return;
        }
    }

    /**
     * The handler is created with the activity, so handleMessage runs on the activity's thread and
     * may show toasts. Any message, whatever its what value, is handled as a successful
     * connection.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mBluetoothConnectProgressDialog.dismiss();
            Toast.makeText(thisActivity, "DeviceConnected", Toast.LENGTH_SHORT)
                    .show();
        }
    };

    /**
     * This only logs the paired devices. The printer itself is picked in DeviceListActivity.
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
        // Only the socket is closed here. The static outputStream keeps its reference.
        super.onDestroy();
        try {
            if (mBluetoothSocket != null)
                mBluetoothSocket.close();
        } catch (Exception e) {
            Log.e("Tag", "Exe ", e);
        }
    }

    private void printStruk(String result){
        // With no socket yet, this call prints nothing. It either asks to enable Bluetooth
        // (request code 6) or opens the printer picker (request code 5), and result is not kept.
        if(mBluetoothSocket == null){
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (mBluetoothAdapter == null) {
                Toast.makeText(thisActivity, "Bluetooth Tidak Tersedia", Toast.LENGTH_SHORT)
                        .show();
            }
            else if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent1 = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent1, 6);
            } else {
                ListPairedDevices();
                Intent intent = new Intent(thisActivity, DeviceListActivity.class);
                startActivityForResult(intent, 5);
            }
        }
        else{
            try {
                try {
                    // Waits one second before writing. An interrupt is logged and printing goes
                    // on.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                outputStream = mBluetoothSocket.getOutputStream();

                try {
                    JSONObject json = new JSONObject(result);

                    json = json.getJSONObject("data");

                    // Arguments 1, 1 print the merchant name in the bold size and centered. The
                    // other header lines use size 0, centered.
                    printCustom(json.getString("merchant_name"), 1, 1);
                    printCustom(json.getString("merchant_address"), 0, 1);
                    printCustom("Telp." + json.getString("merchant_phone"), 0, 1);
                    printCustom(json.getString("transaction_date"), 0, 1);
                    printText("==========================================");
                    printNewLine();

                    JSONArray jsonArray1 = json.getJSONArray("items");
                    for(int i = 0; i <= jsonArray1.length() - 1; i++) {
                        JSONObject item = jsonArray1.getJSONObject(i);
                        // Names of 42 or more characters are cut to their first 41 to fit the
                        // 41-column line, so a 50-character name prints 41. A name of exactly 41
                        // is kept whole.
                        String name = (item.getString("name").length() >= 42)
                                ? item.getString("name").substring(0, 41) : item.getString("name");

                        printCustom(name, 0, 0);
                        // The ':' between quantity and amount is widened so the amount ends at
                        // column 41.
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

                outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * size 0 to 3 and align 0 to 2 each select a command. Any other value writes none, so the
     * printer keeps its previous mode. Each message ends with a line feed byte (10).
     */
    private void printCustom(String msg, int size, int align) {
        byte[] cc = new byte[]{0x1B,0x21,0x03};  // size 0
        byte[] bb = new byte[]{0x1B,0x21,0x08};  // size 1: bold
        byte[] bb2 = new byte[]{0x1B,0x21,0x20}; // size 2: double width
        byte[] bb3 = new byte[]{0x1B,0x21,0x10}; // size 3: double height
        try {
            switch (size){
                case 0:
                    outputStream.write(cc);
                    break;
                case 1:
                    outputStream.write(bb);
                    break;
                case 2:
                    outputStream.write(bb2);
                    break;
                case 3:
                    outputStream.write(bb3);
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
     * Unlike the String overload, this one appends a feed line after the data.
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
     * Writes no line break, so callers add printNewLine themselves.
     */
    private void printText(String msg) {
        try {
            outputStream.write(msg.getBytes());

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The converted bitmap is sent after a center-align command and followed by a feed line
     * through printText(byte[]). A resource that fails to decode is only logged.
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
        // When merk holds any '|', it must have three '|'-separated columns. Fewer make x[1] or
        // x[2] throw an ArrayIndexOutOfBoundsException, which is not caught here. Each pad is one
        // space longer than the column width minus the text length. For example, panjang1 10 and
        // "Kopi" give 7 spaces. Text longer than its width gets no pad.
        try {
            outputStream.write(input);
            String kiri="";
            String tengah="";
            String kanan="";
            int length = merk.length();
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
            // All '|' are removed before the markers are replaced, and replaceAll turns every '=',
            // '&' and '#' in the text into padding, not just the first.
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
        // For text under 41 characters, the pad is 42 minus its length, so once the ':' is swapped
        // out the line is exactly 41 wide. For example, "2x:15.000" (9 chars) gets 33 spaces and
        // prints 41. Text of 41 or more just loses its ':'. Every ':' gets the full pad, so the
        // text must hold only one.
        try {
            outputStream.write(input);
            String kanan="";
            int panjang1=41;
            int length = merk.length();

            if(length < 41){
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
     * The German locale groups digits with '.' and uses ',' for decimals, so "15000" gives
     * "15.000" and "1500.5" gives "1.500,5". Null or empty input gives "-". Non-numeric text
     * throws NumberFormatException.
     */
    public String formatRupiah(String amount){
        String result = "-";

        if(amount != null && !amount.isEmpty()) {
            NumberFormat nf = NumberFormat.getInstance(Locale.GERMANY);
            double money = Double.parseDouble(amount);

            // The default NumberFormat keeps at most three fraction digits, so "1.23456" prints
            // "1,235".
            result = nf.format(money);
        }

        return result;
    }
}
