/*
 * Renders the test generation plan: a title label, the plan text as Markdown, and a footer label.
 * The plan text comes from the chat stage context. The offsets of every Markdown link in it are
 * recorded up front, so the step-by-step reveal never cuts a link in half. Each render rewrites
 * the line numbers in file links by subtracting one. Callers use either dynamicLoadingFinish
 * repeatedly or loadingFinishOnce, and both add the footer label when the text is complete.
 */
package com.tordenix.intellij.qoder.ui.chat.testagent.component.generate;

import com.tordenix.intellij.qoder.ui.search.component.markdown.TextMarkdownComponent;
import com.tordenix.intellij.qoder.ui.search.enums.ChatStageParseKey;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.FileUtil;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import lombok.Getter;

public class GenerateCaseTitlePanel extends JPanel {

    // AI生成计划标题
    private JLabel planTitleLabel;

    // AI生成计划Footer标题
    private JLabel planFooterLabel;

    @Getter
    private TextMarkdownComponent textMarkdownComponent;

    // 当前打印到的index
    private int index;

    private String planContent;

    /**
     * Start and end offsets of each MD_URL_PATTERN match in planContent, computed once in the
     * constructor.
     */
    private List<MarkdownRange> markdownRangeList;

    public GenerateCaseTitlePanel(GenerateCaseStageComponent parentComponent) {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBackground(ColorUtil.getChatCardChildBackgroundColor());
        this.index = 0;
        this.planContent = (String) parentComponent.chatStagePanel.getContext().getContext(ChatStageParseKey.TEST_AGENT_PLAN_CONTENT.getKey());

        this.markdownRangeList = new ArrayList<>();
        Matcher matcher = FileUtil.MD_URL_PATTERN.matcher(this.planContent);
        while (matcher.find()) {
            this.markdownRangeList.add(new MarkdownRange(matcher.start(), matcher.end()));
        }

        JPanel planPanel = new JPanel();
        planPanel.setLayout((new BorderLayout()));
        planPanel.setOpaque(false);
        planPanel.setBorder(BorderFactory.createEmptyBorder(0, 12, 12, 0));
        planTitleLabel = new JLabel(CosyBundle.message("test.agent.generateCase.plan.title"));
        planTitleLabel.setFont(planTitleLabel.getFont().deriveFont(14f));
        planPanel.add(planTitleLabel);
        this.add(planPanel);

        // Starts empty; the text is filled in later by updatePlanContent.
        textMarkdownComponent = new TextMarkdownComponent(parentComponent.getProject(), "", 0, 1, new ArrayList<>(), parentComponent.getChatStagePanel().getParentAnswerPanel().getSessionType());
        this.add(textMarkdownComponent.getComponent());
    }

    /**
     * 动态加载使用的方法，不会阻塞UI渲染
     */
    public boolean dynamicLoadingFinish() {
        // Advances two characters per call, and if the new position falls inside a link it jumps
        // to that link's end; for a link spanning 10 to 40, index 8 becomes 10 and then 40, capped
        // at the text length.
        int index = Math.min(parseIndexConsideringMarkdownRange(this.index + 2), planContent.length());
        this.index = index;
        if (index <= planContent.length()) {
            updatePlanContent(planContent.substring(0, index));
        }
        // On completion the height is reset and the footer is added; returning true makes the
        // caller stop its timer, so this runs once.
        if (index >= planContent.length()) {
            // AI生成模块高度重置
            this.textMarkdownComponent.resetTextPanelHeight();
            addFooterPanel();
        }

        return index >= planContent.length();
    }

    /**
     * 直接展示最终结果
     */
    public void loadingFinishOnce() {
        // Renders the whole plan at once, used when a session is recovered.
        updatePlanContent(this.planContent);
        addFooterPanel();
    }

    private void updatePlanContent(String originContent) {
        // 定义正则表达式以匹配行号部分
        Pattern pattern = Pattern.compile("\\[`([^`]+)`\\]\\(file://([^#]+)%23L(\\d+)-L(\\d+)\\)");
        Matcher matcher = pattern.matcher(originContent);

        // 使用 StringBuilder 来构建新的文本
        StringBuilder sb = new StringBuilder();

        // 遍历匹配项并进行替换
        while (matcher.find()) {
            // Both line numbers are reduced by one; for example L10-L20 becomes L9-L19.
            int startLine = Integer.parseInt(matcher.group(3)) - 1;
            int endLine = Integer.parseInt(matcher.group(4)) - 1;

            // 构造新的链接字符串并替换旧的行号
            matcher.appendReplacement(sb, String.format("[`%s`](file://%s%%23L%d-L%d)",
                    matcher.group(1), matcher.group(2), startLine, endLine));
        }

        // 将剩余的文本追加到 StringBuilder
        matcher.appendTail(sb);

        // 输出修改后的内容
        String targetContent = sb.toString();
        // The whole revealed prefix is re-rendered on each call, not just the new characters.
        textMarkdownComponent.updateText(targetContent, null, false);
    }

    private void addFooterPanel() {
        JPanel planFooterPanel = new JPanel();
        planFooterPanel.setLayout((new BorderLayout()));
        planFooterPanel.setOpaque(false);
        planFooterPanel.setBorder(BorderFactory.createEmptyBorder(0, 12, 12, 0));
        planFooterLabel = new JLabel(CosyBundle.message("test.agent.generateCase.plan.footer"));
        planFooterLabel.setFont(planFooterLabel.getFont().deriveFont(13f));
        planFooterPanel.add(planFooterLabel);
        this.add(planFooterPanel);
    }

    private int parseIndexConsideringMarkdownRange(int index) {
        for (MarkdownRange markdownRange : this.markdownRangeList) {
            // Both ends are inclusive, the first matching range wins, and an index outside every
            // range is returned unchanged.
            if (index >= markdownRange.getStart() && index <= markdownRange.getEnd()) {
                return markdownRange.getEnd();
            }
        }

        return index;
    }
}
