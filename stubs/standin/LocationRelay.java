/*
 * Stand-in for the location-sharing relay and its push service (part of StandInServer).
 * Socket: a plain TCP socket beside the HTTP server, on the same host; GET /socket answers its port as
 * plain text. It carries one JSON object a line: the app (LocationSocketManager) sends events
 * {"en": event, "UserID", "UserToken", ...} and gets one reply line for each:
 * {"en", "status_code", "msg", "info"}, status_code 1 = done, 0 = the UserID/UserToken session is
 * invalid, 2 = a wrong or missing field. Events and their info:
 * - update_onesignalid (UserOneSignalID: this install's push id). The first one of a user sends NEW_JOIN
 *   pushes both ways between that user and every other user with a push id.
 * - user_block / user_favorite (OtherUserID): each toggles; info {UserID: the other, Blocked / Favorite: 1 or 0}.
 * - change_location_permission (OtherUserID, Permission): info {UserID: the other, Permission}.
 * - loc_req / location_req_response (OtherUserOneSignalID, message, flag, Latitude, Longitude): a push to
 *   the install with that push id, dropped when its user blocked the sender; a location sent is kept as
 *   the sender's last one. info {UserID: the other, Delivered: true or false}.
 * Pushes: POST /push takes the same fields as a form (NotificationSender); GET /push?id=<push id> hands
 * that install its queued pushes and empties its queue: {"status_code": 1, "pushes": [{"notificationID",
 * "contents", "additionalData": {type, UserID, UserName, name, UserMobileNo, UserCountryCode,
 * UserOneSignalID, message, and flag, Latitude, Longitude as sent}}]}.
 * Tests play another user with event(json), pushes(pushId) and user(userId).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static standin.StandInServer.reply;
import static standin.StandInServer.str;

public class LocationRelay {
    private static final Map<String, JsonArray> queues = new HashMap<>();

    static void register() throws IOException {
        ServerSocket serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        String port = String.valueOf(serverSocket.getLocalPort());
        daemon(() -> {
            try {
                while (true) {
                    Socket socket = serverSocket.accept();
                    daemon(() -> serve(socket));
                }
            } catch (IOException e) {
                System.err.println("Location relay socket closed: " + e);
            }
        });
        StandInServer.add("/socket", exchange -> StandInServer.send(exchange, 200, "text/plain", port));
        StandInServer.add("/push", exchange -> {
            Map<String, String> form = StandInServer.form(exchange);
            if (exchange.getRequestMethod().equals("GET")) {
                StandInServer.json(exchange, pushes(form.get("id")));
            } else {
                JsonObject event = new JsonObject();
                form.forEach(event::addProperty);
                StandInServer.json(exchange, handle(event).toString());
            }
        });
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        thread.start();
    }

    private static void serve(Socket socket) {
        try (Socket connection = socket;
             BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
             PrintWriter out = new PrintWriter(new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8), true)) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.trim().isEmpty()) out.println(event(line));
            }
        } catch (IOException e) {
            System.err.println("Location relay connection ended: " + e);
        }
    }

    /** Handles one event line as if a user's socket sent it, and returns the reply line. */
    public static String event(String json) {
        JsonElement event;
        try {
            event = StandInServer.parse(json);
        } catch (RuntimeException e) {
            event = null;
        }
        return event != null && event.isJsonObject() ? handle(event.getAsJsonObject()).toString()
                : reply(2, "Not a JSON object").toString();
    }

    /** Takes the pushes queued for the install with this push id, as GET /push answers them. */
    public static synchronized String pushes(String pushId) {
        JsonArray pushes = queues.remove(pushId);
        JsonObject answer = reply(1, "OK");
        answer.add("pushes", pushes == null ? new JsonArray() : pushes);
        return answer.toString();
    }

    /** What the server keeps of a user: the sign-up details, push id, Blocked, Favorite, Permission, Location. */
    public static synchronized String user(String userId) {
        return String.valueOf(AccountEndpoints.byId(userId));
    }

    private static synchronized JsonObject handle(JsonObject event) {
        String en = str(event, "en");
        JsonObject user = AccountEndpoints.session(str(event, "UserID"), str(event, "UserToken"));
        JsonObject answer = user == null ? reply(0, "Invalid session. Please log in again.") : act(user, en, event);
        answer.addProperty("en", en);
        return answer;
    }

    private static JsonObject act(JsonObject user, String en, JsonObject event) {
        JsonObject info = new JsonObject();
        String otherId = str(event, "OtherUserID");
        JsonObject other = AccountEndpoints.byId(otherId);
        switch (en) {
            case "update_onesignalid":
                String pushId = str(event, "UserOneSignalID");
                if (pushId.isEmpty()) return reply(2, "Please send UserOneSignalID");
                boolean joined = !user.has("UserOneSignalID");
                user.addProperty("UserOneSignalID", pushId);
                for (JsonObject member : AccountEndpoints.users()) {
                    if (!joined || member == user || !member.has("UserOneSignalID")) continue;
                    queue(str(member, "UserOneSignalID"), about(user, "new_join", "{} joined."));
                    queue(pushId, about(member, "new_join", "{} joined."));
                }
                info.addProperty("UserID", str(user, "user_id"));
                info.addProperty("UserOneSignalID", pushId);
                break;
            case "user_block":
            case "user_favorite":
                if (other == null) return reply(2, "No such user: " + otherId);
                String key = en.equals("user_block") ? "Blocked" : "Favorite";
                if (!user.has(key)) user.add(key, new JsonArray());
                boolean on = !user.getAsJsonArray(key).remove(new JsonPrimitive(otherId));
                if (on) user.getAsJsonArray(key).add(otherId);
                info.addProperty("UserID", otherId);
                info.addProperty(key, on ? 1 : 0);
                break;
            case "change_location_permission":
                if (other == null || !event.has("Permission")) return reply(2, "Please send OtherUserID and Permission");
                if (!user.has("Permission")) user.add("Permission", new JsonObject());
                user.getAsJsonObject("Permission").add(otherId, event.get("Permission"));
                info.addProperty("UserID", otherId);
                info.add("Permission", event.get("Permission"));
                break;
            case "loc_req":
            case "location_req_response":
                String target = str(event, "OtherUserOneSignalID");
                JsonObject to = null;
                for (JsonObject member : AccountEndpoints.users()) if (str(member, "UserOneSignalID").equals(target)) to = member;
                if (to == null || target.isEmpty()) return reply(2, "No install with push id " + target);
                JsonObject data = about(user, en, str(event, "message"));
                if (event.has("flag")) data.addProperty("flag", event.get("flag").getAsBoolean());
                if (event.has("Latitude") && event.has("Longitude")) {
                    data.add("Latitude", event.get("Latitude"));
                    data.add("Longitude", event.get("Longitude"));
                    JsonObject location = new JsonObject();
                    location.add("Latitude", event.get("Latitude"));
                    location.add("Longitude", event.get("Longitude"));
                    location.addProperty("Time", System.currentTimeMillis());
                    user.add("Location", location);
                }
                boolean delivered = !to.has("Blocked") || !to.getAsJsonArray("Blocked").contains(new JsonPrimitive(str(user, "user_id")));
                if (delivered) queue(target, data);
                info.addProperty("UserID", str(to, "user_id"));
                info.addProperty("Delivered", delivered);
                break;
            default:
                return reply(2, "Unknown event: " + en);
        }
        JsonObject answer = reply(1, "OK");
        answer.add("info", info);
        return answer;
    }

    /** A push's data about its sender. */
    private static JsonObject about(JsonObject sender, String type, String message) {
        String name = (str(sender, "first_name") + " " + str(sender, "last_name")).trim();
        JsonObject data = new JsonObject();
        data.addProperty("type", type);
        data.addProperty("UserID", str(sender, "user_id"));
        data.addProperty("UserName", name);
        data.addProperty("name", name);
        data.addProperty("UserMobileNo", str(sender, "phone"));
        data.addProperty("UserCountryCode", str(sender, "country_code"));
        data.addProperty("UserOneSignalID", str(sender, "UserOneSignalID"));
        data.addProperty("message", message);
        return data;
    }

    private static void queue(String pushId, JsonObject data) {
        JsonObject push = new JsonObject();
        push.addProperty("notificationID", UUID.randomUUID().toString());
        push.addProperty("contents", str(data, "message").replace("{}", str(data, "UserName")));
        push.add("additionalData", data);
        queues.computeIfAbsent(pushId, id -> new JsonArray()).add(push);
    }
}
