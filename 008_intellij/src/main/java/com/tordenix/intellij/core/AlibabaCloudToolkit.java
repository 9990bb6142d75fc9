/*
 * Runs at application start as an IDE application component. It makes sure a device identifier is
 * stored, queues a new-user event on first run and a startup event every time for the background
 * reporter, and then calls RdsUtils.addRdsSaleLabel.
 */
package com.tordenix.intellij.core;

import com.tordenix.intellij.util.RdsUtils;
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
    return "Alibaba Cloud Toolkit";
  }

  @Override
  public void initComponent() {
    Optional<String> value = StorageUtils.getValue(IConstants.DEVICE_ID);
    // An absent id marks a first run. Storing the new UUID before calling RDataHelper lets the
    // helper's getDeviceId read this id instead of creating a different one.
    if (!value.isPresent()) {
      UUID uuid = UUID.randomUUID();
      StorageUtils.setValue(IConstants.DEVICE_ID, uuid.toString());
      // NEWUSER is queued ahead of STARTUP. The helper's queue is first-in first-out and is
      // drained by one thread, so the events are submitted in that order.
      RDataHelper.getInstance().addREvent(
          new RDataModel.REvent(RDataModel.RecordPoint.NEWUSER, null));
    }
    //the first event, start
    RDataHelper.getInstance().addREvent(
        new RDataModel.REvent(RDataModel.RecordPoint.STARTUP, null));

    RdsUtils.addRdsSaleLabel();
  }

  @Override
  public void disposeComponent() {
    //do nothing
  }
}
