package cn.weltario.xyys;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import lornezo.utils.ConstantValues;
import stubserver.StubServer;

/** The server stand-in the tests run against (account demo:123456, version 1), and waiting on the app. */
public class TestServer {
    static File www;
    private static String url;

    static String start() throws Exception {
        if (url == null) {
            www = Files.createTempDirectory("xyys-www").toFile();
            url = start(1);
        }
        ConstantValues.SERVERURL = url;
        return url;
    }

    static String start(int versionCode) throws Exception {
        StubServer server = new StubServer(0, www, versionCode, Collections.singletonMap("demo", "123456"));
        server.start();
        return "http://127.0.0.1:" + server.getListeningPort();
    }

    /** A token the server issued, as the native login gets it. */
    static String login() throws Exception {
        String json = get(url + "/app/www/login/login.html?login_name=demo&login_password=123456");
        return new JSONObject(json).getJSONObject("entity").getString("token");
    }

    static String get(String address) throws Exception {
        try (Scanner s = new Scanner(new URL(address).openStream(), "UTF-8")) {
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }

    /** Runs the main looper (and its clock) until the condition holds, while the app's requests go on. */
    static void waitFor(BooleanSupplier condition) throws Exception {
        boolean done = condition.getAsBoolean();
        for (int i = 0; i < 300 && !done; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
            done = condition.getAsBoolean();
        }
        assertTrue(done);
    }

    static Intent nextStartedActivity() throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** A user's click: xUtils' @Event drops one that comes within 300 ms of the last. */
    static void click(View view) throws InterruptedException {
        Thread.sleep(300);
        view.performClick();
    }
}
