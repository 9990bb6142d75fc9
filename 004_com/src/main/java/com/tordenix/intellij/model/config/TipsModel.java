/*
 * Records startup flags: one global first-startup Boolean and a Retry value per project, kept in a
 * map that IntelliJ XML serialization writes as flat entries with projectPath and startUpFlag
 * attributes. getStartUp registers an unseen project as FIRST on first lookup, and setStartUp
 * overwrites the stored value.
 */
package com.tordenix.intellij.model.config;

import com.intellij.util.xmlb.annotations.MapAnnotation;
import com.intellij.util.xmlb.annotations.Property;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TipsModel {
    public enum Retry {FIRST, SECOND}

    /**
     * 全局标识
     */
    private volatile Boolean globalFirstStartUp;

    /**
     * 查阅工程是否是第一次打开, 并设置启动标识
     */
    @Property(
        surroundWithTag = false
    )
    @MapAnnotation(
        surroundWithTag = false,
        surroundValueWithTag = false,
        surroundKeyWithTag = false,
        keyAttributeName = "projectPath",
        valueAttributeName = "startUpFlag"
    )
    private Map<String, Retry> retryMap = new ConcurrentHashMap<>();

    public TipsModel() {
        // Every new instance starts with the global flag set to true.
        globalFirstStartUp = true;
    }

    /**
     * 查询工程打开次数
     */
    public synchronized Retry getStartUp(String projectName) {
        Retry result = retryMap.get(projectName);
        // For an unknown project "p", FIRST is stored before the read-back, so the first call
        // returns FIRST and later calls return whatever setStartUp stored.
        if (result == null) {
            retryMap.put(projectName, Retry.FIRST);
        }
        return retryMap.get(projectName);
    }

    /**
     * 设置工程启动标识
     */
    public void setStartUp(String projectName, Retry retry) {
        retryMap.put(projectName, retry);
    }

    public Boolean getGlobalFirstStartUp() {
        return globalFirstStartUp;
    }

    public synchronized void setGlobalFirstStartUp(Boolean globalFirstStartUp) {
        // Writes only when the value differs; synchronized so two setters cannot interleave the
        // check and the write.
        if (!this.globalFirstStartUp.equals(globalFirstStartUp)) {
            this.globalFirstStartUp = globalFirstStartUp;
        }
    }
}
