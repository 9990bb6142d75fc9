// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ide.plugins;

import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.standin.ApplicationImpl;
import com.intellij.standin.PluginXml;

import org.w3c.dom.Element;

import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The plugins are the descriptors the host loaded from the classpath (META-INF/plugin.xml), and the bundled plugins
 * that the host stands in for (listed in its META-INF/host.xml under bundled-plugins), all enabled.
 */
public class PluginManagerCore {
    public static IdeaPluginDescriptor[] getPlugins() {
        List<IdeaPluginDescriptor> list = new ArrayList<>();
        for (PluginXml.Descriptor d : ApplicationImpl.start().plugins().descriptors) {
            if (!d.url.getPath().endsWith("META-INF/plugin.xml")) continue;
            list.add(descriptor(d.id, d.name, d.version, d.url));
        }
        for (Element bundled : ApplicationImpl.start().plugins().sections("bundled-plugins")) {
            for (Element p : PluginXml.children(bundled, "plugin")) {
                list.add(descriptor(p.getAttribute("id"), p.getAttribute("name"), ApplicationInfo.getInstance().getFullVersion(), null));
            }
        }
        return list.toArray(new IdeaPluginDescriptor[0]);
    }

    private static IdeaPluginDescriptor descriptor(String id, String name, String version, URL url) {
        return new IdeaPluginDescriptor() {
            @Override
            public PluginId getPluginId() {
                return PluginId.getId(id);
            }

            @Override
            public String getName() {
                return name;
            }

            @Override
            public String getVersion() {
                return version;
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
                    return url != null && "file".equals(url.getProtocol()) ? Path.of(url.toURI()).getParent().getParent() : null;
                } catch (Exception e) {
                    return null;
                }
            }
        };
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
