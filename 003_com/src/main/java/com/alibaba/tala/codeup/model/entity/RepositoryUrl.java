/*
 * Splits a repository address into host, port, organization, group and project, all kept as text.
 */
package com.alibaba.tala.codeup.model.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 代码库地址的组成部分
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RepositoryUrl {

    private String host;

    private String port;

    private String organization;

    private String group;

    private String project;
}
