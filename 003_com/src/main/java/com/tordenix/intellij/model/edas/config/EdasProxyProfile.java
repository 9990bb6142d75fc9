/*
 * Describes a named chain of proxy hops and turns it into a colon-separated connect string. The
 * hops sit in proxyList in order, and the last entry is treated as the final hop: the getLastProxy
 * methods, endsWithSsh and the user/password replacement all read or change that entry.
 * getPlainConnectStr and getPlainConnectStrReplaceLastUser both hand their list to
 * getPlainConnectStr0, which does the formatting. Identity rests on id alone, so equals, hashCode
 * and clone all turn on that field.
 */
package com.tordenix.intellij.model.edas.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * @see EdasProxyType
 */
public class EdasProxyProfile   {
    /**
     * A fresh random UUID by default, so a profile built without an explicit id differs under
     * equals from every profile built the same way.
     */
    private volatile String id = UUID.randomUUID().toString();
    private volatile String name;
    private volatile List<EdasProxyModel> proxyList;

    /**
     * Placeholder entries with empty hop lists whose toString shows their text. Because equality
     * uses only id, EMPTY_TIPS and EMPTY_FULL_PATH_TIPS, both "-1", are equal to each other.
     */
    public static final EdasProxyProfile EMPTY_TIPS = new EdasProxyProfile("-1","--请在Microservice->Proxy页面配置代理--",new ArrayList<>());
    public static final EdasProxyProfile EMPTY_FULL_PATH_TIPS = new EdasProxyProfile("-1","--请在Alibaba Cloud Toolkit->Microservice->Proxy页面配置代理--",new ArrayList<>());
    public static final EdasProxyProfile SELECT_TIPS = new EdasProxyProfile("-2","--请选择代理--",new ArrayList<>());
    private static final String SEP = ":";

    @Override
    public EdasProxyProfile clone() {
        // The copy gets a new id, so it is never equal to the profile it came from, and each hop
        // is cloned so edits to the copy's hops leave the original alone.
        String id = UUID.randomUUID().toString();
        String name = new String(this.name);

        List<EdasProxyModel> proxyList = new ArrayList<>();
        for (EdasProxyModel proxy : this.proxyList) {
            var newProxy = proxy.clone();
            proxyList.add(newProxy);
        }
        return new EdasProxyProfile(id, name, proxyList);
    }


    public EdasProxyProfile() {
    }
    public EdasProxyProfile(String name, List<EdasProxyModel> proxyList) {
        this.name = name;
        this.proxyList = proxyList;
    }

    public EdasProxyProfile(String id,String name, List<EdasProxyModel> proxyList) {
        this.id = id;
        this.name = name;
        this.proxyList = proxyList;
    }


    public String getLastProxyHost() {
        // CollectionUtils.isEmpty covers both null and empty, so a profile with no hops yields an
        // empty string rather than throwing.
        if (CollectionUtils.isEmpty(proxyList)) {
            return "";
        }
        return proxyList.get(proxyList.size() - 1).getHost();
    }


    public String getLastProxyUser() {
        if (CollectionUtils.isEmpty(proxyList)) {
            return "";
        }
        return proxyList.get(proxyList.size() - 1).getUser();
    }

    public String getLastProxyPassword() {
        if (CollectionUtils.isEmpty(proxyList)) {
            return "";
        }
        return proxyList.get(proxyList.size() - 1).getPswd();
    }

    /**
     * 获取代理的连接字符串，最后一级代理的用户和密码替换为给定值
     */
    public String getPlainConnectStrReplaceLastUser(String newUser, String newPassword) {
        // Works on a copy of the list and a clone of the last hop, so the profile's own hops keep
        // their user and password. With no hops it throws RuntimeException instead of returning an
        // empty string as getPlainConnectStr does.
        List<EdasProxyModel> proxyModels = new ArrayList<>(proxyList);
        if(proxyModels.isEmpty()){
            throw new RuntimeException("Proxy list is empty");
        }
        EdasProxyModel model = proxyModels.get(proxyModels.size() - 1);
        EdasProxyModel newModel = model.clone();
        newModel.setUser(newUser);
        newModel.setPswd(newPassword);
        proxyModels.set(proxyModels.size() - 1, newModel);
        return getPlainConnectStr0(proxyModels);
    }
    /**
     * 获取代理的连接字符串
     * 格式：type:dstHost:dstPort:pswd:type:dstHost:dstPort:pswd:type:dstHost:dstPort:pswd
     */
    public String getPlainConnectStr() {
        return getPlainConnectStr0(proxyList);
    }

    /**
     * 最后一级代理是ssh类型的代理
     */
    public boolean endsWithSsh(){
        if(CollectionUtils.isEmpty(proxyList)){
            return false;
        }

        // Only the final hop counts, so a chain whose SSH hop comes earlier returns false.
        return proxyList.get(proxyList.size()-1).getType()==EdasProxyType.SSH.getType();
    }

    public boolean isKubernetesProxy(){
        if(CollectionUtils.isEmpty(proxyList)){
            return false;
        }
        // Unlike endsWithSsh, any hop of Kubernetes type anywhere in the chain makes this true.
        for(EdasProxyModel proxy:proxyList){
            if(proxy.getType()==EdasProxyType.KUBERNETES.getType()){
                return true;
            }
        }
        return false;
    }


    /**
     * Each hop becomes protocol:user@host:port:password, and hops are joined by ':'. For example,
     * an SSH hop root@h1 on port 22 with password p:w, followed by a non-SSH hop h2 on port 1080
     * with no user or password, gives ssh:root@h1:22:p\:w:socks:h2:1080: .
     */
    private String getPlainConnectStr0(List<EdasProxyModel> proxyList) {
        if (proxyList == null || proxyList.isEmpty()) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();
        boolean first = true;
        for (EdasProxyModel proxyModel : proxyList) {
            if(!first){
                stringBuilder.append(SEP);
            }
            // Any type other than SSH is written as socks.
            String protocol = proxyModel.getType()== EdasProxyType.SSH.getType() ? "ssh" : "socks";
            String userHost="";
            if (StringUtils.isNotBlank(proxyModel.getUser())) {
                userHost = proxyModel.getUser()+"@"+proxyModel.getHost();
            } else {
                userHost=proxyModel.getHost();
            }
            int port = proxyModel.getPort();

            //获取密码
            String password;
            // sshMethod 1 puts the key file in the password slot; any other value uses the
            // password, with null or empty mapped to an empty string.
            if(proxyModel.getSshMethod()==1){
                password=proxyModel.getKeyFile();
            } else{
                password = StringUtils.isEmpty(proxyModel.getPswd()) ? "" : proxyModel.getPswd();
            }
            //如果代理的密码有冒号，要转义下
            password = password.replaceAll(SEP, "\\\\:");

            stringBuilder.append(protocol).append(SEP)
                    .append(userHost).append(SEP)
                    .append(port).append(SEP)
                    .append(password);
            first=false;
        }
        return stringBuilder.toString();
    }

    /**
     * Compares only the exact class and the id; name and hops are ignored.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            EdasProxyProfile that = (EdasProxyProfile)o;
            return Objects.equals(this.id, that.id);
        } else {
            return false;
        }
    }

    public int hashCode() {
        return Objects.hash(new Object[]{this.id});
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
        return name;
    }
}
