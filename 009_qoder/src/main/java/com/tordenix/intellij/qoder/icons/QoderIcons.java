/*
 * Holds the plugin's icons as static fields filled once, when the class is first initialized, from
 * SVG resources, and offers one method that fetches an image from a URL, scales it and caches it.
 * The final fields use IconLoader.getIcon with this class as the resource anchor. The later
 * non-final fields use IconLoader.findIcon, which leaves a field null when its resource can't be
 * found. Many icons come as light and _dark pairs in separate fields; nothing here chooses between
 * them, so callers pick the one for the current theme. The remote cache is a shared static map
 * keyed only by the URL string.
 */
package com.tordenix.intellij.qoder.icons;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.IconLoader;
import com.intellij.ui.AnimatedIcon;

import java.awt.Image;
import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Has no instance state and every member is static, so callers read fields directly on the class
 * and call getRemoteIcon without an instance.
 */
public class QoderIcons {
    /**
     * Used only by getRemoteIcon, to report a failed read together with the URL and the exception.
     */
    private static final Logger LOG = Logger.getInstance(QoderIcons.class);

    /**
     * Maps a URL string to the icon built from it. ConcurrentHashMap lets several threads read and
     * add entries at once, and because it rejects null values, a key present in it always maps to
     * a real icon. Entries are never removed, so the map grows with every distinct URL for as long
     * as the class is loaded.
     */
    private static final Map<String, Icon> remoteIconCache = new ConcurrentHashMap<>();

    /**
     * IconLoader.getIcon resolves the path against this class's resources and is declared
     * non-null, which is why these fields are final and are used without null checks. Each field
     * is created during class initialization, so touching any one field creates all of them.
     */
    public static final Icon Logo20Icon = IconLoader.getIcon("qoder/icons/tongyi_logo_20.svg", QoderIcons.class);

    public static final Icon ToolWindowIcon = IconLoader.getIcon("qoder/icons/tongyi_toolwindow.svg", QoderIcons.class);

    public static final Icon Tongyi40Icon = IconLoader.getIcon("qoder/icons/tongyi_grey_40.svg", QoderIcons.class);

    public static final Icon LikeIcon = IconLoader.getIcon("qoder/icons/like_grey.svg", QoderIcons.class);

    public static final Icon UnlikeIcon = IconLoader.getIcon("qoder/icons/unlike_grey.svg", QoderIcons.class);

    public static final Icon LikeBlueIcon = IconLoader.getIcon("qoder/icons/like_blue_20px.svg", QoderIcons.class);

    public static final Icon UnlikeBlueIcon = IconLoader.getIcon("qoder/icons/unlike_blue_20px.svg", QoderIcons.class);

    public static final Icon NewIcon = IconLoader.getIcon("qoder/icons/new_grey.svg", QoderIcons.class);

    public static final Icon NewBlueIcon = IconLoader.getIcon("qoder/icons/new_blue_20px.svg", QoderIcons.class);

    public static final Icon ApplyBlueIcon = IconLoader.getIcon("qoder/icons/apply_blue_20px.svg", QoderIcons.class);

    public static final Icon InsertBlueIcon = IconLoader.getIcon("qoder/icons/insert_blue_20px.svg", QoderIcons.class);

    public static final Icon DiffBlueIcon = IconLoader.getIcon("qoder/icons/diff_blue_20px.svg", QoderIcons.class);

    public static final Icon CopyBlueIcon = IconLoader.getIcon("qoder/icons/copy_blue_20px.svg", QoderIcons.class);

    public static final Icon HistoryIcon = IconLoader.getIcon("qoder/icons/history_20px_grey.svg", QoderIcons.class);

    public static final Icon HelpIcon = IconLoader.getIcon("qoder/icons/help_20px_grey.svg", QoderIcons.class);

    public static final Icon FeedbackIcon = IconLoader.getIcon("qoder/icons/feedback_20px_grey.svg", QoderIcons.class);

    public static final Icon IssueReportIcon = IconLoader.getIcon("qoder/icons/issue_report_20px_grey.svg", QoderIcons.class);

    public static final Icon LoadingIcon = IconLoader.getIcon("qoder/icons/loading_grey.svg", QoderIcons.class);

    public static final Icon ArrowdownIcon = IconLoader.getIcon("qoder/icons/arrowdown_grey.svg", QoderIcons.class);

    public static final Icon TongyiPanelTipsIcon = IconLoader.getIcon("qoder/icons/tongyi_panelbackgroud_grey.svg", QoderIcons.class);

    public static final Icon PauseIcon = IconLoader.getIcon("qoder/icons/paused_grey.svg", QoderIcons.class);

    public static final Icon SendActiveIcon = IconLoader.getIcon("qoder/icons/send_active_grey.svg", QoderIcons.class);

    public static final Icon SendDisabledIcon = IconLoader.getIcon("qoder/icons/send_disabled_grey.svg", QoderIcons.class);

    public static final Icon AcceptIcon = IconLoader.getIcon("qoder/icons/accept.svg", QoderIcons.class);

    public static final Icon WarningIcon = IconLoader.getIcon("qoder/icons/warning.svg", QoderIcons.class);

    public static final Icon StatusBarDisabledIcon = IconLoader.getIcon("qoder/icons/tongyi_statusbar_disabled.svg", QoderIcons.class);

    public static final Icon StatusBarNoLoggedIcon = IconLoader.getIcon("qoder/icons/tongyi_statusbar_nologged.svg", QoderIcons.class);

    public static final Icon StatusBarLocalIcon = IconLoader.getIcon("qoder/icons/tongyi_statusbar_local.svg", QoderIcons.class);

    public static final Icon StatusBarCloudIcon = IconLoader.getIcon("qoder/icons/tongyi_statusbar_purple.svg", QoderIcons.class);

    public static final Icon QuickLogoIcon = IconLoader.getIcon("qoder/icons/tongyi_quick_grey.svg", QoderIcons.class);

    public static final Icon BgEmptyGreyIcon = IconLoader.getIcon("qoder/icons/bg_empty_grey.svg", QoderIcons.class);

    public static final Icon DeleteGreyIcon = IconLoader.getIcon("qoder/icons/delete_grey.svg", QoderIcons.class);

    public static final Icon DeleteRedIcon = IconLoader.getIcon("qoder/icons/delete_red.svg", QoderIcons.class);

    public static final Icon ArrowdownEmptyGreyIcon = IconLoader.getIcon("qoder/icons/arrowdown_empty_grey.svg", QoderIcons.class);

    public static final Icon ArrowUpEmptyGreyIcon = IconLoader.getIcon("qoder/icons/arrowup_empty_grey.svg", QoderIcons.class);

    public static final Icon ArrowdownGrey12Icon = IconLoader.getIcon("qoder/icons/arrowdown_grey_12px.svg", QoderIcons.class);

    public static final Icon ArrowdownGrey12DarkIcon = IconLoader.getIcon("qoder/icons/arrowdown_grey_12px_dark.svg", QoderIcons.class);

    public static final Icon ArrowUpGrey12Icon = IconLoader.getIcon("qoder/icons/arrowup_grey_12px.svg", QoderIcons.class);

    public static final Icon ArrowUpGrey12DarkIcon = IconLoader.getIcon("qoder/icons/arrowup_grey_12px_dark.svg", QoderIcons.class);

    public static final Icon ArrowrightEmptyGreyIcon = IconLoader.getIcon("qoder/icons/arrowright_empty_grey.svg", QoderIcons.class);

    public static final Icon ErrorRedIcon = IconLoader.getIcon("qoder/icons/error_red.svg", QoderIcons.class);

    public static final Icon FileGreyIcon = IconLoader.getIcon("qoder/icons/file_grey.svg", QoderIcons.class);

    public static final Icon RefreshGreyIcon = IconLoader.getIcon("qoder/icons/refresh_grey.svg", QoderIcons.class);

    public static final Icon SuccessGreenIcon = IconLoader.getIcon("qoder/icons/success_green.svg", QoderIcons.class);

    public static final Icon ConsoleAskIcon = IconLoader.getIcon("qoder/icons/console_ask.svg", QoderIcons.class);

    /**
     * Unlike the other fields, this icon is not read from a resource. AnimatedIcon.Default is the
     * platform's built-in loading animation, which repaints its frames over time while it is
     * shown.
     */
    public static final Icon StatusBarLoadingIcon = new AnimatedIcon.Default();

    // Login Options Icons
    public static final Icon IndividualBasicLoginIcon = IconLoader.getIcon("qoder/icons/individual_basic.svg", QoderIcons.class);

    /**
     * The login-option icons and the edition icons below follow the same getIcon pattern. The
     * edition set has a disabled and a grey variant for each of three editions, and the caller
     * picks between them.
     */
    public static final Icon  EnterpriseStandardLoginIcon = IconLoader.getIcon("qoder/icons/enterprise_standard.svg", QoderIcons.class);

    public static final Icon EnterpriseDedicatedLoginIcon = IconLoader.getIcon("qoder/icons/enterprise_dedicated.svg", QoderIcons.class);

    // Edition icons
    public static final Icon EditionEnterpriseDedicatedDisabledIcon = IconLoader.getIcon("qoder/icons/edition_enterprise_dedicatedorprivate_disabled_16px.svg", QoderIcons.class);

    /**
     * Disabled and grey variants are separate resources, so switching an edition between enabled
     * and disabled means swapping the field that is used, not changing the icon itself.
     */
    public static final Icon EditionEnterpriseStandardDisabledIcon = IconLoader.getIcon("qoder/icons/edition_enterprise_standard_disabled_16px.svg", QoderIcons.class);

    public static final Icon EditionIndividualDisabledIcon = IconLoader.getIcon("qoder/icons/edition_individual_basic_disabled_16px.svg", QoderIcons.class);

    public static final Icon EditionEnterpriseDedicatedIcon = IconLoader.getIcon("qoder/icons/edition_enterprise_dedicatedorprivate_grey_16px.svg", QoderIcons.class);

    public static final Icon EditionEnterpriseStandardIcon = IconLoader.getIcon("qoder/icons/edition_enterprise_standard_grey_16px.svg", QoderIcons.class);

    public static final Icon EditionIndividualIcon = IconLoader.getIcon("qoder/icons/edition_individual_basic_grey_16px.svg", QoderIcons.class);

    public static final Icon LogoutGreyIcon = IconLoader.getIcon("qoder/icons/logout_grey.svg", QoderIcons.class);

    /**
     * This is the first field loaded with IconLoader.findIcon(String), which returns null when no
     * resource matches the path instead of failing. The field is also non-final, so code elsewhere
     * can reassign it, and readers need to null-check it.
     */
    public static Icon smileIcon = IconLoader.findIcon("qoder/icons/smile_grey.svg");

    public static final Icon SecurityIcon = IconLoader.getIcon("qoder/icons/security_grey.svg", QoderIcons.class);

    public static final Icon ImageGreyIcon = IconLoader.getIcon("qoder/icons/image_grey_16px.svg", QoderIcons.class);

    public static final Icon ImageFailRedIcon = IconLoader.getIcon("qoder/icons/image_fail_red_16px.svg", QoderIcons.class);

    public static final Icon CommitIcon = IconLoader.getIcon("qoder/icons/commit_grey_16px.svg", QoderIcons.class);

    public static final Icon DiffIcon = IconLoader.getIcon("qoder/icons/diff_grey_16px.svg", QoderIcons.class);

    public static final Icon AttentionYellowIcon = IconLoader.getIcon("qoder/icons/attention_yellow.svg", QoderIcons.class);

    public static final Icon AcceptGreen16Icon = IconLoader.getIcon("qoder/icons/accept_green_16px.svg", QoderIcons.class);

    public static final Icon AcceptGreenDark16Icon = IconLoader.getIcon("qoder/icons/accept_green_16px_dark.svg", QoderIcons.class);

    public static final Icon AcceptNoGreen16Icon = IconLoader.getIcon("qoder/icons/accept_no_green_16px.svg", QoderIcons.class);

    public static final Icon AcceptPartGreen16Icon = IconLoader.getIcon("qoder/icons/accept_part_green_16px.svg", QoderIcons.class);

    public static final Icon ErrorRed16Icon = IconLoader.getIcon("qoder/icons/error_red_16px.svg", QoderIcons.class);

    public static final Icon ErrorRed16DarkIcon = IconLoader.getIcon("qoder/icons/error_red_16px_dark.svg", QoderIcons.class);

    public static final Icon PendingGrey16Icon = IconLoader.getIcon("qoder/icons/pending_grey_16px.svg", QoderIcons.class);

    public static final Icon RefreshGrey16Icon = IconLoader.getIcon("qoder/icons/refresh_16px_grey.svg", QoderIcons.class);

    public static final Icon Outdated16Icon = IconLoader.getIcon("qoder/icons/outdated_16px_grey.svg", QoderIcons.class);

    public static final Icon Target16Icon = IconLoader.getIcon("qoder/icons/target_16px_grey.svg", QoderIcons.class);

    /**
     * Loads the same pending_grey_16px.svg resource as PendingGrey16Icon, so the two fields show
     * the same image; changing one path without the other makes them differ.
     */
    public static final Icon PendingGreyIcon = IconLoader.getIcon("qoder/icons/pending_grey_16px.svg", QoderIcons.class);

    public static final Icon TestCompileErrorIcon = IconLoader.getIcon("qoder/icons/test_compile_error_16px.svg", QoderIcons.class);

    public static final Icon TestRunErrorIcon = IconLoader.getIcon("qoder/icons/test_run_error_16px.svg", QoderIcons.class);

    public static final Icon TestRunSuccessIcon = IconLoader.getIcon("qoder/icons/test_run_suc_16px.svg", QoderIcons.class);


    /**
     * This is the last final getIcon field. Every field after it is non-final and loaded with
     * findIcon, so any of them may be null.
     */
    public static final Icon NesReplaceDiffGreyIcon = IconLoader.getIcon("qoder/icons/nes_replace_grey_20px.svg", QoderIcons.class);



    /**
     * Paths in this group start with a slash and name a different folder from the relative icons
     * paths used elsewhere, so these resources come from a separate directory. Moving one of these
     * SVGs means changing its path string here as well.
     */
    public static Icon NextGreyDarkIcon = IconLoader.findIcon("/cosy/icons/next_20px_grey_dark.svg");

    public static Icon NextGreyicon = IconLoader.findIcon("/cosy/icons/next_20px_grey.svg");

    public static Icon PreviousGreyDarkIcon = IconLoader.findIcon("/cosy/icons/pre_20px_grey_dark.svg");

    public static Icon PreviousGreyIcon = IconLoader.findIcon("/cosy/icons/pre_20px_grey.svg");

    public static Icon CircleWarningYellowIcon = IconLoader.findIcon("/cosy/icons/worning_16px_yellow.svg");

    /**
     * Although it sits among the slash-prefixed paths, this one uses the relative folder form, so
     * it resolves like the getIcon resources above.
     */
    public static Icon TerminalIcon = IconLoader.findIcon("qoder/icons/terminal.svg");

    public static Icon TeamDocsGrey16Icon = IconLoader.findIcon("/cosy/icons/teamdocs_grey_16px.svg");

    public static Icon TeamDocsGrey16DarkIcon = IconLoader.findIcon("/cosy/icons/teamdocs_grey_16px_dark.svg");

    public static Icon AliyunGrey20Icon = IconLoader.findIcon("/cosy/icons/aliyun_grey_20px.svg");

    public static Icon AliyunGrey20DarkIcon = IconLoader.findIcon("/cosy/icons/aliyun_grey_20px_dark.svg");

    public static Icon EditionIndividualProGrey20Icon = IconLoader.findIcon("/cosy/icons/edition_individual_pro_grey_20px.svg");

    public static Icon EditionIndividualProGrey20DarkIcon = IconLoader.findIcon("/cosy/icons/edition_individual_pro_grey_20px_dark.svg");

    /**
     * From here on, most icons come as pairs whose second field loads a _dark file. When a
     * resource is renamed, the light field and its dark partner must be updated together, or one
     * of them becomes null.
     */
    public static Icon ListSelectedBlue20Icon = IconLoader.findIcon("qoder/icons/list_selected_blue_20px.svg");

    public static Icon ListSelectedBlue20DarkIcon = IconLoader.findIcon("qoder/icons/list_selected_blue_20px_dark.svg");

    public static Icon SettingGrey16Icon = IconLoader.findIcon("qoder/icons/setting_grey_16px.svg");

    public static Icon ErrorGrey16Icon = IconLoader.findIcon("qoder/icons/error_grey_16px.svg");

    public static Icon AcceptGrey16Icon = IconLoader.findIcon("qoder/icons/accept_grey_16px.svg");

    /**
     * The white and grey 20px pairs that follow differ by colour rather than by theme: tab, next
     * file, check and arrow down. None of them has a _dark file.
     */
    public static Icon TabWhite20Icon = IconLoader.findIcon("qoder/icons/tab_white_20px.svg");

    public static Icon TabGrey20Icon = IconLoader.findIcon("qoder/icons/tab_grey_20px.svg");

    public static Icon NextFileWhite20Icon = IconLoader.findIcon("qoder/icons/next_file_white_20px.svg");

    public static Icon NextFileGrey20Icon = IconLoader.findIcon("qoder/icons/next_file_grey_20px.svg");

    public static Icon CheckWhite20Icon = IconLoader.findIcon("qoder/icons/check_white_20px.svg");

    public static Icon CheckGrey20Icon = IconLoader.findIcon("qoder/icons/check_grey_20px.svg");

    public static Icon ArrowDownWhite20Icon = IconLoader.findIcon("qoder/icons/arrow_down_white_20px.svg");

    public static Icon ArrowDownGrey20Icon = IconLoader.findIcon("qoder/icons/arrow_down_grey_20px.svg");

    public static Icon LinkGreyIcon = IconLoader.findIcon("qoder/icons/link_grey_16px.svg");

    public static Icon RulesGrey16Icon = IconLoader.findIcon("qoder/icons/rules_grey_16px.svg");

    public static Icon RulesGrey16DarkIcon = IconLoader.findIcon("qoder/icons/rules_grey_16px_dark.svg");

    public static Icon StopGrey20Icon = IconLoader.findIcon("qoder/icons/stop_grey_20px.svg");

    public static Icon StopGrey20DarkIcon = IconLoader.findIcon("qoder/icons/stop_grey_20px_dark.svg");

    public static Icon TodoGrey16Icon = IconLoader.findIcon("qoder/icons/todo_grey_16px.svg");

    public static Icon TodoGrey16DarkIcon = IconLoader.findIcon("qoder/icons/todo_grey_16px_dark.svg");

    public static Icon DoingBlue16Icon = IconLoader.findIcon("qoder/icons/doing_blue_16px.svg");

    public static Icon DoingBlue16DarkIcon = IconLoader.findIcon("qoder/icons/doing_blue_16px_dark.svg");

    public static Icon TodolistDoingBlue16Icon = IconLoader.findIcon("qoder/icons/todolist_doing_blue_16px.svg");

    public static Icon TodolistDoingBlue16DarkIcon = IconLoader.findIcon("qoder/icons/todolist_doing_blue_16px_dark.svg");

    public static Icon TodolistDoneGrey16Icon = IconLoader.findIcon("qoder/icons/todolist_done_grey_16px.svg");

    public static Icon TodolistDoneGrey16DarkIcon = IconLoader.findIcon("qoder/icons/todolist_done_grey_16px_dark.svg");

    public static Icon TodolistDoneHoverGrey16Icon = IconLoader.findIcon("qoder/icons/todolist_done_hover_grey_16px.svg");

    public static Icon TodolistDoneHoverGrey16DarkIcon = IconLoader.findIcon("qoder/icons/todolist_done_hover_grey_16px_dark.svg");

    public static Icon TodolistErrorGrey16Icon = IconLoader.findIcon("qoder/icons/todolist_error_grey_16px.svg");

    public static Icon TodolistErrorGrey16DarkIcon = IconLoader.findIcon("qoder/icons/todolist_error_grey_16px_dark.svg");

    public static Icon TodolistErrorHoverGrey16Icon = IconLoader.findIcon("qoder/icons/todolist_error_hover_grey_16px.svg");

    public static Icon TodolistErrorHoverGrey16DarkIcon = IconLoader.findIcon("qoder/icons/todolist_error_hover_grey_16px_dark.svg");

    public static Icon TodolistUndoGrey16Icon = IconLoader.findIcon("qoder/icons/todolist_undo_grey_16px.svg");

    public static Icon TodolistUndoGrey16DarkIcon = IconLoader.findIcon("qoder/icons/todolist_undo_grey_16px_dark.svg");

    public static Icon TodolistCancelGrey16Icon = IconLoader.findIcon("qoder/icons/todolist_cancel_grey_16px.svg");

    public static Icon TodolistCancelGrey16DarkIcon = IconLoader.findIcon("qoder/icons/todolist_cancel_grey_16px_dark.svg");

    public static Icon ExpandGrey16Icon = IconLoader.findIcon("qoder/icons/expand_grey_16px.svg");

    public static Icon ExpandGrey16DarkIcon = IconLoader.findIcon("qoder/icons/expand_grey_16px_dark.svg");

    public static Icon ShrinkGrey16Icon = IconLoader.findIcon("qoder/icons/shrink_grey_16px.svg");

    public static Icon ShrinkGrey16DarkIcon = IconLoader.findIcon("qoder/icons/shrink_grey_16px_dark.svg");

    public static Icon RedoGrey20Icon = IconLoader.findIcon("qoder/icons/redo_grey_20px.svg");

    /**
     * Loads the dark redo resource and pairs with RedoGrey20Icon above.
     */
    public static Icon RodoGrey20DarkIcon = IconLoader.findIcon("qoder/icons/redo_grey_20px_dark.svg");

    public static Icon UndoGrey20Icon = IconLoader.findIcon("qoder/icons/undo_grey_20px.svg");

    public static Icon UndoGrey20DarkIcon = IconLoader.findIcon("qoder/icons/undo_grey_20px_dark.svg");

    public static Icon AddImageGrey20Icon = IconLoader.findIcon("qoder/icons/add_image_grey_20px.svg");

    public static Icon AddImageGrey20DarkIcon = IconLoader.findIcon("qoder/icons/add_image_grey_20px_dark.svg");

    /**
     * The disabled add-image icons are separate resources, not greyed copies made at run time. If
     * either file is missing, its field is null rather than falling back to the enabled icon.
     */
    public static Icon AddImageDisabledGrey20Icon = IconLoader.findIcon("qoder/icons/add_image_disabled_grey_20px.svg");

    public static Icon AddImageDisabledGrey20DarkIcon = IconLoader.findIcon("qoder/icons/add_image_disabled_grey_20px_dark.svg");

    public static Icon Info16YellowIcon = IconLoader.findIcon("qoder/icons/info_16px_yellow.svg");

    public static Icon Info16YellowDarkIcon = IconLoader.findIcon("qoder/icons/info_16px_yellow_dark.svg");

    public static Icon Warning16YellowIcon = IconLoader.findIcon("qoder/icons/warning_16px_yellow.svg");

    public static Icon Warning16YellowDarkIcon = IconLoader.findIcon("qoder/icons/warning_16px_yellow_dark.svg");

    public static Icon Warning16GreyIcon = IconLoader.findIcon("qoder/icons/warning_16px_grey.svg");

    public static Icon Warning16GreyDarkIcon = IconLoader.findIcon("qoder/icons/warning_16px_grey_dark.svg");

    public static Icon Plugin20GreyIcon = IconLoader.findIcon("qoder/icons/plugin_grey_20px.svg");

    public static Icon Plugin20GreyDarkIcon = IconLoader.findIcon("qoder/icons/plugin_grey_20px_dark.svg");

    /**
     * Returns an icon for the image at url, scaled to scaleWidth by scaleHeight. The first call
     * reads it over the network on the calling thread, and later calls take it from
     * remoteIconCache. The cache key is the URL only, so getRemoteIcon(u, 16, 16) followed by
     * getRemoteIcon(u, 32, 32) yields the 16x16 icon both times. Returns null when the read fails
     * or the data is not a decodable image.
     */
    public static Icon getRemoteIcon(String url, int scaleWidth, int scaleHeight) {
        // containsKey followed by get is not atomic. Because entries are never removed and never
        // null, get still returns the stored icon. If two threads miss at once, both download the
        // image and the later put wins.
        if(remoteIconCache.containsKey(url)) {
            return remoteIconCache.get(url);
        }
        try {
            // new URL throws MalformedURLException, a subclass of IOException, so a badly formed
            // string also ends in the catch below. ImageIO.read blocks the calling thread until
            // the whole stream has been read.
            Image image = ImageIO.read(new URL(url));
            // ImageIO.read returns null when no installed reader recognizes the data, for example
            // an SVG response. This result is not cached, so every later call fetches the URL
            // again.
            if (image == null) {
                return null;
            }
            // When both sizes are positive, getScaledInstance ignores the aspect ratio, so a 64x32
            // source asked for at 16x16 is stretched to a square; a negative value for one
            // dimension keeps the ratio instead. A zero for either dimension throws
            // IllegalArgumentException, which this method does not catch.
            Image scaledImage = image.getScaledInstance(scaleWidth, scaleHeight, Image.SCALE_SMOOTH);
            // ImageIcon waits for the image to load through a MediaTracker, so the icon's width
            // and height are known before it is cached.
            Icon icon = new ImageIcon(scaledImage);
            // Only successful results are stored, and this put is the only place the cache grows.
            remoteIconCache.put(url, icon);
            return icon;
        } catch (IOException e) {
            // The failure is logged at warn level with the URL and then swallowed, so the caller
            // receives null and must handle it. Because nothing is cached on failure, the same URL
            // is tried again on the next call.
            LOG.warn("load icon url error:" + url, e);
            return null;
        }
    }
}
