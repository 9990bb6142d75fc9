// Stand-in for the JSON library (com.alibaba.fastjson): only the members this project calls; hands its work on to gson.
package com.alibaba.fastjson;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** A JSON object as a map of names to values. */
public class JSONObject extends JSON implements Map<String, Object> {

    private final Map<String, Object> map;

    public JSONObject() {
        // Keys keep their insertion order here, whereas fastjson's default JSONObject is backed by
        // a HashMap with no order.
        this.map = new LinkedHashMap<>();
    }

    public JSONObject(Map<String, Object> map) {
        this.map = map;
    }

    public String getString(String key) {
        Object value = map.get(key);
        return value == null ? null : value.toString();
    }

    public JSONObject getJSONObject(String key) {
        Object value = map.get(key);
        if (value == null || value instanceof JSONObject) {
            return (JSONObject) value;
        }
        return value instanceof String ? parseObject((String) value) : (JSONObject) toValue(toTree(value));
    }

    public JSONArray getJSONArray(String key) {
        Object value = map.get(key);
        if (value == null || value instanceof JSONArray) {
            return (JSONArray) value;
        }
        return value instanceof String ? parseArray((String) value) : (JSONArray) toValue(toTree(value));
    }

    public Integer getInteger(String key) {
        Object value = map.get(key);
        if (value == null || value instanceof Integer) {
            return (Integer) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        String text = value.toString().trim();
        return text.isEmpty() || "null".equals(text) ? null : Integer.valueOf(text);
    }

    public Boolean getBoolean(String key) {
        Object value = map.get(key);
        if (value == null || value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() == 1;
        }
        String text = value.toString().trim();
        // Any other text gives false here, so "Y" and "T" read as false; fastjson reads them as
        // true and throws a JSONException for text it cannot cast to a boolean.
        return text.isEmpty() || "null".equals(text) ? null : "true".equalsIgnoreCase(text) || "1".equals(text);
    }

    public <T> T toJavaObject(Class<T> clazz) {
        return convert(this, clazz);
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public boolean isEmpty() {
        return map.isEmpty();
    }

    @Override
    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return map.containsValue(value);
    }

    @Override
    public Object get(Object key) {
        return map.get(key);
    }

    @Override
    public Object put(String key, Object value) {
        return map.put(key, value);
    }

    @Override
    public Object remove(Object key) {
        return map.remove(key);
    }

    @Override
    public void putAll(Map<? extends String, ?> m) {
        map.putAll(m);
    }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public Set<String> keySet() {
        return map.keySet();
    }

    @Override
    public Collection<Object> values() {
        return map.values();
    }

    @Override
    public Set<Entry<String, Object>> entrySet() {
        return map.entrySet();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof JSONObject ? map.equals(((JSONObject) o).map) : map.equals(o);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }
}
