/*
 * Vertical list panel for search results. updateQAData rebuilds it from document details, using a
 * QAListCell for the STACK_OVERFLOW source and a DocListCell for every other source.
 * updateCodeData rebuilds it with code result cells, and addDocument appends one row without
 * clearing. One DescriptionPopup is shared by all rows of a panel, and one JBCefBrowser in a
 * static field is shared by every panel; initCefBrowser creates it before doc rows are built, and
 * rows built while it is null open links in the system browser.
 */
package com.tordenix.intellij.qoder.ui.search.form;

import com.tordenix.intellij.cosy.ui.search.form.QAListCell;
import com.tordenix.intellij.qoder.common.CosySetting;
import com.tordenix.intellij.qoder.core.lsp.model.model.CodeDocOverviewDetail;
import com.tordenix.intellij.qoder.search.enums.DocumentOpenModeEnum;
import com.tordenix.intellij.qoder.search.result.SearchCodeResult;
import com.tordenix.intellij.qoder.ui.config.CosyPersistentSetting;
import com.tordenix.intellij.qoder.ui.search.CosyCodeTableCell;
import com.tordenix.intellij.qoder.ui.search.SearchResultPanel;
import com.tordenix.intellij.qoder.ui.search.component.DescriptionPopup;
import com.tordenix.intellij.qoder.ui.search.enums.SourceEnum;
import com.tordenix.intellij.qoder.util.JCefUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.ui.jcef.JBCefApp;
import com.intellij.ui.jcef.JBCefBrowser;

import java.util.List;

import javax.swing.JPanel;

public class DocumentPanel extends JPanel {
    private static Logger logger = Logger.getInstance(DocumentPanel.class);
    /**
     * Static, so one browser serves all panels; it stays null until initCefBrowser or
     * setJbcefBrowser sets it.
     */
    private static JBCefBrowser jbcefBrowser;
    List<CodeDocOverviewDetail> codeDocOverviewDetailList;
    SearchResultPanel searchResultPanel;
    DescriptionPopup descriptionPopup;
    Project project;

    public DocumentPanel(SearchResultPanel searchResultPanel, Project project) {
        // No horizontal gap and 2 pixels between stacked rows.
        setLayout(new VerticalFlowLayout(0, 2));
        descriptionPopup = new DescriptionPopup();
        this.searchResultPanel = searchResultPanel;
        this.project = project;
    }

    public void updateQAData(Project project, List<CodeDocOverviewDetail> codeDocOverviewDetailList) {
        this.codeDocOverviewDetailList = codeDocOverviewDetailList;
        removeAll();
        // The layout is set again after clearing, matching the constructor.
        setLayout(new VerticalFlowLayout(0, 2));
        // Runs before the loop so the new DocListCells receive the browser if one is created.
        initCefBrowser(codeDocOverviewDetailList);
        for (CodeDocOverviewDetail codeDocOverviewDetail : codeDocOverviewDetailList) {
            if (SourceEnum.STACK_OVERFLOW.getSource().equalsIgnoreCase(codeDocOverviewDetail.getSource())) {
                add(new QAListCell(codeDocOverviewDetail, project, searchResultPanel, descriptionPopup).getComponent());
            } else {
                add(new DocListCell(codeDocOverviewDetail, project, searchResultPanel, descriptionPopup, jbcefBrowser).getComponent());
            }
        }
        // A new result set starts scrolled to the top.
        searchResultPanel.getQaScrollPane().getVerticalScrollBar().setValue(0);
    }

    /**
     * Creates the shared browser at most once, and only when JCEF is supported, the saved mode is
     * not OPEN_IN_WEB or no setting exists, and at least one item comes from a source other than
     * STACK_OVERFLOW. An empty list creates nothing. If getJBCefBrowser throws, the error is
     * logged and the field stays null.
     */
    private synchronized void initCefBrowser(List<CodeDocOverviewDetail> codeDocOverviewDetailList) {
        if (jbcefBrowser != null){
            return;
        }
        CosySetting setting =  CosyPersistentSetting.getInstance().getState();
        if (!(JBCefApp.isSupported() && (setting == null || !DocumentOpenModeEnum.OPEN_IN_WEB.equals(setting.getDefaultDocumentOpenMode())))){
            return;
        }

        boolean needCef = false;
        for (CodeDocOverviewDetail codeDocOverviewDetail : codeDocOverviewDetailList) {
            if(!SourceEnum.STACK_OVERFLOW.getSource().equalsIgnoreCase(codeDocOverviewDetail.getSource())) {
                needCef = true;
            }
        }
        if (needCef){
            JCefUtil.initDocumentSettings();
            try {
                logger.info("Initializing JBCefBrowser...");
                jbcefBrowser = JCefUtil.getJBCefBrowser(project);
                // Loads an empty page so the browser starts with blank content.
                jbcefBrowser.loadHTML("");
                logger.info("Complete to initialize JBCefBrowser");
            } catch (Exception e) {
                logger.warn("Unsupported JBCefBrowser:" + e.getMessage());
            }
        }
    }

    /**
     * Same rebuild pattern for code results, each row a CosyCodeTableCell, and then resets the
     * code scroll panel instead of the QA one.
     */
    public void updateCodeData(Project project, List<SearchCodeResult> searchCodeResultList) {
        removeAll();
        setLayout(new VerticalFlowLayout(0, 2));
        for (SearchCodeResult searchCodeResult : searchCodeResultList) {
            add(new CosyCodeTableCell(searchCodeResult, project).getComponent());
        }
        searchResultPanel.getCodeScrollPanel().getVerticalScrollBar().setValue(0);
    }

    /**
     * Appends without clearing and does not call initCefBrowser, so the row gets whatever browser
     * exists at that moment.
     */
    public void addDocument(CodeDocOverviewDetail codeDocOverviewDetail, Project project) {
        if (SourceEnum.STACK_OVERFLOW.getSource().equalsIgnoreCase(codeDocOverviewDetail.getSource())) {
            add(new QAListCell(codeDocOverviewDetail, project, searchResultPanel, descriptionPopup).getComponent());
        } else {
            add(new DocListCell(codeDocOverviewDetail, project, searchResultPanel, descriptionPopup, jbcefBrowser).getComponent());
        }
    }

    /**
     * Writes the static field, which affects every panel, but only for cells built afterwards.
     */
    public void setJbcefBrowser(JBCefBrowser jbcefBrowser) {
        DocumentPanel.jbcefBrowser = jbcefBrowser;
    }
}
