/*
 * Event carrying the local plugin's info; TalaEventListener.pluginUpdate compares its version with
 * the server's latest one.
 */
package com.alibaba.tala.codeup.util.guard.event;

import com.alibaba.tala.codeup.model.entity.PluginInfo;

public class PluginUpdateEvent extends BaseEvent {

    private final PluginInfo pluginInfo;

    public PluginUpdateEvent(PluginInfo pluginInfo) {
        this.pluginInfo = pluginInfo;
    }

    public PluginInfo getPluginInfo() {
        return pluginInfo;
    }
}
