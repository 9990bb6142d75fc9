package com.alibaba.tala.codeup.ui.filter;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * A filter choice: the value sent with the condition and the label shown for it.
 */
@Data
@AllArgsConstructor
public class FilterValue<T> {

    private T value;

    private String label;
}
