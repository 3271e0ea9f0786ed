package com.pelmelin.utils;

/** The event names of the location socket ("en") and of the push messages ("type"). */
public class SocketEvents {
    public static final String LOC_REQ = "loc_req";
    public static final String USER_BLOCK = "user_block";
    public static final String USER_FAVORITE = "user_favorite";
    public static final String CHANGE_LOCATION_PERMISSION = "change_location_permission";
    public static final String NEW_JOIN = "new_join";
    public static final String LOCATION_REQ_RESPONSE = "location_req_response";
}
