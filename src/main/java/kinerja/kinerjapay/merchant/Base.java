/*
 * Builds the web and mobile roots once per instance and sends form-encoded POSTs to them. Each
 * reply is read in full as UTF-8 text by readReply, which UploadMultipartForm uses for its
 * multipart requests too. Everything else is a separate helper that a screen calls with its own
 * Context: network state, alert dialogs, app version and device identifiers, the Intent for a menu
 * tag, a QR bitmap for a text, dot-grouped amounts, array lookup and a timestamped camera Uri. The
 * two root strings are the only state the calls share.
 */
package kinerja.kinerjapay.merchant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by every screen. Both server roots come from the system property
 * kinerja.server.url (ending in "/").
 */
public class Base {
    /**
     * Width and height in pixels asked of the QR encoder; encodeAsBitmap sizes its bitmap from the
     * matrix it gets back, not from this constant.
     */
    private static final int QR_SIZE = 500;

    /**
     * Public and mutable: url() reads them on every call, so a change after construction redirects
     * later requests from this instance.
     */
    public String webURL, mobileURL;

    public Base() {
        // Paths are appended with no separator, so the root needs its trailing '/'. Without it,
        // "web/" would be glued onto the root's last path segment.
        String root = System.getProperty("kinerja.server.url", "http://127.0.0.1:8080/");
        webURL = root + "web/";
        mobileURL = root + "mobile/";
    }

    /**
     * POSTs the form-encoded body to webURL + path for kind "web", else to mobileURL + path.
     */
    public String downloadUrl(String kind, String path, String body) throws IOException {
        // url() picks the root, and the path is used as given, so it must already be a valid URL
        // path.
        HttpURLConnection conn = (HttpURLConnection) new URL(url(kind, path)).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The body is sent unchanged, so callers must URL-encode names and values themselves; an
        // unescaped '&' or '=' inside a value would split it into extra fields.
        OutputStream out = conn.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        // getInputStream waits for the reply; for an HTTP error status HttpURLConnection throws an
        // IOException instead, so callers get an exception, not the error body.
        return readReply(conn.getInputStream());
    }

    /**
     * Only the exact string "web" selects webURL; any other kind, null included, goes to
     * mobileURL, and calling equals on the literal keeps a null kind from throwing.
     */
    String url(String kind, String path) {
        return ("web".equals(kind) ? webURL : mobileURL) + path;
    }

    static String readReply(InputStream in) throws IOException {
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Reads to end of stream in 4 KB chunks and decodes only once at the end, so a multi-byte
        // UTF-8 character split across two chunks still decodes correctly.
        while ((n = in.read(buffer)) != -1) {
            reply.write(buffer, 0, n);
        }
        in.close();
        return reply.toString("UTF-8");
    }

    public boolean checkNetwork(Context context) {
        // getActiveNetworkInfo returns null when there is no active network, which counts here as
        // offline.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean tryNetwork(Context context) {
        // Gives exactly the same answer as checkNetwork.
        return checkNetwork(context);
    }

    public void ShowAlert(Context context, String title, String message) {
        // The OK button has a null listener, so it only dismisses the dialog.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public int DPI2Pixel(Context context, int dp) {
        // Scales by display density and rounds to nearest: 8 dp at density 2.0 gives 16 px; 3 dp
        // at density 1.5 gives 4.5, rounded to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    private PackageInfo packageInfo(Context context) {
        try {
            // Looks up this app's own package; the checked NameNotFoundException is rethrown
            // unchecked, so the version getters declare no exception.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public String AppVersion(Context context) {
        return packageInfo(context).versionName;
    }

    public int AppVersionCode(Context context) {
        return packageInfo(context).versionCode;
    }

    /**
     * versionName with versionCode, e.g. "1.0 (1)".
     */
    public String AppFullVersion(Context context) {
        return AppVersion(context) + " (" + AppVersionCode(context) + ")";
    }

    /**
     * The first non-loopback IPv4 address of this device, or "" when there is none.
     */
    public String getIP() {
        try {
            // Interfaces and addresses are scanned in the order the system lists them, and the
            // first match returns at once. With several networks the result depends on that order;
            // IPv6 addresses are skipped.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // After a SocketException the method falls through to the empty result.
            e.printStackTrace();
        }
        return "";
    }

    /**
     * getDeviceId is deprecated on newer API levels, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    public String getIMEI(Activity activity) {
        return ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    }

    /**
     * The screen a menu tag opens, or null when the tag has none yet.
     */
    public Intent viewMenu(Context context, String tag) {
        // Switching on a String calls hashCode on the tag, so a null tag throws
        // NullPointerException instead of reaching default.
        switch (tag) {
            case "Home":
                return new Intent(context, Home.class);
            case "Message":
                return new Intent(context, Message.class);
            case "Chat":
                return new Intent(context, Chat.class);
            case "Account":
            // Both tags open Dashboard and pass the tag itself as the "subPage" extra, so the
            // screen receives exactly "Account" or "Order".
            case "Order":
                return new Intent(context, Dashboard.class).putExtra("subPage", tag);
            default:
                return null;
        }
    }

    public Bitmap encodeAsBitmap(String text) throws WriterException {
        // Throws WriterException when the text cannot be encoded; generateQrCode catches it.
        BitMatrix matrix = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
        int width = matrix.getWidth(), height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major fill: pixel (x, y) lands at y * width + x, with set modules black and
                // the rest white.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals width because the pixel array has no padding between rows.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    public void generateQrCode(Context context, String text, ImageView imageView) {
        try {
            imageView.setImageBitmap(encodeAsBitmap(text));
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Groups thousands with '.' and uses ',' for decimals: "25000" gives "25.000".
     */
    public String numberFormat(String amount) {
        // Starting from US symbols and overriding both separators gives the same output whatever
        // the device locale.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setGroupingSeparator('.');
        symbols.setDecimalSeparator(',');
        // BigDecimal parses the string exactly, so a non-numeric amount throws
        // NumberFormatException. At most two optional decimals are kept, with the default
        // half-even rounding: "1234.567" gives "1.234,57" and "25000.00" gives "25.000".
        return new DecimalFormat("#,##0.##", symbols).format(new BigDecimal(amount));
    }

    /**
     * Index of value in array, or -1 when absent.
     */
    public long findArrayId(String[] array, String value) {
        // Linear scan that returns the first match, so with duplicates the lowest index wins; a
        // null value never matches because equals(null) is false.
        for (int i = 0; i < array.length; i++) {
            if (array[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A file Uri for a new camera image (type 1) in the public Pictures folder.
     */
    public Uri getOutputMediaFileUri(int type) {
        // Only type 1 is handled; any other type returns null without touching storage.
        if (type != 1) {
            return null;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Creates the Pictures folder if needed; an existing folder is left as it is.
        dir.mkdirs();
        // Names are stamped to the second, so two calls within the same second produce the same
        // file name.
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return Uri.fromFile(new File(dir, "IMG_" + stamp + ".jpg"));
    }
}
