package kinerja.kinerjapay.merchant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import java.io.IOException;

public class Dashboard extends Activity implements Runnable {
    GetProfileData getProfileData;
    Base base = new Base();

    /**
     * Fetches profile data through base.downloadUrl off the UI thread and passes replies that are
     * not error pages to profileDataResponse.
     */
    private class GetProfileData extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... strings) {
            try {
                String reply = "";

                reply = base.downloadUrl(strings[0], strings[1], strings[2]);
                return reply;
            } catch (IOException e) {
                // On a network error the exception message becomes the reply, so onPostExecute
                // receives it like any other text and filters it.
                return e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            // The button and indicator are restored whatever the reply was.
            findViewById(R.id.actHomeProfileBtnSave).setEnabled(true);
            findViewById(R.id.actHomeProfileLoading).setVisibility(View.INVISIBLE);

            // Replies mentioning the site host or SSL are error pages and are ignored
            if( !s.contains("www.paymerchant.example") && !s.contains("SSL") )
            {
                profileDataResponse(s);
            }
        }
    }

    private String UserID = "";
    /**
     * Asks for confirmation, then validates the form and starts the profile save if the network
     * check passes.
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
                            // Checks run in this order and only the first empty field is reported.
                            // A field holding only spaces counts as filled.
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
                                // At most one save request runs at a time. A confirm while a save
                                // is still running does nothing.
                                if( saveProfileData == null || saveProfileData.getStatus() == AsyncTask.Status.FINISHED )
                                {
                                    Log.v("saving", "1");
                                    startImageLoading(R.id.actHomeProfileLoading);
                                    findViewById(R.id.actHomeProfileLoading).setVisibility(View.VISIBLE);
                                    // Disabling the save button blocks a second submit from the
                                    // form while the request runs.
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
        // The "" prefix always yields a String. An empty field gives "", which the form checks
        // compare against.
        return "" + ((EditText)findViewById(id)).getText().toString();
    }

    private String readTV(int id)
    {
        return "" + ((TextView)findViewById(id)).getText().toString();
    }
    private String readSwitch(int id)
    {
        // Switch state is encoded as "1" for on and "0" for off.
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
     * Handles the save reply. On success it shows the message, leaves the form and reloads the
     * profile.
     */
    public void saveProfileDataResponse( String response )
    {
        // Replies have the form "status|message". "1" is success, "0" is a failure shown in a
        // dialog, and any other status is ignored.
        final String[] resp = response.split("\\|");
        if( resp[0].contentEquals("1") ) {
            base.ShowAlert(this, "Berhasil", resp[1]);
            // After leaving the form, the profile is fetched again unless a fetch is already
            // running.
            onBackPressed();
            if( getProfileData == null || getProfileData.getStatus() == AsyncTask.Status.FINISHED )
            {
                startImageLoading(R.id.actHomeProfileLoading);
                findViewById(R.id.actHomeProfileLoading).setVisibility(View.VISIBLE);
                findViewById(R.id.actHomeProfileBtnSave).setEnabled(false);
                // The fetch is keyed by UserID, which is sent as the user-id parameter.
                getProfileData = (GetProfileData) new GetProfileData().execute("web", "merchant/components/profile-data", "m=1&user-id=" + UserID);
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
    SaveProfileData saveProfileData;
    /**
     * Stays null until a city is chosen, and saving is refused while it is null. selectedProvince
     * follows the same rule.
     */
    String selectedCity = null;
    String selectedProvince = null;
    /**
     * Opens a date picker for the given EditText and writes the choice back as "yyyy-MM-dd".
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
            // Existing text is read as year-month-day. DatePicker months are zero-based, so 1 is
            // subtracted here and added back when the choice is written out.
            dp.updateDate(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]));
        }

        new AlertDialog.Builder(this).setTitle("Pilih Tanggal").setView(ll).setPositiveButton("Pilih",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String date = "" + dp.getYear();
                        date += "-";
                        // Month and day are zero-padded to two digits, e.g. month index 2 and day
                        // 5 give "-03-05".
                        date += (dp.getMonth() + 1) < 10 ? "0" + (dp.getMonth() + 1) : (dp.getMonth() + 1);
                        date += "-";
                        date += (dp.getDayOfMonth()) < 10 ? "0" + (dp.getDayOfMonth()) : (dp.getDayOfMonth());

                        ((EditText)v).setText(date);
                    }
                }).setCancelable(false).show();
    }

    /**
     * Builds a dialog with separate date and time fields and writes "yyyy-MM-dd HH:mm:00" into the
     * given EditText.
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
            // The value is split on the single space into date and time. The tags are seeded so
            // each picker opens on the current value.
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
                        // Both parts must be picked. The result is "date time", which is the form
                        // split above when the dialog reopens.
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
     * Date picker for a TextView. The choice is stored both as text and as the tag.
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
            // The tag holds the last chosen "yyyy-MM-dd", so reopening the picker starts from it.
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
     * 24-hour time picker for a TextView. The choice is stored both as text and as the tag.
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
            // The tag is "HH:mm:ss". Only hour and minute are read back, because seconds are
            // always written as "00".
            String[] time = v.getTag().toString().split(":");
            tp.setCurrentHour(Integer.parseInt(time[0]));
            tp.setCurrentMinute(Integer.parseInt(time[1]));
        }

        new AlertDialog.Builder(this).setTitle("Pilih Waktu").setView(ll).setPositiveButton("Pilih",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String date = "";
                        // Hour and minute are zero-padded, e.g. 9:05 gives "09:05:00".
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
     * Selects which containers the add methods fill: 10 for product and 11 for voucher.
     */
    int currentView = 0;
    /**
     * Concatenated variation entries. Each entry starts with "|", so the string is either empty or
     * begins with the separator.
     */
    String variationData = "";
    String SKData = "";
    int variationIDCount=0;
    int SKIDCount = 0;
    /**
     * Asks for a variation name and an extra price, then appends the entry to variationData and
     * adds a row with a delete button.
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
                // "#" separates the fields inside one entry, so any "#" typed by the user is
                // turned into "-" before the entry is built.
                String var = "" + etVar.getText().toString().replace("#","-");
                // The "0" prefix makes an empty price parse as 0 and leaves a typed number's value
                // unchanged, e.g. "" becomes "0" and "1500" becomes "01500", which parses to 1500.
                String pce = "0" + etPrice.getText().toString().replace("#","-");
                if( var.contentEquals("") )
                {
                    base.ShowAlert(Dashboard.this, "Data tidak lengkap", "Info variasi harus diisi");
                }
                else {
                    // The counter only grows, so ids stay unique even after entries are deleted.
                    variationIDCount++;
                    // Each entry has the form "|id#variation#price", e.g. "|3#Large#1500". The id
                    // makes the string unique, so the delete button can find exactly this entry.
                    final String textAdd = "|" + variationIDCount + "#" + var + "#" + Integer.parseInt(pce);
                    variationData += textAdd;
                    Log.v("var", variationData);
                    LinearLayout ll = null;
                    // View 10 puts the row in the product variation list and view 11 in the
                    // voucher variation list.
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
                            // Removes this entry by its exact text. The unique id keeps other
                            // entries with the same variation and price untouched.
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
     * Asks for a terms line, then appends it to SKData and adds a row with a delete button.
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
                    // Each entry has the form "|id#text", e.g. "|2#Berlaku sampai habis". The
                    // growing counter keeps it unique so it can be removed by exact match.
                    final String textAdd = "|" +SKIDCount  + "#" + sk;
                    SKData += textAdd;
                    Log.v("SK", SKData);
                    LinearLayout ll=null;
                    // Rows go to the voucher terms list when currentView is 11.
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
                            // Removes only this entry's exact text from SKData, then drops its
                            // row.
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
}
