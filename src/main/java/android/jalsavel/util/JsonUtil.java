/*
 * Converts between plain Java collections and org.json types in both directions. toJsonValue
 * recurses through Maps and Iterables to build JSONObject and JSONArray, and returns other values
 * unchanged. jsonToMap and jsonToList go the other way through unwrapJsonValue, which turns
 * JSONObject.NULL into Java null and nested objects and arrays into Map and List.
 */
package android.jalsavel.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 数据处理工具
 */
public class JsonUtil {
     
    /**
     * Map / Iterable 转 JSON 对象
     */
    public static Object toJsonValue(Object value) throws JSONException {
        if (value instanceof java.util.Map) {
            JSONObject jsonObject = new JSONObject();
            Map map = (Map) value;
            for (Object name : map.keySet()) {
                // Keys go through toString. Two map keys with the same text collide, and the one
                // iterated last wins, because put replaces the earlier value.
                jsonObject.put(name.toString(), toJsonValue(map.get(name)));
            }
            value = jsonObject;
        } else if (value instanceof Iterable) {
            JSONArray jsonArray = new JSONArray();
            for (Object obj : (Iterable) value) {
                jsonArray.put(toJsonValue(obj));
            }
            value = jsonArray;
        }
        return value;
    }
	
	/**
	 * 判断JSON数据是否为空
	 */
	public static boolean isEmptyJson(JSONObject json){
		// names() returns null when the object has no keys, so {} counts as empty. A null argument
		// throws NullPointerException.
		return json.names()==null;
	}
	
	public static Map<String, Object> getJsonMap(JSONObject extra, String key) throws JSONException{
		
		// getJSONObject throws JSONException when the key is missing or its value is not an
		// object.
		JSONObject obj = extra.getJSONObject(key);
		return jsonToMap(obj);
	}

	/**
	 * Json 对象转 Map 对象
	 * @param json json 对象
	 * @return map 对象
	 */
	public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException{
		 Map<String, Object> map = new HashMap<String, Object>();

		 Iterator<String> keysItr = json.keys();
		 while(keysItr.hasNext()) {
			 String key = keysItr.next();
			 map.put(key, unwrapJsonValue(json.get(key)));
		 }
		 return map;
	 }
	 
	 /**
	  *  Json 的 JSONArray 数组转 List 对象
	  * @param array 包含 key-value 值的 json 数组
	  * @return 包含 key-value 值的 list 对象
	  */
	 public static List jsonToList(JSONArray array) throws JSONException {
		 List list = new ArrayList();
		 for(int i = 0; i < array.length(); ++i) {
			 list.add(unwrapJsonValue(array.get(i)));
		 }
		 return list;
	 }
	 
	 private static Object unwrapJsonValue(Object object) throws JSONException {
		 Object value = object;
		 // Identity comparison against the JSONObject.NULL sentinel turns a JSON null into Java
		 // null before any type check.
		 if(object==JSONObject.NULL){
			 value = null;
		 }else if(object instanceof JSONObject) {
			 value = jsonToMap((JSONObject) object);
		 }else if(object instanceof JSONArray){
			 value= jsonToList((JSONArray) object);
		 }
		return value;
	 }
}
