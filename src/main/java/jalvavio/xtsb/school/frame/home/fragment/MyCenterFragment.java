/*
 * Builds the "my center" profile screen: a header with avatar and name, a horizontal menu and a
 * vertical menu built from Config arrays, each entry tagged with a "url:" or "local:" action. Taps
 * go through processMenuAppoint, which either opens a web page or runs a local action such as
 * logout or face recognition. A stored token that is empty or "0" counts as logged out, and such
 * users are sent to a login screen first. Changing the avatar chains three steps: pick a photo,
 * upload it to get a file key, then bind that key to the token. getMyInfo then reloads the
 * profile, and showMyhead draws it.
 */
package jalvavio.xtsb.school.frame.home.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import jalvavio.xtsb.school.R;
import jalvavio.xtsb.school.custom.config.Config;
import jalvavio.xtsb.school.custom.customLogin.login.Activity_Login;
import jalvavio.xtsb.school.custom.customLogin.login.Activity_Login2;
import jalvavio.xtsb.school.custom.customQuit.CostomQuit;
import jalvavio.xtsb.school.frame.bean.IMGBean;
import jalvavio.xtsb.school.frame.bean.UserInfoBean;
import jalvavio.xtsb.school.frame.function.positionReport.Activity_FaceIdent;
import jalvavio.xtsb.school.frame.home.main.CommonWebViewActivity;
import jalvavio.xtsb.school.frame.interact.net.NetWork;
import jalvavio.xtsb.school.frame.util.DimensionUtil;
import jalvavio.xtsb.school.frame.util.JsonUtil;
import jalvavio.xtsb.school.frame.util.OSHelper;
import jalvavio.xtsb.school.frame.util.PickPhotoWindow;
import jalvavio.xtsb.school.frame.util.SimpleStore;
import jalvavio.xtsb.school.frame.util.SplitUrlUtil;
import jalvavio.xtsb.school.frame.util.ToastUtil;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Fragment and click listener in one. The header views it sets up in onCreateView are later
 * changed from network callbacks, so those callbacks check getActivity() before touching the UI.
 */
public class MyCenterFragment extends Fragment implements View.OnClickListener {

    private LinearLayout ll_pane;               // 菜单面板
    private LinearLayout ll_h_menu_pane;        // 上方菜单面板
    private LinearLayout lin_unlogin;           // 未登陆界面
    private LinearLayout lin_login;             // 登陆界面
    private View view;
    private LinearLayout ll_func_bar;           // 上方功能bar
    private TextView user_name;
    private ImageView img_head;
    private LinearLayout ll_bg_head;
    private static final String TAG = "MyCenterFragment";
    private String value;
    private String picture_name;
    private ImageView iv_leftIcon;
    private TextView tv_leftTxt;
    private TextView tv_rightTxt;
    /**
     * Avatar file key from the last successful getMyInfo response. showMyhead appends it to the
     * image URL, so it holds null until that response arrives.
     */
    private String userimg;
    /**
     * Real name from the last successful getMyInfo response. showMyhead writes it into the
     * user_name view.
     */
    private String username;
    /**
     * Vertical-menu rows whose action contains "local:", keyed by their display text.
     * updateUserInfo looks a row up by its text to show or hide it, so two menu entries with the
     * same text would overwrite each other here.
     */
    private Map<String, LinearLayout> mapLocalMenu = new HashMap<>();      // 本地菜单，需要更改状态

    /**
     * Inflates the layout, then builds the two menus. initView must run first because both menu
     * builders add children to the panes it looks up.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflating with a null parent means the root's layout_* attributes are not applied here.
        // The fragment container handles the root view's placement.
        view = inflater.inflate(R.layout.fragment_myinfo, null);

        // Looks up every header and menu view, attaches this fragment as click handler for the
        // name, avatar and function bar, and sets the static label texts.
        initView(view);                 // 初始化界面
        initHorizontalMenu();           // 初始化上方的菜单
        initVerticalMenu();             // 初始化下方的菜单
        Log.i(TAG, "MyInfoFragment --- onCreateView: ");
        return view;
    }

    /**
     * Caches the view references used by the rest of the fragment. All later methods assume these
     * fields are non-null, so this must run before any menu builder or click.
     */
    private void initView(View view) {
        ll_pane = (LinearLayout) view.findViewById(R.id.ll_pane);                                   // 下方菜单面板
        ll_h_menu_pane = (LinearLayout) view.findViewById(R.id.ll_h_menu_pane);                     // 上方菜单面板
        lin_unlogin = (LinearLayout) view.findViewById(R.id.lin_unlogin);
        lin_login = (LinearLayout) view.findViewById(R.id.lin_login);
        ll_func_bar = (LinearLayout) view.findViewById(R.id.ll_func_bar);
        ll_bg_head = (LinearLayout) view.findViewById(R.id.ll_bg_head);
        img_head = (ImageView) view.findViewById(R.id.img_head);
        iv_leftIcon = (ImageView) view.findViewById(R.id.iv_leftIcon);
        user_name = (TextView) view.findViewById(R.id.user_name);
        tv_leftTxt = (TextView) view.findViewById(R.id.tv_leftTxt);
        tv_rightTxt = (TextView) view.findViewById(R.id.tv_rightTxt);
        // Only these three views route through onClick; menu rows get their own anonymous
        // listeners in the menu builders.
        ll_func_bar.setOnClickListener(this);
        user_name.setOnClickListener(this);
        img_head.setOnClickListener(this);
        ll_bg_head.setBackground(getResources().getDrawable(R.drawable.bg_mine_nor));

        // 左按钮
        if (TextUtils.isEmpty("我的请假")) {
            tv_leftTxt.setVisibility(View.GONE);
        } else {
            // The left label's literal text is non-empty, so this branch always runs and the label
            // is always shown with that text.
            tv_leftTxt.setText("我的请假");
            tv_leftTxt.setVisibility(View.VISIBLE);
        }
        iv_leftIcon.setVisibility(View.VISIBLE);
        iv_leftIcon.setImageResource(R.drawable.img_dingdan);
        // 右按钮
        if (TextUtils.isEmpty("")) {
            tv_rightTxt.setVisibility(View.GONE);
        } else {
            tv_rightTxt.setText("");
            tv_rightTxt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 水平菜单
     */
    private void initHorizontalMenu() {
        // Builds the horizontal menu only when the text, image and function arrays have equal
        // length, since all three are indexed with the same i. With, say, 3 texts but 2 images,
        // nothing is built and an error is logged instead.
        if (!(Config.H_MENU_TEXT.length != Config.H_MENU_IMAGE.length
                || Config.H_MENU_TEXT.length != Config.H_MENU_FUNCTION.length)) {
            for (int i = 0; i < Config.H_MENU_TEXT.length; i++) {
                final int imageID = Config.H_MENU_IMAGE[i];
                final String func = Config.H_MENU_FUNCTION[i];
                String text = Config.H_MENU_TEXT[i];
                // 水平菜单
                LinearLayout ll = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_personal_menu_h, null);
                // The row is added before its LayoutParams are read. A view inflated with a null
                // parent has no params until addView assigns the pane's default LinearLayout
                // params, so the cast below depends on this order.
                ll_h_menu_pane.addView(ll);
                // A weight of 1 on every row splits the pane width evenly. For 4 entries, each row
                // gets a quarter of the width left over after the separators.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ll.getLayoutParams();
                lp.weight = 1;
                lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                ll.setLayoutParams(lp);
                ((ImageView) ll.findViewById(R.id.iv_img)).setImageDrawable(getResources().getDrawable(imageID));
                ((TextView) ll.findViewById(R.id.tv_text)).setText(text);                                      // 文字
                ((TextView) ll.findViewById(R.id.tv_text)).setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.my_center_font_size));   // 字号
                // After each row comes a 5dp-wide, full-height separator view. With N entries the
                // pane ends up with 2N children, including a separator after the last row.
                TextView viewVLine = new TextView(getContext());
                viewVLine.setBackground(getResources().getDrawable(R.drawable.bg_enter_input_nor));                               // 添加竖线
                ll_h_menu_pane.addView(viewVLine);
                LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) viewVLine.getLayoutParams();
                lp2.width = DimensionUtil.dp2px(getContext(), 5);
                lp2.height = LinearLayout.LayoutParams.MATCH_PARENT;
                viewVLine.setLayoutParams(lp2);
                // func is captured as a final local, so each row keeps its own action string, e.g.
                // the third row always dispatches Config.H_MENU_FUNCTION[2].
                ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        processMenuAppoint(func);       // 根据定义的协议，来处理不同的服务
                    }
                });
            }
        } else {
            Log.e("TAG", "个人中心配置不正确，查看Config文件");
        }
    }

    /**
     * 动态生成垂直方向的菜单
     * 先从config文件取出参数（图片，标题，功能选项）
     */
    private void initVerticalMenu() {
        // Same equal-length rule as the horizontal menu, applied to the MENU_* arrays. A mismatch
        // leaves the vertical pane empty and only logs an error.
        if (!(Config.MENU_TEXT.length != Config.MENU_IMAGE.length
                || Config.MENU_TEXT.length != Config.MENU_FUNCTION.length)) {
            for (int i = 0; i < Config.MENU_TEXT.length; i++) {
                final int imageID = Config.MENU_IMAGE[i];
                final String func = Config.MENU_FUNCTION[i];
                String text = Config.MENU_TEXT[i];
                LinearLayout ll = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_personal_menu, null);
                ll_pane.addView(ll);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ll.getLayoutParams();
                // The first row sits 1dp below the pane's top; every later row gets a 10dp top
                // gap. These dp values are converted to pixels for the current screen density.
                if (i == 0) {lp.setMargins(0, DimensionUtil.dp2px(getContext(), 1), 0, 0);} else {lp.setMargins(0, DimensionUtil.dp2px(getContext(), 10), 0, 0);}
                ll.setLayoutParams(lp);
                ((ImageView) ll.findViewById(R.id.iv_img)).setImageDrawable(getResources().getDrawable(imageID));
                ((TextView) ll.findViewById(R.id.tv_text)).setText(text);
                ((TextView) ll.findViewById(R.id.tv_text)).setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.my_center_font_size));

                // Any action containing "local:" anywhere, not just as a prefix, registers the row
                // for later visibility changes.
                if (-1 != func.indexOf("local:")) {
                    mapLocalMenu.put(text, ll);
                }

                ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        processMenuAppoint(func);       // 根据定义的协议，来处理不同的服务
                    }
                });
            }
        } else {
            Log.e("TAG", "个人中心配置不正确，查看Config文件");
        }
    }

    /**
     * 对点击某一个菜单功能项的响应
     * 两个协议：url:地址
     *          local:face   暂时没有参数传入
     * 两个协议来开发不同的功能
     *
     * @param appoint
     */
    private void processMenuAppoint(String appoint) {

        // Dispatch is by substring search, and "url:" is checked before "local:". A string
        // containing both is therefore treated as a URL, using everything after the first "url:".
        int index = appoint.indexOf("url:");
        if (-1 != index) {
            // Takes the rest of the string after the marker. For "url:abc", index is 0 and the
            // substring starts at 4, giving "abc".
            String url = appoint.substring(index + "url:".length(), appoint.length());
            startNewAcitivity(url);
        } else {
            // Only reached when no "url:" is present. For "local:face", index is 0, the substring
            // starts at 6, and action becomes "face".
            index = appoint.indexOf("local:");
            if (-1 != index) {

                // Unknown local actions match no case in the switch below and do nothing, without
                // any log.
                String action = appoint.substring(index + "local:".length(), appoint.length());
                switch (action) {
                    case "quitLogin":       // 退出登陆功能
                        // The selector is the constant 0, so logout always goes through
                        // CostomQuit.quit with the host activity.
                        switch (0) {
                            case 0:
                                CostomQuit.quit(getActivity());
                                break;
                            case 2:
                            case 3:
                                SimpleStore.putData("token", "0");
                                SimpleStore.putData("tel", "");
                                updateUserInfo();
                                break;
                            default:
                                break;
                        }
                        break;

                    // Face recognition runs only after the permission request and a token check,
                    // both handled inside openFaceIdent.
                    case "face":
                        openFaceIdent();
                        break;
                }

            } else {
                Log.e("MyCenterFragment", "菜单协议不合法，请检查config文件");
            }
        }
    }

    /**
     * 打开人脸识别界面
     */
    private void openFaceIdent() {
        // RxPermissions emits one Boolean for the whole group: true only if every listed
        // permission is granted.
        RxPermissions rxPermission = new RxPermissions(getActivity());
        rxPermission.request(Manifest.permission.INTERNET,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                // The login check comes before the grant check. A logged-out user is sent to
                // Activity_Login whatever the permission result, and the slide animation is
                // applied right after startActivity.
                String token = SimpleStore.getData("token");
                if (TextUtils.isEmpty(token) || token.equals("0")) {
                    startActivity(new Intent(getContext(), Activity_Login.class));
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    return;
                }

                // A logged-in user who denied any permission gets no screen and no message.
                if (!aBoolean) {
                    return;
                }
                // Opens the face recognition screen with an int extra "Camera" set to 1.
                Intent intent = new Intent(getActivity(), Activity_FaceIdent.class);
                intent.putExtra("Camera",1);
                startActivity(intent);
            }
        });
    }


    /**
     * Refreshing on every resume means the header updates after coming back from login or from the
     * photo picker.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateUserInfo();
    }

    /**
     * 更新用户信息
     */
    private void updateUserInfo() {

        // With the selector fixed at 0, each refresh asks the server for the profile of the stored
        // token.
        switch (0) {
            case 0:
                // The raw stored token is passed on, with no empty or "0" check here; getMyInfo's
                // own callbacks handle a failed or non-zero status.
                getMyInfo(SimpleStore.getData("token"));        // 获取用户的头像和专业
                break;
            case 2:
            case 3: {
                String token = SimpleStore.getData("token");
                if (!TextUtils.isEmpty(token) && !token.equals("0")) {
                    lin_login.setVisibility(View.VISIBLE);
                    user_name.setText(SimpleStore.getData("tel"));
                    img_head.setBackgroundResource(R.drawable.headimg);
                    if (mapLocalMenu.get("退出") != null) {
                        mapLocalMenu.get("退出").setVisibility(View.VISIBLE);
                    }
                } else {
                    img_head.setBackgroundResource(R.drawable.head_portraits);
                    user_name.setText("登录/注册");
                    if (mapLocalMenu.get("退出") != null) {
                        mapLocalMenu.get("退出").setVisibility(View.GONE);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {


        if (v.getId() == R.id.user_name) // 用户名称
        {
            String url = "http://sc.campus-portal.example/leave/static/app/login.html";
            url = SplitUrlUtil.split(url);
            // The name label acts as a login button only when the token is empty or "0"; for a
            // logged-in user the tap does nothing.
            String token = SimpleStore.getData("token");

            // loginProcess receives the split login page URL, but with its selector at 0 it opens
            // the native Activity_Login instead.
            if (TextUtils.isEmpty(token) || token.equals("0")) {
                // 登陆协议
                loginProcess(url);
            }

        } else if (v.getId() == R.id.ll_func_bar) // 功能bar
        {
            // The function bar opens a fixed list page through startNewAcitivity, so the same
            // token check applies: logged-out users get the login screen.
            String url = "http://sc.campus-portal.example/leave/static/app/mylist.html";
            startNewAcitivity(url);
        } else if (v.getId() == R.id.img_head)  // 图标换头像
        {

            // Both case 0 and case 1 lead to the photo picker, and only after every requested
            // permission is granted.
            switch (0) {
                case 0:
                case 1: {
                    RxPermissions rxPermission1 = new RxPermissions(getActivity());
                    rxPermission1.request(Manifest.permission.INTERNET,
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            if (!aBoolean) {
                                return;
                            }
                            // Asks PickPhotoWindow for a cropped image. The request code 291 must
                            // match the check in onActivityResult, or the result is ignored.
                            Intent intent = new Intent(getContext(), PickPhotoWindow.class);
                            intent.putExtra("isCrop", true);
                            startActivityForResult(intent, 291);
                        }
                    });
                    break;
                }
                default:
                    break;
            }


        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private String fileName;

    /**
     * 拍一张完照片后的响应
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("MyCenterFragment", "com1," + requestCode);
        // Only a successful result for request 291 goes on; a cancel, or another request code,
        // only logs the code.
        if (resultCode == Activity.RESULT_OK && requestCode == 291) {
            // 获取文件路径
            String fileName = data.getStringExtra("capture");
            // The picker returns the chosen image's file path under the "capture" extra. A missing
            // extra gives null, and then nothing is uploaded.
            Log.e("拍照返回：", "" + fileName);
            if (fileName != null) {
                Log.e("照片所在路径", fileName);

                // The File object is built from the path alone. Whether the file exists is not
                // checked here, so a bad path only fails when OkHttp reads the body.
                File file = new File(fileName);
                if (file != null) {
                    if (!OSHelper.isMIUI()) {
                    }
                    if (file != null) {

                        // Builds a new client for each upload, with retry on connection failure
                        // and a 10-second connect timeout.
                        final OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                                .retryOnConnectionFailure(true)
                                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                                .build();

                        // Sends the image as the multipart form field "imgFile", keeping its
                        // original file name, typed as generic binary.
                        RequestBody requestBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("imgFile", file.getName(),
                                        RequestBody.create(MediaType.parse("application/octet-stream"), file))
                                .build();
                        // Posts to the server host plus the first IMG_URLS entry; uploadHeadImg
                        // later uses the second entry to bind the returned key.
                        Request request = new Request.Builder()
                                .url("http://sc.campus-portal.example" + Config.IMG_URLS[0])
                                .post(requestBody)
                                .header("Connection", "close")
                                .build();

                        Call call = mOkHttpClient.newCall(request);
                        // enqueue runs the request off the main thread, and both callbacks arrive
                        // on an OkHttp worker thread, not the UI thread.
                        call.enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, final IOException e) {
                                // The fragment may have been detached while the upload ran. With
                                // no activity the failure is dropped instead of posting a toast.
                                Activity activity = getActivity();
                                if (activity == null) {
                                    return;
                                }
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.e(TAG, "run: " + e.getMessage());
                                        ToastUtil.toast("数据上传失败");            // 检查错误弹窗
                                    }
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // Only a network response is parsed. If OkHttp served the reply
                                // from its cache, the body is not read and no key is bound.
                                if (response.cacheResponse() != null) {
                                    response.cacheResponse().toString();
                                } else {
                                    // The body can be read as a string only once, so it is kept in
                                    // str for both logging and parsing.
                                    String str = response.body().string();
                                    Log.e(TAG + "status", str);
                                    // 解析服务器返回的内容
                                    JSONObject obj_json = null;
                                    try {
                                        // Expects a JSON object with a string "status"; a missing
                                        // status stays "" and matches neither branch below.
                                        obj_json = new JSONObject(str);
                                        String status = "";
                                        if (obj_json.has("status")) {
                                            status = obj_json.getString("status");
                                        }
                                        Log.e(TAG, status);
                                        // Status "1" marks a failed upload. The error message is
                                        // read, but no toast is shown for it.
                                        if (status.equals("1")) {
                                            if (obj_json.has("errmsg")) {
                                                String errmsg = obj_json.getString("errmsg");
                                            }
                                        } else if (status.equals("0")) {
                                            // On status "0", the "data" object carries the
                                            // uploaded file's details; of these, only "key" is
                                            // used further down.
                                            JSONObject obj_data = null;
                                            if (obj_json.has("data")) {
                                                obj_data = obj_json.getJSONObject("data");
                                            }
                                            if (obj_data.has("name")) {
                                                String name = obj_data.getString("name");
                                            }
                                            if (obj_data.has("type")) {
                                                String type = obj_data.getString("type");
                                            }

                                            if (obj_data.has("realtype")) {
                                                String realtype = obj_data.getString("realtype");
                                            }
                                            if (obj_data.has("size")) {
                                                String size = obj_data.getString("size");
                                            }

                                            // key falls back to "" when "data" has no "key", and
                                            // that empty value is still sent on to uploadHeadImg.
                                            String key = "";
                                            if (obj_data.has("key")) {
                                                key = obj_data.getString("key");
                                            }

                                            if (obj_data.has("time")) {
                                                String time = obj_data.getString("time");
                                            }
                                            if (obj_data.has("url")) {
                                                String img_url = obj_data.getString("url");
                                            }

                                            // 将头像的key与用户绑定
                                            uploadHeadImg(key, SimpleStore.getData("token"));
                                        }
                                    } catch (JSONException e1) {
                                        // Malformed JSON is reported through ToastUtil from this
                                        // worker thread, while onFailure switches to the UI thread
                                        // first.
                                        e1.printStackTrace();
                                        ToastUtil.toast("数据上传失败");
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * 登陆协议
     */
    private void loginProcess(String url) {
        Intent intent = null;
        // With the selector at 0, this always opens Activity_Login; the url argument is only used
        // by the web-view cases.
        switch (0) {
            case 0:
                intent = new Intent(getContext(), Activity_Login.class);
                break;
            case 1:
                intent = new Intent(getContext(), Activity_Login2.class);
                break;
            case 2:
            case 3:
                intent = new Intent(getContext(), CommonWebViewActivity.class);
                intent.putExtra("url", url);
                break;
            default:
                break;
        }

        // The slide-in animation must be set right after startActivity, so that it applies to the
        // transition just started.
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }


    /**
     * 开启一个新的活动activity
     *
     * @param url
     */
    private void startNewAcitivity(String url) {
        // Normalizes the URL with SplitUrlUtil, reads the token, and then routes through
        // campusProcess, since the selector is 0.
        url = SplitUrlUtil.split(url);
        String token = SimpleStore.getData("token");

        switch (0) {
            case 0:
                // 教务处
                campusProcess(url, token);
                break;
            case 1:
                pixiuProcess(url, token);
                break;
            case 2:
            case 3:
                xiaobuProcess(url, token);
                break;
            default:
                break;
        }
        // Applies the slide animation to whichever activity campusProcess just started, whether
        // the web view or the login screen.
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    private void futureProcess() {

    }

    /**
     * 无token去网页登陆界面，有token去对应网页
     *
     * @param url
     * @param token
     */
    private void xiaobuProcess(String url, String token) {
        // Always opens the web view. A token of exactly "0" swaps the target for the web login
        // page, and any other token keeps the given url.
        Intent intent = new Intent(getContext(), CommonWebViewActivity.class);
        if (token.equals("0")) {
            url= SplitUrlUtil.split("http://sc.campus-portal.example/leave/static/app/login.html");
            intent.putExtra("url", url);
        } else {
            intent.putExtra("url", url);
        }
        startActivity(intent);
    }

    /**
     * 无token去登陆界面，有token去对应网页
     *
     * @param url
     * @param token
     */
    private void pixiuProcess(String url, String token) {
        // A token of exactly "0" opens Activity_Login2; any other value opens the web view at url.
        Intent intent = null;
        if (token.equals("0")) {
            intent = new Intent(getContext(), Activity_Login2.class);
        } else {
            intent = new Intent(getContext(), CommonWebViewActivity.class);
            intent.putExtra("url", url);
        }
        startActivity(intent);
    }

    /**
     * 教务处无token去登陆界面，有token去对应界面
     *
     * @param url
     * @param token
     */
    private void campusProcess(String url, String token) {
        Intent intent;
        // Both an empty token and "0" count as logged out here. For token "abc" the web view opens
        // with url; for "" or "0" Activity_Login opens.
        if (!TextUtils.isEmpty(token) && !token.equals("0")) {
            intent = new Intent(getContext(), CommonWebViewActivity.class);
            intent.putExtra("url", url);
        } else {
            intent = new Intent(getContext(), Activity_Login.class);
        }
        startActivity(intent);
    }

    /**
     * 上传文件并获取key
     */
    private void getImageKey(File file) {
        // Uploads the file through the NetWork service instead of a raw OkHttp client, to the same
        // endpoint and form field as onActivityResult.
        Observable<ResponseBody> observable = NetWork.helloService("http://app.campus-portal.example/")
                .uploadFile("http://sc.campus-portal.example" + Config.IMG_URLS[0],
                        NetWork.fileToMultipartBody("application/otcet-stream", "imgFile", file));
        // The request runs on a new thread and its callbacks arrive on the main thread, so onNext
        // and onError can touch views directly.
        observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {

                        Log.e("MyCenterFragment", "上传图片，获取key失败: ");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.toast("数据上传失败");
                            }
                        });
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {

                        // Parses the reply the same way as onActivityResult: status "0" with a
                        // data key leads to uploadHeadImg, while JSON or read errors are only
                        // printed.
                        try {
                            String str = responseBody.string();
                            Log.e(TAG + "上传成功", str);
                            // 解析服务器返回的内容
                            JSONObject obj_json = new JSONObject(str);

                            // Appending to "" keeps status non-null, so a reply without "status"
                            // falls through both branches and nothing happens.
                            String status = "";
                            if (obj_json.has("status")) {
                                status += obj_json.getString("status");
                            }

                            Log.e(TAG, status);
                            if (status.equals("1")) {       // 上传失败
                                if (obj_json.has("errmsg")) {
                                    String errmsg = obj_json.getString("errmsg");
                                }
                            } else if (status.equals("0")) {    // 上传成功
                                JSONObject obj_data = null;
                                if (obj_json.has("data")) {
                                    obj_data = obj_json.getJSONObject("data");
                                }
                                if (obj_data.has("name")) {
                                    String name = obj_data.getString("name");
                                }
                                if (obj_data.has("type")) {
                                    String type = obj_data.getString("type");
                                }

                                if (obj_data.has("realtype")) {
                                    String realtype = obj_data.getString("realtype");
                                }
                                if (obj_data.has("size")) {
                                    String size = obj_data.getString("size");
                                }

                                // As in the OkHttp path, a missing "key" leaves "", which is still
                                // passed to uploadHeadImg.
                                String key = "";
                                if (obj_data.has("key")) {
                                    key = obj_data.getString("key");
                                }

                                if (obj_data.has("time")) {
                                    String time = obj_data.getString("time");
                                }
                                if (obj_data.has("url")) {
                                    String img_url = obj_data.getString("url");
                                }

                                // 将头像的key与用户绑定
                                uploadHeadImg(key, SimpleStore.getData("token"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 上传头像
     *
     * @param key
     * @param token
     */
    public void uploadHeadImg(final String key, final String token) {

        // Links an uploaded image to the user. It posts key and token to the second IMG_URLS entry
        // and reloads the profile on success, which moves the new avatar into the header.
        Log.e("通知服务器更新头像", "通过照片key和token关联 key:" + key);
        Map<String, String> param = new HashMap<>();
        param.put("key", key);
        param.put("token", token);

        // NetWork.helloService is given one base URL, but post is called with a full URL on the sc
        // host.
        Observable<ResponseBody> observable = NetWork.helloService("http://app.campus-portal.example/")
                .post("http://sc.campus-portal.example" + Config.IMG_URLS[1], param);
        //订阅
        observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The activity check keeps a late failure, after the fragment is detached,
                        // from posting a toast.
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("头像更新失败", "通过照片key和token关联 key:" + key);
                                ToastUtil.toast("头像更新失败");
                            }
                        });
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        // Runs on the main thread because of observeOn. A body read failure is
                        // only printed, and the header is not refreshed.
                        try {
                            String str = responseBody.string();
                            Log.e(TAG + "wang", "cache---" + str);
                            // The reply is checked with isGoodJson before Gson parses it, so a
                            // non-JSON body is ignored instead of being parsed.
                            if (JsonUtil.isGoodJson(str)) {
                                Gson gson = new Gson();
                                IMGBean bean = gson.fromJson(str, IMGBean.class);
                                // Status 0 means the key was bound. getMyInfo then runs with the
                                // same token, which sets userimg to the new key and redraws the
                                // header.
                                if (bean.getStatus() == 0) {    // 更新图像成功
                                    getMyInfo(token);           // 重新从服务器获取头像
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 获取我的详细信息
     */
    public void getMyInfo(String token) {
        // Fetches the profile for a token and posts it to the server's user-info endpoint as a
        // "token" form parameter.
        Map<String, String> param = new HashMap<>();
        param.put("token", token);

        // Same threading as the other NetWork calls: work on a new thread, results on the main
        // thread.
        Observable<ResponseBody> observable = NetWork.helloService("http://app.campus-portal.example/")
                .post("http://sc.campus-portal.example/ucenter/user/getUserInfoByTokenAjax", param);
        observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e(TAG, "通过token获取用户信息失败");
                                ToastUtil.toast("获取用户信息失败");
                            }
                        });

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        String cache = null;
                        try {
                            // The body can be read only once; a read failure goes to this
                            // observer's own onError, which shows the failure toast.
                            cache = responseBody.string();
                        } catch (IOException e) {
                            e.printStackTrace();
                            onError(e);
                            return;
                        }
                        Log.e(TAG, "通过token获取用户信息成功" + cache);

                        // Invalid JSON, or a status other than 0, leaves the header and stored
                        // values as they were, with no message.
                        if (JsonUtil.isGoodJson(cache)) {
                            Gson gson = new Gson();
                            UserInfoBean bean = gson.fromJson(cache, UserInfoBean.class);
                            // On status 0, the name and avatar key are kept in fields for
                            // showMyhead, and uid, level and upsite are saved in SimpleStore.
                            if (bean.getStatus() == 0) {
                                username = bean.getData().getRealname();
                                userimg = bean.getData().getUserimg();
                                SimpleStore.putData("uid", bean.getData().getUid());
                                SimpleStore.putData("level", bean.getData().getLevel());
                                String upsite = bean.getData().getUpsite();
                                SimpleStore.putData("upsite", upsite);


                                // The stored values are saved even when the fragment is detached;
                                // only the header redraw is skipped.
                                if (getActivity() == null) {
                                    return;
                                }
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showMyhead();
                                    }
                                });

                            }
                        }

                    }
                });
    }

    /**
     * Draws the header from the fields that getMyInfo fills, so it is only called after a
     * successful profile reply.
     */
    private void showMyhead() {
        // Picasso loads the avatar by appending userimg as the file key, shows a placeholder until
        // the image arrives, and applies CircleTransform before setting it.
        Picasso.with(getContext()).load("http://sc.campus-portal.example/leave/filemanager/file/file?key=" + userimg)
                .placeholder(R.drawable.ic_mine_head_nor).transform(new CircleTransform()).into(img_head);
        user_name.setText(username);
    }
}
