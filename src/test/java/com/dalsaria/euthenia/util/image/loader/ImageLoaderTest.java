package com.dalsaria.euthenia.util.image.loader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.graphics.Bitmap;

import com.dalsaria.euthenia.Fixture;
import com.dalsaria.euthenia.core.download.task.pool.DownloadTaskPool;
import com.dalsaria.euthenia.util.Hasher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    @Test
    public void imagesAreFetchedOnceThenReadFromTheCache() throws Exception {
        Application app = Fixture.init(Fixture.KEY, Fixture.SECRET, "test");
        ImageLoader.init(app);
        String url = "http://127.0.0.1:" + Fixture.PORT + "/images/video-pre.png";
        byte[] png = Files.readAllBytes(new File("stubs/images/video-pre.png").toPath());
        // Log offset, so only this test's requests are counted.
        int from = Fixture.serverLogLength();

        // 0, 0 keeps the natural 64x36 size.
        Bitmap fetched = ImageLoader.getInstance().load(url, new ImageOptions(url, 0, 0));
        assertEquals(64, fetched.getWidth());
        assertEquals(36, fetched.getHeight());
        Bitmap scaled = ImageLoader.getInstance().load(url, new ImageOptions(url, 16, 9));
        assertEquals(16, scaled.getWidth());
        assertEquals(9, scaled.getHeight());
        assertArrayEquals(png, ImageLoader.getInstance().loadBytes(url));
        // Three loads but one GET; with limit -1, pieces minus one is the match count.
        assertEquals(1, Fixture.serverLog().substring(from).split("GET /images/video-pre.png", -1).length - 1);

        Hasher hasher = Hasher.getInstance();
        assertEquals(hasher.md5(png), hasher.md5OfPath(url));
        // While a download of the url is running, md5OfPath gives "".
        DownloadTaskPool.runningTasks.put(url, url);
        try {
            assertEquals("", hasher.md5OfPath(url));
        } finally {
            DownloadTaskPool.runningTasks.remove(url);
        }
        assertNotNull(ImageLoader.getInstance().decodeBuffered(url, null));
        String uncached = "http://127.0.0.1:" + Fixture.PORT + "/images/video-pause.png";
        // An uncached url with null options still loads.
        assertNotNull(ImageLoader.getInstance().load(uncached, null));
    }
}
