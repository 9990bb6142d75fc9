package com.tordenix.commons.host.model;

import java.util.Objects;

/**
 * A saved machine reached over SSH: its address and port, login profile, tag, remark, the saved
 * host used as its jump host (proxyId, 0 for none) and its type (a plain host or an ECS instance).
 */
public class Host {
    private int id;
    private String address;
    private int port = 22;
    private int hostType;
    private Profile profile;
    private Tag tag;
    private String remark;
    private int proxyId;
    private Host proxy;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getHostType() {
        return hostType;
    }

    public void setHostType(int hostType) {
        this.hostType = hostType;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public Tag getTag() {
        return tag;
    }

    public void setTag(Tag tag) {
        this.tag = tag;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getProxyId() {
        return proxyId;
    }

    public void setProxyId(int proxyId) {
        this.proxyId = proxyId;
    }

    /** The jump host, as loaded with this host; null for none. */
    public Host getProxy() {
        return proxy;
    }

    public void setProxy(Host proxy) {
        this.proxy = proxy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Host)) {
            return false;
        }
        Host host = (Host) o;
        return id == host.id && port == host.port && Objects.equals(address, host.address);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, address, port);
    }

    @Override
    public String toString() {
        return address + ":" + port;
    }
}
