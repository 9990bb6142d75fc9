/*
 * Turns Git remote URLs into browsable repository addresses and builds links to a line range of a
 * file at a given commit. Only http, https and git@ style remotes are recognized.
 */
package com.alibaba.tala.codeup.util;

import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitBrowserUrlUtil {
    private static final String HTTPS_PROTOCOL_PREFIX = "https://";
    private static final String HTTP_PROTOCOL_PREFIX = "http://";

    /**
     * 拼接仓库http(s)地址,注意该方法获取的url可能包含认证信息,请注意脱敏处理
     */
    public static String makeRepoUrlFromRemoteUrl(@NotNull String remoteUrl) {
        //trim .git
        String cleanedFromDotGit = StringUtil.trimEnd(remoteUrl, ".git");
        if (remoteUrl.startsWith(HTTP_PROTOCOL_PREFIX) || remoteUrl.startsWith(HTTPS_PROTOCOL_PREFIX)) {
            return cleanedFromDotGit;
        }
        if (remoteUrl.startsWith("git@")) {
            //trim git@
            String cleanedFromGitAt = StringUtil.trimStart(cleanedFromDotGit, "git@");
            //convert host.example:a/b to host.example/a/b
            String cleanedFromColon = StringUtil.replace(cleanedFromGitAt, ":", "/");
            return HTTPS_PROTOCOL_PREFIX + cleanedFromColon;
        }
        return "";
    }

    /**
     * 拼接仓库http(s)地址
     * 不带协议头
     * 脱敏http https替换操作不放这里处理
     */
    public static @Nullable
    String makeRepoUrlFromRemoteUrlWithoutProtocol(@NotNull String remoteUrl) {
        //trim .git
        String cleanedFromDotGit = StringUtil.trimEnd(remoteUrl, ".git");
        //http://host.example or https://host.example
        String cleanedFromHttpProtocolPrefix = "";
        if (remoteUrl.startsWith(HTTP_PROTOCOL_PREFIX)) {
            cleanedFromHttpProtocolPrefix = cleanedFromDotGit.substring(HTTP_PROTOCOL_PREFIX.length());
            return cleanedFromHttpProtocolPrefix;
        }
        if (remoteUrl.startsWith(HTTPS_PROTOCOL_PREFIX)) {
            cleanedFromHttpProtocolPrefix = cleanedFromDotGit.substring(HTTPS_PROTOCOL_PREFIX.length());
            return cleanedFromHttpProtocolPrefix;
        }
        if (remoteUrl.startsWith("git@")) {
            //trim git@
            String cleanedFromGitAt = StringUtil.trimStart(cleanedFromDotGit, "git@");
            //convert host.example:a/b to host.example/a/b
            return StringUtil.replace(cleanedFromGitAt, ":", "/");
        }
        // Unrecognized remotes give null here, unlike the empty string returned by
        // makeRepoUrlFromRemoteUrl.
        return null;
    }

    /**
     * 拼接代码文件指定行范围的浏览地址, 仓库地址或commitId为空时返回空串
     */
    public static String getFullUrl(String commitId, String targetFilePath, int beginLogicLine, int endLogicLine, String repoUrl) {
        //http://host.example/group/project/blob/master/1.cs#L1-2
        StringBuilder codeLocationUrlbuilder = new StringBuilder();
        if (StringUtil.isEmpty(repoUrl) || StringUtil.isEmpty(commitId)) {
            return codeLocationUrlbuilder.toString();
        }
        codeLocationUrlbuilder.append(repoUrl).append("/blob/").append(commitId).append(targetFilePath);
        codeLocationUrlbuilder.append("#L").append(beginLogicLine + 1).append('-').append(endLogicLine + 1);
        return codeLocationUrlbuilder.toString();
    }

}
