package com.alibaba.tala.codeup.model.entity;

/**
 * 云效合并请求检查结果
 */
public class AoneApproveCheck {
}
