/*
 * Converts between maps and JSON text with org.json, turning parsed objects and arrays recursively
 * into plain Map and List values, and turns a Date into whole seconds since the epoch.
 */
package demo.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CommonUtils {

    //权限请求码(存储权限)
    public static final int Code_PERMISSION = 10001;
    //安装未知应用设置界面请求码
    public static final int Code_INSTALLPACKAGES = 10002;

    /**
     * Map 转 json 字符串
     */
    public static String ObjectTojsonStr(Map<String, ?> map) {
        return new JSONObject(map).toString();
    }

    /**
     * json 字符串转 Map(嵌套的对象和数组转为 Map 和 List)
     */
    public static Map<String, Object> jsonStrToObject(String json) {
        try {
            return toMap(new JSONObject(json));
        } catch (Exception e) {
            // Malformed input yields an empty map instead of an exception, so callers such as
            // DataUpload.getHttpData simply find no "code" key.
            return new HashMap<>();
        }
    }

    private static Map<String, Object> toMap(JSONObject object) {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(object.opt(key)));
        }
        return map;
    }

    private static Object toValue(Object value) {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.opt(i)));
            }
            return list;
        }
        // JSONObject.NULL becomes Java null so callers can test with == null; strings, numbers and
        // booleans pass through unchanged.
        return value == JSONObject.NULL ? null : value;
    }

    /**
     * 秒级时间戳
     */
    public static int getSecondTimestampTwo(Date date) {
        if (date == null) {
            return 0;
        }
        // Milliseconds are divided by 1000 and truncated, so 1500 ms gives 1.
        return (int) (date.getTime() / 1000);
    }
}
