/*
 * Turns the Java symbol under the caret into a code-search request. isAvailable and invoke both
 * call getContainer to find a declaration or a resolved reference at the caret offset, and
 * isApplicable decides whether it qualifies. invoke then takes a class path and a display name
 * from the element, opens the search tool window, and builds a SearchValue whose shape depends on
 * whether the element is a class, method or variable. The request goes out on the project message
 * bus with a clear-and-add operation and the intention-click trigger type. Any exception on that
 * path is logged at info level and dropped.
 */
package com.tordenix.intellij.qoder.search.action;

import com.tordenix.intellij.qoder.search.enums.SearchActionTypeEnum;
import com.tordenix.intellij.qoder.search.enums.SearchValueTypeEnum;
import com.tordenix.intellij.qoder.search.result.SearchContext;
import com.tordenix.intellij.qoder.search.result.SearchValue;
import com.tordenix.intellij.qoder.search.util.PsiElementParser;
import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.qoder.ui.search.SearchToolWindowFactory;
import com.tordenix.intellij.qoder.ui.search.enums.OperationEnum;
import com.tordenix.intellij.qoder.ui.search.topic.AnySearchNotifier;
import com.intellij.codeInsight.intention.LowPriorityAction;
import com.intellij.codeInsight.intention.impl.BaseIntentionAction;
import com.intellij.openapi.application.ActionsKt;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiVariable;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Sorted as a low-priority intention, so it appears below ordinary quick fixes in the list.
 */
public class CodeSearchIntentionAction extends BaseIntentionAction implements LowPriorityAction {
    private static Logger logger = Logger.getInstance(CodeSearchIntentionAction.class);

    @NotNull
    public String getText() {
        return I18NConstant.SEARCH_ACTION_NAME;
    }

    @NotNull
    public String getFamilyName() {
        return "CodeSearchIntentionAction";
    }

    /**
     * Offers the intention only when getContainer finds a variable, class or method; a null file
     * or nothing found at the caret hides it.
     */
    public boolean isAvailable(@NotNull Project project, Editor editor, @Nullable PsiFile psiFile) {
        if (psiFile == null) {
            return false;
        } else {
            PsiModifierListOwner container = CodeSearchIntentionAction.getContainer(psiFile, editor.getCaretModel().getOffset(), true);
            if (container == null) {
                return false;
            } else {
                return this.isApplicable(container);
            }
        }
    }

    /**
     * Prefers a reference at the offset that resolves to a member or variable, so the caret can
     * sit on a usage. Otherwise it uses the element at the offset. A parameter is accepted
     * anywhere inside it, but any other owner only when the caret is inside its name identifier.
     * Returns null in every other case.
     */
    public static PsiModifierListOwner getContainer(PsiFile file, int offset, boolean availableOnReference) {
        PsiReference reference = availableOnReference ? file.findReferenceAt(offset) : null;
        if (reference != null) {
            PsiElement target = reference.resolve();
            if (target instanceof PsiMember) {
                return (PsiMember)target;
            }

            if (target instanceof PsiVariable) {
                return (PsiVariable)target;
            }
        }

        PsiElement target = file.findElementAt(offset);
        // Passing false lets the element at the offset count if it is itself a modifier-list
        // owner, instead of searching only its parents.
        PsiModifierListOwner listOwner = (PsiModifierListOwner)PsiTreeUtil.getParentOfType(target, PsiModifierListOwner.class, false);
        if (listOwner instanceof PsiParameter) {
            return listOwner;
        }
        if (!(listOwner instanceof PsiNameIdentifierOwner)) {
            return null;
        }
        // select NAME identifier of PsiNameIdentifierOwner only, except for the select parameter use case
        PsiElement id = ((PsiNameIdentifierOwner)listOwner).getNameIdentifier();
        if (id != null && id.getTextRange().containsOffset(offset)) {
            return listOwner;
        }
        else {
            return null;
        }
    }

    /**
     * PsiParameter is a PsiVariable, so parameters returned by getContainer also pass this test.
     */
    public boolean isApplicable(PsiElement psiElement) {
        return psiElement instanceof PsiVariable || psiElement instanceof PsiClass || psiElement instanceof PsiMethod;
    }

    /**
     * If getContainer returns null, dereferencing it throws, and the catch below logs and swallows
     * the error.
     */
    public void invoke(@NotNull Project project, Editor editor, @NotNull PsiFile psiFile) throws IncorrectOperationException {
        try {
            PsiModifierListOwner container = getContainer(psiFile, editor.getCaretModel().getOffset(), true);
            // Uses the original element when it is still a variable, class or method, and
            // otherwise falls back to the container itself.
            PsiElement psiElement = container.getOriginalElement();
            if (!isApplicable(psiElement)) {
                psiElement = container;
            }

            PsiElementParser psiElementParser = new PsiElementParser();
            String itemClass = psiElementParser.resolveClass(psiElement);
            logger.info("The class of psiElement " + psiElement.toString() + " is " + itemClass + ".");
            // Takes the text after the first colon of toString, so "PsiMethod:save" gives "save".
            // With no colon the index throws and the catch handles it.
            String itemName = psiElement.toString().split(":")[1];
            if (psiElement instanceof PsiVariable) {
                // For variables the search name is the declared type's short text, for example
                // "List<String>", not the variable's own name.
                itemName = ((PsiVariable)psiElement).getType().getPresentableText();
            }
            // Opens the tool window on the event dispatch thread with any modality, so it also
            // works while a modal dialog is showing.
            ActionsKt.runInEdt(ModalityState.any(), () -> {
                SearchToolWindowFactory.showToolWindow(project);
                return null;
            });
            SearchValue searchValue;
            if (psiElement instanceof PsiClass) {
                searchValue = new SearchValue(itemClass, itemName, SearchValueTypeEnum.CLASS.getType());
            } else if (psiElement instanceof PsiMethod) {
                // A null class path falls through to a method value with an empty path and only
                // the bare name.
                if (itemClass != null) {
                    if (((PsiMethod) psiElement).isConstructor()) {
                        searchValue = new SearchValue(itemClass, itemName, SearchValueTypeEnum.METHOD.getType());
                    } else {
                        // Builds a qualified path and a short label from the last segment:
                        // "com.acme.Repo" with "save" gives "com.acme.Repo.save" and "Repo.save".
                        // Constructors skip this step and keep the bare class path.
                        String[] itemClassList = itemClass.split("\\.");
                        searchValue = new SearchValue(itemClass + "." + itemName, itemClassList[itemClassList.length - 1] + "." + itemName, SearchValueTypeEnum.METHOD.getType());
                    }
                } else {
                    searchValue = new SearchValue("", itemName, SearchValueTypeEnum.METHOD.getType());
                }
            } else if (psiElement instanceof PsiVariable) {
                // Variables are searched as their type, so they are tagged as CLASS.
                searchValue = new SearchValue(itemClass, itemName, SearchValueTypeEnum.CLASS.getType());
            } else {
                searchValue = new SearchValue("", itemName, null);
            }

            // CLEAR_AND_ADD and the intention trigger type are passed to the listeners together
            // with the value.
            SearchContext context = new SearchContext(OperationEnum.CLEAR_AND_ADD.text, SearchActionTypeEnum.INTENTION_CLICK_TRIGGER.getType());
            // syncPublisher delivers to every subscriber on the current thread before this method
            // returns.
            project.getMessageBus().syncPublisher(AnySearchNotifier.ANY_SEARCH_NOTIFICATION).anySearch(context, searchValue);
        } catch (Exception e) {
            logger.info("CodeSearchIntentionAction error : " + e.getMessage());
        }
    }

    /**
     * Returning true makes the platform run invoke inside a write action.
     */
    public boolean startInWriteAction() {
        return true;
    }
}
