/*
 * Merges a newly generated Java file into an existing one by editing the old file's PSI in place
 * and returning its reformatted text. A first pass fingerprints the old file's imports, file-level
 * fields and class methods. A second pass collects what the new file has beyond them, and a third
 * picks insertion anchors in the old tree before the new imports, methods and fields are added.
 * Because the old PSI is modified, the merge must run inside a write action, as
 * MergeFileHandler.mergeWithWriteCommand provides.
 */
package com.tordenix.intellij.qoder.service.handler;

import com.tordenix.intellij.qoder.util.Md5Util;
import com.tordenix.intellij.qoder.util.PsiUtils;
import com.intellij.openapi.project.IndexNotReadyException;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiImportList;
import com.intellij.psi.PsiImportStatement;
import com.intellij.psi.PsiJavaFile;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiPackageStatement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.codeStyle.CodeStyleManager;

import java.util.ArrayList;
import java.util.List;

public class JavaMergeFileHandler extends MergeFileHandler {
    @Override
    public String merge(Project project, PsiFile oldFile, PsiFile newFile) {
        PsiJavaFile oldPsiJavaFile = null;
        PsiJavaFile newPsiJavaFile = null;
        if (oldFile instanceof PsiJavaFile && newFile instanceof PsiJavaFile) {
            oldPsiJavaFile = (PsiJavaFile) oldFile;
            newPsiJavaFile = (PsiJavaFile) newFile;
        }
        // Both files must be Java PSI files, otherwise null is returned. Past this check the new
        // file is known to be Java as well.
        if (null == oldPsiJavaFile) {
            return null;
        }
        PsiElement[] oldPsiElements = oldPsiJavaFile.getChildren();
        List<String> importList = new ArrayList<>();
        List<String> fieldList = new ArrayList<>();
        List<String> methodContentMD5s = new ArrayList<>();
        for (PsiElement psiElement : oldPsiElements) {
            if (psiElement instanceof PsiImportList) {
                PsiImportList psiImportList = (PsiImportList) psiElement;
                PsiImportStatement[] importStatements = psiImportList.getImportStatements();
                for (PsiImportStatement importStatement : importStatements) {
                    importList.add(importStatement.getQualifiedName());
                }
            } else if (psiElement instanceof PsiField) {
                PsiField psiField = (PsiField) psiElement;
                // Fields are keyed by presentable type and name, so "private int count" yields
                // int-count; modifiers and initializers are ignored.
                fieldList.add(String.format("%s-%s", psiField.getType().getPresentableText(), psiField.getName()));
            } else if (psiElement instanceof PsiClass) {
                PsiClass psiClass = (PsiClass) psiElement;
                for (PsiElement classChild : psiClass.getChildren()) {
                    if (classChild instanceof PsiMethod) {
                        // Methods are matched by the MD5 of their trimmed full text, so only
                        // whitespace around a method is tolerated. Changing a method's body,
                        // signature or comments makes the new version count as different, and it
                        // is added beside the old one.
                        PsiMethod psiMethod = (PsiMethod) classChild;
                        // 记录已有方法内容的MD5
                        methodContentMD5s.add(
                                Md5Util.encode(psiMethod.getText().trim().getBytes()));
                    }
                }
            }
        }

        // 最新文件中 需要增加的内容
        List<PsiImportStatement> importListToAdd = new ArrayList<>();
        List<PsiField> fieldListToAdd = new ArrayList<>();
        List<PsiMethod> methodsToAdd = new ArrayList<>();
        PsiElement[] newPsiElements = newPsiJavaFile.getChildren();
        PsiClass classToAdd = null;
        for (PsiElement psiElement : newPsiElements) {
            if (psiElement instanceof PsiImportList) {
                PsiImportList psiImportList = (PsiImportList) psiElement;
                PsiImportStatement[] importStatements = psiImportList.getImportStatements();
                for (PsiImportStatement importStatement : importStatements) {
                    if (!importList.contains(importStatement.getQualifiedName())) {
                        importListToAdd.add(importStatement);
                    }
                }
            } else if (psiElement instanceof PsiClass) {
                PsiClass newPsiClass = (PsiClass) psiElement;
                // When the new file has several top-level classes, the last one is kept as
                // classToAdd, while methods and fields are gathered from all of them.
                classToAdd = newPsiClass;
                for (PsiElement classChild : newPsiClass.getChildren()) {
                    if (classChild instanceof PsiMethod) {
                        PsiMethod psiMethod = (PsiMethod) classChild;
                        // 过滤内容MD5一致的方法
                        if (!methodContentMD5s.contains(
                                Md5Util.encode(psiMethod.getText().trim().getBytes()))) {
                            methodsToAdd.add(psiMethod);
                        }
                    } else if (classChild instanceof PsiField) {
                        PsiField psiField = (PsiField) classChild;
                        if (!fieldList.contains(
                                String.format("%s-%s", psiField.getType().getPresentableText(), psiField.getName()))) {
                            fieldListToAdd.add(psiField);
                        }
                    }
                }
            }
        }

        // 旧文件为空时直接使用新文件内容
        if (oldPsiElements.length == 0) {
            // An old file with no PSI children yields the new file's text unchanged, before any
            // anchors are needed.
            return newFile.getText();
        }

        // The import anchor starts at the first child, advances to the package statement and then
        // to the last existing import. It marks where new imports go when the file has no import
        // list.
        PsiElement lastImportStatement = oldPsiElements[0];
        PsiElement lastFieldStatement = null;
        // 注意 方法和方法间会存在空行PsiWhiteSpace，此处记录第一个方法确认字段插入位置，同时记录最后一个方法定位插入方法位置
        PsiElement lastMethodStatement = null;
        // 计算插入位置
        for (PsiElement psiElement : oldPsiElements) {
            if (psiElement instanceof PsiPackageStatement) {
                lastImportStatement = psiElement;
            }
            // import字段会出现为空的情况
            else if (psiElement instanceof PsiImportList) {
                PsiImportList psiImportList = (PsiImportList) psiElement;
                PsiImportStatement[] importStatements = psiImportList.getImportStatements();
                if (importStatements.length > 0) {
                    lastImportStatement = importStatements[importStatements.length - 1];
                }
            } else if (psiElement instanceof PsiClass) {
                PsiClass psiClass = (PsiClass) psiElement;
                for (PsiElement classChild : psiClass.getChildren()) {
                    if (classChild instanceof PsiMethod) {
                        PsiMethod psiMethod = (PsiMethod) classChild;
                        // The field anchor is the whitespace just before the first method, unless
                        // a later field replaces it. The method anchor is the whitespace after the
                        // first field until a method is seen, then each later method, ending at
                        // the last one.
                        if (lastFieldStatement == null) {
                            // 寻找方法之前的空行位置插入字段
                            lastFieldStatement = PsiUtils.findPrevAtOffset(
                                    oldPsiJavaFile, psiMethod.getTextRange().getStartOffset(), PsiWhiteSpace.class);
                        }
                        lastMethodStatement = psiMethod;
                    } else if (classChild instanceof PsiField) {
                        PsiField psiField = (PsiField) classChild;
                        lastFieldStatement = psiField;
                        if (lastMethodStatement == null) {
                            // 寻找字段之后的空行位置插入方法
                            lastMethodStatement = PsiUtils.findNextAtOffset(
                                    oldPsiJavaFile, psiField.getTextRange().getEndOffset(), PsiWhiteSpace.class);
                        }
                    }
                }
            }
        }
        for (PsiImportStatement psiImportStatement : importListToAdd) {
            if (oldPsiJavaFile.getImportList() != null) {
                oldPsiJavaFile.getImportList().add(psiImportStatement);
            } else {
                // PsiElement.add returns the element actually inserted, and the anchor moves to it
                // for the next import.
                lastImportStatement = lastImportStatement.add(psiImportStatement);
            }
        }

        PsiClass[] theClassArray = oldPsiJavaFile.getClasses();
        PsiClass theClass = null;
        if (theClassArray.length > 0) {
            theClass = theClassArray[0];
        }
        // Only the old file's first class receives members. With no class on either side, the two
        // texts are joined by a newline. Otherwise the new file's last class is added to the old
        // file, or to its last child, and theClass stays null so members go through the anchors.
        if (theClass == null) {
            if (classToAdd == null) {
                return oldFile.getText() + "\n" + newFile.getText();
            }

            PsiElement[] children = oldPsiJavaFile.getChildren();
            if (children.length == 0) {
                oldPsiJavaFile.add(classToAdd);
            } else {
                // 兼容非法的文件结构
                children[children.length - 1].add(classToAdd);
            }
        }

        // New methods are inserted only when a method anchor was found. They are appended to the
        // class, falling back to the anchor when indexes are unavailable in dumb mode.
        if (lastMethodStatement != null) {
            for (PsiMethod psiMethod : methodsToAdd) {
                if (theClass != null) {
                    try {
                        theClass.add(psiMethod);
                    } catch (IndexNotReadyException e) {
                        lastMethodStatement = lastMethodStatement.add(psiMethod);
                    }
                } else {
                    lastMethodStatement = lastMethodStatement.add(psiMethod);
                }
            }
        }
        // Fields follow the same rule and are inserted after the methods, using the field anchor
        // found before any insertion.
        if (lastFieldStatement != null) {
            for (PsiField psiField : fieldListToAdd) {
                if (theClass != null) {
                    try {
                        theClass.add(psiField);
                    } catch (IndexNotReadyException e) {
                        lastFieldStatement = lastFieldStatement.add(psiField);
                    }
                } else {
                    lastFieldStatement = lastFieldStatement.add(psiField);
                }
            }
        }

        // Reformatting through CodeStyleManager fixes the indentation and spacing of the copied
        // elements before the merged text is returned.
        return CodeStyleManager.getInstance(project).reformat(oldPsiJavaFile).getText();
    }
}
