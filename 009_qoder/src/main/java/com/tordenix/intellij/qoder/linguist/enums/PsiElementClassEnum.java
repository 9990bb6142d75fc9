/*
 * Maps IntelliJ Java PSI interfaces to the Cosy element classes that mirror them, one pair per
 * constant, with PSI_DEFAULT as a catch-all that has no PSI type. Each constant looks up the
 * public no-argument constructor of its Cosy class once, when the enum is initialised, so later
 * instances are created by reflection without a new lookup. accept tests whether a PSI element
 * belongs to the constant's interface, getFullName names that interface, and getInstance produces
 * a fresh Cosy element.
 */
package com.tordenix.intellij.qoder.linguist.enums;

import com.tordenix.intellij.qoder.linguist.psi.model.CosyDefaultPsiElement;
import com.tordenix.intellij.qoder.linguist.psi.model.CosyPsiAssignmentExpression;
import com.tordenix.intellij.qoder.linguist.psi.model.CosyPsiDeclarationStatement;
import com.tordenix.intellij.qoder.linguist.psi.model.CosyPsiElementBase;
import com.tordenix.intellij.qoder.linguist.psi.model.CosyPsiErrorElement;
import com.tordenix.intellij.qoder.linguist.psi.model.CosyPsiExpressionList;
import com.tordenix.intellij.qoder.linguist.psi.model.CosyPsiExpressionStatement;
import com.tordenix.intellij.qoder.linguist.psi.model.CosyPsiIdentifier;
import com.tordenix.intellij.qoder.linguist.psi.model.CosyPsiJavaCodeReferenceElement;
import com.tordenix.intellij.qoder.linguist.psi.model.CosyPsiJavaToken;
import com.tordenix.intellij.qoder.linguist.psi.model.CosyPsiKeyword;
import com.tordenix.intellij.qoder.linguist.psi.model.CosyPsiLiteralExpression;
import com.tordenix.intellij.qoder.linguist.psi.model.CosyPsiLocalVariable;
import com.tordenix.intellij.qoder.linguist.psi.model.CosyPsiMethodCallExpression;
import com.tordenix.intellij.qoder.linguist.psi.model.CosyPsiModifierList;
import com.tordenix.intellij.qoder.linguist.psi.model.CosyPsiNewExpression;
import com.tordenix.intellij.qoder.linguist.psi.model.CosyPsiReferenceParameterList;
import com.tordenix.intellij.qoder.linguist.psi.model.CosyPsiTypeElement;
import com.tordenix.intellij.qoder.linguist.psi.model.CosyPsiWhiteSpace;
import com.intellij.psi.PsiAssignmentExpression;
import com.intellij.psi.PsiDeclarationStatement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiExpressionList;
import com.intellij.psi.PsiExpressionStatement;
import com.intellij.psi.PsiIdentifier;
import com.intellij.psi.PsiJavaCodeReferenceElement;
import com.intellij.psi.PsiJavaToken;
import com.intellij.psi.PsiKeyword;
import com.intellij.psi.PsiLiteralExpression;
import com.intellij.psi.PsiLocalVariable;
import com.intellij.psi.PsiMethodCallExpression;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.PsiNewExpression;
import com.intellij.psi.PsiReferenceParameterList;
import com.intellij.psi.PsiTypeElement;
import com.intellij.psi.PsiWhiteSpace;

import java.lang.reflect.Constructor;

public enum PsiElementClassEnum {

  /**
   * accept relies on isInstance, which also matches subtypes, so one element can satisfy more than
   * one constant; for example a PsiKeyword is also a PsiJavaToken.
   */
  PSI_LITERAL_EXPRESSION(PsiLiteralExpression.class, CosyPsiLiteralExpression.class),
  PSI_ASSIGNMENT_EXPRESSION(PsiAssignmentExpression.class, CosyPsiAssignmentExpression.class),
  PSI_EXPRESSION_LIST(PsiExpressionList.class, CosyPsiExpressionList.class),
  PSI_NEW_EXPRESSION(PsiNewExpression.class, CosyPsiNewExpression.class),
  PSI_METHOD_CALL_EXPRESSION(PsiMethodCallExpression.class, CosyPsiMethodCallExpression.class),
  PSI_ERROR_ELEMENT(PsiErrorElement.class, CosyPsiErrorElement.class),
  PSI_JAVA_TOKEN(PsiJavaToken.class, CosyPsiJavaToken.class),
  PSI_KEYWORD(PsiKeyword.class, CosyPsiKeyword.class),
  PSI_WHITE_SPACE(PsiWhiteSpace.class, CosyPsiWhiteSpace.class),
  PSI_JAVA_CODE_REFERENCE_ELEMENT(PsiJavaCodeReferenceElement.class, CosyPsiJavaCodeReferenceElement.class),
  PSI_TYPE_ELEMENT(PsiTypeElement.class, CosyPsiTypeElement.class),
  PSI_MODIFIER_LIST(PsiModifierList.class, CosyPsiModifierList.class),
  PSI_LOCAL_VARIABLE(PsiLocalVariable.class, CosyPsiLocalVariable.class),
  PSI_DECLARATION_STATEMENT(PsiDeclarationStatement.class, CosyPsiDeclarationStatement.class),
  PSI_IDENTIFIER(PsiIdentifier.class, CosyPsiIdentifier.class),
  PSI_EXPRESSION_STATEMENT(PsiExpressionStatement.class, CosyPsiExpressionStatement.class),
  PSI_REFERENCE_PARAMETER_LIST(PsiReferenceParameterList.class, CosyPsiReferenceParameterList.class),
  /**
   * With a null PSI type, accept is always false for this constant and getFullName reports
   * DEFAULT; it still carries CosyDefaultPsiElement as its Cosy class.
   */
  PSI_DEFAULT(null, CosyDefaultPsiElement.class);


  /**
   * PSI interface tested by accept; null only for PSI_DEFAULT.
   */
  Class<? extends PsiElement> clazz;

  Class<? extends CosyPsiElementBase> cosyClass;

  /**
   * Cached constructor; stays null when the Cosy class has no public no-argument constructor, and
   * getInstance then falls back to CosyDefaultPsiElement.
   */
  Constructor<? extends CosyPsiElementBase> constructor;

  PsiElementClassEnum(Class<? extends PsiElement> clazz, Class<? extends CosyPsiElementBase> cosyClass) {
    this.clazz = clazz;
    this.cosyClass = cosyClass;

    // getConstructor finds only public constructors without parameters; a miss is printed and not
    // rethrown, so enum initialisation still completes.
    try {
      this.constructor = cosyClass.getConstructor();
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    }
  }

  public String getFullName() {
    // Gives the fully qualified interface name, e.g. com.intellij.psi.PsiIdentifier for
    // PSI_IDENTIFIER.
    return clazz == null ? "DEFAULT" : clazz.getName();
  }

  public boolean accept(PsiElement psiElement) {
    if (clazz == null) {
      return false;
    }

    return clazz.isInstance(psiElement);
  }

  /**
   * Creates a new object on each call; any reflective failure, such as an abstract class or a
   * constructor that throws, is swallowed and a CosyDefaultPsiElement is returned instead, so the
   * result is never null.
   */
  public  CosyPsiElementBase getInstance() {
    if (constructor != null) {
      try {
        return constructor.newInstance();
      } catch (Exception e) {
      }
    }

    return new CosyDefaultPsiElement();
  }
}
