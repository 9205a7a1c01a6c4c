/*
 * Robolectric tests that drive the Splash activity against a local TestServer. They cover a
 * missing token, an issued or refused token, an unreachable server, a newer app version, and a
 * message to open. Each test starts the server in setUp and reads launched activities through
 * TestServer.nextStartedActivity. Some tests reassign ConstantValues.SERVERURL, which changes
 * where the app sends its requests.
 */
package cn.weltario.xyys;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.getui.demo.DemoIntentService;
import com.getui.demo.DemoPushService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import lornezo.keeper.MyKeeper;
import lornezo.utils.ConstantValues;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * setup runs the activity through create, start and resume; a null intent launches with
     * Robolectric's default intent.
     */
    private Splash launch(Intent intent) {
        return Robolectric.buildActivity(Splash.class, intent).setup().get();
    }

    @Test
    public void withoutTokenShowsVersionRegistersPushAndOpensLoginPage() throws Exception {
        Splash splash = launch(null);
        assertEquals("1.0", ((TextView) splash.findViewById(R.id.tvinfo)).getText().toString());
        // Push registration must start two services in this order: the push service, then the
        // intent service.
        assertEquals(DemoPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(DemoIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // With no stored token, the login page must open and Splash must finish.
        Intent next = TestServer.nextStartedActivity();
        assertEquals(WebMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/app/www/login/login.html", next.getStringExtra("openurl"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void issuedTokenOpensMainPageAndKeepsTheServersNewToken() throws Exception {
        // The token comes from the server itself, so the check must accept it.
        String token = TestServer.login();
        MyKeeper.write(app, "token", token);
        launch(null);

        Intent next = TestServer.nextStartedActivity();
        assertEquals(WebMainActivity.class.getName(), next.getComponent().getClassName());
        assertNull(next.getStringExtra("openurl"));
        // The stored token must have been replaced by a new non-empty one, and that same value
        // must be in ConstantValues.TOKEN.
        String newtoken = MyKeeper.read(app, "token");
        assertFalse(newtoken.equals("") || newtoken.equals(token));
        assertEquals(newtoken, ConstantValues.TOKEN);
    }

    @Test
    public void refusedTokenOrServerDownOpensLoginPage() throws Exception {
        MyKeeper.write(app, "token", "not-issued");
        launch(null);
        assertEquals("/app/www/login/login.html", TestServer.nextStartedActivity().getStringExtra("openurl"));

        // Port 1 is expected to refuse the connection, so the token request fails, the login page
        // opens, and a failure toast appears.
        ConstantValues.SERVERURL = "http://127.0.0.1:1";
        launch(null);
        assertEquals("/app/www/login/login.html", TestServer.nextStartedActivity().getStringExtra("openurl"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("TestToken.onFailure.error:"));
    }

    @Test
    public void newerVersionIsDownloadedWithProgressAndHandedToTheInstaller() throws Exception {
        File apk = new File(TestServer.www, "app/download/xyys.apk");
        apk.getParentFile().mkdirs();
        // 200000 zero bytes give a known length to compare after the download.
        Files.write(apk.toPath(), new byte[200000]);
        // Points the app at the address returned by start(2), under which the test expects a newer
        // version to be offered.
        ConstantValues.SERVERURL = TestServer.start(2);
        Splash splash = launch(null);

        Intent next = TestServer.nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("application/vnd.android.package-archive", next.getType());
        // The downloaded file must match the served size exactly.
        assertEquals(200000, new File(next.getData().getPath()).length());
        // The last progress text must end at 100%, from current * 100 / total once all bytes are
        // in.
        assertTrue(((TextView) splash.findViewById(R.id.tvinfo)).getText().toString().endsWith("100%"));
        apk.delete();
    }

    @Test
    public void openMessageOpensTheMessagePageOverTheMainPage() throws Exception {
        MyKeeper.write(app, "token", TestServer.login());
        // openmessage must carry through to the next started activity.
        launch(new Intent(app, Splash.class).putExtra("openmessage", "aaaa"));

        Intent withmessage = TestServer.nextStartedActivity();
        assertEquals("aaaa", withmessage.getStringExtra("openmessage"));
        // Advancing the main looper by one second runs any delayed posts, so a later main-page
        // start would show up in the next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(app).getNextStartedActivity());// no main page after it, whose task clear would close it
        // Launching WebMainActivity with that intent must in turn open the message page.
        Robolectric.buildActivity(WebMainActivity.class, withmessage).setup();
        assertEquals("/app/www/message.html", TestServer.nextStartedActivity().getStringExtra("openurl"));
    }
}
