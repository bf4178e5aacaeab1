/*
 * Computes MD5 digests as 32-character lowercase hex strings from a string's UTF-8 bytes, a file's
 * contents or a byte array, all through one lazily created shared instance. None of the methods
 * throws. On failure the string form returns null, and the file and array forms return an empty
 * string. md5OfPath turns a download path into a file path and hashes that file, but it returns an
 * empty string while the path is a key of the running download tasks.
 */
package com.dalsaria.euthenia.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.MessageDigest;

import com.dalsaria.euthenia.core.download.file.DownloadFileHelper;
import com.dalsaria.euthenia.core.download.task.pool.DownloadTaskPool;
import com.dalsaria.euthenia.util.log.Logger;

public final class Hasher {
    private static final String TAG = Hasher.class.getSimpleName();

    private Hasher() {
    }

    public static Hasher getInstance() {
        return Holder.instance;
    }

    /**
     * 返回给定字符串的32位MD5哈希。
     *
     * @param content 要得到MD5哈希的内容
     * @return 给定字符串的32位MD5哈希
     */
    public String md5(String content) {
        String md5Value = null;
        try {
            // 初始化
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(content.getBytes("UTF-8"));
            // 32 hex chars
            byte[] bs = md5.digest();

            StringBuilder result = new StringBuilder("");
            // Each byte widens to int with its sign, so 0xF0 arrives as -16 and becomes 240,
            // giving "f0". Values under 16 get a leading '0' (0x0A gives "0a"), so all 16 bytes
            // give exactly 32 characters.
            for (int b : bs) {
                if (b < 0) {
                    b += 256;
                }
                if (b < 16) {
                    result.append('0');
                }
                result.append(Integer.toHexString(b));
            }

            // MD5
            md5Value = result.toString();
        } catch (Throwable e) {
        }
        // Stays null if anything throws, including a null content.
        return md5Value;
    }

    public String md5(File file) {
        String result = "";
        RandomAccessFile in = null;

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            if (file == null) {
                return result;
            }

            if (!file.exists()) {
                return result;
            }

            in = new RandomAccessFile(file, "r");
            // Reads in chunks of 10 MB, so the file is never held in memory at once, but each call
            // allocates this buffer anew.
            int byteBufferSize = 10 * 1024 * 1024;
            byte[] buffer = new byte[byteBufferSize];

            int len;
            while ((len = in.read(buffer)) != -1) {
                messageDigest.update(buffer, 0, len);
            }

            // Signum 1 reads the digest as a positive number. toString(16) drops leading zeros, so
            // a digest starting with 0x00 gives only 30 characters, and the loop below pads it
            // back to 32.
            BigInteger bigInt = new BigInteger(1, messageDigest.digest());
            result = bigInt.toString(16);

            while (result.length() < 32) { // 32位的MD5
                result = "0" + result;
            }

        } catch (Exception e) {

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Logger.error(TAG, e);
                }
            }
        }

        // Empty for a null or missing file or for any exception during the read.
        return result;
    }

    public String md5OfPath(String path) {
        // The check uses the same path string the caller passed, before it is resolved to an
        // absolute path.
        if (DownloadTaskPool.runningTasks.containsKey(path)) {
            return "";
        }
        String absolutePath = DownloadFileHelper.getFilePath(path);
        return md5(new File(absolutePath));
    }

    /**
     * 计算缓存的MD5
     *
     * @param buffer
     * @return
     */
    public String md5(byte[] buffer) {
        String result = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // A null buffer throws inside the try, so it is logged and "" is returned.
            messageDigest.update(buffer, 0, buffer.length);
            BigInteger bigInt = new BigInteger(1, messageDigest.digest());
            result = bigInt.toString(16);
            while (result.length() < 32) { // 32位的MD5
                result = "0" + result;
            }
        } catch (Throwable e) {
            Logger.error(TAG, e);
        }
        return result;
    }

    /**
     * The instance is built when Holder is first initialised, which happens on the first
     * getInstance call, and JVM class initialisation runs that only once.
     */
    private static class Holder {
        private static Hasher instance = new Hasher();
    }
}
