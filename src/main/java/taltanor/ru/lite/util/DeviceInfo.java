/*
 * Builds descriptions of the device and app as strings: a braced, colon-separated summary, a
 * JSON-shaped string, a padded timestamp and a per-installation id. Version code, version name and
 * package name are fixed values in this class and are not read from the installed package. Every
 * builder that can fail catches the exception and returns a fixed fallback string instead of
 * throwing.
 */
package taltanor.ru.lite.util;

import android.content.Context;
import android.os.Build;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class DeviceInfo {

    private static int getVersionCode() {
        return 144;
    }

    /**
     * Falls back to 0 if reading the SDK level throws.
     */
    private static int getSdkInt() {
        try {
            return android.os.Build.VERSION.SDK_INT;
        } catch (Exception e) {
            return 0;
        }
    }

    private static String getVersionName() {
        return "1.0";
    }

    public static String getDeviceInfo() {
        String s = null;
        try {
            // Gives a form like "
            // {os:<os.version>:sdk:<SDK>:device:<DEVICE>:model:<MODEL>:product:<PRODUCT>:vc:144:vn:1.0:lite}
            // ", padded with a space on each side.
            s = " {os:" + System.getProperty("os.version") + ":sdk:"
                    + android.os.Build.VERSION.SDK + ":device:"
                    + android.os.Build.DEVICE + ":model:"
                    + android.os.Build.MODEL + ":product:"
                    + android.os.Build.PRODUCT + ":vc:" + getVersionCode()
                    + ":vn:" + getVersionName() + ":lite} ";
        } catch (Exception ex) {
            s = " {error:error_dev_info} ";
        }
        return s;
    }


    /**
     * Only a thrown exception gives the "device_id_null" fallback; a null from Settings is passed
     * through as null.
     */
    public static String getAndroidId(Context activity) {
        try {
            return Settings.Secure.getString(activity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return "device_id_null";
        }

    }

    private static String getDeviceName() {
        try {
            // Product and model are joined with "+", with "undefinded" as the fallback if that
            // throws.
            return Build.PRODUCT + "+" + Build.MODEL;
        } catch (Exception e) {
            return "undefinded";
        }

    }

    /**
     * An id for this installation, made on the first call and kept.
     */
    public static String getAppUid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
        String uid = prefs.getString("app_uid", null);
        // The first call stores a random UUID with apply, which writes asynchronously; later calls
        // return the stored value until the app's data is cleared.
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            prefs.edit().putString("app_uid", uid).apply();
        }
        return uid;
    }

    public static String getDateTime() {
        // Uses the device's local time in 24-hour form with a fixed US locale, so the digits do
        // not depend on the user's language.
        return " " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " ";
    }

    public static String getAppPackage() {
        return "limehd.ru.lite";
    }

    public static String getDeviceJson(Context activity) {
        try {
            // The version code and SDK level are written as quoted strings; if anything throws,
            // the fallback keeps only the platform and app keys.
            return "{"+"\"platform\":\"android\"," + "\"app\":\"" + getAppPackage() + "\","
                    + "\"version_nick\":\"" + getVersionName() + "\","
                    + "\"version_kode\":\"" + getVersionCode() + "\","
                    + "\"sdk\":\"" + getSdkInt() + "\","
                    + "\"name\":\"" + getDeviceName() + "\","
                    + "\"device_id\":\"" + getAndroidId(activity)+"\""+"}"
                    ;
        } catch (Exception e) {
            return "{\"platform\":\"android\",\"app\":\"limehd.ru.lite\"" + "}";
        }
    }
}
