/*
 * Holds the plugin's icons as static fields and offers one method that downloads, scales and
 * caches an icon from a URL. Bundled icons come from classpath SVG resources through IconLoader in
 * two styles: getIcon, anchored on LingmaIcons.class and held in final fields, and findIcon, which
 * takes only a path and fills non-final fields that can be reassigned. All bundled fields are set
 * in declaration order the first time the class is initialized. Remote icons share one concurrent
 * map keyed by the URL string, so repeat requests for the same URL reuse the first successful
 * result.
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

/**
 * Every member is static, so any use of a field or of getRemoteIcon first runs the static
 * initializers for all icon fields above it.
 */
public class LingmaIcons {
  /**
   * Only getRemoteIcon writes to this logger, when reading a remote image throws.
   */
  private static final Logger LOG = Logger.getInstance(LingmaIcons.class);

  /**
   * Keys are exact URL strings and values are already-scaled icons; the requested width and height
   * are not part of the key, so a later call for the same URL at another size gets the first size
   * back. Failed or undecodable loads are never stored, so they are tried again on each call.
   * Nothing in this class removes entries. ConcurrentHashMap rejects null values, which is why
   * only non-null icons are put.
   */
  private static final Map<String, Icon> remoteIconCache = new ConcurrentHashMap<>();

  /**
   * getIcon resolves the path with this class as the anchor, and the leading slash makes it
   * absolute from the resource root rather than relative to the icons package.
   */
  public final static Icon Logo20Icon = IconLoader.getIcon("/icons/qoderCN/Qoder-line_20.svg", LingmaIcons.class);
  /**
   * Points at the same SVG as QuickLogoIcon, so the two fields show the same image.
   */
  public final static Icon ToolWindowIcon = IconLoader.getIcon("/icons/qoderCN/Qoder-line_13.svg", LingmaIcons.class);
  public final static Icon Tongyi40Icon = IconLoader.getIcon("/icons/qoderCN/qoder_grey_40.svg", LingmaIcons.class);
  public final static Icon LikeIcon = IconLoader.getIcon("/icons/like_grey.svg", LingmaIcons.class);
  public final static Icon UnlikeIcon = IconLoader.getIcon("/icons/unlike_grey.svg", LingmaIcons.class);
  public final static Icon LikeBlueIcon = IconLoader.getIcon("/icons/like_blue_20px.svg", LingmaIcons.class);
  public final static Icon UnlikeBlueIcon = IconLoader.getIcon("/icons/unlike_blue_20px.svg", LingmaIcons.class);
  public final static Icon NewIcon = IconLoader.getIcon("/icons/new_grey.svg", LingmaIcons.class);
  public final static Icon NewBlueIcon = IconLoader.getIcon("/icons/new_blue_20px.svg", LingmaIcons.class);
  public final static Icon ApplyBlueIcon = IconLoader.getIcon("/icons/apply_blue_20px.svg", LingmaIcons.class);
  public final static Icon InsertBlueIcon = IconLoader.getIcon("/icons/insert_blue_20px.svg", LingmaIcons.class);
  public final static Icon DiffBlueIcon = IconLoader.getIcon("/icons/diff_blue_20px.svg", LingmaIcons.class);
  public final static Icon CopyBlueIcon = IconLoader.getIcon("/icons/copy_blue_20px.svg", LingmaIcons.class);
  public final static Icon HistoryIcon = IconLoader.getIcon("/icons/history_20px_grey.svg", LingmaIcons.class);
  public final static Icon HelpIcon = IconLoader.getIcon("/icons/help_20px_grey.svg", LingmaIcons.class);
  public final static Icon FeedbackIcon = IconLoader.getIcon("/icons/feedback_20px_grey.svg", LingmaIcons.class);
  /**
   * This is a static SVG with no animation; StatusBarLoadingIcon further down is the animated
   * spinner.
   */
  public final static Icon LoadingIcon = IconLoader.getIcon("/icons/loading_grey.svg", LingmaIcons.class);

  public final static Icon ArrowdownIcon = IconLoader.getIcon("/icons/arrowdown_grey.svg", LingmaIcons.class);

  public final static Icon TongyiPanelTipsIcon = IconLoader.getIcon("/icons/qoderCN/qoder_panelbackgroud_grey.svg",
      LingmaIcons.class);
  public final static Icon PauseIcon = IconLoader.getIcon("/icons/paused_grey.svg", LingmaIcons.class);
  public final static Icon ContextCompactIcon = IconLoader.getIcon("/icons/compact_grey.svg", LingmaIcons.class);
  public final static Icon OptimizeActiveIcon = IconLoader.getIcon("/icons/optimize_active_grey.svg", LingmaIcons.class);
  public final static Icon OptimizeDisabledIcon = IconLoader.getIcon("/icons/optimize_disabled_grey.svg", LingmaIcons.class);
  public final static Icon SendActiveIcon = IconLoader.getIcon("/icons/send_active_grey.svg", LingmaIcons.class);
  public final static Icon SendDisabledIcon = IconLoader.getIcon("/icons/send_disabled_grey.svg", LingmaIcons.class);
  public final static Icon AcceptIcon = IconLoader.getIcon("/icons/accept.svg", LingmaIcons.class);
  public final static Icon WarningIcon = IconLoader.getIcon("/icons/warning.svg", LingmaIcons.class);

  public final static Icon StatusBarDisabledIcon = IconLoader.getIcon("/icons/qoderCN/Qoder-line_statusbar_disabled.svg",
      LingmaIcons.class);
  public final static Icon StatusBarNoLoggedIcon = IconLoader.getIcon("/icons/qoderCN/Qoder-line_statusbar_nologged.svg",
      LingmaIcons.class);
  /**
   * StatusBarLocalIcon and StatusBarCloudIcon load the same resource, so the status bar looks the
   * same in both states unless a caller swaps in another icon.
   */
  public final static Icon StatusBarLocalIcon = IconLoader.getIcon("/icons/qoderCN/Qoder-line_16.svg", LingmaIcons.class);
  public final static Icon StatusBarCloudIcon = IconLoader.getIcon("/icons/qoderCN/Qoder-line_16.svg", LingmaIcons.class);

  public final static Icon QuickLogoIcon = IconLoader.getIcon("/icons/qoderCN/Qoder-line_13.svg", LingmaIcons.class);
  public final static Icon BgEmptyGreyIcon = IconLoader.getIcon("/icons/bg_empty_grey.svg", LingmaIcons.class);
  public final static Icon DeleteGreyIcon = IconLoader.getIcon("/icons/delete_grey.svg", LingmaIcons.class);
  public final static Icon DeleteGrey16Icon = IconLoader.getIcon("/icons/delete_grey_16px.svg", LingmaIcons.class);
  public final static Icon EditGrey16Icon = IconLoader.getIcon("/icons/edit_grey_16px.svg", LingmaIcons.class);
  public final static Icon DeleteRedIcon = IconLoader.getIcon("/icons/delete_red.svg", LingmaIcons.class);
  public final static Icon ArrowdownEmptyGreyIcon = IconLoader.getIcon("/icons/arrowdown_empty_grey.svg", LingmaIcons.class);
  public final static Icon ArrowUpEmptyGreyIcon = IconLoader.getIcon("/icons/arrowup_empty_grey.svg", LingmaIcons.class);
  public final static Icon ArrowdownGrey12Icon = IconLoader.getIcon("/icons/arrowdown_grey_12px.svg",
      LingmaIcons.class);
  public final static Icon ArrowdownGrey12DarkIcon = IconLoader.getIcon("/icons/arrowdown_grey_12px_dark.svg",
      LingmaIcons.class);
  public final static Icon ArrowUpGrey12Icon = IconLoader.getIcon("/icons/arrowup_grey_12px.svg", LingmaIcons.class);
  public final static Icon ArrowUpGrey12DarkIcon = IconLoader.getIcon("/icons/arrowup_grey_12px_dark.svg",
      LingmaIcons.class);
  public final static Icon ArrowrightEmptyGreyIcon = IconLoader.getIcon("/icons/arrowright_empty_grey.svg",
      LingmaIcons.class);
  public final static Icon ErrorRedIcon = IconLoader.getIcon("/icons/error_red.svg", LingmaIcons.class);
  public final static Icon FileGreyIcon = IconLoader.getIcon("/icons/file_grey.svg", LingmaIcons.class);
  public final static Icon RefreshGreyIcon = IconLoader.getIcon("/icons/refresh_grey.svg", LingmaIcons.class);
  public final static Icon SuccessGreenIcon = IconLoader.getIcon("/icons/success_green.svg", LingmaIcons.class);
  public final static Icon ConsoleAskIcon = IconLoader.getIcon("/icons/qoderCN/console_ask.svg", LingmaIcons.class);

  /**
   * AnimatedIcon.Default is the platform's stock spinner; it needs no resource file and animates
   * on its own when a component repaints it.
   */
  public final static Icon StatusBarLoadingIcon = new AnimatedIcon.Default();

  public final static Icon IndividualBasicLoginIcon = IconLoader.getIcon("/icons/individual_basic.svg", LingmaIcons.class);
  public final static Icon EnterpriseStandardLoginIcon = IconLoader.getIcon("/icons/enterprise_standard.svg",
      LingmaIcons.class);
  public final static Icon EnterpriseDedicatedLoginIcon = IconLoader.getIcon("/icons/enterprise_dedicated.svg",
      LingmaIcons.class);
  public final static Icon EditionEnterpriseDedicatedDisabledIcon = IconLoader.getIcon(
      "/icons/edition_enterprise_dedicatedorprivate_disabled_16px.svg", LingmaIcons.class);
  public final static Icon EditionEnterpriseStandardDisabledIcon = IconLoader.getIcon(
      "/icons/edition_enterprise_standard_disabled_16px.svg", LingmaIcons.class);
  public final static Icon EditionIndividualDisabledIcon = IconLoader.getIcon(
      "/icons/edition_individual_basic_disabled_16px.svg", LingmaIcons.class);
  public final static Icon EditionEnterpriseDedicatedIcon = IconLoader.getIcon(
      "/icons/edition_enterprise_dedicatedorprivate_grey_16px.svg", LingmaIcons.class);
  public final static Icon EditionEnterpriseStandardIcon = IconLoader.getIcon(
      "/icons/edition_enterprise_standard_grey_16px.svg", LingmaIcons.class);
  public final static Icon EditionIndividualIcon = IconLoader.getIcon("/icons/edition_individual_basic_grey_16px.svg",
      LingmaIcons.class);

  public final static Icon LogoutGreyIcon = IconLoader.getIcon("/icons/logout_grey.svg", LingmaIcons.class);
  /**
   * findIcon takes only a path and returns null when the resource cannot be found, so this field
   * and the other findIcon fields may be null and callers must allow for that. Because the field
   * is not final, any code can replace it at runtime.
   */
  public static Icon smileIcon = IconLoader.findIcon("/icons/smile_grey.svg");

  public final static Icon SecurityIcon = IconLoader.getIcon("/icons/security_grey.svg", LingmaIcons.class);
  public final static Icon ImageGreyIcon = IconLoader.getIcon("/icons/image_grey_16px.svg", LingmaIcons.class);
  public final static Icon ImageFailRedIcon = IconLoader.getIcon("/icons/image_fail_red_16px.svg", LingmaIcons.class);
  public final static Icon CommitIcon = IconLoader.getIcon("/icons/commit_grey_16px.svg", LingmaIcons.class);
  public final static Icon DiffIcon = IconLoader.getIcon("/icons/diff_grey_16px.svg", LingmaIcons.class);

  public final static Icon AttentionYellowIcon = IconLoader.getIcon("/icons/attention_yellow.svg", LingmaIcons.class);
  public final static Icon AcceptGreen16Icon = IconLoader.getIcon("/icons/accept_green_16px.svg", LingmaIcons.class);
  public final static Icon AcceptGreenDark16Icon = IconLoader.getIcon("/icons/accept_green_16px_dark.svg",
      LingmaIcons.class);
  public final static Icon AcceptNoGreen16Icon = IconLoader.getIcon("/icons/accept_no_green_16px.svg", LingmaIcons.class);
  public final static Icon AcceptPartGreen16Icon = IconLoader.getIcon("/icons/accept_part_green_16px.svg",
      LingmaIcons.class);
  public final static Icon ErrorRed16Icon = IconLoader.getIcon("/icons/error_red_16px.svg", LingmaIcons.class);
  public final static Icon ErrorRed16DarkIcon = IconLoader.getIcon("/icons/error_red_16px_dark.svg", LingmaIcons.class);
  /**
   * PendingGrey16Icon and PendingGreyIcon below both load pending_grey_16px.svg.
   */
  public final static Icon PendingGrey16Icon = IconLoader.getIcon("/icons/pending_grey_16px.svg", LingmaIcons.class);
  public final static Icon RefreshGrey16Icon = IconLoader.getIcon("/icons/refresh_16px_grey.svg", LingmaIcons.class);
  public final static Icon Outdated16Icon = IconLoader.getIcon("/icons/outdated_16px_grey.svg", LingmaIcons.class);
  public final static Icon Target16Icon = IconLoader.getIcon("/icons/target_16px_grey.svg", LingmaIcons.class);
  public final static Icon PendingGreyIcon = IconLoader.getIcon("/icons/pending_grey_16px.svg", LingmaIcons.class);
  public final static Icon TestCompileErrorIcon = IconLoader.getIcon("/icons/test_compile_error_16px.svg",
      LingmaIcons.class);
  public final static Icon TestRunErrorIcon = IconLoader.getIcon("/icons/test_run_error_16px.svg", LingmaIcons.class);
  public final static Icon TestRunSuccessIcon = IconLoader.getIcon("/icons/test_run_suc_16px.svg", LingmaIcons.class);
  public final static Icon NesReplaceDiffGreyIcon = IconLoader.getIcon("/icons/nes_replace_grey_20px.svg",
      LingmaIcons.class);

  /**
   * This group loads from the /cosy/icons root instead of /icons, so the resources must exist
   * under that separate path for these fields to be non-null.
   */
  public static Icon NextGreyDarkIcon = IconLoader.findIcon("/cosy/icons/next_20px_grey_dark.svg");
  public static Icon NextGreyicon = IconLoader.findIcon("/cosy/icons/next_20px_grey.svg");
  public static Icon PreviousGreyDarkIcon = IconLoader.findIcon("/cosy/icons/pre_20px_grey_dark.svg");
  public static Icon PreviousGreyIcon = IconLoader.findIcon("/cosy/icons/pre_20px_grey.svg");
  /**
   * The path is spelled "worning" and must match the resource file name exactly for the lookup to
   * succeed.
   */
  public static Icon CircleWarningYellowIcon = IconLoader.findIcon("/cosy/icons/worning_16px_yellow.svg");
  public static Icon TerminalIcon = IconLoader.findIcon("/icons/terminal.svg");
  public static Icon TeamDocsGrey16Icon = IconLoader.findIcon("/cosy/icons/teamdocs_grey_16px.svg");
  public static Icon TeamDocsGrey16DarkIcon = IconLoader.findIcon("/cosy/icons/teamdocs_grey_16px_dark.svg");
  public static Icon AliyunGrey20Icon = IconLoader.findIcon("/cosy/icons/aliyun_grey_20px.svg");
  public static Icon AliyunGrey20DarkIcon = IconLoader.findIcon("/cosy/icons/aliyun_grey_20px_dark.svg");
  public static Icon EditionIndividualProGrey20Icon = IconLoader.findIcon("/cosy/icons/edition_individual_pro_grey_20px.svg");
  public static Icon EditionIndividualProGrey20DarkIcon = IconLoader.findIcon("/cosy/icons/edition_individual_pro_grey_20px_dark.svg");
  /**
   * Most findIcon fields from here on come in pairs, a light file and a file with a _dark suffix;
   * the choice between them is left to the code that reads these fields.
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

  /**
   * RedoGrey20Icon and the next field load the light and dark redo files; the next field is
   * spelled RodoGrey20DarkIcon, and callers must use that spelling.
   */
  public static Icon RedoGrey20Icon = IconLoader.findIcon("/icons/redo_grey_20px.svg");
  public static Icon RodoGrey20DarkIcon = IconLoader.findIcon("/icons/redo_grey_20px_dark.svg");
  public static Icon UndoGrey20Icon = IconLoader.findIcon("/icons/undo_grey_20px.svg");
  public static Icon UndoGrey20DarkIcon = IconLoader.findIcon("/icons/undo_grey_20px_dark.svg");

  public static Icon AddImageGrey20Icon = IconLoader.findIcon("/icons/add_image_grey_20px.svg");
  public static Icon AddImageGrey20DarkIcon = IconLoader.findIcon("/icons/add_image_grey_20px_dark.svg");
  /**
   * The disabled variants are separate files rather than icons derived at runtime, so both the
   * enabled and disabled light/dark files must be present.
   */
  public static Icon AddImageDisabledGrey20Icon = IconLoader.findIcon("/icons/add_image_disabled_grey_20px.svg");
  public static Icon AddImageDisabledGrey20DarkIcon = IconLoader.findIcon("/icons/add_image_disabled_grey_20px_dark.svg");

  public static Icon Info16YellowIcon = IconLoader.findIcon("/icons/info_16px_yellow.svg");
  public static Icon Info16YellowDarkIcon = IconLoader.findIcon("/icons/info_16px_yellow_dark.svg");
  public static Icon Warning16YellowIcon = IconLoader.findIcon("/icons/warning_16px_yellow.svg");
  public static Icon Warning16YellowDarkIcon = IconLoader.findIcon("/icons/warning_16px_yellow_dark.svg");
  public static Icon Warning16GreyIcon = IconLoader.findIcon("/icons/warning_16px_grey.svg");
  public static Icon Warning16GreyDarkIcon = IconLoader.findIcon("/icons/warning_16px_grey_dark.svg");

  public static Icon Plugin20GreyIcon = IconLoader.findIcon("/icons/plugin_grey_20px.svg");
  public static Icon Plugin20GreyDarkIcon = IconLoader.findIcon("/icons/plugin_grey_20px_dark.svg");

  /**
   * Unlike the findIcon block above it, this field uses getIcon with the class anchor and is
   * final.
   */
  public final static Icon Usage20GreyIcon = IconLoader.getIcon("/icons/usage_grey_20px.svg", LingmaIcons.class);

  /**
   * Returns an icon built from the image at url scaled to scaleWidth by scaleHeight, or null when
   * the URL is malformed, cannot be read, or holds nothing ImageIO can decode. A hit in the cache
   * returns at once without any network access. For example, a first call for a given URL with 16
   * and 16 downloads and stores a 16x16 icon, and a second call with 32 and 32 returns that same
   * 16x16 icon.
   */
  public static Icon getRemoteIcon(String url, int scaleWidth, int scaleHeight) {
    // Check and store are separate steps, so two threads that miss at the same time both download;
    // the later put replaces the earlier entry, and both callers still get a usable icon.
    if (remoteIconCache.containsKey(url)) {
      return remoteIconCache.get(url);
    }

    try {
      // new URL throws MalformedURLException, a subclass of IOException, so a badly formed URL
      // ends in the same catch block as a failed read. ImageIO.read blocks the calling thread
      // until the whole stream has been read.
      java.awt.Image image = ImageIO.read(new URL(url));
      // ImageIO.read returns null rather than throwing when no registered reader recognizes the
      // format. The null is returned without caching, so the same URL is fetched again on the next
      // call.
      if (image == null) {
        // no image reader could decode the content
        return null;
      } else {
        // getScaledInstance keeps the aspect ratio when one dimension is negative: a 100x50 image
        // with scaleWidth 20 and scaleHeight -1 becomes 20x10. A width or height of zero throws
        // IllegalArgumentException, which this method does not catch, so it reaches the caller.
        Image scaledImage = image.getScaledInstance(scaleWidth, scaleHeight, java.awt.Image.SCALE_SMOOTH);
        Icon icon = new ImageIcon(scaledImage);
        // Only a fully built icon is cached, so a later call for this URL skips the download and
        // the scaling.
        remoteIconCache.put(url, icon);
        return icon;
      }
    } catch (IOException e) {
      // The URL goes into the warning so the failing address can be found in the IDE log. Callers
      // get null here as well, so they cannot tell a read failure from undecodable content by the
      // return value alone.
      LOG.warn("load icon url error:" + url, e);
      return null;
    }
  }
}
