/*
 * Loads every icon and image this plugin's UI draws into static fields once, when the class is
 * first initialized, so UI code can share one instance of each. Vector icons come from classpath
 * SVGs through the platform's IconLoader, and raster images from PNG or GIF resources through
 * Swing's ImageIcon. Many entries come in pairs, a plain and a "light" variant, for callers to
 * pick between. A size constant, a concurrent map and a concurrent set are also exposed as shared
 * state, and no code in this class fills them.
 */
package com.tordenix.intellij.qoder.icons;

import com.intellij.openapi.util.IconLoader;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Every member is static, so the first access to any non-constant field runs all the loads below
 * in one step. Reading only SMALL_ICON_DEFAULT_SIZE does not trigger this, because it is a
 * compile-time constant.
 */
public final class CommonIcons {

    /**
     * IconLoader.findIcon returns null when the resource path cannot be resolved, so each of these
     * fields can be null at run time. None of them is final, so any caller may also reassign them.
     */
    public static Icon xIcon = IconLoader.findIcon("/cosy/icons/x.svg");
    public static Icon searchIcon = IconLoader.findIcon("/cosy/icons/search_logo.svg");
    /**
     * "light" entries are paired with a plain entry that has the same role, and the caller chooses
     * which member of the pair to show.
     */
    public static Icon lightSearchIcon = IconLoader.findIcon("/cosy/icons/light_search_logo.svg");
    /** 全屏放大 图标 */
    public static Icon lightFullScreenIcon = IconLoader.findIcon("/cosy/icons/full_screen.svg");
    public static Icon fullScreenIcon = IconLoader.findIcon("/cosy/icons/light_full_screen.svg");
    public static Icon promptIcon = IconLoader.findIcon("/cosy/icons/star.svg");
    public static Icon lightPromptIcon = IconLoader.findIcon("/cosy/icons/light_star.svg");

    public static Icon lightGithubIcon = IconLoader.findIcon("/cosy/icons/light_github.svg");
    public static Icon githubIcon = IconLoader.findIcon("/cosy/icons/github.svg");

    public static Icon stackOverflowIcon = IconLoader.findIcon("/cosy/icons/stackoverflow.svg");

    public static Icon loadingIcon = IconLoader.findIcon("/cosy/icons/loading.svg");
    public static Icon bubIcon = IconLoader.findIcon("/cosy/icons/bub.svg");
    public static Icon quickIcon = IconLoader.findIcon("/cosy/icons/hotkey_en.svg");
    public static Icon lightQuickIcon = IconLoader.findIcon("/cosy/icons/light_hotkey_en.svg");

    public static Icon welcomeLogoIcon = IconLoader.findIcon("/cosy/icons/logo.svg");
    public static Icon closeFillIcon = IconLoader.findIcon("/cosy/icons/close_fill.svg");
    public static Icon lightCloseFillIcon = IconLoader.findIcon("/cosy/icons/light_close_fill.svg");


    /**
     * Class.getResource returns null for a missing resource, and ImageIcon then fails on the null
     * URL. Unlike the findIcon fields, a missing PNG or GIF here makes the whole class fail to
     * initialize.
     */
    public static ImageIcon backgroundImage = new ImageIcon(CommonIcons.class.getResource("/cosy/icons/background.png"));
    public static ImageIcon lightBackgroundImage = new ImageIcon(CommonIcons.class.getResource("/cosy/icons/light_background.png"));
    public static ImageIcon loadingImage = new ImageIcon(CommonIcons.class.getResource("/cosy/icons/loading.gif"));
    // 默认图标 相关
    public static Icon lightDefaultIcon = IconLoader.findIcon("/cosy/icons/light_default_icon.svg");
    public static Icon defaultIcon = IconLoader.findIcon("/cosy/icons/default_icon.svg");

    // 接受图标 相关
    public static Icon lightAcceptIcon = IconLoader.findIcon("/cosy/icons/light_accept.svg");
    public static Icon acceptIcon = IconLoader.findIcon("/cosy/icons/accept.svg");

    /**
     * Resolved from the qoder/icons folder, like the group after the Qoder marker, and not from
     * cosy/icons.
     */
    public static Icon AI = IconLoader.findIcon("qoder/icons/tongyi_logo_13.svg");

    public static Icon fileIcon = IconLoader.findIcon("/cosy/icons/file.svg");
    public static Icon lightFileIcon = IconLoader.findIcon("/cosy/icons/light_file.svg");

    public static Icon arrowRightIcon = IconLoader.findIcon("/cosy/icons/arrow_right.svg");
    public static Icon arrowUpIcon = IconLoader.findIcon("/cosy/icons/arrow_up.svg");
    public static Icon arrowDownIcon = IconLoader.findIcon("/cosy/icons/arrow_down.svg");

    public static Icon emptyResultIcon = IconLoader.findIcon("/cosy/icons/empty_result.svg");
    public static Icon lightEmptyResultIcon = IconLoader.findIcon("/cosy/icons/light_empty_result.svg");

    public static Icon aliyunIcon = IconLoader.findIcon("/cosy/icons/aliyun.svg");
    public static Icon csdnIcon = IconLoader.findIcon("/cosy/icons/csdn.svg");


    public static Icon returnIcon = IconLoader.findIcon("/cosy/icons/return.svg");
    public static Icon lightReturnIcon = IconLoader.findIcon("/cosy/icons/light_return.svg");

    public static Icon consoleIcon = IconLoader.findIcon("/cosy/icons/console_icon.svg");
    public static Icon lightConsoleIcon = IconLoader.findIcon("/cosy/icons/light_console_icon.svg");

    public static Icon copyIcon = IconLoader.findIcon("/cosy/icons/copy.svg");
    public static Icon copyHoverIcon = IconLoader.findIcon("/cosy/icons/copy_hover.svg");

    public static Icon goodIcon = IconLoader.findIcon("/cosy/icons/good.svg");
    public static Icon badIcon = IconLoader.findIcon("/cosy/icons/bad.svg");
    public static Icon goodHoverIcon = IconLoader.findIcon("/cosy/icons/good_hover.svg");
    public static Icon badHoverIcon = IconLoader.findIcon("/cosy/icons/bad_hover.svg");

    public static Icon translateIcon = IconLoader.findIcon("/cosy/icons/translate.svg");
    public static Icon newLineIcon = IconLoader.findIcon("/cosy/icons/newline.svg");

    public static Icon chatBot = IconLoader.findIcon("/cosy/icons/chatbot.svg");

    public static Icon addConversationIcon = IconLoader.findIcon("/cosy/icons/new_con_temp.svg");
    public static Icon createIcon = IconLoader.findIcon("/cosy/icons/create.svg");
    public static Icon historyIcon = IconLoader.findIcon("/cosy/icons/history.svg");
    public static Icon dropDownArrowIcon = IconLoader.findIcon("/cosy/icons/dropdown-arrow.svg");
    public static Icon logoutIcon = IconLoader.findIcon("/cosy/icons/logout.svg");

    // Qoder

    public static Icon stopIcon = IconLoader.findIcon("qoder/icons/stop_grey.svg");
    public static Icon infoIcon = IconLoader.findIcon("qoder/icons/info_16px_grey.svg");
    public static Icon codeGreyIcon = IconLoader.findIcon("qoder/icons/code_grey_16px.svg");
    public static Icon codeGreyIconBig = IconLoader.findIcon("qoder/icons/code_grey_20px.svg");
    public static Icon previewGreyIcon = IconLoader.findIcon("qoder/icons/preview_grey_16px.svg");
    public static Icon previewGreyIconBig = IconLoader.findIcon("qoder/icons/preview_grey_20px.svg");
    public static Icon zoomOutGreyIcon = IconLoader.findIcon("qoder/icons/zoom_in_grey_16px.svg");
    public static Icon zoomOutDisabledGreyIcon = IconLoader.findIcon("qoder/icons/zoom_in_disabled_grey_16px.svg");
    public static Icon zoomInGreyIcon = IconLoader.findIcon("qoder/icons/zoom_out_grey_16px.svg");
    public static Icon zoomInDisabledGreyIcon = IconLoader.findIcon("qoder/icons/zoom_out_disabled_grey_16px.svg");
    public static Icon copyGreyIcon = IconLoader.findIcon("qoder/icons/copy_grey.svg");
    public static Icon errorGreyIcon = IconLoader.findIcon("qoder/icons/error_grey.svg");

    /**
     * As a static final float with a constant initializer, this value is copied into every class
     * that reads it when they compile. A change only reaches those classes once they are
     * recompiled.
     */
    public static final float SMALL_ICON_DEFAULT_SIZE = 13;

    /**
     * ConcurrentHashMap lets several threads read and write it without outside locking, but it
     * throws on a null key or a null value. A possibly null Icon from findIcon cannot be stored
     * here as is.
     */
    public static final Map<String, Icon> ICON_MAP = new ConcurrentHashMap<>();

    /**
     * CopyOnWriteArraySet copies its backing array on every add or remove, and iterators work over
     * a snapshot. A duplicate add leaves the set unchanged, and this structure suits data that is
     * read often and changed rarely.
     */
    public static final Set<String> DEFAULT_ICON_SOURCE_SET = new CopyOnWriteArraySet<>();
}
