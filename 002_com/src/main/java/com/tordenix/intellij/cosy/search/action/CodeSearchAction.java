/*
 * Turns what the user points at in the editor into a search request and publishes it on the
 * project message bus for the search tool window. actionPerformed first makes sure that tool
 * window exists and is shown. When the event resolves a PSI element, parseElement maps a class,
 * method or variable to a typed SearchValue. Otherwise the selected text is used, or, if none, the
 * first sentence of a Javadoc or the text of a line comment on the caret line, all as a
 * natural-language query. Any exception is logged and swallowed.
 */
package com.tordenix.intellij.cosy.search.action;

import com.tordenix.intellij.cosy.search.enums.SearchActionTypeEnum;
import com.tordenix.intellij.cosy.search.enums.SearchValueTypeEnum;
import com.tordenix.intellij.cosy.search.result.SearchContext;
import com.tordenix.intellij.cosy.search.result.SearchValue;
import com.tordenix.intellij.cosy.search.util.PsiElementParser;
import com.tordenix.intellij.cosy.ui.search.Constants;
import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.cosy.ui.search.SearchToolWindowFactory;
import com.tordenix.intellij.cosy.ui.search.enums.OperationEnum;
import com.tordenix.intellij.cosy.ui.search.topic.AnySearchNotifier;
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

import icons.CommonIcons;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class CodeSearchAction extends AnAction {
    private static Logger logger = Logger.getInstance(CodeSearchAction.class);

    /**
     * flags
     */
    private static final char ARRAY_FLAG = '[';
    /**
     * Together with ARRAY_FLAG, marks where removeRedundantSuffix cuts a type name.
     */
    private static final char GENERICS_FLAG = '<';
    /**
     * javadoc interception set
     */
    private static final String TAB_SPACE = " \t";
    /**
     * Matches one tag from '<' to the next '>'; DOTALL lets a tag span line breaks in the
     * generated Javadoc HTML.
     */
    protected static final Pattern HTML_MATCH = Pattern.compile("<[^>]+>", Pattern.DOTALL);
    /**
     * Matches a blank line (newline, optional whitespace, newline), so only the Javadoc's first
     * paragraph is kept.
     */
    protected static final Pattern CRLF_MATCH = Pattern.compile("\\n[\\s]*\\n");
    private static final String JD_STAR = "/**";
    private static final String JD_MIDDLE = "*";
    /**
     * comment interception set
     */
    private static final String COMMENT_PREFIX = "//";
    /**
     * Removed wherever it occurs in a line comment's text, not only as a prefix.
     */
    private static final String TODO = "TODO";

    /**
     * Collapses every whitespace run, including newlines, to one space.
     */
    private static final String ONE_OR_MORE_SPACE = "\\s+";
    /**
     * Sentence end is an ASCII period or an ideographic full stop; a period inside a number such
     * as "1.5" also ends the sentence.
     */
    private static final String PERIOD = "\\.|。";

    /**
     * The same localized name serves as the action's text and description.
     */
    public CodeSearchAction() {
        super(I18NConstant.SEARCH_ACTION_NAME, I18NConstant.SEARCH_ACTION_NAME, CommonIcons.AI);
    }

    /**
     * Reads the element from the data context rather than from a parameter, and returns false
     * while the project is indexing (dumb mode). Only classes, methods and variables pass.
     */
    private static boolean isValidPsiElement(@NotNull DataContext paramDataContext) {
        Project project = CommonDataKeys.PROJECT.getData(paramDataContext);
        if (project == null) {
            return false;
        }

        if (DumbService.getInstance(project).isDumb()) {
            return false;
        }
        PsiElement curLocation = CommonDataKeys.PSI_ELEMENT.getData(paramDataContext);
        if (curLocation == null) {
            return false;
        }
        return curLocation instanceof PsiClass ||
                curLocation instanceof PsiMethod ||
                curLocation instanceof PsiVariable;
    }

    /**
     * True only when the context file has the Java file type; a missing file gives false.
     */
    private static boolean isJavaFile(@NotNull DataContext paramDataContext) {
        PsiFile psiFile = CommonDataKeys.PSI_FILE.getData(paramDataContext);
        return psiFile != null && psiFile.getFileType() == JavaFileType.INSTANCE;
    }

    /**
     * Cuts at the first '[' and then at the first '<'. For example, "List<String>[]" becomes
     * "List<String>" and then "List"; "int[]" becomes "int".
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
     * Returns the first sentence of the Javadoc, or the cleaned text of a // comment, starting on
     * the caret's line. It returns an empty string in every other case, which actionPerformed
     * treats as "nothing to search".
     */
    public String getJavaDoc(AnActionEvent e) {
        Editor editor = e.getData(PlatformDataKeys.EDITOR);
        if (editor == null) {
            return "";
        }
        Caret caret = e.getData(PlatformDataKeys.CARET);
        Project project = editor.getProject();
        // Extraction is gated on the editor's smart-home setting; with it off, the result is
        // always empty.
        if (project == null || !EditorSettingsExternalizable.getInstance().isSmartHome()) {
            return "";
        }
        final Document document = editor.getDocument();
        CharSequence text = document.getImmutableCharSequence();
        if (caret != null) {
            // Offsets come from the caret's logical line; spaces and tabs are skipped so indented
            // comment lines are recognized.
            final int lineStartOffset = document.getLineStartOffset(caret.getLogicalPosition().line);
            int nonWsStartOffset = CharArrayUtil.shiftForward(text, lineStartOffset, TAB_SPACE);
            // 处理 javadoc
            if (CharArrayUtil.regionMatches(text, nonWsStartOffset, JD_STAR)
                    || CharArrayUtil.regionMatches(text, nonWsStartOffset, JD_MIDDLE)) {
                PsiDocumentManager psiDocumentManager = PsiDocumentManager.getInstance(project);
                PsiFile file = psiDocumentManager.getPsiFile(document);
                if (!(file instanceof PsiJavaFile)) {
                    return "";
                }
                // On a Javadoc line, the token at that offset is a doc token whose tree parent is
                // the enclosing doc comment.
                PsiElement startElement = file.findElementAt(nonWsStartOffset);
                if (startElement instanceof PsiDocToken) {
                    PsiDocComment psiDocComment = (PsiDocComment) ((PsiDocTokenImpl) startElement).getTreeParent();
                    JavaDocInfoGenerator javaDocInfoGenerator = new JavaDocInfoGenerator(project, psiDocComment);
                    StringBuilder stringBuilder = new StringBuilder();
                    // Writes the description section as HTML into the builder; tags are stripped
                    // next.
                    javaDocInfoGenerator.generateCommonSection(stringBuilder, psiDocComment);
                    Matcher htmlMatch = HTML_MATCH.matcher(stringBuilder.toString());
                    String contentHasTag = stringBuilder.toString();
                    // String.replace removes every occurrence of each matched tag, so repeated
                    // tags go on their first match.
                    while (htmlMatch.find()) {
                        contentHasTag = contentHasTag.replace(htmlMatch.group(), "");
                    }
                    Matcher feedMatch = CRLF_MATCH.matcher(contentHasTag);
                    if (feedMatch.find()) {
                        contentHasTag = contentHasTag.substring(0, feedMatch.start());
                    }
                    // Example: "Returns the sum. Never null." gives "Returns the sum". A leading
                    // or trailing single space is not stripped.
                    String s = contentHasTag.replaceAll(ONE_OR_MORE_SPACE, " ");
                    // 截取第一个句号结束的句子
                    return s.split(PERIOD, 2)[0];
                }
            }
            // 处理 line comment
            if (CharArrayUtil.regionMatches(text, nonWsStartOffset, COMMENT_PREFIX)) {
                PsiDocumentManager psiDocumentManager = PsiDocumentManager.getInstance(project);
                PsiFile file = psiDocumentManager.getPsiFile(document);
                if (!(file instanceof PsiJavaFile)) {
                    return "";
                }
                PsiElement startElement = file.findElementAt(nonWsStartOffset);
                if (startElement instanceof PsiComment) {
                    PsiComment psiComment = (PsiComment) startElement;
                    String contentHasTag = psiComment.getText();
                    return contentHasTag.replaceFirst(COMMENT_PREFIX, StringUtils.EMPTY).replaceAll(TODO, StringUtils.EMPTY).strip();
                }
            }
        }
        return "";
    }


    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        try {
            Project project = e.getProject();
            if (project == null) {
                return;
            }
            // The tool window is found by the plugin name; if it is not registered, the action
            // does nothing.
            ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow(Constants.PLUGIN_NAME);
            if (toolWindow == null) {
                return;
            }
            // Records whether this call opened the window, which decides below between hiding it
            // and sending an empty search.
            boolean isShowing = false;
            if (!toolWindow.isVisible()) {
                SearchToolWindowFactory.showToolWindow(project);
                isShowing = true;
            }
            // With no resolved element, the query falls back to the editor selection, then to
            // getJavaDoc.
            PsiElement psiElement = e.getData(PlatformDataKeys.PSI_ELEMENT);
            if (psiElement == null) {
                Editor editor = e.getData(PlatformDataKeys.EDITOR);
                if (null == editor) {
                    return;
                }
                SelectionModel selectionModel = editor.getSelectionModel();
                String nlpString = selectionModel.getSelectedText();
                if (StringUtils.isBlank(nlpString)) {
                    String javaDoc = getJavaDoc(e);
                    if (StringUtils.isBlank(javaDoc)) {
                        // Nothing to search: a window that was already open is hidden, while one
                        // just opened receives a null context and value.
                        if (!isShowing) {
                            SearchToolWindowFactory.hideToolWindow(project);
                        } else {
                            AnySearchNotifier callback = project.getMessageBus().
                                    syncPublisher(AnySearchNotifier.ANY_SEARCH_NOTIFICATION);
                            callback.anySearch(null, null);
                        }
                        return;
                    }
                    nlpString = javaDoc;
                }
                // The empty first argument and NLP type mark free text. CLEAR_AND_ADD with the
                // right-click trigger matches the element path below.
                SearchValue searchValue = new SearchValue("",
                        nlpString, SearchValueTypeEnum.NLP.getType());
                SearchContext context = new SearchContext(OperationEnum.CLEAR_AND_ADD.text,
                        SearchActionTypeEnum.RIGHT_CLICK_TRIGGER.getType());
                // The synchronous publisher calls subscribers on the current thread before
                // anySearch returns.
                AnySearchNotifier callback = project.getMessageBus().
                        syncPublisher(AnySearchNotifier.ANY_SEARCH_NOTIFICATION);
                callback.anySearch(context, searchValue);
                return;
            }
            // A null result, from a context element that fails isValidPsiElement, publishes
            // nothing, though the window may already have been shown.
            SearchValue searchValue = parseElement(e, psiElement);
            SearchContext context = new SearchContext(OperationEnum.CLEAR_AND_ADD.text,
                    SearchActionTypeEnum.RIGHT_CLICK_TRIGGER.getType());
            if (searchValue != null) {
                AnySearchNotifier callback = project.getMessageBus().
                        syncPublisher(AnySearchNotifier.ANY_SEARCH_NOTIFICATION);
                callback.anySearch(context, searchValue);
            }
        } catch (Exception exception) {
            // Logged at info level with only the message; the action then ends quietly.
            logger.info("CodeSearchAction error : " + exception.getMessage());
        }
    }

    /**
     * Builds the search value: its first argument is a class-based key (or empty), its second the
     * displayed text, its third the value type. Class, method and variable are the only cases with
     * distinct handling.
     */
    private SearchValue parseElement(AnActionEvent e, PsiElement psiElement) {
        SearchValue searchValue;
        PsiElementParser psiElementParser = new PsiElementParser();
        // May be null; only the method branch checks this.
        String itemClass = psiElementParser.resolveClass(psiElement);
        logger.info("The class of psiElement " + psiElement.toString() + " is " + itemClass + ".");
        if (!isValidPsiElement(e.getDataContext())) {
            return null;
        }
        // Takes the part after the first colon of the element's string form, e.g.
        // "PsiMethod:getName" gives "getName"; a string without a colon throws, and
        // actionPerformed catches it.
        String text = psiElement.toString().split(":")[1];
        if (psiElement instanceof PsiVariable) {
            // Variables search by their declared type, e.g. "List<String>", not by their name.
            text = ((PsiVariable) psiElement).getType().getPresentableText();
        }
        if (psiElement instanceof PsiClass) {
            searchValue = new SearchValue(itemClass, text, SearchValueTypeEnum.CLASS.getType());
        } else if (psiElement instanceof PsiMethod) {
            PsiFile psiFile = e.getData(PlatformDataKeys.PSI_FILE);
            PsiFile containingFile = psiElement.getContainingFile();
            // A method declared in the file the action came from is searched as free text by its
            // name.
            if (psiFile != null && psiFile.equals(containingFile)) {
                searchValue = new SearchValue("", text, SearchValueTypeEnum.NLP.getType());
            } else {
                if (itemClass != null) {
                    // Constructors use the class key alone, since the name repeats the class.
                    if (((PsiMethod) psiElement).isConstructor()) {
                        searchValue = new SearchValue(itemClass, text, SearchValueTypeEnum.METHOD.getType());
                    } else {
                        // Example: itemClass "a.b.Foo" and text "bar" give key "a.b.Foo.bar" and
                        // display "Foo.bar".
                        String[] itemClassList = itemClass.split("\\.");
                        searchValue = new SearchValue(itemClass + "." + text,
                                itemClassList[itemClassList.length - 1] + "." + text, SearchValueTypeEnum.METHOD.getType());
                    }
                } else {
                    searchValue = new SearchValue("", text, SearchValueTypeEnum.METHOD.getType());
                }
            }
        } else if (psiElement instanceof PsiVariable) {
            // Both the type text and the class key lose array and generic suffixes, so "Map<K,V>"
            // searches as "Map".
            text = removeRedundantSuffix(text);
            itemClass = removeRedundantSuffix(itemClass);
            searchValue = new SearchValue(itemClass, text, SearchValueTypeEnum.CLASS.getType());
        } else {
            searchValue = new SearchValue("", text,
                    SearchValueTypeEnum.NLP.getType());
        }
        return searchValue;
    }


}
