package com.belrerex.anniversaryvideomaker.utils;

import api.ParamCodec;

import java.util.HashMap;
import java.util.Map;

public class ParamUtils {

    /**
     * The first and last characters are dropped, then entries are split on "," and at the first
     * "=". Values cannot contain commas, and a later duplicate key wins. An empty value ("tken=")
     * stays empty; a text shorter than two characters or an entry without "=" gives no entry.
     */
    public static Map<String, String> parseParams(String value) {
        MediaHelper.logWarning("ParamValue",value);
        String[] variables = value.length() < 2 ? new String[0] : value.substring(1, value.length() - 1).split(",");
        Map<String, String> map = new HashMap<>();
        for (String variable : variables) {
            String[] split = variable.split("=", 2);
            if (split.length == 2)
                map.put(split[0].trim(),ParamCodec.decode(split[1].trim()));
         }
        return map;
    }

}
