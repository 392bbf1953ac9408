/*
 * Fetches a URL synchronously with the shared OkHttp client and streams the body into a named
 * file, returning its absolute path.
 */
package cn.i9i9.reactlib;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtils {
    /**
     * Downloads url to dir/name and returns that path.
     */
    public static String downloadUrl(String url, String dir, String name) throws IOException {
        File file = new File(dir, name);
        try (Response response = HttpUtils.client.newCall(new Request.Builder().url(url).build()).execute()) {
            // A non-2xx status or a missing body throws before any file is written, so an existing
            // file is left untouched.
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("download failed: " + response.code() + " " + url);
            }
            Files.copy(response.body().byteStream(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file.getAbsolutePath();
    }
}
