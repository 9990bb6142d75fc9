// Stand-in for the IDE platform (IntelliJ Platform API): icons named in plugin.xml.
package com.intellij.standin;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;
import java.lang.reflect.Field;

/** An icon attribute: a resource path ("/icons/x.png"), or a static field of an icon holder class ("icons.MyIcons.X"). */
final class HostIcons {
    private HostIcons() {
    }

    static Icon resolve(String value) {
        if (value == null || value.isEmpty()) return null;
        if (value.startsWith("/") || value.contains("/")) return IconLoader.getIcon(value.startsWith("/") ? value : "/" + value);
        int dot = value.lastIndexOf('.');
        String cls = value.substring(0, Math.max(dot, 0));
        while (dot > 0) {
            try {
                Field f = Class.forName(cls, true, HostIcons.class.getClassLoader()).getField(value.substring(value.lastIndexOf('.') + 1));
                return (Icon) f.get(null);
            } catch (ClassNotFoundException e) {
                int i = cls.lastIndexOf('.');
                if (i < 0) break;
                cls = cls.substring(0, i) + "$" + cls.substring(i + 1);
            } catch (Exception e) {
                break;
            }
        }
        return IconLoader.getIcon("/" + value);
    }
}
