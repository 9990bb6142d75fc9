/*
 * Lombok @Data holder for one operation, with generated getters, setters, equals, hashCode and
 * toString. consumes and produces start as empty lists. parameters and returnType hold IntelliJ
 * PSI objects rather than text.
 */
package com.tordenix.intellij.model.edas.openapi;

import com.intellij.psi.PsiParameterList;
import com.intellij.psi.PsiType;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * One HTTP operation found on a Spring controller method.
 */
@Data
public class Api {
    private String apiId;
    private String apiOperation;
    private String name;
    private String className;
    private String methodSignature;
    private String operationId;
    private String path;
    private String httpMethod;
    private List<String> consumes = new ArrayList<>();
    private List<String> produces = new ArrayList<>();
    private PsiParameterList parameters;
    private PsiType returnType;
    private String errorMsg;
}
