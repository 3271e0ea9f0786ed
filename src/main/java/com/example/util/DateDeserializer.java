/*
 * A Gson deserializer that reads a JSON number of milliseconds since the epoch: 1000 gives the
 * Date one second after it.
 */
package com.example.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.Date;

/** Reads a date stored as epoch milliseconds. */
public class DateDeserializer implements JsonDeserializer<Date> {
    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return new Date(json.getAsLong());
    }
}
