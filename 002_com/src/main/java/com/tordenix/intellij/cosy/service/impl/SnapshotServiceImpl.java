/*
 * Sends snapshot requests for a project to the Cosy language service. It can list the snapshots of
 * a session, run an operation on a snapshot, and list working-space files by snapshot or by
 * session and request. Each call first checks Cosy for the project and validates its inputs. It
 * then sends one request with a 10-second timeout and treats a null result or a non-blank error
 * code as failure, logging a warning. Failures come back in different forms: an empty list for
 * snapshots, false for operations, and null for working-space files.
 */
package com.tordenix.intellij.cosy.service.impl;

import com.alibaba.fastjson.JSON;
import com.tordenix.intellij.cosy.core.Cosy;
import com.tordenix.intellij.cosy.core.lsp.model.model.ListSnapshotsResult;
import com.tordenix.intellij.cosy.core.lsp.model.model.ListWorkingSpaceFileResult;
import com.tordenix.intellij.cosy.core.lsp.model.model.OperateCommonResult;
import com.tordenix.intellij.cosy.core.lsp.model.model.SnapshotInfo;
import com.tordenix.intellij.cosy.core.lsp.model.model.WorkingSpaceFileInfo;
import com.tordenix.intellij.cosy.core.lsp.model.params.ListSnapshotsBySessionParams;
import com.tordenix.intellij.cosy.core.lsp.model.params.ListWorkingSpaceFileBySnapshotParams;
import com.tordenix.intellij.cosy.core.lsp.model.params.SnapshotOperateParams;
import com.tordenix.intellij.cosy.service.SnapshotService;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SnapshotServiceImpl implements SnapshotService {

    private static Logger logger = Logger.getInstance(SnapshotServiceImpl.class);
    /**
     * Every failure path returns a new empty list rather than null, so callers can iterate without
     * a null check. On success the result's own snapshot list is returned unchanged.
     */
    @Override
    public List<SnapshotInfo> listSnapshotsBySession(Project project, String sessionId) {
        if (!Cosy.INSTANCE.checkCosy(project)) {
            return new ArrayList<>();
        }
        // checkCosy above has already been handed the project before this null check runs.
        if (StringUtils.isBlank(sessionId) || project == null) {
            return new ArrayList<>();
        }
        ListSnapshotsBySessionParams params =new ListSnapshotsBySessionParams();
        params.setSessionId(sessionId);
        logger.debug("list snapshot by session params:" + JSON.toJSONString(params));
        // The timeout is given in milliseconds, so 10*1000L means 10,000 ms.
        ListSnapshotsResult result= Cosy.INSTANCE.getLanguageService(project).listSnapshotsBySession(params,10*1000L);
        if(result==null||StringUtils.isNotBlank(result.getErrorCode())){
            // The warning records the params as JSON, followed by a fixed marker when the result
            // is null or by the error code and message otherwise.
            logger.warn("list snapshot by session params:" + JSON.toJSONString(params)+",result="+ (result==null?"为空":result.getErrorCode()+","+result.getErrorMessage()));
            return new ArrayList<>();
        }
        return result.getSnapshots();
    }

    /**
     * Returns true only for a non-null result with a blank error code. No other field of the
     * result is inspected.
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
        OperateCommonResult result= Cosy.INSTANCE.getLanguageService(project).operateSnapshot(params, 10*1000L);
        if(result==null||StringUtils.isNotBlank(result.getErrorCode())){
            logger.warn("operate params:" + JSON.toJSONString(params)+",result="+ (result==null?"为空":result.getErrorCode()+","+result.getErrorMessage()));
            return false;
        }
        return true;
    }

    /**
     * Builds params with only the snapshot id set. A blank snapshot id therefore makes the
     * delegate return null without sending anything.
     */
    @Override
    public List<WorkingSpaceFileInfo> listWorkingSpaceFilesBySnapshot(Project project, String snapshotId) {
        return listWorkingSpaceFiles(project,ListWorkingSpaceFileBySnapshotParams.builder().snapshotId(snapshotId).build());
    }

    /**
     * Unlike listSnapshotsBySession, this method signals every failure with null, not an empty
     * list.
     */
    @Override
    public List<WorkingSpaceFileInfo> listWorkingSpaceFiles(Project project, ListWorkingSpaceFileBySnapshotParams params) {
        if (!Cosy.INSTANCE.checkCosy(project)) {
            return null;
        }
        if(null==params){
            return null;
        }
        boolean invalidSnapshotId= StringUtils.isBlank(params.getSnapshotId());
        boolean invalidSessionRequestId= StringUtils.isBlank(params.getRequestId())||StringUtils.isBlank(params.getSessionId());
        // The request goes out only if a snapshot id is present, or if both the request id and the
        // session id are present. For example, a blank snapshot id with session "s1" and a blank
        // request id returns null.
        if (invalidSnapshotId&&invalidSessionRequestId) {
            return null;
        }
        ListWorkingSpaceFileResult result= Cosy.INSTANCE.getLanguageService(project).listWorkingSpaceFilesBySnapshot(params, 10*1000L);
        if(result==null||StringUtils.isNotBlank(result.getErrorCode())){
            logger.warn("list working space files params:" + JSON.toJSONString(params)+",result="+ (result==null?"为空":result.getErrorCode()+","+result.getErrorMessage()));
            return null;
        }
        return result.getWorkingSpaceFiles();
    }
}
