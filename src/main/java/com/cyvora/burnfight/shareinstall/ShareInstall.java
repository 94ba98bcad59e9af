/*
 * Finds an install code on a background thread and hands it to an AppInstallAdapter on the main
 * thread. It tries three sources in order and stops at the first that gives text:
 * ReadUtil.readApk, then the clipboard parsed as JSON for "zcicode", then ReadUtil.readRemote
 * against url, parsed for data.icode. init must run first, because it sets the Application passed
 * to the task and the clipboardManager used by the second step.
 */
package com.cyvora.burnfight.shareinstall;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.cyvora.burnfight.shareinstall.listener.AppInstallAdapter;
import com.cyvora.burnfight.shareinstall.util.LogUtil;
import com.cyvora.burnfight.shareinstall.util.ReadUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareInstall {

    private static String url = "https://install.example/index/icode";

    //设置请求地址
    public static void setUrl(String _url) {
        url = _url;
    }


    public static ClipboardManager clipboardManager;
    private static Application context;

    public static void getInstall(final AppInstallAdapter appInstallAdapter) {
        //在新线程中实现
        new AsyncTask<Context, Void, String>() {
            @Override
            protected String doInBackground(Context... context) {
                // context[0] is the Application stored by init, sent through execute(context); it
                // is null if init has not run.
                return getInstallSync(context[0]);
            }

            // onPostExecute runs on the main thread, so onInstall can touch the UI.
            @Override
            protected void onPostExecute(String content) {
                //返回主线程
                appInstallAdapter.onInstall(content);
            }
        }.execute(context);
    }

    private static String getInstallSync(final Context context) {
        String data = ReadUtil.readApk(context);
        LogUtil.d("readApk %s", data);
        // A non-empty result from readApk is returned unchanged, and the clipboard and remote
        // steps are skipped.
        if (TextUtils.isEmpty(data)) {
            data = ReadUtil.readClipboard(clipboardManager);
            LogUtil.d("readClipboard %s", data);
            try {
                if (!TextUtils.isEmpty(data)) {
                    JSONObject jsonObject = new JSONObject(data);
                    return jsonObject.getString("zcicode");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Clipboard text without a zcicode gives no code; the remote step is tried.
                data = "";
            }
        }
        if (TextUtils.isEmpty(data)) {
            data = ReadUtil.readRemote(context, url);
            LogUtil.d("readRemote %s", data);
            try {
                if (!TextUtils.isEmpty(data)) {
                    JSONObject jsonObject = new JSONObject(data);
                    JSONObject jsonData = jsonObject.getJSONObject("data");
                    return jsonData.getString("icode");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A remote reply that is not JSON, or has no data.icode, yields "" rather than the
                // raw reply.
                return "";
            }
        }
        return data;
    }


    public static void init(Application context) {
        try {
            ShareInstall.context = context;
            clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //默认开启调试
    public static void setDebug(boolean isDebug){
        LogUtil.isDebug = isDebug;
    }
}
