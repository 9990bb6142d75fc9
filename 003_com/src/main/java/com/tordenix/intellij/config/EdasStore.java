/*
 * Persists the preference model and, on each read through getModel, moves old per-connection SSH
 * gateway credentials into shared proxy profiles. Every service or module connection entry that
 * still holds a gateway address, user and password gets a new one-hop SSH profile named after its
 * map key. The entry is then pointed at that profile by id, and its SSH fields are cleared.
 */
package com.tordenix.intellij.config;

import com.tordenix.intellij.model.edas.config.EdasPreferenceModel;
import com.tordenix.intellij.model.edas.config.EdasPreferenceModel.EdasServiceConnectModel;
import com.tordenix.intellij.model.edas.config.EdasProxyModel;
import com.tordenix.intellij.model.edas.config.EdasProxyProfile;
import com.tordenix.intellij.model.edas.config.EdasProxyType;
import com.aliyuncs.utils.StringUtils;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

import org.jetbrains.annotations.NotNull;

@State(name = "EdasStore", storages = {
    @Storage("alibaba-toolkit-edas.xml")
})
public class EdasStore implements PersistentStateComponent<EdasPreferenceModel> {
    private EdasPreferenceModel model;

    public EdasStore() {
        this.model = new EdasPreferenceModel();
    }

    public EdasPreferenceModel getState() {
        return this.model;
    }

    public void loadState(@NotNull EdasPreferenceModel model) {
        // Only copies the stored values into the current model; the credential migration is
        // deferred to the next getModel call.
        XmlSerializerUtil.copyBean(model, this.model);
    }

    // Migration runs before every return. Once all entries have empty SSH fields, it changes
    // nothing. Locking on the store keeps a migration pass and setModel from overlapping.
    public synchronized EdasPreferenceModel getModel() {
        this.transformOldProxyModel(model);
        return model;
    }

    public synchronized void setModel(EdasPreferenceModel model) {
        this.model = model;
    }

    private synchronized void transformOldProxyModel(EdasPreferenceModel model) {
        // Either map may be null and is then skipped. Both maps feed one profile list, so a key
        // found in both yields two profiles with the same name.
        if (model.getServiceConnectMap() != null) {
            Iterator iterator1 = model.getServiceConnectMap().entrySet().iterator();

            while (iterator1.hasNext()) {
                Entry<String, EdasServiceConnectModel> entry = (Entry) iterator1.next();
                String targetConfigName = (String) entry.getKey();
                EdasServiceConnectModel connectModel = (EdasServiceConnectModel) entry.getValue();
                this.transformProxy(model, connectModel, targetConfigName);
            }
        }

        if (model.getModuleServiceConnectMap() != null) {
            Iterator iterator2 = model.getModuleServiceConnectMap().entrySet().iterator();

            while (iterator2.hasNext()) {
                Entry<String, EdasServiceConnectModel> entry = (Entry) iterator2.next();
                String targetConfigName = (String) entry.getKey();
                EdasServiceConnectModel connectModel = (EdasServiceConnectModel) entry.getValue();
                this.transformProxy(model, connectModel, targetConfigName);
            }
        }

    }

    private void transformProxy(EdasPreferenceModel model, EdasServiceConnectModel connectModel,
            String targetConfigName) {
        // An entry is migrated only when all three SSH values are non-empty; if any one is
        // missing, the entry is left as it is.
        if (connectModel != null && !StringUtils.isEmpty(connectModel.getSshGatewayIp())
                && !StringUtils.isEmpty(connectModel.getSshUser()) && !StringUtils.isEmpty(connectModel.getSshPassword())) {
            // Starts a new list with the current profiles, or with none when the model has no list
            // yet, and sets it on the model before the new profile is appended to this same list.
            List<EdasProxyProfile> profileList = new ArrayList<>();
            if (model.getProxyProfiles() != null) {
                profileList.addAll(model.getProxyProfiles());
            }

            model.setProxyProfiles(profileList);
            String profileId = this.addProfile(targetConfigName, profileList, connectModel);
            connectModel.setProxyProfileId(profileId);
            // Clearing the three fields is what stops a later getModel call from migrating the
            // entry again and adding a duplicate profile.
            connectModel.setSshGatewayIp("");
            connectModel.setSshUser("");
            connectModel.setSshPassword("");
        }

    }

    // Builds a profile whose proxy list holds a single SSH hop, adds it to the given list, and
    // returns its id for the connection entry to refer to.
    private String addProfile(String profileName, List<EdasProxyProfile> profileList,
            EdasServiceConnectModel connectModel) {
        EdasProxyProfile profile = new EdasProxyProfile();
        profile.setName(profileName);
        List<EdasProxyModel> proxyModels = new ArrayList<EdasProxyModel>();
        int type = EdasProxyType.SSH.getType();
        int port = 22;
        String host;
        // A port may follow the first colon. For example, "gw:2222" gives host "gw" and port 2222,
        // while "gw" alone keeps port 22. With "gw:x" the parse fails, the stack trace is printed
        // and the port stays 22.
        if (connectModel.getSshGatewayIp().contains(":")) {
            String[] arr = connectModel.getSshGatewayIp().split(":", 2);
            host = arr[0];

            try {
                port = Integer.parseInt(arr[1]);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else {
            host = connectModel.getSshGatewayIp();
        }

        String user = connectModel.getSshUser();
        String password = connectModel.getSshPassword();
        EdasProxyModel proxyModel = new EdasProxyModel(type, host, port, user, password, null, null, 0, null);
        proxyModels.add(proxyModel);
        profile.setProxyList(proxyModels);
        profileList.add(profile);
        return profile.getId();
    }
}
