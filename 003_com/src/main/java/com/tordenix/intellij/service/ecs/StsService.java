/*
 * Builds the credential for passing deploy files through OSS from the account currently selected
 * in AccountStore. It returns either a success with the account's key and secret, or a failure
 * carrying a message. The token is null in both cases, and the service keeps no state between
 * calls.
 */
package com.tordenix.intellij.service.ecs;

import com.tordenix.intellij.config.AccountStore;
import com.tordenix.intellij.model.config.AccountModel;
import com.intellij.openapi.components.ServiceManager;

/**
 * The credential a deploy passes files through OSS with: the key of the account in use (no
 * session token).
 */
public class StsService {
    public STS getSts() {
        AccountModel account = ServiceManager.getService(AccountStore.class).getModel().getCurrentAccount();
        // A missing account, key or secret each gives the same failure, with null key, secret and
        // token.
        if (account == null || account.getAk() == null || account.getSecret() == null) {
            return new STS(false, "account is not configured", null, null, null);
        }
        // The token is always null here; success means only that both key and secret are present.
        return new STS(true, null, account.getAk(), account.getSecret(), null);
    }

    /** A credential, or the reason there is none. */
    public static class STS {
        private final boolean success;
        private final String msg;
        private final String ak;
        private final String sk;
        private final String token;

        public STS(boolean success, String msg, String ak, String sk, String token) {
            this.success = success;
            this.msg = msg;
            this.ak = ak;
            this.sk = sk;
            this.token = token;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getMsg() {
            return msg;
        }

        public String getAk() {
            return ak;
        }

        public String getSk() {
            return sk;
        }

        public String getToken() {
            return token;
        }
    }
}
