/*
 * Built per page file request around the WebView's ValueCallback, it starts either a camera
 * capture or a document chooser from the host activity. The host's onActivityResult must then call
 * onResult for request code 112 or 113, because the page waits on that callback.
 */
package lornezo.utils.webtools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;

import java.io.File;

import lornezo.utils.ConstantValues;

/**
 * 页面的文件选择: 选择文件(112)或拍照(113), 结果交回页面
 */
public class UploadHandler {
    private Activity activity;
    private ValueCallback<Uri[]> uploadMessage;

    public UploadHandler(Activity activity, ValueCallback<Uri[]> uploadMessage) {
        this.activity = activity;
        this.uploadMessage = uploadMessage;
    }

    void openFileChooser(String acceptType, boolean capture) {
        // The camera is used only when capture was asked for and the type is an image.
        if (capture && acceptType.startsWith("image/")) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The photo is written to the path in FILECHOOSERTEMP, which must be set before this
            // runs.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(ConstantValues.FILECHOOSERTEMP)));
            activity.startActivityForResult(intent, 113);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(acceptType.equals("") ? "*/*" : acceptType);
            activity.startActivityForResult(Intent.createChooser(intent, "选择文件"), 112);
        }
    }

    // 选择的文件交回页面, 取消时交回null
    public void onResult(int resultCode, Intent intent) {
        // Cancellation, a null intent or a missing URI all give null, telling the page nothing was
        // chosen; otherwise it gets a one-element array.
        Uri result = (resultCode == Activity.RESULT_OK && intent != null) ? intent.getData() : null;
        uploadMessage.onReceiveValue(result == null ? null : new Uri[]{result});
    }
}
