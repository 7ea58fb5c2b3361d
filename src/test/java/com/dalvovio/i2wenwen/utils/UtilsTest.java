/*
 * Exercises the app's utility classes against the test servers from AppTestBase and against files
 * in the app's cache folder. HTTP and download calls answer through listeners, so each of those
 * tests records every callback in a local object or list. It then waits with await until the
 * expected final callback is present, and only then asserts. The other tests call static helpers
 * directly: zip extraction with and without overwriting, the rules that decide whether a picture
 * must be compressed, and the HTML and name parsing in StringUtils.
 */
package com.dalvovio.i2wenwen.utils;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.dalvovio.i2wenwen.AppTestBase;
import com.dalvovio.i2wenwen.chatting.utils.DownloadForFile;
import com.dalvovio.i2wenwen.models.PubData;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UtilsTest extends AppTestBase {

    /** Records what an HTTP request answered. */
    private static class Answer implements HttpUtils.OnHttpListener {
        String body;
        boolean failed;

        @Override
        public void onSuccess(String result) {
            body = result;
        }

        @Override
        public void onFailed() {
            failed = true;
        }

        /**
         * A request counts as answered once onSuccess has stored a non-null string or onFailed has
         * run; the wait in the HTTP test relies on this.
         */
        boolean done() {
            return body != null || failed;
        }
    }

    @Test
    public void httpJoinsRelativePathsToTheAppsHostAndReportsFailures() throws Exception {
        final Answer relative = new Answer();
        // With true only a path is passed, yet the reply asserted below must still come from the
        // server's token endpoint; the false calls pass complete URLs.
        HttpUtils.getInstance().httpGet(true, "/MobileApp/Common/generateToken.do", relative);
        final Answer absolute = new Answer();
        HttpUtils.getInstance().httpGet(false, servers.imRestUrl() + "/I2IM/IMHost/get", absolute);
        final Answer missing = new Answer();
        // A path the server does not serve must end in onFailed, not in onSuccess with an error
        // body.
        HttpUtils.getInstance().httpGet(true, "/no/such/page", missing);
        final Answer unreachable = new Answer();
        // Nothing is expected to listen on loopback port 1, so this request should fail at
        // connection time rather than with an HTTP error.
        HttpUtils.getInstance().httpGet(false, "http://127.0.0.1:1/", unreachable);
        // All four requests are issued before this one wait, so the test blocks until every
        // listener has heard back.
        await(() -> relative.done() && absolute.done() && missing.done() && unreachable.done());

        assertEquals(0, (int) JSON.parseObject(relative.body).getInteger("code"));
        assertEquals("127.0.0.1", JSON.parseObject(absolute.body).getJSONObject("data").getString("i2imHost"));
        assertTrue(missing.failed);
        assertTrue(unreachable.failed);
    }

    @Test
    public void downloadReportsProgressThenThePathOrAFailure() throws Exception {
        // Puts a 100000-byte APK under offer/apk and points servers.offerDir at offer, so the
        // download below must return exactly these bytes; seed 1 makes the content repeatable.
        File offer = new File(app.getCacheDir(), "offer");
        new File(offer, "apk").mkdirs();
        byte[] apk = new byte[100000];
        new Random(1).nextBytes(apk);
        Files.write(new File(offer, "apk/i2wenwen.apk").toPath(), apk);
        servers.offerDir = offer;
        final List<Object> seen = new ArrayList<>();
        DownloadUtil.OnDownloadListener listener = new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(String path) {
                seen.add(path);
            }

            @Override
            public void onDownloading(int progress) {
                seen.add(progress);
            }

            @Override
            public void onDownloadFailed() {
                seen.add("failed");
            }
        };
        // The file name is null here, and the assertion below expects the saved file to take its
        // name from the URL: DefDir_TEMP plus i2wenwen.apk.
        DownloadUtil.getInstance().download(servers.appUrl() + "/mobleupdate/apk/i2wenwen.apk", PubData.DefDir_TEMP, null, listener);
        // Progress arrives as Integer and the path as String, so the wait ends at the first
        // String; a failure also adds a String, "failed", which would then fail the path check.
        await(() -> !seen.isEmpty() && seen.get(seen.size() - 1) instanceof String);

        String path = (String) seen.get(seen.size() - 1);
        assertEquals(PubData.DefDir_TEMP + "i2wenwen.apk", path);
        assertTrue(Arrays.equals(apk, Files.readAllBytes(new File(path).toPath())));
        // The update just before the path must be 100.
        assertEquals(100, seen.get(seen.size() - 2));

        // The same listener is reused, so the record is emptied before the failing run.
        seen.clear();
        DownloadUtil.getInstance().download(servers.appUrl() + "/mobleupdate/apk/missing.apk", PubData.DefDir_TEMP, "missing.apk", listener);
        await(() -> !seen.isEmpty());
        // A missing file must give exactly one failure callback with no progress before it, and no
        // file may be left under the requested name.
        assertEquals(Arrays.asList("failed"), seen);
        assertFalse(new File(PubData.DefDir_TEMP, "missing.apk").exists());
    }

    @Test
    public void aChatFileDownloadThatTheServerRefusesFails() throws Exception {
        final List<String> seen = new ArrayList<>();
        // The server has no missing.pdf, so the only callback expected is onDownloadFailed, once.
        new DownloadForFile().download(servers.appUrl() + "/mobleupdate/missing.pdf", PubData.DefDir_TEMP, "missing.pdf", null,
                new DownloadForFile.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess(String filePath) {
                        seen.add(filePath);
                    }

                    @Override
                    public void onDownloading(int progress) {
                    }

                    @Override
                    public void onDownloadFailed() {
                        seen.add("failed");
                    }
                });
        await(() -> !seen.isEmpty());
        assertEquals(Arrays.asList("failed"), seen);
    }

    @Test
    public void unzipKeepsExistingFilesUnlessRewriting() throws Exception {
        // The single entry sits inside a 1.0.1 folder, so unzip must create that folder under
        // dest.
        File zip = new File(app.getCacheDir(), "bundle.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("1.0.1/index.android.bundle"));
            out.write("new bundle".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        File dest = new File(app.getCacheDir(), "js");
        File bundle = new File(dest, "1.0.1/index.android.bundle");
        ZipUtils.unzip(zip.getPath(), dest.getPath(), false);
        assertEquals("new bundle", new String(Files.readAllBytes(bundle.toPath()), StandardCharsets.UTF_8));

        // Edits the extracted file so that the next two extractions show whether it gets
        // overwritten.
        Files.write(bundle.toPath(), "old bundle".getBytes(StandardCharsets.UTF_8));
        // With false the existing file is kept and "old bundle" survives; the call with true then
        // replaces it with the zip's content.
        ZipUtils.unzip(zip.getPath(), dest.getPath(), false);
        assertEquals("old bundle", new String(Files.readAllBytes(bundle.toPath()), StandardCharsets.UTF_8));
        ZipUtils.unzip(zip.getPath(), dest.getPath(), true);
        assertEquals("new bundle", new String(Files.readAllBytes(bundle.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void picturesAreCompressedWhenTooWideOrTooLarge() throws Exception {
        // 800 pixels wide needs no compression while 1200 does, so the width limit lies somewhere
        // from 800 up to just under 1200.
        File narrow = picture("narrow.png", 800, 600);
        File wide = picture("wide.png", 1200, 600);
        assertFalse(PictureUtil.isCompressImg(narrow));
        assertTrue(PictureUtil.isCompressImg(wide));
        // large.jpg is the 800-wide PNG followed by PubData.CompressMaxSize zero bytes, so its
        // size exceeds that limit while the image stays 800 wide; size alone must therefore
        // trigger compression.
        File large = new File(app.getCacheDir(), "large.jpg");
        Files.write(large.toPath(), Files.readAllBytes(narrow.toPath()));
        Files.write(large.toPath(), new byte[PubData.CompressMaxSize], java.nio.file.StandardOpenOption.APPEND);
        assertTrue(PictureUtil.isCompressImg(large));

        File saved = new File(app.getCacheDir(), "saved.png");
        assertTrue(FileUtils.saveBitmap(saved.getPath(), Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)));
        // A 300x200 bitmap gives 1.5, that is, width divided by height.
        assertEquals(1.5f, PictureUtil.getBitmapProportion(saved.getPath()), 0.01f);
    }

    @Test
    public void htmlGivesItsPictureSourcesInOrder() {
        // The two tags quote src in different ways and carry other attributes before or after it;
        // both sources must still be found in document order.
        String html = "a<img src=\"/d/1.JPG\" style=\"width:160px\" vp=\"\">b<img alt='' src='/d/v.mp3' vp=\"\"><p>c</p>";
        assertEquals(Arrays.asList("/d/1.JPG", "/d/v.mp3"), StringUtils.getImgSrc(html));
        assertTrue(StringUtils.getImgSrc("no pictures").isEmpty());
        // With true the sources are placed between the text pieces in document order; with false
        // only a, b and c remain and the p tag is stripped.
        assertEquals(Arrays.asList("a", "/d/1.JPG", "b", "/d/v.mp3", "c"), StringUtils.getTextFromHtml(html, true));
        assertEquals(Arrays.asList("a", "b", "c"), StringUtils.getTextFromHtml(html, false));
    }

    @Test
    public void namesAreListedUnderTheirInitial() {
        // Latin names keep their first letter and its case, Chinese characters map to the
        // upper-case initial of their pinyin (Wang gives W, Li gives L), and a digit or an empty
        // string falls under #.
        assertEquals("m", StringUtils.getAlpha("mary"));
        assertEquals("Z", StringUtils.getAlpha("Zhou"));
        assertEquals("W", StringUtils.getAlpha("王"));
        assertEquals("L", StringUtils.getAlpha("李"));
        assertEquals("#", StringUtils.getAlpha("1"));
        assertEquals("#", StringUtils.getAlpha(""));
    }
}
