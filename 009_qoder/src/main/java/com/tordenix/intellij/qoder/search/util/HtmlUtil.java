/*
 * Splits simple HTML into paragraph and preformatted-code fragments and orders them by where they
 * appear. getComponent then merges each run of same-type fragments into one Swing component. The
 * two methods are meant to run in that order, with parseHtml's sorted Tag list feeding
 * getComponent.
 */
package com.tordenix.intellij.qoder.search.util;

import com.intellij.ui.EditorTextField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.JTextPane;

@Deprecated
public class HtmlUtil {
    private static final Pattern P_MATCHER = Pattern.compile("<p>(.*?)</p>", Pattern.DOTALL);
    private static final Pattern CODE_MATCHER = Pattern.compile("<pre><code>(.*?)</code></pre>", Pattern.DOTALL);

    /**
     * 按照p标签和code标签排序分
     *
     * @param html
     */
    public static List<Tag> parseHtml(String html) {
        // For each <p> body, inline <code> tags are unwrapped, and any remaining element together
        // with its inner text is removed. The raw body is kept as metaContent.
        Matcher pMatcher = P_MATCHER.matcher(html);
        List<Tag> tags = new ArrayList<>();
        while (pMatcher.find()) {
            String pString = pMatcher.group(1);
            //将code标签解析成inlinecode
            String regularString = pString.replaceAll("<\\/?code>", "");

            // "use <code>x</code> and <b>y</b>" becomes "use x and <b>y</b>" and then "use x and
            // ".
            regularString = regularString.replaceAll("<.*?>.*?</.*?>", "");
            // indexOf finds the first occurrence in the whole document, so two identical fragments
            // both get the earlier position.
            int pos = html.indexOf(pString);
            Tag tag = new Tag(regularString, pString, "content", pos);
            tags.add(tag);
        }

        Matcher codeMatcher = CODE_MATCHER.matcher(html);
        while (codeMatcher.find()) {
            String codeString = codeMatcher.group(1);
            codeMatcher.appendTail(new StringBuffer());
            int pos = html.indexOf(codeString);

            Tag tag = new Tag(codeString, codeString, "code", pos);
            tags.add(tag);
        }

        // Sorting uses Tag.compareTo, which puts paragraphs and code blocks back into document
        // order.
        Collections.sort(tags);
        return tags;
    }


    /**
     * 按照p标签和code标签分割
     *
     * @param tags
     */
    public static List<JComponent> getComponent(List<Tag> tags) {
        // Adjacent tags of one type are merged into one buffer. When the type changes, the buffer
        // becomes a JTextPane for content or an EditorTextField for code. The final group is
        // emitted after the loop, and there a code group becomes a plain JTextField. An empty tag
        // list leaves type null and returns an empty list.
        List<JComponent> jComponents = new ArrayList<>();
        String type = null;
        StringBuffer stringBuffer = new StringBuffer();
        for (Tag tag : tags) {
            if (type == null) {
                type = tag.getType();
                stringBuffer.append(tag.getContent()).append("\n");
                continue;
            }

            if (type.equals(tag.getType())) {
                stringBuffer.append(tag.getContent()).append("\n");
            } else if (!type.equals(tag.getType())) {
                if ("content".equals(type)) {
                    JTextPane jTextPane = new JTextPane();
                    jTextPane.setText(stringBuffer.toString());
                    jComponents.add(jTextPane);
                } else if ("code".equals(type)) {
                    EditorTextField editorTextField = new EditorTextField();
                    editorTextField.setText(stringBuffer.toString());
                    jComponents.add(editorTextField);
                }
                type = tag.getType();
                stringBuffer = new StringBuffer();
                stringBuffer.append(tag.getContent());
            }
        }

        if ("content".equals(type)) {
            JTextPane jTextPane = new JTextPane();
            jTextPane.setText(stringBuffer.toString());
            jComponents.add(jTextPane);
        } else if ("code".equals(type)) {
            JTextField editorTextField = new JTextField();
            editorTextField.setText(stringBuffer.toString());
            jComponents.add(editorTextField);
        }

        return jComponents;
    }


}
