/*
 * Asks the server for the status bar phrases of the user with this id.
 */
package com.alibaba.tala.codeup.model.request;

import lombok.Data;

/**
 * 查询提示语 请求参数
 */
@Data
public class PhraseRequest {

    private String userId;
}
