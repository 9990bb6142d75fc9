/*
 * Converts the IDE-side deploy settings into the shared commons deploy model that the deploy task
 * runs on. Credentials come from the default account and the Docker connection from DockerUtils.
 * The registry target is picked in a fixed priority: a saved custom registry, then an explicitly
 * entered registry address, then an address built from type, region, namespace and repo name. The
 * remaining fields are copied across one to one, and the cluster type becomes a custom-Kubernetes
 * flag.
 */
package com.tordenix.intellij.runner.acs;

import com.tordenix.commons.cloudnative.CloudNativeUtils;
import com.tordenix.commons.cloudnative.model.AcrAcsDeployModel;
import com.tordenix.commons.cloudnative.model.DockerModel;
import com.tordenix.commons.host.model.DockerRegistry;
import com.tordenix.intellij.model.acs.AcsDeployModel;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.service.PersistService;
import com.tordenix.intellij.util.AccountUtils;
import com.tordenix.intellij.util.DockerUtils;
import com.tordenix.intellij.util.StringUtils;
import com.intellij.openapi.components.ServiceManager;

import org.jetbrains.annotations.NotNull;

public class AcrAcsUtils {

    @NotNull
    public static AcrAcsDeployModel createCommonsDeployModel(AcsDeployModel ideaModel) throws Exception {
        AcrAcsDeployModel commonsModel = new AcrAcsDeployModel();

        AccountModel accountModel = AccountUtils.getDefaultAccount();
        // With no default account, ak and sk stay unset on the commons model rather than failing
        // here.
        if (accountModel != null) {
            commonsModel.setAk(accountModel.getAk());
            commonsModel.setSk(accountModel.getSecret());
        }

        DockerModel dockerModel = DockerUtils.getModelOrDefault();
        commonsModel.setDockerModel(dockerModel);

        // Branch order matters: a custom repository wins even if an address is also filled in, and
        // a non-blank address wins over building one from parts.
        if (ideaModel.isCustomRepository()) {
            DockerRegistry dockerRegistry = ServiceManager.getService(PersistService.class).getDockerRegistryService().getById(ideaModel.getCustomRegistryId());
            if (dockerRegistry == null) {
                throw new Exception("user custom docker registry has been deleted, please re-configure!");
            }
            commonsModel.setDockerRegistry(dockerRegistry);
        } else if (StringUtils.isNotBlank(ideaModel.getAcrRegistryAddress())) {
            commonsModel.setAcrRegistryAddress(ideaModel.getAcrRegistryAddress());
        } else {
            String registryAddress = CloudNativeUtils.createAcrRepoAddress(ideaModel.getRegistoryType(), ideaModel.getImageRepoRegionId(),
                    ideaModel.getImageRepoNamespace(), ideaModel.getImageRepoName());
            commonsModel.setAcrRegistryAddress(registryAddress);
        }

        // The namespace is copied whichever registry branch was taken, including the
        // custom-registry branch.
        commonsModel.setAcrNamespace(ideaModel.getImageRepoNamespace());
        commonsModel.setK8sNamespace(ideaModel.getK8sNamespace());
        commonsModel.setAutoVersion(ideaModel.isAutoVersion());
        commonsModel.setClusterId(ideaModel.getK8sClusterId());
        commonsModel.setContainers(ideaModel.getK8sContainerNames());
        commonsModel.setContextDirectory(ideaModel.getContextDirectory());
        commonsModel.setDockerFilePath(ideaModel.getDockerfile());
        commonsModel.setControllerName(ideaModel.getK8sControllerName());
        commonsModel.setControllerType(ideaModel.getControllerType());
        commonsModel.setOnlyDeployImage(ideaModel.isOnlyDeployImage());
        commonsModel.setK8sConfigFilePath(ideaModel.getConfigFilePath());

        // Only ALI and CUSTOM set the flag; any other value leaves the model's own default for
        // customK8s.
        switch (ideaModel.getClusterType()) {
            case ALI:
                commonsModel.setCustomK8s(false);
                break;
            case CUSTOM:
                commonsModel.setCustomK8s(true);
                break;
            default:break;
        }


        commonsModel.setImageRepoName(ideaModel.getImageRepoName());
        commonsModel.setImageTag(ideaModel.getImageRepoTagName());
        commonsModel.setCustomRepository(ideaModel.isCustomRepository());
        commonsModel.setRepositoryRegionId(ideaModel.getImageRepoRegionId());
        return commonsModel;
    }
}
