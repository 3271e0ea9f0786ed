/*
 * Stand-in for the app's own lookup backend and the two outside caller-ID sites (part of StandInServer).
 * All answer from the known numbers of numbers.json (country_code, phone, name, image, address, carrier,
 * gender, email, ...; "sites" names the ones that know the number, "whosthat", "showcaller" and "own",
 * all three when absent); the app's own API (OWN_API_URL) and LOCATION_URL also know every registered user.
 * The app list (APP_LIST_URL) comes from apps.json. Runs and tests add more with addNumber / addApp.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.Map;

import static standin.StandInServer.address;
import static standin.StandInServer.answer;
import static standin.StandInServer.digits;
import static standin.StandInServer.form;
import static standin.StandInServer.json;
import static standin.StandInServer.reply;
import static standin.StandInServer.str;

public class LookupEndpoints {
    private static final JsonArray numbers = new JsonArray();
    private static final JsonArray apps = new JsonArray();
    private static final String[] OWN_INFO = {"name", "gender", "spamScore", "spamType", "address", "email",
            "facebook", "twitter", "image", "tags", "lastSeen"};

    static void register() throws IOException {
        numbers.addAll(StandInServer.dataFile("numbers.json").getAsJsonArray());
        apps.addAll(StandInServer.dataFile("apps.json").getAsJsonArray());
        StandInServer.add("/search", exchange -> json(exchange, ownApi(form(exchange))));
        StandInServer.add("/whosthat/batchsearch", exchange -> json(exchange, whosThat(form(exchange).get("e164"))));
        StandInServer.add("/showcaller/search", exchange -> StandInServer.send(exchange, 200, "text/html; charset=utf-8",
                showCallerPage(form(exchange).get("phonenumber"))));
        StandInServer.add("/location", exchange -> json(exchange, location(form(exchange))));
        StandInServer.add("/app_list", exchange -> json(exchange, appList(form(exchange).get("group_id"))));
    }

    /** Adds a known number: a JSON object as in numbers.json. */
    public static synchronized void addNumber(String json) {
        numbers.add(StandInServer.parse(json));
    }

    /** Adds an app to the app list: a JSON object as in apps.json. */
    public static synchronized void addApp(String json) {
        apps.add(StandInServer.parse(json));
    }

    /** The entry the site knows for this number (compared as digits); for "own" also a registered user. */
    private static synchronized JsonObject find(String site, String number) {
        if (digits(number).isEmpty()) return null;
        for (JsonElement element : numbers) {
            JsonObject entry = element.getAsJsonObject();
            boolean known = !entry.has("sites") || entry.getAsJsonArray("sites").contains(new JsonPrimitive(site));
            if (known && digits(str(entry, "country_code") + str(entry, "phone")).equals(digits(number))) return entry;
        }
        JsonObject user = site.equals("own") ? AccountEndpoints.byNumber(number) : null;
        if (user == null) return null;
        JsonObject entry = new JsonObject();
        entry.addProperty("name", (str(user, "first_name") + " " + str(user, "last_name")).trim());
        entry.addProperty("first_name", str(user, "first_name"));
        entry.addProperty("image", str(user, "profile_pic"));
        entry.addProperty("gender", str(user, "gender"));
        entry.addProperty("email", str(user, "email"));
        return entry;
    }

    /** OWN_API_URL (CallerLookupApi.searchOwnApi): status_code 1 with info, or 0 when the number is unknown. */
    private static String ownApi(Map<String, String> form) {
        if (!StandInServer.authorized(form)) return answer(2, "Unauthorized request", null);
        String number = form.getOrDefault("CountryCode", "") + form.getOrDefault("Number", "");
        JsonObject entry = find("own", number);
        if (entry == null) return answer(0, "Number not found", null);
        JsonObject info = new JsonObject();
        info.addProperty("number", digits(number));
        for (String key : OWN_INFO) info.addProperty(key, str(entry, key));
        info.addProperty("image", address(str(entry, "image")));
        return answer(1, "Found", info);
    }

    /** The batch search: status.code "0" with data [{number, title}] for a known number, "1" with no data else. */
    private static String whosThat(String e164) {
        JsonObject entry = find("whosthat", e164);
        JsonObject status = new JsonObject();
        status.addProperty("code", entry == null ? "1" : "0");
        status.addProperty("message", entry == null ? "No match" : "OK");
        JsonArray data = new JsonArray();
        if (entry != null) {
            JsonObject person = new JsonObject();
            person.addProperty("number", "+" + digits(e164));
            person.addProperty("title", str(entry, "name"));
            data.add(person);
        }
        JsonObject result = new JsonObject();
        result.add("status", status);
        result.add("data", data);
        return result.toString();
    }

    /** The search page, with the elements CallerLookupApi reads: the name, three address rows and the picture. */
    private static String showCallerPage(String phoneNumber) {
        JsonObject entry = find("showcaller", phoneNumber);
        if (entry == null) {
            return "<html><body><span class=\"yz-msg clearfix\">No name associated with this number</span></body></html>";
        }
        String image = str(entry, "image").isEmpty() ? "/showcaller/img/default.png" : address(str(entry, "image"));
        return "<html><body><div class=\"left\"><img src=\"" + html(image) + "\"></div>"
                + "<span class=\"yz-msg clearfix\">" + html(str(entry, "name")) + "</span>"
                + "<div class=\"valign ph-pr-address\">ADDRESS " + html(str(entry, "address")) + "</div>"
                + "<div class=\"valign ph-pr-address\">PHONE +" + digits(phoneNumber) + "</div>"
                + "<div class=\"valign ph-pr-address\">CARRIER " + html(str(entry, "carrier")) + "</div></body></html>";
    }

    /** LOCATION_URL (SmsDialogue): status_code 1 with first_name and operator (a picture address), 0 when unknown. */
    private static String location(Map<String, String> form) {
        if (!StandInServer.authorized(form)) return answer(2, "Unauthorized request", null);
        JsonObject entry = find("own", form.getOrDefault("country_code", "") + form.getOrDefault("phone", ""));
        JsonObject result = reply(entry == null ? 0 : 1, entry == null ? "Number not found" : "Found");
        if (entry != null) {
            result.addProperty("first_name", entry.has("first_name") ? str(entry, "first_name") : str(entry, "name"));
            result.addProperty("operator", address(str(entry, "image")));
        }
        return result.toString();
    }

    /** APP_LIST_URL (AppFragment): the group's apps, each icon scheme-relative as the app expects. */
    private static synchronized String appList(String groupId) {
        if (groupId == null || groupId.isEmpty()) return answer(0, "Please send group_id", null);
        JsonArray list = new JsonArray();
        for (JsonElement element : apps) {
            JsonObject app = element.getAsJsonObject();
            if (!str(app, "group_id").equals(groupId)) continue;
            JsonObject item = new JsonObject();
            item.addProperty("app_name", str(app, "app_name"));
            item.addProperty("app_icon", address(str(app, "app_icon")).replaceFirst("^https?:", ""));
            item.addProperty("app_package_name", str(app, "app_package_name"));
            list.add(item);
        }
        JsonObject result = reply(1, "OK");
        result.add("app_datas", list);
        return result.toString();
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
