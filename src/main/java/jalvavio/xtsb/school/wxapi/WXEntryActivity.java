/*
 * Receives WeChat SDK callbacks and turns a successful authorisation into a school-server login.
 * onCreate hands the launching intent to the shared IWXAPI, which calls onResp. A login response's
 * code is exchanged by an asynchronous GET for an openid, and the openid is then sent to the
 * school server by WXOpenID. A returned token is saved to SimpleStore and the login screen is
 * closed; otherwise a phone-binding web page opens with the openid.
 */
package jalvavio.xtsb.school.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import jalvavio.xtsb.school.R;
import jalvavio.xtsb.school.app.MyApplication;
import jalvavio.xtsb.school.frame.bean.WXOpenIDModel;
import jalvavio.xtsb.school.frame.home.main.CommonWebViewActivity;
import jalvavio.xtsb.school.frame.home.main.manager.ActivityManager;
import jalvavio.xtsb.school.frame.util.JsonUtil;
import jalvavio.xtsb.school.frame.util.SimpleStore;
import jalvavio.xtsb.school.frame.util.ToastUtil;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private static final int RETURN_MSG_TYPE_LOGIN = 1; //登录
	private static final int RETURN_MSG_TYPE_SHARE = 2; //分享
	
	public IWXAPI api;
	private Button btn_get;
	private String openid;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wxloading);
		// MyApplication.api must already be set up, since handleIntent is called on it at once and
		// dispatches to onReq or onResp.
		api = MyApplication.api;
		api.handleIntent(getIntent(), this);
		Log.e("huentry","123123123123");
	}
	
	@Override
	public void onReq(BaseReq baseReq) {
		String openId = baseReq.openId;
	}
	
	@Override
	public void onResp(BaseResp resp) {
		Log.e("登录回调","返回值"+resp.errCode);
		// Any error code other than ERR_OK, such as a user cancel or denial, only finishes the
		// activity.
		switch (resp.errCode){
		case BaseResp.ErrCode.ERR_OK:
			switch (resp.getType()) {
			// Type 1 is treated as a login and the response is cast to SendAuth.Resp to read its
			// authorisation code.
			case RETURN_MSG_TYPE_LOGIN:
				//拿到了微信返回的code,立马再去请求access_token
				String code = ((SendAuth.Resp) resp).code;
				//用code发get请求换取access_token
				String url_access_code = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code="+code+"&grant_type=authorization_code";
				getAsynHttp(url_access_code,"GET");
				// The enqueued request keeps running after finish(); the rest of the login happens
				// in OkHttp callbacks on a background thread.
				finish();
				break;
			default:
				finish();
				break;
			}
			break;
		default:
			finish();
			break;
			}
		}

    private void getAsynHttp(String url, String httpType) {
		Log.e("getAsynHttp",httpType);
		OkHttpClient mOkHttpClient = new OkHttpClient();
		Request.Builder requestBuilder = new Request.Builder().url(url);
		// GET is sent with a null body, which OkHttp accepts for that method.
		requestBuilder.method(httpType,null);
		Request request = requestBuilder.build();
		Call mcall = mOkHttpClient.newCall(request);
		//异步
		mcall.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				ToastUtil.toast("微信登录失败");
			}
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response.cacheResponse() != null) {
					// 若存在 ，缓存命中
					response.cacheResponse().toString();
				} else {
					// The body can be read only once, so the whole JSON text is taken here and
					// parsed once.
					String str = response.body().string();
					try {
						JSONObject obj = new JSONObject(str);
						if(obj.has("access_token")){
							obj.getString("access_token");
						}
						if(obj.has("expires_in")){
							obj.getString("expires_in");
						}
						if(obj.has("refresh_token")){
							obj.getString("refresh_token");
						}
						// A missing openid key sets the field to "", which leads to the "openid为空"
						// toast below instead of a server call.
						if(obj.has("openid")){
							WXEntryActivity.this.openid = obj.getString("openid");
						}else{
							WXEntryActivity.this.openid = "";
						}
						if(obj.has("scope")){
							obj.getString("scope");
						}
						if(obj.has("unionid")){
							obj.getString("unionid");
						}
						if(!TextUtils.isEmpty(WXEntryActivity.this.openid)){
							WXOpenID(WXEntryActivity.this.openid);
						}else{
							ToastUtil.toast("openid为空");
						}

					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtil.toast("微信登录失败");
					}
				}
			}
		});
	}

	private String splitUrl(String url) {
		// Appends app=android with the right separator: "page.html" becomes
		// "page.html?app=android" and "page.html?x=1" becomes "page.html?x=1&app=android"; either
		// way a "?" is present, so appending "&openid=..." afterwards stays valid.
		return url.contains("?")?url+"&app=android":url+"?app=android";
	}

	private void WXOpenID(final String openid){
		OkHttpClient mOkHttpClient = new OkHttpClient();
		Request.Builder requestBuilder = new Request.Builder().url("http://school.example/ucenter/User/appWxLoginAjax?openid="+openid);
		Log.e("WXOpenID",openid);
		requestBuilder.method("GET",null);
		final Request request = requestBuilder.build();
		Call mcall = mOkHttpClient.newCall(request);
		//异步
		mcall.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				ToastUtil.toast("微信登录失败");
			}
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String str = response.body().string();
				// A body that is not valid JSON, or a status other than 0, ends the flow with no
				// message.
				if(JsonUtil.isGoodJson(str)){
					WXOpenIDModel wxOpenIDModel = new Gson().fromJson(str, WXOpenIDModel.class);
					Log.d("onResponse", wxOpenIDModel.toString());
					if (wxOpenIDModel.getStatus() == 0) {
						// A non-empty token means the openid is already bound, so the login state
						// is stored under the token, WXLogin and loding keys.
						if (wxOpenIDModel.getData().getToken()!=null&&!"".equals(wxOpenIDModel.getData().getToken())){
							SimpleStore.putData("token",wxOpenIDModel.getData().getToken());
							SimpleStore.putData("WXLogin","WXLogin");
							SimpleStore.putData("loding","1");
							Log.e("微信登录成功！","进入主页面");
							ToastUtil.toast("微信登录成功");
							WXEntryActivity.this.finish();
							ActivityManager.closeLoginActivity();
						}else{
							// No token means the account still needs a phone number, so the
							// binding page gets the openid to link it.
							Intent intent = new Intent(WXEntryActivity.this,CommonWebViewActivity.class);
							intent.putExtra("url",splitUrl("http://school.example/leave/static/app/bindphone.html")+"&openid="+openid);
							WXEntryActivity.this.startActivity(intent);
							WXEntryActivity.this.finish();
						}
					}
				}
			}
		});
	}
}
