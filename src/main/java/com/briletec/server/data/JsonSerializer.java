/*
 * Maps a JSON string onto a given class with one shared Gson, matching fields by name.
 */
package com.briletec.server.data;

import com.google.gson.Gson;

public final class JsonSerializer {

    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

}
