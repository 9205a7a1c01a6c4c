/*
 * Full-screen start screen that shows the app version, registers the push service and runs an
 * update check through UpdateTools. When the update tool calls exit, the saved token is loaded and
 * checked against the server. The answer sets _stateflag to 1 (valid) or 2 (login needed).
 * Meanwhile the GotoIT runnable polls every second while the screen is visible. Once the flag is
 * set, it opens WebMainActivity on the main page, on the login page, or with a pending
 * openmessage, then finishes.
 */
package cn.weltario.xyys;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.getui.demo.DemoIntentService;
import com.getui.demo.DemoPushService;
import com.igexin.sdk.PushManager;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import lornezo.keeper.MyKeeper;
import lornezo.utils.BaseActivity;
import lornezo.utils.CommonTools;
import lornezo.utils.ConstantValues;
import lornezo.utils.UpdateTools;
import lornezo.utils.UpdateTools_CallBack;

public class Splash extends BaseActivity {
    @ViewInject(R.id.tvinfo)
    private TextView tvinfo;

    UpdateTools ut;

    /**
     * Must be true before GotoIT navigates; onStart sets it as soon as the first poll is
     * scheduled.
     */
    private boolean _ifamiend = false;

    /**
     * Written only by the token check. It stays 0 while the check is pending, becomes 1 for a
     * valid token, and 2 for a missing, rejected or failed check.
     */
    private int _stateflag = 0; //0初始 1主页 2登陆页
    /**
     * Null when the launching intent has no openmessage extra, since getStringExtra returns null;
     * GotoIT checks for both null and empty.
     */
    private String openmessage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Window features must be requested before setContentView, so these calls come first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//去掉信息栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            setContentView(R.layout.activity_splash);
        } catch (Exception ex) {
        }
        try {
            x.view().inject(this);
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = packageInfo.versionName;
            tvinfo.setText(versionName);
            openmessage = getIntent().getStringExtra("openmessage");
            PushManager.getInstance().initialize(this.getApplicationContext(), DemoPushService.class);
            PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), DemoIntentService.class);
        } catch (Exception ex) {
        }
        try {

            // Navigation is driven from this exit callback: only then is the saved token loaded
            // and checked. Until it fires, _stateflag stays 0 and the splash keeps polling.
            ut = new UpdateTools(Splash.this, this, new UpdateTools_CallBack() {
                @Override
                public void exit() {
                    String strtoken = MyKeeper.read(Splash.this, "token");
                    ConstantValues.TOKEN = strtoken;
                    TestToken();
                }

                @Override
                public void setText(String strtext) {
                    // Lets the update tool show its progress text in the version label.
                    tvinfo.setText(strtext);
                }
            });

            ut.init();
        } catch (Exception ex) {
            ShowErrInfo("onCreate.error:" + ex.getMessage());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Starts the one-second poll. onStop removes it, so it runs only while the activity is
            // visible and restarts on each onStart.
            handler.postDelayed(GotoIT, 1000);
            _ifamiend = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The update check starts 200 ms after each onStart, using the ut built in
                    // onCreate.
                    ut.start();
                }
            }, 200);
        } catch (Exception ex) {
            ShowErrInfo("onStart.error2:" + ex.getMessage());
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            handler.removeCallbacks(GotoIT);

        } catch (Exception ex) {
            ShowErrInfo("onStop.error2:" + ex.getMessage());
        }

    }

    private Runnable GotoIT = new Runnable() {
        @Override
        public void run() {
            try {
                // Navigation needs both a finished token check and _ifamiend. Otherwise control
                // falls through to the re-post at the end.
                if (_stateflag != 0 && _ifamiend) {
                    switch (_stateflag) {
                        case 1:
                            if (openmessage == null || openmessage.equals(""))// the main page's task clear would close the message
                                gotoMain();
                            // With a pending message, the main page opens directly with that
                            // message and without the clearing flags. The splash then finishes at
                            // once instead of after gotoMain's 10 ms delay.
                            if (openmessage != null && !openmessage.equals("")) {
                                Intent intent = new Intent(Splash.this, WebMainActivity.class);
                                intent.putExtra("openmessage", openmessage);
                                startActivity(intent);
                                finish();
                            }
                            break;
                        case 2:
                            gotoLogin();
                            break;
                        // Only 1 and 2 are ever assigned, so any other value is treated as needing
                        // login.
                        default:
                            gotoLogin();
                            break;
                    }
                    // Returning here stops the polling once navigation has started.
                    return;
                }
            } catch (Exception ex) {
            }
            // Reached when the conditions are not met or navigation threw; either way the check
            // runs again one second later.
            handler.postDelayed(GotoIT, 1000); //ms
        }
    };

    private void StartAnimation() {
        try {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    _ifamiend = true;
                }
            }, 1000);
        } catch (Exception ex) {
        }
    }

    private void gotoLogin() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Splash.this, WebMainActivity.class);
                // Login is shown as the login page path inside WebMainActivity, not as
                // LoginActivity. Clearing the task keeps Back from returning to the splash.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("openurl", "/app/www/login/login.html");
                startActivity(intent);
                finish();
            }
        }, 10); //ms

    }

    private void gotoMain() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Splash.this, WebMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }, 10); //ms

    }

    private void TestToken() {
        try {
            String strtoken = MyKeeper.read(Splash.this, "token");
            // An empty saved token sets the login state at once, without a request.
            if ("".equals(strtoken)) {
                _stateflag = 2;
            } else {
                RequestParams params = new RequestParams(CommonTools.getUrl_android("/app/service/clientlogin.ashx?action=testtoken"));
                params.addQueryStringParameter("token", strtoken);
                // The saved token and the device identifier are sent to the testtoken action.
                params.addQueryStringParameter("machineid", CommonTools.getIMEI(Splash.this));
                params.setCacheMaxAge(10000L);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        final String strres = s;
                        try {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    TestToken_res(strres);
                                }
                            }, 100);
                        } catch (Exception ex) {
                            ShowErrInfo(ex.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        ShowErrInfo("TestToken.onFailure.error:" + throwable.getMessage());
                        // A network failure or cancel falls back to the login state, so the poll
                        // can move on.
                        _stateflag = 2;
                    }

                    @Override
                    public void onCancelled(CancelledException e) {
                        Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
                        _stateflag = 2;
                    }

                    @Override
                    public void onFinished() {

                    }
                });

            }
        } catch (Exception ex) {
            _stateflag = 2;
            ShowErrInfo("TestToken.error:" + ex.getMessage());
        }
    }

    private void TestToken_res(String strjson) {
        try {
            JSONObject jsobj1 = new JSONObject(strjson);
            // This endpoint reports success as a boolean and returns the refreshed token in
            // message. For {"success":true,"message":"t2"}, t2 is saved and the state becomes 1.
            if (jsobj1.getBoolean("success")) {
                String newtoken = jsobj1.getString("message");
                MyKeeper.write(Splash.this, "token", newtoken);
                ConstantValues.TOKEN = newtoken;
                _stateflag = 1;
            } else {
                _stateflag = 2;
            }
        } catch (Exception ex) {
            // A response that cannot be parsed also leads to login.
            _stateflag = 2;
            ShowErrInfo("TestToken_res.error:" + ex.getMessage());
        }
    }

}
