// Stand-in for RxDownload4's Progress (see README, stubs/): bytes done of the total.
package zlc.season.rxdownload4;

import java.util.Locale;

public class Progress {
    public final long downloadSize;
    public final long totalSize;

    public Progress(long downloadSize, long totalSize) {
        this.downloadSize = downloadSize;
        this.totalSize = totalSize;
    }

    public double percent() {
        return totalSize <= 0 ? 0 : downloadSize * 100.0 / totalSize;
    }

    public String percentStr() {
        return String.format(Locale.US, "%.2f%%", percent());
    }
}
