// Stand-in for RxDownload4's download() (see README, stubs/): downloads the task's url with
// okhttp into savePath/saveName, emitting Progress as bytes arrive and completing when done.
package zlc.season.rxdownload4;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.Observable;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import zlc.season.rxdownload4.task.Task;

/**
 * Runs one blocking okhttp call per subscription and emits cumulative Progress after each buffer
 * read; when the content length is unknown, the bytes read so far serve as the total.
 */
public final class RxDownloadKt {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private RxDownloadKt() {
    }

    public static Observable<Progress> download(Task task) {
        return Observable.create(emitter -> {
            try (Response response = CLIENT.newCall(new Request.Builder().url(task.url).build()).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    throw new IOException("download failed: " + response.code() + " " + task.url);
                }
                long total = response.body().contentLength();
                long done = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = response.body().byteStream();
                     OutputStream out = new FileOutputStream(new File(task.savePath, task.saveName))) {
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        emitter.onNext(new Progress(done, total < 0 ? done : total));
                    }
                }
            }
            emitter.onComplete();
        });
    }
}
