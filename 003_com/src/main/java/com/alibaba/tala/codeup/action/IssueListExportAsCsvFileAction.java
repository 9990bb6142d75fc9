/*
 * Turns a list of review issues into CSV text for the shared export base class, which gets the
 * "csv" file type from getFileType. serialize writes a fixed header row, then one record per issue
 * in the same column order, and puts a byte order mark in front of the result. An empty list gives
 * an empty string.
 */
package com.alibaba.tala.codeup.action;

import com.alibaba.tala.codeup.action.base.IssueListExportAction;
import com.alibaba.tala.codeup.model.entity.ReviewIssue;
import com.alibaba.tala.codeup.model.exception.TalaException;
import com.alibaba.tala.codeup.util.UserUtil;
import com.alibaba.tala.codeup.util.Utils;
import com.tordenix.intellij.core.EventTypeEnum;
import com.google.common.collect.Lists;
import com.intellij.openapi.diagnostic.Logger;

import java.io.StringWriter;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

public class IssueListExportAsCsvFileAction extends IssueListExportAction {

    public IssueListExportAsCsvFileAction() {
        super("Export to CSV file");
    }

    @Override
    public EventTypeEnum getActionEnum() {
        return EventTypeEnum.ISSUE_LIST_EXPORT_AS_CSV_FILE;
    }

    @Override
    public Logger getLogger() {
        return Logger.getInstance(this.getClass());
    }

    @Override
    public String getFileType() {
        return "csv";
    }

    @Override
    public String serialize(List<ReviewIssue> issues) {
        // An empty list returns "" at once, so no header row and no byte order mark are written.
        if (Utils.isEmpty(issues)) {
            return "";
        }

        StringWriter out = new StringWriter();

        try {
            // Header names and record fields are matched only by position. Adding, removing or
            // moving a column means changing both lists in the same place.
            final CSVFormat format = CSVFormat.DEFAULT.withHeader(
                    "id", "reviewerId", "reviewerName", "assigneeId", "assigneeName", "type", "status",
                    "title", "description", "groupKey", "talaReviewTaskId", "iterationName", "app",
                    "vcs", "commitId", "branch", "repositoryUrl", "region", "filePath",
                    "openTime", "closeTime", "lastModifyTime"
            );

            CSVPrinter printer = new CSVPrinter(out, format);

            for (ReviewIssue issue : issues) {
                // Reviewer and assignee are read without null checks, so each issue must carry
                // both. The review task id is written only when it is above zero; for example, 0
                // or null gives an empty cell. Times use Instant.toString, which gives ISO-8601
                // UTC text ending in Z, and missing times give empty cells.
                List<String> record = Lists.newArrayList(
                        String.valueOf(issue.getId()),
                        issue.getReviewer().getEmpId(),
                        UserUtil.beautifyUserName(issue.getReviewer()),
                        issue.getAssignee().getEmpId(),
                        UserUtil.beautifyUserName(issue.getAssignee()),
                        issue.getType(),
                        issue.getStatus(),
                        issue.getTitle(),
                        issue.getDescription(),
                        issue.getGroupKey(),
                        (issue.getTalaReviewTaskId() != null && issue.getTalaReviewTaskId() > 0) ?
                                String.valueOf(issue.getTalaReviewTaskId()) : null,
                        issue.getIterationName(),
                        issue.getApp(),
                        issue.getVcs(),
                        issue.getCommitId(),
                        issue.getBranch(),
                        issue.getRepositoryUrl(),
                        issue.getRegion(),
                        issue.getFilePath(),
                        issue.getOpenTime() != null ? issue.getOpenTime().toInstant().toString() : null,
                        issue.getCloseTime() != null ? issue.getCloseTime().toInstant().toString() : null,
                        issue.getLastModifyTime() != null ? issue.getLastModifyTime().toInstant().toString() : null
                );
                printer.printRecord(record);
            }

            out.flush();
        } catch (Exception e) {
            // Any error while printing is reported as a single TalaException.
            throw new TalaException("failed to convert to cvs file");
        }

        // add Byte Order Mark (BOM)
        return '\ufeff' + out.toString();
    }
}
