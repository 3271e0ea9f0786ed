/*
 * One notification entry for the local database: sender name and photo URL, message, timestamp,
 * the OneSignal notification id and a numeric type, filled by the push handler before insertion.
 */
package com.pelmelin.model;

public class NotificationRecord {

    String name;
    String message;
    String photoUrl;
    String timestamp;
    /**
     * The push handler stores 1 for a request accepted automatically and 2 for one awaiting the
     * user.
     */
    int type;
    String oneSignalId;

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getOneSignalId() {
        return oneSignalId;
    }

    public void setOneSignalId(String oneSignalId) {
        this.oneSignalId = oneSignalId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public int getType() {
        return type;
    }

    /*
    1:LOC_REQ
    2:LOC_REQ
    4:LOC_REQ_RESPONSE
     */
    public void setType(int type) {
        this.type = type;
    }
}
