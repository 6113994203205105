/*
 * Receives WeChat payment results. onCreate builds its own IWXAPI, passes the launching intent to
 * it and then finishes, and onNewIntent passes any later intent the same way. onResp acts only on
 * pay responses: success writes "1" under SimpleStore.WXPAY_IS_SUCCESS, a cancel shows a toast and
 * a communication error is logged.
 */
package jalvavio.xtsb.school.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import jalvavio.xtsb.school.frame.util.SimpleStore;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private String TAG = "WXPayEntryActivity";

    private IWXAPI api;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

    	api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");

        api.handleIntent(getIntent(), this);

		Log.e("WXPayEntryActivity","what");

		finish();
	}

	@Override
	public void onReq(BaseReq req) {
		Log.e("onReq",req.getType()+"  "+req.toString());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onResp(BaseResp resp) {

		Log.e("WXPayEntryActivity","onResp:"+resp.getType()+"  "+resp.errCode);

		// Responses of any other type skip the switch and only finish.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			String result = "";

			// Error codes other than these three match no case, so nothing is stored or shown
			// before finish().
			switch (resp.errCode) {
				case BaseResp.ErrCode.ERR_OK:
					result = "支付成功";
					Log.i(TAG, result);
					SimpleStore.putData(SimpleStore.WXPAY_IS_SUCCESS,"1");
					break;
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					result = "您已取消支付";
					Log.i(TAG, "onResp: " + result);
					Toast.makeText(WXPayEntryActivity.this,"取消支付！",Toast.LENGTH_SHORT).show();
					break;
				case BaseResp.ErrCode.ERR_COMM:
					result = "支付异常";
					Log.e("支付异常",resp.errStr+",");
					Log.i(TAG, "onResp: " + result);
					break;
			}
		}
		finish();
	}
}
