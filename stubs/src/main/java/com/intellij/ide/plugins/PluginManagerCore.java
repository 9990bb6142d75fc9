// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;
import com.intellij.standin.ApplicationImpl;
import com.intellij.standin.PluginXml;

import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** The plugins are the descriptors the host loaded from the classpath (META-INF/plugin.xml). */
public class PluginManagerCore {
    public static IdeaPluginDescriptor[] getPlugins() {
        List<IdeaPluginDescriptor> list = new ArrayList<>();
        for (PluginXml.Descriptor d : ApplicationImpl.start().plugins().descriptors) {
            if (!d.url.getPath().endsWith("META-INF/plugin.xml")) continue;
            list.add(new IdeaPluginDescriptor() {
                @Override
                public PluginId getPluginId() {
                    return PluginId.getId(d.id);
                }

                @Override
                public String getName() {
                    return d.name;
                }

                @Override
                public String getVersion() {
                    return d.version;
                }

                @Override
                public boolean isEnabled() {
                    return true;
                }

                @Override
                public ClassLoader getPluginClassLoader() {
                    return PluginManagerCore.class.getClassLoader();
                }

                @Override
                public Path getPluginPath() {
                    try {
                        URL url = d.url;
                        return "file".equals(url.getProtocol()) ? Path.of(url.toURI()).getParent().getParent() : null;
                    } catch (Exception e) {
                        return null;
                    }
                }
            });
        }
        return list.toArray(new IdeaPluginDescriptor[0]);
    }

    public static IdeaPluginDescriptor getPlugin(PluginId id) {
        for (IdeaPluginDescriptor d : getPlugins()) if (d.getPluginId() == id) return d;
        return null;
    }

    public static boolean isPluginInstalled(PluginId id) {
        return getPlugin(id) != null;
    }

    /** The plugin a class belongs to: here, the first plugin, when the class is on the classpath. */
    public static PluginId getPluginByClassName(String className) {
        try {
            Class.forName(className, false, PluginManagerCore.class.getClassLoader());
            IdeaPluginDescriptor[] plugins = getPlugins();
            return plugins.length > 0 ? plugins[0].getPluginId() : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
