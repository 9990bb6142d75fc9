/*
 * Holds the plugin's icons as public static fields that are loaded once, when the class is first
 * initialized. UI code reads them directly. Most fields come from findIcon on SVG paths on the
 * classpath, and the two backgrounds are PNGs wrapped in ImageIcon. Many icons exist in pairs, a
 * plain field and a "light" field. The fields are not final, so any caller can replace them. The
 * two collections at the end start empty, and nothing in this class writes to them.
 */
package icons;

import static com.intellij.openapi.util.IconLoader.findIcon;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class CommonIcons {

    /**
     * findIcon returns null rather than throwing when a path is not found, so any of these fields
     * may be null and callers must allow for it.
     */
    public static Icon xIcon = findIcon("/cosy/icons/x.svg");
    public static Icon searchIcon = findIcon("/cosy/icons/search_logo.svg");
    public static Icon lightSearchIcon = findIcon("/cosy/icons/light_search_logo.svg");
    /**
     * In this pair the light-named field reads full_screen.svg and the plain field reads
     * light_full_screen.svg, the reverse of the other pairs.
     */
    public static Icon lightFullScreenIcon = findIcon("/cosy/icons/full_screen.svg");
    public static Icon fullScreenIcon = findIcon("/cosy/icons/light_full_screen.svg");
    public static Icon promptIcon = findIcon("/cosy/icons/star.svg");
    public static Icon lightPromptIcon = findIcon("/cosy/icons/light_star.svg");
    public static Icon lightGithubIcon = findIcon("/cosy/icons/light_github.svg");
    public static Icon githubIcon = findIcon("/cosy/icons/github.svg");
    public static Icon stackOverflowIcon = findIcon("/cosy/icons/stackoverflow.svg");
    public static Icon bubIcon = findIcon("/cosy/icons/bub.svg");
    public static Icon quickIcon = findIcon("/cosy/icons/hotkey_en.svg");
    public static Icon lightQuickIcon = findIcon("/cosy/icons/light_hotkey_en.svg");
    public static Icon welcomeLogoIcon = findIcon("/cosy/icons/logo.svg");
    public static Icon closeFillIcon = findIcon("/cosy/icons/close_fill.svg");
    public static Icon lightCloseFillIcon = findIcon("/cosy/icons/light_close_fill.svg");
    /**
     * A missing PNG is not tolerated the way a missing SVG is. getResource gives null, the
     * ImageIcon URL constructor then throws, and initialization of the whole class fails, so later
     * access raises NoClassDefFoundError.
     */
    public static ImageIcon backgroundImage = new ImageIcon(CommonIcons.class.getResource("/cosy/icons/background.png"));
    public static ImageIcon lightBackgroundImage = new ImageIcon(CommonIcons.class.getResource("/cosy/icons/light_background.png"));
    public static Icon lightDefaultIcon = findIcon("/cosy/icons/light_default_icon.svg");
    public static Icon defaultIcon = findIcon("/cosy/icons/default_icon.svg");
    public static Icon lightAcceptIcon = findIcon("/cosy/icons/light_accept.svg");
    public static Icon acceptIcon = findIcon("/cosy/icons/accept.svg");
    /**
     * Loaded from the /icons tree, not /cosy/icons, as are the grey icons below.
     */
    public static Icon AI = findIcon("/icons/qoderCN/Qoder-line_13.svg");
    public static Icon fileIcon = findIcon("/cosy/icons/file.svg");
    public static Icon lightFileIcon = findIcon("/cosy/icons/light_file.svg");
    public static Icon arrowRightIcon = findIcon("/cosy/icons/arrow_right.svg");
    public static Icon arrowUpIcon = findIcon("/cosy/icons/arrow_up.svg");
    public static Icon arrowDownIcon = findIcon("/cosy/icons/arrow_down.svg");

    public static Icon emptyResultIcon = findIcon("/cosy/icons/empty_result.svg");
    public static Icon lightEmptyResultIcon = findIcon("/cosy/icons/light_empty_result.svg");
    public static Icon returnIcon = findIcon("/cosy/icons/return.svg");
    public static Icon lightReturnIcon = findIcon("/cosy/icons/light_return.svg");
    public static Icon copyIcon = findIcon("/cosy/icons/copy.svg");
    public static Icon copyHoverIcon = findIcon("/cosy/icons/copy_hover.svg");
    public static Icon newLineIcon = findIcon("/cosy/icons/newline.svg");
    public static Icon stopIcon = findIcon("/icons/stop_grey.svg");
    public static Icon infoIcon = findIcon("/icons/info_16px_grey.svg");

    public static Icon codeGreyIcon = findIcon("/icons/code_grey_16px.svg");
    /**
     * The Big fields are the 20px counterparts of the 16px icons just above them.
     */
    public static Icon codeGreyIconBig = findIcon("/icons/code_grey_20px.svg");
    public static Icon previewGreyIcon = findIcon("/icons/preview_grey_16px.svg");
    public static Icon previewGreyIconBig = findIcon("/icons/preview_grey_20px.svg");

    /**
     * The zoomOut fields read the zoom_in files and the zoomIn fields read the zoom_out files.
     */
    public static Icon zoomOutGreyIcon = findIcon("/icons/zoom_in_grey_16px.svg");
    public static Icon zoomOutDisabledGreyIcon = findIcon("/icons/zoom_in_disabled_grey_16px.svg");
    public static Icon zoomInGreyIcon = findIcon("/icons/zoom_out_grey_16px.svg");
    public static Icon zoomInDisabledGreyIcon = findIcon("/icons/zoom_out_disabled_grey_16px.svg");
    public static Icon copyGreyIcon = findIcon("/icons/copy_grey.svg");
    public static Icon errorGreyIcon = findIcon("/icons/error_grey.svg");

    /**
     * These icons come from the amd subfolder of /cosy/icons.
     */
    public static Icon editAsAmdIcon = findIcon("/cosy/icons/amd/edit_as_amd.svg");
    public static Icon saveAsAmdIcon = findIcon("/cosy/icons/amd/save_as_amd.svg");
    public static Icon sendToChatIcon = findIcon("/cosy/icons/amd/send_to_chat.svg");
    public static Icon startNewChatIcon = findIcon("/cosy/icons/amd/start_new_chat.svg");
    public static Icon syncAmdIcon = findIcon("/cosy/icons/amd/sync_amd.svg");
    public static Icon backAndCloseToChatIcon = findIcon("/cosy/icons/amd/back_close_to_chat.svg");
    public static Icon robotGrey16Icon = findIcon("/cosy/icons/robot_grey_16px.svg");
    public static final float SMALL_ICON_DEFAULT_SIZE = 13f;
    /**
     * ConcurrentHashMap allows concurrent reads and writes without outside locking, but it rejects
     * null keys and values, so a null result from findIcon cannot be stored.
     */
    public static final Map<String, Icon> ICON_MAP = new ConcurrentHashMap<>();
    /**
     * CopyOnWriteArraySet copies its backing array on every add or remove, and its iterators see a
     * snapshot, which suits frequent reads and rare writes.
     */
    public static final Set<String> DEFAULT_ICON_SOURCE_SET = new CopyOnWriteArraySet<>();
}
