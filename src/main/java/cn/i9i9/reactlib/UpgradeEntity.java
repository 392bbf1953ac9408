/*
 * Carries an app key, secret and app version as public fields, all set by the constructor.
 */
package cn.i9i9.reactlib;

public class UpgradeEntity {
    public String appKey;
    public String appSecret;
    public String appVersion;

    public UpgradeEntity(String appKey, String appSecret, String appVersion) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.appVersion = appVersion;
    }
}
