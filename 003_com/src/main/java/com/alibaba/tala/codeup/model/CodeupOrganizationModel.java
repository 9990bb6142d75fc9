/*
 * Contract for paging through the organizations visible to the current account; it declares
 * IOException.
 */
package com.alibaba.tala.codeup.model;

import com.alibaba.tala.codeup.model.entity.AonePage;
import com.alibaba.tala.codeup.model.entity.DevopsOrganization;

import java.io.IOException;

public interface CodeupOrganizationModel {

    AonePage<DevopsOrganization> list(int page, int perPage, int reviewId) throws IOException;
}
