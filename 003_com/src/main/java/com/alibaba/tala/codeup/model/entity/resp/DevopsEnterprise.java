package com.alibaba.tala.codeup.model.entity.resp;

import lombok.Data;

/**
 * 云效企业, 与 SDK 返回结果同名字段
 */
@Data
public class DevopsEnterprise {

    private String id;

    private String name;
}
