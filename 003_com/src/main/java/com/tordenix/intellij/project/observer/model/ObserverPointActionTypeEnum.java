/*
 * Plain enum of three observer point types, carrying no data.
 */
package com.tordenix.intellij.project.observer.model;

/**
 * 敏捷观测点的类型
 */
public enum ObserverPointActionTypeEnum {

    METHOD, // 表示方法体观测点

    SINGLE_LINE,

    EXPRESSION
}
