package com.example.util;

/** The code passes its server strings through decode; ApiConstants holds them plain, so it hands its argument back. */
public class CharShifter {
    public static String decode(String value) {
        return value;
    }
}
