/*
 * Renders each row of a tool-result list as a fresh panel, with a name label on the left (WEST)
 * and a path, size, rule type or host label on the right (EAST), chosen by the row object's class.
 * The right-side text is fitted to the current width of hostComponent. truncatePath and
 * truncateDirFileName give it the space left after the other side's preferred width.
 * truncateWebUrlAndHost splits the space between title and host and caches the result. A shared
 * hoveredIndex, updated by the list's owner, decides which row is drawn in the main text color;
 * all other rows use the auxiliary color.
 */
package com.tordenix.intellij.cosy.ui.search.renderer;

import com.tordenix.intellij.qoder.ui.search.enums.RuleTypeEnum;
import com.tordenix.intellij.qoder.ui.search.enums.SymbolTypeEnum;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.cosy.ui.search.model.tool.CodeItem;
import com.tordenix.intellij.cosy.ui.search.model.tool.DirItem;
import com.tordenix.intellij.cosy.ui.search.model.tool.FileItem;
import com.tordenix.intellij.cosy.ui.search.model.tool.ProblemItem;
import com.tordenix.intellij.cosy.ui.search.model.tool.RuleItem;
import com.tordenix.intellij.cosy.ui.search.model.tool.SymbolItem;
import com.tordenix.intellij.cosy.ui.search.model.tool.WebItem;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.FontUtil;
import com.tordenix.intellij.qoder.util.IconUtil;
import com.tordenix.intellij.qoder.util.StringUtils;
import com.tordenix.intellij.qoder.util.SwingUtil;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.file.SourceRootIconProvider;
import com.intellij.ui.components.panels.OpaquePanel;
import com.intellij.ui.scale.JBUIScale;

import icons.LingmaIcons;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;

import org.apache.commons.collections4.map.LRUMap;
import com.tordenix.intellij.qoder.ui.search.renderer.SnapshotListCellRender;

public class ToolResultListCellRender extends DefaultListCellRenderer {

    private static Logger log = Logger.getInstance(SnapshotListCellRender.class);


    /**
     * Horizontal margin in pixels: the width helpers subtract it once for each side of
     * hostComponent, then once more as the gap between the two labels. The web title label also
     * uses it as its right padding.
     */
    private static int TOOL_BOARD_LEFT_MARGIN = 8;
    /**
     * Extra pixels reserved between a web title and its host, subtracted only in
     * truncateWebUrlAndHost.
     */
    private static int TOOL_SEARCH_WEB_BETWEEN_TITLE = 20;


    /**
     * Character caps handed to the StringUtils truncation helpers: 25 for file, symbol and rule
     * names, 40 for problem messages.
     */
    private final static int MAX_FILE_NAME_LENGTH = 25;
    private final static int MAX_PROBLEM_MESSAGE_LENGTH = 40;

    /**
     * Results of truncateWebUrlAndHost, keyed by title, host and host width. Once 100 keys are
     * stored, the least recently used one is evicted.
     */
    private final Map<String, Pair<String, String>> webCache = new LRUMap<>(100);

    Project project;
    JComponent hostComponent;

    private final AtomicInteger hoveredIndex;

    /**
     * hostComponent's size is read on every render to size the truncated text, and hoveredIndex is
     * only read here, so whoever owns it must update it and repaint on mouse movement.
     */
    public ToolResultListCellRender(Project project, JComponent hostComponent, AtomicInteger hoveredIndex) {
        this.project = project;
        this.hostComponent = hostComponent;
        this.hoveredIndex = hoveredIndex;
    }

    @Override
    public Component getListCellRendererComponent(JList<?> paramJList, Object paramObject,
                                                  int paramInt, boolean isSelected, boolean cellHasFocus) {
        // A new panel and new labels are built on every call, so no state carries over from one
        // row to the next; the top and bottom empty border gives each row 4 pixels of padding.
        OpaquePanel opaquePanel = new OpaquePanel(new BorderLayout());
        opaquePanel.setBorder(BorderFactory.createEmptyBorder(4, 0, 4, 0));
        if (paramObject instanceof CodeItem) {
            CodeItem codeItem = (CodeItem) paramObject;
            Box box = Box.createHorizontalBox();
            String fileName = codeItem.getFileName();

            JLabel fileTextLabel = new JLabel();
            // The name is capped by character count before any width is measured; the pixel-based
            // fitting below applies only to the right-hand label.
            fileTextLabel.setText(StringUtils.truncateFirst(fileName, MAX_FILE_NAME_LENGTH));
            fileTextLabel.setFont(fileTextLabel.getFont().deriveFont(Font.PLAIN,12f));
            fileTextLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
            fileTextLabel.setIconTextGap(JBUIScale.scale(4));
            if (org.apache.commons.lang3.StringUtils.isNotBlank(codeItem.getPath())) {
                // The file-type icon lookup runs inside ReadAction.run, so it executes holding the
                // IDE read lock; with a blank path the label simply has no icon.
                ReadAction.run(() -> {
                    Icon icon = IconUtil.getFileTypeIcon(project, codeItem.getPath());
                    if (icon != null) {
                        fileTextLabel.setIcon(icon);
                    }
                });
            }
            box.add(fileTextLabel);
            // The line range is shown only when both ends are present, for example start 10 and
            // end 25 give "10-25"; otherwise the box holds just the file label.
            if (codeItem.getStartLine() != null && codeItem.getEndLine() != null) {
                box.add(Box.createHorizontalStrut(JBUIScale.scale(4)));
                JLabel lineTextLabel = new JLabel();
                lineTextLabel.setText(codeItem.getStartLine() + "-" + codeItem.getEndLine());
                lineTextLabel.setFont(lineTextLabel.getFont().deriveFont(Font.PLAIN,12f));
                lineTextLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
                box.add(lineTextLabel);
            }
            opaquePanel.add(box, BorderLayout.WEST);

            JLabel pathLabel = new JLabel();
            pathLabel.setText(codeItem.getPath());
            // The whole box (file label plus line range) is passed as the left component, so the
            // path gets only the width those two leave over.
            String path = truncatePath(box, pathLabel, codeItem.getPath());
            pathLabel.setText(path);
            pathLabel.setFont(pathLabel.getFont().deriveFont(Font.PLAIN,12f));
            pathLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
            opaquePanel.add(pathLabel, BorderLayout.EAST);
        } else if (paramObject instanceof FileItem) {
            FileItem fileItem = (FileItem) paramObject;
            JLabel fileTextLabel = new JLabel();
            fileTextLabel.setText(StringUtils.truncateFirst(fileItem.getFileName(), MAX_FILE_NAME_LENGTH));
            fileTextLabel.setFont(fileTextLabel.getFont().deriveFont(Font.PLAIN,12f));
            fileTextLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
            fileTextLabel.setIconTextGap(JBUIScale.scale(4));
            if (org.apache.commons.lang3.StringUtils.isNotBlank(fileItem.getPath())) {
                ReadAction.run(() -> {
                    Icon icon = IconUtil.getFileTypeIcon(project, fileItem.getPath());
                    if (icon != null) {
                        fileTextLabel.setIcon(icon);
                    }
                });
            }
            opaquePanel.add(fileTextLabel, BorderLayout.WEST);
            JLabel pathLabel = new JLabel();
            // Unlike CodeItem, only the file label sits on the left here, so its preferred width
            // alone is subtracted from the space for the path.
            String path = truncatePath(fileTextLabel, pathLabel, fileItem.getPath());
            pathLabel.setText(path);
            pathLabel.setFont(pathLabel.getFont().deriveFont(Font.PLAIN,12f));
            pathLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
            opaquePanel.add(pathLabel, BorderLayout.EAST);
        } else if (paramObject instanceof DirItem) {
            DirItem dirItem = (DirItem) paramObject;
            // The right-hand part is built first and kept in rightBox, because the directory
            // name's available width is computed by subtracting its preferred width.
            JComponent rightBox;
            if (org.apache.commons.lang3.StringUtils.isNotBlank(dirItem.getFileCount()) &&
                    org.apache.commons.lang3.StringUtils.isNotBlank(dirItem.getFileSize())) {
                Box box = Box.createHorizontalBox();
                JLabel fileCountLabel = new JLabel();
                String fileCountStr = dirItem.getFileCount();

                fileCountLabel.setFont(fileCountLabel.getFont().deriveFont(Font.PLAIN,12f));
                fileCountLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
                // The count string is parsed as a double and then truncated, so "12.0" shows as
                // 12. Text that is not numeric throws NumberFormatException out of the renderer.
                Integer fountCount = (int)Double.parseDouble(fileCountStr);
                fileCountLabel.setText(fountCount + " " + CosyBundle.message("tool.list.dir.text.files"));

                box.add(fileCountLabel);
                box.add(Box.createHorizontalStrut(JBUIScale.scale(16)));

                JLabel fileSizeLabel = new JLabel();
                fileSizeLabel.setText(convertBytesToMB(dirItem.getFileSize()));
                fileSizeLabel.setFont(fileSizeLabel.getFont().deriveFont(Font.PLAIN,12f));
                fileSizeLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
                box.add(fileSizeLabel);
                opaquePanel.add(box, BorderLayout.EAST);
                rightBox = box;

            } else if (org.apache.commons.lang3.StringUtils.isNotBlank(dirItem.getFileCount())) {

                JLabel fileCountLabel = new JLabel();
                String fileCountStr = dirItem.getFileCount();

                fileCountLabel.setFont(fileCountLabel.getFont().deriveFont(Font.PLAIN,12f));
                fileCountLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
                Integer fountCount = (int)Double.parseDouble(fileCountStr);
                fileCountLabel.setText(fountCount + " " + CosyBundle.message("tool.list.dir.text.files"));


                opaquePanel.add(fileCountLabel, BorderLayout.EAST);
                rightBox = fileCountLabel;

            } else if (org.apache.commons.lang3.StringUtils.isNotBlank(dirItem.getFileSize())) {
                JLabel fileSizeLabel = new JLabel();
                String fileSize = convertBytesToMB(dirItem.getFileSize());
                fileSizeLabel.setText(fileSize);
                fileSizeLabel.setFont(fileSizeLabel.getFont().deriveFont(Font.PLAIN,12f));
                fileSizeLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
                opaquePanel.add(fileSizeLabel, BorderLayout.EAST);
                rightBox = fileSizeLabel;
            } else{
                // With neither count nor size, a single "-" fills the right side so the name still
                // has a right neighbour to measure against.
                JLabel fileSizeLabel = new JLabel();
                fileSizeLabel.setText("-");
                fileSizeLabel.setFont(fileSizeLabel.getFont().deriveFont(Font.PLAIN,12f));
                fileSizeLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
                opaquePanel.add(fileSizeLabel, BorderLayout.EAST);
                rightBox = fileSizeLabel;
            }
            JLabel fileTextLabel = new JLabel();
            // The directory name's width is fitted against rightBox, the reverse of the other
            // branches, which fit the right label against the left one.
            fileTextLabel.setText(truncateDirFileName(rightBox, fileTextLabel, dirItem.getFileName()));
            fileTextLabel.setFont(fileTextLabel.getFont().deriveFont(Font.PLAIN,12f));
            fileTextLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
            fileTextLabel.setIconTextGap(JBUIScale.scale(4));

            if (org.apache.commons.lang3.StringUtils.isNotBlank(dirItem.getPath())) {
                // The path is resolved through the local file system. A real directory gets the
                // project-aware directory icon from SourceRootIconProvider; anything else,
                // including a path that is not found, falls back to the file-type icon.
                VirtualFile file = LocalFileSystem.getInstance().findFileByPath(dirItem.getPath());
                if (file != null && file.isDirectory()) {
                    ReadAction.run(() -> fileTextLabel.setIcon(SourceRootIconProvider.getDirectoryIcon(file, project)));
                }else{
                    ReadAction.run(() -> {
                        Icon icon = IconUtil.getFileTypeIcon(project, dirItem.getPath());
                        if (icon != null) {
                            fileTextLabel.setIcon(icon);
                        }
                    });
                }
            }
            opaquePanel.add(fileTextLabel, BorderLayout.WEST);
        } else if (paramObject instanceof ProblemItem) {
            ProblemItem problemItem = (ProblemItem) paramObject;
            JLabel fileTextLabel = new JLabel();
            fileTextLabel.setText(StringUtils.truncateLast(problemItem.getMessage(), MAX_PROBLEM_MESSAGE_LENGTH));
            fileTextLabel.setFont(fileTextLabel.getFont().deriveFont(Font.PLAIN,12f));
            fileTextLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
            fileTextLabel.setIconTextGap(JBUIScale.scale(4));
            fileTextLabel.setIcon(LingmaIcons.ErrorRed16Icon);
            opaquePanel.add(fileTextLabel, BorderLayout.WEST);
            JLabel pathLabel = new JLabel();
            String path = truncatePath(fileTextLabel, pathLabel, problemItem.getPath());
            pathLabel.setText(path);
            pathLabel.setFont(pathLabel.getFont().deriveFont(Font.PLAIN,12f));
            pathLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
            opaquePanel.add(pathLabel, BorderLayout.EAST);
        } else if (paramObject instanceof SymbolItem) {
            SymbolItem symbolItem = (SymbolItem) paramObject;
            JLabel fileTextLabel = new JLabel();
            fileTextLabel.setText(StringUtils.truncateLast(symbolItem.getItemName(), MAX_FILE_NAME_LENGTH));
            fileTextLabel.setFont(fileTextLabel.getFont().deriveFont(Font.PLAIN,12f));
            fileTextLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
            fileTextLabel.setIconTextGap(JBUIScale.scale(4));
            // The symbol type picks the icon first; only when it maps to no icon and a path exists
            // is the file-type icon used, and that fallback is logged as a warning with the type.
            Icon icon = SymbolTypeEnum.getSymbolIcon(symbolItem.getType());
            if (icon!=null){
                fileTextLabel.setIcon(icon);
            } else if (org.apache.commons.lang3.StringUtils.isNotBlank(symbolItem.getPath())) {
                log.warn("symbolItem. symbol icon is null,type="+ symbolItem.getType());
                ReadAction.run(() -> {
                    Icon fileTypeIcon = IconUtil.getFileTypeIcon(project, symbolItem.getPath());
                    if (fileTypeIcon!=null){
                        fileTextLabel.setIcon(fileTypeIcon);
                    }
                });
            }
            opaquePanel.add(fileTextLabel, BorderLayout.WEST);
            JLabel pathLabel = new JLabel();
            String path = truncatePath(fileTextLabel, pathLabel, symbolItem.getPath());
            pathLabel.setText(path);
            pathLabel.setFont(pathLabel.getFont().deriveFont(Font.PLAIN,12f));
            pathLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
            opaquePanel.add(pathLabel, BorderLayout.EAST);
        } else if (paramObject instanceof RuleItem) {
            RuleItem ruleItem = (RuleItem) paramObject;
            JLabel fileTextLabel = new JLabel();
            fileTextLabel.setText(StringUtils.truncateLast(ruleItem.getRuleName(), MAX_FILE_NAME_LENGTH));
            fileTextLabel.setFont(fileTextLabel.getFont().deriveFont(Font.PLAIN,12f));
            fileTextLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
            fileTextLabel.setIconTextGap(JBUIScale.scale(4));
            fileTextLabel.setIcon(LingmaIcons.RulesGrey16Icon);
            opaquePanel.add(fileTextLabel, BorderLayout.WEST);
            JLabel typeLabel = new JLabel();
            // The rule trigger is mapped to a display name through RuleTypeEnum; a rule without
            // metadata shows an empty type label.
            String typeName = Optional.ofNullable(ruleItem.getMetadata()).map(e -> {
                return RuleTypeEnum.getRuleTypeEnum(e.getTrigger()).getName();
            }).orElse("");
            typeLabel.setText(typeName);
            typeLabel.setFont(typeLabel.getFont().deriveFont(Font.PLAIN,12f));
            typeLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
            opaquePanel.add(typeLabel, BorderLayout.EAST);
        } else if (paramObject instanceof WebItem) {
            WebItem webItem = (WebItem) paramObject;
            // Font, border and icon are set before measuring, because truncateWebUrlAndHost reads
            // this label's font and fits the text to the available width.
            JLabel titleLabel = new JLabel();
            // 设置应用于该标签的字体
            titleLabel.setFont(titleLabel.getFont().deriveFont(Font.PLAIN,12f));
            //标题右侧的间隔
            titleLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, TOOL_BOARD_LEFT_MARGIN));
            titleLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
            titleLabel.setIconTextGap(JBUIScale.scale(4));
            titleLabel.setIcon(LingmaIcons.LinkGreyIcon);
            opaquePanel.add(titleLabel, BorderLayout.WEST);
            JLabel hostLabel = new JLabel();
            hostLabel.setFont(hostLabel.getFont().deriveFont(Font.PLAIN,12f));
            hostLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
            opaquePanel.add(hostLabel, BorderLayout.EAST);
            //按可用宽度截断标题和域名
            Pair<String, String> pair = truncateWebUrlAndHost(titleLabel, webItem.getTitle(),hostLabel, webItem.getHostname());
            // Text is assigned only after truncation, using the pair's first element for the title
            // and the second for the host.
            titleLabel.setText(pair.first);
            hostLabel.setText(pair.second);
        }
        // The row whose index equals hoveredIndex gets the main text color and keeps the panel's
        // own background. Every other row recolors all child components to the auxiliary color and
        // takes the list's background.
        if (hoveredIndex.get() == paramInt) {
            SwingUtil.foreachChildComponent(opaquePanel, cp -> cp.setForeground(ColorUtil.getTextForegroundColor()));
        } else {
            SwingUtil.foreachChildComponent(opaquePanel, cp -> cp.setForeground(ColorUtil.getAuxiliaryForegroundColor()));
            opaquePanel.setBackground(paramJList.getBackground());
        }
        return opaquePanel;
    }

    /**
     * Parses the size as a double and truncates it to whole bytes, then divides by 1024 for
     * kilobytes. Only above 1024 KB does it switch to megabytes: 1536 gives "1.5 KB", 2097152
     * gives "2.0 MB", and exactly 1048576 gives "1024.0 KB". String.format uses the default
     * locale, so the decimal separator can be a comma.
     */
    public static String convertBytesToMB(String fileSizeStr) {
        // 将字符串转换为long类型
        long bytes = (long) Double.parseDouble(fileSizeStr);

        // 1 MB = 1024 KB = 1024 * 1024 bytes
        double kb = bytes / 1024.0;
        if (kb > 1024) {
            double mb = kb / 1024.0;
            return String.format("%.1f", mb) + " MB";
        } else {
            return String.format("%.1f", kb) + " KB";
        }
    }


    /**
     * A null path yields an empty label. Before hostComponent has a width, for example before its
     * first layout, the untruncated path is returned.
     */
    private String truncatePath(JComponent leftComponent, JLabel pathLabel, String path) {
        if (path == null) {
            return "";
        }
        Dimension size = hostComponent.getSize();
        if (size.width > 0) {
            // Worked example: host width 400 minus 16 for both margins is 384, minus a left
            // component 150 wide is 234, minus the 8-pixel gap leaves 226 pixels for the path.
            int width = size.width - TOOL_BOARD_LEFT_MARGIN * 2;
            width = width - leftComponent.getPreferredSize().width - TOOL_BOARD_LEFT_MARGIN;
            return FontUtil.getStringAdaptiveWidth(pathLabel, path, width, true);
        }
        return path;
    }

    /**
     * Same width arithmetic as truncatePath, but it subtracts the right-hand component. With no
     * right component, the name may use the full width minus both margins.
     */
    private String truncateDirFileName(JComponent rightComponent, JLabel pathLabel, String path) {
        Dimension size = hostComponent.getSize();
        if (size.width > 0) {
            int width = size.width - TOOL_BOARD_LEFT_MARGIN * 2;
            if (rightComponent != null) {
                width = width - rightComponent.getPreferredSize().width - TOOL_BOARD_LEFT_MARGIN;
            }
            return FontUtil.getStringAdaptiveWidth(pathLabel, path, width, true);
        }
        return path;
    }

    /**
     * Returns the title and host unchanged when they fit, otherwise a shortened pair. A zero width
     * skips both measuring and caching.
     */
    private Pair<String, String> truncateWebUrlAndHost(JLabel webUrlLabel, String url, JLabel hostLabel, String host) {
        Dimension size = hostComponent.getSize();
        if (size.width <= 0) {
            return new Pair<>(url, host);
        }
        // The width is part of the key, so resizing the host recomputes the pair instead of
        // reusing one fitted to the old width.
        String key = url + "|" + host + "|" + size.width;
        Pair<String, String> cached = webCache.get(key);
        if (cached != null) {
            return cached;
        }
        // The budget subtracts four margins and the title gap: a host 400 wide leaves 400 - 32 -
        // 20 = 348 pixels for title plus host.
        int maxWidth = size.width - TOOL_BOARD_LEFT_MARGIN * 4 - TOOL_SEARCH_WEB_BETWEEN_TITLE;
        FontMetrics fontMetrics = FontUtil.fontMetrics(webUrlLabel, webUrlLabel.getFont());
        int webWitdth = fontMetrics.stringWidth(url);
        FontMetrics fontMetricsHost = FontUtil.fontMetrics(hostLabel, hostLabel.getFont());
        int hostWitdth = fontMetricsHost.stringWidth(host);
        if (webWitdth + hostWitdth <= maxWidth) {
            Pair<String, String> result = new Pair<>(url, host);
            webCache.put(key, result);
            return result;
        }
        // The host is limited to at most a third of the budget and the title takes whatever the
        // shortened host leaves. For example, with 348 pixels, a title 250 wide and a host 120
        // wide (370 total), the host is cut to 116 pixels. The title then gets 348 minus the
        // host's measured width.
        int maxHostWiatdth = Math.min(hostWitdth, maxWidth / 3);
        String hostTruncate = FontUtil.getStringAdaptiveWidth(hostLabel, host, maxHostWiatdth, true);
        int hostTruncateWidth = fontMetricsHost.stringWidth(hostTruncate);
        // The title is fitted with the flag set to false, while the host and path calls pass true.
        String webTruncate = FontUtil.getStringAdaptiveWidth(webUrlLabel, url, maxWidth - hostTruncateWidth, false);
        Pair<String, String> result = new Pair<>(webTruncate, hostTruncate);
        webCache.put(key, result);
        return result;
    }

}
