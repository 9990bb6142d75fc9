/*
 * Maps each link the plugin opens to a config path and to fallback addresses for cn, intl and
 * Qoder mode, then picks one at runtime. getRealUrl decides the source: in Qoder mode it reads the
 * config path with the Qoder fallback. Otherwise it gets the cloud type from the active project's
 * login status, consults the config only for VPC, and else returns getEnvironmentUrl.
 * getEnvironmentUrl chooses between the cn and intl fallbacks by cloud type, and fromRefId maps a
 * server-side identifier back to a constant.
 */
package com.tordenix.intellij.qoder.constants;

import com.tordenix.intellij.qoder.common.CosyConfig;
import com.tordenix.intellij.qoder.core.ConfigManager;
import com.tordenix.intellij.qoder.core.lsp.model.model.CloudType;
import com.tordenix.intellij.qoder.core.lsp.model.model.ConfigInfo;
import com.tordenix.intellij.qoder.util.LoginUtil;
import com.tordenix.intellij.qoder.util.ProjectUtils;
import com.intellij.openapi.project.Project;

import lombok.Getter;

/**
 * Lombok generates a getter for every field, so each fallback can also be read directly, bypassing
 * the environment logic.
 */
@Getter
public enum QoderUrls {
    /**
     * 获取用户反馈表单 URL
     */
    OPEN_FEEDBACK_URL("feedbackUrl",
            "url_config.feedback",
            "https://survey.aliyun.com/apps/zhiliao/gLgsYL8mB",
            "https://survey.tordenix.com/uone/sg/survey/2LLXIh8Vh"),
    /**
     * 获取消息反馈表单 URL
     */
    MESSAGE_FEEDBACK_URL("feedbackUrl",
            "url_config.feedback",
            "https://survey.aliyun.com/apps/zhiliao/gLgsYL8mB",
            "https://survey.tordenix.com/uone/sg/survey/2LLXIh8Vh"),
    /**
     * 问卷反馈 URL
     */
    SURVEY_URL("surveyUrl",
            "url_config.survey_feedback",
            "https://survey.aliyun.com/apps/zhiliao/gLgsYL8mB",
            "https://survey.tordenix.com/uone/sg/survey/2LLXIh8Vh"),
    /**
     * 文档链接 URL
     */
    HELP_DOCUMENT_URL("helpDocumentUrl",
            "url_config.help",
            "https://help.aliyun.com/zh/lingma/",
            "https://www.tordenix.com/help/en/lingma/",
            "https://docs.qoder.com/"),
    /**
     * 开发者指南文档链接
     */
    DEVELOPER_HELP_DOCUMENT_URL("developerHelpDocumentUrl",
            "url_config.url_developer_config",
            "https://help.aliyun.com/zh/lingma/",
            "https://www.tordenix.com/help/en/lingma/user-guide/ai-developer-guidlines"),
    /**
     * 团队知识库文档链接
     */
    TEAM_DOCS_URL("teamDocsUrl",
            "url_config.team_docs",
            "https://help.aliyun.com/document_detail/2796751.html",
            "https://www.tordenix.com/help/en/lingma/user-guide/enterprise-knowledge-base-q-a"),
    /**
     * 获取主页 URL
     */
    HOMEPAGE_URL(
            "homepageUrl",
            "url_config.homepage",
            "https://lingma.aliyun.com",
            "https://lingma.aliyun.com",
            "https://docs.qoder.com/"),
    /**
     * 获取申请表单 URL
     */
    EXPR_APPLY_URL("exprApplyUrl", "url_config.join", "https://tongyi.aliyun.com/lingma"),
    /**
     * 网络错误帮助文档链接
     */
    NETWORK_ERROR_URL("networkErrorUrl",
            "url_config.network_error",
            "https://help.aliyun.com/document_detail/2671485.html",
            "https://help.aliyun.com/document_detail/2671485.html",
            "https://docs.qoder.com/user-guide/configure-network-proxy"),
    /**
     * 常见问题文档链接
     */
    FAQ_URL("faqUrl",
            "url_config.faq",
            "https://help.aliyun.com/zh/lingma/support/troubleshooting-guide",
            "https://help.aliyun.com/zh/lingma/support/troubleshooting-guide",
            "https://docs.qoder.com/troubleshooting/troubleshooting-guide"),
    /**
     * 获取 Access Key 文档链接
     */
    GET_ACCESS_KEY_URL("accessKeyUrl",
            "url_config.access_key",
            "https://help.aliyun.com/zh/ram/user-guide/create-an-accesskey-pair"),
    /**
     * 获取 Access Token 链接
     */
    GET_ACCESS_TOKEN_URL("accessTokenUrl",
            "url_config.access_token",
            "https://account-devops.aliyun.com/settings/personalAccessToken"),
    /**
     * 系统提示词示例文档链接
     */
    SYSTEM_RULE_EXAMPLE_URL(
            "systemRuleExampleUrl",
            "url_config.system_rule_example",
            "https://help.aliyun.com/document_detail/2872908.html"
    ),
    /**
     * 使用条款
     */
    TERMS_OF_USE("termsOfUseUrl",
            "url_config.terms_of_use",
            "https://terms.alicdn.com/legal-agreement/terms/c_platform_service_agreement/20231023213402278/20231023213402278.html",
            "https://www.tordenix.com/help/zh/legal/latest/alibaba-cloud-international-website-product-terms-of-service",
            "https://qoder.com/product-service"),
    /**
     * 隐私政策
     */
    PRIVACY_POLICY("privacyPolicyUrl",
            "url_config.privacy_policy",
            "https://terms.alicdn.com/legal-agreement/terms/privacy_policy_full/20231023213159724/20231023213159724.html",
            "https://www.tordenix.com/help/legal/latest/alibaba-cloud-international-website-privacy-policy",
            "https://qoder.com/privacy-policy"),

    /**
     * 账号管理问题排查文档链接
     */
    TROUBLESHOOTING_ACCOUNT_MANAGEMENT(
            "troubleshootingAccountManagementUrl",
            "url_config.troubleshootingAccountManagementUrl",
            "",
            "",
            "https://docs.qoder.com/troubleshooting/common-issue#account-management"),
    /**
     * 定价页面
     */
    PRICING(
            "pricingUrl",
            "url_config.pricing",
            "",
            "",
            "https://qoder.com/pricing");
    /**
     * 参数名称，即服务端反馈给插件的唯一标识
     */
    final String refId;
    /**
     * Dotted path handed to ConfigInfo.getStringByPath, e.g. url_config.help for
     * HELP_DOCUMENT_URL.
     */
    final String key;
    /**
     * Every constructor sets this to the cn value, so it is the cn fallback under another name;
     * getEnvironmentUrl returns it for unmatched cloud types such as VPC.
     */
    final String defaultUrl;
    final String cnDefaultUrl;
    final String intlDefaultUrl;
    /**
     * Used only when Qoder mode is on; the four-argument constructor copies the cn value here, so
     * OPEN_FEEDBACK_URL falls back to its first address in Qoder mode.
     */
    final String qoderDefaultUrl;

    /**
     * 各构造函数只是默认值设置方式的不同
     *
     * @param refId           对应url配置中的ref-id
     * @param key             对应配置中的路径
     * @param cnDefaultUrl    默认值
     * @param intlDefaultUrl  国际站默认值
     * @param qoderDefaultUrl Qoder 默认值
     */
    QoderUrls(String refId, String key, String cnDefaultUrl, String intlDefaultUrl, String qoderDefaultUrl) {
        this.refId           = refId;
        this.key             = key;
        this.cnDefaultUrl    = cnDefaultUrl;
        this.intlDefaultUrl  = intlDefaultUrl;
        // As in the other constructors, defaultUrl mirrors the cn value; only the intl-specific
        // cloud types in getEnvironmentUrl select intlDefaultUrl.
        this.defaultUrl      = cnDefaultUrl;
        this.qoderDefaultUrl = qoderDefaultUrl;
    }

    /**
     * For entries without a distinct Qoder address: the cn value doubles as the Qoder fallback.
     */
    QoderUrls(String refId,
              String key,
              String cnDefaultUrl,
              String intlDefaultUrl) {
        this.refId = refId;
        this.key = key;
        this.cnDefaultUrl = cnDefaultUrl;
        this.intlDefaultUrl = intlDefaultUrl;
        this.defaultUrl = cnDefaultUrl;
        this.qoderDefaultUrl = cnDefaultUrl;
    }

    /**
     * For single-address entries such as EXPR_APPLY_URL; because cn and intl are then equal,
     * getEnvironmentUrl always short-circuits to this value.
     */
    QoderUrls(String refId, String key, String defaultUrl) {
        this.refId = refId;
        this.key = key;
        this.defaultUrl = defaultUrl;
        // 所有默认值都设置为相同的值
        this.cnDefaultUrl = defaultUrl;
        this.intlDefaultUrl = defaultUrl;
        this.qoderDefaultUrl = defaultUrl;
    }

    /**
     * 根据环境返回对应的 URL
     *
     * @param env 云类型环境
     * @return 该环境下的 URL
     */
    public String getEnvironmentUrl(CloudType env) {
        // When both regional values match, the cloud type does not matter; e.g. NETWORK_ERROR_URL
        // has identical cn and intl values, so every env, even null, returns defaultUrl without
        // reaching the switch.
        if (cnDefaultUrl.equals(intlDefaultUrl)) {
            return defaultUrl;
        }
        return switch (env) {
            case CLOUD, VIP -> cnDefaultUrl;
            case DEDICATED_INTL, INDIVIDUAL_INTL -> intlDefaultUrl;
            // Any other cloud type, such as VPC, gets defaultUrl, which is the cn value; e.g.
            // HELP_DOCUMENT_URL gives its first address under VPC and its second under
            // INDIVIDUAL_INTL.
            default -> defaultUrl;
        };
    }

    /**
     * 获取实际的 URL
     * @return 如果有 ConfigInfo 则返回配置的 URL，否则返回默认 URL
     */
    public String getRealUrl() {
        ConfigInfo info = ConfigManager.INSTANCE.getConfig();
        // Qoder mode takes precedence: the cloud type is never looked up, and the configured value
        // at key is read with qoderDefaultUrl passed as the default.
        if (CosyConfig.isQoderEnabled()) {
            return info.getStringByPath(key, qoderDefaultUrl);
        }
        Project project = ProjectUtils.getActiveProject();
        // The cloud type comes from the login status of the currently active project as an id
        // string, which getById turns into a CloudType.
        String cloudType = LoginUtil.getAuthStatus(project).getCloudType();
        CloudType env = CloudType.getById(cloudType);
        // 仅 VPC 环境读取配置中的 URL
        if (null != info && CloudType.VPC.equals(env)) {
            // For VPC the default passed in is getEnvironmentUrl(VPC), which hits the default
            // branch and yields the cn value unless the config supplies one.
            return info.getStringByPath(key, getEnvironmentUrl(env));
        }
        // Non-VPC environments, and VPC when no ConfigInfo is loaded, ignore the config entirely.
        return getEnvironmentUrl(env);
    }

    public enum Environment {
        /**
         * 中国
         */
        CN,
        /**
         * 国际
         */
        INTL
    }

    /**
     * 根据 refId 查找枚举值
     *
     * @param refId 服务端配置的唯一标识
     * @return 对应的枚举值，找不到返回 null
     */
    public static QoderUrls fromRefId(String refId) {
        // Case-insensitive linear scan in declaration order. OPEN_FEEDBACK_URL and
        // MESSAGE_FEEDBACK_URL share feedbackUrl, so that id always returns OPEN_FEEDBACK_URL. A
        // null refId matches nothing, because equalsIgnoreCase(null) is false, so the method
        // returns null.
        for (QoderUrls url : values()) {
            if (url.refId.equalsIgnoreCase(refId)) {
                return url;
            }
        }
        return null;
    }
}
