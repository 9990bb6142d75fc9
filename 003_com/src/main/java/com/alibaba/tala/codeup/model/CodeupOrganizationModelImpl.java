/*
 * Lists organizations by reading the current account through AccountUtil and sending its access
 * key and secret to CodeupOrganizationRestService via restCall.
 */
package com.alibaba.tala.codeup.model;

import com.alibaba.tala.codeup.core.rest.service.CodeupOrganizationRestService;
import com.alibaba.tala.codeup.model.entity.AonePage;
import com.alibaba.tala.codeup.model.entity.DevopsOrganization;
import com.alibaba.tala.codeup.util.AccountUtil;
import com.tordenix.intellij.model.config.AccountModel;

import java.io.IOException;

public class CodeupOrganizationModelImpl extends RestModel implements CodeupOrganizationModel {

    private CodeupOrganizationRestService codeupOrganizationRestService;

    @Override
    public AonePage<DevopsOrganization> list(int page, int perPage, int reviewId) throws IOException {
        // The account is resolved eagerly, outside the lambda, so the lambda uses the same account
        // values however often it runs.
        AccountModel account = AccountUtil.checkAndFetchAccount();
        return restCall(() -> codeupOrganizationRestService.list(account.getAk(), account.getSecret()),
                "Failed in list organizations"
        );
    }

    public CodeupOrganizationModelImpl(CodeupOrganizationRestService codeupOrganizationRestService) {
        this.codeupOrganizationRestService = codeupOrganizationRestService;
    }
}
