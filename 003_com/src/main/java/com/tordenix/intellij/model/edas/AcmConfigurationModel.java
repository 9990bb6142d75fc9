/*
 * Carries one configuration entry as plain strings: its content and checksum, the identifiers that
 * place it (data id, group, namespace, app), and type, description, tags and beta IP text. Each
 * property is an independent get/set pair with no validation or derived value.
 */
package com.tordenix.intellij.model.edas;

public class AcmConfigurationModel {

    /**
     * Fields start with a capital letter while the accessors follow bean naming (getAppName
     * implies appName), so tooling that reads fields directly sees different names from tooling
     * that reads getters; renaming either side changes how the object maps.
     */
    private String AppName;
    private String Content;
    private String DataId;
    private String EncryptedDataKey;
    private String Group;
    private String Md5;
    private String NamespaceId;
    private String Desc;

    private String Type;
    private String BetaIps;
    private String Tags;

    public String getTags() {
        return Tags;
    }

    public void setTags(String tags) {
        // The parameter name differs in case from the field, so the unqualified assignment reaches
        // the field without this; the same holds for every setter in this class.
        Tags = tags;
    }

    public String getBetaIps() {
        return BetaIps;
    }

    public void setBetaIps(String betaIps) {
        BetaIps = betaIps;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getDesc() {
        return Desc;
    }

    public void setDesc(String desc) {
        Desc = desc;
    }

    public String getAppName() {
        return AppName;
    }

    public void setAppName(String appName) {
        AppName = appName;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getDataId() {
        return DataId;
    }

    public void setDataId(String dataId) {
        DataId = dataId;
    }

    public String getEncryptedDataKey() {
        return EncryptedDataKey;
    }

    public void setEncryptedDataKey(String encryptedDataKey) {
        EncryptedDataKey = encryptedDataKey;
    }

    public String getGroup() {
        return Group;
    }

    public void setGroup(String group) {
        Group = group;
    }

    public String getMd5() {
        return Md5;
    }

    public void setMd5(String md5) {
        Md5 = md5;
    }

    public String getNamespaceId() {
        return NamespaceId;
    }

    public void setNamespaceId(String namespaceId) {
        NamespaceId = namespaceId;
    }
}
