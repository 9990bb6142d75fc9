/*
 * Searches a project's files by name through the platform's Search Everywhere contributors,
 * keeping at most 30 hits. A data context carrying only the project backs a synthetic action
 * event. From that event a contributor is built on the event thread: recent files for an empty
 * query, file search otherwise. A processor filters each found element into a synchronized list. A
 * latch is released on the 30th hit, on an error, or when the indicator reports it is not running.
 * That latch bounds the wait to three seconds, after which whatever was collected is returned.
 */
package com.tordenix.intellij.qoder.util;

import com.intellij.ide.actions.searcheverywhere.FileSearchEverywhereContributor;
import com.intellij.ide.actions.searcheverywhere.RecentFilesSEContributor;
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributor;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.util.Processor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class FileQueryUtil {

    private static final Logger log = Logger.getInstance(FileQueryUtil.class);

    private static final int TIMEOUT = 3;
    private static final int DEFAULT_PAGE_SIZE = 30;


    public static List<VirtualFile> query(Project project, String query) {
        try {

            // Only the project key is answered; every other data id yields null.
            DataContext dataContext = dataId -> {
                if (PlatformDataKeys.PROJECT.is(dataId)) {
                    return project;
                }
                return null;
            };

            AnActionEvent event = AnActionEvent.createFromDataContext("", new Presentation(), dataContext);
            AtomicReference<SearchEverywhereContributor<?>> contributorRef = new AtomicReference<>();
            // invokeAndWait blocks until the contributor exists, so contributorRef is set before
            // fetchElements runs.
            ApplicationManager.getApplication().invokeAndWait(() -> contributorRef.set(org.apache.commons.lang3.StringUtils.isEmpty(query) ?
                    new RecentFilesSEContributor(event) : new FileSearchEverywhereContributor(event)));
            // 使用线程安全的集合
            List<VirtualFile> localResults = Collections.synchronizedList(new ArrayList<>());
            CountDownLatch searchCompleteLatch = new CountDownLatch(1);

            // 使用 AtomicInteger 来跟踪结果数量
            AtomicInteger resultCount = new AtomicInteger(0);

            Processor<Object> processor = element -> {
                // 只有在未达到目标数量时才继续处理
                if (element instanceof PsiElement && resultCount.get() < DEFAULT_PAGE_SIZE) {
                    ReadAction.run(() -> {
                        // A directory contributes its own virtual file, and any other element its
                        // containing file's. The PSI is read inside a read action.
                        VirtualFile file = element instanceof PsiDirectory ?
                                ((PsiDirectory) element).getVirtualFile() :
                                ((PsiElement) element).getContainingFile().getVirtualFile();

                        // Matching ignores case and accepts every name for an empty query. A null
                        // query also took the recent-files path, but containsIgnoreCase returns
                        // false for null, so it collects nothing.
                        if (null != file && org.apache.commons.lang3.StringUtils.containsIgnoreCase(file.getName(), query)) {
                            localResults.add(file);
                            // incrementAndGet gives each accepted file its own count. Reaching 30
                            // releases the latch, and further countDown calls on a released latch
                            // do nothing.
                            int updateCount = resultCount.incrementAndGet();

                            // 当达到目标数量时，触发结束条件
                            if (updateCount >= DEFAULT_PAGE_SIZE) {
                                searchCompleteLatch.countDown();
                            }
                        }
                    });
                }

                // 继续接收更多元素直到达到目标数量
                return resultCount.get() < DEFAULT_PAGE_SIZE;
            };

            try {
                EmptyProgressIndicator indicator = new EmptyProgressIndicator();
                // 执行搜索
                contributorRef.get().fetchElements(query, new EmptyProgressIndicator(), processor);

                if (!indicator.isRunning()) {
                    log.info("Search file completed，indicator stop running, query=" + query);
                    searchCompleteLatch.countDown();
                }
            } catch (Exception e) {
                log.warn("Error during search execution", e);
                searchCompleteLatch.countDown();
            }


            // 等待结果或超时
            if (!searchCompleteLatch.await(TIMEOUT, TimeUnit.SECONDS)) {
                log.info("Search file timeout after " + TIMEOUT + " seconds, found " + resultCount.get() + " results");
            }

            return localResults;
        } catch (Exception e) {
            log.warn("SearchFilesToolHandler error,", e);
            return Collections.emptyList();
        }
    }
}
