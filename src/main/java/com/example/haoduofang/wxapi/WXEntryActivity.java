/*
 * Forwards each intent that reaches this activity to MainActivity.instance.wxapi.handleIntent.
 * This happens both on creation and on re-delivery, and the SDK then calls back onReq or onResp
 * here. onResp acts only on authorization responses, and onReq and onResp both close the activity
 * afterwards.
 */
package com.example.haoduofang.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.example.haoduofang.MainActivity;
import com.example.haoduofang.util.NetHandle;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信回调窗口: 授权登录的结果(code)按 MainActivity.isBindingWechat 交给
 * NetHandle.net_sendBindingWechat 或 NetHandle.net_sendWechatLogin.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleWechatIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest callback intent, not the one
        // that first created the activity.
        setIntent(intent);
        handleWechatIntent(intent);
    }

    private void handleWechatIntent(Intent intent) {
        // If there is no live MainActivity or WeChat API object, or the SDK does not accept the
        // intent, no callback will come. The activity therefore closes itself here.
        if (MainActivity.instance == null || MainActivity.instance.wxapi == null
                || !MainActivity.instance.wxapi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    // WXEntryActivity onResp微信回调
    @Override
    public void onResp(BaseResp resp) {
        Log.v(TAG, "onResp type:" + resp.getType() + " errCode:" + resp.errCode);
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                String code = ((SendAuth.Resp) resp).code;
                // This relies on MainActivity.instance being non-null, which handleWechatIntent
                // checked before the SDK dispatched to this method.
                if (MainActivity.instance.isBindingWechat) {
                    NetHandle.net_sendBindingWechat(code);
                } else {
                    NetHandle.net_sendWechatLogin(code);
                }
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                MainActivity.instance.showToast(MainActivity.instance, "已取消微信授权");
            } else {
                MainActivity.instance.showToast(MainActivity.instance, "微信授权失败");
            }
        }
        // finish is reached for every response type, including ones other than authorization, so
        // this screen never stays open after a callback.
        finish();
    }
}
