/*
 * Wraps the NoHttp libraries for three jobs: setting up the shared request client, POSTing form
 * parameters, and downloading an update package that is then handed to the system installer.
 * initNoOkHttp must run before any request or download, because the POST chains and the download
 * builder rely on the client it configures. During a download, progress goes to Unity, and a file
 * that exists at finish is passed to installAPK, which launches the installer and closes the
 * activity. The two POST variants share one request chain and differ only in response type and
 * whether a CallBackListener hears the outcome.
 */
package com.cyvora.burnfight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.liqi.nohttputils.RxNoHttpUtils;
import com.liqi.nohttputils.download.NohttpDownloadUtils;
import com.liqi.nohttputils.interfa.OnIsRequestListener;
import com.cyvora.burnfight.bean.AdBean;
import com.cyvora.burnfight.callback.CallBackListener;
import com.cyvora.burnfight.util.CommonUtil;
import com.qq.e.union.demo.MainActivity;
import com.unity3d.player.UnityPlayer;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.download.DownloadListener;

import java.io.File;
import java.util.Map;

public class RxNoHttpManager {

    private static final String TAG = RxNoHttpManager.class.getSimpleName();

    /**
     * Configures the shared client with cookies off, 30-second connect and read timeouts, three
     * pooled threads, four requests at once and three retries. Call it once with a Context before
     * any other method here.
     */
    public static void initNoOkHttp(Context context) {
        RxNoHttpUtils.rxNoHttpInit(context)
                .setCookieEnable(false)
                .setDbEnable(true)
                .isDebug(BuildConfig.DEBUG)
                .setDebugName("LiQi-NoHttpUtils")   //设置debug的名称
                .setConnectTimeout(30)                //设置连接超时时间
                .setReadTimeout(30)                   //设置读超时时间
                .setThreadPoolSize(3)                  //设置线程池请求的个数
                .setRunRequestSize(4)                 //同时执行请求的个数
                .setRxRequestUtilsWhy(-2)         //设置log的本地开关
                .setRetry(3)                           //网络请求失败后重试的次数
                .setAnUnknownErrorHint("网络错误")     //设置未知错误的默认提示内容

                .startInit();

    }


    /**
     * 下载apk
     *
     * @param url
     */
    public static void downloadApk(final String url) {
        // The file is named from the app_name string plus ".apk" and stored in the activity's
        // internal files directory. Range requests without deleting the old file let a partial
        // download with the same name continue rather than restart.
        NohttpDownloadUtils.getNohttpDownloadBuild()
                .addDownloadParameter(url, CommonUtil.getString(R.string.app_name) + ".apk")
                .setRange(true) // 是否需要断点下载
                .setDownloadListener(new DownloadListener() {
                    @Override
                    public void onDownloadError(int what, Exception e) {
                        Log.e(TAG, e.toString());
                    }

                    @Override
                    public void onStart(int what, boolean isResume, long rangeSize, Headers headers, long allCount) {
                        Log.e(TAG, "start download " + "isResume : " + isResume + "  rangeSize :  " + rangeSize);
                    }

                    @Override
                    public void onProgress(int what, int progress, long fileCount, long speed) {
                        // Progress is sent as a decimal string, so 42 becomes "42", to
                        // DownloadAppProgress on the Unity object named SDKManager.
                        UnityPlayer.UnitySendMessage("SDKManager", "DownloadAppProgress",
                                progress + "");

                    }

                    @Override
                    public void onFinish(int what, String filePath) {
                        Log.d(TAG, " finish : " + filePath);
                        File file = new File(filePath);
                        // Installation starts only when the reported path exists; otherwise the
                        // path is just logged and Unity receives nothing more from this listener.
                        if (file.exists()) {
                            installAPK(MainActivity.activity, file);
                        } else {
                            Log.e(TAG, "file is null : " + filePath);
                        }
                    }

                    @Override
                    public void onCancel(int what) {

                    }
                }).setDeleteOld(false)//下载之前是否删除已经下载的同名文件
                .setFileFolder(MainActivity.activity.getFilesDir() + "")//设置文件存放的文件夹
                .setReadTimeout(40)
                .setConnectTimeout(40)
                .setRetryCount(1)
                .satart(MainActivity.activity);

    }

    /**
     * Builds a VIEW intent with the package-archive MIME type so the system installer opens the
     * file, then finishes the given activity.
     */
    public static void installAPK(Activity activity, File f) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判断版本大于等于7.0
            Uri contentUri = FileProvider.getUriForFile(activity, "com.cyvora.playdog.the.provider", f);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 文件在应用私有目录，安装器要能读到
            f.setReadable(true, false);
            intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
        }
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * rxNoHttpUtils 请求接廣告
     *
     */
    public static void rxNoHttpUtilsPost(String url, Map<String, Object> map, final CallBackListener listener) {
        // The response is parsed into AdBean. A null result reaches the listener as
        // onFailed("failed"), an error as onFailed with the exception text; with a null listener,
        // only errors are logged.
        RxNoHttpUtils.rxNohttpRequest()
                .post()
                .url(url)
                .addParameter(map)
                .builder(AdBean.class, new OnIsRequestListener<AdBean>() {
                    @Override
                    public void onNext(AdBean s) {
                        if (listener != null) {
                            if (s == null) {
                                listener.onFailed("failed");
                            } else {
                                listener.onSuccess(s);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, e.toString());
                        if (listener != null) {
                            listener.onFailed(e.toString());
                        }
                    }
                })
                .requestRxNoHttp();

    }

    /**
     * rxNoHttpUtils POST 请求，不处理返回结果
     *
     */
    public static void rxNoHttpUtilsPost(String url, Map<String, Object> map) {
        // Fire-and-forget variant: the body is read as a String and ignored, and failures are only
        // logged.
        RxNoHttpUtils.rxNohttpRequest()
                .post()
                .url(url)
                .addParameter(map)
                .builder(String.class, new OnIsRequestListener<String>() {
                    @Override
                    public void onNext(String s) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, e.toString());
                    }
                })
                .requestRxNoHttp();

    }


}
