/*
 * Shared constants for a GitLab host, the support project id and issue URL on it, and a path
 * separator.
 */
package com.alibaba.tala.codeup.util;

public interface Constants {

    String GITLAB_TOKEN = "<GITLAB_TOKEN>";
    String GITLAB_HOST = "http://gitlab.corp.example/";
    int GITLAB_TALA_SUPPORT_PROJECT_ID = 55495;
    String GITLAB_ISSUE_URL = "http://gitlab.corp.example/tala/tala-support/issues/";
    String SLASH = "/";

}
