/*
 * Broadcasts region switches to registered observers, in the same way as the account observable.
 * notifyNewRegion marks the state changed and then notifies. The nested Observer turns the raw
 * argument into a region model.
 */
package com.tordenix.intellij.service;

import com.tordenix.commons.util.RegionModel;

import java.util.Observable;

import org.jetbrains.annotations.Nullable;

public class RegionChangedObservable extends Observable {

    public void notifyNewRegion(RegionModel regionModel) {
        // setChanged is required, because notifyObservers does nothing while the changed flag is
        // unset.
        this.setChanged();
        this.notifyObservers(regionModel);
    }

    public static abstract class Observer implements java.util.Observer {

        public abstract void regionChangedTo(@Nullable RegionModel newRegionModel);

        @Override
        public final void update(Observable o, Object arg) {
            // Arguments that are not region models, null included, reach regionChangedTo as null.
            if (arg instanceof RegionModel) {
                regionChangedTo((RegionModel) arg);
            } else {
                regionChangedTo(null);
            }
        }
    }

}
