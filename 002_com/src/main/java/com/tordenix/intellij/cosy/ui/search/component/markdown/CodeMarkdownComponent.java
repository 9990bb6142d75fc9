/*
 * Shows a block of code in a viewer-mode, multi-line editor field wrapped in a scroll pane sized
 * to the parent's width, and returns that scroll pane as the markdown component. Hovering the
 * field pops up a copy toolbar near its top-right corner. Copying puts the whole text on the
 * system clipboard, closes the popup and sends a code-copy telemetry event when the answer panel
 * has request and session ids. The enter and exit handlers share toolBarPopup and popupPanel:
 * enter builds them unless a toolbar is visible, and exit may cancel and clear them.
 */
package com.tordenix.intellij.cosy.ui.search.component.markdown;

import com.tordenix.intellij.cosy.search.enums.TrackEventTypeEnum;
import com.tordenix.intellij.cosy.service.TelemetryService;
import com.tordenix.intellij.cosy.ui.search.Constants;
import com.tordenix.intellij.cosy.ui.search.SwingManager;
import com.tordenix.intellij.cosy.ui.search.color.CosyColor;
import com.tordenix.intellij.cosy.ui.search.component.ToolbarLabel;
import com.tordenix.intellij.cosy.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.cosy.ui.search.generate.GenerateAnswerPanel;
import com.tordenix.intellij.cosy.util.PsiUtils;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.colors.EditorColors;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.colors.EditorFontType;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.EditorTextField;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.util.ui.JBUI;

import icons.CommonIcons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

public class CodeMarkdownComponent implements MarkdownComponent {

    /**
     * Toolbar x is the parent width minus TOOLBAR_WIDTH, HGAP and TOOLBAR_X_OFFSET, e.g. 600 - 29
     * - 5 - 20 = 546; HGAP also gives the top offset.
     */
    private static final int HGAP = 5;
    private static final int TOOLBAR_WIDTH = 29;
    private static final int TOOLBAR_HEIGHT = 28;
    private static final int TOOLBAR_X_OFFSET = 20;
    private Project project;
    private EditorTextField editorTextField;
    private JBPopup toolBarPopup;
    private JPanel popupPanel;
    /**
     * Returned by getComponent; mouseExited uses its screen rectangle to tell whether the pointer
     * has left the code block.
     */
    JScrollPane jbScrollPane;
    private JComponent parentComponent;
    private GenerateAnswerPanel generateAnswerPanel;

    private SessionTypeEnum sessionType;


    public CodeMarkdownComponent(Project project, String content, JComponent parentComponent, GenerateAnswerPanel generateAnswerPanel) {
        this.project = project;
        this.parentComponent = parentComponent;
        this.generateAnswerPanel = generateAnswerPanel;
        // generateAnswerPanel must be non-null here, as its session type is read at once; that
        // type later picks the outer scroll pane used to place the toolbar.
        this.sessionType = generateAnswerPanel.getSessionType();
        Document document = EditorFactory.getInstance().createDocument(content);
        FileType fileType = PsiUtils.getFileType();
        editorTextField = new EditorTextField(document, this.project, fileType, true, false);

        // If the global scheme has no read-only fragment colour, the field uses the scheme's
        // default background; otherwise it uses the plugin tool window's background.
        Color color = EditorColorsManager.getInstance().getGlobalScheme().getColor(EditorColors.READONLY_FRAGMENT_BACKGROUND_COLOR);
        EditorColorsScheme editorColorsScheme = EditorColorsManager.getInstance().getGlobalScheme();
        if (color == null) {
            editorTextField.setBackground(editorColorsScheme.getDefaultBackground());
        } else {
            ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow(Constants.PLUGIN_NAME);
            // The tool window registered under Constants.PLUGIN_NAME must exist; with assertions
            // off, a missing one fails at getComponent with a NullPointerException.
            assert toolWindow != null;
            editorTextField.setBackground(toolWindow.getComponent().getBackground());
        }
        editorTextField.setBorder(JBUI.Borders.empty(8));
        editorTextField.setRequestFocusEnabled(false);
        editorTextField.ensureWillComputePreferredSize();
        editorTextField.setFont(editorColorsScheme.getFont(EditorFontType.PLAIN));
        editorTextField.setHorizontalSizeReferent(parentComponent);

        editorTextField.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                // A still-visible toolbar is kept, so re-entering does not stack popups. A popup
                // cancelled by a copy click but not cleared is no longer visible, so a fresh one
                // is built.
                if (toolBarPopup != null && toolBarPopup.isVisible()){
                    return;
                }
                popupPanel = new JPanel();
                popupPanel.setPreferredSize(new Dimension(TOOLBAR_WIDTH, TOOLBAR_HEIGHT));
                popupPanel.setBackground(CosyColor.TOOLBAR_GN_COLOR);
                popupPanel.setLayout(new FlowLayout());
                JLabel copyLabel = new ToolbarLabel(CommonIcons.copyIcon, CommonIcons.copyHoverIcon, null, clickEvt -> {
                    StringSelection selection = new StringSelection(editorTextField.getText());
                    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                    clipboard.setContents(selection, selection);
                    toolBarPopup.cancel();
                    // The copy itself always happens; telemetry needs the panel and both ids to be
                    // present.
                    if (generateAnswerPanel != null && generateAnswerPanel.getSessionId() != null && generateAnswerPanel.getRequestId() != null) {
                        TelemetryService.getInstance().telemetrySessionId(project, TrackEventTypeEnum.CHAT_ANSWER_CODE_COPY, generateAnswerPanel.getRequestId(), generateAnswerPanel.getSessionId());
                    }
                });
                copyLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                popupPanel.add(copyLabel);

                // Outside clicks do not close this popup, so only a copy click or the exit handler
                // closes it.
                toolBarPopup = JBPopupFactory.getInstance().createComponentPopupBuilder(popupPanel, null)
                        .setFocusable(true)
                        .setRequestFocus(true)
                        .setResizable(false)
                        .setCancelOnClickOutside(false)
                        .createPopup();
                Dimension parentSize = parentComponent.getSize();

                int x = parentSize.width - TOOLBAR_WIDTH - HGAP - TOOLBAR_X_OFFSET;
                int y = HGAP;
                JBScrollPane scrollPane;
                // Picks the main scroll pane registered with SwingManager for this session type;
                // CHAT and ASSISTANT have their own keys, and any other type, INLINE or null
                // included, uses the developer key.
                if (SessionTypeEnum.CHAT.equals(sessionType)) {
                    scrollPane = (JBScrollPane) SwingManager.INSTANCE.getComponent(project, "CHAT_MAIN_VERTICAL_SCROLLBAR_KEY");
                } else if (SessionTypeEnum.ASSISTANT.equals(sessionType)) {
                    scrollPane = (JBScrollPane) SwingManager.INSTANCE.getComponent(project, "AI_COMPOSER_MAIN_VERTICAL_SCROLLBAR_KEY");
                } else {
                    scrollPane = (JBScrollPane) SwingManager.INSTANCE.getComponent(project, "AI_DEVELOPER_MAIN_VERTICAL_SCROLLBAR_KEY");
                }
                // keep the toolbar visible when the top of the code block is scrolled out of view
                if (scrollPane != null && (editorTextField.getLocationOnScreen().y - scrollPane.getLocationOnScreen().y < 0)) {
                    // Example: if the field's top is 40 px above the scroll pane's top, the
                    // difference is -40 and y becomes 5 + 40 = 45, so the toolbar sits at the
                    // visible top edge.
                    y += Math.abs(editorTextField.getLocationOnScreen().y - scrollPane.getLocationOnScreen().y);
                }

                toolBarPopup.show(new RelativePoint(editorTextField, new Point(x, y)));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                if (toolBarPopup != null) {
                    // Converts the exit point into popupPanel's coordinates and clamps negative
                    // values to 0 before the bounds test.
                    MouseEvent childEvent = SwingUtilities.convertMouseEvent(editorTextField, e, popupPanel);
                    Point mousePosition = childEvent.getPoint();
                    Rectangle popupBounds = popupPanel.getBounds();
                    mousePosition.x = Math.max(mousePosition.x, 0);
                    mousePosition.y = Math.max(mousePosition.y, 0);

                    Point screenPoint = jbScrollPane.getLocationOnScreen();
                    Dimension paneDim = jbScrollPane.getSize();
                    Point screenMousePoint = e.getLocationOnScreen();
                    // Cancels when the pointer's screen position is outside the scroll pane, or
                    // the converted point is outside popupPanel's bounds. Clearing both fields
                    // lets the next mouseEntered build a new toolbar.
                    if (screenMousePoint.x < screenPoint.x || screenMousePoint.x > (screenPoint.x + paneDim.width) ||
                            screenMousePoint.y < screenPoint.y || screenMousePoint.y > (screenPoint.y + paneDim.height) ||
                            !popupBounds.contains(mousePosition)){
                        toolBarPopup.cancel();
                        popupPanel = null;
                        toolBarPopup = null;
                    }
                }
            }
        });


        if (sessionType == SessionTypeEnum.INLINE){
            editorTextField.putClientProperty("AuxEditorComponent", true);
        }
        jbScrollPane = new JBScrollPane(10) {
            @Override
            public Dimension getPreferredSize() {
                Dimension size = super.getPreferredSize();
                Dimension parentSize = parentComponent.getSize();
                return new Dimension(parentSize.width - 5, size.height + 10);
            }
        };
        jbScrollPane.setViewportView(editorTextField);
        jbScrollPane.setBorder(BorderFactory.createEmptyBorder(0,0,  0,0));
        jbScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Height comes from the preferred size above, so the block itself never scrolls
        // vertically, only sideways for long lines.
        jbScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
    }

    @Override
    public void updateText(String text, String language, boolean isCompleted) {
        Document document = EditorFactory.getInstance().createDocument(text);
        editorTextField.setDocument(document);
        editorTextField.revalidate();

        Dimension parentSize = parentComponent.getSize();
        Dimension editSize = editorTextField.getPreferredSize();
        editorTextField.setSize(editSize);
        jbScrollPane.setPreferredSize(new Dimension(parentSize.width - 5, editSize.height + 10));
        jbScrollPane.revalidate();
    }


    @Override
    public Component getComponent() {
        return jbScrollPane;
    }
}
