package icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

/**
 * 图标，始终以 .png 结尾。放在 intellij/community 子目录下。
 */
@SuppressWarnings({"JavaDoc", "unused"})
public interface IntellijCommunityIcons {
    /**
     * 工作项状态图标
     */
    Icon StatusBarArrows = IconLoader.getIcon("/icons/intellij/community/statusbar_arrows.png");
    /**
     * 切换工作项状态
     */
    Icon ChangeStatus = IconLoader.getIcon("/icons/intellij/community/swapPanels.png");
    /**
     * 刷新工作项
     */
    Icon Refresh = IconLoader.getIcon("/icons/intellij/community/refresh.png");
    /**
     * 编辑
     */
    Icon Edit = IconLoader.getIcon("/icons/intellij/community/edit.png");
    /**
     * 展示工作项详情
     */
    Icon Show = IconLoader.getIcon("/icons/intellij/community/show.png");
    /**
     * 展示子工作项
     */
    Icon ShowRelatedIssues = IconLoader.getIcon("/icons/intellij/community/listFiles.png");
    /**
     * 审查成功
     */
    Icon Approve = IconLoader.getIcon("/icons/intellij/community/commit.png");
    /**
     * 不合入
     */
    Icon Close = IconLoader.getIcon("/icons/intellij/community/remove.png");
    /**
     * 合并
     */
    Icon Merge = IconLoader.getIcon("/icons/intellij/community/merge.png");
    /**
     * 重新打开
     */
    Icon Reopen = IconLoader.getIcon("/icons/intellij/community/rollback.png");
    /**
     * 新建
     */
    Icon Add = IconLoader.getIcon("/icons/intellij/community/add.png");
    /**
     * 完成任务
     */
    Icon TaskDone = IconLoader.getIcon("/icons/intellij/community/idle.png");
    /**
     * 第一页
     */
    Icon FirstPage = IconLoader.getIcon("/icons/intellij/community/play_first.png");
    /**
     * 上一页
     */
    Icon PreviousPage = IconLoader.getIcon("/icons/intellij/community/play_back.png");
    /**
     * 下一页
     */
    Icon NextPage = IconLoader.getIcon("/icons/intellij/community/play_forward.png");
    /**
     * 末页
     */
    Icon LastPage = IconLoader.getIcon("/icons/intellij/community/play_last.png");
    /**
     * 应用程序
     */
    Icon App = IconLoader.getIcon("/icons/intellij/community/projectStructure.png");
    /**
     * 分支
     */
    Icon Branch = IconLoader.getIcon("/icons/intellij/community/branch.png");
    /**
     * 状态
     */
    Icon Status = IconLoader.getIcon("/icons/intellij/community/watch.png");
    /**
     * 日期
     */
    Icon Date = IconLoader.getIcon("/icons/intellij/community/history.png");
    /**
     * 文件
     */
    Icon File = IconLoader.getIcon("/icons/intellij/community/any_type.png");
    /**
     * 导出为 JSON 文件
     */
    Icon Json = IconLoader.getIcon("/icons/intellij/community/json.png");
    /**
     * 导出为 CSV 文件
     */
    Icon Csv = IconLoader.getIcon("/icons/intellij/community/uiForm.png");
    /**
     * 全选
     */
    Icon SelectAll = IconLoader.getIcon("/icons/intellij/community/selectall.png");
    /**
     * 全不选
     */
    Icon SelectNone = IconLoader.getIcon("/icons/intellij/community/unselectall.png");
    /**
     * 浏览器打开网页
     */
    Icon OpenWebPage = IconLoader.getIcon("/icons/intellij/community/MoveTo2.png");
    /**
     * 分屏展示回车内容
     */
    Icon SplitView = IconLoader.getIcon("/icons/intellij/community/previewDetails.png");
    /**
     * 关联到源文件
     */
    Icon JumpToSource = IconLoader.getIcon("/icons/intellij/community/editSource.png");

}
