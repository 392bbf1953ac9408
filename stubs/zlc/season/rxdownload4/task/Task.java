// Stand-in for RxDownload4's Task (see README, stubs/): what to download and where to save it.
package zlc.season.rxdownload4.task;

public class Task {
    public final String url;
    public final String taskName;
    public final String saveName;
    public final String savePath;

    public Task(String url, String taskName, String saveName, String savePath) {
        this.url = url;
        this.taskName = taskName;
        this.saveName = saveName;
        this.savePath = savePath;
    }
}
