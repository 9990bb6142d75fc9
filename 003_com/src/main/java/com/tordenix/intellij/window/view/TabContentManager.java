/*
 * Remembers each opened tab's Content by title in one static map shared by every caller, so a
 * titled tab is added once and later requests only reselect it. openWindow returns true when it
 * reselected an existing tab and false when nothing was found or the tab was newly added.
 * closeWindow only drops the title, so removing the tab from the ContentManager is left to the
 * caller.
 */
package com.tordenix.intellij.window.view;

import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;

import java.util.HashMap;

public class TabContentManager {

    private static HashMap<String, Content> contentHashMap = new HashMap<>();

    public static boolean openWindow(ContentManager contentManager, String contentTitle) {
        if (contentHashMap.containsKey(contentTitle)) {
            contentManager.setSelectedContent(contentHashMap.get(contentTitle));
            return true;
        }
        return false;
    }

    public static boolean openWindow(ContentManager contentManager, String contentTitle, Content content) {
        if (contentHashMap.containsKey(contentTitle)) {
            contentManager.setSelectedContent(contentHashMap.get(contentTitle));
            return true;
        }
        contentHashMap.put(contentTitle, content);
        contentManager.addContent(content);
        contentManager.setSelectedContent(content);
        return false;
    }

    public static void closeWindow(String contentTitle) {
        contentHashMap.remove(contentTitle);
    }
}
