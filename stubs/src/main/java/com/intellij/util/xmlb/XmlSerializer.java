// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.util.xmlb;

import com.google.gson.Gson;
import org.jdom.Element;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * A bean's fields as option elements (name and value): strings, numbers, booleans and enums as their text, other
 * values as JSON; read back into the same fields.
 */
public final class XmlSerializer {
    private static final Gson GSON = new Gson();

    private XmlSerializer() {
    }

    private static boolean plain(Class<?> t) {
        return t.isPrimitive() || t == String.class || Number.class.isAssignableFrom(t) || t == Boolean.class || t.isEnum();
    }

    /**
     * Unlike the platform's serializer, this stub writes every non-static, non-transient field,
     * private ones included, ignores the xmlb annotations such as Tag, Attribute and Property, and
     * stores lists, maps and other objects as one JSON value attribute instead of nested elements.
     */
    public static void serializeInto(Object bean, Element element) {
        for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers())) continue;
                try {
                    f.setAccessible(true);
                    Object v = f.get(bean);
                    if (v == null) continue;
                    element.addContent(new Element("option").setAttribute("name", f.getName())
                            .setAttribute("value", plain(f.getType()) ? String.valueOf(v) : GSON.toJson(v)));
                } catch (Exception ignored) {
                }
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void deserializeInto(Object bean, Element element) {
        for (Object o : element.getChildren("option")) {
            Element option = (Element) o;
            String name = option.getAttributeValue("name");
            String value = option.getAttributeValue("value");
            for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    Class<?> t = f.getType();
                    Object v = t == String.class ? value : t.isEnum() ? Enum.valueOf((Class<Enum>) t, value) : GSON.fromJson(value, f.getGenericType());
                    f.set(bean, v);
                    break;
                } catch (NoSuchFieldException e) {
                    // look in the superclass
                } catch (Exception e) {
                    break;
                }
            }
        }
    }
}
