package com.tordenix.intellij.model.edas.servicetest;

import lombok.Data;

/** One "key: value" line of a test's params, headers, cookie or attachments, as the test API takes it. */
@Data
public class EdasServiceTestKeyValueModel {
    private String key;
    private String value;
    private boolean enable;
}
