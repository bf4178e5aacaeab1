package com.dalsaria.euthenia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dalsaria.euthenia.Fixture;
import com.dalsaria.euthenia.core.common.exception.EutheniaException;
import com.dalsaria.euthenia.macro.AdCrypto;
import com.dalsaria.euthenia.macro.MacroReplacer;
import com.dalsaria.euthenia.manager.DalsariaAdManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    private static final String IMEI_MD5 = "6cc0d36686e6a433aa76f96773852d35";
    private Application app;

    @Before
    public void setUp() throws Exception {
        Fixture.reset();
        app = RuntimeEnvironment.getApplication();
        DalsariaAdManager.init(app, Fixture.KEY, Fixture.SECRET, "test");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
    }

    /**
     * Needs both the permission and a shadow device id; once given, the IMEI hash replaces the
     * ANDROID_ID fallback.
     */
    private void giveImei() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("8675309");
    }

    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void macrosAreReplacedLongestFirst() {
        giveImei();
        // The MAC, in either spelling, becomes its md5; the android id is hashed twice; %dm%
        // becomes the package name.
        String mac = Hasher.getInstance().md5(DeviceUtils.getMacAddress(app));
        String androidId = Hasher.getInstance().md5(Hasher.getInstance().md5("abc"));
        assertEquals("m=" + mac + "&M=" + mac + "&a=" + androidId + "&A=" + androidId + "&p=com.dalsaria.euthenia&i=" + IMEI_MD5,
                MacroReplacer.replaceMacros("m=__mac__&M=_MAC_&a=__ANDROIDID__&A=_ANDROID_&p=%dm%&i=__IMEI__"));
    }

    @Test
    public void requestParamsAreEncryptedWithTheSecret() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("type", "SPLASH");
        params.put("channel", "test");
        // Only appkey goes in clear; the other params travel as AES ciphertext, in hex, under
        // "key".
        Map<String, String> encrypted = JsonUtils.encryptParams(params);
        assertEquals(Fixture.KEY, encrypted.get("appkey"));
        String hex = encrypted.get("key");
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key is the secret's UTF-8 bytes, so Fixture.SECRET must be 16, 24 or 32 bytes long;
        // the IV is 1..8 twice.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Fixture.SECRET.getBytes("UTF-8"), "AES"),
                new IvParameterSpec(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 1, 2, 3, 4, 5, 6, 7, 8}));
        JSONObject json = new JSONObject(new String(cipher.doFinal(bytes), "UTF-8"));
        assertEquals("SPLASH", json.getString("type"));
        assertEquals("test", json.getString("channel"));
        // Nothing beyond the two given params is added to the encrypted JSON.
        assertEquals(2, json.length());
    }

    @Test
    public void deviceIdsFallBackAndMacsAreFormatted() {
        // Without READ_PHONE_STATE the id falls back to md5 of ANDROID_ID.
        assertEquals(Hasher.getInstance().md5("abc"), DeviceUtils.getDeviceId(app));
        giveImei();
        assertEquals(IMEI_MD5, DeviceUtils.getDeviceId(app));
        // md5 of device id, package name and app key, joined with no separator.
        assertEquals(Hasher.getInstance().md5(IMEI_MD5 + "com.dalsaria.euthenia" + Fixture.KEY), DeviceUtils.getUniqueKey(app));

        // One-digit groups get a leading zero and longer ones keep their last two characters
        // ("abc" gives "bc"); case is kept, and empty input gives "00".
        assertEquals("01:02:bc:04:05:06", DeviceUtils.formatMac("1:2:abc:4:5:6"));
        assertEquals("00", DeviceUtils.formatMac(""));
        assertEquals("AA:bb:0C:dd:EE:ff", DeviceUtils.formatMac("AA:bb:0C:dd:EE:ff"));
        assertFalse(DeviceUtils.isMacAddress("aa:bb:cc:dd:ee"));
        assertFalse(DeviceUtils.isMacAddress("aa:bb:cc:dd:ee:gg"));
    }

    @Test
    public void systemInfoIsRead() throws Exception {
        assertEquals("512.00B", SystemInfo.formatSize(512));
        assertEquals("1.50KB", SystemInfo.formatSize(1536));
        // 32L keeps the product in long, since 2^35 overflows int; MB is the top unit, so 32 GiB
        // shows as 32768.00MB.
        assertEquals("32768.00MB", SystemInfo.formatSize(32L * 1024 * 1024 * 1024));
        assertEquals("robolectric", SystemInfo.getModel());
        String cpu = SystemInfo.getCpuModel();
        // String.valueOf lets a null model pass here as "null".
        assertFalse("a core's index, not a model: " + cpu, String.valueOf(cpu).matches("\\d+"));
        // Reads the host's real /proc/cpuinfo, so this test needs a Linux host.
        String cpuinfo = new String(Files.readAllBytes(new File("/proc/cpuinfo").toPath()), "UTF-8");
        assertEquals(cpuinfo.matches("(?s).*(model name|Processor|Hardware)\\s*:.*"), cpu != null);
        SystemInfo.loadMemInfo();
        // The total stays empty until loading finishes.
        Fixture.loopUntil(() -> !SystemInfo.getMemTotal().isEmpty());
        assertTrue(SystemInfo.getMemTotal(), SystemInfo.getMemTotal().matches("\\d+MB"));
    }

    @Test
    public void hashesAreZeroPaddedMd5() throws Exception {
        Hasher hasher = Hasher.getInstance();
        assertEquals("900150983cd24fb0d6963f7d28e17f72", hasher.md5("abc"));
        // This digest starts with eight zeros, so leading zeros must be kept in the 32 hex digits.
        assertEquals("0000000018e6137ac2caab16074784a6", hasher.md5("jk8ssl"));
        assertEquals("0000000018e6137ac2caab16074784a6", hasher.md5("jk8ssl".getBytes("UTF-8")));
        File file = new File(app.getCacheDir(), "hashed");
        Files.write(file.toPath(), "jk8ssl".getBytes("UTF-8"));
        assertEquals("0000000018e6137ac2caab16074784a6", hasher.md5(file));
        // A missing file gives "", while a null string gives null.
        assertEquals("", hasher.md5(new File(app.getCacheDir(), "missing")));
        assertNull(hasher.md5((String) null));
    }

    @Test
    public void crashesThroughTheSdkAreFlaggedAndHandedOn() {
        final List<Throwable> handed = new ArrayList<>();
        // Set before register() so CrashHandler hands on to this collector; the finally clears it.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handed.add(throwable));
        CrashHandler.getInstance().register();
        try {
            RuntimeException foreign = new RuntimeException("foreign");
            // Only a java.lang.Thread frame, so this stack does not pass through the SDK.
            foreign.setStackTrace(new StackTraceElement[]{new StackTraceElement("java.lang.Thread", "run", null, 1)});
            CrashHandler.getInstance().uncaughtException(Thread.currentThread(), foreign);
            CrashHandler.getInstance().uncaughtException(Thread.currentThread(), new EutheniaException("own"));
            assertFalse(logged("CrashHandler", "crash by Euthenia"));
            RuntimeException ours = new RuntimeException("ours");
            CrashHandler.getInstance().uncaughtException(Thread.currentThread(), ours);
            assertTrue(logged("CrashHandler", "crash by Euthenia"));
            // Every crash is handed on, flagged or not.
            assertEquals(3, handed.size());
            assertSame(ours, handed.get(2));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
    }

    @Test
    public void nativeLibsAreExtractedForUpdatedSystemAppsAndCryptoFallsBack() throws Throwable {
        String[] libs = {"libeuthenia-lib.so"};
        File installed = new File(app.getDir("jniLibs", Context.MODE_PRIVATE), libs[0]);
        // Not an updated system app, so nothing is extracted.
        LibLoader.load(app, libs);
        assertFalse(installed.exists());

        File apk = new File(app.getCacheDir(), "host.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("lib/arm64-v8a/" + libs[0]));
            zip.write("not a library".getBytes("UTF-8"));
        }
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        info.sourceDir = apk.getAbsolutePath();
        // With this flag set, load extracts from sourceDir first.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
        try {
            // The link error reaches the caller.
            LibLoader.load(app, libs);
            fail("the extracted file is not a library");
        } catch (UnsatisfiedLinkError expected) {
            // told, not dropped
        }
        assertEquals("not a library", new String(Files.readAllBytes(installed.toPath()), "UTF-8"));
        try {
            LibLoader.load(app, new String[]{"libother.so"});
            fail("no such library in the apk");
        } catch (EutheniaException expected) {
            assertEquals("no available so files", expected.getMessage());
        }

        // Without a loadable native library AdCrypto returns "" and logs the error instead of
        // throwing.
        assertEquals("", AdCrypto.getValidate());
        assertTrue(logged("AdCrypto", "UnsatisfiedLinkError"));
        assertEquals("", AdCrypto.encrypt("content"));
    }

    @Test
    public void jsonAndCollectionHelpers() throws Exception {
        JSONObject json = new JSONObject("{\"s\":\"x\",\"n\":3,\"z\":null,\"o\":{},\"a\":[1]}");
        assertEquals("x", JsonUtils.getString(json, "s"));
        assertEquals(Integer.valueOf(3), JsonUtils.getInteger(json, "n"));
        assertEquals(Long.valueOf(3), JsonUtils.getLong(json, "n"));
        assertNull(JsonUtils.getString(json, "z"));
        assertNull(JsonUtils.getBoolean(json, "missing"));
        assertEquals(0, JsonUtils.getJsonObject(json, "o").length());
        assertEquals(1, JsonUtils.getJsonArray(json, "a").length());
        try {
            // A wrong type throws rather than giving null.
            JsonUtils.getInteger(json, "s");
            fail("a string read as a number");
        } catch (JSONException expected) {
        }
        assertEquals("", JsonUtils.mapToJson(null));

        assertEquals("1-2-3", CollectionUtil.join("-", Arrays.asList(1, 2, 3), String::valueOf));
        // A null converter writes elements as they are, and null as "null".
        assertEquals("a,null", CollectionUtil.join(",", new String[]{"a", null}, null));
        assertNull(CollectionUtil.join(",", (String[]) null, null));
        assertTrue(CollectionUtil.isEmpty((Object[]) null) && CollectionUtil.isEmpty(new ArrayList<>()));
        CollectionUtil.Matcher<Integer, String> sameLength = (length, item) -> item.length() == length;
        List<String> items = new ArrayList<>(Arrays.asList("a", "bb", "cc"));
        assertEquals("bb", CollectionUtil.findFirst(2, items, sameLength));
        // A null key gives null without calling the matcher, which would throw on unboxing null.
        assertNull(CollectionUtil.findFirst(null, items, sameLength));
        // Only the first match is removed: "cc" also has length 2 but stays.
        CollectionUtil.removeMatching(2, items, sameLength);
        assertEquals(Arrays.asList("a", "cc"), items);
    }
}
