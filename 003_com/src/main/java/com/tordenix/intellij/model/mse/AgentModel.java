/*
 * Describes where to get a monitoring agent for a region. A fixed table lists region ids, display
 * names and per-region agent download addresses, and each AgentModel instance holds one such
 * choice. The three-argument constructor takes its values in the same order as a table row, and
 * toString exposes the display name, so a row turned into an instance prints as its name.
 */
package com.tordenix.intellij.model.mse;

public class AgentModel {
    /**
     * Marks the one row whose agent address is empty, the entry for which no built-in address is
     * given.
     */
    public static final String CUSTOM_REGION = "custom";
    /**
     * Each row holds exactly three strings: region id, display name and agent address. Every row
     * except the custom one builds its address by repeating the region id in the host name. The
     * final keyword fixes only the outer reference, so a write into any row changes it for every
     * reader.
     */
    public final static String[][] REGION_AGENT_LIST = {
            {CUSTOM_REGION, "自定义", ""},
            {"cn-hangzhou", "杭州", "http://arms-apm-cn-hangzhou.oss-cn-hangzhou.aliyuncs.com/ArmsAgent.zip"},
            {"cn-shanghai", "上海", "http://arms-apm-cn-shanghai.oss-cn-shanghai.aliyuncs.com/ArmsAgent.zip"},
            {"cn-shenzhen", "深圳", "http://arms-apm-cn-shenzhen.oss-cn-shenzhen.aliyuncs.com/ArmsAgent.zip"},
            {"cn-beijing", "北京", "http://arms-apm-cn-beijing.oss-cn-beijing.aliyuncs.com/ArmsAgent.zip"},
            {"cn-qingdao", "青岛", "http://arms-apm-cn-qingdao.oss-cn-qingdao.aliyuncs.com/ArmsAgent.zip"},
            {"cn-zhangjiakou", "张家口", "http://arms-apm-cn-zhangjiakou.oss-cn-zhangjiakou.aliyuncs.com/ArmsAgent.zip"},
            {"cn-chengdu", "成都", "http://arms-apm-cn-chengdu.oss-cn-chengdu.aliyuncs.com/ArmsAgent.zip"},
            {"cn-guangzhou", "广州", "http://arms-apm-cn-guangzhou.oss-cn-guangzhou.aliyuncs.com/ArmsAgent.zip"},
            {"cn-heyuan", "河源", "http://arms-apm-cn-heyuan.oss-cn-heyuan.aliyuncs.com/ArmsAgent.zip"},
            {"cn-huhehaote", "呼和浩特", "http://arms-apm-cn-huhehaote.oss-cn-huhehaote.aliyuncs.com/ArmsAgent.zip"},
            {"cn-wulanchabu", "乌兰察布", "http://arms-apm-cn-wulanchabu.oss-cn-wulanchabu.aliyuncs.com/ArmsAgent.zip"},
            {"cn-hongkong", "香港", "http://arms-apm-cn-hongkong.oss-cn-hongkong.aliyuncs.com/ArmsAgent.zip"},
            {"ap-southeast-1", "新加坡", "http://arms-apm-ap-southeast-1.oss-ap-southeast-1.aliyuncs.com/ArmsAgent.zip"},
            {"ap-south-1", "孟买", "http://arms-apm-ap-south-1.oss-ap-south-1.aliyuncs.com/ArmsAgent.zip"},
            {"ap-northeast-1", "日本", "http://arms-apm-ap-northeast-1.oss-ap-northeast-1.aliyuncs.com/ArmsAgent.zip"},
            {"eu-west-1", "伦敦", "http://arms-apm-eu-west-1.oss-eu-west-1.aliyuncs.com/ArmsAgent.zip"},
            {"us-west-1", "硅谷", "http://arms-apm-us-west-1.oss-us-west-1.aliyuncs.com/ArmsAgent.zip"},
            {"ap-southeast-2", "悉尼", "http://arms-apm-ap-southeast-2.oss-ap-southeast-2.aliyuncs.com/ArmsAgent.zip"},
            {"me-east-1", "迪拜", "http://arms-apm-me-east-1.oss-me-east-1.aliyuncs.com/ArmsAgent.zip"},
            {"ap-southeast-5", "雅加达", "http://arms-apm-ap-southeast-5.oss-ap-southeast-5.aliyuncs.com/ArmsAgent.zip"},
            {"ap-southeast-3", "吉隆坡", "http://arms-apm-ap-southeast-3.oss-ap-southeast-3.aliyuncs.com/ArmsAgent.zip"},
            {"eu-central-1", "法兰克福", "http://arms-apm-eu-central-1.oss-eu-central-1.aliyuncs.com/ArmsAgent.zip"},
            {"us-east-1", "弗吉尼亚", "http://arms-apm-us-east-1.oss-us-east-1.aliyuncs.com/ArmsAgent.zip"}
    };

    /**
     * 地域, ID
     */
    private volatile String regionId;
    /**
     * 地域, Name
     */
    private volatile String regionName;
    /**
     * agent所在位置
     */
    private volatile String agentAddress;

    public AgentModel() {
    }

    /**
     * Example: passing the first table row yields regionId custom, an empty agentAddress, and a
     * toString that returns that row's display name. The fields are volatile, so a value set on
     * one thread is seen by reads on others. Each field is updated separately, though, so a reader
     * may see a new regionId alongside an old regionName.
     */
    public AgentModel(String regionId, String regionName, String agentAddress) {
        this.regionId = regionId;
        this.regionName = regionName;
        this.agentAddress = agentAddress;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getAgentAddress() {
        return agentAddress;
    }

    public void setAgentAddress(String agentAddress) {
        this.agentAddress = agentAddress;
    }

    @Override
    public String toString() {
        // Returns null when regionName was never set.
        return regionName;
    }
}
