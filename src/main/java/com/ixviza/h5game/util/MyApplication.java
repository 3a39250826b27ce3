/*
 * Application subclass that initialises xUtils on creation and holds static helpers shared across
 * the app. The update check posts to the server, unwraps the reply with JsonMapper and maps it
 * into an UpdateBean with Gson, then decides in onFinished whether to show an upgrade dialog.
 * Accepting the upgrade downloads the APK with a progress notification and installs it only after
 * its package name and signatures match this app. Other helpers keep one lazily built database
 * config, look up the logged-in player, track a single progress dialog and hold a counter that is
 * cleared when read. Static fields carry state between these calls, so x.Ext.init in onCreate must
 * run before any helper touches x.http() or x.getDb.
 */
package com.ixviza.h5game.util;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixviza.h5game.R;
import com.ixviza.h5game.entity.PlayerBean;
import com.ixviza.h5game.entity.UpdateBean;
import com.ixviza.h5game.exception.ContentEmptyException;
import com.ixviza.h5game.exception.ServertReturnErrorException;
import com.ixviza.h5game.ui.MainActivity;
import com.ixviza.h5game.widet.LoadingProgressDialog;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.json.JSONException;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyApplication extends Application {

    /**
     * 加载进度提示框
     */
    public static LoadingProgressDialog progressDialog;

    private static final String TAG = MyApplication.class.getName();

    private static DbManager.DaoConfig daoConfig;

    private static DbManager dbManager;

    private static Application mApplication;

    /**
     * Set by saveFontCount and reset to 0 by getFontCount.
     */
    private static int count = 0;

    private static MainActivity mMainActivity;

    /**
     * 当前登录用户信息
     */
    public static PlayerBean playerBean;

    private static Gson gson;

    /**
     * Captured when checkUpdate starts and reported by every error callback of that request; a
     * later checkUpdate call replaces it.
     */
    private static String methodName;

    /**
     * Assigned in the download's onStarted; the other download callbacks cancel notification id 0
     * through it, so they rely on onStarted having run first.
     */
    public static NotificationManager manager = null;

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = this;
        // Must run before the static helpers call x.http() or x.getDb.
        x.Ext.init(this);

    }

    /**
     * 检测更新
     *
     * @param show 是否显示最新版本提示
     */
    public static void checkUpdate(final Context context, final boolean show) {
        RequestParams params = new RequestParams("http://api.example//index.php/News/checkUpdate");
        methodName = CommonUtils.getMethodName();
        x.http().post(params, new Callback.CommonCallback<String>() {

            // Stays null unless the reply parses into a bean; onFinished uses that null check to
            // skip the dialog after any failure.
            private UpdateBean updateBean;

            @Override
            public void onSuccess(String result) {
                try {
                    gson = new Gson();
                    // JsonMapper returns only the "data" string, which Gson maps to UpdateBean;
                    // each failure type is reported under its own code, except that JSONException
                    // shares 0x003 with a server-side "ret" error.
                    updateBean = gson.fromJson(JsonMapper.fromJson(result),
                            new TypeToken<UpdateBean>() {
                            }.getType());
                } catch (IOException e) {
                    e.printStackTrace();
                    MyApplication.sendErrorInfo(context, "0x001", e.getMessage(), TAG,
                            methodName);
                } catch (ContentEmptyException e) {
                    e.printStackTrace();
                    MyApplication.sendErrorInfo(context, "0x002", e.getMessage(), TAG,
                            methodName);
                } catch (ServertReturnErrorException e) {
                    e.printStackTrace();
                    MyApplication.sendErrorInfo(context, "0x003", e.getMessage(), TAG,
                            methodName);
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyApplication.sendErrorInfo(context, "0x003", e.getMessage(), TAG,
                            methodName);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyApplication.sendErrorInfo(context, "0x004", ex.getMessage(), TAG,
                        methodName);
                // Network failures are the only case that also shows the user a toast.
                CommonUtils.customShortToast(context, context.getResources().getString(R.string.network_error), false);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                MyApplication.sendErrorInfo(context, "0x005", cex.getMessage(), TAG,
                        methodName);
            }

            @Override
            public void onFinished() {
                // 请求失败时没有更新信息
                if (updateBean == null) {
                    return;
                }
                Log.i("H5APP", TAG + "," + updateBean.toString());

                // The dialog is considered only when auto-update prompts are still on or the
                // update is marked important ("1"), and the server gave a version.
                if ((SettingUtil.isShowAutoUpdate() || "1".equals(updateBean.getImportant())) && !CommonUtils.isEmpty(updateBean.getVersion())) {
                    // Both version names must parse as decimal numbers; for example, a server
                    // version of 2.1 against a local 2.0 gives 2.0 < 2.1, so the dialog shows.
                    double serverVersion = Double.parseDouble(updateBean.getVersion());
                    double localVersion = Double.parseDouble(CommonUtils.getVersionName(context));
                    if (localVersion < serverVersion) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        // 标题
                        builder.setTitle("升级提示");
                        // 描述

                        String msg = updateBean.getDescription().replace("\\n", System.getProperty("line.separator"));
                        builder.setMessage(msg);
                        builder.setPositiveButton("立刻升级", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // 升级
                                downApk(context, updateBean.getApkUrl());
                                // Dropping the bean after the download starts leaves nothing for
                                // this callback to reuse.
                                updateBean = null;
                            }
                        });

                        // Only non-important updates get the "later" and "never remind" buttons;
                        // an important update offers just the upgrade, and setCancelable(false)
                        // keeps back or outside taps from closing it.
                        if (!"1".equals(updateBean.getImportant())) {
                            builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setNeutralButton("不再提示",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Turns off future prompts for ordinary updates, but the
                                    // important flag at the condition above still forces the
                                    // dialog.
                                    SettingUtil.setShowAutoUpdate(false);
                                    dialog.dismiss();
                                }
                            } );
                        }

                        builder.setCancelable(false);
                        builder.show();
                    } else {
                        // The show flag only controls the "already latest" toast; it is not
                        // reached when prompts are off and the update is not important.
                        if (show) {
                            CommonUtils.customLongToast(context, context.getString(R.string.hint_update),true);
                        }
                    }
                }
            }
        });
    }

    /**
     * 下载升级文件
     *
     * @param url 下载地址
     */
    public static void downApk(final Context context, String url) {
        Log.i("H5APP", TAG + "," + url);
        String state = Environment.getExternalStorageState();
        // The download runs only with external storage mounted; otherwise the user gets an SD-card
        // error toast.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            RequestParams params = new RequestParams(url);
            // Every download writes to the same fixed path on external storage.
            params.setSaveFilePath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/H5APP.apk");
            x.http().get(params, new Callback.ProgressCallback<File>() {
                // Built in onStarted and updated in place by onLoading.
                Notification notification;
                RemoteViews rv;

                @Override
                public void onSuccess(File result) {
                    // An archive that cannot be read or does not match this app's package and
                    // signatures is never installed.
                    if (!isSignedAsInstalledApp(context, result)) {
                        Log.i("H5APP", TAG + ",apk signature mismatch");
                        CommonUtils.customShortToast(context, "下载出错", false);
                        // Removes notification id 0, which onStarted posted with FLAG_NO_CLEAR, so
                        // this call is how it goes away.
                        MyApplication.manager.cancel(0);
                        return;
                    }
                    CommonUtils.customShortToast(context, "下载成功", true);
                    MyApplication.manager.cancel(0);
                    //安装新版本
                    CommonUtils.installApk(context, result);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Log.i("H5APP", TAG + "," + ex.getMessage());
                    CommonUtils.customShortToast(context, "下载出错", false);
                    MyApplication.manager.cancel(0);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    CommonUtils.customShortToast(context, "下载取消", false);
                    MyApplication.manager.cancel(0);
                }

                @Override
                public void onFinished() {
                    // Runs once the request ends, so this toast and the cancel also follow
                    // success, error and cancellation.
                    CommonUtils.customShortToast(context, "下载完成", true);
                    MyApplication.manager.cancel(0);
                }


                @Override
                public void onWaiting() {
                }

                @Override
                public void onStarted() {


                    CommonUtils.customShortToast(context, "开始下载", true);
                    // Stored in the static field so the other callbacks can cancel the
                    // notification.
                    manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    int icon = R.mipmap.ic_launcher;
                    CharSequence tickerText = context.getResources().getText(R.string.app_name) + ":" + context.getResources().getText(R.string.startdown);
                    long when = System.currentTimeMillis();
                    notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(tickerText).setWhen(when).build();
                    //通知不可被清除
                    notification.flags = Notification.FLAG_NO_CLEAR;

                    //自定义通知栏里面的内容
                    rv = new RemoteViews(context.getPackageName(), R.layout.custom_notification_down_layout);
                    rv.setTextViewText(R.id.notification_title, context.getResources().getText(R.string.app_name) + ":" + context.getResources().getText(R.string.updateing));
                    rv.setTextViewText(R.id.notification_context, context.getResources().getText(R.string.startdown));
                    // The custom RemoteViews layout replaces the default notification content;
                    // onLoading edits the same rv object.
                    notification.contentView = rv;


                    //执行
                    manager.notify(0, notification);
                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {
                    // The multiplication is done in long before dividing; for example, current
                    // 2500000 of total 10000000 gives 250000000 / 10000000 = 25.
                    int progress = (int) (100 * current / total);
                    rv.setTextViewText(R.id.notification_context, context.getResources().getText(R.string.downloadprogress) + ":" + progress + "%");
                    // Re-posting with the same id 0 refreshes the existing notification instead of
                    // adding another.
                    manager.notify(0, notification);

                }
            });
        } else {
            CommonUtils.customLongToast(context, context.getResources().getString(R.string.update_error) + ":" + context.getResources().getString(R.string.sd_error),false);
        }


    }

    /**
     * 校验下载的安装包与当前应用包名及签名一致
     */
    private static boolean isSignedAsInstalledApp(Context context, File apk) {
        // Returns true only when the archive's package name equals this app's and both signature
        // arrays are equal; a null file, an unparsable archive, no signatures, another package or
        // a failed lookup all give false.
        if (apk == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares element by element in order, so the signatures must match in
            // count and order.
            return own.signatures != null && Arrays.equals(own.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 上传错误报告
     *
     * @param context      上下文对象
     * @param errorCode    错误代码
     * @param errorInfo    错误信息
     * @param className    发生异常的类
     * @param functionName 发生异常方法
     */
    public static void sendErrorInfo(Context context, String errorCode, String errorInfo,
                                     String className, String functionName) {
        // Only writes the report to the log under the tag H5APP; nothing is sent anywhere.
        Log.i("H5APP", TAG + ",error:" + errorCode + ",errmsg:" + errorInfo + ",className:" + className + ",methodName:" + functionName);
    }

    /**
     * 获取当前用户是否登录
     *
     * @return 已登录返回true
     */
    public static boolean isLogin() {
        try {
            // The first stored PlayerBean, or null when the table is empty, is cached in the
            // static playerBean; a DbException also ends in false.
            playerBean = x.getDb(getDaoConfig()).findFirst(PlayerBean.class);
            if(playerBean!=null ) {
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void switchNavigation() {
        // Does nothing until a MainActivity has been registered through setMainActivity.
        if (mMainActivity != null) {
            mMainActivity.switchNavigation();
        }
    }

    public static void setMainActivity(MainActivity mainActivity) {
        MyApplication.mMainActivity = mainActivity;
    }

    /**
     * 获取Db配置对象
     */
    public static DbManager.DaoConfig getDaoConfig() {
        // Built once and reused, so every x.getDb call uses the same "ixviza.db" settings, with
        // write-ahead logging enabled when the database opens.
        if (daoConfig == null) {
            daoConfig = new DbManager.DaoConfig()
                    .setDbName("ixviza.db")
                    .setDbOpenListener(new DbManager.DbOpenListener() {
                        @Override
                        public void onDbOpened(DbManager db) {
                            // 开启WAL
                            db.getDatabase().enableWriteAheadLogging();
                        }
                    });

        }
        return daoConfig;
    }

    public static DbManager getDbManager() {
        //获取缓存数据库
        if (dbManager == null) {
            try {
                // On DbException the field stays null and null is returned; the next call tries
                // again.
                dbManager = x.getDb(getDaoConfig());
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return dbManager;
    }

    public static void saveFontCount(int count) {
        MyApplication.count = count;
    }

    public static int getFontCount() {
        // Read-once value: after saveFontCount(3), the first call returns 3 and the next returns 0
        // until another save.
        int c = MyApplication.count;
        MyApplication.count = 0;
        return c;
    }

    public void showProgress(Context context, int strId, boolean cancelable, long times) {
        // Resolves the string resource through the application's resources and delegates to the
        // static overload.
        String res = getResources().getString(strId);
        showProgress(context, res, cancelable, times);
    }

    public static void showProgress(Context context, String res, boolean cancelable, long times) {
        // Cancels any dialog still showing so the static field tracks a single visible dialog.
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        progressDialog = new LoadingProgressDialog(context, res);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
        // times is a delay in milliseconds; a positive value schedules an automatic cancel, while
        // zero or less leaves the dialog until cancelProgress. new Handler() binds to the calling
        // thread's Looper, so callers must be on a Looper thread such as the main thread.
        if (times > 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Cancels whichever dialog the field holds when the delay ends, which is a
                    // newer one if showProgress was called again in the meantime.
                    cancelProgress();
                }
            }, times);
        }
    }

    public static void cancelProgress() {
        // The field is not cleared, so repeated calls cancel the same dialog again.
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }
}
