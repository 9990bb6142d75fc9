/*
 * An editor action that turns what is under the caret into a search request and publishes it on
 * the project message bus to the search tool window. actionPerformed first makes sure the plugin's
 * tool window is visible. With a PSI element in context, parseElement maps a class, method or
 * variable to a typed SearchValue. With no element, the selected text is used; if there is none,
 * getJavaDoc extracts the first sentence of the Javadoc on the caret line, or the text of a line
 * comment. Every published request carries CLEAR_AND_ADD and the right-click trigger type, and any
 * exception is only logged.
 */
package com.tordenix.intellij.qoder.search.action;

import com.tordenix.intellij.qoder.icons.CommonIcons;
import com.tordenix.intellij.qoder.search.enums.SearchActionTypeEnum;
import com.tordenix.intellij.qoder.search.enums.SearchValueTypeEnum;
import com.tordenix.intellij.qoder.search.result.SearchContext;
import com.tordenix.intellij.qoder.search.result.SearchValue;
import com.tordenix.intellij.qoder.search.util.PsiElementParser;
import com.tordenix.intellij.cosy.ui.search.Constants;
import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.qoder.ui.search.SearchToolWindowFactory;
import com.tordenix.intellij.qoder.ui.search.enums.OperationEnum;
import com.tordenix.intellij.qoder.ui.search.topic.AnySearchNotifier;
import com.intellij.codeInsight.javadoc.JavaDocInfoGenerator;
import com.intellij.ide.highlighter.JavaFileType;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.editor.ex.EditorSettingsExternalizable;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiJavaFile;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiVariable;
import com.intellij.psi.impl.source.javadoc.PsiDocTokenImpl;
import com.intellij.psi.javadoc.PsiDocComment;
import com.intellij.psi.javadoc.PsiDocToken;
import com.intellij.util.text.CharArrayUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class CodeSearchAction extends AnAction {
    private static Logger logger = Logger.getInstance(CodeSearchAction.class);

    /**
     * removeRedundantSuffix cuts type text at the first occurrence of this and of GENERICS_FLAG.
     */
    private static final char ARRAY_FLAG = '[';
    private static final char GENERICS_FLAG = '<';
    /**
     * Characters skipped from a line start to reach its first visible character.
     */
    private static final String TAB_SPACE = " \t";
    /**
     * Strips tags from the HTML produced for a doc comment; DOTALL lets a tag span lines.
     */
    protected final static Pattern HTML_MATCH = Pattern.compile("<[^>]+>", Pattern.DOTALL);
    /**
     * A newline, optional whitespace and another newline form a blank line, which ends the first
     * paragraph.
     */
    protected final static Pattern CRLF_MATCH = Pattern.compile("\\n[\\s]*\\n");

    private static final String JD_STAR = "/**";

    private static final String JD_MIDDLE = "*";

    // single comment prefix
    private static final String COMMENT_PREFIX = "//";

    // todo comment
    private static final String TODO = "TODO";

    private static final String ONE_OR_MORE_SPACE = "\\s+";

    /**
     * Regex alternation of an ASCII period and the full-width ideographic full stop; text is cut
     * at the first of either.
     */
    private static final String PERIOD = "\\.|。";

    public CodeSearchAction() {
        super(I18NConstant.SEARCH_ACTION_NAME, I18NConstant.SEARCH_ACTION_NAME, CommonIcons.AI);
    }

    /**
     * Returns true only when a project exists, indexing is not running (dumb mode), and the
     * element is a class, method or variable; parseElement uses it to reject everything else.
     */
    private static boolean isValidPsiElement(@NotNull DataContext paramDataContext) {
        Project project;
        if ((project = CommonDataKeys.PROJECT.getData(paramDataContext)) == null)
            return false;
        if (DumbService.getInstance(project).isDumb())
            return false;
        PsiElement psiElement;
        if ((psiElement = CommonDataKeys.PSI_ELEMENT.getData(paramDataContext)) == null)
            return false;
        return (psiElement instanceof PsiClass || psiElement instanceof PsiMethod || psiElement instanceof PsiVariable);
    }

    /**
     * True only when the context's PSI file is present and has the Java file type.
     */
    private static boolean isJavaFile(@NotNull DataContext paramDataContext) {
        PsiFile psiFile;
        return ((psiFile = CommonDataKeys.PSI_FILE.getData(paramDataContext)) != null && psiFile
                .getFileType() == JavaFileType.INSTANCE);
    }

    /**
     * The '[' cut runs before the '<' cut, so "Map<K,V>[]" becomes "Map<K,V>" and then "Map";
     * "String[]" becomes "String".
     */
    private String removeRedundantSuffix(String item) {
        int location = item.indexOf(ARRAY_FLAG);
        if (location != -1) {
            item = item.substring(0, location);
        }
        location = item.indexOf(GENERICS_FLAG);
        if (location != -1) {
            item = item.substring(0, location);
        }
        return item;
    }


    /**
     * Returns "" on each failed step: no editor, no project, the smart-home editor setting off, no
     * caret, a non-Java file, or no comment token at the first visible character of the caret's
     * line.
     */
    public String getJavaDoc(AnActionEvent e) {
        Editor editor = e.getData(PlatformDataKeys.EDITOR);
        if (editor == null) {
            return "";
        }
        Caret caret = e.getData(PlatformDataKeys.CARET);
        Project project = editor.getProject();

        if (project == null || !EditorSettingsExternalizable.getInstance().isSmartHome()) {
            return "";
        }

        Document document = editor.getDocument();
        CharSequence text = document.getImmutableCharSequence();
        if (caret == null) {
            return "";
        }
        // Only the caret's logical line matters; for "    * Foo" the shifted offset lands on the
        // '*'.
        int lineStartOffset = document.getLineStartOffset(caret.getLogicalPosition().line);
        int nonWsStartOffset = CharArrayUtil.shiftForward(text, lineStartOffset, TAB_SPACE);

        // for javadoc comment
        if (CharArrayUtil.regionMatches(text, nonWsStartOffset, JD_STAR) || CharArrayUtil.regionMatches(text, nonWsStartOffset, JD_MIDDLE)) {
            PsiDocumentManager psiDocumentManager = PsiDocumentManager.getInstance(project);
            PsiFile file = psiDocumentManager.getPsiFile(document);
            if (!(file instanceof PsiJavaFile)) {
                return "";
            }
            PsiElement startElement = file.findElementAt(nonWsStartOffset);
            if (!(startElement instanceof PsiDocToken)) {
                return "";
            }
            // The token's tree parent is cast to the doc comment whose description is rendered.
            PsiDocComment psiDocComment = (PsiDocComment) ((PsiDocTokenImpl) startElement).getTreeParent();
            JavaDocInfoGenerator javaDocInfoGenerator = new JavaDocInfoGenerator(project, psiDocComment);
            StringBuilder stringBuilder = new StringBuilder();
            // Writes the comment's main description as HTML into the builder.
            javaDocInfoGenerator.generateCommonSection(stringBuilder, psiDocComment);
            Matcher htmlMatch = HTML_MATCH.matcher(stringBuilder.toString());
            String contentHasTag = stringBuilder.toString();
            // The matcher scans the unchanged builder text, and each tag it finds is removed
            // everywhere in the copy; "<p>Find <b>user</b>" becomes "Find user".
            while (htmlMatch.find()) {
                contentHasTag = contentHasTag.replace(htmlMatch.group(), "");
            }

            Matcher feedMatch = CRLF_MATCH.matcher(contentHasTag);
            // Keeps only the text before the first blank line, that is, the first paragraph.
            if (feedMatch.find()) {
                contentHasTag = contentHasTag.substring(0, feedMatch.start());
            }
            // Whitespace runs collapse to one space and the text is cut at the first period with a
            // split limit of 2. "Loads  the\n user. Then caches" gives "Loads the user"; with no
            // period the whole string is kept as element 0.
            String content = contentHasTag.replaceAll(ONE_OR_MORE_SPACE, " ");
            content = content.split(PERIOD, 2)[0];
            return content;
        }

        // single comment
        if (CharArrayUtil.regionMatches(text, nonWsStartOffset, COMMENT_PREFIX)) {
            // A line starting with "//" is read as a single line comment.
            PsiDocumentManager psiDocumentManager = PsiDocumentManager.getInstance(project);
            PsiFile file = psiDocumentManager.getPsiFile(document);
            if (!(file instanceof PsiJavaFile)) {
                return "";
            }
            PsiElement startElement = file.findElementAt(nonWsStartOffset);
            if (!(startElement instanceof PsiComment)) {
                return "";
            }
            PsiComment psiComment = (PsiComment) startElement;
            String contentHasTag = psiComment.getText();

            return contentHasTag.replaceFirst(COMMENT_PREFIX, "").replaceAll(TODO, "").strip();
        }

        // Lines that start with anything else yield no text.
        return "";
    }


    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        try {
            Project project = e.getProject();
            if (project == null) {
                return;
            }

            // The tool window is looked up by the plugin name; if it is not registered the action
            // does nothing.
            ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow(Constants.PLUGIN_NAME);
            if (toolWindow == null) {
                return;
            }
            // This records whether this call opened the tool window: with nothing to search, a window
            // the user already had open is closed, and one this call opened gets an empty search.
            boolean isShowing = false;
            if (!toolWindow.isVisible()) {
                SearchToolWindowFactory.showToolWindow(project);
                isShowing = true;
            }

            // With no PSI element the search text comes from the editor selection rather than from
            // code structure.
            PsiElement psiElement = e.getData(PlatformDataKeys.PSI_ELEMENT);
            if (null == psiElement) { // NLP parser mode.
                Editor editor = e.getData(PlatformDataKeys.EDITOR);
                if (null == editor) {
                    return;
                }
                SelectionModel selectionModel = editor.getSelectionModel();
                String nlpString = selectionModel.getSelectedText();
                if (StringUtils.isBlank(nlpString)) {
                    //  if the selected stirng is empty, then parser the javadoc or comment .
                    String javaDoc = getJavaDoc(e);
                    // If this call opened the window it stays open and receives a null search, which
                    // moves the focus to the search field; a window already open is hidden.
                    if (StringUtils.isBlank(javaDoc)) {
                        // if the parser javadoc also is empty, then hide the toolwidow.
                        if (!isShowing) {
                            SearchToolWindowFactory.hideToolWindow(project);
                        } else {
                            // send empty search message.
                            project.getMessageBus()
                                    .syncPublisher(AnySearchNotifier.ANY_SEARCH_NOTIFICATION)
                                    .anySearch(null, null);
                        }
                        return;
                    } else {
                        nlpString = javaDoc;
                    }
                }

                // The selection or extracted comment becomes an NLP value with an empty first
                // field, and replaces the current results through CLEAR_AND_ADD.
                SearchValue searchValue = new SearchValue("", nlpString, SearchValueTypeEnum.NLP.getType());
                SearchContext context = new SearchContext(OperationEnum.CLEAR_AND_ADD.text, SearchActionTypeEnum.RIGHT_CLICK_TRIGGER.getType());
                // send search message.
                project.getMessageBus()
                        .syncPublisher(AnySearchNotifier.ANY_SEARCH_NOTIFICATION)
                        .anySearch(context, searchValue);
                return;
            }

            // parseElement returns null for unsupported elements; then nothing is published,
            // though a window shown above stays open.
            SearchValue searchValue = parseElement(e, psiElement);
            SearchContext context = new SearchContext(OperationEnum.CLEAR_AND_ADD.text, SearchActionTypeEnum.RIGHT_CLICK_TRIGGER.getType());
            if (searchValue != null) {
                // send search message.
                project.getMessageBus()
                        .syncPublisher(AnySearchNotifier.ANY_SEARCH_NOTIFICATION)
                        .anySearch(context, searchValue);
            }

        } catch (Exception exception) {
            // Every failure inside the action is swallowed here and logged at info level with only
            // the exception message.
            logger.info("CodeSearchAction error : " + exception.getMessage());
        }
    }

    /**
     * resolveClass and its log line run before the validity check, so they run even for elements
     * that end up rejected.
     */
    private SearchValue parseElement(AnActionEvent e, PsiElement psiElement) {
        PsiElementParser psiElementParser = new PsiElementParser();
        String itemClass = psiElementParser.resolveClass(psiElement);
        logger.info("The class of psiElement " + psiElement.toString() + " is " + itemClass + ".");


        if (!isValidPsiElement(e.getDataContext())) {
            return null;
        }
        // Takes the text after the first ':' of the element's string form, e.g.
        // "PsiClass:UserService" gives "UserService".
        String text = psiElement.toString().split(":")[1];
        // For a variable the declared type's presentable text is searched instead, e.g.
        // "List<String>".
        if (psiElement instanceof PsiVariable) {
            text = ((PsiVariable) psiElement).getType().getPresentableText();
        }

        SearchValue searchValue;
        // A class is searched as CLASS, keyed by the resolved class string.
        if (psiElement instanceof PsiClass) {//click class
            searchValue = new SearchValue(itemClass, text, SearchValueTypeEnum.CLASS.getType());
        } else if (psiElement instanceof PsiMethod) {//click method or click comment of calss.
            // A method declared in the file currently open is searched as NLP text by its name,
            // not as a method reference.
            PsiFile psiFile = e.getData(PlatformDataKeys.PSI_FILE);
            PsiFile containingFile = psiElement.getContainingFile();
            if (psiFile != null && psiFile.equals(containingFile)) {
                searchValue = new SearchValue("", text, SearchValueTypeEnum.NLP.getType());
            } else if (itemClass != null) {
                // A constructor is searched as METHOD with the resolved class string alone as its
                // first value.
                if (((PsiMethod) psiElement).isConstructor()) {
                    searchValue = new SearchValue(itemClass, text, SearchValueTypeEnum.METHOD.getType());
                } else {
                    // With itemClass "com.a.UserService" and text "find", the values are
                    // "com.a.UserService.find" and "UserService.find".
                    String[] itemClassList = itemClass.split("\\.");
                    searchValue = new SearchValue(itemClass + "." + text, itemClassList[itemClassList.length - 1] + "." + text, SearchValueTypeEnum.METHOD.getType());
                }
            } else {
                // When the class could not be resolved, the method name alone is searched as
                // METHOD.
                searchValue = new SearchValue("", text, SearchValueTypeEnum.METHOD.getType());
            }
        } else if (psiElement instanceof PsiVariable) {
            // Both the type text and the resolved class lose array and generic suffixes, so
            // "List<String>" is searched as class "List".
            text = removeRedundantSuffix(text);
            itemClass = removeRedundantSuffix(itemClass);
            searchValue = new SearchValue(itemClass, text, SearchValueTypeEnum.CLASS.getType());
        } else {
            searchValue = new SearchValue("", text, SearchValueTypeEnum.NLP.getType());
        }
        return searchValue;
    }

}
