/*
 * String constants used by other code: slash-separated paths that name a screen or fragment, and
 * bare keys with no leading slash that name values passed to that screen. The class cannot be
 * instantiated and has only static final fields.
 */
package com.melvivan.utman.constant;

public class ARouteMap {
    /**
     * The constructor throws, so even a reflective call that gets past the private access cannot
     * produce an instance.
     */
    private ARouteMap() {
        throw new RuntimeException("ARouteMap can not construct");
    }

    /**
     * The only path naming a fragment rather than an activity.
     */
    public static final String FRAGMENT_UPGRADE = "/ui/fragment/upgrade";

    /**
     * Unlike the other activity paths, it has no "/activity" segment.
     */
    public static final String ATY_MAIN = "/ui/main";
    public static final String ACTIVITY_USER_INFO = "/ui/activity/user_info";
    public static final String ACTIVITY_WAITING = "/ui/activity/waiting";
    public static final String ACTIVITY_LOGIN = "/ui/activity/login";
    public static final String ACTIVITY_SETTING_GAME_MODEL = "/ui/activity/setting_game_model";
    /**
     * The OAD and OAD_USB paths sit under "/ui/dev", not "/ui/activity".
     */
    public static final String ACTIVITY_OAD = "/ui/dev/fw_writing";
    public static final String ACTIVITY_OAD_USB = "/ui/dev/fw_writing_usb";
    public static final String ACTIVITY_OAD_LIST = "/ui/activity/oad_list";

    public static final String ATY_ABOUT = "/ui/activity/about";
    public static final String ATY_CONFIG = "/ui/activity/config";
    public static final String ATY_FLASH_LOG = "/ui/activity/flashlog";
    public static final String ATY_SETTING = "/ui/activity/setting";
    public static final String ATY_DEVICE_INFO = "/ui/activity/device_info";
    public static final String ATY_UPGRADE = "/ui/activity/upgrade";
    public static final String ATY_HOUSE_BEGIN = "/ui/activity/housebegin";
    /**
     * No leading slash, so this is a value key paired with ATY_HOUSE_BEGIN, not a path. The same
     * holds for the other non-path constants below.
     */
    public static final String ATY_HOUSE_BEGIN_DEVICE = "house_begin_device";
    public static final String ATY_TUTORIAL = "/ui/activity/tutorial";
    public static final String ATY_TUTORIAL_PKG = "tutorial_pkg";
    public static final String ATY_QUESTION = "/ui/activity/question";
    public static final String ATY_QUESTION_EXTRA_ACTION = "question_extra_action";
    public static final String ATY_LOGIN_PAGE = "login_page";
    public static final String ATY_F_QUESTION = "/ui/activity/fquestion";
    public static final String ATY_CHOOSE_XIAOY = "/ui/activity/choose_xiaoy";
    public static final String ATY_LOADING = "/ui/activity/loading";
    public static final String ATY_LOADING_EXTRA_PKGNAME = "loading_game_pkg_name";
    public static final String ATY_LOADING_EXTRA_NAME = "loading_game_name";
    public static final String ATY_WEB = "/ui/activity/web";
    public static final String ATY_WEB_EXTRA_URL = "web_extra_url";
    public static final String ATY_WEB_EXTRA_TITLE = "web_extra_title";

    /**
     * The only path under "/drag"; EXTRA_PARAMS and EXTRA_LAST_USE belong to it, as their
     * "config_select" prefix shows.
     */
    public static final String ATY_CONFIG_SELECT = "/drag/config_select";
    public static final String ATY_CONNECTING = "/ui/activity/connecting";
    public static final String EXTRA_PARAMS = "config_select_params";
    public static final String EXTRA_LAST_USE = "config_select_last_use";

}
