// Stand-in for the JSON library (com.alibaba.fastjson): only the members this project calls; hands its work on to gson.
package com.alibaba.fastjson;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/** Reads and writes JSON text: objects come back as {@link JSONObject}, arrays as {@link JSONArray}. */
public abstract class JSON {

    static final Gson GSON = new GsonBuilder()
            .disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .setFieldNamingStrategy(field -> {
                // Only a JSONField's name is read here, so its serialize and deserialize flags and
                // any JSONField on a method have no effect. Fastjson skips fields marked serialize
                // = false or deserialize = false and honours the annotation on getters and
                // setters.
                JSONField named = field.getAnnotation(JSONField.class);
                return named != null && !named.name().isEmpty() ? named.name() : field.getName();
            })
            .registerTypeAdapter(JSONObject.class, (JsonDeserializer<JSONObject>) (json, type, context) -> (JSONObject) toValue(json))
            .registerTypeAdapter(JSONArray.class, (JsonDeserializer<JSONArray>) (json, type, context) -> (JSONArray) toValue(json))
            .registerTypeHierarchyAdapter(JSON.class, (JsonSerializer<JSON>) (src, type, context) -> toTree(src))
            .create();

    public static String toJSONString(Object object) {
        return GSON.toJson(object);
    }

    public static String toJSONString(Object object, boolean prettyFormat) {
        return prettyFormat ? GSON.newBuilder().setPrettyPrinting().create().toJson(object) : GSON.toJson(object);
    }

    public static Object toJSON(Object object) {
        return toValue(GSON.toJsonTree(object));
    }

    public static JSONObject parseObject(String text) {
        Object value = parse(text);
        // Text that parses to an array or a plain value gives null in this stub; fastjson's
        // parseObject throws a JSONException because it cannot cast such a value to JSONObject.
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    public static <T> T parseObject(String text, Class<T> clazz) {
        return GSON.fromJson(text, clazz);
    }

    public static <T> T parseObject(String text, Type type) {
        return GSON.fromJson(text, type);
    }

    public static <T> T parseObject(String text, TypeReference<T> type) {
        return parseObject(text, type.getType());
    }

    public static Object parse(String text) {
        return text == null || text.isBlank() ? null : toValue(JsonParser.parseString(text));
    }

    public static JSONArray parseArray(String text) {
        Object value = parse(text);
        return value instanceof JSONArray ? (JSONArray) value : null;
    }

    public static <T> List<T> parseArray(String text, Class<T> clazz) {
        if (text == null || text.isBlank()) {
            return null;
        }
        return GSON.fromJson(text, TypeToken.getParameterized(List.class, clazz).getType());
    }

    public String toJSONString() {
        return GSON.toJson(toTree(this));
    }

    @Override
    public String toString() {
        return toJSONString();
    }

    /** A gson tree as plain values: objects, arrays, strings, booleans, Integer/Long/BigDecimal numbers, null. */
    static Object toValue(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            JSONObject object = new JSONObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                object.put(entry.getKey(), toValue(entry.getValue()));
            }
            return object;
        }
        if (element.isJsonArray()) {
            JSONArray array = new JSONArray();
            for (JsonElement item : element.getAsJsonArray()) {
                array.add(toValue(item));
            }
            return array;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            String text = primitive.getAsString();
            if (text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0) {
                BigDecimal number = new BigDecimal(text);
                try {
                    long value = number.longValueExact();
                    return value == (int) value ? (Object) (int) value : (Object) value;
                } catch (ArithmeticException e) {
                    return number.toBigInteger();
                }
            }
            return new BigDecimal(text);
        }
        return primitive.getAsString();
    }

    static JsonElement toTree(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        }
        if (value instanceof Map) {
            JsonObject object = new JsonObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                object.add(String.valueOf(entry.getKey()), toTree(entry.getValue()));
            }
            return object;
        }
        if (value instanceof List) {
            JsonArray array = new JsonArray();
            for (Object item : (List<?>) value) {
                array.add(toTree(item));
            }
            return array;
        }
        return GSON.toJsonTree(value);
    }

    static <T> T convert(Object value, Type type) {
        if (value == null) {
            return null;
        }
        return GSON.fromJson(toTree(value), type);
    }
}
