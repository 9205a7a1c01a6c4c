/*
 * Drives WebMainActivity under Robolectric against the local test server, covering its title bar,
 * the back key and the JavaScript bridge registered on the WebView as androidcontact. Most tests
 * call a bridge method through the ContactPlugin taken from the shadow WebView and let the main
 * looper run. They then check a view's state or the last address the WebView loaded, since the
 * activity answers the page by loading javascript: addresses. A flow that starts another activity
 * for a result is followed by building that activity from the recorded intent and feeding its
 * result back with receiveResult.
 */
package cn.weltario.xyys;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zxing.CaptureActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import lornezo.keeper.MyKeeper;
import lornezo.utils.ConstantValues;
import lornezo.utils.webtools.ContactPlugin;

@RunWith(RobolectricTestRunner.class)
public class WebMainActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // TestServer.start creates the server once per JVM but sets ConstantValues.SERVERURL on
        // every call, so each test's expected addresses share one base.
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * A null openurl opens the main index page; a path opens that page as a sub page, which the
     * back-key tests treat differently.
     */
    private WebMainActivity open(String openurl) {
        return Robolectric.buildActivity(WebMainActivity.class, new Intent(app, WebMainActivity.class).putExtra("openurl", openurl)).setup().get();
    }

    private static WebView webView(Activity activity) {
        return (WebView) activity.findViewById(R.id.webView1);
    }

    private static String lastUrl(Activity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /**
     * The bridge object the activity registered on the WebView; calling its methods here acts as
     * the page calling them.
     */
    private static ContactPlugin page(Activity activity) {
        return (ContactPlugin) shadowOf(webView(activity)).getJavascriptInterface("androidcontact");
    }

    /**
     * Advances the main looper's clock, running UI work that is posted or delayed and falls due
     * within ms.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void mainPageLoadsWithTokenShowsLoadingAndTitleAndAsksBeforeExit() throws Exception {
        // The stored token is appended to the index address as a query parameter, which gives the
        // expected ...?token=T1.
        MyKeeper.write(app, "token", "T1");
        final WebMainActivity web = open(null);
        assertEquals(ConstantValues.SERVERURL + "/app/www/index.html?token=T1", lastUrl(web));

        // The client callbacks are invoked by hand because Robolectric's WebView loads nothing: a
        // page start shows the loading frame, and a finish hides it as INVISIBLE, not GONE.
        WebViewClient client = shadowOf(webView(web)).getWebViewClient();
        client.onPageStarted(webView(web), lastUrl(web), null);
        TestServer.waitFor(() -> web.fraloading.getVisibility() == View.VISIBLE);
        client.onPageFinished(webView(web), lastUrl(web));
        TestServer.waitFor(() -> web.fraloading.getVisibility() == View.INVISIBLE);
        shadowOf(webView(web)).getWebChromeClient().onReceivedTitle(webView(web), "首页");
        assertEquals("首页", web.tvtitle.getText().toString());

        // A first back press on the main page only shows a toast and keeps the activity open.
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(web.isFinishing());
        idle(2100); // the second press would exit the process: let the window pass
    }

    @Test
    public void subPageBackClosesItOrAsksThePage() throws Exception {
        // With no request from the page, back on a sub page finishes it. After setgobackisnotclose
        // the key goes to the page's mygoback script instead, and the page then closes the
        // activity by calling mygoback on the bridge.
        WebMainActivity sub = open("/app/www/message.html");
        sub.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(sub.isFinishing());

        sub = open("/app/www/message.html");
        page(sub).setgobackisnotclose();
        sub.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("javascript:myjstools.mygoback();", lastUrl(sub));
        assertFalse(sub.isFinishing());
        page(sub).mygoback();
        // The finish shows only after the looper runs briefly.
        idle(10);
        assertTrue(sub.isFinishing());
    }

    @Test
    public void bridgeChangesTheTitleBarAndItsButtonsReachThePage() throws Exception {
        final WebMainActivity web = open(null);
        ContactPlugin page = page(web);
        // The bridge's view changes appear only after the looper runs, so each batch of calls is
        // followed by idle.
        page.settitle("标题");
        page.hidetitle();
        idle(200);
        assertEquals("标题", web.tvtitle.getText().toString());
        assertEquals(View.GONE, web.fratitle.getVisibility());
        page.showtitle();
        // Takes three triples of visibility, title and icon for buttons 1 to 3. Visibility 1 gives
        // VISIBLE, 2 gives INVISIBLE and 3 gives GONE; icon 1 gives icon_q and 2 gives icon_mine,
        // as the assertions below check.
        page.initbtnright("1", "一", "1", "2", "二", "2", "3", "三", "0");
        idle(200);
        assertEquals(View.VISIBLE, web.fratitle.getVisibility());
        assertEquals(View.VISIBLE, web.btnright_1.getVisibility());
        assertEquals(View.INVISIBLE, web.btnright_2.getVisibility());
        assertEquals(View.GONE, web.btnright_3.getVisibility());
        assertEquals("二", web.btnright_2.getText().toString());
        assertEquals(R.drawable.icon_q, shadowOf(web.btnright_1.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.icon_mine, shadowOf(web.btnright_2.getBackground()).getCreatedFromResId());

        // The single-button setters pick a button by its number as a string: here they turn 3 on
        // and 1 off, then give 3 the title 保存 and icon_mine.
        page.setbtnrightvis("3");
        page.setbtnrightunvis("1");
        page.setbtnrighttitle("3", "保存");
        page.setbtnrighticon("3", "2");
        idle(10);
        assertEquals(View.VISIBLE, web.btnright_3.getVisibility());
        assertEquals(View.GONE, web.btnright_1.getVisibility());
        assertEquals("保存", web.btnright_3.getText().toString());
        assertEquals(R.drawable.icon_mine, shadowOf(web.btnright_3.getBackground()).getCreatedFromResId());

        // A tap on a right button reports its number to the page's btnrightclick script.
        TestServer.click(web.btnright_3);
        assertEquals("javascript:myjstools.btnrightclick(3)", lastUrl(web));
        // Two title taps 100 ms apart make the page run returntop; TestServer.click is not used
        // here because its 300 ms wait would split the pair.
        web.tvtitle.performClick();
        Thread.sleep(100);
        web.tvtitle.performClick();
        assertEquals("javascript:myjstools.returntop();", lastUrl(web));
        // The refresh button reloads the WebView rather than loading a script address.
        TestServer.click(web.findViewById(R.id.btnrefresh));
        assertEquals(1, shadowOf(webView(web)).getReloadInvocations());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aNarrowScreensTitleBarKeepsTheTitleOnOneLineAndEveryButtonOnScreen() throws Exception {
        // Runs on a 360dp-wide xhdpi screen with native graphics, so real text measurement gives
        // line counts and screen positions. All three right buttons are made visible together with
        // a four-character title.
        WebMainActivity sub = open("/app/www/message.html");
        page(sub).settitle("订单详情");
        page(sub).initbtnright("1", "", "1", "1", "保存", "0", "1", "", "2");
        idle(200);
        assertEquals(1, sub.tvtitle.getLineCount());
        int width = sub.getWindow().getDecorView().getWidth();
        for (View button : new View[]{sub.btnleft, sub.findViewById(R.id.btnrefresh), sub.btnright_1, sub.btnright_2, sub.btnright_3}) {
            int[] at = new int[2];
            button.getLocationOnScreen(at);
            // Each button's left edge must be at or after 0, and its right edge must lie within
            // the decor view's width.
            assertTrue(at[0] >= 0 && at[0] + button.getWidth() <= width);
        }
    }

    @Test
    public void scannedCodeReachesThePage() throws Exception {
        WebMainActivity web = open(null);
        // getbarcode starts the scanner for request 101, and the scanned text comes back to
        // getbarcode_callback inside single quotes.
        page(web).getbarcode();
        idle(10);
        IntentForResult scan = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(101, scan.requestCode);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        // The capture form is reached by position: its first child holds an EditText, then a
        // button that finishes the screen with RESULT_OK.
        ViewGroup layout = (ViewGroup) capture.findViewById(android.R.id.content);
        ViewGroup form = (ViewGroup) layout.getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("6901234567892");
        form.getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());

        shadowOf(web).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        assertEquals("javascript:myjstools.getbarcode_callback('6901234567892')", lastUrl(web));

        // After one decode the callback still shows %27 and not a quote, so the loaded address had
        // its percent sign encoded and the script's string literal stays closed.
        shadowOf(web).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "https://example.com/?name=O%27Brien"));
        // the WebView percent-decodes a javascript: address before it runs it
        assertEquals("javascript:myjstools.getbarcode_callback('https://example.com/?name=O%27Brien')", Uri.decode(lastUrl(web)));
    }

    @Test
    public void nativeLoginFromThePage() throws Exception {
        // The stored username and wrong password prefill the login form. gotologin opens
        // LoginActivity for request 1, and its flag is echoed back to gotologin_sucess or
        // gotologin_error.
        MyKeeper.write(app, "username", "demo");
        MyKeeper.write(app, "password", "wrong");
        WebMainActivity web = open("/app/www/login/login.html");
        page(web).gotologin("flag1");
        IntentForResult start = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(1, start.requestCode);

        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, start.intent).setup().get();
        EditText etpassword = (EditText) login.findViewById(R.id.etpassword);
        assertEquals("demo", ((EditText) login.findViewById(R.id.etusername)).getText().toString());
        assertEquals("wrong", etpassword.getText().toString());
        TestServer.click(login.findViewById(R.id.btnlogin));
        // A rejected login shows the server's error in a toast and leaves the screen open for
        // another try.
        TestServer.waitFor(() -> "登录失败:用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        etpassword.setText("123456");
        TestServer.click(login.findViewById(R.id.btnlogin));
        // Success finishes with result ok and stores a non-empty token, which the opener turns
        // into gotologin_sucess with the same flag.
        TestServer.waitFor(login::isFinishing);
        assertEquals("ok", shadowOf(login).getResultIntent().getStringExtra("result"));
        assertFalse(MyKeeper.read(app, "token").equals(""));
        shadowOf(web).receiveResult(start.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertEquals("javascript:myjstools.gotologin_sucess('flag1')", lastUrl(web));

        // The exit button leads the opener to gotologin_error, and the back key finishes with
        // result error.
        LoginActivity exit = Robolectric.buildActivity(LoginActivity.class, new Intent(start.intent)).setup().get();
        TestServer.click(exit.findViewById(R.id.btnexit));
        shadowOf(web).receiveResult(start.intent, shadowOf(exit).getResultCode(), shadowOf(exit).getResultIntent());
        assertEquals("javascript:myjstools.gotologin_error('flag1')", lastUrl(web));
        LoginActivity back = Robolectric.buildActivity(LoginActivity.class, new Intent(start.intent)).setup().get();
        back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("error", shadowOf(back).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void childPagesResultReachesTheOpener() throws Exception {
        WebMainActivity web = open(null);
        // opennewweb starts another WebMainActivity for request 102, and the child loads the path
        // with the token appended. closenewweb finishes the child, and its text reaches
        // opennewweb_callback in the opener.
        page(web).opennewweb("/app/www/message.html");
        IntentForResult start = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(102, start.requestCode);

        WebMainActivity child = Robolectric.buildActivity(WebMainActivity.class, start.intent).setup().get();
        assertTrue(lastUrl(child).startsWith(ConstantValues.SERVERURL + "/app/www/message.html?token="));
        page(child).closenewweb("done");
        assertTrue(child.isFinishing());
        shadowOf(web).receiveResult(start.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        assertEquals("javascript:myjstools.opennewweb_callback('done')", lastUrl(web));
    }

    /**
     * Runs one image pick from start to finish. selectimages opens SelectImagesActivity for
     * request 103, which asks the system through ACTION_GET_CONTENT; the given Uris return as
     * ClipData items, and the picker's result goes to the web activity. With no Uris the result
     * carries no ClipData. Returns the intent that started the picker.
     */
    private Intent pickImages(WebMainActivity web, int resultCode, Uri... uris) {
        page(web).selectimages();
        IntentForResult start = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(103, start.requestCode);
        SelectImagesActivity picker = Robolectric.buildActivity(SelectImagesActivity.class, start.intent).setup().get();
        IntentForResult system = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, system.intent.getAction());
        Intent picked = new Intent();
        if (uris.length > 0) {
            // newRawUri creates the clip holding the first item, so the loop adds only the rest.
            picked.setClipData(ClipData.newRawUri("", uris[0]));
            for (int i = 1; i < uris.length; i++)
                picked.getClipData().addItem(new ClipData.Item(uris[i]));
        }
        shadowOf(picker).receiveResult(system.intent, resultCode, picked);
        assertTrue(picker.isFinishing());
        shadowOf(web).receiveResult(start.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return start.intent;
    }

    @Test
    public void pickedImagesAreCompressedUploadedAndHandedToThePage() throws Exception {
        // An upload needs a token the server issued; picking the same image twice gives two files.
        MyKeeper.write(app, "token", TestServer.login());
        final WebMainActivity web = open(null);
        Uri image = Uri.fromFile(new File("src/main/res/drawable/icon_q.png").getAbsoluteFile());
        pickImages(web, Activity.RESULT_OK, image, image);
        TestServer.waitFor(() -> lastUrl(web).startsWith("javascript:myjstools.selectimages_res("));

        // Two picked images are compressed to 0.jpg and 1.jpg under FILE_PATH. The page gets a
        // JSON array of uploaded addresses inside selectimages_res(...).
        assertTrue(new File(ConstantValues.FILE_PATH + "1.jpg").length() > 0);
        // The array is cut out of the script address by removing the fixed prefix and the closing
        // parenthesis.
        String rows = lastUrl(web).substring("javascript:myjstools.selectimages_res(".length(), lastUrl(web).length() - 1);
        JSONArray addresses = new JSONArray(rows);
        assertEquals(2, addresses.length());
        // ISO-8859-1 maps each byte to one char, so getBytes gives back the exact byte count of
        // the upload to compare with the local size of 0.jpg.
        assertEquals(Files.size(Paths.get(ConstantValues.FILE_PATH + "0.jpg")), TestServer.get(addresses.getString(0)).getBytes("ISO-8859-1").length, 0);

        // A cancelled pick is followed by idle time, and the last address must still be a
        // selectimages_res call.
        pickImages(web, Activity.RESULT_CANCELED);
        idle(500);
        assertTrue(lastUrl(web).startsWith("javascript:myjstools.selectimages_res("));

        // With a token the server never issued, the upload fails and the reason appears in a
        // toast.
        MyKeeper.write(app, "token", "not-issued");
        pickImages(web, Activity.RESULT_OK, image);
        TestServer.waitFor(() -> "保存图片失败。token无效".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void imagesAreViewedFromTheStartPosition() throws Exception {
        // Three copies of one drawable are served under img/ in the server's www folder, so the
        // viewer loads them over HTTP.
        new File(TestServer.www, "img").mkdirs();
        String[] urls = new String[3];
        for (int i = 0; i < 3; i++) {
            Files.copy(Paths.get("src/main/res/drawable/icon_mine.png"), new File(TestServer.www, "img/" + i + ".png").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            urls[i] = ConstantValues.SERVERURL + "/img/" + i + ".png";
        }
        WebMainActivity web = open(null);
        // viewimages takes a JSON array string of addresses and a start index: index 1 must open
        // the pager on the second page, whose label reads 2/3.
        page(web).viewimages(new JSONArray(urls).toString(), 1);
        Intent start = TestServer.nextStartedActivity();
        assertEquals(ViewImageActivity.class.getName(), start.getComponent().getClassName());

        ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class, start).setup().get();
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.viewpager)).getCurrentItem());
        View shown = null;
        // The pager keeps neighbouring fragments too, so the shown one is found by being visible
        // with the label 2/3.
        for (Fragment f : viewer.getSupportFragmentManager().getFragments())
            if (f != null && f.isVisible() && "2/3".equals(((TextView) f.getView().findViewById(R.id.textView1)).getText().toString()))
                shown = f.getView();
        assertNotNull(shown);
        final View page = shown;
        // The progress bar turns INVISIBLE once the image has loaded, after which the ImageView
        // holds a drawable.
        TestServer.waitFor(() -> page.findViewById(R.id.progressBar1).getVisibility() == View.INVISIBLE);
        assertNotNull(((ImageView) page.findViewById(R.id.imageView1)).getDrawable());
    }

    /** The device's media store, which turns the camera's file:// output into a content Uri for apps targeting below 30. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Answers any method by wrapping the path given in arg as a file Uri under EXTRA_STREAM.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * The remaining members return true, null or 0, which is enough for Robolectric to
         * register the provider.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void fileInputGetsThePickedFileTheCameraFileOrNothing() throws Exception {
        // Registered under the authority media, where the camera flow below sends its call.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        WebMainActivity web = open(null);
        final Uri[][] got = new Uri[1][];
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                got[0] = value;
            }
        };
        WebChromeClient chrome = shadowOf(webView(web)).getWebChromeClient();

        chrome.onShowFileChooser(webView(web), callback, chooser("image/*", false));
        IntentForResult pick = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(112, pick.requestCode);
        Uri file = Uri.parse("content://media/external/images/1");
        shadowOf(web).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, got[0]);

        chrome.onShowFileChooser(webView(web), callback, chooser("image/*", true));
        IntentForResult camera = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(113, camera.requestCode);
        shadowOf(web).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        assertEquals("file://" + ConstantValues.FILECHOOSERTEMP, got[0][0].toString());

        // got[0] still holds the camera array, so the null after a cancelled pick proves the
        // callback was called again, with null.
        chrome.onShowFileChooser(webView(web), callback, chooser("", false));
        pick = shadowOf(web).getNextStartedActivityForResult();
        shadowOf(web).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(got[0]);
    }

    /**
     * Minimal chooser parameters with one accept type and the given capture flag.
     */
    private static WebChromeClient.FileChooserParams chooser(final String accept, final boolean capture) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{accept}; }
            public boolean isCaptureEnabled() { return capture; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    @Test
    public void paymentAnswersUnpaidToThePage() throws Exception {
        final WebMainActivity web = open(null);
        // The order string goes to the payment flow; the unpaid answer reaches the page as
        // alipay_callback('6001').
        page(web).alipay("out_trade_no=1&total_amount=0.01");
        TestServer.waitFor(() -> "javascript:myjstools.alipay_callback('6001')".equals(lastUrl(web)));
    }
}
