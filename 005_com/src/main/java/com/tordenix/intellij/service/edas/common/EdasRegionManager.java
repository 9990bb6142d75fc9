/*
 * Fetches the region list for an endpoint through EdasApiService while a modal progress dialog is
 * shown. A worker thread stores the list under DATA_KEY and always sets FINISH_KEY in a shared
 * map. The progress task polls that map every 200 ms until the finish flag appears or the user
 * cancels. On the event dispatch thread the dialog runs synchronously; on any other thread it is
 * queued with invokeLater and the caller polls the same map for up to 15 seconds. The method
 * returns null when no list was stored.
 */
package com.tordenix.intellij.service.edas.common;

import com.tordenix.commons.util.RegionModel;
import com.tordenix.intellij.service.edas.EdasApiService;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EdasRegionManager {

    private static EdasApiService edasApiService = new EdasApiService();

    private static final String DATA_KEY = "REGIONS";

    private static final String FINISH_KEY = "FINISH";

    public static List<RegionModel> getRegionModelsByEndpoint(final String endpoint, String title,
                                                              final Project project) {
        // A ConcurrentHashMap is used because the worker thread writes it while other threads poll
        // it. It rejects null values, so a null list from the service throws inside the worker's
        // try, is printed, and still ends with FINISH_KEY set and a null result.
        final Map<String, Object> result = new ConcurrentHashMap<String, Object>();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
                    indicator.setText("正在加载数据，请稍后...");
                    // The fraction is fixed at full because no partial progress is known while the
                    // service call runs.
                    indicator.setFraction(1.0);

                    // 启动线程
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                List<RegionModel> regionModels = edasApiService.getRegionByEndpoint(endpoint);
                                result.put(DATA_KEY, regionModels);
                            } catch (Throwable t) {
                                t.printStackTrace();
                            } finally {
                                result.put(FINISH_KEY, true);
                            }
                        }
                    });
                    t.start();

                    // loop for completion
                    while (!indicator.isCanceled() && !result.containsKey(FINISH_KEY)) {
                        sleep(200);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };


        // runProcessWithProgressSynchronously blocks until the runnable ends, so by the next read
        // the map holds whatever the worker stored before finish or cancel.
        if (ApplicationManager.getApplication().isDispatchThread()) {
            ProgressManager.getInstance().runProcessWithProgressSynchronously(
                    runnable, title, true, project);
        } else {
            // syn for dispatch
            ApplicationManager.getApplication().invokeLater(new Runnable() {
                @Override
                public void run() {
                    ProgressManager.getInstance().runProcessWithProgressSynchronously(runnable, title, true,
                            project);
                }
            }, ModalityState.any());

            // Example: if the worker needs 20 seconds, this loop gives up after 15 and the method
            // returns null while the dialog is still open.
            long end = System.currentTimeMillis() + 15000;
            while (System.currentTimeMillis() < end && !result.containsKey(FINISH_KEY)) {
                EdasRegionManager.sleep(200);
            }
        }

        Object obj = result.get(DATA_KEY);
        // The cast is unchecked; only the worker writes DATA_KEY, and it always writes the
        // service's List<RegionModel>.
        return obj == null ? null : (List<RegionModel>) obj;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
