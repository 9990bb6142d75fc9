/*
 * Listener for a created WorkGroup and for a WorkGroupSetting being added; both methods must be
 * implemented.
 */
package com.alibaba.tala.codeup.view;

import com.alibaba.tala.codeup.model.entity.WorkGroup;
import com.alibaba.tala.codeup.model.entity.WorkGroupSetting;

import org.jetbrains.annotations.NotNull;

   public interface GroupSettingView {

       void onCreateGroupSuccess(WorkGroup group);

       void onAddGroup(@NotNull WorkGroupSetting setting);
   }
