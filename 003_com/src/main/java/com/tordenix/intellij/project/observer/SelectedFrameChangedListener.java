/*
 * Callback notified with the newly selected stack frame whenever the frame selection changes.
 */
package com.tordenix.intellij.project.observer;

import com.tordenix.intellij.project.observer.model.ObserverStackFrame;

public interface SelectedFrameChangedListener {
    void onSelectedFrameChanged(ObserverStackFrame selectedFrame);
}
