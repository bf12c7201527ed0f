// Stand-in for the ad server behind AdsProvider.ADS_URL, an ad service that is not rebuilt. It
// listens on this machine's loopback address and answers the POST "tag=package&package=<name>"
// with the admob_detail JSON that AdsProvider.parseSetId reads: the ids set here for that package,
// or an empty admob_detail for a package it does not know. The system property vcleaner.ads.url
// points the app at getUrl().
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdServer implements HttpHandler {

    private final HttpServer mServer;
    private final Map<String, JSONObject> mIds = new ConcurrentHashMap<>();

    public AdServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/admob_apps_ids/get_admob_id.php", this);
        mServer.start();
    }

    public String getUrl() {
        return "http://" + mServer.getAddress().getAddress().getHostAddress() + ":"
                + mServer.getAddress().getPort() + "/admob_apps_ids/get_admob_id.php";
    }

    public void setIds(String packageName, JSONObject ids) {
        mIds.put(packageName, ids);
    }

    public void stop() {
        mServer.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(exchange.getRequestBody());
        JSONArray detail = new JSONArray();
        String tag = form.get("tag");
        JSONObject ids = tag == null || form.get(tag) == null ? null : mIds.get(form.get(tag));
        if (ids != null) {
            detail.put(ids);
        }
        byte[] body;
        try {
            body = new JSONObject().put("admob_detail", detail).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
