/*
 * Shared constants for the plugin: environment variable names and defaults for Docker connections,
 * message format strings, storage keys, reporting settings, help and purchase links, Maven
 * assembly coordinates and IDE plugin identifiers.
 */
package com.tordenix.intellij.core;

public interface IConstants {
    String PLUGIN_NAME = "Alibaba Cloud Toolkit";
    String PLUGIN_ID = "com.tordenix.intellij.toolkit-intellij";
    int AUTH_TOKEN = 200;
    //Docker
    String DOCKER_CERT_PATH = "DOCKER_CERT_PATH";
    /**
     * DOCKER_TLS_VERIFY_TRUE is the value this variable holds when TLS verification is turned on.
     */
    String DOCKER_TLS_VERIFY = "DOCKER_TLS_VERIFY";
    String DOCKER_TLS_VERIFY_TRUE = "1";
    String DOCKER_HOST = "DOCKER_HOST";
    String DEFAULT_UNIX_SOCKET_PATH = "unix:///var/run/docker.sock";
    //Message format.
    String INFO_FMT = "[INFO] %s\n";
    String ERR_FMT = "[ERROR] %s\n";
    String DEBUG_FMT = "[DEBUG] %s\n";
    //RData.
    String DEVICE_ID = "com.tordenix.intellij.deviceId_new";
    String RDATA_REMOTE_URL = "http://toolkit.aliyun.com/stat.html";
    //seconds
    int RDATA_SUBMIT_INTERVAL = 60;
    //User feedback.
    String FEEDBACK_URL = "https://www.wenjuan.com/s/emIFb2/";
    //Help link.
    String ONLINE_SUPPORT_URL = "https://yq.aliyun.com/articles/656292";
    String ABOUT_URL = "https://www.aliyun.com/product/cloudtoolkit";
    String EDAS_HELP = "https://help.aliyun.com/document_detail/100956.html";
    String ALIYUN_REGISTER = "https://account.aliyun.com/register/register.htm?spm=cloud-toolkit.cloud-toolkit-ide-plugin.0.0";
    String ACQUIRE_AKSK = "http://toolkit.aliyun.com/eclipse/#AquireAccessKey";
    String BUY_ECS = "https://ecs-buy.aliyun.com/wizard/#/prepay/cn-beijing?spm=cloud-toolkit.cloud-toolkit-ide-plugin.0.0";
    String BUY_RDS = "https://rds-buy.aliyun.com/rdsBuy?spm=cloud-toolkit.cloud-toolkit-ide-plugin.0.0#/create/rds?initData=%7B%22data%22:%7B%22rds_region%22:%22cn-hangzhou%22,%22rds_iz%22:%22cn-hangzhou-g%22,%22rds_dbtype%22:%22mysql%22,%22rds_dbversion%22:%225.7%22,%22rds_nodetype%22:%22Basic%22,%22rds_class%22:%22mysql.n1.micro.1%22,%22rds_storage%22:%2220%22,%22duration%22:1%7D%7D";
    String DATA_PRIVACY = "https://help.aliyun.com/document_detail/100343.html";
    String ECLIPSE_HOW_TO = "http://toolkit.aliyun.com/eclipse/how-to-deploy-cloud";
    String CR_CONSOLE = "http://cr.console.aliyun.com";
    String CS_CONSOLE = "http://cs.console.aliyun.com";
    String COMMAND_EXAMPLE = "https://yq.aliyun.com/articles/665693";
    // Notification URL
    String NOTIFICATION_URL = "http://toolkit.aliyun.com/api/v1/toolkit/ads";

    String NOTIFICATION_URL_TEST = "http://203.0.113.10:9999/api/v1/toolkit/ads";

    String CLASSIC_ECS_URL = "http://toolkit.aliyun.com/about_classic_ecs";

    String CLOUD_APP_LIST_URL = "https://mp.console.aliyun.com/cloudAppList";

    String CONNECTION_REFUSED_GUIDE = "https://help.aliyun.com/document_detail/110246.html";

    String ACR_USER_NOT_REGISTERED_GUIDE_URL = "https://help.aliyun.com/knowledge_detail/125706.html?spm=a2c4g.11186631.2.6.52da732eF6J6Su";

    //jar 打包
    String MAVEN_PLUGINS_GROUPID = "org.apache.maven.plugins";

    /**
     * Together with the group id, this names the Maven assembly plugin, and WITH_DEPENDENCY_REF is
     * its descriptor reference for packaging a jar with its dependencies.
     */
    String MAVEN_PLUGINS_ASSEMBLY_ARTIFACTID = "maven-assembly-plugin";

    String WITH_DEPENDENCY_REF = "jar-with-dependencies";

    // 统计 ide 安装的插件
    String REMOTE_RUN_PLUGIN_ID = "org.jetbrains.plugins.remote-run";
    /**
     * Identifiers of other IDE plugins, used to check whether they are installed.
     */
    String DATABASE_TOOLS_PLUGIN_ID = "com.intellij.database";

    String MAVEN_PLUGIN_ID = "org.jetbrains.idea.maven";
    String Gradle_PLUGIN_ID = "org.jetbrains.plugins.gradle";

    /**
     * Storage key for the default SSH library setting.
     */
    String DEFAULT_SSH_LIBRARY_KEY = "DEFAULT_SSH_LIBRARY";

}
