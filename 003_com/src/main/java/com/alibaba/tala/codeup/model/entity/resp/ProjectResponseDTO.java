/*
 * Repository detail from the server; each field matches a CodeupProject field by name and type.
 */
package com.alibaba.tala.codeup.model.entity.resp;

import lombok.Data;

/**
 * 代码库信息, 与 SDK 返回结果同名字段
 */
@Data
public class ProjectResponseDTO {

    private Long id;

    private String name;

    private String nameWithNamespace;

    private String path;

    private String pathWithNamespace;

    private String description;

    private String defaultBranch;

    private String avatarUrl;

    private String httpUrlToRepo;

    private String sshUrlToRepo;

    private String webUrl;
}
