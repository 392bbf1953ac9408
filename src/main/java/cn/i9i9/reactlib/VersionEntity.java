package cn.i9i9.reactlib;

import android.net.Uri;

import java.util.Objects;

/**
 * A bundle release as the server sends it; localPath is where it lies on this device.
 */
public class VersionEntity {
    public String name;
    public String version;
    public String md5;
    public String url;
    public String localPath;

    public String getFileName() {
        return Uri.parse(url).getLastPathSegment();
    }

    /**
     * Equal when the server sent the same release; localPath is left out.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof VersionEntity)) {
            return false;
        }
        VersionEntity that = (VersionEntity) o;
        return Objects.equals(name, that.name) && Objects.equals(version, that.version)
                && Objects.equals(md5, that.md5) && Objects.equals(url, that.url);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, version, md5, url);
    }
}
