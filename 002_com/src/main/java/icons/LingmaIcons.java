/*
 * Gathers the plugin's icons as static fields, each built once when the class is first
 * initialized. Most come from SVG resources on the classpath, and one comes from the platform's
 * animated loader. Fields created with IconLoader.getIcon are final and anchored to this class for
 * resource lookup, while those from IconLoader.findIcon are plain mutable statics resolved from
 * the path alone. Many icons come in light and dark pairs that differ only by a _dark suffix in
 * the resource path, and this class does not pick between them. The only method downloads an image
 * from a URL, scales it and keeps the result in a shared concurrent map keyed by that URL, so
 * later calls skip the network.
 */
package icons;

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

public class LingmaIcons {
    /**
     * Used only by getRemoteIcon, to record a URL whose image could not be fetched or parsed,
     * together with the exception.
     */
    private static final Logger LOG = Logger.getInstance(LingmaIcons.class);

    /**
     * Shared by all threads calling getRemoteIcon, and ConcurrentHashMap lets lookups and inserts
     * run without external locking. The key is the URL string alone, so the first successful width
     * and height for a URL fix the cached icon, and later calls with other sizes get that same
     * icon back. Failed loads are never stored, and nothing in this class removes entries, so the
     * map grows with each distinct URL loaded. A null URL makes containsKey throw
     * NullPointerException, since this map type rejects null keys.
     */
    private static final Map<String, Icon> remoteIconCache = new ConcurrentHashMap<>();

    /**
     * The leading slash makes the path absolute from the classpath root, and passing this class
     * tells IconLoader which class loader to search, so the SVG has to be visible to this class's
     * class loader.
     */
    public static final Icon Logo20Icon = IconLoader.getIcon("/icons/tongyi_logo_20.svg", LingmaIcons.class);
    public static final Icon ToolWindowIcon = IconLoader.getIcon("/icons/tongyi_toolwindow.svg", LingmaIcons.class);
    public static final Icon Tongyi40Icon = IconLoader.getIcon("/icons/tongyi_grey_40.svg", LingmaIcons.class);
    public static final Icon LikeIcon = IconLoader.getIcon("/icons/like_grey.svg", LingmaIcons.class);
    public static final Icon UnlikeIcon = IconLoader.getIcon("/icons/unlike_grey.svg", LingmaIcons.class);
    public static final Icon LikeBlueIcon = IconLoader.getIcon("/icons/like_blue_20px.svg", LingmaIcons.class);
    public static final Icon UnlikeBlueIcon = IconLoader.getIcon("/icons/unlike_blue_20px.svg", LingmaIcons.class);
    public static final Icon NewIcon = IconLoader.getIcon("/icons/new_grey.svg", LingmaIcons.class);
    public static final Icon NewBlueIcon = IconLoader.getIcon("/icons/new_blue_20px.svg", LingmaIcons.class);
    public static final Icon ApplyBlueIcon = IconLoader.getIcon("/icons/apply_blue_20px.svg", LingmaIcons.class);
    public static final Icon InsertBlueIcon = IconLoader.getIcon("/icons/insert_blue_20px.svg", LingmaIcons.class);
    public static final Icon DiffBlueIcon = IconLoader.getIcon("/icons/diff_blue_20px.svg", LingmaIcons.class);
    public static final Icon CopyBlueIcon = IconLoader.getIcon("/icons/copy_blue_20px.svg", LingmaIcons.class);
    public static final Icon HistoryIcon = IconLoader.getIcon("/icons/history_20px_grey.svg", LingmaIcons.class);
    public static final Icon HelpIcon = IconLoader.getIcon("/icons/help_20px_grey.svg", LingmaIcons.class);
    public static final Icon FeedbackIcon = IconLoader.getIcon("/icons/feedback_20px_grey.svg", LingmaIcons.class);
    public static final Icon LoadingIcon = IconLoader.getIcon("/icons/loading_grey.svg", LingmaIcons.class);
    public static final Icon ArrowdownIcon = IconLoader.getIcon("/icons/arrowdown_grey.svg", LingmaIcons.class);
    public static final Icon TongyiPanelTipsIcon = IconLoader.getIcon("/icons/tongyi_panelbackgroud_grey.svg", LingmaIcons.class);
    public static final Icon PauseIcon = IconLoader.getIcon("/icons/paused_grey.svg", LingmaIcons.class);
    public static final Icon SendActiveIcon = IconLoader.getIcon("/icons/send_active_grey.svg", LingmaIcons.class);
    public static final Icon SendDisabledIcon = IconLoader.getIcon("/icons/send_disabled_grey.svg", LingmaIcons.class);
    public static final Icon AcceptIcon = IconLoader.getIcon("/icons/accept.svg", LingmaIcons.class);
    public static final Icon WarningIcon = IconLoader.getIcon("/icons/warning.svg", LingmaIcons.class);
    public static final Icon StatusBarDisabledIcon = IconLoader.getIcon("/icons/tongyi_statusbar_disabled.svg", LingmaIcons.class);
    public static final Icon StatusBarNoLoggedIcon = IconLoader.getIcon("/icons/tongyi_statusbar_nologged.svg", LingmaIcons.class);
    public static final Icon StatusBarLocalIcon = IconLoader.getIcon("/icons/tongyi_statusbar_local.svg", LingmaIcons.class);
    public static final Icon StatusBarCloudIcon = IconLoader.getIcon("/icons/tongyi_statusbar_purple.svg", LingmaIcons.class);
    public static final Icon QuickLogoIcon = IconLoader.getIcon("/icons/tongyi_quick_grey.svg", LingmaIcons.class);

    public static final Icon BgEmptyGreyIcon = IconLoader.getIcon("/icons/bg_empty_grey.svg", LingmaIcons.class);
    public static final Icon DeleteGreyIcon = IconLoader.getIcon("/icons/delete_grey.svg", LingmaIcons.class);
    public static final Icon DeleteGrey16Icon = IconLoader.getIcon("/icons/delete_grey_16px.svg", LingmaIcons.class);
    public static final Icon EditGrey16Icon = IconLoader.getIcon("/icons/edit_grey_16px.svg", LingmaIcons.class);
    public static final Icon DeleteRedIcon = IconLoader.getIcon("/icons/delete_red.svg", LingmaIcons.class);
    public static final Icon ArrowdownEmptyGreyIcon = IconLoader.getIcon("/icons/arrowdown_empty_grey.svg", LingmaIcons.class);
    public static final Icon ArrowUpEmptyGreyIcon = IconLoader.getIcon("/icons/arrowup_empty_grey.svg", LingmaIcons.class);
    public static final Icon ArrowdownGrey12Icon = IconLoader.getIcon("/icons/arrowdown_grey_12px.svg", LingmaIcons.class);
    public static final Icon ArrowdownGrey12DarkIcon = IconLoader.getIcon("/icons/arrowdown_grey_12px_dark.svg", LingmaIcons.class);
    public static final Icon ArrowUpGrey12Icon = IconLoader.getIcon("/icons/arrowup_grey_12px.svg", LingmaIcons.class);
    public static final Icon ArrowUpGrey12DarkIcon = IconLoader.getIcon("/icons/arrowup_grey_12px_dark.svg", LingmaIcons.class);
    public static final Icon ArrowrightEmptyGreyIcon = IconLoader.getIcon("/icons/arrowright_empty_grey.svg", LingmaIcons.class);
    public static final Icon ErrorRedIcon = IconLoader.getIcon("/icons/error_red.svg", LingmaIcons.class);
    public static final Icon FileGreyIcon = IconLoader.getIcon("/icons/file_grey.svg", LingmaIcons.class);
    public static final Icon RefreshGreyIcon = IconLoader.getIcon("/icons/refresh_grey.svg", LingmaIcons.class);
    public static final Icon SuccessGreenIcon = IconLoader.getIcon("/icons/success_green.svg", LingmaIcons.class);

    public static final Icon ConsoleAskIcon = IconLoader.getIcon("/icons/console_ask.svg", LingmaIcons.class);
    /**
     * Unlike the file-backed fields, this is the platform's built-in animated spinner, which
     * repaints itself over time and so needs no resource path.
     */
    public static final Icon StatusBarLoadingIcon = new AnimatedIcon.Default();

    public static final Icon IndividualBasicLoginIcon = IconLoader.getIcon("/icons/individual_basic.svg", LingmaIcons.class);
    public static final Icon EnterpriseStandardLoginIcon = IconLoader.getIcon("/icons/enterprise_standard.svg", LingmaIcons.class);
    public static final Icon EnterpriseDedicatedLoginIcon = IconLoader.getIcon("/icons/enterprise_dedicated.svg", LingmaIcons.class);

    public static final Icon EditionEnterpriseDedicatedDisabledIcon = IconLoader.getIcon("/icons/edition_enterprise_dedicatedorprivate_disabled_16px.svg", LingmaIcons.class);
    public static final Icon EditionEnterpriseStandardDisabledIcon = IconLoader.getIcon("/icons/edition_enterprise_standard_disabled_16px.svg", LingmaIcons.class);
    public static final Icon EditionIndividualDisabledIcon = IconLoader.getIcon("/icons/edition_individual_basic_disabled_16px.svg", LingmaIcons.class);

    public static final Icon EditionEnterpriseDedicatedIcon = IconLoader.getIcon("/icons/edition_enterprise_dedicatedorprivate_grey_16px.svg", LingmaIcons.class);
    public static final Icon EditionEnterpriseStandardIcon = IconLoader.getIcon("/icons/edition_enterprise_standard_grey_16px.svg", LingmaIcons.class);
    public static final Icon EditionIndividualIcon = IconLoader.getIcon("/icons/edition_individual_basic_grey_16px.svg", LingmaIcons.class);

    public static final Icon LogoutGreyIcon = IconLoader.getIcon("/icons/logout_grey.svg", LingmaIcons.class);

    /**
     * findIcon is given only a path, with no anchor class, and returns null rather than an icon
     * when nothing is found there, so users of this field should allow for null. The field is also
     * not final and can be replaced at run time.
     */
    public static Icon smileIcon = IconLoader.findIcon("/icons/smile_grey.svg");
    public static final Icon SecurityIcon = IconLoader.getIcon("/icons/security_grey.svg", LingmaIcons.class);

    public static final Icon ImageGreyIcon = IconLoader.getIcon("/icons/image_grey_16px.svg", LingmaIcons.class);
    public static final Icon ImageFailRedIcon = IconLoader.getIcon("/icons/image_fail_red_16px.svg", LingmaIcons.class);
    public static final Icon CommitIcon = IconLoader.getIcon("/icons/commit_grey_16px.svg", LingmaIcons.class);
    public static final Icon DiffIcon = IconLoader.getIcon("/icons/diff_grey_16px.svg", LingmaIcons.class);
    public static final Icon AttentionYellowIcon = IconLoader.getIcon("/icons/attention_yellow.svg", LingmaIcons.class);


    public static final Icon AcceptGreen16Icon = IconLoader.getIcon("/icons/accept_green_16px.svg", LingmaIcons.class);
    public static final Icon AcceptGreenDark16Icon = IconLoader.getIcon("/icons/accept_green_16px_dark.svg", LingmaIcons.class);

    public static final Icon AcceptNoGreen16Icon = IconLoader.getIcon("/icons/accept_no_green_16px.svg", LingmaIcons.class);

    public static final Icon AcceptPartGreen16Icon = IconLoader.getIcon("/icons/accept_part_green_16px.svg", LingmaIcons.class);

    public static final Icon ErrorRed16Icon = IconLoader.getIcon("/icons/error_red_16px.svg", LingmaIcons.class);
    public static final Icon ErrorRed16DarkIcon = IconLoader.getIcon("/icons/error_red_16px_dark.svg", LingmaIcons.class);
    public static final Icon PendingGrey16Icon = IconLoader.getIcon("/icons/pending_grey_16px.svg", LingmaIcons.class);
    public static final Icon RefreshGrey16Icon = IconLoader.getIcon("/icons/refresh_16px_grey.svg", LingmaIcons.class);
    public static final Icon Outdated16Icon = IconLoader.getIcon("/icons/outdated_16px_grey.svg", LingmaIcons.class);
    public static final Icon Target16Icon = IconLoader.getIcon("/icons/target_16px_grey.svg", LingmaIcons.class);
    /**
     * Loads the same pending_grey_16px.svg resource as PendingGrey16Icon, so the two fields show
     * the same image under two names.
     */
    public static final Icon PendingGreyIcon = IconLoader.getIcon("/icons/pending_grey_16px.svg", LingmaIcons.class);

    public static final Icon TestCompileErrorIcon = IconLoader.getIcon("/icons/test_compile_error_16px.svg", LingmaIcons.class);
    public static final Icon TestRunErrorIcon = IconLoader.getIcon("/icons/test_run_error_16px.svg", LingmaIcons.class);
    public static final Icon TestRunSuccessIcon = IconLoader.getIcon("/icons/test_run_suc_16px.svg", LingmaIcons.class);

    /**
     * The last field loaded through getIcon with an anchor class; every field below it uses
     * findIcon with a bare path and so may hold null.
     */
    public static final Icon NesReplaceDiffGreyIcon = IconLoader.getIcon("/icons/nes_replace_grey_20px.svg", LingmaIcons.class);
    // CHECKSTYLE.OFF: AbbreviationAsWordInName
    public static Icon NextGreyDarkIcon = IconLoader.findIcon("/cosy/icons/next_20px_grey_dark.svg");
    /**
     * These paths sit under /cosy/icons instead of /icons, so the matching SVGs have to be
     * packaged in that separate resource directory for findIcon to locate them.
     */
    public static Icon NextGreyicon = IconLoader.findIcon("/cosy/icons/next_20px_grey.svg");

    public static Icon PreviousGreyDarkIcon = IconLoader.findIcon("/cosy/icons/pre_20px_grey_dark.svg");
    public static Icon PreviousGreyIcon = IconLoader.findIcon("/cosy/icons/pre_20px_grey.svg");

    public static Icon CircleWarningYellowIcon = IconLoader.findIcon("/cosy/icons/worning_16px_yellow.svg");
    public static Icon TerminalIcon = IconLoader.findIcon("/icons/terminal.svg");

    public static Icon TeamDocsGrey16Icon = IconLoader.findIcon("/cosy/icons/teamdocs_grey_16px.svg");
    public static Icon TeamDocsGrey16DarkIcon = IconLoader.findIcon("/cosy/icons/teamdocs_grey_16px_dark.svg");

    public static Icon AliyunGrey20Icon = IconLoader.findIcon("/cosy/icons/aliyun_grey_20px.svg");
    public static Icon AliyunGrey20DarkIcon = IconLoader.findIcon("/cosy/icons/aliyun_grey_20px_dark.svg");
    public static Icon EditionIndividualProGrey20Icon = IconLoader.findIcon("/cosy/icons/edition_individual_pro_grey_20px.svg");
    public static Icon EditionIndividualProGrey20DarkIcon = IconLoader.findIcon("/cosy/icons/edition_individual_pro_grey_20px_dark.svg");
    /**
     * From here the paths return to the /icons directory while still loading through findIcon, so
     * these fields share its nullable result.
     */
    public static Icon ListSelectedBlue20Icon = IconLoader.findIcon("/icons/list_selected_blue_20px.svg");
    public static Icon ListSelectedBlue20DarkIcon = IconLoader.findIcon("/icons/list_selected_blue_20px_dark.svg");

    public static Icon SettingGrey16Icon = IconLoader.findIcon("/icons/setting_grey_16px.svg");
    public static Icon ErrorGrey16Icon = IconLoader.findIcon("/icons/error_grey_16px.svg");
    public static Icon AcceptGrey16Icon = IconLoader.findIcon("/icons/accept_grey_16px.svg");
    public static Icon TabWhite20Icon = IconLoader.findIcon("/icons/tab_white_20px.svg");
    public static Icon TabGrey20Icon = IconLoader.findIcon("/icons/tab_grey_20px.svg");

    public static Icon NextFileWhite20Icon = IconLoader.findIcon("/icons/next_file_white_20px.svg");
    public static Icon NextFileGrey20Icon = IconLoader.findIcon("/icons/next_file_grey_20px.svg");
    public static Icon CheckWhite20Icon = IconLoader.findIcon("/icons/check_white_20px.svg");
    public static Icon CheckGrey20Icon = IconLoader.findIcon("/icons/check_grey_20px.svg");
    public static Icon ArrowDownWhite20Icon = IconLoader.findIcon("/icons/arrow_down_white_20px.svg");
    public static Icon ArrowDownGrey20Icon = IconLoader.findIcon("/icons/arrow_down_grey_20px.svg");

    public static Icon LinkGreyIcon = IconLoader.findIcon("/icons/link_grey_16px.svg");
    public static Icon RulesGrey16Icon = IconLoader.findIcon("/icons/rules_grey_16px.svg");
    public static Icon RulesGrey16DarkIcon = IconLoader.findIcon("/icons/rules_grey_16px_dark.svg");

    public static Icon StopGrey20Icon = IconLoader.findIcon("/icons/stop_grey_20px.svg");
    public static Icon StopGrey20DarkIcon = IconLoader.findIcon("/icons/stop_grey_20px_dark.svg");

    public static Icon TodoGrey16Icon = IconLoader.findIcon("/icons/todo_grey_16px.svg");
    public static Icon TodoGrey16DarkIcon = IconLoader.findIcon("/icons/todo_grey_16px_dark.svg");

    public static Icon DoingBlue16Icon = IconLoader.findIcon("/icons/doing_blue_16px.svg");
    public static Icon DoingBlue16DarkIcon = IconLoader.findIcon("/icons/doing_blue_16px_dark.svg");

    /**
     * Each state from doing to cancel, plus the hover forms of done and error, is loaded twice
     * here: once from the light file and once from its _dark twin.
     */
    public static Icon TodolistDoingBlue16Icon = IconLoader.findIcon("/icons/todolist_doing_blue_16px.svg");
    public static Icon TodolistDoingBlue16DarkIcon = IconLoader.findIcon("/icons/todolist_doing_blue_16px_dark.svg");
    public static Icon TodolistDoneGrey16Icon = IconLoader.findIcon("/icons/todolist_done_grey_16px.svg");
    public static Icon TodolistDoneGrey16DarkIcon = IconLoader.findIcon("/icons/todolist_done_grey_16px_dark.svg");
    public static Icon TodolistDoneHoverGrey16Icon = IconLoader.findIcon("/icons/todolist_done_hover_grey_16px.svg");
    public static Icon TodolistDoneHoverGrey16DarkIcon = IconLoader.findIcon("/icons/todolist_done_hover_grey_16px_dark.svg");
    public static Icon TodolistErrorGrey16Icon = IconLoader.findIcon("/icons/todolist_error_grey_16px.svg");
    public static Icon TodolistErrorGrey16DarkIcon = IconLoader.findIcon("/icons/todolist_error_grey_16px_dark.svg");
    public static Icon TodolistErrorHoverGrey16Icon = IconLoader.findIcon("/icons/todolist_error_hover_grey_16px.svg");
    public static Icon TodolistErrorHoverGrey16DarkIcon = IconLoader.findIcon("/icons/todolist_error_hover_grey_16px_dark.svg");
    public static Icon TodolistUndoGrey16Icon = IconLoader.findIcon("/icons/todolist_undo_grey_16px.svg");
    public static Icon TodolistUndoGrey16DarkIcon = IconLoader.findIcon("/icons/todolist_undo_grey_16px_dark.svg");
    public static Icon TodolistCancelGrey16Icon = IconLoader.findIcon("/icons/todolist_cancel_grey_16px.svg");
    public static Icon TodolistCancelGrey16DarkIcon = IconLoader.findIcon("/icons/todolist_cancel_grey_16px_dark.svg");

    public static Icon ExpandGrey16Icon = IconLoader.findIcon("/icons/expand_grey_16px.svg");
    public static Icon ExpandGrey16DarkIcon = IconLoader.findIcon("/icons/expand_grey_16px_dark.svg");
    public static Icon ShrinkGrey16Icon = IconLoader.findIcon("/icons/shrink_grey_16px.svg");
    public static Icon ShrinkGrey16DarkIcon = IconLoader.findIcon("/icons/shrink_grey_16px_dark.svg");

    public static Icon RedoGrey20Icon = IconLoader.findIcon("/icons/redo_grey_20px.svg");
    public static Icon RodoGrey20DarkIcon = IconLoader.findIcon("/icons/redo_grey_20px_dark.svg");

    public static Icon UndoGrey20Icon = IconLoader.findIcon("/icons/undo_grey_20px.svg");
    public static Icon UndoGrey20DarkIcon = IconLoader.findIcon("/icons/undo_grey_20px_dark.svg");

    public static Icon AddImageGrey20Icon = IconLoader.findIcon("/icons/add_image_grey_20px.svg");
    public static Icon AddImageGrey20DarkIcon = IconLoader.findIcon("/icons/add_image_grey_20px_dark.svg");
    public static Icon AddImageDisabledGrey20Icon = IconLoader.findIcon("/icons/add_image_disabled_grey_20px.svg");
    public static Icon AddImageDisabledGrey20DarkIcon = IconLoader.findIcon("/icons/add_image_disabled_grey_20px_dark.svg");

    public static Icon Info16YellowIcon = IconLoader.findIcon("/icons/info_16px_yellow.svg");
    public static Icon Info16YellowDarkIcon = IconLoader.findIcon("/icons/info_16px_yellow_dark.svg");

    public static Icon Warning16YellowIcon = IconLoader.findIcon("/icons/warning_16px_yellow.svg");
    public static Icon Warning16YellowDarkIcon = IconLoader.findIcon("/icons/warning_16px_yellow_dark.svg");

    public static Icon Warning16GreyIcon = IconLoader.findIcon("/icons/warning_16px_grey.svg");
    public static Icon Warning16GreyDarkIcon = IconLoader.findIcon("/icons/warning_16px_grey_dark.svg");

    // CHECKSTYLE.ON: AbbreviationAsWordInName

    public static Icon Plugin20GreyIcon = IconLoader.findIcon("/icons/plugin_grey_20px.svg");
    /**
     * Paired with Plugin20GreyIcon. Like the other findIcon fields, it is resolved once when the
     * class loads and stays null if the resource is absent.
     */
    public static Icon Plugin20GreyDarkIcon = IconLoader.findIcon("/icons/plugin_grey_20px_dark.svg");

    /**
     * Returns an icon for the image at url, scaled to scaleWidth by scaleHeight, or null when the
     * image cannot be read. The download and decoding happen on the calling thread and block it,
     * so a first call for a URL costs a network round trip while later calls return the cached
     * icon at once. For example, a 64 by 48 image requested at 32 by -1 comes back 32 by 24,
     * because getScaledInstance keeps the aspect ratio when one dimension is negative.
     */
    public static Icon getRemoteIcon(String url, int scaleWidth, int scaleHeight) {
        // Two lookups are used, not one. Between them another thread could only add the same key,
        // never remove it, since nothing here deletes entries, so get never misses after a true
        // containsKey. Two threads that both miss will each download the image, and the later put
        // replaces the earlier icon.
        if (remoteIconCache.containsKey(url)) {
            return remoteIconCache.get(url);
        }
        try {
            // new URL throws MalformedURLException for a bad string, which is a subclass of
            // IOException and so lands in the catch below. ImageIO.read opens the stream, decodes
            // it with whichever image reader recognizes the format, and closes the stream
            // afterwards.
            Image image = ImageIO.read(new URL(url));
            // ImageIO.read gives null, not an exception, when no installed reader understands the
            // bytes. That case returns null without logging or caching, so the next call for the
            // same URL tries the download again.
            if (image == null) {
                return null;
            }
            // SCALE_SMOOTH favours quality over speed. A width or height of zero makes
            // getScaledInstance throw IllegalArgumentException, which is not caught here and
            // reaches the caller, and nothing is cached.
            Image scaledImage = image.getScaledInstance(scaleWidth, scaleHeight, Image.SCALE_SMOOTH);
            // ImageIcon waits for the scaled image to finish producing its pixels before
            // returning, so the icon is ready to paint once cached.
            Icon icon = new ImageIcon(scaledImage);
            // Only a fully built icon reaches the cache, so every stored value is non-null and
            // sized by the first successful call for this URL.
            remoteIconCache.put(url, icon);
            return icon;
        } catch (IOException e) {
            // Network failures, unreadable streams and malformed URLs all end here. They are
            // logged as a warning with the URL and not cached, so a later call retries.
            LOG.warn("load icon url error:" + url, e);
            return null;
        }
    }
}
