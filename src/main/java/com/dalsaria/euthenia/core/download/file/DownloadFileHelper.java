package com.dalsaria.euthenia.core.download.file;

import android.content.Context;

import com.dalsaria.euthenia.util.Hasher;

import java.io.File;

/**
 * 下载文件的存放位置（App缓存目录下，以URL的MD5命名）
 */
public final class DownloadFileHelper {
    private static final String DIR = "euthenia";
    private static File downloadDir;

    private DownloadFileHelper() {
    }

    public static void init(Context context) {
        downloadDir = new File(context.getCacheDir(), DIR);
    }

    public static String getFilePath(String url) {
        return new File(downloadDir, Hasher.getInstance().md5(url)).getAbsolutePath();
    }
}
