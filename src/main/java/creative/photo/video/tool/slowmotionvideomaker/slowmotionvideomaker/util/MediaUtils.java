package creative.photo.video.tool.slowmotionvideomaker.slowmotionvideomaker.util;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MediaUtils {

    public static String appName = "Slow Motion Video Mixer";
    public static String audioFolder = "Audio";
    public static String imageFolder = "Image";
    public static String storagePath = Environment.getExternalStorageDirectory() + "/";

    /**
     * Formats milliseconds as [h:]mm:ss. The hour part appears only from one hour up, and minutes
     * are always padded to two digits. For example, 3725000 gives 1:02:05 and 65000 gives 01:05.
     */
    public static String formatDuration(long millis) {
        int h = (int) (millis / (1000 * 60 * 60));
        int m = (int) ((millis % (1000 * 60 * 60)) / (1000 * 60));
        int s = (int) (((millis % (1000 * 60 * 60)) % (1000 * 60)) / 1000);
        String hours = h > 0 ? h + ":" : "";
        String minutes = m < 10 ? "0" + m : "" + m;
        String seconds = s < 10 ? "0" + s : "" + s;
        return hours + minutes + ":" + seconds;
    }

    /**
     * Returns the path column of the first row for the given content URI. loadInBackground runs
     * the query on the calling thread.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(context, contentUri, projection, null, null, null);
        Cursor cursor = loader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(column_index);
        cursor.close();
        return path;
    }

    public static void logError(IOException ioe) {
        ioe.printStackTrace();
    }

    /**
     * Copies the input stream into each named file in the app's data folder
     * and makes the ffmpeg binary executable
     *
     * @param fileNames        File names to install
     * @param fileInputStream Inputstream to read from the file
     */
    public static void installBinaries(String[] fileNames, InputStream fileInputStream) {

        // The stream is marked and reset before each copy, so every name gets all of its bytes. A
        // failed copy is logged and the loop moves on to the next name.
        BufferedInputStream input = new BufferedInputStream(fileInputStream);
        input.mark(Integer.MAX_VALUE);
        for (int i = 0; i < fileNames.length; i++) {
            try {
                input.reset();
                new StreamCopier(input, "/data/data/creative.photo.video.tool.slowmotionvideomaker/" + fileNames[i]).copy();
            } catch (IOException e) {
                logError(e);
            }
        }

        try {

            // This runs after all copies, whatever names were passed. Only the ffmpeg file gets
            // mode 755.
            String[] shellCommand = new String[]{"/system/bin/chmod", "755", "/data/data/creative.photo.video.tool.slowmotionvideomaker/ffmpeg"};
            ProcessBuilder pb = new ProcessBuilder(shellCommand);
            Process shell = pb.start();

            try {
                // Waits for chmod to finish so the file is executable when this method returns. An
                // interrupt cuts the wait short, but the process is still destroyed.
                shell.waitFor();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            shell.destroy();

        } catch (IOException e) {
            logError(e);
        }
    }

}
