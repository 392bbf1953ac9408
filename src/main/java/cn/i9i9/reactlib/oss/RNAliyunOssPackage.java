package cn.i9i9.reactlib.oss;

import com.facebook.react.ReactPackage;

/**
 * The OSS package: no module of it is known, so it adds none.
 */
public class RNAliyunOssPackage implements ReactPackage {
}
