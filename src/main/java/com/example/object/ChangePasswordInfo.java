/*
 * Public fields for a status code and a message.
 */
package com.example.object;

public class ChangePasswordInfo {
    public int status_code;
    public String msg;
}
