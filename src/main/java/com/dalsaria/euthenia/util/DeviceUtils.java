/*
 * Derives device identifiers and offers small device helpers. IMEI, ANDROID_ID and MAC address are
 * read from the telephony service, secure settings and network interfaces. They are combined and
 * MD5-hashed through Hasher into device ids and per-app keys, which also mix in the package name
 * and the channel and key from DalsariaAdManager. The MAC lookup is cached in a static field
 * shared by all callers, and every MAC passes through formatMac before it is returned. The
 * process-name and connectivity helpers use the application context held by DalsariaAdManager.
 */
package com.dalsaria.euthenia.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.dalsaria.euthenia.manager.DalsariaAdManager;
import com.dalsaria.euthenia.util.log.Logger;

import java.io.File;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.regex.Pattern;

public final class DeviceUtils {
    private static final String TAG = DeviceUtils.class.getSimpleName();
    /**
     * Holds the first non-empty MAC found through eth0 or the Wi-Fi connection info, so later
     * getMacAddress calls skip the lookup; the wlan0 path never writes it.
     */
    private static String cachedMac = null;

    private DeviceUtils() {
    }

    /**
     * 生成唯一key
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    @SuppressLint("HardwareIds")
    private static String buildDeviceKey(Context context) {
        // Tries the sources in the order IMEI, MAC, ANDROID_ID and hashes the first usable
        // combination; any Throwable falls through to the MAC-only hash below. getImei is called
        // twice per branch, and each call queries TelephonyManager again.
        try {
            if (!TextUtils.isEmpty(getImei(context))) {
                // getAndroidId already returns an MD5, so the ANDROID_ID part here is a hash
                // inside the hashed string, unlike the third branch, which hashes the raw setting.
                return Hasher.getInstance().md5(getImei(context) + getMacAddress(context) + getAndroidId(context));
            } else if (!TextUtils.isEmpty(getMacAddress(context))) {
                return Hasher.getInstance().md5(getMacAddress(context) + getAndroidId(context));
            } else if (!TextUtils.isEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)))
                return Hasher.getInstance().md5(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Throwable ignore) {
            //可忽略
        }
        // Reached when IMEI, MAC and raw ANDROID_ID are all empty, or when an earlier call threw.
        return Hasher.getInstance().md5(getMacAddress(context));
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        // Stays empty when a Throwable occurs before a hash is assigned, so getUniqueKey can end
        // up concatenating an empty device part.
        String result = "";
        try {
            // Unlike buildDeviceKey, this uses a single source (IMEI, else raw ANDROID_ID, else
            // MAC), so the id changes only if the chosen source changes.
            if (!TextUtils.isEmpty(getImei(context))) {
                result = Hasher.getInstance().md5(getImei(context));
            } else if (!TextUtils.isEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID))) {
                result = Hasher.getInstance().md5(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            } else {
                result = Hasher.getInstance().md5(getMacAddress(context));
            }
        } catch (Throwable ignore) {
            //ignore
        }
        return result;
    }

    @SuppressLint({"NewApi", "HardwareIds"})
    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Returns the hash rather than the raw id, so buildDeviceKey mixes hashed material into
        // its key.
        return Hasher.getInstance().md5(androidId);
    }

    /**
     * Differs from getAppToken only in the device part: this uses getDeviceId and getAppToken uses
     * buildDeviceKey, so the two keys differ for the same device and channel.
     */
    public static String getUniqueKey(Context context) {
        String uniqueKey;
        // Channel and key come from DalsariaAdManager; a null channel would throw here. The channel
        // suffix makes the same device give different keys per channel.
        if (DalsariaAdManager.getInstance().getChannel().equals("alidb")) {
            uniqueKey = getDeviceId(context) + context.getPackageName() + DalsariaAdManager.getInstance().getKey() + "yunos";
        } else if (DalsariaAdManager.getInstance().getChannel().equals("aligamedb")) {
            uniqueKey = getDeviceId(context) + context.getPackageName() + DalsariaAdManager.getInstance().getKey() + "aligamedb";
        } else {
            uniqueKey = getDeviceId(context) + context.getPackageName() + DalsariaAdManager.getInstance().getKey();
        }
        return Hasher.getInstance().md5(uniqueKey);
    }

    /**
     * 获取当前app唯一标识
     *
     * @return String
     */
    public static String getAppToken(Context context) {
        String uniqueKey;
        // Uses the same channel checks as getUniqueKey: the "alidb" channel appends the suffix
        // "yunos", while "aligamedb" appends its own name.
        if (DalsariaAdManager.getInstance().getChannel().equals("alidb")) {
            uniqueKey = buildDeviceKey(context) + context.getPackageName() + DalsariaAdManager.getInstance().getKey() + "yunos";
        } else if (DalsariaAdManager.getInstance().getChannel().equals("aligamedb")) {
            uniqueKey = buildDeviceKey(context) + context.getPackageName() + DalsariaAdManager.getInstance().getKey() + "aligamedb";
        } else {
            uniqueKey = buildDeviceKey(context) + context.getPackageName() + DalsariaAdManager.getInstance().getKey();
        }
        return Hasher.getInstance().md5(uniqueKey);
    }

    /**
     * 获取设备的imei号
     *
     * @param context 环境上下文
     * @return 结果
     */
    public static String getImei(Context context) {
        // Returns an empty string when the service yields null or empty, when the id without
        // spaces exceeds 25 characters, or when any Throwable occurs (a SecurityException for a
        // missing permission included). A valid id is returned with its spaces kept.
        String result = "";
        String tmpStr;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            tmpStr = tm.getDeviceId();
            if (null != tmpStr && tmpStr.length() > 0) {
                //imei最大长度为25
                result = tmpStr.replace(" ", "").length() > 25 ? "" : tmpStr;
            }
        } catch (Throwable tr) {
            Logger.debug(TAG, tr.getMessage());
        }
        return result;
    }

    /**
     * 获取设备的model
     *
     * @return 结果
     */
    public static String getDeviceModel() {
        // Falls back to an empty string only when Build.MODEL is null or empty.
        String result = "";
        String tmpStr = Build.MODEL;
        if (null != tmpStr && tmpStr.length() > 0) {
            result = tmpStr;
        }
        return result;
    }

    /**
     * 取有线网卡(eth0)的Mac值。
     */
    private static String getEthernetMac() {
        // Stays null if no interface is named eth0 or an exception occurs. A null hardware address
        // makes bytesToMac throw, which is logged, and the method returns null.
        String ret = null;
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (null == interfaces) {
                return null;
            }
            while (interfaces.hasMoreElements()) {
                NetworkInterface iF = interfaces.nextElement();
                String name = iF.getDisplayName();
                if (null != name && "eth0".equals(name)) {
                    ret = bytesToMac(iF.getHardwareAddress());
                    if (ret.startsWith("0:")) {
                        ret = "0" + ret;
                        Toast.makeText(DalsariaAdManager.getInstance().getApplicationContext(), "\"0\" + mac", Toast.LENGTH_LONG).show();
                    }
                    return ret;
                }
            }
        } catch (Throwable tr) {
            Logger.error(TAG, tr);
        }
        return ret;
    }

    /**
     * Renders each byte as lowercase hex joined by ':'. Negative bytes are shifted by 256 to their
     * unsigned value, e.g. -1 becomes 255 and prints as ff, and 10 gets a leading zero as 0a. A
     * null array throws, and the caller catches it.
     */
    private static String bytesToMac(byte[] mac) throws Throwable {
        StringBuilder strBuilder = new StringBuilder();
        for (int i = 0; i < mac.length; i++) {
            // 0到16之间时，前面加0
            if (mac[i] >= 0 && mac[i] <= 16) {
                strBuilder.append('0').append(Integer.toHexString(mac[i]));
            } else if (mac[i] > 16) {
                strBuilder.append(Integer.toHexString(mac[i]));
            } else {
                strBuilder.append(Integer.toHexString(mac[i] + 256));
            }
            if (i != mac.length - 1) {
                strBuilder.append(':');
            }
        }
        return strBuilder.toString();
    }

    /**
     * 取设备的Mac值。
     *
     * @param context 上下文
     * @return 结果
     */
    @SuppressLint({"NewApi", "HardwareIds"})
    public static String getMacAddress(Context context) {
        String result = "";
        // A cached non-empty value is returned at once; otherwise eth0 is tried first, then Wi-Fi.
        if (!TextUtils.isEmpty(cachedMac)) {
            result = cachedMac;
        } else {
            cachedMac = getEthernetMac();
            if (!TextUtils.isEmpty(cachedMac)) {
                result = cachedMac;
            } else {
                try {
                    // Uses WifiInfo when DeviceConfig's MAC source flag is "0" or the API level is
                    // below M; otherwise reads wlan0's hardware address directly.
                    if ("0".equals(DeviceConfig.getMacSourceFlag(context)) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        if (wifiInfo != null) {
                            // The Wi-Fi value is cached even when null or empty; the next call
                            // then repeats the whole lookup because the emptiness check fails.
                            cachedMac = wifiInfo.getMacAddress();
                            if (null != cachedMac && cachedMac.length() > 0) {
                                result = cachedMac;
                            }
                        }
                    } else {
                        NetworkInterface networkInterface = NetworkInterface.getByName("wlan0");
                        if (networkInterface != null) {
                            byte[] hardwareAddress = networkInterface.getHardwareAddress();
                            if (hardwareAddress != null && hardwareAddress.length > 0) {
                                StringBuilder buffer = new StringBuilder();
                                for (byte mac : hardwareAddress) {
                                    // Writes uppercase two-digit hex per byte, e.g. bytes 0x0A and
                                    // -1 give "0A:FF:" before the trailing colon is removed below.
                                    // This result is never stored in cachedMac.
                                    buffer.append(String.format("%02X:", mac));
                                }
                                if (buffer.length() > 0) {
                                    buffer.deleteCharAt(buffer.length() - 1);
                                }
                                result = buffer.toString();

                            }
                        }
                    }
                } catch (Throwable tr) {
                    Logger.error(TAG, tr);
                }
            }
        }
        // Every path, cached or freshly read, is normalized by formatMac.
        return formatMac(result);
    }

    /**
     * A string that already passes isMacAddress is returned unchanged. Otherwise it is rebuilt
     * group by group: long groups keep their last two characters, one-character groups get a
     * leading '0', and empty groups become "00", e.g. "a:bc:123" becomes "0a:bc:23". The group
     * count is not changed, so the result can still fail isMacAddress.
     */
    public static String formatMac(String result) {
        if (!isMacAddress(result)) {
            String[] macStr = result.split(":");
            StringBuilder buffer = new StringBuilder();
            boolean first = true;
            for (String temp : macStr) {
                if (temp.length() > 2) {
                    temp = temp.substring(temp.length() - 2, temp.length());
                } else if (temp.length() == 1) {
                    temp = "0" + temp;
                } else if (temp.length() == 0) {
                    temp = "00";
                }
                if (!first) {
                    buffer.append(':');
                }
                buffer.append(temp);
                first = false;
            }
            result = buffer.toString();
        }
        return result;
    }

    /**
     * 验证Mac地址格式是否正确。
     *
     * @param mac Mac地址字符串
     * @return 结果
     */
    public static boolean isMacAddress(String mac) {
        // Matches exactly six colon-separated pairs of hex digits in either case, so
        // dash-separated or shorter forms fail; the pattern is recompiled on each call.
        return Pattern
                .compile(
                        "[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}")
                .matcher(mac).matches();
    }

    /**
     * 获取当前进程的名称
     */
    public static String getProcessName() {
        // Scans the running processes for this pid; returns an empty name if none matches.
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) DalsariaAdManager.getInstance().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
                break;
            }
        }
        return processName;
    }

    /**
     * 网络是否连接判断
     */
    public static boolean isNetworkConnected() {
        // Any failure, such as a missing context or service, is logged and reported as not
        // connected.
        boolean result = false;
        try {
            ConnectivityManager conn = (ConnectivityManager) DalsariaAdManager.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = conn.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                result = true;
            }
        } catch (Throwable tr) {
            Logger.error(TAG, tr);
        }
        return result;
    }

    /**
     * 在dirPath路径下创建一个文件
     */
    @Nullable
    public static File createFileIfAbsent(String dirPath, String fileName) throws Throwable {
        // Returns null when the directory can neither be found nor created, when createNewFile
        // throws IOException or returns false, or when a newly created file is not writable. An
        // existing file is returned without a writability check.
        File f = null;
        File dir = new File(dirPath);
        if (dir.exists() || dir.mkdirs()) {
            boolean result = false;
            File file = new File(dir, fileName);
            if (!file.exists()) {
                try {
                    result = file.createNewFile();
                    if (!file.canWrite()) {
                        return null;
                    }
                } catch (IOException e) {
                    Logger.error(TAG, e);
                }
            } else {
                result = true;
            }
            if (result) {
                f = file;
            }
        }
        return f;
    }
}
