/*
 * Holds the shared Gson and OkHttp client and builds JSON POST calls from any object.
 */
package cn.i9i9.reactlib;

import com.google.gson.Gson;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpUtils {
    public static final Gson gson = new Gson();
    static final OkHttpClient client = new OkHttpClient();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * A call that POSTs body as JSON to url.
     */
    public static Call post(String url, Object body) {
        // The Call is returned unexecuted; the caller chooses execute or enqueue and must close
        // the response.
        return client.newCall(new Request.Builder()
                .url(url)
                .post(RequestBody.create(JSON, gson.toJson(body)))
                .build());
    }
}
