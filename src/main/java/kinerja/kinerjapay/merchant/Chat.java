/*
 * Runs the merchant chat screen: a ViewPager with two ChatFragmentSection pages (Global, Chat)
 * kept in step with a TabHost, plus the title-bar menu, a QR panel, logout and a contact form.
 * GetChat loads both tabs and hands the reply to ViewChat, which fills the pages and arms a
 * one-minute CountDownTimer that starts the next load. A message from sendChat goes out through
 * SendChatMessage, and on success sendChatResponse reloads at once. The contact dialog keeps its
 * entry in the ctc* fields, which SendContact reads on its background thread. onStop cancels
 * running loads and posts, and onStart starts a load again if the last one was cancelled.
 */
package kinerja.kinerjapay.merchant;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.zxing.WriterException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import kinerja.kinerjapay.merchant.chat.ChatFragmentPagerAdapter;
import kinerja.kinerjapay.merchant.chat.ChatFragmentSection;

/**
 * The activity is both the tab listener and the page listener, so the tab strip and the pager
 * drive each other: a tab change moves the pager and a swipe selects the tab.
 */
public class Chat extends FragmentActivity implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener{
    public static final String CHAT_TAB_LABEL = "chat_label";
    /**
     * Labels for the tab indicators; initializeTabHost puts CHAT_TAB_GLOBAL on the first tab and
     * CHAT_TAB_CHAT on the second.
     */
    public static final String CHAT_TAB_GLOBAL = "Global";
    public static final String CHAT_TAB_CHAT = "Chat";
    public static final String CHAT_TAB_REWARD = "Reward";

    private ViewPager mViewPager;
    private ChatFragmentPagerAdapter mChatFragmentPagerAdapter;
    private TabHost mTabHost;

    /**
     * Intent extra keys; onCreate reads all three and viewMenu writes them again, so the next
     * screen receives the same user.
     */
    private static final String FULL_NAME = "kinerja.kinerjapay.merchant.FULLNAME";
    private String FullName = "";

    private static final String USER_ID = "kinerja.kinerjapay.merchant.USERID";
    private String UserID = "";

    private static final String MERCH_CODE = "kinerja.kinerjapay.merchant.MERCHCODE";
    private String MerchCode = "";

    /**
     * The one refresh timer; ViewChat replaces it after each load, and the reference lets a newer
     * load, sendChatResponse or onDestroy cancel it.
     */
    private CountDownTimer cdTmrChat;

    Base base = new Base();

    /**
     * Handles to the latest tasks, kept so their status can be checked before they are cancelled
     * or replaced.
     */
    GetChat getChat;
    SendChatMessage sendChatMessage;
    SendContact sendContact;

    /**
     * Contact form entry kept between dialog openings; SendContact reads these fields in
     * doInBackground, so they must be set before that task starts.
     */
    private String ctcName = "";
    private String ctcEmail = "";
    private String ctcTitle = "";
    private String ctcMsg = "";

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // getStringExtra gives null for an extra that is absent, so these fields can be null.
        Intent i = getIntent();
        FullName = i.getStringExtra(FULL_NAME);
        UserID = i.getStringExtra(USER_ID);
        MerchCode = i.getStringExtra(MERCH_CODE);

        ((TextView)findViewById(R.id.titleBarTxtUsername)).setText(FullName);
        ((TextView)findViewById(R.id.titleBarTxtAppVersion)).setText(getResources().getString(R.string.version)+base.AppFullVersion(this));

        // Order matters: initializeTabHost reads the pager adapter's count, so initializeViewPager
        // has to run before it.
        createQRCode();
        initializeViewPager();
        initializeTabHost();

        // First load; its reply reaches ViewChat, which fills both tabs and starts the minute
        // timer.
        getChat = (GetChat)new GetChat().execute(new String[] {"mobile", "chatworld/chat-load.php", "all=1&user-id="+UserID});
    }

    /**
     * Called from onStart; right after onCreate the first load is already set and not cancelled,
     * so no second load starts then.
     */
    private void resumeRunningAsyncTask(){
        // A load cancelled by onStop is started again.
        if(getChat == null || getChat.isCancelled()){
            getChat = (GetChat)new GetChat().execute(new String[] {"mobile", "chatworld/chat-load.php", "all=1&user-id="+UserID});
        }
    }

    /**
     * Only tasks that are pending or running are cancelled; sendContact is not touched here, so a
     * contact post continues past onStop.
     */
    private void killRunningAsyncTask(){
        if(getChat != null){
            // cancel(true) may interrupt the background thread, and a cancelled AsyncTask runs
            // onCancelled instead of onPostExecute, so ViewChat or sendChatResponse never sees its
            // result.
            if(getChat.getStatus() == AsyncTask.Status.PENDING || getChat.getStatus() == AsyncTask.Status.RUNNING)
                getChat.cancel(true);
        }

        if(sendChatMessage != null){
            if(sendChatMessage.getStatus() == AsyncTask.Status.PENDING || sendChatMessage.getStatus() == AsyncTask.Status.RUNNING)
                sendChatMessage.cancel(true);
        }
    }

    protected void onStart(){
        super.onStart();
        resumeRunningAsyncTask();
    }

    protected void onDestroy(){
        super.onDestroy();
        killRunningAsyncTask();
        // The refresh timer restarts itself, so it is stopped with the screen.
        if(cdTmrChat != null){
            cdTmrChat.cancel();
        }
    }

    protected void onStop(){
        super.onStop();
        killRunningAsyncTask();
    }

    protected void onPause(){
        super.onPause();
    }

    protected void onResume(){
        super.onResume();
    }

    /**
     * Back closes the topmost layer: first the open navigation menu (tag "1"), then a visible QR
     * panel; only when neither shows does it act as a tap on the main menu entry.
     */
    public void onBackPressed() {
        View navMenu = findViewById(R.id.titleBarImgMenu);

        if(navMenu.getTag().toString().contentEquals("1")){
            navMenu.setTag("0");
            findViewById(R.id.titleBarRelLayMenu).setVisibility(View.GONE);
        }else if(findViewById(R.id.linLayoutQRDisplay).getVisibility() == View.VISIBLE){
            findViewById(R.id.linLayoutQRDisplay).setVisibility(View.GONE);
        } else {
            viewMenu(findViewById(R.id.menu_main));
        }
    }

    /**
     * Opens the screen for the view's tag through base.viewMenu and passes the user extras on. A
     * tag of "Chat" does nothing, and a null intent from base.viewMenu shows a coming-soon alert
     * instead.
     */
    public void viewMenu(View v){
        String[] excludeSubMenu = new String[]{"Chat"};
        String tagMenu = v.getTag().toString();

        if(Arrays.asList(excludeSubMenu).contains(tagMenu) == false) {
            Intent thisMenu = base.viewMenu(this, tagMenu);
            if (thisMenu != null) {
                thisMenu.putExtra(FULL_NAME, FullName);
                thisMenu.putExtra(USER_ID, UserID);
                thisMenu.putExtra(MERCH_CODE, MerchCode);
                startActivity(thisMenu);
            } else {
                base.ShowAlert(this, "Under development", "This feature is coming soon!");
            }
        }
    }

    /**
     * Toggles the menu panel; the icon's tag "0" or "1" records whether it is open, and
     * onBackPressed reads the same tag.
     */
    public void viewNavigation(View v){
        if(v.getTag().toString().contentEquals("0")){
            v.setTag("1");
            findViewById(R.id.titleBarRelLayMenu).setVisibility(View.VISIBLE);
        }else{
            v.setTag("0");
            findViewById(R.id.titleBarRelLayMenu).setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the navigation menu, which closes it when this is tapped from the open menu, then
     * shows the QR panel that createQRCode filled in onCreate.
     */
    public void displayQR(View v){
        viewNavigation(findViewById(R.id.titleBarImgMenu));
        findViewById(R.id.linLayoutQRDisplay).setVisibility(View.VISIBLE);
    }

    /**
     * Asks for confirmation; on "Ya" the stored login rows are removed and Login starts with flags
     * that clear the task, so Back cannot return to this screen.
     */
    public void logout(View v){
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        KinerjaDB kdb = new KinerjaDB(Chat.this);
                        Cursor c = kdb.SelectQuery("SELECT * FROM dt_login");
                        // The delete runs only when dt_login holds at least one row.
                        if(c.getCount() > 0){
                            kdb.DeleteQuery("dt_login");
                        }

                        Intent logout = new Intent(Chat.this, Login.class);
                        logout.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        logout.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        logout.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(logout);

                        // startActivity only queues the launch, so the cursor and database are
                        // still closed after it.
                        c.close();
                        kdb.close();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Anda akan melakukan logout?").setPositiveButton("Ya", dialogClickListener).setNegativeButton("Batal", dialogClickListener).setCancelable(false).show();
    }

    /**
     * Shows the merchant name and code and renders the code as a QR bitmap; on a WriterException
     * the image stays unset and only the stack trace is printed.
     */
    public void createQRCode(){
        ((TextView)findViewById(R.id.actQRMerchantName)).setText(FullName);
        ((TextView)findViewById(R.id.actQRMerchantCode)).setText(MerchCode);
        ImageView imgQR = (ImageView)findViewById(R.id.imgQRCode);
        try {
            Bitmap bitmap = base.encodeAsBitmap(MerchCode);
            imgQR.setImageBitmap(bitmap);
        }catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the contact form in code inside a dialog that cannot be cancelled. Fields are
     * prefilled from the ctc* entry, with FullName used when the saved name is empty, so reopening
     * after a validation or network failure keeps what was typed.
     */
    public void showContact(View v){
        ScrollView sv = new ScrollView(Chat.this);
        FrameLayout.LayoutParams svParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        sv.setPadding(base.DPI2Pixel(this,10), base.DPI2Pixel(this,10), base.DPI2Pixel(this,10), base.DPI2Pixel(this,10));
        sv.setLayoutParams(svParam);

        LinearLayout ll = new LinearLayout(this);
        LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        ll.setLayoutParams(llParam);
        ll.setOrientation(LinearLayout.VERTICAL);
        sv.addView(ll);

        final EditText etName = new EditText(this);
        LinearLayout.LayoutParams etNameParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        etName.setLayoutParams(etNameParam);
        etName.setHint("Nama Lengkap *)");
        if(ctcName.contentEquals(""))
            etName.setText(FullName);
        else
            etName.setText(ctcName);
        etName.setSingleLine(true);
        etName.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        ll.addView(etName);

        final EditText etEmail = new EditText(this);
        LinearLayout.LayoutParams etEmailParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        etEmail.setLayoutParams(etEmailParam);
        etEmail.setHint("Alamat Email *)");
        etEmail.setText(ctcEmail);
        etEmail.setSingleLine(true);
        etEmail.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        ll.addView(etEmail);

        final EditText etTitle = new EditText(this);
        LinearLayout.LayoutParams etTitleParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        etTitle.setLayoutParams(etTitleParam);
        etTitle.setHint("Perihal *)");
        etTitle.setText(ctcTitle);
        etTitle.setSingleLine(true);
        etTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        ll.addView(etTitle);

        final EditText etMsg = new EditText(this);
        LinearLayout.LayoutParams etMsgParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,base.DPI2Pixel(this,100));
        etMsg.setLayoutParams(etMsgParam);
        etMsg.setHint("Isi Pesan *)");
        etMsg.setText(ctcMsg);
        etMsg.setGravity(Gravity.TOP);
        etMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        ll.addView(etMsg);

        // The saved entry is cleared once it is in the fields; the Send handler writes it back
        // from the fields before any check.
        ctcName = "";
        ctcEmail = "";
        ctcTitle = "";
        ctcMsg = "";

        new AlertDialog.Builder(this).setTitle("Contact Us").setView(sv).setPositiveButton("Send Email", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ctcName = etName.getText().toString();
                ctcEmail = etEmail.getText().toString();
                ctcTitle = etTitle.getText().toString();
                ctcMsg = etMsg.getText().toString();

                // Any empty field reopens the form with the entry kept and shows the alert over
                // it.
                if(ctcName.contentEquals("") || ctcEmail.contentEquals("") || ctcTitle.contentEquals("") || ctcMsg.contentEquals("")){
                    showContact(null);
                    base.ShowAlert(Chat.this, "Data tidak lengkap", "Semua kolom wajib diisi");
                }else{
                    if(base.tryNetwork(Chat.this)){
                        // A new post starts only when no earlier one is still pending or running;
                        // a tap during a send is dropped.
                        if(sendContact == null || sendContact.getStatus() == AsyncTask.Status.FINISHED){
                            // The empty third argument is not used; SendContact builds the body
                            // itself from the ctc* fields.
                            sendContact = (SendContact)new SendContact().execute(new String[] {"mobile", "contact.php", ""});
                        }
                    }else{
                        showContact(null);
                        base.ShowAlert(Chat.this, "Kesalahan", "Jaringan Data tidak tersedia.");
                    }
                }
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel clears the entry so the next opening starts over with FullName as the
                // name.
                ctcName = "";
                ctcEmail = "";
                ctcTitle = "";
                ctcMsg = "";
            }
        }).setCancelable(false).show();
    }

    /**
     * "1" shows success, and "0" or a "0|..." connection failure shows the error.
     */
    private void sendContactResult(String result){
        if(result.startsWith("0")){
            base.ShowAlert(Chat.this, "Error", "Pengiriman email gagal! Silahkan hubungi admin mengenai kesalahan ini.");
        }else if(result.contentEquals("1")){
            base.ShowAlert(Chat.this, "Berhasil dikirim", "Email Anda akan segera diproses.");
        }
    }

    /**
     * Two pages hold placeholder text until the first load; index 0 is Global and index 1 is Chat,
     * and ViewChat writes to them by those indexes.
     */
    private void initializeViewPager() {
        List<Fragment> fragments = new Vector<Fragment>();
        ChatFragmentSection cfGlobal = new ChatFragmentSection();
        cfGlobal.setChatData("Chat Section Global");
        fragments.add(cfGlobal);

        ChatFragmentSection cfChat = new ChatFragmentSection();
        cfChat.setChatData("Chat Section Chat");
        fragments.add(cfChat);

        this.mChatFragmentPagerAdapter = new ChatFragmentPagerAdapter(super.getSupportFragmentManager(), fragments);

        this.mViewPager = (ViewPager)super.findViewById(R.id.actChatView);
        this.mViewPager.setAdapter(mChatFragmentPagerAdapter);
        this.mViewPager.setOnPageChangeListener(this);
    }

    private void initializeTabHost(){
        mTabHost = (TabHost)findViewById(R.id.actChatTabHost);
        mTabHost.setup();

        // Tabs are counted from 1 to the adapter count, which is 2 here, so case 1 labels tab
        // index 0 as Global and case 2 labels index 1 as Chat.
        for (int i = 1; i <= this.mViewPager.getAdapter().getCount(); i++) {
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec("Chat " + i);
            switch (i) {
                case 1: {
                    tabSpec.setIndicator(stylingTabHost(mTabHost.getContext(), CHAT_TAB_GLOBAL));
                    break;
                }
                case 2: {
                    tabSpec.setIndicator(stylingTabHost(mTabHost.getContext(), CHAT_TAB_CHAT));
                    break;
                }
            }

            // TabHost needs content for each tab, but the pages are shown by the ViewPager, so
            // each tab gets a blank view of zero minimum size.
            tabSpec.setContent(new FakeContent(Chat.this));
            mTabHost.addTab(tabSpec);
        }

        mTabHost.setCurrentTab(0);
        ((TextView)((LinearLayout)(mTabHost.getTabWidget().getChildTabViewAt(0))).getChildAt(0)).setTextColor(Color.BLACK);
        this.mTabHost.setOnTabChangedListener(this);
    }

    /**
     * Inflates the indicator and styles its label in the unselected yellow with the bundled font.
     * onTabChanged and initializeTabHost cast the tab view to LinearLayout and its child 0 to
     * TextView, so the layout must keep that shape.
     */
    private View stylingTabHost(Context context, String text) {
        View tabView = LayoutInflater.from(context).inflate(R.layout.chat_tab_layout, null);
        TextView tv = (TextView) tabView.findViewById(R.id.actChatTabHostLabel);
        tv.setTextColor(0xFFF0BF00);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/gillsansmtbold.ttf");
        tv.setTypeface(tf);
        tv.setText(text);
        return tabView;
    }

    @Override
    public void onTabChanged(String tabId) {
        // Colors the current tab black and the others yellow, then moves the pager. setCurrentItem
        // calls onPageSelected, which sets the same tab index back, and setting the current index
        // again does not notify, so the two listeners do not loop.
        int pos = this.mTabHost.getCurrentTab();

        for(int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
            TextView tv = (TextView)((LinearLayout)(mTabHost.getTabWidget().getChildTabViewAt(i))).getChildAt(0);
            if(i == pos) {
                tv.setTextColor(Color.BLACK);
            } else {
                tv.setTextColor(0xFFF0BF00);
            }
        }

        this.mViewPager.setCurrentItem(pos);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // A swipe selects the matching tab, which runs onTabChanged to recolor the labels.
        this.mTabHost.setCurrentTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    class FakeContent implements TabHost.TabContentFactory {
        private final Context mContext;

        public FakeContent(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            View fakeView = new View(mContext);
            fakeView.setMinimumHeight(0);
            fakeView.setMinimumWidth(0);
            return fakeView;
        }
    }

    /**
     * Handles every load reply and schedules the next load whatever the status; only status "1"
     * changes the tabs.
     */
    private void ViewChat(String result){
        Log.v("result", result);
        // The response is split on the literal "|||" (escaped because split takes a regex). Field
        // 0 is the status, field 1 is the Global tab data and field 2 is the Chat tab data. For
        // example, "1|||A|||B" gives Global "A" and Chat "B", and "1|||A|||" an empty Chat tab.
        String[] splitResult = result.split("\\|\\|\\|", -1);

        if(splitResult[0].contentEquals("1")){
            ((ChatFragmentSection)this.mChatFragmentPagerAdapter.getItem(0)).setChatData(splitResult[1]);
            ((ChatFragmentSection)this.mChatFragmentPagerAdapter.getItem(1)).setChatData(splitResult[2]);
            // The pages are changed through setChatData on the adapter's items, then the adapter
            // is notified so the pager refreshes.
            this.mChatFragmentPagerAdapter.notifyDataSetChanged();
        }

        // keep a single refresh timer running
        if(cdTmrChat != null){
            // Cancelling first keeps a single timer alive when a load returns early, such as the
            // reload after a posted message.
            cdTmrChat.cancel();
        }

        // The interval equals the full length, so onTick does nothing and onFinish fires once
        // after a minute. Example: a load returns at 0 s, so the next load starts at 60 s; if it
        // returns at 61 s, ViewChat replaces the timer and the next load comes at 121 s.
        cdTmrChat = new CountDownTimer(60 * 1000, 60 * 1000) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                // A load still pending or running is cancelled so that two loads never race to
                // update the tabs.
                if(getChat != null){
                    if(getChat.getStatus() == AsyncTask.Status.PENDING || getChat.getStatus() == AsyncTask.Status.RUNNING)
                        getChat.cancel(true);
                }
                getChat = (GetChat)new GetChat().execute(new String[] {"mobile", "chatworld/chat-load.php", "all=1&user-id="+UserID});
                // Restarting keeps the refresh going when the new load is cancelled or fails
                // before ViewChat can set a new timer.
                cdTmrChat.start();
            }
        }.start();
    }

    /**
     * Sends input that is not empty, URL-encoded as UTF-8 so that "a&b c" becomes "a%26b+c" and
     * cannot break the form body; the field is cleared at once, before any reply.
     */
    public void sendChat(View v){
        EditText eChat = (EditText)findViewById(R.id.actChatInput);
        if(eChat.getText().toString().contentEquals("") == false) {
            String chatText;
            try {
                // Every Java platform must support UTF-8, so the raw-text fallback below is not
                // expected to run.
                chatText = URLEncoder.encode(eChat.getText().toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                chatText = eChat.getText().toString();
            }
            // The three strings go to base.downloadUrl as its three arguments; posting uses "web"
            // and the path under components, while loads use "mobile".
            sendChatMessage = (SendChatMessage)new SendChatMessage().execute(new String[]{"web", "components/chatworld/chat-post.php", "m=1&user-id=" + UserID + "&chat=" + chatText});
            eChat.setText("");
        }
    }

    private void sendChatResponse(String result){
        // The reply is split on a single "|". Status "1" means the message was posted. Otherwise
        // field 1 holds HTML text shown to the user, which may be empty.
        String[] spltResult = result.split("\\|", -1);
        if(spltResult[0].contentEquals("1")) {
            // Stops the pending minute timer, if the first load has set one, before the immediate
            // reload. ViewChat starts a fresh one when that load returns.
            if(cdTmrChat != null){
                cdTmrChat.cancel();
            }
            getChat = (GetChat)new GetChat().execute(new String[] {"mobile", "chatworld/chat-load.php", "all=1&user-id="+UserID});
        }else{
            // Example: "0|<b>Wait</b>" shows "Wait" in bold in an alert whose OK button only
            // closes it.
            new AlertDialog.Builder(this).setTitle("Informasi").setMessage(android.text.Html.fromHtml(spltResult[1])).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        }
    }

    /**
     * Passes the three strings from execute to base.downloadUrl and returns its reply. On
     * IOException the exception message is returned instead; split on "|||" its first field is not
     * "1", so the tabs stay as they were, but ViewChat still arms the next load.
     */
    private class GetChat extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... url) {
            try {
                return base.downloadUrl(url[0], url[1], url[2]);
            } catch (IOException e) {
                return e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            ViewChat(result);
        }
    }

    private class SendChatMessage extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... url) {
            try {
                return base.downloadUrl(url[0], url[1], url[2]);
            } catch (IOException e) {
                // A connection failure gets the "0|message" shape of a refused post.
                return "0|" + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            sendChatResponse(result);
        }
    }

    /**
     * Builds the body from the ctc* fields on the background thread: user-id goes in as is, and
     * the four entries are URL-encoded as UTF-8.
     */
    private class SendContact extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... url) {
            String postText = "";
            try {
                postText = "user-id="+UserID;
                postText += "&full_name="+ URLEncoder.encode(ctcName,"UTF-8");
                postText += "&email_address="+URLEncoder.encode(ctcEmail, "UTF-8");
                postText += "&email_subject="+URLEncoder.encode(ctcTitle, "UTF-8");
                postText += "&email_content="+URLEncoder.encode(ctcMsg, "UTF-8");

                // url[2] from execute is not used here; the body built above replaces it.
                return base.downloadUrl(url[0], url[1], postText);
            } catch(IOException e){
                // UnsupportedEncodingException is an IOException, so an encoding failure also
                // yields "0|...", which sendContactResult shows as a failed send.
                return "0|"+e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Clears the entry once it is sent, so the next dialog starts fresh with the name taken
            // from FullName. After a failure the entry is kept for the reopened dialog.
            if(result.contentEquals("1")){
                ctcName = "";
                ctcEmail = "";
                ctcTitle = "";
                ctcMsg = "";
            }

            // A reply containing the host string checked here or "SSL" shows no alert; any other
            // reply goes to sendContactResult.
            if(result.contains("www.payment-service.example") == false && result.contains("SSL") == false){
                sendContactResult(result);
            }
        }
    }
}
