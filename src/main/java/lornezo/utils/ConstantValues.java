package lornezo.utils;

/**
 * Mutable global settings, read and reassigned across the app; SERVERURL starts as a local address
 * and every other field starts empty.
 */
public class ConstantValues {
    // 服务器地址
    public static String SERVERURL = "http://127.0.0.1:8090";
    public static String TOKEN = "";
    public static String CLIENTID = "";
    // 页面调用登录时的标记
    public static String LFLAG = "";
    // 压缩后的图片目录, 由WebMainActivity设置
    public static String FILE_PATH = "";
    // 拍照的临时文件
    public static String FILECHOOSERTEMP = "";
}
