/*
 * Robolectric tests of helpers in MediaUtils, StreamCopier and AppConfig. They cover formatting a
 * duration, creating a folder under external storage, reading a file path through a content
 * provider, copying a stream byte for byte, and logging failed binary copies without stopping. The
 * Media provider serves the content query, and installBinaries is checked through captured
 * standard error.
 */
package creative.photo.video.tool.slowmotionvideomaker.slowmotionvideomaker.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import creative.photo.video.tool.slowmotionvideomaker.splashexit.config.AppConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaUtilsTest {
    /**
     * Answers every query with the same two-row _data cursor and ignores the URI and selection, so
     * the path test proves that only the first row is read.
     */
    public static class Media extends ContentProvider {
        @Override
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {"_data"});
            c.addRow(new Object[] {"/sdcard/first.mp4"});
            c.addRow(new Object[] {"/sdcard/second.mp4"});
            return c;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void formatDurationShowsHoursOnlyFromOneHour() {
        // 65000 ms is 1 min 5 s, giving 01:05. 3725000 ms is 1 h 2 min 5 s, giving 1:02:05, so
        // hours appear, unpadded, only from one hour up. Both helpers must agree.
        assertEquals("01:05", MediaUtils.formatDuration(65000));
        assertEquals("1:02:05", MediaUtils.formatDuration(3725000));
        assertEquals("01:05", AppConfig.formatDuration(65000));
        assertEquals("1:02:05", AppConfig.formatDuration(3725000));
    }

    @Test
    public void createFolderReportsTheNewFolder() {
        assertTrue(AppConfig.createFolder("made"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "made").isDirectory());
    }

    @Test
    public void realPathIsDataColumnOfFirstRow() {
        // Registers the provider under the authority test.media so that the content URI below
        // resolves to it.
        Robolectric.buildContentProvider(Media.class).create("test.media");
        assertEquals("/sdcard/first.mp4", MediaUtils.getRealPathFromUri(RuntimeEnvironment.getApplication(),
                Uri.parse("content://test.media/video/7")));
    }

    @Test
    public void streamCopierCopiesEveryByte() throws Exception {
        byte[] data = new byte[5000];
        // A fixed seed makes every run copy the same 5000 bytes.
        new Random(1).nextBytes(data);
        File copy = File.createTempFile("copy", null);
        new StreamCopier(new ByteArrayInputStream(data), copy.getPath()).copy();
        assertArrayEquals(data, Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void installBinariesLogsEachFailedCopyAndGoesOn() {
        // Standard error is captured and is restored in finally, so a throwing call cannot leave
        // it redirected for later tests.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            MediaUtils.installBinaries(new String[] {"ffmpeg", "ffprobe"}, new ByteArrayInputStream(new byte[9]));
        } finally {
            System.setErr(err);
        }
        // Both names appear in the log, so the ffprobe copy was still tried after the ffmpeg copy
        // failed.
        assertTrue(log.toString().contains("slowmotionvideomaker/ffmpeg"));
        assertTrue(log.toString().contains("slowmotionvideomaker/ffprobe"));
        // No directory may be left under /data/data after the failures.
        assertFalse(new File("/data/data").exists());
    }
}
