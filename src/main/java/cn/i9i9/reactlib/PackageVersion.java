/*
 * Checks a server for a newer JavaScript bundle, downloads it when needed and records it in
 * SharedPreferences. The two fetch methods build the same RxJava chain on a new thread. It POSTs
 * an UpgradeEntity to the host's upgrade endpoint and parses the body into
 * JsonResult<VersionEntity>. It drops an entity equal to the stored one, skips the download when a
 * file with the matching MD5 is already in the version directory, and checks the MD5 again after
 * downloading. A verified entity is saved under the host's config key, upload sends the
 * grayRegister request, and a LiveEventBus event is posted; getJsFile later reads that saved entry
 * back to locate the file.
 */
package cn.i9i9.reactlib;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.i9i9.model.LiveEventBus;

import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import zlc.season.rxdownload4.Progress;
import zlc.season.rxdownload4.RxDownloadKt;
import zlc.season.rxdownload4.task.Task;

@SuppressLint("CheckResult")
public class PackageVersion {
    /**
     * Runs the update chain with rxdownload4, so download progress is posted on the "progress"
     * channel, and ends by posting "reload2". count is the attempt number: any error restarts the
     * whole chain with count+1, and a call with count above 3 returns null at once, so a first
     * call with 0 allows at most four attempts. The returned Disposable covers only this attempt.
     */
    public static Disposable getPackageJsonWithProgress(RNReactNativeHost reactNativeHost,int count) {
        if (count > 3) return null;
        SharedPreferences current = reactNativeHost.getCurrentPreferences();
        // This source emits at most one Response or one error and never calls onComplete.
        return Observable.create((ObservableEmitter<Response> emitter) -> {
            try {
                reactNativeHost.hasBundleFile();
                LogUtil.print("=========== start download");
                final UpgradeEntity entity = new UpgradeEntity(reactNativeHost.getAppKey(), reactNativeHost.getAppSecret(), reactNativeHost.getAppVersion());
                entity.appVersion = reactNativeHost.getAppVersion();
                // execute() blocks, which is why the source is subscribed on a new thread; an
                // IOException becomes onError and reaches the retry in the subscriber's error
                // handler.
                emitter.onNext(HttpUtils.post(reactNativeHost.getHost() + "upgrade?" + reactNativeHost.getCommonParameter().getQueryString(), entity).execute());
            } catch (IOException e) {
                emitter.onError(e);
            }
        }).subscribeOn(Schedulers.newThread())
                .filter(x -> x != null)
                .filter(PackageVersion::successfulOrClosed)
                .filter(x -> x.body() != null)
                .map(x -> x.body().string())
                .map(x -> {
                    LogUtil.print("=========== request " + x);
                    // getType() supplies the full generic type, so Gson builds a VersionEntity
                    // inside data rather than a generic map.
                    JsonResult<VersionEntity> result = HttpUtils.gson.fromJson(x, getType());
                    return result;
                })
                .filter(JsonResult::isOk)
                .map(x -> x.data)
                .filter(x -> {
                    final String json = current.getString(reactNativeHost.getConfigFileKey(), "");
                    LogUtil.print("===========json " + json);
                    // An empty string means no version has been stored yet, so any server entity
                    // passes; otherwise the entity passes only when VersionEntity.equals finds it
                    // different from the stored one.
                    if (!TextUtils.isEmpty(json)) {
                        final VersionEntity old = HttpUtils.gson.fromJson(json, VersionEntity.class);
                        return !x.equals(old);
                    }
                    return true;
                })
                .filter(x -> {
                    final String dir = reactNativeHost.getVersionPathDir(x);
                    // Rejects a file name that resolves outside the version directory, e.g. one
                    // containing "../"; such an entity is dropped with no error, so no retry
                    // follows.
                    if (!isInsideDir(dir, x.getFileName())) {
                        return false;
                    }
                    new File(dir).mkdirs();
                    final File file = new File(dir, x.getFileName());
                    // An existing file whose MD5 matches, compared case-insensitively, gets
                    // localPath set and is then dropped here, so nothing is saved or posted on
                    // that path; a missing or mismatching file goes on to download.
                    if (file.exists()) {
                        final String md5 = FileMD5.getMd5ByFile(file);
                        LogUtil.print("=========== start filter md5 " + x.md5);
                        boolean needDownload = !x.md5.equalsIgnoreCase(md5);
                        if (!needDownload) {
                            x.localPath = file.getAbsolutePath();
                        }
                        return needDownload;
                    }
                    LogUtil.print("=========== start filter not exist ");
                    return true;
                }).flatMap(x -> {
                    LogUtil.print("=========== start download " + x.md5);
                    final String dir = reactNativeHost.getVersionPathDir(x);
                    // Wraps the callback-based rxdownload4 task so flatMap waits for it: each
                    // Progress is forwarded to the bus, and only on completion is localPath set
                    // and the entity emitted. A download error becomes onError and restarts the
                    // chain.
                    return Observable.create((ObservableEmitter<VersionEntity> emitter) -> {
                        RxDownloadKt.download(new Task(x.url, x.getFileName(), x.getFileName(), dir)).subscribe(progress -> {
                            LiveEventBus.get().with("progress", Progress.class).post(progress);
                        }, error -> {
                            emitter.onError(error);
                        },()->{
                            x.localPath = dir + "/" + x.getFileName();
                            emitter.onNext(x);
                            emitter.onComplete();
                        });
                    });
                })
                .filter(x -> {
                    // Hashes the downloaded file again; a mismatch drops the entity without an
                    // error, so nothing is saved and no retry is made.
                    return FileMD5.getMd5ByFile(new File(x.localPath)).equalsIgnoreCase(x.md5);
                })
                .subscribe(x -> {
                    LogUtil.print("=========== reload ");
                    // apply() writes asynchronously; the saved JSON includes localPath and is what
                    // the equality filter and getJsFile read next time.
                    current.edit().putString(reactNativeHost.getConfigFileKey(), HttpUtils.gson.toJson(x)).apply();
                    upload(reactNativeHost, 0);
                    LiveEventBus.get().with("reload2", VersionEntity.class).post(x);

                }, e -> {
                    // Starts over from the HTTP request, because the chain cannot resume midway;
                    // the new attempt's Disposable is not kept.
                    getPackageJsonWithProgress(reactNativeHost,count+1);
                    LogUtil.print("===========error all " + e);
                });
    }

    /**
     * Same update chain as getPackageJsonWithProgress, but it downloads synchronously through
     * DownloadUtils, returns nothing and posts "reload" instead of "reload2". The same retry limit
     * applies: calls with count above 3 return immediately.
     */
    public static void getPackageJson(RNReactNativeHost reactNativeHost,int count) {
        if (count > 3) return;
        SharedPreferences current = reactNativeHost.getCurrentPreferences();
        Observable.create((ObservableEmitter<Response> emitter) -> {
            try {
                final UpgradeEntity entity = new UpgradeEntity(reactNativeHost.getAppKey(), reactNativeHost.getAppSecret(), reactNativeHost.getAppVersion());
                entity.appVersion = reactNativeHost.getAppVersion();
                String url = reactNativeHost.getHost() + "upgrade?" + reactNativeHost.getCommonParameter().getQueryString();
                LogUtil.print("=========== start download " + url + " " + HttpUtils.gson.toJson(entity));
                emitter.onNext(HttpUtils.post(url, entity).execute());
            } catch (IOException e) {
                emitter.onError(e);
            }
        }).subscribeOn(Schedulers.newThread())
                .filter(x -> x != null)
                .filter(PackageVersion::successfulOrClosed)
                .filter(x -> x.body() != null)
                .map(x -> x.body().string())
                .map(x -> {
                    LogUtil.print("=========== request " + x);
                    JsonResult<VersionEntity> result = HttpUtils.gson.fromJson(x, getType());
                    return result;
                })
                .filter(JsonResult::isOk)
                .map(x -> x.data)
                .filter(x -> {
                    final String json = current.getString(reactNativeHost.getConfigFileKey(), "");
                    LogUtil.print("===========json " + json);
                    if (!TextUtils.isEmpty(json)) {
                        final VersionEntity old = HttpUtils.gson.fromJson(json, VersionEntity.class);
                        return !x.equals(old);
                    }
                    return true;
                })
                .filter(x -> {
                    final String dir = reactNativeHost.getVersionPathDir(x);
                    if (!isInsideDir(dir, x.getFileName())) {
                        return false;
                    }
                    new File(dir).mkdirs();
                    final File file = new File(dir, x.getFileName());
                    if (file.exists()) {
                        final String md5 = FileMD5.getMd5ByFile(file);
                        LogUtil.print("=========== start filter md5 " + x.md5);
                        boolean needDownload = !x.md5.equalsIgnoreCase(md5);
                        if (!needDownload) {
                            x.localPath = file.getAbsolutePath();
                            // Posts here because returning false ends the chain for this entity,
                            // so the subscriber below never receives it.
                            LiveEventBus.get().with("reload", VersionEntity.class).post(x);
                        }
                        return needDownload;
                    }
                    LogUtil.print("=========== start filter not exist ");
                    return true;
                })
                .map(x -> {
                    LogUtil.print("=========== start download " + x.md5);
                    final String dir = reactNativeHost.getVersionPathDir(x);
                    // Runs on the chain's worker thread; the path DownloadUtils returns becomes
                    // localPath, which the next filter hashes.
                    x.localPath = DownloadUtils.downloadUrl(x.url, dir, x.getFileName());
                    LogUtil.print("=========== download " + x.localPath + " " + FileMD5.getMd5ByFile(new File(x.localPath)));
                    return x;
                })
                .filter(x -> {

                    return FileMD5.getMd5ByFile(new File(x.localPath)).equalsIgnoreCase(x.md5);
                })
                .subscribe(x -> {
                    LogUtil.print("=========== reload ");
                    current.edit().putString(reactNativeHost.getConfigFileKey(), HttpUtils.gson.toJson(x)).apply();
                    upload(reactNativeHost, 0);
                    LiveEventBus.get().with("reload", VersionEntity.class).post(x);

                }, e -> {
                    getPackageJson(reactNativeHost,count+1);
                    LogUtil.print("===========error all " + e);
                });
    }

    /**
     * The body is empty, so calling it changes no state.
     */
    public static void clear(RNReactNativeHost reactNativeHost) {
    }

    /**
     * Returns the entity saved by the last successful update when its file is still on disk and
     * inside its directory; otherwise it returns a fallback that carries only the main component
     * name.
     */
    public static VersionEntity getJsFile(RNReactNativeHost reactNativeHost) {
        final SharedPreferences current = reactNativeHost.getCurrentPreferences();
        {
            final String json = current.getString(reactNativeHost.getConfigFileKey(), "");
            if (!TextUtils.isEmpty(json)) {
                VersionEntity entity = HttpUtils.gson.fromJson(json, VersionEntity.class);
                // localPath is rebuilt from the current version directory string and the file name
                // rather than read from the stored JSON.
                entity.localPath = reactNativeHost.getVersionPathDir(entity) + entity.getFileName();
                if (isInsideDir(reactNativeHost.getVersionPathDir(entity), entity.getFileName()) && new File(entity.localPath).exists()) {
                    return entity;
                }
            }
        }
        return empty(reactNativeHost);
    }

    /**
     * Keeps a successful response; any other is closed here, since the chain drops it.
     */
    private static boolean successfulOrClosed(Response response) {
        if (!response.isSuccessful()) response.close();
        return response.isSuccessful();
    }

    /**
     * Resolves both paths canonically, so "." and ".." are removed before comparing, and requires
     * the target to start with the base plus a separator. For example, base /data/v1 accepts
     * /data/v1/a.js but rejects /data/v10/a.js and /data/a.js. Any IOException counts as outside.
     */
    private static boolean isInsideDir(String dir, String fileName) {
        try {
            final String basePath = new File(dir).getCanonicalPath();
            final String targetPath = new File(dir, fileName).getCanonicalPath();
            // Appending the separator stops a sibling directory that shares the prefix from
            // passing; a base that already ends in a separator, such as the root, is left as it
            // is.
            final String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private static Type getType() {
        // The anonymous TypeToken subclass keeps the generic arguments that erasure would
        // otherwise drop.
        return new TypeToken<JsonResult<VersionEntity>>() {
        }.getType();
    }

    private static VersionEntity empty(RNReactNativeHost reactNativeHost) {
        final VersionEntity entity = new VersionEntity();
        // Only name is set; every other field keeps its default, and localPath stays unset.
        entity.name = reactNativeHost.getMainComponentName();
        return entity;
    }

    /**
     * Sends the grayRegister POST asynchronously through OkHttp's enqueue. A network failure
     * resends it with count+1 until count exceeds 3, so a call with 0 makes at most four attempts.
     * Any response that arrives, including an error status, ends the retries and is closed.
     */
    private static void upload(RNReactNativeHost reactNativeHost, int count) {
        if (count > 3) return;
        // The version sent here comes from the common parameters, while the upgrade requests use
        // getAppVersion.
        HttpUtils.post(reactNativeHost.getHost() + "grayRegister?" + reactNativeHost.getCommonParameter().getQueryString(), new UpgradeEntity(reactNativeHost.getAppKey(), reactNativeHost.getAppSecret(), reactNativeHost.getCommonParameter().appVersion))
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        upload(reactNativeHost, count + 1);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        LogUtil.print("=======upload success");
                        response.close();
                    }
                });
    }
}
