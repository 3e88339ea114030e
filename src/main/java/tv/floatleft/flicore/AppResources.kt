/*
 * Gives R's resource ids stable names, grouped by resource type into nested objects, so code reads
 * them as, for example, AppResources.Id.title or AppResources.Layout.home_view instead of reaching
 * into R directly. Each member is a const val copied from the matching R field, so it compiles
 * only while that R field is a compile-time constant, and a renamed or deleted resource breaks the
 * build at this object. Every value is an int id, not the resource itself: callers still resolve
 * it through Resources, a LayoutInflater or findViewById. The nested objects share no state and
 * need no call order.
 */
package tv.floatleft.flicore

/**
 * The app's resource ids under the names the code reads them by; each value is R's id.
 */
object AppResources {
    /**
     * Animation ids from R.anim; they are loaded with AnimationUtils.loadAnimation or handed to a
     * transition, not used as durations or flags.
     */
    object Anim {
        const val fade_out = R.anim.fade_out
    }

    /**
     * Color resource ids, not ARGB values: resolve them with ContextCompat.getColor or
     * Resources.getColor before giving them to a setter that takes a color. Passed straight to
     * such a setter, the id's own int would be drawn as the color.
     */
    object ColorRes {
        const val lsg_background = R.color.lsg_background
        const val normal_season = R.color.normal_season
        const val selected_season = R.color.selected_season
    }

    /**
     * Dimension ids; Resources.getDimension or getDimensionPixelSize turns each into pixels for
     * the device's density, so the same id can give different pixel counts on different screens.
     */
    object Dimen {
        const val featured_cell_ratio = R.dimen.featured_cell_ratio
        const val featured_item_height = R.dimen.featured_item_height
        const val featured_item_width = R.dimen.featured_item_width
        const val featured_row_bottom_margin = R.dimen.featured_row_bottom_margin
        const val live_row_bottom_margin = R.dimen.live_row_bottom_margin
        const val live_row_height = R.dimen.live_row_height
        const val nav_menu_item_height = R.dimen.nav_menu_item_height
        const val row_bottom_margin = R.dimen.row_bottom_margin
        const val row_height = R.dimen.row_height
        const val screen_overlay_horiz_margin = R.dimen.screen_overlay_horiz_margin
        const val screen_overlay_vert_margin = R.dimen.screen_overlay_vert_margin
    }

    /**
     * Drawable ids are split over Drawable, Drawable2 and DrawableRes. The split only changes the
     * name a caller writes; all three read from R.drawable.
     */
    object Drawable {
        const val toolbar_background = R.drawable.toolbar_background
    }

    /**
     * more_caret here and more_caret in DrawableRes are copies of the same R.drawable.more_caret,
     * so both names load the same image. Renaming that resource means changing both lines.
     */
    object Drawable2 {
        const val icon_closed_captioning_active = R.drawable.icon_closed_captioning_active
        const val icon_closed_captioning_default = R.drawable.icon_closed_captioning_default
        const val more_caret = R.drawable.more_caret
        const val pinned_background = R.drawable.pinned_background
        const val unpinned_background = R.drawable.unpinned_background
    }

    object DrawableRes {
        const val less = R.drawable.less
        const val more_caret = R.drawable.more_caret
    }

    /**
     * View ids from R.id. findViewById with one of them returns null when the inflated layout
     * holds no view with that id, so a caller must look a view up in the layout that contains it.
     */
    object Id {
        const val activation_code = R.id.activation_code
        const val app_info_build_txt = R.id.app_info_build_txt
        const val app_info_footer = R.id.app_info_footer
        const val app_info_footer_text = R.id.app_info_footer_text
        const val app_info_release_date_txt = R.id.app_info_release_date_txt
        const val authAppLogo = R.id.authAppLogo
        const val close_button = R.id.close_button
        const val content_list_view = R.id.content_list_view
        const val description_txt = R.id.description_txt
        const val details = R.id.details
        const val expand_btn = R.id.expand_btn
        const val expandedListDescription = R.id.expandedListDescription
        const val favoritesList = R.id.favoritesList
        const val footer_separator = R.id.footer_separator
        const val group_indicator = R.id.group_indicator
        const val inputField = R.id.inputField
        const val linkActBtn = R.id.linkActBtn
        const val listSubtitle = R.id.listSubtitle
        const val listTitle = R.id.listTitle
        const val lock = R.id.lock
        const val main_layout = R.id.main_layout
        const val newCodeBtn = R.id.newCodeBtn
        const val on_now_container = R.id.on_now_container
        const val on_now_label = R.id.on_now_label
        const val on_now_time_label = R.id.on_now_time_label
        const val overlayDialogMessage = R.id.overlayDialogMessage
        const val overlayDialogNegativeButton = R.id.overlayDialogNegativeButton
        const val overlayDialogPositiveButton = R.id.overlayDialogPositiveButton
        const val overlayDialogTitle = R.id.overlayDialogTitle
        const val overlayRoot = R.id.overlayRoot
        const val password_input = R.id.password_input
        const val progressBar = R.id.progressBar
        const val purchase_subscription_buttons_layout = R.id.purchase_subscription_buttons_layout
        const val purchase_subscriptions_description = R.id.purchase_subscriptions_description
        const val renewBtn = R.id.renewBtn
        const val restoreBtn = R.id.restoreBtn
        const val rowList = R.id.rowList
        const val season_content = R.id.season_content
        const val season_label = R.id.season_label
        const val season_scroll_view = R.id.season_scroll_view
        const val season_top_line = R.id.season_top_line
        const val signInBtn = R.id.signInBtn
        const val signInLayout = R.id.signInLayout
        const val signOutBtn = R.id.signOutBtn
        const val signOutLayout = R.id.signOutLayout
        const val signed_in_label = R.id.signed_in_label
        const val springboard_container = R.id.springboard_container
        const val subscribeBtn = R.id.subscribeBtn
        const val subscribe_footer_line = R.id.subscribe_footer_line
        const val subscription_button = R.id.subscription_button
        const val thumbnail = R.id.thumbnail
        const val thumbnail_container = R.id.thumbnail_container
        const val time_label = R.id.time_label
        const val title = R.id.title
        const val title_image = R.id.title_image
        const val title_txt = R.id.title_txt
        const val toolbar = R.id.toolbar
        const val trailer_button = R.id.trailer_button
        const val unsubscribe_action = R.id.unsubscribe_action
        const val username_input = R.id.username_input
        const val webview = R.id.webview
    }

    /**
     * Integer resource ids, not the integers themselves: Resources.getInteger gives the value
     * stored under each. Passing an id where a typeface style is expected would use the id's large
     * int, not the stored value.
     */
    object IntegerRes {
        const val lsg_on_now_typeface_style = R.integer.lsg_on_now_typeface_style
        const val lsg_series_title_typeface_style = R.integer.lsg_series_title_typeface_style
        const val normal_season_typeface_style = R.integer.normal_season_typeface_style
        const val selected_season_typeface_style = R.integer.selected_season_typeface_style
        const val series_title_typeface_style = R.integer.series_title_typeface_style
    }

    /**
     * Layout ids, inflated with LayoutInflater.inflate; the Id members above are the views these
     * layouts are expected to contain.
     */
    object Layout {
        const val account_view = R.layout.account_view
        const val app_info_view = R.layout.app_info_view
        const val confirm_dialog = R.layout.confirm_dialog
        const val device_linking = R.layout.device_linking
        const val error_dialog = R.layout.error_dialog
        const val favorites_view = R.layout.favorites_view
        const val home_view = R.layout.home_view
        const val iap_view = R.layout.iap_view
        const val lsg_view = R.layout.lsg_view
        const val lsg_view_group = R.layout.lsg_view_group
        const val lsg_view_item = R.layout.lsg_view_item
        const val movie_overlay = R.layout.movie_overlay
        const val purchase_subscription_button_view = R.layout.purchase_subscription_button_view
        const val purchase_subscriptions_view = R.layout.purchase_subscriptions_view
        const val series_overlay = R.layout.series_overlay
        const val series_springboard_description = R.layout.series_springboard_description
        const val series_springboard_episode_cell = R.layout.series_springboard_episode_cell
        const val series_springboard_season_cell = R.layout.series_springboard_season_cell
        const val series_springboard_season_list = R.layout.series_springboard_season_list
        const val series_springboard_thumbnail = R.layout.series_springboard_thumbnail
        const val series_springboard_title = R.layout.series_springboard_title
        const val series_springboard_view = R.layout.series_springboard_view
        const val subscribe_view = R.layout.subscribe_view
        const val text_input_dialog = R.layout.text_input_dialog
        const val tubechannel_view = R.layout.tubechannel_view
        const val tve_view = R.layout.tve_view
        const val user_channel_item = R.layout.user_channel_item
        const val vertical_item = R.layout.vertical_item
    }

    /**
     * String resource ids; Resources.getString or Context.getString gives the text in the device's
     * locale. Strings that take arguments are filled with the getString overload that takes format
     * arguments.
     */
    object StringRes {
        const val cancel = R.string.cancel
        const val content = R.string.content
        const val content_error_msg = R.string.content_error_msg
        const val content_error_title = R.string.content_error_title
        const val content_locked_msg = R.string.content_locked_msg
        const val content_locked_title = R.string.content_locked_title
        const val error_ok = R.string.error_ok
        const val error_retry = R.string.error_retry
        const val favorites = R.string.favorites
        const val grid = R.string.grid
        const val iap_paywall_description_text = R.string.iap_paywall_description_text
        const val info = R.string.info
        const val maximize = R.string.maximize
        const val minimize = R.string.minimize
        const val network_error_msg = R.string.network_error_msg
        const val network_error_title = R.string.network_error_title
        const val purchase_subscription_button_text = R.string.purchase_subscription_button_text
        const val purchase_subscription_button_text_price = R.string.purchase_subscription_button_text_price
        const val remove = R.string.remove
        const val remove_favorite_dialog_msg = R.string.remove_favorite_dialog_msg
        const val remove_favorites_error = R.string.remove_favorites_error
        const val remove_favorites_success = R.string.remove_favorites_success
        const val resume_cancel = R.string.resume_cancel
        const val resume_confirm = R.string.resume_confirm
        const val resume_text = R.string.resume_text
        const val resume_title = R.string.resume_title
        const val second_grid_title = R.string.second_grid_title
        const val service_error_msg = R.string.service_error_msg
        const val service_error_title = R.string.service_error_title
        const val settings = R.string.settings
        const val sign_out_msg = R.string.sign_out_msg
        const val subscriptions = R.string.subscriptions
        const val subtitle_description = R.string.subtitle_description
        const val tve_signout_confirm_text = R.string.tve_signout_confirm_text
        const val tve_signout_text = R.string.tve_signout_text
        const val unsubscribed_from_channel = R.string.unsubscribed_from_channel
        const val unsubscribed_from_channel_error = R.string.unsubscribed_from_channel_error
        const val video_error_msg = R.string.video_error_msg
        const val video_error_title = R.string.video_error_title
    }

    /**
     * Unlike the other groups, this object's name is lowercase, so callers write
     * AppResources.font.default_font. The font is loaded from the id with ResourcesCompat.getFont.
     */
    object font {
        const val default_font = R.font.default_font
    }
}
