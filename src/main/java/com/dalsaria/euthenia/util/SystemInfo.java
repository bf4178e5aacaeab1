/*
 * Gathers device facts: build model, brand and OS version, storage sizes through StatFs, a network
 * type code, the CPU model from /proc/cpuinfo, and total memory read in the background.
 * loadMemInfo runs "cat /proc/meminfo" on a new thread through execCommand. Its callback stores
 * the parsed "MemTotal" plus "MB" in the volatile memTotal, so getMemTotal returns "" until that
 * callback has run. Most methods log failures and return a fallback value. getInternalTotal does
 * not catch, and getStorageSummary passes its exceptions on to the caller.
 */
package com.dalsaria.euthenia.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.dalsaria.euthenia.util.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class SystemInfo {
    private static final String TAG = SystemInfo.class.getSimpleName();
    /**
     * Written on the thread that execCommand starts and read from other threads, hence volatile.
     * It stays "" if the meminfo read never reports a map.
     */
    private static volatile String memTotal = "";

    private SystemInfo() {
    }

    /**
     * 当前手机厂商及型号
     *
     * @return
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * 获取当前系统版本号
     *
     * @return
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Does not wait for or trigger the read; call loadMemInfo first.
     */
    public static String getMemTotal() {
        return memTotal;
    }

    /**
     * 当前手机品牌
     *
     * @return
     */
    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * 获取内外存储区域总容量
     *
     * @param context
     * @return
     */
    @SuppressLint("NewApi")
    public static HashMap<String, String> getVolumeSizes(Context context) {
        // Maps each volume path to its total size in GB with two decimals. Locale.ENGLISH keeps
        // the decimal point as '.', so 10 GB becomes "10.00". The data directory is added last and
        // overwrites an equal path. If a step throws, the entries added so far are still returned.
        HashMap<String, String> volumes = new HashMap<>();
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            // getVolumePaths is looked up and called by reflection, since it is reached through
            // StorageManager.class.getMethod rather than a direct call.
            Method getVolumePathsMethod = StorageManager.class.getMethod("getVolumePaths");
            getVolumePathsMethod.setAccessible(true);
            String[] paths = (String[]) getVolumePathsMethod.invoke(storageManager);
            for (int i = 0; i < paths.length; i++) {
                String path = paths[i];
                // An unreadable path gives a null StatFs, which totalGb turns into 0, so the entry
                // reads "0.00".
                StatFs statFs = createStatFs(path);
                float totalGb = totalGb(statFs);
                volumes.put(path, String.format(Locale.ENGLISH, "%.2f", totalGb));
            }
            String dataPath = Environment.getDataDirectory().getAbsolutePath();
            StatFs statFs = createStatFs(dataPath);
            float totalGb = totalGb(statFs);
            volumes.put(dataPath, String.format(Locale.ENGLISH, "%.2f", totalGb));
        } catch (NoSuchMethodException noSuchMethodException) {
            Logger.error(TAG, noSuchMethodException);
        } catch (IllegalAccessException illegalAccessException) {
            Logger.error(TAG, illegalAccessException);
        } catch (InvocationTargetException invocationTargetException) {
            Logger.error(TAG, invocationTargetException);
        } catch (Throwable throwable) {
            Logger.error(TAG, throwable);
        }
        return volumes;
    }

    private static StatFs createStatFs(String path) {
        StatFs statFs = null;
        try {
            statFs = new StatFs(path);
        } catch (Throwable throwable) {
            Logger.error(TAG, throwable);
        }
        return statFs;
    }

    private static float availableGb(StatFs statFs) {
        // The float cast keeps the division from truncating; as int math, 4096 / 1073741824 would
        // be 0.
        return statFs != null ? statFs.getAvailableBlocks() * (statFs.getBlockSize() / (float) (1024 * 1024 * 1024)) : 0.0F;
    }

    private static float totalGb(StatFs statFs) {
        // Blocks times block size in GB. For example, 2,621,440 blocks of 4096 bytes gives 2621440
        // × 4096 / 2^30 = 10.0.
        return statFs != null ? statFs.getBlockCount() * (statFs.getBlockSize() / (float) (1024 * 1024 * 1024)) : 0.0F;
    }

    /**
     * 执行命令
     *
     * @param command
     * @param callback
     * @param infoType
     */
    public static void execCommand(final String command, final Callback callback, final InfoType infoType) {
        // Each call starts a new thread, returns at once, and calls the callback on that thread
        // rather than the caller's.
        new Thread(new Runnable() {

            @Override
            public void run() {
                BufferedReader br = null;
                Process process = null;
                try {
                    process = Runtime.getRuntime().exec(command);
                    // Output is read only after the process has exited.
                    process.waitFor();
                    br = new BufferedReader(new InputStreamReader(process.getInputStream(), "utf-8"));
                    HashMap<String, String> map = new HashMap<>();
                    String line, res;
                    while (null != (line = br.readLine())) {
                        // In cpu mode, every line containing "processor" in either case is split
                        // at its colons. "processor\t: 0" is stored under key "processor" with
                        // value " 0" (untrimmed), and a later line with the same key replaces it.
                        if (infoType == InfoType.cpu) {
                            if (line.contains("Processor") || line.contains("processor")) {
                                res = line.split(":")[1];
                                map.put(line.split(":")[0].trim(), res);
                            }
                        } else if (infoType == InfoType.mem) {
                            // In mem mode, "MemTotal:  3809332 kB" is lowercased, and the text
                            // before "kb" minus the one character in front of it is trimmed to
                            // "3809332". That is divided by 1024 in integer math, giving "3720"
                            // under key "MemTotal". MemFree is handled the same way.
                            if (line.contains("MemTotal") || line.contains("MemFree")) {
                                String[] strings = line.split(":");
                                String s = strings[1];
                                try {
                                    s = s.toLowerCase(Locale.CHINA);
                                    String num = s.substring(0, s.lastIndexOf("kb") - 1).trim();
                                    s = String.valueOf(Integer.parseInt(num) / 1024);
                                } catch (NumberFormatException e) {
                                    Logger.error(TAG, e);
                                    // A number that fails to parse is replaced by a fixed string
                                    // instead of dropping the entry.
                                    s = "\u03b4\u05aa";
                                }
                                strings[1] = s;
                                map.put(strings[0].trim(), strings[1]);
                            }
                        }
                    }
                    if (callback != null) {
                        // The map may be empty if no line matched the chosen InfoType.
                        callback.onResult(map);
                    }
                } catch (IOException e) {
                    // Only IOException and InterruptedException report null to the callback.
                    Logger.error(TAG, e);
                    if (callback != null) {
                        callback.onResult(null);
                    }
                } catch (InterruptedException e) {
                    Logger.error(TAG, e);
                    if (callback != null) {
                        callback.onResult(null);
                    }
                } finally {
                    if (br != null) {
                        try {
                            br.close();
                        } catch (IOException ignored) {
                            Logger.error(TAG, ignored);
                        }
                    }
                    if (process != null) {
                        try {
                            // exitValue throws if the process is still running.
                            process.exitValue();
                        } catch (IllegalThreadStateException ignored) {
                            Logger.error(TAG, ignored);
                        }
                        // Destroyed either way, which also closes its pipes.
                        process.destroy();
                    }
                }
            }
        }).start();
    }

    /**
     * 获取 CPU 型号
     *
     * @return
     */
    public static String getCpuModel() {
        String cpuModel = null;
        BufferedReader bufferedReader = null;
        try {
            // The text after the first colon of the first "model name", "Processor" or "Hardware"
            // line of /proc/cpuinfo is taken as the model; a "processor : N" line holds only a
            // core's index. Returns null if the file or no such line can be read.
            File file = new File("/proc/cpuinfo");
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"));
            String readLine;
            while (cpuModel == null && (readLine = bufferedReader.readLine()) != null) {
                // The limit of 2 keeps later colons in the value. "model name\t: ARMv7 Processor
                // rev 1 (v7l)" splits into "model name\t" and "ARMv7 Processor rev 1 (v7l)".
                String[] split = readLine.split(":\\s+", 2);
                if (split.length == 2 && split[0].trim().matches("(?i)model name|processor|hardware")
                        && !split[1].trim().matches("\\d+")) {
                    cpuModel = split[1];
                }
            }
        } catch (Throwable throwable) {
            Logger.error(TAG, throwable);
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    Logger.error(TAG, e);
                }
            }
        }
        return cpuModel;
    }

    /**
     * 获取存储总容量(内部存储和外部存储容量累加)
     *
     * @param context
     * @return
     */
    public static String getStorageSummary(Context context) {
        // The returned string comes from getInternalTotal plus getExternalTotal. getExternalTotal
        // is -1 when external storage is not mounted, and an exception from getInternalTotal
        // reaches the caller.
        HashMap<String, String> volumeSizes = getVolumeSizes(context);
        if (volumeSizes != null) {
            float sdTotal = 0.0F;
            float dataTotal = 0.0F;
            for (HashMap.Entry<String, String> pair : volumeSizes.entrySet()) {
                try {
                    String key = pair.getKey();
                    String value = pair.getValue();
                    key = key.toLowerCase(Locale.ENGLISH);
                    if (!TextUtils.isEmpty(value) && value.contains(",")) {
                        value = value.replace(",", ".");
                    }
                    if (key.indexOf("sdcard") >= 0) {
                        float sdCard = Float.parseFloat(value);
                        sdTotal += sdCard;
                    } else if (key.indexOf("data") >= 0) {
                        float data = Float.parseFloat(value);
                        dataTotal += data;
                    }
                } catch (Throwable throwable) {
                    Logger.error(TAG, throwable);
                }
            }
            return formatSize(getInternalTotal() + getExternalTotal());
        }
        return null;
    }

    /**
     * 读取内存总量
     */
    public static void loadMemInfo() {
        // Returns right away, and memTotal is set later on the command's thread.
        execCommand("cat /proc/meminfo", new Callback() {

            @Override
            public void onResult(Map<String, String> map) {
                if (map != null) {
                    try {
                        String suffix = "MB";
                        // The value is already in MB from execCommand's parsing, so "3720" becomes
                        // "3720MB".
                        memTotal = map.get("MemTotal") + suffix;
                    } catch (Throwable throwable) {
                        Logger.error(TAG, throwable);
                    }
                }
            }
        }, InfoType.mem);
    }

    /**
     * Picks B below 1024, KB below 1 MiB and MB above, with no larger unit. 1536 gives "1.50KB",
     * and 64 GiB gives "65536.00MB". DecimalFormat uses the default locale's symbols, so the
     * decimal separator can be a comma.
     */
    public static String formatSize(long totalSize) {
        String suffix = "B";
        String suffixKb = "KB";
        String suffixMb = "MB";
        DecimalFormat format = new DecimalFormat("#0.00");
        if (totalSize < 1024) {
            return format.format((double) totalSize) + suffix;
        } else if (totalSize < 1024 * 1024) {
            double totalKb = totalSize / 1024.0;
            return format.format(totalKb) + suffixKb;
        } else {
            double totalMb = totalSize / (1024.0 * 1024);
            return format.format(totalMb) + suffixMb;
        }
    }

    public static long getInternalTotal() {
        File dataDirectory = Environment.getDataDirectory();
        StatFs statFs = new StatFs(dataDirectory.getPath());
        // Holding block size and count as long makes the product long. 4096 × 15,728,640 =
        // 64,424,509,440 would overflow an int.
        long blockSize = statFs.getBlockSize();
        long blockCount = statFs.getBlockCount();
        return blockSize * blockCount;
    }

    public static long getExternalTotal() {
        // Stays -1 when storage is not mounted or StatFs fails.
        long allSize = -1;
        try {
            if (isExternalMounted()) {
                File externalStorageDirectory = Environment.getExternalStorageDirectory();
                StatFs statFs = new StatFs(externalStorageDirectory.getPath());
                long blockSize = statFs.getBlockSize();
                long blockCount = statFs.getBlockCount();
                allSize = blockSize * blockCount;
            }
        } catch (Throwable throwable) {
            Logger.error(TAG, throwable);
        }
        return allSize;
    }

    public static boolean isExternalMounted() {
        // Only MEDIA_MOUNTED counts, so a read-only mount is treated as not mounted.
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    public static String getNetworkType(Context context) {
        // "0" means no active network or a failure, "1" means Wi-Fi, and "2" means any other
        // active type such as mobile.
        String networkType = "0";
        try {
            final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo network = connectivityManager.getActiveNetworkInfo();
            if (network != null) {
                if (network.getType() == ConnectivityManager.TYPE_WIFI) {
                    networkType = "1";
                } else {
                    networkType = "2";
                }
            }
        } catch (Throwable throwable) {
            Logger.error(TAG, throwable);
        }
        return networkType;
    }

    /**
     * Chooses which /proc lines execCommand parses and how it converts their values.
     */
    public enum InfoType {
        cpu, mem
    }

    public interface Callback {

        /**
         * Receives null when the command fails with an IOException or is interrupted.
         */
        void onResult(Map<String, String> informations);
    }
}
