/*
 * Runs the launch screen. On first start it shows a privacy-agreement dialog; once acceptance is
 * stored, it initializes the ad SDKs, fetches an OAID device id, loads ad parameters and opens the
 * next activity. loadConfigAndProceed chooses between the dialog and initSdks from a stored flag.
 * initSdks starts a 3.5 s fallback timer and an OAID request that race to call loadAdParams, with
 * the timer field guarded by the activity's monitor. loadAdParams uses cached parameters or
 * fetches them over HTTP. enterMainScreen then opens ActivityMain for the "game" model or
 * ActivityTools otherwise, and finishes this activity.
 */
package com.obrobex.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import c.d.c.a.a_2;

import com.obrobex.tools.ActivityTools;
import com.obrobex.tools.AppInfo;
import com.obrobex.tools.RemoteLogger;
import com.djing.datiyouqu.R;
import com.telmenia.msdk.AdSdkBridge;
import com.telmenia.msdk.AdUtil;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * ActivityLaunch
 * <p>
 * 用于负责启动页，隐私协议弹窗
 */
public class ActivityLaunch extends Activity {
    /**
     * Read from the APP_MODEL manifest meta-data each time loadConfigAndProceed runs; static so
     * the timer and HTTP callbacks can read it.
     */
    private static String appModel;
    /**
     * Static reference set in loadConfigAndProceed and used by the background callbacks for local
     * storage, the package name, intents and finishing.
     */
    private static Activity sActivity;
    private Dialog dialog;

    /**
     * Built in buildClickableText; bindLink puts the color span on this field and the click span
     * on its text argument, which is this same object when called from buildClickableText.
     */
    private SpannableStringBuilder agreementText;

    /**
     * Links each 《用户协议》 occurrence to the serviceUrl meta-data and each 《隐私政策》 occurrence to
     * privacyUrl. Only spans are added and no characters change, so match offsets stay valid while
     * the loops run.
     */
    private CharSequence buildClickableText(String text) {
        String privacyUrl = AppInfo.getMetaData(this, "privacyUrl");
        String serviceUrl = AppInfo.getMetaData(this, "serviceUrl");

        agreementText = new SpannableStringBuilder(text);

        Pattern p = Pattern.compile("《用户协议》");
        Matcher m = p.matcher(agreementText);
        while (m.find()) {
            bindLink(agreementText, m, serviceUrl);
        }

        p = Pattern.compile("《隐私政策》");
        m = p.matcher(agreementText);
        while (m.find()) {
            bindLink(agreementText, m, privacyUrl);
        }

        return agreementText;
    }

    private void loadConfigAndProceed() {
        sActivity = this;
        try {
            ApplicationInfo appInfo = this.getPackageManager()
                    .getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            ActivityLaunch.appModel = appInfo.metaData.getString("APP_MODEL");
        } catch (Exception e) {
            e.printStackTrace();
        }

        SharedPreferences mPreferences = getSharedPreferences("userAgreementResult", Context.MODE_PRIVATE);
        // Defaults to false, so a fresh install or cleared data shows the dialog; onClickAgree
        // writes true.
        boolean result = mPreferences.getBoolean("userAgreementResult", false);
        if (result) {
            initSdks();
        } else {
            showPrivacyDialog();
        }
    }

    /**
     * Non-null while the fallback is pending; whichever path first sets it to null under the lock
     * owns the call to loadAdParams.
     */
    private Timer timer = null;

    private void initSdks() {
        // Fallback: if the OAID result has not arrived within 3.5 s, ad params load anyway.
        // Whichever of the two takes timer first, under the lock, loads the params.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (ActivityLaunch.this) {
                    if (timer == null) return;
                    timer = null;
                }
                loadAdParams();
            }
        }, 3500);

        String vChannel = a_2.e(this);
        // A null or empty channel string becomes 0; any other value is parsed with
        // Integer.parseInt, so it must be a decimal integer.
        AppInfo.setChannel((vChannel == null || vChannel.isEmpty())? 0 : Integer.parseInt(vChannel));

        Map<String, Object> data = AppInfo.loadXmlMeta(this, R.xml.sdk_config_msdk);
        // Both SDK initializers receive the same map read from sdk_config_msdk.
        AdSdkBridge.onAppCreate(getApplication(), data);
        AdUtil.initSdk(getApplication(), data);
        AdUtil.fetchOaid(new AdUtil.OaidCallback() {
            @Override
            public void onResult(int code, String oaid) {
                // The device id is stored even if the fallback already fired, so a late OAID still
                // reaches later requests without starting a second load.
                AppInfo.setDeviceId(oaid);

                synchronized (ActivityLaunch.this) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;

                        // When the OAID wins the race, loading waits another 1000 ms on a fresh
                        // timer.
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                loadAdParams();
                            }
                        }, 1000);
                    }
                }
            }
        });
    }

    private void loadAdParams() {
        // Holds the body of a previous successful fetch, or an empty string when there is none.
        String adParams = AppInfo.getLocalData(sActivity, "k_Ad_Params", "");
        String cachedModel = AppInfo.getLocalData(sActivity, "k_app_model", "");
        // A cached "game" model or a manifest APP_MODEL of "game" skips the network and parses the
        // cached params directly, e.g. on the launch after a response that carried a params
        // object.
        if (cachedModel.equals("game") || ActivityLaunch.appModel.equals("game")) {
            AppInfo.appModel = "game";
            AdSdkBridge.parseAdParams(AppInfo.appModel, adParams);
            enterMainScreen(AppInfo.appModel);
            return;
        }

        // The adParamId meta-data is appended to the path, followed by the packageName, deviceId
        // and channel query parameters.
        String adParamId = AppInfo.getMetaData(getApplication(), "adParamId");
        String url = "https://api.adserver.example/v1/ad_parms/";
        url = url + adParamId + "?packageName=" + sActivity.getPackageName() +
                "&deviceId=" + AppInfo.getDeviceId(sActivity) +
                "&channel=" + AppInfo.getChannel();
        RemoteLogger.httpGet(url, new RemoteLogger.ResultCallback() {
            @Override
            public void onResult(int code, String body) {
                // Starts from the manifest model and becomes "game" only when a 200 response holds
                // a JSON "params" object; that choice is cached for later launches.
                String model = appModel;
                // A non-200 code or an empty body skips saving and parsing, but the main screen
                // still opens with the manifest model.
                if (code == 200 && body.length() > 0) {
                    AppInfo.saveLocalData(sActivity, "k_Ad_Params", body);
                    try {
                        JSONObject jObj = new JSONObject(body);
                        JSONObject jParams = jObj.optJSONObject("params");
                        if (jParams != null) {
                            model = "game";
                            AppInfo.saveLocalData(sActivity, "k_app_model", "game");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs even when JSON parsing threw, with the model left at its manifest
                    // value.
                    AdUtil.parseAdParams(model, body);
                }
                AppInfo.appModel = model;
                enterMainScreen(model);
            }
        });
    }

    /**
     * Covers the match range with a colored, underlined ClickableSpan; a tap opens the url through
     * an ACTION_VIEW intent.
     */
    private void bindLink(SpannableStringBuilder text, Matcher m,
                          String url) {
        int start = m.start();
        int end = m.end();

        ClickableSpan clickableSpan = new ClickableSpan(){
            @Override
            public void onClick(View widget) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true); //设置下划线
            }
        };
        // ARGB color with full alpha.
        int color = 0xffff7e00;
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);

        agreementText.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // EXCLUSIVE_INCLUSIVE lets text inserted right after the match join the link, while the
        // EXCLUSIVE_EXCLUSIVE color span would not grow.
        text.setSpan(clickableSpan, start, end,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    private void showPrivacyDialog() {
        // 使用inflate的本质是，将Layout转换成View对象。这样可以用代码来动态修改View中的组件内容。
        View dlgView = LayoutInflater.from(this).inflate(R.layout.dialog_privacy_show, null);
        TextView contentText = dlgView.findViewById(R.id.tv_content);

        // The text from the layout's tv_content is the template; LinkMovementMethod is needed for
        // the ClickableSpans to receive taps.
        contentText.setText(buildClickableText(contentText.getText().toString()));
        contentText.setMovementMethod(LinkMovementMethod.getInstance());

        dialog = new AlertDialog.Builder(this)
                .setView(dlgView).create();
        dialog.show();
        // Not cancelable, so neither back nor an outside tap closes it; the user must pick agree
        // or disagree.
        dialog.setCancelable(false);
        //这里的重点是设置 dialog.getWindow().setAttributes(layoutParams);
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        DisplayMetrics outMetrics = new DisplayMetrics();
        d.getMetrics(outMetrics);
        WindowManager.LayoutParams lp =
                dialog.getWindow().getAttributes();
        // Sized to 80% of the screen in each direction, e.g. 1080x2340 pixels gives 864x1872.
        lp.width = ( outMetrics.widthPixels * 80 / 100) ; //宽度
        lp.height = (outMetrics.heightPixels * 80 / 100); //高度
        dialog.getWindow().setAttributes(lp);
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    private void enterMainScreen(String model) {
        // Cancels a still-pending fallback timer so it cannot start a second load after this one.
        synchronized (this) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }

        SharedPreferences mPreferences = getSharedPreferences("GameSharedPreferences", Context.MODE_PRIVATE);
        // Only records that the flag is set; no permission request happens here.
        if (!mPreferences.getBoolean("permissionsRequested", false)) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean("permissionsRequested", true);
            editor.apply();
        }

        Intent intent;
        // Only the exact string "game" opens ActivityMain; any other model opens ActivityTools.
        if (model.equals("game")) {
            intent = new Intent(sActivity, ActivityMain.class); //第二个参数表示从上下文到所触发的那个类
        } else {
            intent = new Intent(sActivity, ActivityTools.class);
        }
        startActivity(intent);
        // Finishes sActivity so the launch screen leaves the back stack.
        sActivity.finish();
    }

    /**
     * Acceptance is saved before initSdks so later launches skip the dialog.
     */
    public void onClickAgree(View view) {
        dialog.dismiss();
        SharedPreferences mPreferences = getSharedPreferences("userAgreementResult", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean("userAgreementResult", true);
        editor.apply();

        initSdks();
    }

    /**
     * Declining ends the whole process at once.
     */
    public void onClickDisagree(View view) {
        dialog.dismiss();
        android.os.Process.killProcess(android.os.Process.myPid());
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set.
        requestWindowFeature( Window.FEATURE_NO_TITLE); //设置在Activity上时不显示ActivityBar
        super.onCreate(savedInstanceState);
        // A launch instance that is not the task root finishes at once, so only the root instance
        // runs the startup flow.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        setContentView(R.layout.activity_splash);

        loadConfigAndProceed();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home are consumed, so they do nothing on this screen.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else if(keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent reruns the whole startup path, including a new fallback timer once the
        // agreement was accepted.
        loadConfigAndProceed();
    }

}
