/*
 * Adapts a ReviewIssue for display, so most getters fall back to a placeholder instead of
 * returning null or empty text. The anonymous class built by of reads the wrapped issue on every
 * call, so later changes to the issue show up in later reads. Text fields go through stringGetter,
 * people through nickGetter, and the modify time is formatted to the minute.
 */
package com.alibaba.tala.codeup.model.wrapper;

import com.alibaba.tala.codeup.model.entity.ReviewIssue;
import com.alibaba.tala.codeup.model.entity.User;

import java.text.SimpleDateFormat;

import org.jetbrains.annotations.NotNull;

public interface IssueWrapper {

    public String getId();

    public String getApp();

    public String getTitle();

    public String getDescription();

    public String getGroupKey();

    public String getType();

    public String getStatus();

    public String getIteration();

    public String getReviewer();

    public String getAssignee();

    public String getGmtModified();

    public static IssueWrapper of(@NotNull ReviewIssue issue) {
        return new IssueWrapper() {
            private <T> boolean nullable(T target) {
                return target == null;
            }

            private boolean emptyString(String target) {
                return nullable(target) || "".equals(target);
            }

            // A null defaultVal becomes "--". A null or empty target yields the default: target ""
            // with default "--" gives "--". A target of " " is returned as is, because only exact
            // emptiness is tested.
            private String stringGetter(String target, String defaultVal) {
                defaultVal = nullable(defaultVal) ? "--" : defaultVal;
                return emptyString(target) ? defaultVal : target;
            }

            // Prefers the nickname and uses the name only when the nick is null or empty; the name
            // itself is returned without any check. Callers must pass a non-null user.
            private String nickGetter(User user) {
                return emptyString(user.getNick()) ? user.getName() : user.getNick();
            }

            @Override
            public String getId() {
                // Renders the issue id as decimal text through Integer.valueOf.
                return Integer.valueOf(issue.getId()).toString();
            }

            @Override
            public String getApp() {
                return stringGetter(issue.getApp(), "--");
            }

            @Override
            public String getTitle() {
                return stringGetter(issue.getTitle(), "--");
            }

            @Override
            public String getDescription() {
                // Description, group key and iteration default to the empty string instead of
                // "--", so a missing value shows as blank.
                return stringGetter(issue.getDescription(), "");
            }

            @Override
            public String getGroupKey() {
                return stringGetter(issue.getGroupKey(), "");
            }

            @Override
            public String getType() {
                return stringGetter(issue.getType(), "--");
            }

            @Override
            public String getStatus() {
                return stringGetter(issue.getStatus(), "--");
            }

            @Override
            public String getIteration() {
                return stringGetter(issue.getIterationName(), "");
            }

            @Override
            public String getReviewer() {
                return nullable(issue.getReviewer()) ? "--" : nickGetter(issue.getReviewer());
            }

            @Override
            public String getAssignee() {
                return nullable(issue.getAssignee()) ? "--" : nickGetter(issue.getAssignee());
            }

            @Override
            public String getGmtModified() {
                // A new SimpleDateFormat is built per call because that class keeps mutable state
                // and is not safe to share across threads. The pattern stops at minutes, so
                // seconds are dropped, and it uses the JVM default time zone.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                return nullable(issue.getLastModifyTime()) ? "--" : dateFormat.format(issue.getLastModifyTime());
            }
        };
    }
}
