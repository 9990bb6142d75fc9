/*
 * Displays commits in a sortable, striped table with four columns: short hash, subject, committer
 * and formatted commit time. Callers push data through accept, which copies the commits into the
 * backing list and rebuilds the table model and columns from that list. Each column's width hint
 * comes from the commit whose text renders widest in the table's current font.
 */
package com.alibaba.tala.codeup.ui.component;

import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.model.entity.Commit;
import com.alibaba.tala.codeup.model.exception.TalaException;
import com.alibaba.tala.codeup.util.Utils;
import com.google.common.collect.Lists;
import com.intellij.dvcs.DvcsUtil;
import com.intellij.util.text.DateFormatUtil;
import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.ListTableModel;

import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.ListSelectionModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitTableView extends CopyableTableView<Commit> implements Consumer<List<Commit>> {
    /**
     * Backing list handed to every model that updateModel builds; accept changes it in place
     * rather than replacing it.
     */
    private List<Commit> commits = Lists.newArrayList();

    public CommitTableView() {
        getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        setStriped(true);
        setBorder(JBUI.Borders.empty());
        // The list is still empty here, so the table starts with no rows.
        getListTableModel().addRows(commits);

    }

    @Override
    public void accept(List<Commit> commits) {
        // A null or empty list is ignored, which leaves the previous rows on screen and keeps
        // generateColumnsInfo from ever seeing an empty list.
        if (Utils.isEmpty(commits)) {
            return;
        }
        this.commits.clear();
        this.commits.addAll(commits);

        updateModel();
        this.repaint();
    }

    private void updateModel() {
        ColumnInfo[] columnInfos = generateColumnsInfo(commits);
        // Wraps the same commits list and passes column index 0, the hash column, as the initial
        // sort column.
        ListTableModel<Commit> tableModel = new ListTableModel<>(columnInfos, commits, 0);
        tableModel.setSortable(true);
        setModelAndUpdateColumns(tableModel);
    }

    private ColumnInfo[] generateColumnsInfo(List<Commit> commitList) {
        if (Utils.isEmpty(commitList)) {
            // The list must not be empty; because of this check, the orElse fallbacks below are
            // never the source of a sample.
            throw new TalaException("commit list is empty");
        }

        // Samples are picked by rendered pixel width, not character count, so a short subject made
        // of wide letters can outrank a longer one made of narrow letters.
        Commit longestHash = commitList.stream()
                .max(Comparator.comparingInt(x -> getFontMetrics(getFont()).stringWidth(DvcsUtil.getShortHash(x.getRevision()))))
                .orElse(commitList.get(0));
        Commit longestTitle = commitList.stream()
                .max(Comparator.comparingInt(x -> getFontMetrics(getFont()).stringWidth(x.getSubject())))
                .orElse(commitList.get(0));
        Commit longestAuthor = commitList.stream()
                .max(Comparator.comparingInt(x -> getFontMetrics(getFont()).stringWidth(x.getCommitterName())))
                .orElse(commitList.get(0));
        Commit longestDate = commitList.stream()
                .max(Comparator.comparingInt(x -> getFontMetrics(getFont()).stringWidth(DateFormatUtil.formatPrettyDateTime(x.getCommitTime()))))
                .orElse(commitList.get(0));

        // The title hint is cut to 45 characters, so a widest subject of 60 characters adds only
        // its first 45 to the column width, while the cells still show full subjects.
        return new ColumnInfo[]{
                new CommitColumnInfo(TalaResourceBundle.getString("General.Hash"), DvcsUtil.getShortHash(longestHash.getRevision())) {
                    @Override
                    public String valueOf(Commit commit) {
                        return DvcsUtil.getShortHash(commit.getRevision());
                    }

                    @Override
                    public String getMaxStringValue() {
                        // Returning null drops the sampled hash, so this column gets no
                        // maximum-string width hint.
                        return null;
                    }
                },
                new CommitColumnInfo(TalaResourceBundle.getString("General.Title"), longestTitle.getSubject().length() > 45
                        ? longestTitle.getSubject().substring(0, 45) : longestTitle.getSubject()) {
                    @Override
                    public String valueOf(Commit commit) {
                        return commit.getSubject();
                    }
                },
                new CommitColumnInfo(TalaResourceBundle.getString("General.Author"), longestAuthor.getCommitterName()) {
                    @Override
                    public String valueOf(Commit commit) {
                        return commit.getCommitterName();
                    }
                },
                new CommitColumnInfo(TalaResourceBundle.getString("General.Date"), DateFormatUtil.formatPrettyDateTime(longestDate.getCommitTime())) {
                    @Override
                    public String valueOf(Commit commit) {
                        return DateFormatUtil.formatPrettyDateTime(commit.getCommitTime());
                    }

                    @Override
                    public Comparator<Commit> getComparator() {
                        // Sorts by epoch milliseconds, so the order follows actual commit time
                        // rather than the formatted text shown in the cell.
                        return Comparator.comparingLong(x -> x.getCommitTime().getTime());
                    }
                }
        };

    }

    /**
     * Shared base for the four columns: it keeps the width sample passed in and pads every column
     * with 10 extra width units.
     */
    static abstract class CommitColumnInfo extends ColumnInfo<Commit, String> {
        private String maxString;

        public CommitColumnInfo(@NotNull String name, @NotNull String maxString) {
            super(name);
            this.maxString = maxString;
        }
        @Nullable
        public String getMaxStringValue() {
            return maxString;
        }

        @Override
        public int getAdditionalWidth() {
            return 10;
        }
    }
}
