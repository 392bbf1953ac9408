// Stand-in for the bundle release server (…/emas/openapi/release/), see README, stubs/. It
// serves on this machine's loopback the bundles it is given, one per app key: "upgrade" answers
// name, version, the MD5 taken from the file when it was published and the url to download it
// from here, and refuses an unknown app key; "grayRegister" records the app key; "files/" serves
// the files.
package release;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.codec.digest.DigestUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReleaseServer {
    private static final String PATH = "/emas/openapi/release/";
    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final Map<String, JsonObject> releases = new ConcurrentHashMap<>();
    private final Map<String, File> files = new ConcurrentHashMap<>();
    private final List<String> grayRegistered = new CopyOnWriteArrayList<>();

    public ReleaseServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    /**
     * The base url of the release API, for the setting "reactlib.host".
     */
    public String getHost() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + PATH;
    }

    /**
     * Publishes bundle as the release of appKey; its MD5 is taken now.
     */
    public void publish(String appKey, String name, String version, File bundle) throws IOException {
        JsonObject release = new JsonObject();
        release.addProperty("name", name);
        release.addProperty("version", version);
        try (InputStream in = Files.newInputStream(bundle.toPath())) {
            release.addProperty("md5", DigestUtils.md5Hex(in));
        }
        release.addProperty("url", getHost() + "files/" + appKey + "/" + bundle.getName());
        releases.put(appKey, release);
        files.put(appKey + "/" + bundle.getName(), bundle);
    }

    public List<String> getGrayRegistered() {
        return grayRegistered;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath().substring(PATH.length());
        if (path.startsWith("files/")) {
            File file = files.get(path.substring("files/".length()));
            if (file == null) {
                answer(exchange, 404, "{\"code\":404,\"msg\":\"no such file\"}".getBytes(StandardCharsets.UTF_8));
            } else {
                answer(exchange, 200, Files.readAllBytes(file.toPath()));
            }
            return;
        }
        JsonObject request = GSON.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        String appKey = request == null || !request.has("appKey") ? null : request.get("appKey").getAsString();
        JsonObject release = appKey == null ? null : releases.get(appKey);
        JsonObject result = new JsonObject();
        if (release == null) {
            result.addProperty("code", 403);
            result.addProperty("msg", "unknown app key");
        } else if (path.equals("upgrade")) {
            result.addProperty("code", 200);
            result.add("data", release);
        } else if (path.equals("grayRegister")) {
            grayRegistered.add(appKey);
            result.addProperty("code", 200);
        } else {
            result.addProperty("code", 404);
            result.addProperty("msg", "no such call");
        }
        answer(exchange, result.get("code").getAsInt(), GSON.toJson(result).getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
