/*
 * Public fields for a status code, a first name and an operator.
 */
package com.example.object;

public class DialogueLocationInfo {
    public int status_code;
    public String first_name;
    public String operator;
}
