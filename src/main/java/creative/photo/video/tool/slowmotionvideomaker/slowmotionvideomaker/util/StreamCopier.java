package creative.photo.video.tool.slowmotionvideomaker.slowmotionvideomaker.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utility class that streams an input stream into an output file.
 */

public class StreamCopier {

    InputStream input;
    String path;

    /**
     * Creates a new <code>StreamCopier</code>.
     * 
     * @param input InputStream to read from.
     * @param path Copy destination path
     */
    public StreamCopier(InputStream input, String path) {
        this.input = input;
        this.path = path;
    }

    /**
     * Streams the input stream into the output file.
     * 
     * @throws IOException
     */
    public void copy() throws IOException {
        File file = new File(this.path);
        OutputStream output = new BufferedOutputStream(new FileOutputStream(file));

        byte[] buffer = new byte[1024];
        int bytesRead = 0;

        // read returns -1 only at end of stream, so a zero-length read writes nothing and the loop
        // goes on. The input stream is left open for the caller to close.
        while ((bytesRead = input.read(buffer)) >= 0) {
            output.write(buffer, 0, bytesRead);
        }

        // Flushing pushes the last buffered bytes into the file before it is closed.
        output.flush();
        output.close();
    }
}
