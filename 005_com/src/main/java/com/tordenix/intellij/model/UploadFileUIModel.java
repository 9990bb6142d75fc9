package com.tordenix.intellij.model;

/**
 * What the upload dialog keeps for one machine, stored by the machine's id through StorageService;
 * removed together with the host.
 */
public class UploadFileUIModel {
}
