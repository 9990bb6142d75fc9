/*
 * Lists the external links the plugin can open, each with a lookup id, a config path and default
 * URLs for different cloud environments. getRealUrl reads the signed-in user's cloud type and the
 * plugin's display language, picks a default through getDefaultUrlForDisplayLanguage and
 * getEnvironmentUrl, and lets the config value at the entry's key replace that default only on VPC
 * deployments. fromRefId maps an id string back to an entry. All fields are final, so entries
 * share no mutable state.
 */
package com.tordenix.intellij.cosy.constants;

import com.tordenix.intellij.qoder.core.ConfigManager;
import com.tordenix.intellij.qoder.core.lsp.model.model.CloudType;
import com.tordenix.intellij.qoder.core.lsp.model.model.ConfigInfo;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.util.LoginUtil;
import com.tordenix.intellij.qoder.util.ProjectUtils;
import com.intellij.openapi.project.Project;

import java.util.Locale;

import lombok.Getter;

@Getter
public enum QoderCNUrls {
    // 反馈地址
    OPEN_FEEDBACK_URL("feedbackUrl", "url_config.feedback",
            "https://survey.aliyun.com/apps/zhiliao/ySUrN0wUh",
            "https://survey.aliyun.com/apps/zhiliao/SDF6FuLNl"),
    // 消息栏中的反馈地址
    MESSAGE_FEEDBACK_URL("feedbackUrl", "url_config.feedback",
            "https://survey.aliyun.com/apps/zhiliao/ySUrN0wUh",
            "https://survey.aliyun.com/apps/zhiliao/SDF6FuLNl"),
    // 调查问卷调查地址
    SURVEY_URL("surveyUrl", "url_config.survey_feedback",
            "https://survey.aliyun.com/apps/zhiliao/ySUrN0wUh",
            "https://survey.aliyun.com/apps/zhiliao/SDF6FuLNl"),
    // 帮助文档地址
    HELP_DOCUMENT_URL("helpDocumentUrl", "url_config.help",
            "https://help.aliyun.com/document_detail/2590613.html",
            "https://www.tordenix.com/help/doc-detail/2590613.html",
            "https://docs.qoder.com/"),
    // 开发者帮助文档地址
    DEVELOPER_HELP_DOCUMENT_URL("developerHelpDocumentUrl", "url_config.url_developer_config",
            "https://help.aliyun.com/zh/qoder/",
            "https://www.tordenix.com/help/en/qoder/user-guide/ai-developer-guidlines"),
    // 团队文档地址
    TEAM_DOCS_URL("teamDocsUrl", "url_config.team_docs",
            "https://help.aliyun.com/document_detail/2796751.html",
            "https://www.tordenix.com/help/en/qoder/user-guide/enterprise-knowledge-base-q-a"),
    // 主页地址
    HOMEPAGE_URL("homepageUrl", "url_config.homepage", "https://qoder.com.cn", "https://qoder.com.cn",
            "https://docs.qoder.com/"),
    // 申请入驻URL
    EXPR_APPLY_URL("exprApplyUrl", "url_config.join", "https://qoder.com.cn"),
    // 联网软件出错说名地址
    NETWORK_ERROR_URL("networkErrorUrl", "url_config.network_error",
            "https://help.aliyun.com/document_detail/2671485.html",
            "https://help.aliyun.com/document_detail/2671485.html",
            "https://docs.qoder.com/user-guide/configure-network-proxy"),
    // 常见问题
    FAQ_URL("faqUrl", "url_config.faq",
            "https://help.aliyun.com/zh/qoder/support/troubleshooting-guide",
            "https://help.aliyun.com/zh/qoder/support/troubleshooting-guide",
            "https://docs.qoder.com/troubleshooting/troubleshooting-guide"),
    // 获取 AccessKey
    GET_ACCESS_KEY_URL("accessKeyUrl", "url_config.access_key",
            "https://help.aliyun.com/zh/ram/user-guide/create-an-accesskey-pair"),
    // 获取 Git Access Token
    GET_ACCESS_TOKEN_URL("accessTokenUrl", "url_config.access_token",
            "https://account-devops.aliyun.com/settings/personalAccessToken"),
    // 自定义 System Rule 帮助文档
    SYSTEM_RULE_EXAMPLE_URL("systemRuleExampleUrl", "url_config.system_rule_example",
            "https://help.aliyun.com/document_detail/2872908.html"),
    // 用户协议URL
    TERMS_OF_USE("termsOfUseUrl", "url_config.terms_of_use",
            "https://terms.alicdn.com/legal-agreement/terms/c_platform_service_agreement/20231023213402278/20231023213402278.html",
            "https://www.tordenix.com/help/zh/legal/latest/alibaba-cloud-international-website-product-terms-of-service",
            "https://qoder.com/product-service"),
    // 隐私协议URL
    PRIVACY_POLICY("privacyPolicyUrl", "url_config.privacy_policy",
            "https://terms.alicdn.com/legal-agreement/terms/privacy_policy_full/20231023213159724/20231023213159724.html",
            "https://www.tordenix.com/help/legal/latest/alibaba-cloud-international-website-privacy-policy",
            "https://qoder.com/privacy-policy"),
    // Troubleshooting.账号管理
    TROUBLESHOOTING_ACCOUNT_MANAGEMENT("troubleshootingAccountManagementUrl", "url_config.troubleshootingAccountManagementUrl",
            "",
            "",
            "https://docs.qoder.com/troubleshooting/common-issue#account-management"),

    /**
     * Entries built with empty first and second URLs give an empty string from getEnvironmentUrl
     * for every cloud type, because the equal-URL shortcut returns defaultUrl.
     */
    PRICING("pricingUrl", "url_config.pricing", "", "", "https://qoder.com/pricing");;


    public enum Environment {
        CN,
        INTL
    }

    /**
     * refId is what fromRefId matches against, and key is the config path that getRealUrl passes
     * to getStringByPath.
     */
    final String refId;
    final String key;
    /**
     * Every constructor sets defaultUrl equal to cnDefaultUrl, so the default branch of
     * getEnvironmentUrl returns the first URL.
     */
    final String defaultUrl;
    final String cnDefaultUrl;
    final String intlDefaultUrl;
    final String qoderDefaultUrl;

    /**
     * With a single URL, all four fields match, so every cloud type and display language resolves
     * to that one URL.
     */
    QoderCNUrls(String refId, String key, String defaultUrl) {
        this.refId = refId;
        this.key = key;
        this.defaultUrl = defaultUrl;
        this.cnDefaultUrl = defaultUrl;
        this.intlDefaultUrl = defaultUrl;
        this.qoderDefaultUrl = defaultUrl;
    }

    /**
     * With two URLs, qoderDefaultUrl falls back to the first URL.
     */
    QoderCNUrls(String refId, String key, String cnDefaultUrl, String intlDefaultUrl) {
        this.refId = refId;
        this.key = key;
        this.cnDefaultUrl = cnDefaultUrl;
        this.intlDefaultUrl = intlDefaultUrl;
        this.defaultUrl = cnDefaultUrl;
        this.qoderDefaultUrl = cnDefaultUrl;
    }

    /**
     * The third URL is stored only in qoderDefaultUrl, which the lookups in this enum never
     * select; it is reachable through the generated getter.
     */
    QoderCNUrls(String refId, String key, String cnDefaultUrl, String intlDefaultUrl, String qoderDefaultUrl) {
        this.refId = refId;
        this.key = key;
        this.cnDefaultUrl = cnDefaultUrl;
        this.intlDefaultUrl = intlDefaultUrl;
        this.defaultUrl = cnDefaultUrl;
        this.qoderDefaultUrl = qoderDefaultUrl;
    }

    /**
     * When the first and second URLs differ, env must not be null, since a switch on a null enum
     * throws NullPointerException. Otherwise CLOUD and VIP get the first URL, INDIVIDUAL_INTL and
     * DEDICATED_INTL get the second, and any other type, such as VPC, gets defaultUrl. For
     * example, HELP_DOCUMENT_URL gives its second URL for INDIVIDUAL_INTL and its first for VPC.
     */
    public String getEnvironmentUrl(CloudType env) {
        if (!this.cnDefaultUrl.equals(this.intlDefaultUrl)) {
            switch(env) {
                case CLOUD:
                case VIP:
                    return this.cnDefaultUrl;
                case INDIVIDUAL_INTL:
                case DEDICATED_INTL:
                    return this.intlDefaultUrl;
                default:
                    return this.defaultUrl;
            }
        }
        return this.defaultUrl;
    }

    /**
     * Only SURVEY_URL looks at the display language, and English is tested before Chinese. So
     * "en_US" gives the second URL, "zh_CN" gives the first, "en-CN" still gives the second, and
     * null or "fr" falls back to the environment choice.
     */
    String getDefaultUrlForDisplayLanguage(String displayLanguage, CloudType env) {
        if (!SURVEY_URL.equals(this)) return getEnvironmentUrl(env);
        if (isEnglishDisplayLanguage(displayLanguage)) return this.intlDefaultUrl;
        if (isChineseDisplayLanguage(displayLanguage)) return this.cnDefaultUrl;
        return getEnvironmentUrl(env);
    }

    /**
     * Lowercasing with Locale.ROOT keeps the "en" prefix test from depending on the JVM's default
     * locale; null is treated as not English.
     */
    private static boolean isEnglishDisplayLanguage(String displayLanguage) {
        return null != displayLanguage
                && displayLanguage.toLowerCase(java.util.Locale.ROOT).startsWith(java.util.Locale.ENGLISH.getLanguage());
    }

    private static boolean isChineseDisplayLanguage(String displayLanguage) {
        // Null becomes an empty string, which matches neither test. Any value containing "cn", not
        // only one starting with "zh", counts as Chinese.
        String language = null == displayLanguage ? "" : displayLanguage.toLowerCase(java.util.Locale.ROOT);
        return language.startsWith(java.util.Locale.CHINESE.getLanguage()) || language.contains("cn");
    }

    /**
     * A null config skips the override, so the language and environment default is returned as is.
     */
    public String getRealUrl() {
        ConfigInfo info = ConfigManager.INSTANCE.getConfig();
        Project project = ProjectUtils.getActiveProject();
        String cloudType = LoginUtil.getAuthStatus(project).getCloudType();
        CloudType env = CloudType.getById(cloudType);
        String defaultUrl = getDefaultUrlForDisplayLanguage(CosyBundle.getPluginLanguage(), env);
        // Only VPC deployments may override the URL through the config
        return null != info && CloudType.VPC.equals(env)
                ? info.getStringByPath(key, defaultUrl) : defaultUrl;
    }

    /**
     * The scan returns the first match in declaration order, so "feedbackUrl" always gives
     * OPEN_FEEDBACK_URL, never MESSAGE_FEEDBACK_URL. A null or unknown id returns null.
     */
    public static QoderCNUrls fromRefId(String refId) {
        for (QoderCNUrls url : values()) {
            if (url.refId.equalsIgnoreCase(refId)) {
                return url;
            }
        }
        return null;
    }
}
