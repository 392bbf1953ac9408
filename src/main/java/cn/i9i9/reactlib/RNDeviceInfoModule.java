/*
 * Provides a React Native module named "RNDeviceInfos" that exposes app constants and
 * promise-based helpers. The helpers signal that JavaScript has loaded, read a device id, start
 * ReactActivity with string extras, hex-encode AES output, close the current activity, presign an
 * object storage URL and decode a barcode from an image file. Each promise method except appLoad
 * wraps its work in a try block that catches every Exception and rejects the promise, so those
 * failures reach JavaScript as rejections.
 */
package cn.i9i9.reactlib;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.i9i9.model.LiveEventBus;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.ObjectURLPresigner;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.ut.device.UTDevice;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class RNDeviceInfoModule extends ReactContextBaseJavaModule {
    public RNDeviceInfoModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @NonNull
    @Override
    public String getName() {
        // JavaScript reaches this module as NativeModules.RNDeviceInfos.
        return "RNDeviceInfos";
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        // Posts "jsLoaded" each time the constants are built, the same signal that appLoad sends.
        LiveEventBus.get().with("jsLoaded", String.class).post("jsLoaded");
        final Map<String, Object> constants = new HashMap<>();
        final ReactApplicationContext app = getReactApplicationContext();
        CommonParameter parameter = new CommonParameter(app);
        constants.put("debug", LogUtil.DEBUG ? "debug" : "release");
        // deviceId and mac are always empty strings here; a device id is available through
        // getDeviceId instead.
        constants.put("deviceId", "");
        // Null or empty values become "", so JavaScript always receives a string.
        constants.put("appVersion", TextUtils.isEmpty(parameter.appVersion) ? "" : parameter.appVersion);
        constants.put("mac", "");
        constants.put("osVersion", TextUtils.isEmpty(parameter.osVersion) ? "" : parameter.osVersion);
        return constants;
    }

    @ReactMethod
    public void appLoad(Promise promise) {
        // Lets JavaScript signal that it has loaded; the promise resolves with an empty string.
        LiveEventBus.get().with("jsLoaded", String.class).post("jsLoaded");
        promise.resolve("");
    }

    @ReactMethod
    public void getDeviceId(Promise promise) {
        try {
            String deviceId = UTDevice.getUtdid(getReactApplicationContext());
            promise.resolve(deviceId);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void startRN(ReadableMap readableMap, Promise promise) {
        try {

            final Bundle bundle = new Bundle();

            // Uses the current activity as the context when there is one, otherwise the
            // application context; FLAG_ACTIVITY_NEW_TASK lets the launch go through the
            // application context that startActivity is called on.
            Intent intent = new Intent((getCurrentActivity() == null ? getReactApplicationContext() : getCurrentActivity()), ReactActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            final ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
            while (iterator.hasNextKey()) {
                String key = iterator.nextKey();
                // Every value is read with getString and stored as a string extra.
                bundle.putString(key, readableMap.getString(key));
            }
            intent.putExtras(bundle);
            getReactApplicationContext().startActivity(intent);
            promise.resolve("");
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void AES(ReadableMap readableMap, Promise promise) {
        try {

            String rawData = readableMap.getString("data");
            String key = readableMap.getString("key");
            String iv = readableMap.getString("iv");

            StringBuffer sb = new StringBuffer("");

            // AesCryptographer decides mode and padding; this method only hex-encodes the bytes it
            // returns.
            byte[] b = new AesCryptographer().encrypt(rawData, key, iv);
            for (int n = 0; n < b.length; n++) {
                // Turns each signed byte into 0 to 255 and pads it to two digits: byte -1 becomes
                // 255 and prints "ff", and byte 10 prints "0a", so the output is twice as many
                // characters as there are bytes.
                int v = b[n];
                if (v < 0) {
                    v += 256;
                }
                if (v < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(v));
            }

            promise.resolve(sb.toString());
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void dismiss(Promise promise) {
        try {
            // A null current activity throws NullPointerException here, which the catch turns into
            // a rejection.
            getCurrentActivity().finish();
            promise.resolve("");
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void ossPrivateUrl(String objectKey, String accessKeyId, String accessKeySecret, String securityToken, String bucketName, String endpoint, Promise promise) {
        try {
            endpoint = "https://" + endpoint;
            ObjectURLPresigner objectURLPresigner = new ObjectURLPresigner(URI.create(endpoint), new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken), new ClientConfiguration());
            // The signed URL is valid for 60 * 60 = 3600 seconds, one hour.
            String url = objectURLPresigner.presignConstrainedURL(bucketName, objectKey, 60 * 60);
            promise.resolve(url);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void readerBarcode(String path, Promise promise) {
        try {
            File file = new File(path);
            // A missing file and an image with no readable code both reject with
            // NullPointerException, so JavaScript cannot tell them apart by error type.
            if (file.exists()) {
                Result result = parseQRCodeBitmap(path);
                if (result != null && !TextUtils.isEmpty(result.getText())) {
                    promise.resolve(result.getText());
                } else {
                    //没有数据
                    promise.reject(new NullPointerException());
                }
            } else {
                //没有数据
                promise.reject(new NullPointerException());
            }
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    /**
     * Decodes the image at reduced size, then runs ZXing's multi-format reader over its pixels and
     * returns null when nothing is decoded. For example, a 1000-pixel-tall image gives
     * inSampleSize 1000 / 400 = 2, and any image under 400 pixels tall keeps 1.
     */
    private Result parseQRCodeBitmap(String bitmapPath) {
        //解析转换类型UTF-8
        Hashtable<DecodeHintType, String> hints = new Hashtable<>();
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        //获取到待解析的图片
        BitmapFactory.Options options = new BitmapFactory.Options();
        //如果我们把inJustDecodeBounds设为true，那么BitmapFactory.decodeFile(String path, Options opt)；并不会真的返回一个Bitmap给你 ，它仅仅会把它的宽，高取回来给你
        options.inJustDecodeBounds = true;
        //此处解析bitmap并不会把图片加载到内存中，仅仅是把图片宽高等属性解析出来了
        //这里的bitmap是个空
        Bitmap bitmap = BitmapFactory.decodeFile(bitmapPath, options);
        options.inSampleSize = options.outHeight / 400;
        if (options.inSampleSize <= 0) {
            options.inSampleSize = 1;//防止其值小于或等于0
        }
        /**重新读入图片，这次就把图片加载到内存中**/
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(bitmapPath, options);

        // If the full decode returns null, this throws, and readerBarcode's catch turns it into a
        // rejection.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);//获取ARGB数据集

        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);//注意参数
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        MultiFormatReader reader = new MultiFormatReader();
        Result result = null;
        try {
            // Any decode exception is swallowed, leaving result null.
            result = reader.decode(binaryBitmap, hints);
        } catch (Exception e) {
        }
        return result;
    }
}
