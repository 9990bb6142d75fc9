/*
 * Lets one thread wait for an image upload to finish while another thread reports it, with each
 * upload keyed by a request id across three static maps. The order the code expects is init, then
 * waitImageUpload on the waiting side and setImageUploadResult plus notifyImageUpload on the
 * reporting side, then getImageUploadResult, and finally destroy.
 */
package com.tordenix.intellij.qoder.util;

import com.tordenix.intellij.qoder.core.lsp.model.params.UploadImageCallBackResult;
import com.intellij.openapi.diagnostic.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ImageUploadUtil {

    private static final Logger log = Logger.getInstance(ImageUploadUtil.class);

    //key is requestId
    private static Map<String, Lock> imageUploadLockMap = new ConcurrentHashMap<>();
    //key is requestId
    private static Map<String, Condition> waitImageUploadMap = new ConcurrentHashMap<>();
    //key is requestId
    private static Map<String, UploadImageCallBackResult> imageUploadResultMap = new ConcurrentHashMap<>();

    /**
     * Must run before wait or notify for the same id, or both find no lock and only log a warning.
     * The condition is created from the stored lock, so the two always belong together.
     */
    public static void init(String requestId) {
        imageUploadLockMap.put(requestId, new ReentrantLock());
        waitImageUploadMap.put(requestId, imageUploadLockMap.get(requestId).newCondition());
    }

    /**
     * Drops the id from all three maps, stored result included, so a later wait or notify for it
     * only logs a warning.
     */
    public static void destroy(String requestId) {
        imageUploadLockMap.remove(requestId);
        waitImageUploadMap.remove(requestId);
        imageUploadResultMap.remove(requestId);
    }


    /**
     * Returns true when signalled, and false when the time runs out or the id was never
     * initialised. An interrupt while waiting is thrown to the caller. A signal sent before this
     * call is not stored, so only threads already waiting wake up.
     */
    public static boolean waitImageUpload(String requestId, long time, TimeUnit unit) throws Exception {
        Lock lock = imageUploadLockMap.get(requestId);
        Condition condition = waitImageUploadMap.get(requestId);
        if (lock != null && condition != null) {
            lock.lock();
            try {
                return condition.await(time, unit);
            } finally {
                lock.unlock();
            }
        }
        log.warn("waitImageUpload requestId" + requestId + "error,lock is null or condition is null");
        return false;
    }

    public static void notifyImageUpload(String requestId) {
        Lock lock = imageUploadLockMap.get(requestId);
        Condition condition = waitImageUploadMap.get(requestId);
        if (lock != null && condition != null) {
            lock.lock();
            try {
                // Wakes every thread currently waiting on this id, not just one.
                condition.signalAll();
            } finally {
                lock.unlock();
            }
        } else {
            log.warn("notifyImageUpload requestId" + requestId + "error,lock is null or condition is null");
        }
    }


    public static UploadImageCallBackResult getImageUploadResult(String requestId) {
        if (imageUploadResultMap != null) {
            return imageUploadResultMap.get(requestId);
        }
        return null;
    }

    public static void setImageUploadResult(String requestId, UploadImageCallBackResult result) {
        imageUploadResultMap.put(requestId, result);
    }

}
