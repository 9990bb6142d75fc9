/*
 * Shared constants for the plugin: its name and id, window names, Docker environment keys, log
 * format strings, storage and settings keys, Maven coordinates, other plugins' ids and web
 * addresses. Interface fields are implicitly public static final. These String and int literals
 * are compile-time constants copied into each class that reads them, so changing a value needs
 * those classes recompiled.
 */
package com.tordenix.intellij.core;

/**
 * IConstants 表示常量(Constants)接口
 */
public interface IConstants {
    /**
     * Returned by AlibabaCloudToolkit.getComponentName as the component's name.
     */
    String PLUGIN_NAME = "Alibaba Cloud Toolkit";
    String PLUGIN_ID = "com.tordenix.intellij.toolkit-intellij";
    // TODO: 建议重新修改为有意义的变量名称
    int AUTH_TOKEN = 200;

    /**
     * Some of these names are non-ASCII, so the sources must be compiled with an encoding that
     * reads them correctly, usually UTF-8.
     */
    String CONTENT_WINDOW_NAME = "Alibaba Cloud View";
    String LOG_CONSOLE_WINDOW_NAME = "Alibaba Log Console";
    String FUNCTION_WINDOW_NAME = "Alibaba Function Compute";
    String ALIBABA_MICROSERVICE_WINDOW_NAME = "微服务";
    String ROS_TEMPLATE_WINDOW_NAME = "Alibaba ROS Templates";
    String OBSERVER_WINDOW_NAME = "应用观测器";

    /**
     * docker
     */
    String DOCKER_CERT_PATH = "DOCKER_CERT_PATH";
    /**
     * Names of the standard Docker client environment variables; DOCKER_TLS_VERIFY_TRUE is the
     * value that turns TLS verification on.
     */
    String DOCKER_TLS_VERIFY = "DOCKER_TLS_VERIFY";
    String DOCKER_TLS_VERIFY_TRUE = "1";
    String DOCKER_HOST = "DOCKER_HOST";
    /**
     * The Docker daemon's default Unix socket.
     */
    String DEFAULT_UNIX_SOCKET_PATH = "unix:///var/run/docker.sock";

    /**
     * 测试输出log相关的格式
     */
    String INFO_FMT = "[INFO] %s\n";
    /**
     * ERR_FMT and DEBUG_FMT, like INFO_FMT, take exactly one %s argument and end in a newline, so
     * String.format(ERR_FMT, "x") yields "[ERROR] x" followed by a line break. Extra arguments are
     * ignored, and a missing one throws MissingFormatArgumentException.
     */
    String ERR_FMT = "[ERROR] %s\n";
    String DEBUG_FMT = "[DEBUG] %s\n";

    /**
     * Storage key for the generated device id. Changing it makes existing installs look new, so
     * each would store a fresh UUID and queue NEWUSER again.
     */
    String DEVICE_ID = "com.tordenix.intellij.deviceId_new";

    // TODO: 不建议硬编码，传递的值可以修改，建议放到配置文件，并且做一定区分
    String RDATA_REMOTE_URL = "https://ide-log-agent.aliyun.com/event/log/toolkit";
    int RDATA_SUBMIT_INTERVAL = 60;

    String CODEUP_HOST = "https://codeup.aliyun.com/";
    /**
     * Begins with '?', so it works as a query string only when appended to a value that has no
     * query part yet.
     */
    String MEMBER_ADD_TAIL = "?open_member_diaolog=true";

    String CODEUP_DOC_URL = "https://thoughts.aliyun.com/sharespace/5e8c37eb546fd9001aee8242/docs/602213122978a7001f45a0c2?channel=pd-cloudtoolkit";

    String APP_OBSERVER_URL = "https://help.aliyun.com/document_detail/326230.html";
    String FEEDBACK_URL = "https://www.wenjuan.com/s/emIFb2/";

    String ONLINE_SUPPORT_URL = "https://yq.aliyun.com/articles/656292";
    String ABOUT_URL = "https://www.aliyun.com/product/cloudtoolkit";
    String EDAS_HELP = "https://help.aliyun.com/document_detail/131052.html";
    String EDAS_CNKIT_HELP = "https://help.aliyun.com/document_detail/450983.html";
    String ALIYUN_REGISTER = "https://account.aliyun.com/register/register.htm?spm=cloud-toolkit.cloud-toolkit-ide-plugin.0.0";
    String ACQUIRE_AKSK = "http://toolkit.aliyun.com/eclipse/#AquireAccessKey";
    String BUY_ECS = "https://ecs-buy.aliyun.com/wizard/#/prepay/cn-beijing?spm=cloud-toolkit.cloud-toolkit-ide-plugin.0.0";
    String BUY_RDS = "https://rds-buy.aliyun.com/rdsBuy?spm=cloud-toolkit.cloud-toolkit-ide-plugin.0.0#/create/rds?initData=%7B%22data%22:%7B%22rds_region%22:%22cn-hangzhou%22,%22rds_iz%22:%22cn-hangzhou-g%22,%22rds_dbtype%22:%22mysql%22,%22rds_dbversion%22:%225.7%22,%22rds_nodetype%22:%22Basic%22,%22rds_class%22:%22mysql.n1.micro.1%22,%22rds_storage%22:%2220%22,%22duration%22:1%7D%7D";
    String USE_ROS = "https://rosnext.console.aliyun.com/cn-beijing/stacks/create?spm=cloud-toolkit.cloud-toolkit-ide-plugin.0.0";
    String DATA_PRIVACY = "https://help.aliyun.com/document_detail/100343.html";
    String ECLIPSE_HOW_TO = "http://toolkit.aliyun.com/how-to-deploy-cloud";
    String CR_CONSOLE = "http://cr.console.aliyun.com";
    String CS_CONSOLE = "http://cs.console.aliyun.com";
    String COMMAND_EXAMPLE = "https://yq.aliyun.com/articles/665693";
    String NOTIFICATION_URL = "http://toolkit.aliyun.com/api/v1/toolkit/ads";
    String NOTIFICATION_URL_TEST = "http://203.0.113.10:9999/api/v1/toolkit/ads";
    String CLASSIC_ECS_URL = "http://toolkit.aliyun.com/about_classic_ecs";

    String CLOUD_APP_LIST_URL = "https://mp.console.aliyun.com/cloudAppList";

    String CONNECTION_REFUSED_GUIDE = "https://help.aliyun.com/document_detail/110246.html";

    String ACR_USER_NOT_REGISTERED_GUIDE_URL = "https://help.aliyun.com/knowledge_detail/125706.html?spm=a2c4g.11186631.2.6.52da732eF6J6Su";

    String OBSERVER_AGENT_LATEST_VERSION = "https://app-observer.oss-cn-hangzhou.aliyuncs.com/agent/LATEST_VERSION";

    String DEFAULT_REMOTE_SERVER_URL = "http://localhost:1813";

    /**
     *
     * <plugin>
     *     <groupId>org.apache.maven.plugins</groupId>
     *     <artifactId>maven-assembly-plugin</artifactId>
     *     <configuration>
     *         <descriptorRefs>
     *             <descriptorRef>jar-with-dependencies</descriptorRef>
     *         </descriptorRefs>
     *         <archive>
     *             <manifest>
     *                 <mainClass>com.example.HelloWorld</mainClass>
     *             </manifest>
     *         </archive>
     *     </configuration>
     * </plugin>
     */
    String MAVEN_PLUGINS_GROUPID = "org.apache.maven.plugins";
    /**
     * Maven coordinates and descriptorRef spelled exactly as in the pom fragment above.
     */
    String MAVEN_PLUGINS_ASSEMBLY_ARTIFACTID = "maven-assembly-plugin";
    String WITH_DEPENDENCY_REF = "jar-with-dependencies";

    /**
     * 远程部署
     */
    String REMOTE_RUN_PLUGIN_ID = "org.jetbrains.plugins.remoteRun";
    /**
     * Plugin ids are exact, case-sensitive strings; the mixed-case field name Gradle_PLUGIN_ID
     * does not alter its value.
     */
    String NEW_REMOTE_RUN_PLUGIN_ID = "com.jetbrains.plugins.webDeployment";
    String DATABASE_TOOLS_PLUGIN_ID ="com.intellij.database";
    String MAVEN_PLUGIN_ID = "org.jetbrains.idea.maven";
    String Gradle_PLUGIN_ID = "org.jetbrains.plugins.gradle";

    // Default SSH Library
    String DEFAULT_SSH_LIBRARY_KEY = "DEFAULT_SSH_LIBRARY";

    /**
     * Like DEFAULT_SSH_LIBRARY_KEY, this holds the text of a key, not a timeout value itself.
     */
    String DEFAULT_CONNECT_TIMEOUT_KEY = "DEFAULT_CONNECT_TIMEOUT";
}
