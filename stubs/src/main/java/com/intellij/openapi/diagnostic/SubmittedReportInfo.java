// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.diagnostic;

public class SubmittedReportInfo {
    public enum SubmissionStatus {NEW_ISSUE, DUPLICATE, FAILED}

    private final String url;
    private final String linkText;
    private final SubmissionStatus status;

    public SubmittedReportInfo(String url, String linkText, SubmissionStatus status) {
        this.url = url;
        this.linkText = linkText;
        this.status = status;
    }

    public SubmittedReportInfo(SubmissionStatus status) {
        this(null, null, status);
    }

    public String getURL() {
        return url;
    }

    public String getLinkText() {
        return linkText;
    }

    public SubmissionStatus getStatus() {
        return status;
    }
}
