/*
 * Tests AsyncImageView loading from a local HTTP server and from files, file URIs, resources and
 * assets. setUp starts a server that counts requests in hits, serves one 64x32 PNG for any path
 * ending ".png" and returns 404 otherwise, and delays "/slow" paths by 400 ms. setUp also empties
 * the memory cache so no test sees another's bitmaps. Loaded images only show after the main
 * looper is idled, so awaitBitmap polls until a bitmap appears, while settle just idles for a
 * while when nothing should change. The tests check sampling, caching, the listener's
 * transformation, keeping the default on failure, and that the latest request wins.
 */
package com.rentalor.asyncimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AsyncImageViewTest {
    /**
     * A color resource shows as a ColorDrawable, which lets tests tell the default apart from a
     * loaded BitmapDrawable.
     */
    private static final int DEFAULT_RES = android.R.color.black;

    private HttpServer server;
    private String base;
    /**
     * Counts every server request, so tests can tell a network load from a memory-cache hit.
     */
    private final AtomicInteger hits = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        final byte[] png = png(64, 32);
        // Port 0 picks a free port and backlog 0 uses the system default; only loopback is bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws java.io.IOException {
                hits.incrementAndGet();
                String path = ex.getRequestURI().getPath();
                if (path.startsWith("/slow")) {
                    try {
                        // The delay outlasts the 50 ms gap in
                        // aNewerRequestWinsOverASlowerOlderOne, so the later file request finishes
                        // first.
                        Thread.sleep(400);
                    } catch (InterruptedException e) {
                    }
                }
                boolean found = path.endsWith(".png");
                // A length of -1 means the 404 reply has no body.
                ex.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
                if (found) {
                    OutputStream os = ex.getResponseBody();
                    os.write(png);
                    os.close();
                }
                ex.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // A threshold of 0 empties the memory cache; the first test calls it again for the same
        // reason.
        AsyncImageView.clearCacheIfOverFlow(0);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static byte[] png(int w, int h) throws Exception {
        // An all-black image: only its dimensions matter to the tests.
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static File pngFile(int w, int h) throws Exception {
        File f = File.createTempFile("aiv", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(png(w, h));
        }
        return f;
    }

    private AsyncImageView newView() {
        return new AsyncImageView(RuntimeEnvironment.getApplication());
    }

    /** Idles the main looper until the view shows a bitmap (or 5 s pass). */
    private static Bitmap awaitBitmap(AsyncImageView v) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Drawable d = v.getDrawable();
            if (d instanceof BitmapDrawable) return ((BitmapDrawable) d).getBitmap();
            Thread.sleep(20);
        }
        // Failing with the current drawable shows whether the default or nothing was left.
        throw new AssertionError("no bitmap shown, drawable = " + v.getDrawable());
    }

    private static void settle() throws Exception {
        // 25 rounds of 20 ms give pending loads about half a second to finish before the test
        // checks that nothing changed.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void httpLoadsScaledThroughListenerAndIsCached() throws Exception {
        final AtomicInteger listenerCalls = new AtomicInteger();
        AsyncImageView v = newView();
        v.setAsyncImageListener(new AsyncImageView.AsyncImageListener() {
            @Override
            public Bitmap onImageLocalBitmap(String imageUri, Bitmap bitmap) {
                listenerCalls.incrementAndGet();
                // Halving the width turns the sampled 32x16 into the 16x16 the test expects.
                return Bitmap.createBitmap(bitmap.getWidth() / 2, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            }
        });
        // 64x32 = 2048 pixels within 600 -> sample 2 (32x16 = 512); the listener halves the width
        v.setAsyncCacheScaleImage(base + "/a.png", 600, DEFAULT_RES);
        // The default is shown at once, before the load finishes.
        assertTrue(v.getDrawable() instanceof ColorDrawable);
        Bitmap b = awaitBitmap(v);
        assertEquals(16, b.getWidth());
        assertEquals(16, b.getHeight());
        assertEquals(1, listenerCalls.get());
        assertEquals(1, hits.get());

        // same uri, size and listener kind: shown at once from the memory cache
        v.setAsyncCacheScaleImage(base + "/a.png", 600, DEFAULT_RES);
        // A memory-cache hit shows the bitmap synchronously, with no looper idling and no new
        // server request.
        assertTrue(v.getDrawable() instanceof BitmapDrawable);
        assertEquals(1, hits.get());

        // trimming the cache makes the next request go to the network again
        AsyncImageView.clearCacheIfOverFlow(0);
        AsyncImageView other = newView();
        // A plain cached load without scaling gives the full 64-pixel width and a second hit,
        // proving the cache was emptied.
        other.setAsyncCacheImage(base + "/a.png");
        assertEquals(64, awaitBitmap(other).getWidth());
        assertEquals(2, hits.get());
    }

    @Test
    public void httpErrorAndEmptyUriKeepTheDefaultImage() throws Exception {
        AsyncImageView v = newView();
        // "/missing" does not end in ".png", so the server answers 404 and the view keeps the
        // default after one request.
        v.setAsyncScaleImage(base + "/missing", 0, DEFAULT_RES);
        settle();
        assertEquals(1, hits.get());
        assertTrue(v.getDrawable() instanceof ColorDrawable);

        v.setAsyncCacheScaleImage("", 100, DEFAULT_RES);
        assertTrue(v.getDrawable() instanceof ColorDrawable);
        v.setAsyncCacheScaleImage(null, 100);
        // With no default resource, a null uri leaves the view with no drawable at all.
        assertEquals(null, v.getDrawable());
    }

    @Test
    public void aNewerRequestWinsOverASlowerOlderOne() throws Exception {
        File f = pngFile(10, 30);

        AsyncImageView v = newView();
        // The slow HTTP image is 32 px tall and the file is 30, so the final height shows which
        // request won.
        v.setAsyncImage(base + "/slow.png");
        Thread.sleep(50);
        v.setAsyncImage(f.getAbsolutePath());
        assertEquals(30, awaitBitmap(v).getHeight());
        // 600 ms outlasts the 400 ms server delay, so the old response has arrived and still must
        // not replace the newer image.
        Thread.sleep(600);
        settle();
        assertEquals(30, ((BitmapDrawable) v.getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void loadsFilePathResourceAndAssets() throws Exception {
        File f = pngFile(400, 200);

        AsyncImageView file = newView();
        // 80000 pixels within 5000 -> sample 4 (100x50)
        file.setAsyncCacheScaleImage(f.getAbsolutePath(), 5000, DEFAULT_RES);
        Bitmap b = awaitBitmap(file);
        assertEquals(100, b.getWidth());
        assertEquals(50, b.getHeight());

        AsyncImageView fileUri = newView();
        fileUri.setAsyncImage("file://" + f.getAbsolutePath());
        assertEquals(400, awaitBitmap(fileUri).getWidth());

        AsyncImageView res = newView();
        res.setAsyncCacheImage("resource://" + android.R.drawable.ic_delete);
        assertNotNull(awaitBitmap(res));

        AsyncImageView asset = newView();
        // Loads from the app's assets by path; only a positive width is checked.
        asset.setAsyncImage("assets:///category/y_1.png");
        assertTrue(awaitBitmap(asset).getWidth() > 0);

        AsyncImageView missing = newView();
        // A missing asset keeps the default, as an HTTP 404 does.
        missing.setAsyncScaleImage("assets:///no/such.png", 0, DEFAULT_RES);
        settle();
        assertTrue(missing.getDrawable() instanceof ColorDrawable);
    }
}
