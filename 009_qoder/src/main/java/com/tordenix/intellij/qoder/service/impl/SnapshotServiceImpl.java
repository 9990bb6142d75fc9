/*
 * Forwards snapshot requests from the IDE to the plugin's language service: listing a session's
 * snapshots, operating on a snapshot, and listing the working-space files of a snapshot. Each
 * method first asks Cosy.INSTANCE.checkCosy whether the project can be served, then validates its
 * input, then makes one call through getLanguageService with a 10000L argument. A reply that is
 * null or carries a non-blank error code is logged as a warning with the serialized params. That
 * reply is then turned into the method's failure value: an empty list, false or null.
 */
package com.tordenix.intellij.qoder.service.impl;

import com.alibaba.fastjson.JSON;
import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.core.lsp.model.model.ListSnapshotsResult;
import com.tordenix.intellij.qoder.core.lsp.model.model.ListWorkingSpaceFileResult;
import com.tordenix.intellij.qoder.core.lsp.model.model.OperateCommonResult;
import com.tordenix.intellij.qoder.core.lsp.model.model.SnapshotInfo;
import com.tordenix.intellij.qoder.core.lsp.model.model.WorkingSpaceFileInfo;
import com.tordenix.intellij.qoder.core.lsp.model.params.ListSnapshotsBySessionParams;
import com.tordenix.intellij.qoder.core.lsp.model.params.ListWorkingSpaceFileBySnapshotParams;
import com.tordenix.intellij.qoder.core.lsp.model.params.SnapshotOperateParams;
import com.tordenix.intellij.qoder.service.SnapshotService;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * @see SnapshotService
 */
public class SnapshotServiceImpl implements SnapshotService {

    private static Logger logger = Logger.getInstance(SnapshotServiceImpl.class);

    @Override
    public List<SnapshotInfo> listSnapshotsBySession(Project project,String sessionId) {
        if (!Cosy.INSTANCE.checkCosy(project)) {
            return new ArrayList<>();
        }
        // A blank session id or a null project returns a new empty list, so callers can iterate
        // the result on this path without a null check.
        if (StringUtils.isBlank(sessionId) || project == null) {
            return new ArrayList<>();
        }
        ListSnapshotsBySessionParams params = new ListSnapshotsBySessionParams();
        params.setSessionId(sessionId);
        logger.debug("list snapshot by session params:" + JSON.toJSONString(params));
        ListSnapshotsResult result =
                Cosy.INSTANCE.getLanguageService(
                                project)
                        .listSnapshotsBySession(params, 10000L);

        // Failure means either no reply or any non-blank error code; in both cases the caller only
        // sees an empty list.
        if (result == null || StringUtils.isNotBlank(result.getErrorCode())) {
            logger.warn(
                    "list snapshot by session params:"
                            + JSON.toJSONString(params)
                            + ",result="
                            + (result == null ? "为空" : result.getErrorCode() + "," + result.getErrorMessage()));
            return new ArrayList<>();
        }

        // The reply's own list is returned as is, not a new list as on the failure paths.
        return result.getSnapshots();
    }

    /**
     * Returns true only when a reply arrived with a blank error code; every other outcome yields
     * false, so the Boolean is never null here.
     */
    @Override
    public Boolean operate(Project project, SnapshotOperateParams params) {
        if (!Cosy.INSTANCE.checkCosy(project)) {
            return false;
        }
        if (params == null || project == null) {
            return false;
        }
        logger.debug("operate params:" + JSON.toJSONString(params));
        OperateCommonResult result =
                Cosy.INSTANCE.getLanguageService(project).operateSnapshot(params, 10000L);
        if (result == null || StringUtils.isNotBlank(result.getErrorCode())) {
            logger.warn(
                    "operate params:"
                            + JSON.toJSONString(params)
                            + ",result="
                            + (result == null ? "为空" : result.getErrorCode() + "," + result.getErrorMessage()));
            return false;
        }
        return true;
    }

    /**
     * Wraps a bare snapshot id in params that have only that field set, then delegates.
     */
    @Override
    public List<WorkingSpaceFileInfo> listWorkingSpaceFilesBySnapshot(Project project, String snapshotId) {
        return listWorkingSpaceFiles(project, ListWorkingSpaceFileBySnapshotParams.builder().snapshotId(snapshotId).build());
    }

    /**
     * Unlike the other two operations, every failure here returns null rather than an empty value.
     */
    @Override
    public List<WorkingSpaceFileInfo> listWorkingSpaceFiles(Project project, ListWorkingSpaceFileBySnapshotParams params) {
        if (!Cosy.INSTANCE.checkCosy(project)) {
            return null;
        }
        if (null == params) {
            return null;
        }
        // Params need a snapshot id, or else both a request id and a session id. For example, a
        // blank snapshotId with requestId set and sessionId blank returns null without calling the
        // service.
        if (StringUtils.isBlank(params.getSnapshotId())
                && (StringUtils.isBlank(params.getRequestId()) || StringUtils.isBlank(params.getSessionId()))) {
            // 关键信息为空
            return null;
        }
        ListWorkingSpaceFileResult result =
                Cosy.INSTANCE
                        .getLanguageService(project)
                        .listWorkingSpaceFilesBySnapshot(params, 10000L);
        if (result == null || StringUtils.isNotBlank(result.getErrorCode())) {
            logger.warn(
                    "list working space files params:"
                            + JSON.toJSONString(params)
                            + ",result="
                            + (result == null ? "为空" : result.getErrorCode() + "," + result.getErrorMessage()));
            return null;
        }
        return result.getWorkingSpaceFiles();

    }

}
