/*
 * Builds a PluginInfo once, describing the IDE, the host and an installed plugin, and caches it in
 * a static field. getPluginInfo checks the field, then takes the lock and checks it again, so
 * concurrent first calls fill it only once. getIdeVersion supplies the version string. An
 * exception while filling is logged at info level, and the method then returns whatever the field
 * holds.
 */
package com.alibaba.tala.codeup.util;

import com.alibaba.tala.codeup.model.TalaDataKeys;
import com.alibaba.tala.codeup.model.entity.PluginInfo;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManager;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.PluginId;

import java.net.InetAddress;
import java.util.concurrent.locks.ReentrantLock;

public class PluginInfoUtil {

    private final static Logger logger = Logger.getInstance(PluginInfoUtil.class);

    private final static ReentrantLock LOCK = new ReentrantLock();

    /**
     * Null until the locked block first assigns it; every later call returns this same object.
     */
    private static PluginInfo pluginInfo;

    public static PluginInfo getPluginInfo() {

        if (pluginInfo == null) {

            ReentrantLock lock = LOCK;

            try {
                lock.lock();
                // Second check under the lock: a thread that waited finds the object already built
                // and does not rebuild it.
                if (pluginInfo == null) {
                    pluginInfo = new PluginInfo();

                    pluginInfo.setIdeVersion(getIdeVersion());

                    // The local host supplies the address, MAC and host name; if this throws, the
                    // catch below logs it and the object keeps only the fields set so far.
                    InetAddress localAddress = InetAddress.getLocalHost();
                    pluginInfo.setIpAddress(localAddress.getHostAddress());
                    pluginInfo.setMacAddress(InetUtil.getMacAddress(localAddress));
                    pluginInfo.setHostName(localAddress.getHostName());
                    pluginInfo.setOsVersion(System.getProperty("os.name"));

                    // default Plugin info
                    pluginInfo.setPlugin("UnknownPlugin");
                    // These placeholders remain when none of the plugin ids probed below is
                    // installed.
                    pluginInfo.setVersion("UnknownPluginVersion");

                    // tala
                    IdeaPluginDescriptor pluginDescriptor = PluginManager.getPlugin(PluginId.getId(TalaDataKeys.TALA_ID.getKey()));
                    // The TALA_ID plugin takes precedence: finding it returns at once and skips
                    // the other probes, while the finally block still releases the lock.
                    if (pluginDescriptor != null) {
                        pluginInfo.setPlugin(TalaDataKeys.TALA_ID.getKey());
                        pluginInfo.setVersion(pluginDescriptor.getVersion());
                        pluginInfo.setFile(pluginDescriptor.getPath());
                        return pluginInfo;
                    }

                    // Alibaba p3c lite
                    pluginDescriptor = PluginManager.getPlugin(PluginId.getId("AliP3CPlugin"));
                    if (pluginDescriptor != null) {
                        pluginInfo.setPlugin("AliP3CPlugin");
                        pluginInfo.setVersion(pluginDescriptor.getVersion());
                        pluginInfo.setFile(pluginDescriptor.getPath());
                    }

                    // alipay-plugin
                    pluginDescriptor = PluginManager.getPlugin(PluginId.getId("com.alipay.idea.plugin"));
                    if (pluginDescriptor != null) {
                        pluginInfo.setPlugin("com.alipay.idea.plugin");
                        pluginInfo.setVersion(pluginDescriptor.getVersion());
                        pluginInfo.setFile(pluginDescriptor.getPath());
                    }
                }
            } catch (Exception e) {
                logger.info("getPluginInfo error!" + e.getMessage());
            } finally {
                lock.unlock();
            }
        }

        return pluginInfo;
    }


    /**
     * IDE版本
     *
     * @return
     */
    private static String getIdeVersion() {
        final ApplicationInfo applicationInfo = ApplicationInfo.getInstance();
        // Major and minor are joined with a dot and the build follows a comma, e.g. major 2020,
        // minor 1 and build 201.6668 give 2020.1,201.6668.
        final String ideaVersion = applicationInfo.getMajorVersion() + "." + applicationInfo.getMinorVersion() + "," + applicationInfo.getBuild().asString();
        return ideaVersion;
    }
}
