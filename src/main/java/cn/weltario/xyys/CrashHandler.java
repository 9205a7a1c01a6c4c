/*
 * Only one shared instance exists, and init wires it in by storing the Context and the previously
 * installed default handler, then putting itself in place. uncaughtException needs that Context to
 * find the files directory, so init must run before any crash. Any failure while writing the
 * report is swallowed, so the earlier handler still gets the exception.
 */
package cn.weltario.xyys;

import android.content.Context;

import java.io.File;
import java.io.PrintWriter;

/**
 * 未捕获的异常: 保存报告(应用目录 crash/ 下), 再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        mContext = context;
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping itself stops a repeated init from making the handler forward to itself forever.
        if (handler != this)
            mDefaultHandler = handler;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            File dir = new File(mContext.getFilesDir(), "crash");
            dir.mkdirs();
            PrintWriter pw = new PrintWriter(new File(dir, "crash-" + System.currentTimeMillis() + ".log"));
            pw.println("thread: " + thread.getName());
            ex.printStackTrace(pw);
            pw.close();
        } catch (Exception e) {
        }
        if (mDefaultHandler != null)
            mDefaultHandler.uncaughtException(thread, ex);
    }
}
