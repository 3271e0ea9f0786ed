/*
 * A ContactData with call fields added. It inherits equals and hashCode, so two records of the
 * same number and country code compare equal whatever their dates, which is how the history lists
 * drop repeats.
 */
package com.example.object;

public class CallLogData extends ContactData {
    String callType;
    String calldate;
    String duration;
    /**
     * apiResponce and searchBy have setters only; nothing in this class reads them back.
     */
    String apiResponce;
    String searchBy;

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public void setCalldate(String calldate) {
        this.calldate = calldate;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getCalldate() {
        return calldate;
    }

    public String getDuration() {
        return duration;
    }

    public void setApiResponce(String apiResponce) {
        this.apiResponce = apiResponce;
    }

    public void setSearchBy(String searchBy) {
        this.searchBy = searchBy;
    }
}
