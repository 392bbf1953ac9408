/*
 * Provides a React Native module named "RNGlobal" that does RSA with PKCS#1 padding. It encrypts
 * with a Base64 X.509 public key and decrypts with a Base64 PKCS#8 private key, and both the keys
 * and the ciphertext cross the bridge as Base64 text. Failures reject the promise with the caught
 * exception.
 */
package cn.i9i9.reactlib;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Hashtable;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;

public class RNGlobalModule extends ReactContextBaseJavaModule {

    public RNGlobalModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript reaches this module as NativeModules.RNGlobal.
        return "RNGlobal";
    }

    @ReactMethod
    public void exit(Callback successCallback, Callback errorCallback) {

    }

    @ReactMethod
    public void getGlobal(Callback successCallback, Callback errorCallback) {

    }

    @ReactMethod
    public void encrypt(String data, String key, Promise promise) {
        try {
            // The key string is Base64 of a DER X.509 SubjectPublicKeyInfo, i.e. the body of a PEM
            // public key without its header and footer lines.
            byte[] keyByte = Base64.decodeBase64(key);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(keyByte);
            RSAPublicKey publicKey = (RSAPublicKey) keyFactory.generatePublic(x509EncodedKeySpec);
            Cipher cipher =  Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // PKCS#1 v1.5 padding takes 11 bytes, so a 2048-bit key (256 bytes) accepts at most
            // 245 bytes of UTF-8 data; longer input throws and the promise is rejected.
            byte[] doFinal = cipher.doFinal(data.getBytes("UTF-8"));
            String base = Base64.encodeBase64String(doFinal);
            promise.resolve(base);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void decrypt(String value, String key, Promise promise) {
        try {
            // value is Base64 ciphertext in the form encrypt produces; key is Base64 of a PKCS#8
            // private key.
            byte[] inputByte = Base64.decodeBase64(value.getBytes("UTF-8"));
            byte[] keyByte = Base64.decodeBase64(key);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyByte);
            RSAPrivateKey privateKey = (RSAPrivateKey) keyFactory.generatePrivate(pkcs8KeySpec);
            Cipher cipher =  Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            // new String without a charset uses the platform default, which is UTF-8 on Android,
            // matching the UTF-8 bytes encrypt uses.
            String result = new String(cipher.doFinal(inputByte));
            promise.resolve(result);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    @SuppressLint("CheckResult")
    public void exitPromise(Promise promise) {
        promise.reject(new RuntimeException());
    }


    @ReactMethod
    public void globalPromise(Promise promise) {
        promise.reject(new RuntimeException());
    }

    @ReactMethod
    public void md5(String path, Promise promise) {
        promise.reject(new RuntimeException());
    }

    /**
     * Same steps as the decoder in RNDeviceInfoModule: a bounds-only pass, a sample size of height
     * divided by 400 (at least 1), a full decode, then ZXing over the ARGB pixels; it returns null
     * when nothing is decoded.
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

        // If the full decode returns null, this line throws, and no catch inside this method
        // handles it.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);//获取ARGB数据集

        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);//注意参数
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        MultiFormatReader reader = new MultiFormatReader();
        Result result = null;
        try {
            result = reader.decode(binaryBitmap, hints);
        } catch (Exception e) {
        }
        return result;
    }

}
