/*
 * Opens the system content picker for images as soon as it is created. When the pick returns, it
 * copies each item into the cache directory and hands back their absolute paths. Several picks
 * arrive through ClipData and a single one through getData. Cancellation, missing data or any
 * exception all end with RESULT_CANCELED, and every path through onActivityResult finishes the
 * activity.
 */
package cn.weltario.xyys;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择图片: 系统选择器(可多选), 每张复制到应用目录, 返回文件路径数组 "result"
 */
public class SelectImagesActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (resultCode == RESULT_OK && data != null) {
                Uri[] uris;
                if (data.getClipData() != null) {
                    uris = new Uri[data.getClipData().getItemCount()];
                    for (int i = 0; i < uris.length; i++)
                        uris[i] = data.getClipData().getItemAt(i).getUri();
                } else {
                    uris = new Uri[]{data.getData()};
                }
                String[] paths = new String[uris.length];
                // Copies are named by position (pick0.jpg, pick1.jpg, ...) whatever their real
                // type, so each new pick overwrites the files of an earlier one.
                for (int i = 0; i < uris.length; i++)
                    paths[i] = copy(uris[i], new File(getCacheDir(), "pick" + i + ".jpg"));
                Intent result = new Intent();
                result.putExtra("result", paths);
                setResult(RESULT_OK, result);
            } else {
                setResult(RESULT_CANCELED);
            }
        } catch (Exception ex) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Streams the content behind uri into file in 8 KB chunks and returns the file's absolute
     * path; an exception from either stream propagates to onActivityResult, which then cancels.
     */
    private String copy(Uri uri, File file) throws Exception {
        InputStream in = getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 at end of stream; a zero-length read also ends the loop.
        while ((n = in.read(buffer)) > 0)
            out.write(buffer, 0, n);
        out.close();
        in.close();
        return file.getAbsolutePath();
    }
}
