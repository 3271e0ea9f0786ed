/*
 * Stand-in for the app's own account backend (part of StandInServer): sign-up (SignupStep5), the
 * registered-number lookup (Login), change password (AlreadyRegisterdActivity) and the privacy-policy
 * page (privacy_policy.html). Users are kept in memory with the md5 of their password; the other
 * endpoints read them. Every form must carry the bearer token.
 */
package standin;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import static standin.StandInServer.answer;
import static standin.StandInServer.digits;
import static standin.StandInServer.form;
import static standin.StandInServer.json;
import static standin.StandInServer.str;

public class AccountEndpoints {
    private static final List<JsonObject> users = new ArrayList<>();
    private static final String[] KEPT = {"email", "first_name", "last_name", "display_name", "gender", "country_code",
            "phone", "device_token", "device_type", "device_id", "latitude", "longitude"};

    static void register() {
        StandInServer.add("/signup", exchange -> json(exchange, signUp(form(exchange))));
        StandInServer.add("/registered_number", exchange -> json(exchange, registeredNumber(form(exchange))));
        StandInServer.add("/change_password", exchange -> json(exchange, changePassword(form(exchange))));
        StandInServer.add("/privacy_policy", exchange ->
                StandInServer.send(exchange, 200, "text/html; charset=utf-8", StandInServer.text("privacy_policy.html")));
    }

    /**
     * Signs up the user the form describes (SignupStep5's fields); a number already registered keeps
     * its user id and token and gets the new details (status 15). Tests call it to make another user.
     */
    public static synchronized String signUp(Map<String, String> form) {
        if (!StandInServer.authorized(form)) return answer(0, "Unauthorized request", null);
        for (String field : new String[]{"email", "password", "first_name", "country_code", "phone"}) {
            if (form.getOrDefault(field, "").isEmpty()) return answer(0, "Please enter " + field.replace('_', ' '), null);
        }
        JsonObject user = byNumber(form.get("country_code") + form.get("phone"));
        int status = user == null ? 1 : 15;
        if (user == null) {
            user = new JsonObject();
            user.addProperty("user_id", String.valueOf(users.size() + 1));
            user.addProperty("user_token", UUID.randomUUID().toString());
            users.add(user);
        }
        for (String field : KEPT) user.addProperty(field, form.getOrDefault(field, ""));
        user.addProperty("password", md5(form.get("password")));
        user.addProperty("timezone", form.getOrDefault("timezone", TimeZone.getDefault().getID()));
        user.addProperty("profile_pic", "");
        JsonObject info = new JsonObject();
        info.addProperty("userId", str(user, "user_id"));
        info.addProperty("email", str(user, "email"));
        info.addProperty("password", str(user, "password"));
        info.addProperty("firstName", str(user, "first_name"));
        info.addProperty("lastName", str(user, "last_name"));
        info.addProperty("gender", str(user, "gender"));
        info.addProperty("countryCode", str(user, "country_code"));
        info.addProperty("phone", str(user, "phone"));
        info.addProperty("deviceToken", str(user, "device_token"));
        info.addProperty("userToken", str(user, "user_token"));
        info.addProperty("displayName", str(user, "display_name"));
        info.addProperty("profilePic", str(user, "profile_pic"));
        return answer(status, status == 1 ? "Signed up" : "Already registered: details updated", info);
    }

    /** Status 1 with the user's profile when country_code + phone is registered, 0 when not, 2 on a bad form. */
    static synchronized String registeredNumber(Map<String, String> form) {
        if (!StandInServer.authorized(form)) return answer(2, "Unauthorized request", null);
        if (form.getOrDefault("country_code", "").isEmpty() || form.getOrDefault("phone", "").isEmpty()) {
            return answer(2, "Please enter country code and phone", null);
        }
        JsonObject user = byNumber(form.get("country_code") + form.get("phone"));
        if (user == null) return answer(0, "Not registered", null);
        JsonObject info = new JsonObject();
        info.addProperty("profile", str(user, "profile_pic"));
        info.addProperty("firstname", str(user, "first_name"));
        info.addProperty("lastname", str(user, "last_name"));
        info.addProperty("username", str(user, "display_name"));
        info.addProperty("email", str(user, "email"));
        info.addProperty("userid", str(user, "user_id"));
        info.addProperty("countrycode", str(user, "country_code"));
        info.addProperty("phone", str(user, "phone"));
        info.addProperty("usertoken", str(user, "user_token"));
        info.addProperty("devicetoken", str(user, "device_token"));
        info.addProperty("timezone", str(user, "timezone"));
        info.addProperty("password", str(user, "password"));
        info.addProperty("gender", str(user, "gender"));
        return answer(1, "Registered", info);
    }

    /** Status 1 when changed; 2 when user_id, user_token or current_password (the md5) do not match; 0 on a bad form. */
    static synchronized String changePassword(Map<String, String> form) {
        if (!StandInServer.authorized(form)) return answer(0, "Unauthorized request", null);
        if (form.getOrDefault("new_password", "").isEmpty()) return answer(0, "Please enter new password", null);
        JsonObject user = session(form.get("user_id"), form.get("user_token"));
        if (user == null || !str(user, "password").equals(form.get("current_password"))) {
            return answer(2, "Your session is invalid. Please sign in again.", null);
        }
        user.addProperty("password", md5(form.get("new_password")));
        return answer(1, "Password changed", null);
    }

    /** The user with that user id and token, or null. */
    static synchronized JsonObject session(String userId, String userToken) {
        JsonObject user = byId(userId);
        return user != null && str(user, "user_token").equals(userToken) ? user : null;
    }

    static synchronized JsonObject byId(String userId) {
        for (JsonObject user : users) if (str(user, "user_id").equals(userId)) return user;
        return null;
    }

    /** The user whose country code and phone make this number (compared as digits), or null. */
    static synchronized JsonObject byNumber(String number) {
        for (JsonObject user : users) {
            if (digits(str(user, "country_code") + str(user, "phone")).equals(digits(number))) return user;
        }
        return null;
    }

    static synchronized List<JsonObject> users() {
        return new ArrayList<>(users);
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
