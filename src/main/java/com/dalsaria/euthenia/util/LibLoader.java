/*
 * Loads native libraries from a private "jniLibs" app directory, first copying any missing one out
 * of the APK's lib/<abi>/ entries. This happens only when the app carries FLAG_UPDATED_SYSTEM_APP;
 * otherwise load returns without loading anything. Extraction of all missing libraries comes
 * first. Then each is passed to System.load in array order, and the first failure to load stops
 * the rest and propagates.
 */
package com.dalsaria.euthenia.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.dalsaria.euthenia.core.common.exception.EutheniaException;
import com.dalsaria.euthenia.util.log.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * @desc: native库加载器（从APK中解压so文件并加载）
 */
public final class LibLoader {
    private static final String TAG = LibLoader.class.getSimpleName();

    private LibLoader() {
    }

    public static void load(Context context, String[] libs) throws Throwable {
        if (shouldExtractLibs(context)) {
            // getDir creates the directory if it does not exist yet.
            File installDir = context.getDir("jniLibs", Context.MODE_PRIVATE);
            for (String lib : libs) {
                // An existing file is reused without checking its contents, so a stale copy stays
                // in place; a copy that failed part way is deleted.
                if (!new File(installDir.getAbsolutePath() + File.separator + lib).exists()) {
                    // If no ABI folder holds the library, extractLib throws EutheniaException,
                    // which leaves load and skips the remaining libraries. A copy that fails after
                    // the entry was found is only logged, so System.load then fails on the missing
                    // file.
                    extractLib(getApkPath(context), lib, installDir.getAbsolutePath() + File.separator + lib);
                }
            }
            // The trailing separator lets each library name be appended to form the absolute path
            // that System.load requires.
            loadLibraries(installDir.getAbsolutePath() + File.separator, libs);
        }
    }

    @SuppressLint("UnsafeDynamicallyLoadedCode")
    private static void loadLibraries(String libPath, String[] libs) {
        try {
            for (String lib : libs) {
                System.load(libPath + lib);
            }
        } catch (Throwable throwable) {
            // A failed load stops the loop, and the caller is told.
            throw throwable;
        }
    }

    private static boolean shouldExtractLibs(Context context) {
        boolean extractLibs = false;
        ApplicationInfo info = context.getApplicationInfo();
        if ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
            extractLibs = true;
        }
        return extractLibs;
    }

    private static String getApkPath(Context context) {
        // Returns "" if the lookup fails. Opening a ZipFile on "" then throws IOException on every
        // try, which ends in "no available so files".
        String apkPath = "";
        try {
            String packageName = context.getPackageName();
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            apkPath = applicationInfo.sourceDir;
        } catch (Throwable throwable) {
            Logger.error(TAG, throwable);
        }
        return apkPath;
    }

    private static void extractLib(String apkPath, String soName, String outputFilePath) {
        InputStream targetSoIs = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        // ABI folders are tried in this fixed order, and the first one containing the entry wins.
        // An APK with only arm64-v8a and armeabi-v7a copies yields the armeabi-v7a file.
        String[] cpuArchitectures = {"armeabi", "armeabi-v7a", "arm64-v8a", "x86", "mips"};
        ZipFile zipFile = null;

        for (int i = 0; i < cpuArchitectures.length; i++) {

            try {
                String libPath = "lib" + File.separator + cpuArchitectures[i] + File.separator + soName;
                // A new ZipFile is opened on each try; the one of the try before is closed.
                StreamUtils.close(zipFile);
                zipFile = new ZipFile(apkPath);
                ZipEntry libEntry = zipFile.getEntry(libPath);
                // A missing entry gives no stream, and the loop moves on to the next ABI.
                targetSoIs = libEntry == null ? null : zipFile.getInputStream(libEntry);
                if (targetSoIs != null) {
                    break;
                }
            } catch (IOException e) {
                // nothing
            }
        }
        // With no break, the ZipFile from the last try is still open, so it is closed before
        // throwing.
        if (targetSoIs == null) {
            StreamUtils.close(zipFile);
            throw new EutheniaException("no available so files");
        }
        File outputFile = new File(outputFilePath);
        try {
            bos = new BufferedOutputStream(new FileOutputStream(outputFile), 1024);
            byte[] buffer = new byte[1024];
            bis = new BufferedInputStream(targetSoIs, 1024);
            int length = 0;
            while ((length = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, length);
            }
            bos.flush();
        } catch (Throwable throwable) {
            Logger.error(TAG, throwable);
            // Removes a partly written file so that the exists check in load does not later reuse
            // it.
            outputFile.delete();
        } finally {
            // The entry stream belongs to zipFile, so the zip is closed only after the copy.
            StreamUtils.close(targetSoIs, bis, bos, zipFile);
        }
    }
}
