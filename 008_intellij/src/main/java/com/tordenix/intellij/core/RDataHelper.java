/*
 * Collects usage events and posts them from one background thread. Callers enqueue events with
 * addREvent; run takes each event off a blocking queue, and submitRData copies it into one shared
 * RDataModel, serialises that model with Gson and posts it over HTTP. The singleton is built
 * lazily, and init starts its thread, so the first getInstance call begins reporting. The device
 * id comes from StorageUtils and is created there if absent.
 */
package com.tordenix.intellij.core;

import com.tordenix.intellij.config.AccountStore;
import com.tordenix.intellij.model.config.AccountWrapper;
import com.tordenix.intellij.util.HttpUtils;
import com.tordenix.intellij.util.PluginUtils;
import com.tordenix.intellij.util.StorageUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.components.ServiceManager;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/**
 * 收集数据上报服务.
 */
public class RDataHelper extends Thread {

  private Logger log = Logger.getLogger(RDataHelper.class.getName());

  /**
   * Lazily created single instance, guarded by the synchronized getInstance.
   */
  private static RDataHelper helper;

  private static String VERSION = "1.0";

  /**
   * Unbounded FIFO queue: producers may add from any thread, and only run takes from it.
   */
  private LinkedBlockingQueue<RDataModel.REvent> queue = null;

  /**
   * One model is reused for every event; after init, only the reporting thread changes it.
   */
  private RDataModel model = null;

  private Gson gson;

  private RDataHelper() {

  }

  /**
   * Synchronized so that concurrent first callers get one instance and one started thread.
   */
  public static synchronized RDataHelper getInstance() {
    if (helper == null) {
      helper = new RDataHelper();
      helper.init();
    }
    return helper;
  }

  private void init() {
    queue = new LinkedBlockingQueue<>();
    gson = new GsonBuilder().create();
    model = new RDataModel(getDeviceId());
    model.setIdeType(RDataModel.IdeType.INTELLIJ);
    model.setIdeVersion(ApplicationInfo.getInstance().getFullVersion());
    model.setPluginVersion(PluginUtils.getPluginVersion());
    // Starting the thread comes last so run never sees an unset queue, Gson or model.
    this.start();
  }

  @Override
  public void run() {
    RDataModel.REvent evt;
    while (true) {
      try {
        // Waits up to RDATA_SUBMIT_INTERVAL (60 seconds) for an event. A timeout returns null and
        // the loop waits again, so each event is posted on its own as it arrives.
        evt = queue.poll(IConstants.RDATA_SUBMIT_INTERVAL, TimeUnit.SECONDS);
        if (evt != null) {
          submitRData(evt);
        }
      } catch (InterruptedException e) {
        // An interrupt is only logged; the loop keeps running.
        log.warning(e.getMessage());
      }
    }
  }


  /**
   * True only when the account store has a model with a non-null, non-empty account list.
   */
  private boolean hasAKSK() {
    AccountStore accountStore = ServiceManager.getService(AccountStore.class);
    AccountWrapper accountWrapper = accountStore.getModel();
    if (accountWrapper == null) {
      return false;
    }
    if (accountWrapper.getAllAccount() != null) {
      return accountWrapper.getAllAccount().size() > 0;
    }
    return false;
  }

  private void submitRData(RDataModel.REvent evt) {
    String postData;
    try {
      // Account state is read again for each event, so it reflects the current moment rather than
      // startup.
      model.setHasAKSK(hasAKSK());
      model.setDataVersion(VERSION);
      model.setEvent(evt);
      // For a model serialised as {"a":1,"b":2}, the posted body is "a":1,"b":2.
      postData = gson.toJson(model);
      //用[1:length-1]，去除两端的"{","}"
      HttpUtils.post(IConstants.RDATA_REMOTE_URL,
          postData.substring(1, postData.length() - 1));
    } catch (Exception e) {
      // Any failure, including one from the HTTP post, is logged; the event is dropped and not
      // queued again.
      log.warning(e.getMessage());
    } finally {
      // Clearing the event in finally keeps it from appearing in the next submission, even after a
      // failure.
      model.setEvent(null);
    }
  }

  public void addREvent(RDataModel.REvent event) {
    queue.add(event);
  }

  /**
   * Returns the stored id, or creates, persists and returns a random UUID, so later calls see the
   * same value.
   */
  public String getDeviceId() {
    Optional<String> value = StorageUtils.getValue(IConstants.DEVICE_ID);
    String deviceId;
    if (!value.isPresent()) {
      UUID uuid = UUID.randomUUID();
      deviceId = uuid.toString();
      StorageUtils.setValue(IConstants.DEVICE_ID, deviceId);
    } else {
      deviceId = value.get();
    }
    return deviceId;
  }
}
