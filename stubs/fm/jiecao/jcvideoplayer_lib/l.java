// Stand-in for the JCVideoPlayer library (its short names kept as the app calls them), which no
// registry serves: only the members this app calls.
package fm.jiecao.jcvideoplayer_lib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A download thread: {@code new l(url, type, path).start()} fetches {@code url} into the file
 * {@code path}. The bytes go to a temporary file beside it, renamed to {@code path} once complete,
 * so a reader finds either no file or the whole file. Failures are ignored (no file appears).
 * {@code type} is the kind of file; every kind is downloaded the same way.
 */
public class l extends Thread {
    private final String url;
    private final String path;

    public l(String url, int type, String path) {
        this.url = url;
        this.path = path;
    }

    @Override
    public void run() {
        if (url == null || path == null) {
            return;
        }
        File target = new File(path);
        File temp = null;
        HttpURLConnection connection = null;
        try {
            File dir = target.getAbsoluteFile().getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                return;
            }
            temp = File.createTempFile(target.getName(), ".part", dir);
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            if (temp.renameTo(target)) {
                temp = null;
            }
        } catch (Exception ignored) {
            // A failed download leaves no file behind.
        } finally {
            if (temp != null) {
                temp.delete();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
