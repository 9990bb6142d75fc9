/*
 * Swing panel that lists review issues in a sortable, single-selection table and marks one of them
 * with a dot. Each call to consume() replaces the whole list: every issue is wrapped in a
 * StarredIssue with the mark off. The table model is then rebuilt, with column widths taken from
 * the widest text measured in the table's font. selectIssue() and deSelectAll() only flip the
 * marks that the leading dot column reads when it renders. Callers can also register selection and
 * double-click listeners, and a right-click menu comes from an action group registered under a
 * fixed id.
 */
package com.alibaba.tala.codeup.ui.issue;

import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.model.TalaDataKeys;
import com.alibaba.tala.codeup.model.entity.ReviewIssue;
import com.alibaba.tala.codeup.model.wrapper.IssueWrapper;
import com.alibaba.tala.codeup.ui.component.CopyableTableView;
import com.google.common.collect.Lists;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.project.Project;
import com.intellij.ui.PopupHandler;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.table.TableView;
import com.intellij.util.Consumer;
import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.JBSwingUtilities;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.ListTableModel;
import com.intellij.util.ui.StatusText;

import icons.TalaIcons;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IssueListPanel extends JPanel implements Consumer<List<ReviewIssue>> {
    private Project project;
    /**
     * Backing list for the table rows; consume() clears and refills it, and updateModel() hands it
     * to each new ListTableModel.
     */
    private final List<StarredIssue> issues;
    private final TableView<StarredIssue> table;
    private final JScrollPane scrollPane;

    public IssueListPanel(Project project) {
        this.project = project;
        this.issues = new ArrayList<>();
        this.table = new CopyableTableView<>();
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setBorder(JBUI.Borders.empty());
        // The popup handler goes on the table itself, so it survives consume() swapping in new
        // models.
        installPopUpMenu();
        initModel();
        this.scrollPane = ScrollPaneFactory.createScrollPane(table);
        scrollPane.setBorder(JBUI.Borders.empty());
        setLayout(new BorderLayout());
        add(scrollPane);
    }

    private void installPopUpMenu() {
        ActionManager actionManager = ActionManager.getInstance();
        // The group is looked up by the id held in TalaDataKeys and cast to ActionGroup; it is
        // installed with the place name "POPUP".
        ActionGroup actionGroup = (ActionGroup)actionManager.getAction(TalaDataKeys.TALA_ISSUE_ACTION_GROUP_ID.getKey());
        PopupHandler.installPopupHandler(table,actionGroup,"POPUP",actionManager);
    }

    @Override
    public void consume(List<ReviewIssue> data) {
        issues.clear();
        List<StarredIssue> dataList = new ArrayList<>();
        for (ReviewIssue datum : data) {
            // Every incoming issue starts unmarked, so any earlier selectIssue() mark is dropped
            // on reload.
            dataList.add(new StarredIssue(false, datum));
        }
        issues.addAll(dataList);
        updateModel();
        table.repaint();

        // Moves the vertical scroll bar one unit up from where it is; at the top, Swing's range
        // model clamps the value to its minimum.
        scrollPane.getVerticalScrollBar().setValue(scrollPane.getVerticalScrollBar().getValue() - 1);
    }

    public void addIssueSelectionListener(Consumer<ReviewIssue> listener) {
        table.getSelectionModel().addListSelectionListener(e -> {
            // Events fired while the selection is still changing are skipped, so the listener runs
            // once per settled selection; a cleared selection yields null and is not passed on.
            if(!e.getValueIsAdjusting()){
                StarredIssue starredIssue = table.getSelectedObject();
                if(starredIssue!= null){
                    listener.consume(starredIssue.issue);
                }
            }
        });
    }

    public void addIssueDoubleClickListener(IssueClickEvent event){
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only left-button double clicks fire, and the callback receives no argument.
                if (e.getClickCount() == 2 && JBSwingUtilities.isLeftMouseButton(e)) {
                    event.doubleClicked();
                }
            }
        });
    }



    public void selectIssue(ReviewIssue issue){
        // Marks exactly the row whose issue id equals the given issue's id and unmarks all others.
        // The dot column picks this up the next time the table renders.
        table.getListTableModel().getItems().forEach(starredIssue -> starredIssue.starred = issue.getId() == starredIssue.issue.getId());
    }

    public void deSelectAll(){
        table.getListTableModel().getItems().forEach(item -> item.starred = false);
    }



    @FunctionalInterface
    public interface IssueClickEvent{
        void doubleClicked();
    }

    private static class StarredIssue{
        /**
         * Boxed flag; the dot renderer treats null the same as false.
         */
        private Boolean starred;
        private final ReviewIssue issue;

        private StarredIssue(Boolean starred, ReviewIssue issue) {
            this.starred = starred;
            this.issue = issue;
        }
    }



    private void updateModel() {
        ColumnInfo[] columnInfos = generateColumnsInfo(issues);
        // The model's initial sort column is index 0, the dot column, and the columns are
        // regenerated from the current rows on each rebuild.
        final ListTableModel<StarredIssue> model = new ListTableModel<>(columnInfos, issues, 0);
        model.setSortable(true);
        table.setModelAndUpdateColumns(model);
        // Empty text is reset on every rebuild so it always reads "No issues to display".
        setupEmptyTableHint();
    }

    private void initModel() {
        // The first model starts with no rows; the table stays empty until consume() is called.
        table.getListTableModel().addRows(new ArrayList<>());
    }

    private void setupEmptyTableHint() {
        final StatusText emptyText = table.getEmptyText();
        emptyText.clear();
        emptyText.appendText("No issues to display");
    }

    @NotNull
    private ColumnInfo[] generateColumnsInfo(@NotNull List<StarredIssue> reviewIssues) {
        // Each column starts at an empty string of width 0, so with no issues every column's max
        // string is empty.
        ItemAndWidth idString = new ItemAndWidth("", 0);
        ItemAndWidth titleString = new ItemAndWidth("", 0);
        ItemAndWidth appString = new ItemAndWidth("", 0);
        ItemAndWidth iterationString = new ItemAndWidth("", 0);
        ItemAndWidth typeString = new ItemAndWidth("", 0);
        ItemAndWidth statusString = new ItemAndWidth("", 0);
        ItemAndWidth reviewerString = new ItemAndWidth("", 0);
        ItemAndWidth assigneeString = new ItemAndWidth("", 0);
        ItemAndWidth gmtModifiedString = new ItemAndWidth("", 0);

        // One pass keeps, per column, the text with the greatest pixel width; these values later
        // size the columns.
        for (StarredIssue reviewIssue : reviewIssues) {
            IssueWrapper wrapper = IssueWrapper.of(reviewIssue.issue);
            idString = getMax(idString, wrapper.getId());
            titleString = getMax(titleString, wrapper.getTitle());
            appString = getMax(appString, wrapper.getApp());
            iterationString = getMax(iterationString, wrapper.getIteration());
            typeString = getMax(typeString, wrapper.getType());
            statusString = getMax(statusString, wrapper.getStatus());
            reviewerString = getMax(reviewerString, wrapper.getReviewer());
            assigneeString = getMax(assigneeString, wrapper.getAssignee());
            gmtModifiedString = getMax(gmtModifiedString, wrapper.getGmtModified());
        }

        List<ColumnInfo> columnInfos = Lists.newArrayList();
        columnInfos.add(new IssueStarredInfo());
        // The id column overrides getMaxStringValue to return null, so the widest id measured
        // above is not used as its max string.
        columnInfos.add(new IssueColumnInfo("#", idString.item) {
            @Nullable
            @Override
            public String valueOf(StarredIssue reviewIssue) {
                return IssueWrapper.of(reviewIssue.issue).getId();
            }

            @Nullable
            @Override
            public String getMaxStringValue() {
                return null;
            }

            @Nullable
            @Override
            public Comparator<StarredIssue> getComparator() {
                // Ids are compared numerically, so 9 sorts before 10, which a text sort would not
                // do.
                return Comparator.comparingInt(o -> o.issue.getId());
            }
        });
        columnInfos.add(new IssueColumnInfo(TalaResourceBundle.getString("UI.IssueListPanel.TitleColumn"), titleString.item) {
            @Nullable
            @Override
            public String valueOf(StarredIssue reviewIssue) {
                return IssueWrapper.of(reviewIssue.issue).getTitle();
            }

            @Override
            public Comparator<StarredIssue> getComparator() {
                // Title, app, type and status sort on the raw entity fields, not on the wrapper
                // text shown in the cell.
                return Comparator.comparing(o -> o.issue.getTitle());
            }
        });
        columnInfos.add(new IssueColumnInfo(TalaResourceBundle.getString("UI.IssueListPanel.AppColumn"), appString.item) {
            @Nullable
            @Override
            public String valueOf(StarredIssue reviewIssue) {
                return IssueWrapper.of(reviewIssue.issue).getApp();
            }

            @Override
            public Comparator<StarredIssue> getComparator() {
                return Comparator.comparing(o -> o.issue.getApp());
            }
        });
        columnInfos.add(new IssueColumnInfo(TalaResourceBundle.getString("UI.IssueListPanel.IterationColumn"), iterationString.item) {
            @Nullable
            @Override
            public String valueOf(StarredIssue reviewIssue) {
                return IssueWrapper.of(reviewIssue.issue).getIteration();
            }

            @Nullable
            @Override
            public Comparator<StarredIssue> getComparator() {
                // Sorting uses the issue's iteration name, while the cell shows the wrapper's
                // iteration text.
                return Comparator.comparing(o -> o.issue.getIterationName());
            }
        });
        columnInfos.add(new IssueColumnInfo(TalaResourceBundle.getString("UI.IssueListPanel.TypeColumn"), typeString.item) {
            @Nullable
            @Override
            public String valueOf(StarredIssue reviewIssue) {
                return IssueWrapper.of(reviewIssue.issue).getType();
            }

            @Nullable
            @Override
            public Comparator<StarredIssue> getComparator() {
                return Comparator.comparing(o -> o.issue.getType());
            }
        });
        columnInfos.add(new IssueColumnInfo(TalaResourceBundle.getString("UI.IssueListPanel.StatusColumn"), statusString.item) {
            @Nullable
            @Override
            public String valueOf(StarredIssue reviewIssue) {
                return IssueWrapper.of(reviewIssue.issue).getStatus();
            }

            @Nullable
            @Override
            public Comparator<StarredIssue> getComparator() {
                return Comparator.comparing(o -> o.issue.getStatus());
            }
        });
        columnInfos.add(new IssueColumnInfo(TalaResourceBundle.getString("UI.IssueListPanel.ReviewerColumn"), reviewerString.item) {
            @Nullable
            @Override
            public String valueOf(StarredIssue reviewIssue) {
                return IssueWrapper.of(reviewIssue.issue).getReviewer();
            }

            @Nullable
            @Override
            public Comparator<StarredIssue> getComparator() {
                // Reviewer and assignee sort on the same wrapper text the cells display.
                return Comparator.comparing(o -> IssueWrapper.of(o.issue).getReviewer());
            }
        });
        columnInfos.add(new IssueColumnInfo(TalaResourceBundle.getString("UI.IssueListPanel.AssigneeColumn"), assigneeString.item) {
            @Nullable
            @Override
            public String valueOf(StarredIssue reviewIssue) {
                return IssueWrapper.of(reviewIssue.issue).getAssignee();
            }

            @Nullable
            @Override
            public Comparator<StarredIssue> getComparator() {
                return Comparator.comparing(o -> IssueWrapper.of(o.issue).getAssignee());
            }
        });
        columnInfos.add(new IssueColumnInfo(TalaResourceBundle.getString("UI.IssueListPanel.UpdatedColumn"), gmtModifiedString.item) {
            @Nullable
            @Override
            public String valueOf(StarredIssue reviewIssue) {
                return IssueWrapper.of(reviewIssue.issue).getGmtModified();
            }

            @Nullable
            @Override
            public Comparator<StarredIssue> getComparator() {
                // An issue with no last-modify time is compared as if modified now, so it sorts
                // after every issue with an earlier recorded time.
                return Comparator.comparing(o -> o.issue.getLastModifyTime() == null ? new Date() : o.issue.getLastModifyTime());
            }
        });

        return columnInfos.toArray(new ColumnInfo[0]);
    }

    /**
     * Returns a new ItemAndWidth only when the value is strictly wider in the table font, so ties
     * keep the earlier text. A null value is ignored. For example, a current width of 14 and a
     * value measuring 28 yields the value at width 28.
     */
    private ItemAndWidth getMax(ItemAndWidth current, String value) {
        if (value == null) {
            return current;
        }
        JTable mainTable = table;
        int w = mainTable.getFontMetrics(mainTable.getFont()).stringWidth(value);
        if (w > current.width) {
            return new ItemAndWidth(value, w);
        }
        return current;
    }

    private static class ItemAndWidth {
        private final String item;
        private final int width;

        private ItemAndWidth(String item, int width) {
            this.item = item;
            this.width = width;
        }
    }

    /**
     * Text column that reports the measured widest string as its max value; 10 extra pixels are
     * added to whatever width that string implies.
     */
    private static abstract class IssueColumnInfo extends ColumnInfo<StarredIssue, String> {
        private String maxString;

        public IssueColumnInfo(@NotNull String name, @NotNull String maxString) {
            super(name);
            this.maxString = maxString;
        }

        @Nullable
        @Override
        public String getMaxStringValue() {
            return maxString;
        }

        @Override
        public int getAdditionalWidth() {
            return 10;
        }
    }

    /**
     * Leading unnamed column whose value is always null; its renderer reads the row's starred flag
     * directly.
     */
    private static class IssueStarredInfo extends ColumnInfo<StarredIssue, Boolean>{

        public IssueStarredInfo() {
            super("");
        }

        @Nullable
        @Override
        public Boolean valueOf(StarredIssue starredIssue) {
            return null;
        }

        @Nullable
        @Override
        public TableCellRenderer getRenderer(StarredIssue starredIssue) {
            // A fresh renderer is built per row and captures that row's StarredIssue; the icon is
            // set only when the flag is true, and the label is centered both ways.
            return new DefaultTableCellRenderer(){
                @Override
                public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int column) {
                    JLabel label = (JLabel)super.getTableCellRendererComponent(table, value, selected, focused, row, column);
                    if(starredIssue.starred != null&&starredIssue.starred){
                        label.setIcon(TalaIcons.Dot);
                    }
                    label.setHorizontalAlignment(CENTER);
                    label.setVerticalAlignment(CENTER);
                    return label;
                }
            };
        }

        @Override
        public int getWidth(JTable table) {
            // Fixed column width: the dot icon's width plus 2 pixels.
            return TalaIcons.Dot.getIconWidth() + 2;
        }
    }

    /**
     * Exposes the table itself, so callers can add their own listeners or read the selection.
     */
    public TableView<StarredIssue> getTable() {
        return table;
    }
}
