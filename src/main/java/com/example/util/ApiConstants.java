package com.example.util;

/**
 * The app's server addresses, all built from one setting: the system property "api.base.url",
 * whose shipped value is the stand-in server on this machine (stubs/standin/StandInServer).
 * The code passes them through CharShifter.decode, which hands them back as they are.
 */
public class ApiConstants {
    public static final String BASE_URL = System.getProperty("api.base.url", "http://127.0.0.1:8080");

    public static final String APP_LIST_URL = BASE_URL + "/app_list";
    public static final String OWN_API_URL = BASE_URL + "/search";
    public static final String LOCATION_URL = BASE_URL + "/location";
    public static final String ENCODED_SIGNUP_URL = BASE_URL + "/signup";
    public static final String CHANGE_PASSWORD_URL = BASE_URL + "/change_password";
    public static final String REGISTERED_NUMBER_URL = BASE_URL + "/registered_number";
    public static final String PRIVACY_POLICY_URL = BASE_URL + "/privacy_policy";
    /** The two outside caller-ID sites that CallerLookupApi reads. */
    public static final String WHOSTHAT_URL = BASE_URL + "/whosthat";
    public static final String SHOW_CALLER_URL = BASE_URL + "/showcaller";
    /** Answers the port of the location socket, on BASE_URL's host. */
    public static final String SOCKET_URL = BASE_URL + "/socket";
    public static final String PUSH_URL = BASE_URL + "/push";

    /** A plain stand-in token that the stand-in server checks. */
    public static final String BEARER_VALUE = "stand-in-bearer-token";
    public static final String BEARER_TOKEN = BEARER_VALUE;
    public static final String ENCODED_BEARER_TOKEN = BEARER_VALUE;
}
