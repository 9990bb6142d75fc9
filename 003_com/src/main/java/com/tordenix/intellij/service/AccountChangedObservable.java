/*
 * Broadcasts account switches to registered observers. A typed Observer base unpacks the
 * notification argument into an account model.
 */
package com.tordenix.intellij.service;

import com.tordenix.intellij.model.config.AccountModel;

import java.util.Observable;

import org.jetbrains.annotations.Nullable;

public class AccountChangedObservable extends Observable {

    public void notifyNewAccount(AccountModel accountModel) {
        // Without setChanged, notifyObservers would return without calling any observer.
        this.setChanged();
        this.notifyObservers(accountModel);
    }

    public static abstract class Observer implements java.util.Observer {

        public abstract void accountChangedTo(@Nullable AccountModel newAccountModel);

        @Override
        public final void update(Observable o, Object arg) {
            // Any argument that is not an account model, null included, is delivered as null.
            if (arg instanceof AccountModel) {
                accountChangedTo((AccountModel) arg);
            } else {
                accountChangedTo(null);
            }
        }
    }

}
