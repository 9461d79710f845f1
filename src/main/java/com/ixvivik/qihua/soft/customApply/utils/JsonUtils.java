/*
 * Deserializes a JSON string into an instance of the given class, using a new Gson per call.
 */
package com.ixvivik.qihua.soft.customApply.utils;

import com.google.gson.Gson;

public class JsonUtils {

    public static <T> T parseJsonWithGson(String jsonData, Class<T> type) {
        return new Gson().fromJson(jsonData,type);
    }


}
