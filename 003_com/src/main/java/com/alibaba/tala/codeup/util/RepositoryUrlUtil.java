package com.alibaba.tala.codeup.util;

import com.alibaba.tala.codeup.model.entity.RepositoryUrl;

import java.util.Arrays;

/**
 * 仓库Url工具类
 *
 */
public class RepositoryUrlUtil {

    /**
     * 转为默认git vo
     *
     * @param _do
     * @return
     */
    public static String toDefaultGitVO(String _do) {

        // Blank input, input without ';', and fewer than three fields each give null.
        if (Utils.isBlank(_do)) {
            return null;
        }

        if (!Utils.containsAny(_do, ";")) {
            return null;
        }

        String[] parts = _do.split(";");

        if (parts.length < 3) {
            return null;
        }

        // A fourth port field is ignored: host;org;demo.git gives git@host:org/demo.git.
        return "git@" + parts[0] + ":" + parts[1] + "/" + parts[2];
    }

    /**
     * 转为Http类型
     *
     * @param _do
     * @return
     */
    public static String toHttpVO(String _do) {

        if (Utils.isBlank(_do)) {
            return null;
        }

        if (!Utils.containsAny(_do, ";")) {
            return null;
        }

        String[] parts = _do.split(";");

        if (parts.length < 3) {
            return null;
        }

        if (parts.length == 3) {
            return "http://" + parts[0] + "/" + parts[1] + "/" + parts[2];
        }

        return "http://" + parts[0] + ":" + parts[3] + "/" + parts[1] + "/" + parts[2];
    }

    /**
     * 转为Git 简易字符串
     *
     * @param vo
     * @return
     */
    public static String toDo(String vo) {

        if (Utils.isBlank(vo)) {
            return vo;
        }

        if (!Utils.containsAny(vo, ":/@")) {
            return vo;
        }

        if (vo.startsWith("http://") || vo.startsWith("https://")) {

            vo = vo.replace("http://", "");
            vo = vo.replace("https://", "");

            // Splitting on '/', '@' and ':' puts a port second, so it is moved to the end.
            String[] parts = vo.split("[/@:]");

            if (parts.length < 3) {
                return null;
            }

            if (parts.length == 3) {
                return parts[0] + ";" + parts[1] + ";" + parts[2];
            }

            // host:8080/org/demo.git gives host;org;demo.git;8080; more than four parts, as with
            // nested groups, fall through to the null below.
            if (parts.length == 4) {
                return parts[0] + ";" + parts[2] + ";" + parts[3] + ";" + parts[1];
            }

        } else if (vo.startsWith("ssh://")) {

            vo = vo.replace("ssh://", "");

            // The user before '@' is parts[0] and is dropped: git@host:22/org/demo.git gives
            // host;org;demo.git;22.
            String[] parts = vo.split("[/@:]");

            if (parts.length < 4) {
                return null;
            }

            if (parts.length == 4) {
                return parts[1] + ";" + parts[2] + ";" + parts[3];
            }

            if (parts.length == 5) {
                return parts[1] + ";" + parts[3] + ";" + parts[4] + ";" + parts[2];
            }
        } else if (vo.contains("@")) {

            String[] parts = vo.split("[/@:]");

            if (parts.length < 4) {
                return null;
            }

            // Scp-like git@host:org/demo.git splits into git, host, org, demo.git and gives
            // host;org;demo.git; only parts 1 to 3 are used.
            return parts[1] + ";" + parts[2] + ";" + parts[3];
        }

        return null;
    }

    /**
     * 转为BO对象
     *
     * @param vo
     * @return
     */
    public static RepositoryUrl toBO(String vo) {

        if (Utils.isBlank(vo)) {
            return null;
        }

        if (!Utils.containsAny(vo, ":/@")) {
            return null;
        }

        if (vo.startsWith("http://") || vo.startsWith("https://")) {

            vo = vo.replace("http://", "");
            vo = vo.replace("https://", "");

            // Splitting on '/' alone keeps host and port together in parts[0]; they are separated
            // below.
            String[] parts = vo.split("[/]");

            if (parts.length < 2) {
                return null;
            }

            String host = "";
            String port = "";
            String organization = "";
            String group = "";
            String project = "";

            if (parts[0].contains(":")) {
                String[] domainParts = parts[0].split("[:]");
                host = domainParts[0];
                port = domainParts[1];
            } else {
                host = parts[0];
            }

            // With only host and project, as in host/demo.git, organization and group are empty.
            if (parts.length < 3) {
                organization = "";
                project = parts[parts.length - 1];

                String[] groupParts = Arrays.copyOfRange(parts, 1, parts.length - 1);
                group = String.join("/", groupParts);

                return RepositoryUrl.builder().host(host).port(port).organization(organization).group(group).project(project).build();
            }

            // host:8443/org/team/sub/demo.git gives port 8443, organization org, group team/sub
            // and project demo.git; the .git suffix is kept.
            organization = parts[1];
            project = parts[parts.length - 1];
            String[] groupParts = Arrays.copyOfRange(parts, 2, parts.length - 1);
            group = String.join("/", groupParts);

            return RepositoryUrl.builder().host(host).port(port).organization(organization).group(group).project(project).build();
        } else if (vo.startsWith("ssh://")) {

            vo = vo.replace("ssh://", "");

            String[] parts = vo.split("[/@]");

            if (parts.length < 3) {
                return null;
            }

            String host = "";
            String port = "";
            String organization = "";
            String group = "";
            String project = "";

            if (parts[1].contains(":")) {
                String[] domainParts = parts[1].split("[:]");
                host = domainParts[0];
                port = domainParts[1];
            } else {
                host = parts[1];
            }

            if (parts.length < 4) {

                organization = "";
                project = parts[parts.length - 1];
                String[] groupParts = Arrays.copyOfRange(parts, 2, parts.length - 1);
                group = String.join("/", groupParts);

                return RepositoryUrl.builder().host(host).port(port).organization(organization).group(group).project(project).build();
            }

            // git@host:22/org/grp/demo.git gives host host, port 22, organization org, group grp
            // and project demo.git.
            organization = parts[2];
            project = parts[parts.length - 1];

            String[] groupParts = Arrays.copyOfRange(parts, 3, parts.length - 1);
            group = String.join("/", groupParts);

            return RepositoryUrl.builder().host(host).port(port).organization(organization).group(group).project(project).build();

        } else if (vo.contains("@")) {

            // Here ':' also splits, so the port is never set on the builder:
            // git@host:org/grp/demo.git gives organization org, group grp and project demo.git.
            String[] parts = vo.split("[/@:]");

            if (parts.length < 4) {
                return null;
            }

            String host = parts[1];
            String port = "";
            String organization = "";
            String group = "";
            String project = "";

            organization = parts[2];
            project = parts[parts.length - 1];

            String[] groupParts = Arrays.copyOfRange(parts, 3, parts.length - 1);
            group = String.join("/", groupParts);

            return RepositoryUrl.builder().host(host).organization(organization).group(group).project(project).build();
        }

        return null;
    }

    /**
     * 从简易的git地址提取App名称
     *
     * @param _do
     * @return
     */
    public static String extractAppFromDO(String _do) {

        // Blank input, or input without ';', is returned unchanged; fewer than three fields give
        // null.
        if (Utils.isBlank(_do)) {
            return _do;
        }

        if (!Utils.containsAny(_do, ";")) {
            return _do;
        }

        String[] parts = _do.split(";");

        if (parts.length < 3) {
            return null;
        }

        // host;org;demo.git gives demo.
        return parts[2].replace(".git", "");
    }

    /**
     * 从vo地址提取App名称
     *
     * @param vo
     * @return
     */
    public static String extractAppFromVO(String vo) {

        if (Utils.isBlank(vo)) {
            return vo;
        }

        // Every .git occurrence is removed, then the text after the last '/' is the app, e.g.
        // git@host:org/demo.git gives demo.
        vo = vo.replace(".git", "");

        int lastIndex = vo.lastIndexOf("/");

        // With no '/' after the first character, the whole stripped string is returned.
        if (lastIndex <= 0 || lastIndex + 1 > vo.length()) {
            return vo;
        }

        return vo.substring(lastIndex + 1);

    }


}
