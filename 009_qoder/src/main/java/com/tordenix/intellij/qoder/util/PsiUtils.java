/*
 * Answers questions about the code around the caret or selection by reading the file's PSI, for
 * completion triggering and for actions on selected code. Caret queries start from the leaf just
 * before the caret. The leaf walkers then step across element boundaries, skipping whitespace and,
 * going forward, punctuation and keyword tokens. Selection queries widen the selection start to
 * its enclosing method, class or doc comment. generateVisibilityPredicator builds the filter that
 * getMethodsFromPsiClass and getFieldsFromPsiClass apply last. The class keeps no state besides
 * the closing-symbol constant, so calls may come in any order.
 */
package com.tordenix.intellij.qoder.util;

import com.intellij.codeInsight.daemon.impl.DaemonCodeAnalyzerEx;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypes;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiIdentifier;
import com.intellij.psi.PsiImportList;
import com.intellij.psi.PsiImportStatementBase;
import com.intellij.psi.PsiJavaToken;
import com.intellij.psi.PsiLiteralExpression;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.psi.PsiPackageStatement;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.javadoc.PsiDocComment;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

/**
 * Questions about the code at the caret and in a selection, answered from the file's PSI.
 */
public class PsiUtils {

    /**
     * What may follow the caret for a completion to start: the line's end, or closing symbols.
     */
    private static final String CLOSING_CHARS = ")]}>;,\"'`";

    private PsiUtils() {
    }

    /**
     * Whether the element's class or one of its superclasses or interfaces has one of the names;
     * used for PSI classes of languages whose plugins may not be installed.
     */
    public static boolean instanceOf(Object element, String... classNames) {
        // A null element matches no names, so the answer is false.
        if (element == null) {
            return false;
        }
        List<String> names = Arrays.asList(classNames);
        // Walks from the runtime class up to Object, testing each class's name and the interfaces
        // it declares itself, but not interfaces those interfaces extend. Names are compared by
        // getName, so they must be fully qualified, with '$' for nested classes.
        for (Class<?> type = element.getClass(); type != null; type = type.getSuperclass()) {
            if (names.contains(type.getName()) || Arrays.stream(type.getInterfaces()).anyMatch(i -> names.contains(i.getName()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The element just before the caret.
     */
    public static PsiElement getCaratElement(Editor editor) {
        // Without a project there is no PsiDocumentManager to map the document to a PSI file.
        if (editor.getProject() == null) {
            return null;
        }
        PsiFile file = PsiDocumentManager.getInstance(editor.getProject()).getPsiFile(editor.getDocument());
        int offset = editor.getCaretModel().getOffset();
        // Looking at offset - 1 takes the leaf left of the caret, so with the caret at "foo|" it
        // returns the identifier foo rather than what follows it. Math.max keeps a caret at 0 on
        // offset 0.
        return file == null ? null : file.findElementAt(Math.max(0, offset - 1));
    }

    /**
     * True for a comment, or for any leaf nested in one, such as a tag inside a doc comment;
     * getParentOfType is strict here, so the element itself counts only through the instanceof
     * test.
     */
    public static boolean isCommentElement(PsiElement element, Editor editor) {
        return element instanceof PsiComment || PsiTreeUtil.getParentOfType(element, PsiComment.class) != null;
    }

    /**
     * A token inside a string or number literal is caught through its PsiLiteralExpression parent.
     */
    public static boolean isLiteralElement(Editor editor, PsiElement element) {
        return element instanceof PsiLiteralExpression
                || PsiTreeUtil.getParentOfType(element, PsiLiteralExpression.class) != null;
    }

    /**
     * The non-strict lookups (false) let the element itself count, so anything within an import,
     * the import list or the package statement gives true.
     */
    public static boolean isImportElement(PsiElement element, Editor editor) {
        return PsiTreeUtil.getParentOfType(element, PsiImportStatementBase.class, false) != null
                || PsiTreeUtil.getParentOfType(element, PsiImportList.class, false) != null
                || PsiTreeUtil.getParentOfType(element, PsiPackageStatement.class, false) != null;
    }

    public static boolean isValidIdentifier(PsiElement element) {
        // Only name leaves pass; keywords and punctuation are other PsiJavaToken kinds.
        return element instanceof PsiIdentifier;
    }

    /**
     * The nearest element before this one that is not whitespace.
     */
    public static PsiElement findPrevValidElement(PsiElement element) {
        // Starts at the previous leaf, so the element itself is never returned. Comments are
        // returned, not skipped, and null comes back at the start of the file.
        PsiElement current = element == null ? null : prevLeaf(element);
        while (current instanceof PsiWhiteSpace) {
            current = prevLeaf(current);
        }
        return current;
    }

    public static PsiElement skipEmptyAndJavaTokenForward(PsiElement element) {
        PsiElement current = element == null ? null : nextLeaf(element);
        // PsiIdentifier is itself a PsiJavaToken, hence the exclusion. From x in "x = new Foo" the
        // walk passes " ", "=", " ", "new" and " ", then stops at Foo.
        while (current instanceof PsiWhiteSpace || current instanceof PsiJavaToken && !(current instanceof PsiIdentifier)) {
            current = nextLeaf(current);
        }
        return current;
    }

    private static PsiElement prevLeaf(PsiElement element) {
        // Climbs until some ancestor has a previous sibling, then descends to that sibling's last
        // leaf. This crosses element boundaries: before a method's first token comes the last leaf
        // of whatever precedes the method. The result is null when no ancestor has a sibling.
        for (PsiElement current = element; current != null; current = current.getParent()) {
            if (current.getPrevSibling() != null) {
                return PsiTreeUtil.getDeepestLast(current.getPrevSibling());
            }
        }
        return null;
    }

    private static PsiElement nextLeaf(PsiElement element) {
        // Mirror of prevLeaf: climbs to the first ancestor with a next sibling and descends to its
        // first leaf.
        for (PsiElement current = element; current != null; current = current.getParent()) {
            if (current.getNextSibling() != null) {
                return PsiTreeUtil.getDeepestFirst(current.getNextSibling());
            }
        }
        return null;
    }

    /**
     * The element of the type that starts at or before the offset, nearest to it.
     */
    public static <T extends PsiElement> T findPrevAtOffset(PsiFile file, int offset, Class<T> type) {
        // Probes every character offset back from offset - 1. findElementAt yields leaves only, so
        // only leaf types such as PsiIdentifier can match, and a long token is probed once per
        // character.
        for (int current = offset - 1; current >= 0; current--) {
            PsiElement element = file.findElementAt(current);
            if (type.isInstance(element)) {
                return type.cast(element);
            }
        }
        return null;
    }

    public static <T extends PsiElement> T findNextAtOffset(PsiFile file, int offset, Class<T> type) {
        // Unlike findPrevAtOffset, this starts at the offset itself and scans forward to the
        // file's end.
        for (int current = offset; current < file.getTextLength(); current++) {
            PsiElement element = file.findElementAt(current);
            if (type.isInstance(element)) {
                return type.cast(element);
            }
        }
        return null;
    }

    /**
     * Whether the text after the caret lets a completion start: nothing but whitespace, or
     * closing symbols; with moreAroundChars, also a word character right before the caret or an
     * opening bracket after an assignment.
     */
    public static boolean checkCaretAround(Editor editor, boolean moreAroundChars) {
        Document document = editor.getDocument();
        int offset = editor.getCaretModel().getOffset();
        int lineEnd = document.getLineEndOffset(document.getLineNumber(offset));
        // Only the rest of the caret's line counts, trimmed, so trailing spaces never block a
        // completion.
        String after = document.getCharsSequence().subSequence(offset, lineEnd).toString().trim();
        if (after.isEmpty()) {
            return true;
        }
        // For example, with the caret before ");" every remaining character is a closing symbol,
        // so completion may start.
        if (after.chars().allMatch(c -> CLOSING_CHARS.indexOf(c) >= 0)) {
            return true;
        }
        // Only with moreAroundChars: a name character just before the caret and a non-name
        // character right after it, as in "foo|.bar()". The offset > 0 check guards the charAt.
        return moreAroundChars && offset > 0 && Character.isJavaIdentifierPart(document.getCharsSequence().charAt(offset - 1))
                && !Character.isJavaIdentifierPart(after.charAt(0));
    }

    /**
     * Whether the change only opened a new, empty line inside a Java method body.
     */
    public static boolean isJavaMethodNewLine(Editor editor, PsiElement element, int newOffset, int oldOffset) {
        // Only forward edits count, and the non-strict lookup also accepts an element that is
        // itself the method.
        if (newOffset <= oldOffset || PsiTreeUtil.getParentOfType(element, PsiMethod.class, false) == null) {
            return false;
        }
        Document document = editor.getDocument();
        // Math.min clamps newOffset in case the document is now shorter than it.
        String inserted = document.getCharsSequence().subSequence(oldOffset, Math.min(newOffset, document.getTextLength())).toString();
        int line = document.getLineNumber(Math.min(newOffset, document.getTextLength()));
        String lineText = document.getCharsSequence().subSequence(document.getLineStartOffset(line), document.getLineEndOffset(line)).toString();
        // Pressing Enter in a body inserts "\n" plus any auto-indent, which leaves the new caret
        // line all whitespace, so this gives true.
        return inserted.contains("\n") && lineText.trim().isEmpty();
    }

    /**
     * Whether the file has error highlights.
     */
    public static boolean hasErrors(Project project, Document document) {
        // An AtomicBoolean because the lambda cannot assign a local variable.
        AtomicBoolean found = new AtomicBoolean();
        DaemonCodeAnalyzerEx.processHighlights(document, project, HighlightSeverity.ERROR, 0, document.getTextLength(), info -> {
            found.set(true);
            // Returning false stops the scan at the first error highlight, since one error is
            // enough.
            return false;
        });
        return found.get();
    }

    public static String parsePsiType(PsiType type) {
        // Canonical text is fully qualified, e.g. java.util.List<java.lang.String>.
        return type == null ? null : type.getCanonicalText();
    }

    public static PsiClass getContainingClass(PsiElement element) {
        // The strict lookup means that for a class element this gives the enclosing class, not the
        // class itself.
        return PsiTreeUtil.getParentOfType(element, PsiClass.class);
    }

    /**
     * Members the context class may use: all of its own class, the non-private ones of classes
     * in its package, the public and protected ones elsewhere.
     */
    public static Predicate<PsiModifierListOwner> generateVisibilityPredicator(PsiClass psiClass, PsiClass contextClass) {
        // The same class by qualified name sees every member, private ones included.
        if (contextClass != null && Objects.equals(psiClass.getQualifiedName(), contextClass.getQualifiedName())) {
            return member -> true;
        }
        // A null context class makes samePackage false, so only public and protected members pass.
        // Protected members pass without any subclass check.
        boolean samePackage = contextClass != null && Objects.equals(packageOf(psiClass), packageOf(contextClass));
        return member -> member.hasModifierProperty(PsiModifier.PUBLIC)
                || member.hasModifierProperty(PsiModifier.PROTECTED)
                || samePackage && !member.hasModifierProperty(PsiModifier.PRIVATE);
    }

    private static String packageOf(PsiClass psiClass) {
        String name = psiClass.getQualifiedName();
        // "a.b.C" gives "a.b"; a null name or one without a dot gives "", the default package.
        return name == null || !name.contains(".") ? "" : name.substring(0, name.lastIndexOf('.'));
    }

    public static PsiMethod[] getMethodsFromPsiClass(PsiClass psiClass, boolean onlyStatic, String prefix,
                                                     Predicate<PsiModifierListOwner> visible) {
        // Constructors are dropped, a null prefix matches every name, and onlyStatic keeps only
        // static members, as after "Type.".
        return Arrays.stream(psiClass.getMethods())
                .filter(m -> !m.isConstructor() && (!onlyStatic || m.hasModifierProperty(PsiModifier.STATIC)))
                .filter(m -> m.getName() != null && m.getName().startsWith(prefix == null ? "" : prefix))
                .filter(visible)
                .toArray(PsiMethod[]::new);
    }

    public static PsiField[] getFieldsFromPsiClass(PsiClass psiClass, boolean onlyStatic, String prefix,
                                                   Predicate<PsiModifierListOwner> visible) {
        // Same filtering as for methods, minus the constructor test.
        return Arrays.stream(psiClass.getFields())
                .filter(f -> !onlyStatic || f.hasModifierProperty(PsiModifier.STATIC))
                .filter(f -> f.getName() != null && f.getName().startsWith(prefix == null ? "" : prefix))
                .filter(visible)
                .toArray(PsiField[]::new);
    }

    /**
     * Whether the selection holds code, not only whitespace and comments.
     */
    public static boolean containsCode(Project project, PsiFile file, SelectionModel selectionModel) {
        String text = selectionModel.getSelectedText();
        // A null or blank selection is decided before any PSI lookup.
        if (text == null || text.trim().isEmpty()) {
            return false;
        }
        // Without PSI, any non-blank text counts as code.
        if (file == null) {
            return true;
        }
        for (int offset = selectionModel.getSelectionStart(); offset < selectionModel.getSelectionEnd(); offset++) {
            PsiElement element = file.findElementAt(offset);
            // Stops at the first leaf that is neither whitespace nor inside a comment. A null leaf
            // also counts as code.
            if (element == null || !(element instanceof PsiWhiteSpace || isCommentElement(element, null))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The method the selection is in, whole, or else the selected text.
     */
    public static String getPsiMethodContent(Project project, PsiFile file, SelectionModel selectionModel) {
        PsiElement element = file == null ? null : file.findElementAt(selectionModel.getSelectionStart());
        // Only the selection start decides: if it lies in a method, the whole method text is
        // returned, even when the selection covers less or runs past its end.
        PsiMethod method = PsiTreeUtil.getParentOfType(element, PsiMethod.class, false);
        return method != null ? method.getText() : selectionModel.getSelectedText();
    }

    public static String getPsiClassName(PsiFile file, SelectionModel selectionModel) {
        PsiElement element = file == null ? null : file.findElementAt(selectionModel.getSelectionStart());
        // Gives the simple name, or null when there is no enclosing class or the class has no
        // name, as for an anonymous class.
        PsiClass psiClass = PsiTreeUtil.getParentOfType(element, PsiClass.class, false);
        return psiClass != null ? psiClass.getName() : null;
    }

    /**
     * The doc comment the selection is in or starts with, or the selected text.
     */
    public static String getPsiDocContent(Project project, PsiFile file, SelectionModel selectionModel) {
        PsiElement element = file == null ? null : file.findElementAt(selectionModel.getSelectionStart());
        // The non-strict lookup also accepts the doc comment leaf itself; otherwise the selected
        // text is returned as is.
        PsiDocComment comment = PsiTreeUtil.getParentOfType(element, PsiDocComment.class, false);
        return comment != null ? comment.getText() : selectionModel.getSelectedText();
    }

    /**
     * The file type of code shown in an answer: plain text, each block naming its own language.
     */
    public static FileType getFileType() {
        return FileTypes.PLAIN_TEXT;
    }

    public static String getLanguageByCurrentFile(Editor editor) {
        // A null editor, or an editor with no file path, gives null.
        String path = editor == null ? null : EditorUtil.getEditorFilePath(editor);
        return path == null ? null : LanguageUtil.getLanguageByFilePath(path);
    }

    /**
     * The main language of the IDE product: Java for IntelliJ IDEA, and so on.
     */
    public static String getLanguageByIDE() {
        String product = ApplicationInfo.getInstance().getVersionName();
        if (product == null) {
            return null;
        }
        // Substrings are matched in this order, and the first match wins. An unmatched product
        // gives "", and a missing version name gives null.
        String name = product.toLowerCase();
        if (name.contains("pycharm")) {
            return "python";
        }
        if (name.contains("goland")) {
            return "go";
        }
        if (name.contains("webstorm")) {
            return "javascript";
        }
        if (name.contains("phpstorm")) {
            return "php";
        }
        if (name.contains("rider")) {
            return "csharp";
        }
        if (name.contains("clion")) {
            return "c++";
        }
        return name.contains("idea") ? "java" : "";
    }
}
