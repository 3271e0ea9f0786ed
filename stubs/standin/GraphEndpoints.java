/*
 * Stand-in for the Facebook Graph API (part of StandInServer), as the Facebook SDK stand-in asks it:
 * GET /graph/<path>?access_token=...&fields=...&limit=...&after=... . It answers /me, /me/friends and
 * /me/invitable_friends from facebook_friends.json: {"me": person, "friends": [person...],
 * "invitable_friends": [person...]}, a person being id, name, first_name, last_name, gender, email and
 * picture (a picture address). A run or test gives it other friends with load(json).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

import static standin.StandInServer.address;
import static standin.StandInServer.str;

public class GraphEndpoints {
    private static JsonObject data;

    static void register() throws IOException {
        data = StandInServer.dataFile("facebook_friends.json").getAsJsonObject();
        StandInServer.add("/graph", GraphEndpoints::answer);
    }

    /** Replaces the Facebook data with this JSON text, shaped as facebook_friends.json. */
    public static synchronized void load(String json) {
        data = StandInServer.parse(json).getAsJsonObject();
    }

    private static synchronized void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = StandInServer.form(exchange);
        String path = exchange.getRequestURI().getPath().substring("/graph".length());
        String fields = query.getOrDefault("fields", "id,name");
        // Any non-empty token is accepted here; the Graph API also checks that the token is valid.
        if (query.getOrDefault("access_token", "").isEmpty()) {
            error(exchange, 400, "An active access token must be used to query information about the current user.");
        } else if (path.equals("/me")) {
            StandInServer.json(exchange, person(data.getAsJsonObject("me"), fields).toString());
        } else if (path.equals("/me/friends") || path.equals("/me/invitable_friends")) {
            String list = path.substring(4);
            JsonArray all = data.has(list) ? data.getAsJsonArray(list) : new JsonArray();
            int from = Integer.parseInt(query.getOrDefault("after", "0"));
            int to = Math.min(all.size(), from + Integer.parseInt(query.getOrDefault("limit", "25")));
            JsonArray page = new JsonArray();
            for (int i = from; i < to; i++) page.add(person(all.get(i).getAsJsonObject(), fields));
            JsonObject cursors = new JsonObject();
            // Cursors here are plain list offsets, so a first page of 25 gives before=0 and
            // after=25, unlike the Graph API's opaque cursor strings.
            cursors.addProperty("before", String.valueOf(from));
            cursors.addProperty("after", String.valueOf(to));
            JsonObject paging = new JsonObject();
            paging.add("cursors", cursors);
            if (to < all.size()) {
                paging.addProperty("next", System.getProperty("api.base.url") + "/graph" + path + "?access_token="
                        + query.get("access_token") + "&fields=" + fields + "&limit=" + (to - from) + "&after=" + to);
            }
            JsonObject answer = new JsonObject();
            answer.add("data", page);
            answer.add("paging", paging);
            StandInServer.json(exchange, answer.toString());
        } else {
            error(exchange, 404, "Unknown path components: " + path);
        }
    }

    /** The person's id and the asked-for fields that it has; the picture as {"data": {"url": ...}}. */
    private static JsonObject person(JsonObject person, String fields) {
        JsonObject result = new JsonObject();
        for (String field : ("id," + fields).split(",")) {
            field = field.trim();
            // A field with modifiers such as picture.type(large) matches no key and is dropped
            // here, where the Graph API expands it.
            if (!person.has(field)) continue;
            if (field.equals("picture")) {
                JsonObject picture = new JsonObject();
                picture.addProperty("url", address(str(person, "picture")));
                picture.addProperty("is_silhouette", false);
                JsonObject wrapper = new JsonObject();
                wrapper.add("data", picture);
                result.add("picture", wrapper);
            } else {
                result.add(field, person.get(field));
            }
        }
        return result;
    }

    private static void error(HttpExchange exchange, int code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        error.addProperty("type", "OAuthException");
        error.addProperty("code", 2500);
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        StandInServer.send(exchange, code, "application/json", answer.toString());
    }
}
