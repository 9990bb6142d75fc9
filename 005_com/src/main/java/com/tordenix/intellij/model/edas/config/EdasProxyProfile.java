/*
 * Holds a named, ordered chain of proxy hops and formats it as one colon-separated connection
 * string, with one protocol:user@host:port:password group per hop. The last hop has a special
 * role: separate getters read its host, user and password, it decides whether the chain ends with
 * SSH, and only its credentials can be swapped when the string is built. Identity rests on the id
 * alone.
 */
package com.tordenix.intellij.model.edas.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class EdasProxyProfile {

    private volatile String id;
    private volatile String name;
    private volatile List<EdasProxyModel> proxyList;

    /**
     * Placeholder profiles with fixed ids and empty proxy lists; since equality uses only the id,
     * the two "-1" entries are equal to each other.
     */
    public static final EdasProxyProfile EMPTY_TIPS = new EdasProxyProfile("-1", "--请在Microservice->Proxy页面配置代理--", new ArrayList<>());
    public static final EdasProxyProfile EMPTY_FULL_PATH_TIPS = new EdasProxyProfile("-1", "--请在Alibaba Cloud Toolkit->Microservice->Proxy页面配置代理--", new ArrayList<>());
    public static final EdasProxyProfile SELECT_TIPS = new EdasProxyProfile("-2", "--请选择代理--", new ArrayList<>());

    /**
     * Splits both the fields inside a hop and successive hops, which is why colons in a password
     * are escaped.
     */
    private static final String SEP = ":";

    {
        // Runs before every constructor body, so the default and two-argument constructors keep
        // this random id while the three-argument one overwrites it.
        id = UUID.randomUUID().toString();
    }

    public EdasProxyProfile() {
    }

    public EdasProxyProfile(String name, List<EdasProxyModel> proxyList) {
        this.name = name;
        this.proxyList = proxyList;
    }

    public EdasProxyProfile(String id, String name, List<EdasProxyModel> proxyList) {
        this.id = id;
        this.name = name;
        this.proxyList = proxyList;
    }

    /**
     * Reads the last list entry; a null or empty list yields an empty string, as in the user and
     * password getters below.
     */
    public String getLastProxyHost(){
        if (CollectionUtils.isEmpty(proxyList)){
            return "";
        }else {
            return proxyList.get(proxyList.size() - 1).getHost();
        }

    }

    public String getLastProxyUser(){
        if (CollectionUtils.isEmpty(proxyList)){
            return "";
        }else {
            return proxyList.get(proxyList.size() - 1).getUser();
        }
    }

    public String getLastProxyPassword(){
        if (CollectionUtils.isEmpty(proxyList)){
            return "";
        }else {
            return proxyList.get(proxyList.size() - 1).getPswd();
        }

    }

    public String getPlainConnectStrReplaceLastUser(String newUser, String newPassword) {
        // Works on a copy so the profile's own list keeps its last entry; a null list fails here
        // with a NullPointerException.
        List<EdasProxyModel> proxyModels = new ArrayList<>(proxyList);
        if (proxyModels.isEmpty()) {
            throw new RuntimeException("Proxy list is empty");
        }
        EdasProxyModel model = proxyModels.get(proxyModels.size() - 1);
        EdasProxyModel newModel = model.clone();
        newModel.setUser(newUser);
        newModel.setPswd(newPassword);
        proxyModels.set(proxyModels.size() - 1, newModel);
        return getPlainConnectStr0(proxyModels);
    }

    public String getPlainConnectStr() {
        return getPlainConnectStr0(proxyList);
    }

    private String getPlainConnectStr0(List<EdasProxyModel> proxyList) {
        if (proxyList == null || proxyList.isEmpty()) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        boolean first = true;
        for (EdasProxyModel proxyModel : proxyList) {
            if (!first) {
                stringBuilder.append(SEP);
            }
            String protocol = "";
            String userHost = "";
            String password = "";

            // Any type other than SSH is written as socks.
            if (proxyModel.getType() == EdasProxyType.SSH.getType()) {
                protocol = "ssh";
            } else {
                protocol = "socks";
            }

            // A blank user is dropped along with its @, leaving just the host.
            if (StringUtils.isNotBlank(proxyModel.getUser())) {
                userHost = proxyModel.getUser() + "@" + proxyModel.getHost();
            } else {
                userHost = proxyModel.getHost();
            }
            int port = proxyModel.getPort();
            password = StringUtils.isEmpty(proxyModel.getPswd()) ? "" : proxyModel.getPswd();
            // The replacement resolves to backslash-colon, so p:1 becomes p\:1. An SSH hop a@h1
            // port 22 password p:1 followed by a user-less, password-less hop h2 port 1080 gives
            // ssh:a@h1:22:p\:1:socks:h2:1080:.
            password = password.replaceAll(SEP, "\\\\:");
            //格式：ssh:user@host:port:password
            stringBuilder.append(protocol).append(SEP).append(userHost).append(SEP).append(port).append(SEP).append(password);
            first = false;
        }
        return stringBuilder.toString();
    }

    /**
     * True only when the list has entries and its last hop is of SSH type.
     */
    public boolean endsWithSsh() {
        if (CollectionUtils.isEmpty(proxyList)) {
            return false;
        } else {
            return proxyList.get(proxyList.size() - 1).getType() == EdasProxyType.SSH.getType();
        }
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EdasProxyProfile that = (EdasProxyProfile) o;
        // Name and proxy list are ignored, so profiles with the same id are equal; hashCode
        // follows the same rule.
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<EdasProxyModel> getProxyList() {
        return proxyList;
    }

    public void setProxyList(List<EdasProxyModel> proxyList) {
        this.proxyList = proxyList;
    }

    @Override
    public String toString() {
        // Returns the name alone, which is null after the default constructor.
        return name;
    }
}
