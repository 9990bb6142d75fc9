/*
 * Declares shared Icon constants, each read by IconLoader from an absolute path under /icons/tala/
 * on the classpath. As interface fields they are implicitly public static final and are set once
 * when the interface is initialized, so every reader gets the same instance. Only the path string
 * ties a constant to its image, and names need not match file names.
 */
package icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

/**
 * ALL turns off every inspection warning for this interface, not just the unused and JavaDoc ones.
 */
@SuppressWarnings({"JavaDoc","ALL"})
public interface TalaIcons {
    /**
     * 分割线
     */
    Icon Dot = IconLoader.getIcon("/icons/tala/dot.png");

    /**
     * 删除
     */
    Icon Delete = IconLoader.getIcon("/icons/tala/delete.png");

    /**
     * 回到第一页分页按钮
     */
    Icon First = IconLoader.getIcon("/icons/tala/first.png");

    /**
     * 向左分页按钮
     */
    Icon Left = IconLoader.getIcon("/icons/tala/left.png");

    /**
     * 向右分页按钮
     */
    Icon Right = IconLoader.getIcon("/icons/tala/right.png");

    /**
     * 已到末页分页按钮
     */
    Icon Last = IconLoader.getIcon("/icons/tala/last.png");

    /**
     * 刷新按钮
     */
    Icon Refresh = IconLoader.getIcon("/icons/tala/refresh.png");

    /**
     * 保存按钮
     */
    Icon Save = IconLoader.getIcon("/icons/tala/save.png");

    /**
     * 编辑按钮
     */
    Icon Edit = IconLoader.getIcon("/icons/tala/edit.png");

    /**
     * 关闭按钮
     */
    Icon Close = IconLoader.getIcon("/icons/tala/close.png");

    /**
     * 任务处理完完成
     */
    Icon Complete = IconLoader.getIcon("/icons/tala/complete.png");

    /**
     * 用户默认
     */
    Icon User = IconLoader.getIcon("/icons/tala/user.png");

    /**
     * 重要的
     */
    Icon Ladybug = IconLoader.getIcon("/icons/tala/ladybug.png");

    /**
     * 默认关注状态
     */
    Icon Eye = IconLoader.getIcon("/icons/tala/eye.png");

    /**
     * 用户不在线
     */
    Icon UserOffline = IconLoader.getIcon("/icons/tala/user_offline.png");

    /**
     * 审核通过
     */
    Icon Approved = IconLoader.getIcon("/icons/tala/approved.png");

    /**
     * 未解决的评论
     */
    Icon UnresolvedComments = IconLoader.getIcon("/icons/tala/unresolvedComments.png");

    /**
     * 推码时小候鸟形象
     */
    Icon Tala = IconLoader.getIcon("/icons/tala/tala.png");

    /**
     * 钉钉
     */
    Icon DingTalk = IconLoader.getIcon("/icons/tala/ding.png");

    /**
     * Tala 官方 Logo
     */
    Icon TalaLogo = IconLoader.getIcon("/icons/tala/tala_logo.png");

    // Kept beside TalaLogo as a separate image file; nothing in this interface picks between the
    // two.
    Icon TalaLogoDark = IconLoader.getIcon("/icons/tala/tala_logo_dark.png");

    // Read from its own file in the same folder as the logos.
    Icon TalaLegend = IconLoader.getIcon("/icons/tala/tala_legend.png");

    /**
     * 新建推码任务
     */
    Icon AddTalaTask = IconLoader.getIcon("/icons/tala/addTalaTask.png");

    /**
     * 追加一组代码到现有的推码任务
     */
    Icon AppendToTalaTask = IconLoader.getIcon("/icons/tala/appendToTalaTask.png");

    /**
     * 展示已有的推码任务列表
     */
    Icon ShowRelatedTalaTasks = IconLoader.getIcon("/icons/tala/showRelatedTalaTask.png");


    /**
     * 帮助
     */
    Icon Help = IconLoader.getIcon("/icons/tala/help.png");

    // The name differs from the file upDown.png, so renaming the image means editing this path
    // string.
    Icon Updated = IconLoader.getIcon("/icons/tala/upDown.png");

    Icon Detail = IconLoader.getIcon("/icons/tala/detail.png");

    Icon Compass = IconLoader.getIcon("/icons/tala/compass.png");

    Icon Message = IconLoader.getIcon("/icons/tala/message.png");

    Icon Setting = IconLoader.getIcon("/icons/tala/setting.png");

    // A single fixed image shared by every reader of the constant.
    Icon DefaultAvatar = IconLoader.getIcon("/icons/tala/defaultAvatar.png");

    // Done and Ongoing each come as a plain file and a Colored file, so four separate images are
    // loaded.
    Icon AoneReviewProgressDone = IconLoader.getIcon("/icons/tala/aoneReviewProgressDone.png");

    Icon AoneReviewProgressDoneColored = IconLoader.getIcon("/icons/tala/aoneReviewProgressDoneColored.png");


    Icon AoneReviewProgressOngoing = IconLoader.getIcon("/icons/tala/aoneReviewProgressOngoing.png");


    Icon AoneReviewProgressOngoingColored = IconLoader.getIcon("/icons/tala/aoneReviewProgressOngoingColored.png");


    // Steps 1 to 4 are separate constants with literal paths. A fifth step needs its own constant
    // and image, since no name is built from a number.
    Icon AoneReviewProgressStep1 = IconLoader.getIcon("/icons/tala/aoneReviewProgressStep1.png");


    Icon AoneReviewProgressStep2 = IconLoader.getIcon("/icons/tala/aoneReviewProgressStep2.png");


    Icon AoneReviewProgressStep3 = IconLoader.getIcon("/icons/tala/aoneReviewProgressStep3.png");


    // Last of the numbered step images.
    Icon AoneReviewProgressStep4 = IconLoader.getIcon("/icons/tala/aoneReviewProgressStep4.png");
}
