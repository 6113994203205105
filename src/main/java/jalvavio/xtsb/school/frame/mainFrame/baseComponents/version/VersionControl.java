/*
 * Checks the server for a different app version and drives the update. checkVersion fetches the
 * version info; when the server's version name differs from the installed one and a URL exists,
 * judgeUpdateInfo records the URL and showUpdateDialog asks the user. Confirming opens a progress
 * dialog and starts downLoad, whose listener writes the shared progress field and posts messages
 * to mHandler, which refreshes or closes that dialog. On success, downLoadFinished launches the
 * installer only when the APK's package name and signing certificates match the installed app.
 */
package jalvavio.xtsb.school.frame.mainFrame.baseComponents.version;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.finalteam.toolsfinal.ManifestUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import jalvavio.xtsb.school.R;
import jalvavio.xtsb.school.app.MyApplication;
import jalvavio.xtsb.school.frame.bean.UpdateVerstionBean;
import jalvavio.xtsb.school.frame.interact.net.NetWork;
import jalvavio.xtsb.school.frame.util.ToastUtil;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 更新版本管理
 */
public class VersionControl {
    /**
     * Latest percentage, written on the download thread and read by mHandler when it handles
     * DOWN_UPDATE.
     */
    public int progress;
    /**
     * Set by judgeUpdateInfo and read by downLoad, so judgeUpdateInfo must run before a download
     * starts.
     */
    private String mUrl;
    /**
     * The dialog and its views are created in showProgressDialog; mHandler dereferences them, so
     * they must exist before DOWN_UPDATE or DOWN_OVER is handled.
     */
    private Dialog downloadDialog;
    private String defaultInformation = "检测到新版本，是否下载更新";
    private ProgressBar mProgress;
    private TextView mPercent;
    /**
     * Message codes for mHandler: DOWN_UPDATE refreshes the progress bar and percentage, and
     * DOWN_OVER closes the progress dialog.
     */
    private static final int DOWN_UPDATE = 1;
    private static final int DOWN_OVER = 2;
    private static final String TAG = "[from:VersionControl]";
    private static VersionControl mInstance;

    private void UpdateManager() {


    }

    /**
     * Same double-checked lazy singleton as DownloadUtil, so all callers share one set of dialog
     * and download state.
     */
    public static VersionControl getInstance() {
        if (mInstance == null) {
            synchronized (VersionControl.class) {
                if (mInstance == null) {
                    mInstance = new VersionControl();

                }
            }
        }
        return mInstance;
    }




    public void checkVersion(final Context context) {
        Observable<UpdateVerstionBean> observable = NetWork.helloService("http://www.service-host.example").getVersionInfo("SmartCampus");
        observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UpdateVerstionBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network or parse failure only shows a toast; no update prompt follows.
                        ToastUtil.toast("isShowByAll数据加载失败，请查看网络是否连接");
                    }

                    @Override
                    public void onNext(UpdateVerstionBean updateVerstionBean) {
                        // Only status 0 with a non-empty version and URL leads to the dialog;
                        // every other response is ignored without feedback.
                        if (updateVerstionBean.getStatus() == 0) {
                            String ver = ManifestUtils.getVersionName(MyApplication.getContext());
                            if (updateVerstionBean.getData() != null && !TextUtils.isEmpty(updateVerstionBean.getData().getVersion())) {
                                Log.e("devTag","cache---"+updateVerstionBean.getStatus()+"    "+updateVerstionBean.getData().getVersion()+"    "+ver);
                                // This is an inequality test, not an ordering, so an older server
                                // version also prompts. For example, installed 2.1 against server
                                // 2.0 still shows the dialog.
                                if (!ver.equals(updateVerstionBean.getData().getVersion())) {
                                    if(!TextUtils.isEmpty(updateVerstionBean.getData().getUrl())){
                                        Log.e("versionUpdate2",updateVerstionBean.getData().getUrl());
                                        judgeUpdateInfo(context, updateVerstionBean);
                                    }
                                }
                            }
                        }
                    }
                });

    }



    /**
     * version and versionName are only logged here; the decision to prompt was already made in
     * checkVersion.
     */
    public void judgeUpdateInfo(Context context, UpdateVerstionBean updateVerstionBean) {
        String version = updateVerstionBean.getData().getVersion();
        String url = updateVerstionBean.getData().getUrl();
        String versionName = ManifestUtils.getVersionName(context);
        String versiontype = updateVerstionBean.getData().getVersiontype();
        String information = updateVerstionBean.getData().getInformation();
        mUrl = updateVerstionBean.getData().getUrl();

        Log.i(TAG, "judgeUpdateInfo:  version :  " + version + " versionName : " + versionName + " versiontype ： " + versiontype + " information" + information);
        showUpdateDialog(context, information, versiontype);

    }

    /**
     * context must be able to show dialogs, such as an Activity. The dialog is not cancelable, so
     * back and outside touches cannot close it.
     */
    public void showUpdateDialog(final Context context, String information, String versiontype) {
        View pview = LayoutInflater.from(context).inflate(R.layout.update_dialog_layout, null);
        Button cancle1 = (Button) pview.findViewById(R.id.no);
        Button sure1 = (Button) pview.findViewById(R.id.yes);
        TextView context1 = (TextView) pview.findViewById(R.id.message);
        View line = pview.findViewById(R.id.line);

        Log.e("updateinfo", "" + information);

        // Empty or null notes show only the default prompt, padded by blank lines; otherwise the
        // processed notes follow the prompt.
        if (TextUtils.isEmpty(information)) {
            context1.setText("\n" + defaultInformation + "\n");
        } else {
            context1.setText(defaultInformation + "\n" + processLineFeed(information) + "\n");
        }
        // Lets long release notes scroll inside the TextView instead of stretching the dialog.
        context1.setMovementMethod(ScrollingMovementMethod.getInstance());

        // versiontype "0" shows the cancel button and its divider line. Any other value, including
        // null, hides both, so the non-cancelable dialog can only be left by confirming the
        // download.
        if ("0".equals(versiontype)) {
            cancle1.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        } else {
            cancle1.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }

        final Dialog mDialog = new Dialog(context, R.style.MyCommonDialog);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setContentView(pview);
        mDialog.show();

        cancle1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        // The prompt is dismissed before the progress dialog is built, and showProgressDialog runs
        // before downLoad so the views mHandler uses already exist.
        sure1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                showProgressDialog(context);
                downLoad(context);
            }
        });
    }


    /**
     * Turns both the two-character sequence backslash-n and the sequence /n into real newlines;
     * for example, a/nb becomes a and b on separate lines.
     */
    private String processLineFeed(String srcInfo) {
        String end;
        end = srcInfo.replace("\\n", "\n");
        end = end.replace("/n", "\n");
        return end;
    }



    //弹出下载前的Dialog 显示下载进度
    private void showProgressDialog(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.progress, null);
        mProgress = (ProgressBar) v.findViewById(R.id.progress);
        mPercent = (TextView) v.findViewById(R.id.text_percent);
        // Not cancelable, so the dialog stays open until a DOWN_OVER message dismisses it.
        downloadDialog = new AlertDialog.Builder(context).setTitle("软件版本更新")
                .setView(v).setCancelable(false).show();

    }

    /**
     * Saves to SmartCampus.apk in the app's download directory, replacing any earlier file.
     * Nothing is downloaded when external storage is not mounted, and the progress dialog closes.
     */
    public void downLoad(final Context context) {
        DownloadUtil util = DownloadUtil.getInstace();
        // When storage is not mounted, DOWN_OVER is sent at once so the progress dialog closes
        // without a download.
        if (util.isMounted()) {
            util.download(context, mUrl, util.getAppExternalFilesDir(context), "SmartCampus.apk", new DownloadUtil.OnDownloadListener() {
                @Override
                public void onDownloadSuccess(File file) {
                    // These callbacks run on the OkHttp thread, so changes to the dialog go
                    // through mHandler messages.
                    mHandler.sendEmptyMessage(DOWN_OVER);
                    downLoadFinished(file, context);

                }

                @Override
                public void onDownloading(int mprogress) {
                    // progress is assigned before the message is sent, so the handler reads the
                    // new value.
                    progress = mprogress;
                    Log.e("下载进度：", "" + mprogress);
                    mHandler.sendEmptyMessage(DOWN_UPDATE);
                }

                @Override
                public void onDownloadFailed() {
                    mHandler.sendEmptyMessage(DOWN_OVER);
                    ToastUtil.toast("下载失败");
                }
            });

        } else {
            mHandler.sendEmptyMessage(DOWN_OVER);
        }
    }


    public void downLoadFinished(File file, Context context) {
        // An APK that fails the package and signature check is deleted and never offered for
        // install.
        if (!isSignedLikeThisApp(context, file)) {
            Log.e(TAG, "downloaded package does not match the installed application");
            file.delete();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
             Uri contentUri = FileProvider.getUriForFile(context, "jalvavio.xtsb.school", file);
             intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
             intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
             intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
         }else {
             intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
             intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         }
        // NEW_TASK is set in both branches, so the context passed here does not have to be an
        // Activity.
        context.startActivity(intent);

    }

    /**
     * Returns true only when the archive parses, names this app's package, and has exactly the
     * same set of signing certificates as the installed app. Comparing HashSets ignores
     * certificate order, and any missing data or lookup failure yields false.
     */
    private boolean isSignedLikeThisApp(Context context, File file) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the singleton, and it
     * handles the progress messages there.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    mProgress.setProgress(progress);
                    mPercent.setText("已下载：" + progress + "%");
                    break;
                case DOWN_OVER:
                    downloadDialog.dismiss();
                    break;
                default:
                    break;
            }
        }

        ;
    };
}
