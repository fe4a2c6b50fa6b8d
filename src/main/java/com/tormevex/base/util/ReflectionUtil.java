/*
 * Turns JSON, already parsed into maps or held in a JSONObject, into lists of model objects by
 * passing each element of the datas list through Gson. The JSONObject overload parses into plain
 * maps first, then uses the Map overload and wraps the list back under datas.
 */
package com.tormevex.base.util;

import com.google.gson.Gson;
import com.tormevex.base.ETMan;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReflectionUtil {
    /**
     * Fills one object of the class from each map of field values in the list under "datas".
     */
    public static <T> List<T> fillMapByReflect(Class<T> clazz, Map map) {
        Gson gson = ETMan.getMananger().getGson();
        List<T> result = new ArrayList<T>();
        Object datas = map.get("datas");
        // A missing or non-list datas yields an empty list, never null.
        if (datas instanceof List) {
            for (Object fields : (List) datas) {
                // Each element goes to a JSON tree and back, so a map of field values becomes an
                // instance whose fields match its keys; keys without a field are dropped.
                result.add(gson.fromJson(gson.toJsonTree(fields), clazz));
            }
        }
        return result;
    }

    /**
     * Gives a map whose "datas" is the JSON array under "datas" filled into the class.
     */
    public static Map<String, Object> fillMapByReflect(Class<?> clazz, JSONObject json) {
        // Parsed as plain maps and lists, with numbers as Double until the other overload converts
        // each element to the class.
        Map fields = ETMan.getMananger().getGson().fromJson(json.toString(), HashMap.class);
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("datas", fillMapByReflect(clazz, fields));
        return result;
    }
}
