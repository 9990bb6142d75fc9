package com.tordenix.intellij.model.edas.servicetest;

import lombok.Data;

/** A test's body as the test API takes it: its content type and its text. */
@Data
public class EdasServiceTestBodyModel {
    private String type;
    private String content;
}
