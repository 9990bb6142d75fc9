package com.tordenix.intellij.qoder.ui.search;

import com.tordenix.intellij.qoder.icons.CommonIcons;
import com.tordenix.intellij.qoder.search.result.SearchCodeResult;
import com.tordenix.intellij.qoder.ui.search.topic.SearchCodeCellActionNotifier;
import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.ide.BrowserUtil;
import com.intellij.ide.highlighter.JavaFileType;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.colors.EditorColors;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.colors.EditorFontType;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.markup.HighlighterTargetArea;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.testFramework.ReadOnlyLightVirtualFile;
import com.intellij.ui.EditorTextField;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.labels.LinkLabel;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.ObjectUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class CosyCodeTableCell implements CosyJBTableCell {

    private static Logger logger = Logger.getInstance(CosyCodeTableCell.class);
    @NotNull
    private final Project project;
    private final SearchCodeResult searchCodeResult;
    private final String DATE_FORMATE = "yyyy-MM-dd-HH-mm-ss";
    private final String SAMPLE_PREFIX = "Sample-";
    private JPanel contentPane;
    private JPanel headerPanel;
    private JScrollPane editorScrollPane;
    private JPanel editorPanel;
    private LinkLabel<String> repoNameLabel;
    private EditorTextField editorTextField;
    private JBLabel licenseLabel;
    private JLabel openLabel;
    private boolean firstGain;
    private boolean haveScroll;
    private ReadOnlyLightVirtualFile readOnlyLightVirtualFile;

    private final MouseWheelListener[] mouseWheelListeners;
    private static final int CODE_LINE_HEIGHT = 21;
    private static final int BORDER_HEIGHT = 6;
    private static final int MAX_HEIGHT = 300;

    public CosyCodeTableCell(SearchCodeResult searchCodeResult, @NotNull Project project) {
        this.searchCodeResult = searchCodeResult;
        this.project = project;
        firstGain = true;
        haveScroll = true;
        SearchCodeResult result = this.searchCodeResult;
        $$$setupUI$$$();
        if ("error".equalsIgnoreCase(result.getLicense())) {
            this.searchCodeResult.setLicense("Other");
        } else if ("null".equalsIgnoreCase(this.searchCodeResult.getLicense())) {
            this.searchCodeResult.setLicense("Other");
        }
        licenseLabel.setText(this.searchCodeResult.getLicense());
        if (this.searchCodeResult.getRepoName().length() > 60) {
            repoNameLabel.setText(this.searchCodeResult.getRepoName().substring(0, 60) +
                    "...");
            repoNameLabel.setToolTipText(this.searchCodeResult.getRepoName());
        } else {
            repoNameLabel.setText(this.searchCodeResult.getRepoName());
        }

        Icon stackOverflowIcon = CommonIcons.stackOverflowIcon;
        Color color = EditorColorsManager.getInstance().getGlobalScheme()
                .getColor(EditorColors.READONLY_FRAGMENT_BACKGROUND_COLOR);
        Icon xIcon;
        Icon githubIcon;
        if (color == null) {
            xIcon = CommonIcons.fullScreenIcon;
            githubIcon = CommonIcons.githubIcon;
        } else {
            githubIcon = CommonIcons.lightGithubIcon;
            xIcon = CommonIcons.lightFullScreenIcon;
        }

        if ("StackOverflow".equalsIgnoreCase(this.searchCodeResult.getSource())) {
            repoNameLabel.setIcon(stackOverflowIcon);
        } else {
            repoNameLabel.setIcon(githubIcon);
        }
        repoNameLabel.setToolTipText(this.searchCodeResult.getUrl());

        openLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        editorScrollPane.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
            @Override
            public void adjustmentValueChanged(AdjustmentEvent e) {
                if (haveScroll){
                    JScrollBar sBar = editorScrollPane.getVerticalScrollBar();
                    if (sBar.getValue() + sBar.getHeight() == sBar.getMaximum() && sBar.getValue() > 0) {
                        haveScroll = false;
                        project.getMessageBus().
                                syncPublisher(SearchCodeCellActionNotifier.SEARCH_CODE_CLICK).
                                searchCodeClick(searchCodeResult, "mouse_scroll");
                    }
                }
            }
        });
        openLabel.setIcon(xIcon);
        openLabel.setToolTipText("放大");
        openLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                Document document = editorTextField.getDocument();
                if (document == null || StringUtils.isBlank(document.getText())) {
                    return;
                }
                openVirtualFile(document);
                project.getMessageBus().
                        syncPublisher(SearchCodeCellActionNotifier.SEARCH_CODE_CLICK).
                        searchCodeClick(searchCodeResult, "enlarge_open");
            }
        });
        repoNameLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                try {
                    BrowserUtil.browse(searchCodeResult.getUrl());
                    project.getMessageBus().
                            syncPublisher(SearchCodeCellActionNotifier.SEARCH_CODE_CLICK).
                            searchCodeClick(searchCodeResult, "repo_jump");
                } catch (Throwable throwable) {
                    throw throwable;
                }
            }
        });

        this.editorScrollPane.getVerticalScrollBar().setUnitIncrement(30);
        this.editorScrollPane.getHorizontalScrollBar().setUnitIncrement(30);
        this.editorScrollPane.setVerticalScrollBarPolicy(
                ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        this.editorScrollPane.setHorizontalScrollBarPolicy(
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        this.editorScrollPane.setWheelScrollingEnabled(false);
        mouseWheelListeners = this.editorScrollPane.getListeners(MouseWheelListener.class);
        for (int i = 0; i < mouseWheelListeners.length; i++) {
            this.editorScrollPane.removeMouseWheelListener(mouseWheelListeners[i]);
        }

        this.contentPane.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new FocusEvent(editorTextField, FocusEvent.FOCUS_LOST));
            }
        });

        int actualHeight = headerPanel.getPreferredSize().height + editorScrollPane.getPreferredSize().height;
        if (actualHeight > MAX_HEIGHT) {
            this.contentPane.setPreferredSize(new Dimension(-1, MAX_HEIGHT));
        } else {
            this.contentPane.setPreferredSize(new Dimension(-1, actualHeight));
        }
    }

    private void openVirtualFile(Document document) {
        FileEditorManager fileEditorManager = FileEditorManager.getInstance(project);
        VirtualFile[] virtualFiles = fileEditorManager.getOpenFiles();
        boolean isOpen = false;
        for (VirtualFile virtualFile : virtualFiles) {
            if (virtualFile instanceof ReadOnlyLightVirtualFile) {
                if (((ReadOnlyLightVirtualFile) virtualFile).getContent().toString().equals(document.getText())) {
                    fileEditorManager.openFile(virtualFile, true, true);
                    isOpen = true;
                }
            }
        }
        if (!isOpen) {
            SimpleDateFormat simpleDateFormat =
                    new SimpleDateFormat(this.DATE_FORMATE);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            String virtualName = SAMPLE_PREFIX + simpleDateFormat.format(calendar.getTime());
            ReadOnlyLightVirtualFile virtualFile =
                    new ReadOnlyLightVirtualFile(virtualName, JavaFileType.INSTANCE.getLanguage(),
                            document.getText());
            fileEditorManager.openFile(virtualFile, true, true);
            PsiFile psiFile = PsiManager.getInstance(project).findFile(virtualFile);
            DaemonCodeAnalyzer.getInstance(project).setHighlightingEnabled(psiFile, false);
            TextEditor editor = ObjectUtils.tryCast(fileEditorManager.getSelectedEditor(),
                    TextEditor.class);

            EditorColorsScheme editorColorsScheme = EditorColorsManager.getInstance().getGlobalScheme();
            ResultCodeProcessor resultCodeProcessor = null;
            try {
                resultCodeProcessor = new ResultCodeProcessor(searchCodeResult, editorColorsScheme);
            } catch (RuntimeException runtimeException) {
                runtimeException.printStackTrace();
            }

            if (resultCodeProcessor != null) {
                try {
                    resultCodeProcessor.getCodeHighlights().forEach(codeHighlight ->
                            editor.getEditor().getMarkupModel().addRangeHighlighter(codeHighlight.getStartIndex()
                                    , codeHighlight.getEndIndex(), 0,
                                    codeHighlight.getTextAttributes(), codeHighlight.getArea()));
                } catch (RuntimeException runtimeException) {
                    logger.info("Enlarge CodeHighLights error: " + runtimeException.getMessage() + ".");
                }
            }
        }
    }

    private void createUIComponents() throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
        if (project.isDisposed()) {
            return;
        }

        EditorColorsScheme editorColorsScheme = EditorColorsManager.getInstance().getGlobalScheme();
        ResultCodeProcessor resultCodeProcessor = null;
        try {
            resultCodeProcessor = new ResultCodeProcessor(searchCodeResult, editorColorsScheme);
        } catch (RuntimeException runtimeException) {
            runtimeException.printStackTrace();
        }

        final ResultCodeProcessor finalProcessor = resultCodeProcessor;
        String code = resultCodeProcessor != null ? resultCodeProcessor.getProcessedCode() : searchCodeResult.getSnippetCode();
        final Document document = EditorFactory.getInstance().createDocument(code);
        this.editorTextField = new EditorTextField(document, this.project, JavaFileType.INSTANCE, true, false) {
            @Override
            protected EditorEx createEditor() {
                EditorEx editorEx = super.createEditor();
                if (finalProcessor != null) {
                    try {
                        finalProcessor.getCodeHighlights().forEach(codeHighlight -> editorEx.getMarkupModel().addRangeHighlighter(codeHighlight.getStartIndex(), codeHighlight.getEndIndex(), 0,
                                codeHighlight.getTextAttributes(), codeHighlight.getArea()));
                    } catch (RuntimeException runtimeException) {
                        logger.info("get CodeHighLights error: " + runtimeException.getMessage() + ".");
                    }

                }
                editorEx.setContextMenuGroupId("CosyStoryCellPopupMenu");
                return editorEx;
            }
        };
        this.editorTextField.setRequestFocusEnabled(false);
        this.editorTextField.ensureWillComputePreferredSize();
        this.editorTextField.setFont(editorColorsScheme.getFont(EditorFontType.PLAIN));
        this.editorTextField.setHorizontalSizeReferent(editorTextField);
        this.editorTextField.setBackground(editorColorsScheme.getDefaultBackground());
        this.editorTextField.setBorder(BorderFactory.createEmptyBorder());

        this.editorTextField.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent focusEvent) {
                editorScrollPane.setWheelScrollingEnabled(true);
                editorScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
                editorScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                if (firstGain) {
                    firstGain = false;
                    project.getMessageBus().
                            syncPublisher(SearchCodeCellActionNotifier.SEARCH_CODE_CLICK).
                            searchCodeClick(searchCodeResult, "mouse_click");
                }
                for (int i = 0; i < mouseWheelListeners.length; i++) {
                    editorScrollPane.addMouseWheelListener(mouseWheelListeners[i]);
                }
            }

            @Override
            public void focusLost(FocusEvent focusEvent) {
                editorScrollPane.setWheelScrollingEnabled(false);
                editorScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
                editorScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
                for (int i = 0; i < mouseWheelListeners.length; i++) {
                    editorScrollPane.removeMouseWheelListener(mouseWheelListeners[i]);
                }
            }
        });
    }

    @Override
    public int getPreferredWidth() {
        return 0;
    }

    @Override
    public int getPreferredHeight() {
        double headerHeight = this.headerPanel.getPreferredSize().getHeight();
        int editorHeight = getCodeCellHeight();
        return (int) (headerHeight +
                editorHeight);
    }

    private int getCodeCellHeight() {
        int height = 0;
        if (this.editorTextField.getText() != null) {
            height = this.editorTextField.getText().split("\n").length *
                    CODE_LINE_HEIGHT;
        }
        return height + BORDER_HEIGHT;
    }

    @Override
    public JComponent getComponent() {
        return this.contentPane;
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        try {
            createUIComponents();
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
        contentPane = new JPanel();
        contentPane.setLayout(new GridLayoutManager(2, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        contentPane.setPreferredSize(new Dimension(163, 300));
        headerPanel = new JPanel();
        headerPanel.setLayout(new GridLayoutManager(1, 4, new Insets(4, 0, 0, 15), 5, -1, false, false));
        contentPane.add(headerPanel, new GridConstraints(0, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        repoNameLabel = new LinkLabel();
        repoNameLabel.setText("repo");
        headerPanel.add(repoNameLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        licenseLabel = new JBLabel();
        licenseLabel.setText("license");
        headerPanel.add(licenseLabel, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final Spacer spacer1 = new Spacer();
        headerPanel.add(spacer1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        openLabel = new JLabel();
        openLabel.setText("");
        headerPanel.add(openLabel, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        editorScrollPane = new JScrollPane();
        editorScrollPane.setEnabled(false);
        contentPane.add(editorScrollPane, new GridConstraints(1, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        editorPanel = new JPanel();
        editorPanel.setLayout(new GridLayoutManager(2, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        editorScrollPane.setViewportView(editorPanel);
        editorPanel.add(editorTextField, new GridConstraints(0, 0, 2, 2, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return contentPane;
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static class ResultCodeProcessor {
        private final String fullCode;
        private final int lineOffset;
        private final SearchCodeResult searchCodeResult;
        private final HighlighterTargetArea area;
        private final TextAttributes textAttributes;
        private final int firstLineCharOffset;

        public ResultCodeProcessor(SearchCodeResult searchCodeResult, EditorColorsScheme editorColorsScheme) {
            this.searchCodeResult = searchCodeResult;

            String normalizedSnippet = searchCodeResult.getSnippetCode().replaceAll("(\r\n|\r|\n|\n\r)", "\n");
            String trimmedSnippet = normalizedSnippet.replaceFirst("^\\s+", "");

            String[] originalLines = normalizedSnippet.split("\n");
            String[] trimmedLines = trimmedSnippet.split("\n");

            this.lineOffset = originalLines.length - trimmedLines.length;
            this.firstLineCharOffset = originalLines[lineOffset].length() - trimmedLines[0].length();

            this.fullCode = trimmedSnippet.trim();
            this.area = HighlighterTargetArea.EXACT_RANGE;
            textAttributes = editorColorsScheme.getAttributes(EditorColors.SEARCH_RESULT_ATTRIBUTES);

        }

        public String getProcessedCode() {
            return fullCode;
        }


        public Stream<CodeHighlight> getCodeHighlights() {
            String snippet = searchCodeResult.getSnippetCode();

            CodeHighlight[] highlights = new CodeHighlight[0];
            Stream.Builder<CodeHighlight> streamBuilder = Stream.builder();
            List<String> words = new ArrayList<>();
            for (String searchKeyword : searchCodeResult.getSearchKeyword()) {
                String[] wordArray = searchKeyword.split("\\.");
                words.addAll(Arrays.asList(wordArray));
            }

            for (String keyword : words) {
                // an empty keyword matches at every index and would never end the search
                if (keyword.isEmpty()) {
                    continue;
                }
                int start = 0;
                int end = 0;

                for (int lastIndex = 0; lastIndex != -1; lastIndex++) {
                    lastIndex = snippet.toUpperCase().indexOf(keyword.toUpperCase(), lastIndex);
                    start = lastIndex;
                    end = start + keyword.length();
                    if (lastIndex == -1) {
                        break;
                    }

                    char beforeWord = '\0';
                    char afterWord = '\0';

                    if (start != 0) {
                        beforeWord = snippet.charAt(start - 1);
                    }

                    if (end != snippet.length()) {
                        afterWord = snippet.charAt(end);
                    }

                    boolean boolBefore = Character.isLetterOrDigit(beforeWord) || beforeWord == '_';
                    boolean boolAfter = Character.isLetterOrDigit(afterWord) || afterWord == '_';

                    if (!boolBefore && !boolAfter) {
                        CodeHighlight codeHighlight = new CodeHighlight(start, end, textAttributes, area);
                        streamBuilder.add(codeHighlight);
                    }

                }
            }
            return streamBuilder.build();
        }
    }

    static class CodeHighlight {
        private int startIndex;
        private int endIndex;

        private TextAttributes textAttributes;

        private HighlighterTargetArea area;

        public CodeHighlight(int startIndex, int endIndex, TextAttributes textAttributes, HighlighterTargetArea area) {
            this.startIndex = startIndex;
            this.endIndex = endIndex;
            this.textAttributes = textAttributes;
            this.area = area;
        }

        public int getStartIndex() {
            return startIndex;
        }

        public void setStartIndex(int startIndex) {
            this.startIndex = startIndex;
        }

        public int getEndIndex() {
            return endIndex;
        }

        public void setEndIndex(int endIndex) {
            this.endIndex = endIndex;
        }

        public TextAttributes getTextAttributes() {
            return textAttributes;
        }

        public void setTextAttributes(TextAttributes textAttributes) {
            this.textAttributes = textAttributes;
        }

        public HighlighterTargetArea getArea() {
            return area;
        }

        public void setArea(HighlighterTargetArea area) {
            this.area = area;
        }
    }
}
