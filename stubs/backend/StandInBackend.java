/*
 * Stand-in for the app's own backend, which can't be had here: a local HTTP server on 127.0.0.1 that
 * computes each answer from its JSON data (sample.json beside this file) and the request, and serves
 * the placeholder images that its data names from the data file's folder.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import config.ApiEndpoints;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInBackend {
    private final File dataFile;
    private final Map<String, String> userIds = new HashMap<>();
    private String baseUrl;
    public JSONObject data;

    public StandInBackend(File dataFile) throws IOException, JSONException {
        this.dataFile = dataFile;
        load();
    }

    /**
     * Reads the data file again, dropping every change made since.
     */
    public void load() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Starts on the port (0: a free one) and returns the base URL.
     */
    public String start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return baseUrl;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body;
        int status = 200;
        try {
            if (path.startsWith("images/")) {
                body = Files.readAllBytes(new File(dataFile.getParentFile(), path.substring(7)).toPath());
            } else {
                Map<String, String> form = new HashMap<>();
                for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                    String[] pair = field.split("=", 2);
                    form.put(URLDecoder.decode(pair[0], "UTF-8"), pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "");
                }
                body = answer(path, exchange.getRequestHeaders().getFirst("app_token"),
                        exchange.getRequestHeaders().getFirst("app_package"), form).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 404;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object answer(String path, String token, String appPackage, Map<String, String> form) throws JSONException {
        if (path.equals(ApiEndpoints.GAME_LIST)) {
            JSONArray games = new JSONArray(data.getJSONArray("games").toString());
            for (int i = 0; i < games.length(); i++) {
                imageUrl(games.getJSONObject(i));
            }
            return games;
        }
        JSONObject answer = new JSONObject();
        if (!data.getString("app_token").equals(token) || !data.getString("app_package").equals(appPackage)) {
            return answer.put("result", false).put("code", 500).put("message", "Unknown app");
        }
        if (path.equals(ApiEndpoints.POST_VIEW)) {
            JSONObject post = findPost(form.get("post_id"));
            post.put("view_count", post.getInt("view_count") + 1);
            return answer.put("result", true);
        }
        if (!path.equals(ApiEndpoints.POST_LIST)) {
            throw new JSONException("No such call: " + path);
        }
        if (data.has("maintenance")) {
            return imageUrl(new JSONObject(data.getJSONObject("maintenance").toString()).put("result", false).put("code", 503));
        }
        if (Integer.parseInt(form.get("app_version")) < data.optInt("min_app_version")) {
            return answer.put("result", false).put("code", 204).put("message", data.getString("update_message"))
                    .put("package_name", data.getString("package_name")).put("download_url", data.getString("download_url"));
        }
        if (data.has("moved_app")) {
            JSONObject moved = data.getJSONObject("moved_app");
            return answer.put("result", false).put("code", 404).put("download_url", moved.getString("download_url"))
                    .put("data", new JSONObject().put("title", moved.getString("title"))
                            .put("message", moved.getString("message")).put("package_name", moved.getString("package_name")));
        }
        if (!userIds.containsKey(form.get("device_id"))) {
            userIds.put(form.get("device_id"), String.valueOf(userIds.size() + 1));
        }
        answer.put("result", true).put("user_id", userIds.get(form.get("device_id")))
                .put("package_name", data.getString("package_name")).put("download_url", data.getString("download_url"));
        for (String key : new String[]{"fb_ads", "gl_ads", "is_claim"}) {
            answer.putOpt(key, data.opt(key));
        }
        if (data.has("my_ads")) {
            answer.put("my_ads", imageUrl(new JSONObject(data.getJSONObject("my_ads").toString())));
        }
        JSONArray posts = data.getJSONObject("posts").optJSONArray(form.get("game_id"));
        return answer.put("data", posts == null ? new JSONArray() : posts);
    }

    private JSONObject findPost(String postId) throws JSONException {
        JSONObject posts = data.getJSONObject("posts");
        for (java.util.Iterator<String> games = posts.keys(); games.hasNext(); ) {
            JSONArray gamePosts = posts.getJSONArray(games.next());
            for (int i = 0; i < gamePosts.length(); i++) {
                if (gamePosts.getJSONObject(i).getString("post_id").equals(postId)) {
                    return gamePosts.getJSONObject(i);
                }
            }
        }
        throw new JSONException("No post " + postId);
    }

    /**
     * Turns the object's image file name into the URL this server serves it under.
     */
    private JSONObject imageUrl(JSONObject object) throws JSONException {
        return object.put("image", baseUrl + "images/" + object.getString("image"));
    }
}
