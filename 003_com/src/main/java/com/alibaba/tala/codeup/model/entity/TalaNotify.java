/*
 * A message the server pushes to the user, as plain text.
 */
package com.alibaba.tala.codeup.model.entity;

import lombok.Data;

/**
 * 推送给用户的消息
 */
@Data
public class TalaNotify {

    private String message;
}
