/*
 * Walks the app's screens in order: it starts a local HTTP server on port 8090, launches Splash,
 * and for each screen prints its class name, the visible text and the WebView addresses in its
 * view tree. After each print it advances the main looper in 50 ms steps until the application
 * records a newly started activity, then builds that activity from the recorded intent. The walk
 * ends when no activity starts within the window.
 */
package cn.weltario.xyys;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.StubServer;

/**
 * The README's start: the server stand-in on this machine (port 8090, the app's server setting), then the
 * launcher Splash under Robolectric, its host, which opens each screen the app starts and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        StubServer.main(new String[]{"8090", "stubs/www", "1", "demo:123456"});
        Activity screen = Robolectric.buildActivity(Splash.class).setup().get();
        while (screen != null) {
            System.out.println("== " + screen.getClass().getSimpleName());
            print(screen.getWindow().getDecorView());
            Intent next = null;
            // Each round idles 50 ms of looper time and sleeps 10 ms of real time so background
            // work can post back; 100 rounds give about 5 s of looper time.
            for (int i = 0; i < 100 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            screen = next == null ? null : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    /**
     * Depth first over the view tree: a WebView prints its last loaded address, a TextView prints
     * only when shown and non-empty, and any ViewGroup's children print after it.
     */
    private static void print(View view) {
        if (view instanceof WebView)
            System.out.println("   page: " + shadowOf((WebView) view).getLastLoadedUrl());
        else if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
            System.out.println("   text: " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
