package com.alderen.helper;

import com.alderen.AppController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads documents into local files. Blocks, so it is called off the main thread.
 */
public class FileDownloader {

    /**
     * Fetches url with the app's HTTP client and writes the body into file, replacing what it held.
     * An unsuccessful response throws and leaves the file as it was.
     */
    public static void downloadFile(String url, File file) throws IOException {
        Request request = new Request.Builder().url(url).build();
        // try-with-resources closes the response on every path, which releases the connection even
        // when the code throws.
        try (Response response = AppController.getInstance().getMyHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("Download failed: HTTP " + response.code() + " for " + url);
            }
            // The file is opened only after the status check, so a failed response never truncates
            // it. FileOutputStream empties an existing file.
            try (InputStream in = response.body().byteStream();
                 OutputStream out = new FileOutputStream(file)) {
                // 8 KiB chunks. read() returns -1 only at end of stream, and may fill less than
                // the whole buffer.
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        }
    }
}
