/*
 * Broadcasts region switches through java.util.Observable. notifyNewRegion marks the state as
 * changed and pushes the region to every registered observer, and Observer subclasses get a typed
 * callback.
 */
package com.tordenix.intellij.service;

import com.tordenix.commons.util.RegionModel;

import java.util.Observable;

import org.jetbrains.annotations.Nullable;

public class RegionChangedObservable extends Observable {

    public void notifyNewRegion(RegionModel regionModel) {
        // setChanged must come first, otherwise notifyObservers sends nothing.
        setChanged();
        notifyObservers(regionModel);
    }


    public abstract static class Observer implements java.util.Observer {

        public abstract void regionChangedTo(@Nullable RegionModel regionModel);

        @Override
        public final void update(Observable o, Object arg) {
            // Any argument that is not a RegionModel, including null, is delivered as a null
            // region.
            if (arg instanceof RegionModel) {
                RegionModel regionModel = (RegionModel) arg;
                regionChangedTo(regionModel);
            } else {
                regionChangedTo(null);
            }
        }
    }
}
