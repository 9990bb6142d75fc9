/*
 * Shows a read-only code block from a chat answer in an editor field inside a scroll pane that is
 * always as tall as its content. Hovering the editor opens a small popup toolbar near its
 * top-right corner with a copy button. The popup is pinned inside the visible area of the
 * session's main scroll pane, which SwingManager looks up by a key chosen from the session type.
 * Leaving the code block closes and forgets the popup, so the next hover builds a new one.
 * updateText swaps in a new document and resizes the scroll pane to the new text height.
 */
package com.tordenix.intellij.qoder.ui.search.component.markdown;

import com.tordenix.intellij.qoder.icons.CommonIcons;
import com.tordenix.intellij.qoder.search.enums.TrackEventTypeEnum;
import com.tordenix.intellij.qoder.service.TelemetryService;
import com.tordenix.intellij.cosy.ui.search.Constants;
import com.tordenix.intellij.qoder.ui.search.SwingManager;
import com.tordenix.intellij.qoder.ui.search.color.CosyColor;
import com.tordenix.intellij.qoder.ui.search.component.ToolbarLabel;
import com.tordenix.intellij.qoder.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.cosy.ui.search.generate.GenerateAnswerPanel;
import com.tordenix.intellij.qoder.util.PsiUtils;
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
import javax.swing.SwingUtilities;

public class CodeMarkdownComponent implements MarkdownComponent {
    private static final int HGAP = 5;
    private static final int TOOLBAR_WIDTH = 29;
    private static final int TOOLBAR_HEIGHT = 28;
    /**
     * Adds up to 20, so the toolbar sits 29 + 5 + 20 = 54 pixels in from the parent's right edge.
     */
    private static final int TOOLBAR_X_OFFSET = HGAP + 15;
    private Project project;

    private EditorTextField editorTextField;

    private JBPopup toolBarPopup;
    private JPanel popupPanel;

    /**
     * Read by the mouseExited handler to test whether the pointer is still over the code, and
     * returned by getComponent as the outer component.
     */
    JScrollPane jbScrollPane;

    private JComponent parentComponent;

    private GenerateAnswerPanel generateAnswerPanel;

    private SessionTypeEnum sessionType;

    public CodeMarkdownComponent(Project project, String text, JComponent parentComponent, GenerateAnswerPanel generateAnswerPanel) {
        this.project = project;
        this.parentComponent = parentComponent;
        this.generateAnswerPanel = generateAnswerPanel;
        // Read once at construction, so generateAnswerPanel must not be null here; the session
        // type then picks the scroll-pane key and the inline client property.
        this.sessionType = generateAnswerPanel.getSessionType();

        // The document holds the raw text; the file type from PsiUtils sets the highlighting, and
        // the true/false flags keep the field read-only and multi-line.
        Document document = EditorFactory.getInstance().createDocument(text);
        FileType fileType = PsiUtils.getFileType();

        editorTextField = new EditorTextField(document, this.project, fileType, true, false);
        var editorReadonlyColor = EditorColorsManager.getInstance().getGlobalScheme().getColor(EditorColors.READONLY_FRAGMENT_BACKGROUND_COLOR);
        var scheme = EditorColorsManager.getInstance().getGlobalScheme();
        // Without a read-only fragment color in the global scheme the field takes the scheme's
        // default background; with one, it takes the plugin tool window's background instead.
        if (editorReadonlyColor == null) {
            editorTextField.setBackground(scheme.getDefaultBackground());
        } else {
            ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow(Constants.PLUGIN_NAME);
            assert toolWindow != null;
            editorTextField.setBackground(toolWindow.getComponent().getBackground());
        }
        editorTextField.setBorder(JBUI.Borders.empty(8));
        editorTextField.setRequestFocusEnabled(false);
        // Lets the field report a preferred size that follows its text, which the scroll pane's
        // getPreferredSize and updateText read for the block height.
        editorTextField.ensureWillComputePreferredSize();
        editorTextField.setFont(scheme.getFont(EditorFontType.PLAIN));
        // Ties the field's width to the parent component, so long lines scroll sideways in the
        // scroll pane instead of widening the chat.
        editorTextField.setHorizontalSizeReferent(parentComponent);

        editorTextField.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                // A toolbar that is already showing is kept, so moving between the code and the
                // popup does not stack more popups.
                if (toolBarPopup != null && toolBarPopup.isVisible()) {
                    return;
                }
                popupPanel = new JPanel();
                popupPanel.setPreferredSize(new Dimension(TOOLBAR_WIDTH, TOOLBAR_HEIGHT));
                popupPanel.setBackground(CosyColor.TOOLBAR_GN_COLOR);
                popupPanel.setLayout(new FlowLayout());

                JLabel copyLabel = new ToolbarLabel(CommonIcons.copyIcon, CommonIcons.copyHoverIcon, null, clickEvt -> {
                    StringSelection selection = new StringSelection(editorTextField.getText());
                    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                    // The selection is also passed as the clipboard owner; the popup closes right
                    // after copying.
                    clipboard.setContents(selection, selection);
                    toolBarPopup.cancel();
                    // Copy telemetry is sent only when the answer panel has both a session id and
                    // a request id.
                    if (generateAnswerPanel != null && generateAnswerPanel.getSessionId() != null && generateAnswerPanel.getRequestId() != null) {
                        TelemetryService.getInstance().telemetrySessionId(project, TrackEventTypeEnum.CHAT_ANSWER_CODE_COPY, generateAnswerPanel.getRequestId(), generateAnswerPanel.getSessionId());
                    }
                });

                copyLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                popupPanel.add(copyLabel);

                toolBarPopup = JBPopupFactory.getInstance().createComponentPopupBuilder(popupPanel, null)
                        .setFocusable(true)
                        .setRequestFocus(true)
                        .setResizable(false)
                        .setCancelOnClickOutside(false)
                        .createPopup();
                Dimension sim = parentComponent.getSize();
                // Example: a parent 600 pixels wide gives x = 600 - 29 - 5 - 20 = 546, measured
                // from the editor field's left edge.
                int x = sim.width - TOOLBAR_WIDTH - HGAP - TOOLBAR_X_OFFSET;
                int y = HGAP;

                JBScrollPane scrollPane;
                // CHAT and ASSISTANT each have their own scroll-pane key; every other session type
                // uses the developer key.
                if (SessionTypeEnum.CHAT.equals(sessionType)) {
                    scrollPane = (JBScrollPane) SwingManager.INSTANCE.getComponent(project, "CHAT_MAIN_VERTICAL_SCROLLBAR_KEY");
                } else if (SessionTypeEnum.ASSISTANT.equals(sessionType)) {
                    scrollPane = (JBScrollPane) SwingManager.INSTANCE.getComponent(project, "AI_COMPOSER_MAIN_VERTICAL_SCROLLBAR_KEY");
                } else {
                    scrollPane = (JBScrollPane) SwingManager.INSTANCE.getComponent(project, "AI_DEVELOPER_MAIN_VERTICAL_SCROLLBAR_KEY");
                }

                // When the editor's top has scrolled above the top of the main scroll pane, the
                // toolbar moves down by that distance. Example: the editor starts 120 pixels above
                // the pane, so y = 5 + 120 = 125 and the toolbar stays in view.
                if (scrollPane != null && (editorTextField.getLocationOnScreen().y - scrollPane.getLocationOnScreen().y < 0)) {
                    y += Math.abs(editorTextField.getLocationOnScreen().y - scrollPane.getLocationOnScreen().y);
                }

                toolBarPopup.show(new RelativePoint(editorTextField, new Point(x, y)));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // Nothing is done if no toolbar is open.
                if (toolBarPopup != null) {
                    // Turns the exit point into the toolbar panel's coordinates, so it can be
                    // checked against the panel's bounds.
                    MouseEvent childEvent = SwingUtilities.convertMouseEvent(
                            editorTextField,
                            e,
                            popupPanel
                    );
                    Point mousePosition = childEvent.getPoint();
                    Rectangle popupBounds = popupPanel.getBounds();

                    // 防止坐标小于0
                    mousePosition.x = Math.max(mousePosition.x, 0);
                    mousePosition.y = Math.max(mousePosition.y, 0);

                    /**
                     * 获取 jbScrollPane 的屏幕坐标
                     */
                    Point screenPoint = jbScrollPane.getLocationOnScreen();
                    Dimension paneDim = jbScrollPane.getSize();
                    // 获取当前鼠标在屏幕上的位置
                    Point screenMousePoint = e.getLocationOnScreen();
                    // 判断鼠标是否在 jbScrollPane 中
                    if (screenMousePoint.x >= screenPoint.x && screenMousePoint.x <= screenPoint.x + paneDim.width &&
                            screenMousePoint.y >= screenPoint.y && screenMousePoint.y <= screenPoint.y + paneDim.height &&
                            popupBounds.contains(mousePosition)) {
                        // code || toolbar
                    } else {
                        toolBarPopup.cancel();
                        // Both references are cleared, so the next mouseEntered builds a fresh
                        // panel and popup.
                        popupPanel = null;
                        toolBarPopup = null;
                    }
                }
            }
        });

        // The AuxEditorComponent client property is set only for INLINE sessions.
        if (sessionType == SessionTypeEnum.INLINE) {
            editorTextField.putClientProperty("AuxEditorComponent", true);
        }

        jbScrollPane = new JBScrollPane(10) {
            @Override
            public Dimension getPreferredSize() {
                // Width follows the parent less 5 pixels and height is the content height plus 10,
                // so the block grows with its text and, with the vertical bar off, never scrolls
                // up and down.
                Dimension size = super.getPreferredSize();
                Dimension parentSize = parentComponent.getSize();
                return new Dimension(parentSize.width - HGAP, size.height + 10); // 调整宽度以适应父容器
            }
        };

        jbScrollPane.setViewportView(editorTextField);
        jbScrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jbScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Vertical scrolling is off because the height already fits the whole text; horizontal
        // scrolling appears only for lines wider than the pane.
        jbScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
    }


    @Override
    public void updateText(String text, String language, boolean isCompleted) {
        // Each call replaces the whole document rather than editing it, so text streamed in keeps
        // being shown in full; language and isCompleted are not used.
        Document document = EditorFactory.getInstance().createDocument(text);
        editorTextField.setDocument(document);

        editorTextField.revalidate();
        // The new size is worked out after revalidate. Example: a parent 600 wide and an editor
        // 180 high give a scroll pane 595 by 190.
        Dimension parentSize = parentComponent.getSize();
        Dimension editSize = editorTextField.getPreferredSize();
        editorTextField.setSize(editSize);
        jbScrollPane.setPreferredSize(new Dimension(parentSize.width - HGAP, editSize.height + 10));
        jbScrollPane.revalidate();
    }

    @Override
    public Component getComponent() {
        return jbScrollPane;
    }
}
