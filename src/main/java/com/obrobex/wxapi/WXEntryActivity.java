/*
 * Activity that the WeChat SDK opens to hand results back to the app. Both the launching intent
 * and any later intent go through the SDK, which calls onReq or onResp. An auth answer is checked
 * against WeChatAuth.authState and passed on through WeChatAuth.sendLoginResult. Every callback
 * ends by closing the activity.
 */
package com.obrobex.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads WeChatAuth.appId, which WeChatAuth.init fills from meta-data, so init must run
        // first.
        wxApi = WXAPIFactory.createWXAPI(WXEntryActivity.this, WeChatAuth.appId, false);
        try {
            Intent intent = getIntent();
            wxApi.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest delivery.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        int type = baseResp.getType();
        // Only the auth command answers with a SendAuth.Resp, so the cast holds only inside this
        // branch.
        if (type == ConstantsAPI.COMMAND_SENDAUTH) {
            // Only the answer to the request that startLogin sent counts, and only once.
            String state = WeChatAuth.authState;
            // Cleared before the check, so a failed, cancelled or repeated answer uses up the
            // state. A new startLogin is then needed before any answer can match.
            WeChatAuth.authState = null;
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK && state != null
                    && state.equals(((SendAuth.Resp) baseResp).state)) {
                WeChatAuth.sendLoginResult(200, ((SendAuth.Resp) baseResp).code);
            } else {
                // Cancellation, SDK errors and state mismatch all end here as the same code 201.
                WeChatAuth.sendLoginResult(201, "授权失败");
            }
        }
        // Runs for every response type, including ones the branch ignores.
        finish();
    }
}
