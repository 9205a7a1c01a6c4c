/*
 * Opens xyys.db at version 1, and only on first creation makes table tbl_getui with four text
 * columns: clientid, dtadd, info and ifread. onUpgrade is empty, so version changes alter nothing.
 */
package lornezo.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// 推送信息数据库
public class dbHelper extends SQLiteOpenHelper {

    public dbHelper(Context context) {
        super(context, "xyys.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table tbl_getui(clientid text, dtadd text, info text, ifread text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
