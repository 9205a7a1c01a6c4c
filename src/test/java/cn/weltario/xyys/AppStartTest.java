/*
 * Robolectric test checking that app start set up xUtils and installed CrashHandler. It then
 * checks that a crash produces a report file and still reaches the previous default handler. A
 * recording handler is swapped in and init is called again, so that handler becomes the one
 * CrashHandler forwards to.
 */
package cn.weltario.xyys;

import static org.junit.Assert.*;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.x;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startInitialisesXUtilsAndCrashesAreKeptThenHandedOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof myApplication);
        assertTrue(x.app() instanceof myApplication); // xUtils keeps the first application of the test run
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);

        final Throwable[] handed = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handed[0] = ex);
        // init now finds the recording lambda rather than itself as the default, so it stores it
        // as the next handler.
        CrashHandler.getInstance().init(app);
        RuntimeException crash = new RuntimeException("boom");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        assertSame(crash, handed[0]);
        File[] reports = new File(app.getFilesDir(), "crash").listFiles();
        // Exactly one report is expected, which relies on the crash directory starting empty in
        // this run.
        assertEquals(1, reports.length);
        assertTrue(new String(Files.readAllBytes(reports[0].toPath()), "UTF-8").contains("java.lang.RuntimeException: boom"));
    }
}
