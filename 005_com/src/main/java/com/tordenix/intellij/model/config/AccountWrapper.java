/*
 * Keeps all account profiles as a single JSON string keyed by profile name, plus the name of the
 * default profile. getAllAccount parses that string into a new map on every call, and
 * setAllAccount replaces the whole string with the given map. Edits to a returned map are
 * therefore lost unless they are passed back through setAllAccount. getCurrentAccount reads the
 * default profile from a freshly parsed map.
 */
package com.tordenix.intellij.model.config;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;

public class AccountWrapper implements Serializable {

    private String accountString;

    private String defaultProfile;

    public String getDefaultProfile() {
        return defaultProfile;
    }

    public void setDefaultProfile(String defaultProfile) {
        this.defaultProfile = defaultProfile;
    }

    public String getAccountString() {
        return accountString;
    }

    public void setAccountString(String accountString) {
        this.accountString = accountString;
    }

    public HashMap<String, AccountModel> getAllAccount() {
        Gson gson = new Gson();
        // Gson returns null for a null or empty input, so the check below turns that case into an
        // empty map.
        HashMap<String, AccountModel> allAccount = gson.fromJson(getAccountString(), (Type) new TypeToken<HashMap<String, AccountModel>>() {}.getType());
        if (allAccount == null) {
            allAccount = new HashMap<>();
        }
        return allAccount;
    }

    public void setAllAccount(HashMap<String, AccountModel> allAccount) {
        Gson gson = new Gson();
        String json = gson.toJson(allAccount);
        setAccountString(json);
    }

    /**
     * Returns null when no default is set or when the default name has no entry in the map.
     */
    public AccountModel getCurrentAccount() {
        if (this.defaultProfile != null) {
            return this.getAllAccount().get(this.defaultProfile);
        }
        return null;
    }

}
