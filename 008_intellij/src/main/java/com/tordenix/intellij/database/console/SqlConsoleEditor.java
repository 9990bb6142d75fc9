/*
 * Wraps an IDE text editor for a SQL console file together with a toolbar and a result panel in
 * one editor tab. Most FileEditor and TextEditor calls are passed straight to the wrapped editor.
 * The console file supplies the connection wrapper, which is bound to the toolbar's schema box.
 * Run takes the selection, or the whole document when nothing is selected, asks for confirmation
 * on "drop" or "truncate", and executes the text in a background task through JdbcUtils. The
 * result is posted back to the UI thread and the button is enabled again. Disposing the editor
 * closes the connection.
 */
package com.tordenix.intellij.database.console;

import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.core.REvent;
import com.tordenix.intellij.database.connect.ConfirmExecDialog;
import com.tordenix.intellij.database.connect.JdbcConnectionWrapper;
import com.tordenix.intellij.database.connect.JdbcUtils;
import com.tordenix.intellij.database.exec.ExecResult;
import com.tordenix.intellij.database.exec.ExecResultPanelWrapper;
import com.tordenix.intellij.database.vfs.SqlConsoleVirtualFile;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.PluginUtils;
import com.tordenix.intellij.util.StringUtils;
import com.intellij.codeHighlighting.BackgroundEditorHighlighter;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorLocation;
import com.intellij.openapi.fileEditor.FileEditorState;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 控制台主要编辑器
 */
public class SqlConsoleEditor implements FileEditor, TextEditor {
    private static Logger logger = LogManager.getLogger(JdbcConnectionWrapper.class);

    /**
     * Lower-case prefixes checked against the trimmed, lower-cased SQL; a match asks the user to
     * confirm first.
     */
    private static final List<String> NEED_CONFIRM_WORDS = Arrays.asList("drop","truncate");

    private final TextEditor textEditor;
    private final SqlConsoleVirtualFile virtualFile;
    private final String name;
    private final Project project;
    private SqlConsoleToolBar toolBar;
    private JPanel panel;
    private JPanel toolBarPanel;
    private JPanel editorPanel;
    private JPanel resultPanel;
    private ExecResultPanelWrapper execResultPanelWrapper;
    private JdbcConnectionWrapper connectionWrapper;

    public SqlConsoleEditor(Project project,VirtualFile virtualFile,String name) {
        // The file must be a SqlConsoleVirtualFile, otherwise the cast throws ClassCastException.
        this.virtualFile = (SqlConsoleVirtualFile)virtualFile;
        SqlConsoleVirtualFile file = (SqlConsoleVirtualFile) virtualFile;
        // Must come first, because bindComboBox below needs the toolbar's schema box.
        setupUI();
        connectionWrapper = file.getConnectionWrapper();
        connectionWrapper.bindComboBox(toolBar.getSchemaComboBox());
        this.name = name;
        this.project = project;
        // Created after setupUI; its component is placed into editorPanel at the end of the
        // constructor.
        textEditor = (TextEditor)TextEditorProvider.getInstance().createEditor(project, virtualFile);

        toolBar.getSchemaComboBox().addActionListener((e) -> schemaSelected());

        toolBar.getRunButton().addActionListener(e -> execFileContent());

        editorPanel.add(textEditor.getComponent());

    }

    private void execFileContent(){

        // The selection is read and any dialog is shown on the UI thread.
        ExecutionUtils.invokeLaterIfNeeded(()-> {
            Document document = textEditor.getEditor().getDocument();
            String selected = textEditor.getEditor().getSelectionModel().getSelectedText();
            String content;
            // A blank selection counts as no selection, so the whole document runs.
            if (StringUtils.isBlank(selected)){
                content = document.getText();
            }else {
                content = selected;
            }
            String finalSql = content.trim();
            // A one-element array lets the lambda below record a cancel, because captured locals
            // must be effectively final.
            final boolean[] canceled = {false};
            // Only a leading keyword counts. For example, "DROP TABLE t" matches "drop" and opens
            // the dialog, while "select 1" runs without asking.
            NEED_CONFIRM_WORDS.stream().filter(s->finalSql.toLowerCase().startsWith(s)).findFirst().ifPresent(s->{
                ConfirmExecDialog dialog = new ConfirmExecDialog(s);
                if (!dialog.showAndGet()){
                    canceled[0] = true;
                }
            });
            if (canceled[0]){
                return;
            }
            // Stays disabled while the query runs; the finally block enables it again.
            toolBar.getRunButton().setEnabled(false);
            new Task.Backgroundable(project, "", false){

                @Override
                public void run(@NotNull ProgressIndicator indicator) {
                    try{
                        // Reports the start of the run and then its success or failure under the
                        // SQL_EXECUTE event.
                        PluginUtils.statDeployStart("start exec sql", new REvent(EventTypeEnum.SQL_EXECUTE));
                        // The untrimmed text is passed because exec trims it. SQL errors come back
                        // inside the result, so only other exceptions reach the catch below.
                        ExecResult result = JdbcUtils.exec(content, connectionWrapper);
                        PluginUtils.statDeployEnd(true,"success",new REvent(EventTypeEnum.SQL_EXECUTE));
                        // Swing components are updated only on the UI thread, hence invokeLater.
                        ExecutionUtils.invokeLater(() -> execResultPanelWrapper.setResult(result));
                    }catch (Exception e){
                        logger.debug("sql exec failed",e);
                        PluginUtils.statDeployEnd(false,e.toString(),new REvent(EventTypeEnum.SQL_EXECUTE));
                        String message = e.getMessage();
                        // An exception with no message falls back to toString, so the panel shows
                        // at least the exception class.
                        if (StringUtils.isBlank(message)){
                            message = e.toString();
                        }
                        String finalMessage = message;
                        ExecutionUtils.invokeLater(() -> execResultPanelWrapper.setResult(new ExecResult(finalMessage)));
                    }finally {
                        ExecutionUtils.invokeLater(()-> toolBar.getRunButton().setEnabled(true));
                    }
                }
            }.queue();
        });
    }

    /**
     * Left empty; catalog switching is done by the listener that bindComboBox adds.
     */
    private void schemaSelected(){

    }

    @Override
    @NotNull
    public Editor getEditor(){
        Editor editor = this.textEditor.getEditor();
        return editor;
    }

    @Override
    public boolean canNavigateTo(@NotNull Navigatable navigatable){
        return this.textEditor.canNavigateTo(navigatable);
    }

    @Override
    public void navigateTo(@NotNull Navigatable navigatable){
        this.textEditor.navigateTo(navigatable);
    }

    @Override
    @NotNull
    public JComponent getComponent() {
        // Returns the whole composite panel, so the toolbar and results appear in the tab along
        // with the text editor.
        JPanel panel = this.panel;
        return panel;
    }

    @Override
    @Nullable
    public JComponent getPreferredFocusedComponent() {
        return this.textEditor.getPreferredFocusedComponent();
    }

    @NotNull
    public String getName() {
        String name = this.name;
        return name;
    }

    /**
     * The given state is ignored, so nothing is restored.
     */
    public void setState(@NotNull FileEditorState state){
    }

    public boolean isModified(){
        return this.textEditor.isModified();
    }

    public boolean isValid(){
        return this.textEditor.isValid();
    }

    public void selectNotify(){
        this.textEditor.selectNotify();
    }

    public void deselectNotify(){
        this.textEditor.deselectNotify();
    }

    public void addPropertyChangeListener(@NotNull PropertyChangeListener listener){
        this.textEditor.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(@NotNull PropertyChangeListener listener){
        this.textEditor.removePropertyChangeListener(listener);
    }

    @Nullable
    public BackgroundEditorHighlighter getBackgroundHighlighter(){
        return this.textEditor.getBackgroundHighlighter();
    }

    @Nullable
    public FileEditorLocation getCurrentLocation(){
        return this.textEditor.getCurrentLocation();
    }

    public void dispose(){
        try {
            // The connection is closed before the wrapped editor is disposed; a failure is only
            // logged.
            connectionWrapper.close();
        } catch (Exception e) {
            logger.debug(e);
        }
        this.textEditor.dispose();
    }

    @Nullable
    public <T> T getUserData(@NotNull Key<T> key){
        return this.textEditor.getUserData(key);
    }

    public <T> void putUserData(@NotNull Key<T> key, @Nullable T value){
        this.textEditor.putUserData(key, value);
    }

    /**
     * Builds the custom components that setupUI places; it must run first, or those fields would
     * still be null when added.
     */
    private void createUIComponents(){
        toolBar = new SqlConsoleToolBar();
        toolBarPanel = toolBar.getPanel();
        execResultPanelWrapper = new ExecResultPanelWrapper();
        resultPanel = execResultPanelWrapper.getPanel();
    }

    private void setupUI() {
        createUIComponents();
        JPanel panel = new JPanel();
        this.panel = panel;
        // Two rows: the toolbar on top, and a split pane below that fills the remaining space.
        panel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel.add(toolBarPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final JSplitPane splitPane1 = new JSplitPane();
        splitPane1.setDividerLocation(150);
        splitPane1.setDividerSize(7);
        // Orientation 0 is JSplitPane.VERTICAL_SPLIT, so the left component is the editor on top
        // and the right component is the result panel below it. The divider starts 150 pixels
        // down.
        splitPane1.setOrientation(0);
        panel.add(splitPane1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, new Dimension(200, 200), null));
        final JPanel panel1 = new JPanel();
        editorPanel = panel1;
        panel1.setLayout(new BorderLayout(0, 0));
        // Keeps at least 150 pixels of editor height when the divider is dragged.
        panel1.setMinimumSize(new Dimension(0, 150));
        splitPane1.setLeftComponent(panel1);
        splitPane1.setRightComponent(resultPanel);
    }

    public JComponent $$$getRootComponent$$$() {
        return panel;
    }
}
