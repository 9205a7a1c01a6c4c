/*
 * Shows a login form prefilled from values kept by MyKeeper. The login button saves the entered
 * name and password, then sends them with the device identifier as a GET request to the login
 * page. A progress dialog opens before the request. Login_res parses a successful response, stores
 * the returned token in MyKeeper and ConstantValues.TOKEN, and finishes with result "ok". The exit
 * button and Back finish with result "error", and both outcomes use RESULT_OK on the launching
 * intent.
 */
package cn.weltario.xyys;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import lornezo.keeper.MyKeeper;
import lornezo.utils.BaseActivity;
import lornezo.utils.CommonTools;
import lornezo.utils.ConstantValues;

public class LoginActivity extends BaseActivity {

    @ViewInject(R.id.etusername) EditText etusername;
    @ViewInject(R.id.etpassword) EditText etpassword;

    private Dialog loadbar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        x.view().inject(this);
        // Prefills both fields with the values written by the last login click, so a returning
        // user can submit without typing.
        etusername.setText(MyKeeper.read(LoginActivity.this, "username"));
        etpassword.setText(MyKeeper.read(LoginActivity.this, "password"));
    }

    @Event(value = R.id.btnlogin, type = View.OnClickListener.class)
    private void btnloginClick(View view) {
        try {
            // The entered values are saved before the request is sent, so they are kept even if
            // the login fails.
            MyKeeper.write(LoginActivity.this, "username", etusername.getText().toString());
            MyKeeper.write(LoginActivity.this, "password", etpassword.getText().toString());
            Login(etusername.getText().toString(), etpassword.getText().toString());
        } catch (Exception e) {
            ShowErrInfo("btnloginClick.error:" + e.getMessage());
        }
    }

    @Event(value = R.id.btnexit, type = View.OnClickListener.class)
    private void btnexitClick(View view) {
        try {
            Intent resultIntent = getIntent();
            Bundle bundle = new Bundle();
            bundle.putString("result", "error");
            resultIntent.putExtras(bundle);
            // Cancel is also reported as RESULT_OK. The caller can tell success from cancel only
            // by the "result" extra: "error" here and "ok" in Login_res.
            setResult(RESULT_OK, resultIntent);
            finish();
        } catch (Exception e) {
            ShowErrInfo("btnloginClick.error:" + e.getMessage());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled like the exit button and consumed by returning true. Other keys, and a
        // failure while setting the result, fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {

                Intent resultIntent = getIntent();
                Bundle bundle = new Bundle();
                bundle.putString("result", "error");
                resultIntent.putExtras(bundle);
                setResult(RESULT_OK, resultIntent);
                finish();

                return true;
            } catch (Exception ex) {
                ShowErrInfo("onKeyDown.error:" + ex.getMessage());
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void Login(String strusername, String strpassword) {
        try {
            loadbar = CommonTools.initProgressDialog(LoginActivity.this, this);
            RequestParams params = new RequestParams(CommonTools.getUrl_android("/app/www/login/login.html"));
            params.addQueryStringParameter("login_name", strusername);
            params.addQueryStringParameter("login_password", strpassword);
            // The device identifier from CommonTools is sent as terminal_code alongside the
            // entered name and password.
            params.addQueryStringParameter("terminal_code", CommonTools.getIMEI(LoginActivity.this));
            params.setCacheMaxAge(10000L);
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    final String strres = s;
                    try {
                        // Parsing is deferred by 100 ms through a Handler bound to the calling
                        // thread's looper, rather than done inside the callback.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                Login_res(strres);
                            }
                        }, 100);
                    } catch (Exception ex) {
                        ShowErrInfo(ex.getMessage());
                        try {
                            CommonTools.closeProgressDialog(LoginActivity.this, loadbar);
                        } catch (Exception es) {
                        }
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    // On a network error or cancel the dialog is closed here, because Login_res
                    // never runs on these paths.
                    ShowErrInfo("Login.onError.error:" + throwable.getMessage());
                    try {
                        CommonTools.closeProgressDialog(LoginActivity.this, loadbar);
                    } catch (Exception ex) {
                    }
                }

                @Override
                public void onCancelled(CancelledException e) {
                    ShowErrInfo("Login.onCancelled");
                    try {
                        CommonTools.closeProgressDialog(LoginActivity.this, loadbar);
                    } catch (Exception ex) {
                    }
                }

                // Nothing is done here; the dialog is closed in the other callbacks or in
                // Login_res.
                @Override
                public void onFinished() {

                }
            });
        } catch (Exception ex) {
            ShowErrInfo("Login.error:" + ex.getMessage());
        }
    }

    private void Login_res(String strjson) {
        try {
            JSONObject jsobj1 = new JSONObject(strjson);
            // A numeric success of 1 is required. For {"success":1,"entity":{"token":"abc"}}, the
            // token abc is saved and shared. A missing key throws and is reported below.
            if (jsobj1.getInt("success") == 1) {
                String newtoken = jsobj1.getJSONObject("entity").getString("token");
                // The token is persisted for later launches and also put into ConstantValues.TOKEN
                // for the current process.
                MyKeeper.write(LoginActivity.this, "token", newtoken);
                ConstantValues.TOKEN = newtoken;

                Intent resultIntent = getIntent();
                Bundle bundle = new Bundle();
                bundle.putString("result", "ok");
                resultIntent.putExtras(bundle);
                setResult(RESULT_OK, resultIntent);
                finish();

            } else {
                // On failure the activity stays open and shows the server's msg, so the user can
                // retry.
                ShowErrInfo("登录失败:" + jsobj1.getString("msg"));
            }
        } catch (Exception ex) {
            ShowErrInfo("Login_res.error:" + ex.getMessage());
        }
        // The dialog is closed in its own try after parsing, so it goes away whether login
        // succeeded, failed or threw.
        try {
            CommonTools.closeProgressDialog(LoginActivity.this, loadbar);
        } catch (Exception ex) {
        }
    }
}
