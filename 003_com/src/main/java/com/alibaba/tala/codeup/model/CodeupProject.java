/*
 * Holds a code repository's id, names and paths (with and without namespace), default branch, and
 * its web, HTTP and SSH addresses; the fields match ProjectResponseDTO one for one.
 */
package com.alibaba.tala.codeup.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Codeup 代码库
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CodeupProject {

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
