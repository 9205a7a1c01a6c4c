/*
 * Hosts a web page in a full-screen WebView and links it to native UI: a title bar with a left
 * button, a title and three right buttons that the page configures, plus a loading overlay. The
 * page calls native code through the object registered as "androidcontact". Native events go back
 * to the page by loading "javascript:myjstools.*" addresses. An instance started without an
 * "openurl" extra is the main page showing the index. An instance started with "openurl" is a sub
 * page whose back key either closes it or hands the step to the page. Activity results from the
 * scanner, pickers and file chooser come in through onActivityResult; picked images are shrunk,
 * saved and uploaded with xUtils, and the server reply is passed to the page. onCreate fills the
 * static ConstantValues paths and token, which the image and camera code read later.
 */
package cn.weltario.xyys;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.getui.demo.DemoIntentService;
import com.getui.demo.DemoPushService;
import com.igexin.sdk.PushManager;
import com.tencent.smtt.sdk.WebView;
import com.zxing.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import lornezo.keeper.MyKeeper;
import lornezo.utils.BaseFragmentActivity;
import lornezo.utils.CommonTools;
import lornezo.utils.ConstantValues;
import lornezo.utils.StatusBarUtils;
import lornezo.utils.webtools.ContactPlugin;
import lornezo.utils.webtools.ContactPlugin_Callback;
import lornezo.utils.webtools.MWebChromeClient;
import lornezo.utils.webtools.MWebChromeClient_Callback;
import lornezo.utils.webtools.MWebViewClient;
import lornezo.utils.webtools.MWebViewClient_Callback;
import lornezo.utils.webtools.UploadHandler;

/**
 * Silences the lint warnings raised by enabling JavaScript and adding a JavaScript interface in
 * InitUI.
 */
@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
public class WebMainActivity extends BaseFragmentActivity {

    @ViewInject(R.id.fratitle)//标题容器
    public LinearLayout fratitle;
    @ViewInject(R.id.fraright)//标题右边容器
    private FrameLayout fraright;
    @ViewInject(R.id.btnleft)//标题左边
    public Button btnleft;
    @ViewInject(R.id.btnright_1)//标题右边1
    public Button btnright_1;
    @ViewInject(R.id.btnright_2)//标题右边2
    public Button btnright_2;
    @ViewInject(R.id.btnright_3)//标题右边3
    public Button btnright_3;
    @ViewInject(R.id.tvtitle)//标题
    public TextView tvtitle;
    @ViewInject(R.id.fraweb)//内容容器
    public FrameLayout fraweb;
    // Injected from the layout; onDestroy destroys it and sets it to null.
    @ViewInject(R.id.webView1)//内容
    private WebView webView;
    //loading
    @ViewInject(R.id.fraloading)
    public FrameLayout fraloading;

    @ViewInject(R.id.framain)
    private FrameLayout framain;

    // While true, gotoBack ignores back presses entirely.
    private boolean _ifleftopening = false;//左侧窗口是否正打开

    // Read from the "openmessage" extra; a non-empty value makes onCreate open the message page on
    // top.
    private String openmessage = null;

    // Static, so one count is shared by every instance in the process: each onCreate adds one and
    // each onDestroy takes one away.
    public static int _ifmeisopening = 0;//已打开的本页面数量

    // True when no "openurl" extra was given; it decides the left button's look and whether back
    // means double-press exit or close/go back.
    private boolean _ifismain = false;//是否是主页面

    private MWebViewClient _MWebViewClient;
    // When true, back on a sub page finishes the activity. The page can set it to false through
    // setgobackisnotclose, so back is forwarded to myjstools.mygoback(). Every onPageStarted
    // resets it to true, so the page must ask again after each navigation.
    private boolean _ifbackisclose = true;
    // Bridge object exposed to page scripts; built in InitUI.
    private ContactPlugin _contact;

    /**
     * 初始化系统
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A ThreadPolicy built with no detections reports nothing, so disk work on the main
        // thread, such as the mkdirs below, raises no StrictMode output.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().build());
        // The VM policy only logs leaked SQLite and closeable objects; it never kills the process.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects() //探测SQLite数据库操作
                .detectLeakedClosableObjects() //探测其他未关闭的对象
                .penaltyLog()
                .build());
        // Must come before setContentView; requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_web_main);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.titlebk);
        try {
            // Counted first, so the matching decrement in onDestroy balances it even if later
            // setup fails.
            _ifmeisopening++;
            // Push SDK setup runs 5000 ms after creation through handler. A failure is reported
            // with ShowErrInfo instead of crashing. Every instance schedules it, sub pages
            // included.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        PushManager.getInstance().initialize(getApplicationContext(), DemoPushService.class);
                        PushManager.getInstance().registerPushIntentService(getApplicationContext(), DemoIntentService.class);
                    } catch (Exception ex) {
                        ShowErrInfo("getui.init.error:" + ex.getMessage());
                    }
                }
            }, 5 * 1000);

            // Binds the @ViewInject fields and @Event click handlers; it must run before InitUI or
            // any field use, or those fields are still null.
            x.view().inject(this);
            getWindow().setFormat(PixelFormat.TRANSLUCENT);
            // Photos live in DCIM/browser-photos, created if absent. FILE_PATH ends with a
            // separator so names are simply appended, e.g. FILE_PATH + "0.jpg". FILECHOOSERTEMP is
            // the camera target that request 113 reads back.
            File cacheDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File browserCache = new File(cacheDir.getAbsolutePath() + File.separator + "browser-photos");

            // 不存在此目录，自动创建
            if (!browserCache.exists())
                browserCache.mkdirs();
            ConstantValues.FILE_PATH = browserCache.getAbsolutePath() + File.separator;
            ConstantValues.FILECHOOSERTEMP = ConstantValues.FILE_PATH + "temp.jpg";

            // Saved token is cached globally for later requests.
            ConstantValues.TOKEN = MyKeeper.read(this, "token");
            this.openmessage = this.getIntent().getStringExtra("openmessage");
            String stropenurl = this.getIntent().getStringExtra("openurl");
            // Example: with no "openurl" the index path "/app/www/index.html" is expanded by
            // CommonTools.getUrl_web and this is the main page. With "openurl" =
            // "/app/www/message.html", that path is loaded and the page is a sub page.
            String strurl = CommonTools.getUrl_web(getIndexUrl());

            this._ifismain = true;
            if (stropenurl != null && !stropenurl.equals("")) {
                strurl = CommonTools.getUrl_web(stropenurl);
                this._ifismain = false;
            }

            InitUI();//初始化
            // The main page hides the left button; a sub page shows the return icon. Text is
            // cleared so only the background image shows.
            if (this._ifismain) {
                this.btnleft.setText("");
                this.btnleft.setBackgroundResource(R.drawable.icon_mine);
                this.btnleft.setVisibility(View.GONE);
            } else {
                this.btnleft.setText("");
                this.btnleft.setBackgroundResource(R.drawable.icon_return);
            }

            webView.loadUrl(strurl);

            // Posting the start lets onCreate finish before a second instance of this activity
            // opens the message page on top. The field is then cleared so this instance does not
            // act on it again.
            if (openmessage != null && !openmessage.equals("")) {
                Handler mHandler = new Handler();
                mHandler.post(new Runnable() {
                    public void run() {
                        Intent newintent = new Intent(WebMainActivity.this, WebMainActivity.class);
                        newintent.putExtra("openurl", "/app/www/message.html");
                        startActivity(newintent);
                    }
                });

                openmessage = null;
            }
        } catch (Exception ex) {
            // Any setup failure is only reported; the activity stays open, possibly half
            // initialised.
            ShowErrInfo("MainActivity.onCreate.error3:" + ex.getMessage());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 退出
     */
    @Override
    protected void onDestroy() {
        try {
            // Undoes the onCreate increment, then detaches child views before destroying the
            // WebView.
            _ifmeisopening--;
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        } catch (Exception ex) {
            ShowErrInfo("MainActivity.onDestroy.error3:" + ex.getMessage());
        }
        super.onDestroy();
    }

    private void InitUI() {
        // Allows file access, JavaScript and script-opened windows. On Lollipop and later it also
        // allows mixed http/https content; that constant only exists from API 21.
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        //----页面交互 start
        _contact = new ContactPlugin(WebMainActivity.this, WebMainActivity.this, new ContactPlugin_Callback() {
            @Override
            public void settitle(final String title) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tvtitle.setText(title);
                    }
                }, 100);
            }

            @Override
            public void getbarcode() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ScanBarCode();
                    }
                });
            }

            @Override
            public void hidetitle() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fratitle.setVisibility(View.GONE);
                    }
                }, 100);
            }

            @Override
            public void showtitle() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fratitle.setVisibility(View.VISIBLE);
                    }
                }, 100);
            }

            @Override
            public void setgobackisnotclose() {
                _ifbackisclose = false;
            }

            @Override
            public void mygoback() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (_ifismain) {
                                exit();
                            } else {
                                if (webView.canGoBack()) {
                                    _ifbackisclose = true;
                                    webView.goBack();//会重载
                                } else {
                                    finish();
                                }
                            }
                        } catch (Exception ex) {
                            ShowErrInfo("goback.error:" + ex.getMessage());
                        }
                    }
                });
            }

            @Override
            public void setbtnrightvis(final String index) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (index.equals("1")) {
                                btnright_1.setVisibility(View.VISIBLE);
                            } else if (index.equals("2")) {
                                btnright_2.setVisibility(View.VISIBLE);
                            } else if (index.equals("3")) {
                                btnright_3.setVisibility(View.VISIBLE);
                            }

                        } catch (Exception ex) {
                            ShowErrInfo("setbtnrightvis.error:" + ex.getMessage());
                        }
                    }
                });
            }

            @Override
            public void setbtnrightunvis(final String index) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (index.equals("1")) {
                                btnright_1.setVisibility(View.GONE);
                            } else if (index.equals("2")) {
                                btnright_2.setVisibility(View.GONE);
                            } else if (index.equals("3")) {
                                btnright_3.setVisibility(View.GONE);
                            }

                        } catch (Exception ex) {
                            ShowErrInfo("setbtnrightunvis.error:" + ex.getMessage());
                        }
                    }
                });
            }

            @Override
            public void setbtnrighttitle(final String index, final String title) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (index.equals("1")) {
                                btnright_1.setText(title);
                            } else if (index.equals("2")) {
                                btnright_2.setText(title);
                            } else if (index.equals("3")) {
                                btnright_3.setText(title);
                            }

                        } catch (Exception ex) {
                            ShowErrInfo("setbtnrighttitle.error:" + ex.getMessage());
                        }
                    }
                });
            }

            @Override
            public void setbtnrighticon(final String index, final String iconindex) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (index.equals("1")) {
                                setIcon(btnright_1, iconindex);
                            } else if (index.equals("2")) {
                                setIcon(btnright_2, iconindex);
                            } else if (index.equals("3")) {
                                setIcon(btnright_3, iconindex);
                            }

                        } catch (Exception ex) {
                            ShowErrInfo("setbtnrighticon.error:" + ex.getMessage());
                        }
                    }
                });
            }

            @Override
            public void initbtnright(
                    final String vis_1, final String title_1, final String icon_1,
                    final String vis_2, final String title_2, final String icon_2,
                    final String vis_3, final String title_3, final String icon_3) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //初始显示状态
                            if (vis_1.equals("1"))
                                btnright_1.setVisibility(View.VISIBLE);
                            else if (vis_1.equals("2"))
                                btnright_1.setVisibility(View.INVISIBLE);
                            else if (vis_1.equals("3"))
                                btnright_1.setVisibility(View.GONE);

                            if (vis_2.equals("1"))
                                btnright_2.setVisibility(View.VISIBLE);
                            else if (vis_2.equals("2"))
                                btnright_2.setVisibility(View.INVISIBLE);
                            else if (vis_2.equals("3"))
                                btnright_2.setVisibility(View.GONE);

                            if (vis_3.equals("1"))
                                btnright_3.setVisibility(View.VISIBLE);
                            else if (vis_3.equals("2"))
                                btnright_3.setVisibility(View.INVISIBLE);
                            else if (vis_3.equals("3"))
                                btnright_3.setVisibility(View.GONE);

                            //初始标题
                            btnright_1.setText(title_1);
                            btnright_2.setText(title_2);
                            btnright_3.setText(title_3);

                            //初始背景
                            setIcon(btnright_1, icon_1);
                            setIcon(btnright_2, icon_2);
                            setIcon(btnright_3, icon_3);
                        } catch (Exception ex) {
                            ShowErrInfo("initbtnright.error:" + ex.getMessage());
                        }
                    }
                });
            }

            @Override
            public void alipay(final String resultStatus) {
                webView.loadUrl("javascript:myjstools.alipay_callback('" + resultStatus + "')");
            }
        });

        // Page scripts reach _contact under the window name "androidcontact".
        webView.addJavascriptInterface(_contact, "androidcontact");
        // xUtils' @Event drops a click that comes within 300 ms of the last one, so the title's double tap is heard here
        tvtitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvtitleDoubleClick(v);
            }
        });
        //----页面交互 end
        _MWebViewClient = new MWebViewClient(webView, WebMainActivity.this, WebMainActivity.this, new MWebViewClient_Callback() {
            @Override
            public void onLoadResource(WebView view, String url) {
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                ShowLoading();
                _ifbackisclose = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                HideLoading();
            }
        });
        webView.setWebViewClient(_MWebViewClient);

        //----浏览器调用手机照相
        webView.setWebChromeClient(new MWebChromeClient(webView, WebMainActivity.this, WebMainActivity.this, new MWebChromeClient_Callback() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }

            @Override
            public void SetTitle(WebView view, String strtitle) {
                // The page title goes to both the activity title and the title bar text.
                setTitle(strtitle);
                tvtitle.setText(strtitle);
            }

            @Override
            public UploadHandler GetmUploadHandler() {
                return mUploadHandler;
            }

            @Override
            public void SetmUploadHandler(UploadHandler data) {
                mUploadHandler = data;
            }
        }));

    }

    /**
     * 设置右侧图标
     *
     * @param btntemp
     * @param iconindex
     */
    private void setIcon(Button btntemp, String iconindex) {
        // "1" gives icon_q, "2" gives icon_mine; any other value leaves the background as it is.
        if (iconindex.equals("1"))
            btntemp.setBackgroundResource(R.drawable.icon_q);
        else if (iconindex.equals("2"))
            btntemp.setBackgroundResource(R.drawable.icon_mine);
    }

    // GETs the user's info with the cached token, allowing a cached reply up to 10 s old (1000 *
    // 10 ms). The parse is posted 100 ms after success.
    private void RefreshMyInfo() {
        try {
            String strtoken = ConstantValues.TOKEN;
            RequestParams params = new RequestParams(CommonTools.getUrl_android("/app/service/client.ashx?action=getmyinfo"));
            params.addQueryStringParameter("token", strtoken);
            params.setCacheMaxAge(1000 * 10);
            x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    final String strres = result;
                    try {
                        Handler shandler = new Handler();
                        shandler.postDelayed(new Runnable() {
                            public void run() {
                                RefreshMyInfo_res(strres);
                            }
                        }, 100);
                    } catch (Exception ex) {
                        ShowErrInfo(ex.getMessage());
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ShowErrInfo("RefreshMyInfo.onFailure.error:" + ex.getMessage());
                }

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                    Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFinished() {
                }
            });
        } catch (Exception ex) {
            ShowErrInfo("RefreshMyInfo.error:" + ex.getMessage());
        }
    }

    // Expects {"success":true,"rows":[{"id":...}]}. The first row's id is stored under "clientid"
    // and in ConstantValues.CLIENTID. An empty rows array throws, which is caught and reported.
    // success false shows the server's message.
    private void RefreshMyInfo_res(String strjson) {
        try {
            JSONObject jsobj1 = new JSONObject(strjson);
            if (jsobj1.getBoolean("success")) {
                JSONArray jsonarray = jsobj1.getJSONArray("rows");
                String cid = jsonarray.getJSONObject(0).getString("id");
                MyKeeper.write(WebMainActivity.this, "clientid", cid);
                ConstantValues.CLIENTID = cid;
            } else {
                ShowErrInfo("RefreshMyInfo_res:" + jsobj1.getString("message"));
            }
        } catch (Exception ex) {
            ShowErrInfo("RefreshMyInfo_res.error:" + ex.getMessage());
        }
    }

    // Keeps repeated page starts from scheduling more than one show; only the delayed runnable in
    // HideLoading clears it.
    private boolean _isloading = false;

    // The overlay appears 100 ms after the first page start of a cycle.
    private synchronized void ShowLoading() {
        if (!_isloading) {
            _isloading = true;
            Handler shandler = new Handler();
            shandler.postDelayed(new Runnable() {
                public void run() {
                    fraloading.setVisibility(View.VISIBLE);
                }
            }, 100);
        }
    }

    // The hide runs about 1050 ms after page finish (500 ms, then a nested 550 ms). Example: start
    // at 0 ms and finish at 200 ms hide the overlay at 1250 ms. A page start at 700 ms sees
    // _isloading still true, so it schedules no new show before that hide.
    private synchronized void HideLoading() {
        Handler shandler = new Handler();
        shandler.postDelayed(new Runnable() {
            public void run() {
                Handler shandler = new Handler();
                shandler.postDelayed(new Runnable() {
                    public void run() {
                        _isloading = false;
                        fraloading.setVisibility(View.INVISIBLE);
                    }
                }, 550);
            }
        }, 500);
    }

    /**
     * 返回键响应事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed to gotoBack. If gotoBack throws, the key falls through to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                gotoBack();
                return true;
            } catch (Exception ex) {
                ShowErrInfo("onKeyDown.error:" + ex.getMessage());
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    // Static flag for double-press exit: the first back on the main page sets it and shows a
    // toast. mHandler clears it 2000 ms later, and a second press inside that window ends the
    // process.
    private static boolean isExit = false;

    // Any message resets the exit flag; exit() sends one delayed by 2000 ms.
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    private void exit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), "\u518d\u6309\u4e00\u6b21\u9000\u51fa\u7a0b\u5e8f", Toast.LENGTH_SHORT).show();
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            finish();
            // After finish, System.exit(0) ends the whole process, closing any other instances
            // too.
            System.exit(0);
        }
    }

    // Order of checks: an open left panel swallows the press; the main page runs double-press
    // exit; a sub page closes if close-on-back is armed, else asks the page's
    // myjstools.mygoback(). It returns true in every case.
    private boolean gotoBack() {
        if (_ifleftopening) {
        } else {
            if (this._ifismain) {
                exit();
            } else {
                if (_ifbackisclose) {
                    finish();
                } else {
                    webView.loadUrl("javascript:myjstools.mygoback();");
                }
            }
        }
        return true;
    }

    //左侧按钮点击
    @Event(value = R.id.btnleft, type = View.OnClickListener.class)
    private void btnleftClick(View v) {
        // On the main page the button does nothing (onCreate also hides it); on a sub page it acts
        // like the back key.
        try {
            if (this._ifismain) {
            } else {
                //返回
                gotoBack();
            }
        } catch (Exception ex) {
            ShowErrInfo("btnleftClick.error:" + ex.getMessage());
        }
    }

    @Event(value = R.id.btnright_1, type = View.OnClickListener.class)
    private void btnright_1Click(View v) {
        try {
            // Button 1 is forwarded only while fraweb is visible; buttons 2 and 3 are forwarded in
            // every case. The index reaches the script as a number.
            if (fraweb.getVisibility() == View.VISIBLE)
                webView.loadUrl("javascript:myjstools.btnrightclick(1)");
        } catch (Exception ex) {
            ShowErrInfo("btnright_1Click.error:" + ex.getMessage());
        }
    }

    @Event(value = R.id.btnright_2, type = View.OnClickListener.class)
    private void btnright_2Click(View v) {
        try {
            webView.loadUrl("javascript:myjstools.btnrightclick(2)");
        } catch (Exception ex) {
            ShowErrInfo("btnright_2Click.error:" + ex.getMessage());
        }
    }

    @Event(value = R.id.btnright_3, type = View.OnClickListener.class)
    private void btnright_3Click(View v) {
        try {
            webView.loadUrl("javascript:myjstools.btnrightclick(3)");
        } catch (Exception ex) {
            ShowErrInfo("btnright_3Click.error:" + ex.getMessage());
        }
    }


    //双击标题
    private long mLastTime = 0;
    private long mCurTime = 0;

    private void tvtitleDoubleClick(View v) {
        try {
            mLastTime = mCurTime;
            mCurTime = System.currentTimeMillis();
            if (mCurTime - mLastTime < 300) {
                webView.loadUrl("javascript:myjstools.returntop();");
            }
        } catch (Exception ex) {
            ShowErrInfo("tvtitleDoubleClick.error:" + ex.getMessage());
        }
    }

    //刷新按钮
    @Event(value = R.id.btnrefresh, type = View.OnClickListener.class)
    private void btnrefreshClick(View view) {
        try {
            // Reloads the current page in place.
            webView.reload();
        } catch (Exception ex) {
            ShowErrInfo("btnrefreshClick.error:" + ex.getMessage());
        }
    }

    /**
     * 首页地址
     *
     * @return
     */
    private String getIndexUrl() {
        // Relative path; CommonTools.getUrl_web turns it into the address loaded.
        return "/app/www/index.html";
    }

    private String getIndexUrl_M() {
        return "/app/www/me.html";
    }

    /**
     * 获取二维码
     */
    public void ScanBarCode() {
        // Reached from the getbarcode bridge method through handler. The scanner's reply comes
        // back as request 101.
        Handler mHandler = new Handler();
        mHandler.post(new Runnable() {
            public void run() {
                Intent openCameraIntent = new Intent(WebMainActivity.this, CaptureActivity.class);
                startActivityForResult(openCameraIntent, 101);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // The switch only runs for RESULT_OK. Codes 1, 101, 102 and 104 read the "result"
            // string extra and pass it inside a single-quoted script argument, so single quotes
            // are removed first. Unknown codes are reported with their number.
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case 1://登录返回
                        String myres = data.getExtras().getString("result");
                        if (myres.equals("ok"))
                            webView.loadUrl("javascript:myjstools.gotologin_sucess('" + ConstantValues.LFLAG.replace("'", "") + "')");
                        else
                            webView.loadUrl("javascript:myjstools.gotologin_error('" + ConstantValues.LFLAG.replace("'", "") + "')");
                        break;
                    case 101://获取二维码
                        String scanResult = data.getExtras().getString("result");
                        // Example: scan text a'b%20 becomes ab%2520, which the script receives as
                        // ab%20 after percent-decoding.
                        webView.loadUrl("javascript:myjstools.getbarcode_callback('" + scanResult.replace("'", "").replace("\\", "\\\\").replace("%", "%25") + "')");// loadUrl percent-decodes a javascript: address
                        break;
                    case 102:
                        String myres2 = data.getExtras().getString("result");
                        webView.loadUrl("javascript:myjstools.opennewweb_callback('" + myres2.replace("'", "") + "')");
                        break;
                    case 103://获取图像
                        // The path array goes to ReturnImages to be shrunk and uploaded; a missing
                        // array is skipped.
                        String[] getfilepaths = data.getStringArrayExtra("result");// 文件paths
                        if (getfilepaths != null)
                            ReturnImages(getfilepaths);
                        break;
                    case 104://获取城市
                        String cityid = data.getExtras().getString("result");
                        webView.loadUrl("javascript:myjstools.getcity_callback('" + cityid.replace("'", "") + "')");
                        break;
                    case 112:
                    case 113:
                        break;
                    default: {
                        ShowErrInfo(String.valueOf(requestCode));
                    }
                }
            }
            //文件选择返回
            if (requestCode == 112) {
                if (null != mUploadHandler)
                    mUploadHandler.onResult(resultCode, data);
            }
            //拍照返回
            if (requestCode == 113) {
                if (null != mUploadHandler) {
                    Intent rr = new Intent();
                    rr.setData(Uri.parse("file://" + ConstantValues.FILECHOOSERTEMP));
                    mUploadHandler.onResult(resultCode, rr);
                }
            }
        } catch (Exception ex) {
            ShowErrInfo("onActivityResult.error:" + ex.getMessage());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Pending file chooser callback, stored and read by the chrome client set up in InitUI.
    UploadHandler mUploadHandler;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void ReturnImages(String[] getfilepaths) throws JSONException {
        String[] returnurls = SaveAs_images(getfilepaths);
        saveimg(returnurls);
    }

    /**
     * 压缩图片
     *
     * @param srcPath
     * @return
     */
    private Bitmap getimage(String srcPath) {
        // Two-pass decode: the first pass reads only the size, the second decodes with a sample
        // size. Example: 4000x3000 is landscape over 480 wide, so be = (int)(4000 / 480) = 8,
        // giving about 500x375. A 1080x2400 portrait gives be = 2 (540x1200). A square image keeps
        // be = 1.
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 把options.inJustDecodeBounds设为true，只读取图片宽高
        newOpts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        // 再次设置为false，以便正式载入图片
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        // 分辨率
        float hh = 1200f;// 这里设置高度为1200f
        float ww = 480f;// 这里设置宽度为480f
        // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;// be = 1 为原图
        if (w > h && w > ww) {// 如果宽比高大，就按宽度来缩放

            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {// 如果高比宽大，就按高来缩放

            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0) {
            be = 1;
        }
        newOpts.inSampleSize = be;// 缩放比，为原比例的几分之一
        // 按缩放比重新读入图片
        bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        return bitmap;
    }

    /**
     * 将所选图片压缩后另存
     *
     * @param getfilepaths 原图path
     * @return
     */
    private String[] SaveAs_images(String[] getfilepaths) {
        // Each source is written as JPEG, quality 80, to FILE_PATH + index + ".jpg", so each batch
        // reuses 0.jpg, 1.jpg and so on. Uri.parse(...).getPath() turns the file URI back into a
        // plain path. An undecodable image makes getimage return null; that failure and any I/O
        // error stop the batch with a RuntimeException.
        String[] fileurl = new String[getfilepaths.length];
        try {
            for (int i = 0; i < getfilepaths.length; i++) {
                fileurl[i] = Uri.parse("file://" + ConstantValues.FILE_PATH + String.valueOf(i) + ".jpg").getPath();
                File file = new File(fileurl[i]);
                // try-with-resources closes the stream even when encoding fails; recycle frees the
                // bitmap's pixels right after writing.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    Bitmap bitmap = getimage(getfilepaths[i]);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    out.flush();
                    out.close();
                    bitmap.recycle();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("SaveAs_images.error:" + e.getMessage(), e);
        }
        return fileurl;
    }

    // 上传图片
    private void saveimg(String[] fileurl) {
        try {
            String strtoken = MyKeeper.read(WebMainActivity.this, "token");
            if (!"".equals(strtoken)) {
                loadbar = CommonTools.initProgressDialog2(this, WebMainActivity.this);

                RequestParams params = new RequestParams(CommonTools.getUrl_android("/app/service/client.ashx?action=uploadfile"));
                params.addQueryStringParameter("token", strtoken);
                params.setCacheMaxAge(1000 * 10);
                params.setMultipart(true);// xUtils 3.8 sends files only in a multipart body

                for (int i = 0; i < fileurl.length; i++)
                    params.addBodyParameter("upfile" + String.valueOf(i), new File(Uri.parse("file://" + fileurl[i]).getPath()));

                x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        final String strres = result;
                        try {
                            Handler shandler = new Handler();
                            shandler.postDelayed(new Runnable() {
                                public void run() {
                                    saveimg_res(strres);
                                }
                            }, 100);
                        } catch (Exception ex) {
                            ShowErrInfo(ex.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // On failure the dialog is closed here, since saveimg_res never runs.
                        loadbar.hide();
                        loadbar.dismiss();
                        ShowErrInfo("saveinfo.onFailure.error:" + ex.getMessage());
                    }

                    @Override
                    public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                        Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFinished() {
                    }
                });
            }
        } catch (Exception err) {
            ShowErrInfo("saveinfo.error:" + err.getMessage());
        }
    }

    // Closes the dialog, then passes "rows" unquoted into the script call. getString of a JSON
    // array yields its JSON text. Example: rows ["a.jpg"] gives
    // myjstools.selectimages_res(["a.jpg"]). success false shows the server's message after a
    // fixed prefix.
    private void saveimg_res(String strjson) {
        try {
            loadbar.hide();
            loadbar.dismiss();

            JSONObject jsobj1 = new JSONObject(strjson);
            if (jsobj1.getBoolean("success")) {
                webView.loadUrl("javascript:myjstools.selectimages_res(" + jsobj1.getString("rows") + ")");

            } else {
                ShowErrInfo("\u4fdd\u5b58\u56fe\u7247\u5931\u8d25\u3002" + jsobj1.getString("message"));
            }
        } catch (Exception err) {
            ShowErrInfo("saveimg_res.error:" + err.getMessage());
        }
    }

    // Progress dialog created by each saveimg and closed by saveimg_res or onError.
    private Dialog loadbar = null;
}
