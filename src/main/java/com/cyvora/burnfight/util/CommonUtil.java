/*
 * Static helpers built on an application Context that init stores. They read and write one private
 * SharedPreferences file named by APP_CACHE_PATH, look up resources, and read an asset as UTF-8
 * text. They also start the system installer for an APK file, and write or read one object with
 * Java serialization. Every method that uses mContext, including all the no-context preference and
 * resource helpers, needs init to have run first. Only the overloads that take a Context work
 * without it.
 */
package com.cyvora.burnfight.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;

public class CommonUtil {

    public static final String APP_CACHE_PATH = "CutFruit";
    //锁屏 key
    public static final String KEY_LOCK_SCREEN = "lock_screen";
    private static Context mContext;

    public static void init(Context context) {
        // Storing the application context rather than the caller's context means a static
        // reference never keeps an Activity alive.
        mContext = context.getApplicationContext();
    }

    // sys shared preferences file, null when no context is given
    public static SharedPreferences getSysShare(Context context) {
        if (context != null) {
            // Only this app can read the file.
            return context.getSharedPreferences(APP_CACHE_PATH, Context.MODE_PRIVATE);
        }
        return null;
    }

    /**
     * clear all the data of this shared preferences
     */
    public static void clearSysData() {
        SharedPreferences shareData = getSysShare(mContext);
        SharedPreferences.Editor editor = shareData.edit();
        // apply writes to disk in the background, unlike the add methods below, which use commit
        // and block the calling thread until the write ends.
        editor.clear().apply();
    }

    /**
     * add the key-value data to DB, used to store the string date type data
     */
    public static void addSysMap(String key, String value) {
        SharedPreferences shareData = getSysShare(mContext);
        SharedPreferences.Editor editor = shareData.edit();
        editor.putString(key, value);
        // The boolean that commit returns is ignored, so a failed write goes unnoticed by callers.
        editor.commit();
    }

    public static void addSysIntMap(String key, int value) {
        SharedPreferences shareData = getSysShare(mContext);
        SharedPreferences.Editor editor = shareData.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void addSysLongMap(String key, long value) {
        SharedPreferences shareData = getSysShare(mContext);
        SharedPreferences.Editor editor = shareData.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Takes its own Context, so it can store a value before init has run.
     */
    public static void addSysIntMap(Context context, String key, int value) {
        SharedPreferences shareData = getSysShare(context);
        SharedPreferences.Editor editor = shareData.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void addSysBoolMap(String key, boolean value) {
        SharedPreferences shareData = getSysShare(mContext);
        SharedPreferences.Editor editor = shareData.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void addSysSet(String key, Set<String> value) {
        SharedPreferences shareData = getSysShare(mContext);
        SharedPreferences.Editor editor = shareData.edit();
        editor.putStringSet(key, value);
        editor.commit();
    }

    public static String getSysMap(String key) {
        // A missing key gives "". A key stored as another type makes getString throw
        // ClassCastException.
        return getSysMap(key, "");
    }

    public static String getSysMap(String key, String df) {
        SharedPreferences shareData = getSysShare(mContext);
        if (null != shareData) {
            return shareData.getString(key, df);
        } else {
            return df;
        }
    }

    public static int getSysIntMap(String key) {
        return getSysIntMap(key, 0);
    }

    public static int getSysIntMap(String key, int df) {
        SharedPreferences shareData = getSysShare(mContext);
        if (null != shareData) {
            return shareData.getInt(key, df);
        } else {
            return 0;
        }
    }

    public static long getSysLongMap(String key, long df) {
        SharedPreferences shareData = getSysShare(mContext);
        if (null != shareData) {
            return shareData.getLong(key, df);
        } else {
            return 0;
        }
    }

    public static boolean getSysBoolMap(String key, boolean df) {
        SharedPreferences shareData = getSysShare(mContext);
        return shareData.getBoolean(key, df);
    }

    public static Set<String> getSysSet(String key) {
        SharedPreferences shareData = getSysShare(mContext);
        if (null != shareData) {
            // A missing key gives a new empty LinkedHashSet, never null.
            return shareData.getStringSet(key, new LinkedHashSet<String>());
        } else {
            return new LinkedHashSet<>();
        }
    }

    public static boolean removeSysMap(String key) {
        SharedPreferences shareData = getSysShare(mContext);
        if (null != shareData) {
            // Returns true whenever the preferences file is available, even if the key was absent.
            SharedPreferences.Editor editor = getSysShare(mContext).edit();
            editor.remove(key);
            editor.commit();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Every resource lookup needs init to have run. An id that is missing or of the wrong type
     * makes Resources throw NotFoundException.
     */
    public static Drawable getDrawable(int id) {
        return mContext.getResources().getDrawable(id);
    }

    public static String getString(int id) {
        return mContext.getResources().getString(id);
    }

    public static String[] getArrayString(int id) {
        return mContext.getResources().getStringArray(id);
    }

    public static int getColor(int id) {
        return mContext.getResources().getColor(id);
    }

    public static int getDimens(int id) {
        // Converts the dimension to whole pixels for the current screen density.
        return mContext.getResources().getDimensionPixelSize(id);
    }

    public static Context getmContext() {
        return mContext;
    }

    //读取assets文件
    public static String readAssetsFile(String fileName) {
        String result = "";
        InputStream inputStream;
        try {
            AssetManager am = mContext.getAssets();
            inputStream = am.open(fileName);
            // The buffer is sized from available() and filled by a single read. For example, a
            // 120-byte asset gives a 120-byte buffer decoded as UTF-8.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            result = new String(buffer, StandardCharsets.UTF_8);//避免中文乱码

        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns "" when the asset cannot be opened or read.
        return result;
    }

    //安装apk
    public static void installAPK(Activity context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(context, "com.cyvora.playdog.the.provider", file);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
        }
        // Throws ActivityNotFoundException if no app handles the APK view intent.
        context.startActivity(intent);
    }

    /**
     * 输入一个{@link java.io.Serializable}并将对象序列化到对应的输出流中
     *
     * @param outputStream 输出流，代表程序内存对外界的抽象
     * @param object       需要序列化的可序列化对象
     * @return 返回存储成功与否，true为成功，false为失败
     */
    public static boolean store(@NonNull OutputStream outputStream, @NonNull Object object) {
        ObjectOutputStream objectOutputStream = null;
        try {
            // The ObjectOutputStream constructor writes the stream header at once. Closing the
            // wrapper also closes the caller's outputStream, on success and on failure.
            objectOutputStream = new ObjectOutputStream(outputStream);
            // An object that is not Serializable throws NotSerializableException, an IOException,
            // so the method returns false.
            objectOutputStream.writeObject(object);
            objectOutputStream.flush();
            objectOutputStream.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            if (null != objectOutputStream) {
                try {
                    objectOutputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            return false;
        }
    }

    /**
     * 从输入流中获取并反序列化指定类型的{@link java.io.Serializable}对象
     *
     * @param inputStream 输入流，代表程序从外界接收数据的抽象
     * @param clz         要获取的可序列化对象，如果反序列化到的对象与提供的泛型类不同时会返回null
     * @param <T>         要获取的可序列化对象的类型
     * @return 反序列化的对象，如果反序列化到的对象不是提供的类的实例，则返回null
     */
    public static <T> T read(@NonNull InputStream inputStream, @NonNull Class<T> clz) {
        try {
            ObjectInputStream objectInputStream = new ObjectInputStream(inputStream);
            Object object = objectInputStream.readObject();
            // Needs an exact class match by canonical name, so an instance of a subclass of clz
            // gives null. A serialized null, or an anonymous or local class with no canonical
            // name, throws NullPointerException, which the catch turns into null.
            if (object.getClass().getCanonicalName().equals(clz.getCanonicalName())) {
                inputStream.close();
                objectInputStream.close();
                // Both streams are closed before returning, so the caller's inputStream cannot be
                // reused.
                return (T) object;
            } else {
                inputStream.close();
                objectInputStream.close();
                return null;
            }
        } catch (Exception e) {
            // Every failure returns null: IOException, ClassNotFoundException, or a runtime error.
            // Callers cannot tell a failure from a type mismatch.
            try {
                inputStream.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return null;
        }
    }
}
