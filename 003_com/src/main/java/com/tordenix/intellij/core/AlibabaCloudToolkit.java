/*
 * Application-level component. When the IDE initializes it, it makes sure a device id is stored
 * and queues telemetry events through the RDataHelper singleton: a NEWUSER event on a run with no
 * stored id, then a STARTUP event on every run.
 */
package com.tordenix.intellij.core;

import com.tordenix.intellij.util.PluginUtils;
import com.tordenix.intellij.util.StorageUtils;
import com.intellij.openapi.components.ApplicationComponent;

import java.util.Optional;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class AlibabaCloudToolkit implements ApplicationComponent {

    private static Logger logger = LogManager.getLogger(AlibabaCloudToolkit.class);

    @NotNull
    @Override
    public String getComponentName() {
        // The platform identifies the component by this name.
        return IConstants.PLUGIN_NAME;
    }

    @Override
    public void initComponent() {

        /**
         * 初始化一些默认的事件
         */
        //初始化用户信息
        Optional<String> deviceId = StorageUtils.getValue(IConstants.DEVICE_ID);
        // An absent value means a first run on this storage. A random UUID is saved before the
        // NEWUSER event is queued, so later starts find it and skip this branch.
        if (!deviceId.isPresent()) {
            UUID uuid = UUID.randomUUID();
            StorageUtils.setValue(IConstants.DEVICE_ID, uuid.toString());
            RDataHelper.getInstance().addREvent(REvent.builder()
                    .domain(EventDomainEnum.CLOUD.name())
                    .eventType(EventTypeEnum.NEWUSER)
                    .traceType(TraceTypeEnum.NORMAL)
                    .traceId(PluginUtils.generateTraceId(EventTypeEnum.NEWUSER)).build());
        }

        //上传启动事件
        RDataHelper.getInstance().addREvent(REvent.builder().domain(EventDomainEnum.CLOUD.name())
                .eventType(EventTypeEnum.STARTUP)
                .traceType(TraceTypeEnum.NORMAL)
                .traceId(PluginUtils.generateTraceId(EventTypeEnum.STARTUP)).build());
    }

    @Override
    public void disposeComponent() {

    }


}
