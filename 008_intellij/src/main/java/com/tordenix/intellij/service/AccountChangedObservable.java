/*
 * Broadcasts account switches through java.util.Observable. notifyNewAccount marks the state as
 * changed and pushes the new account to every registered observer, and Observer subclasses receive
 * it as a typed callback.
 */
package com.tordenix.intellij.service;

import com.tordenix.intellij.model.config.AccountModel;

import java.util.Observable;

import org.jetbrains.annotations.Nullable;

public class AccountChangedObservable extends Observable {

    public void notifyNewAccount(AccountModel newAccount) {
        // setChanged must come first, otherwise notifyObservers does nothing.
        setChanged();
        notifyObservers(newAccount);
    }


    public abstract static class Observer implements java.util.Observer {

        public abstract void accountChangedTo(@Nullable AccountModel accountModel);

        @Override
        public final void update(Observable o, Object arg) {
            // Any argument that is not an AccountModel, including null, is reported as a null
            // account.
            if (arg instanceof AccountModel) {
                AccountModel accountModel = (AccountModel) arg;
                accountChangedTo(accountModel);
            } else {
                accountChangedTo(null);
            }
        }
    }
}
