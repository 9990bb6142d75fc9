/*
 * Keeps a per-project set of open popups so they can all be dismissed at once. addPopup records
 * each popup only once, and cancelAllPopup cancels every recorded popup and empties the set.
 */
package com.tordenix.intellij.project.observer.service;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class PopupManager {
    private Set<JBPopup> popupSet;

    public static PopupManager getInstance(@NotNull Project project) {
        return project.getService(PopupManager.class);
    }


    public PopupManager(Project project) {
        this.popupSet = new HashSet<>();
    }

    public void addPopup(JBPopup jbPopup) {
        if(!this.popupSet.contains(jbPopup)){
            this.popupSet.add(jbPopup);
        }

    }

    /**
     * The set is cleared after cancelling, so the same popups are not cancelled again by a later
     * call.
     */
    public void  cancelAllPopup(){
        for (JBPopup popup : this.popupSet){
            popup.cancel();
        }
        this.popupSet.clear();
    }

}
