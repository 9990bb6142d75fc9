/*
 * A status bar phrase with its list of support messages.
 */
package com.alibaba.tala.codeup.model.entity;

import java.util.List;

import lombok.Data;

/**
 * 状态栏提示语
 */
@Data
public class TalaPhrase {

    private String phrase;

    private List<String> supportMessage;
}
