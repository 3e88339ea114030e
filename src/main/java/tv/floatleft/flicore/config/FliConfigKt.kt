/*
 * Top-level shortcuts, each returning one section of the model held by
 * `FLIConfig.AppConfigHolder`. Every call or read asks `getInstance()` again instead of keeping a
 * reference, so results follow whatever instance the holder returns at that moment.
 */
package tv.floatleft.flicore.config

fun getAppInfo(): FLIConfigModel.AppInfo =
  FLIConfig.AppConfigHolder.getInstance().appInfo

fun getApi(): FLIConfigModel.API =
  FLIConfig.AppConfigHolder.getInstance().api

fun getVideo(): FLIConfigModel.Video =
  FLIConfig.AppConfigHolder.getInstance().video

fun getNavigation(): FLIConfigModel.Navigation =
  FLIConfig.AppConfigHolder.getInstance().navigation

fun getAds(): FLIConfigModel.Ads =
  FLIConfig.AppConfigHolder.getInstance().ads

/**
 * getSettings yields the Analytics section, read from analytics.
 */
fun getSettings(): FLIConfigModel.Analytics =
  FLIConfig.AppConfigHolder.getInstance().analytics

fun getAuth(): FLIConfigModel.Auth =
  FLIConfig.AppConfigHolder.getInstance().auth

fun getSnapHelper(): FLIConfigModel.SnapHelper =
  FLIConfig.AppConfigHolder.getInstance().snapHelper

fun getTheme(): FLIConfigModel.Theme =
  FLIConfig.AppConfigHolder.getInstance().theme

fun getGuide(): FLIConfigModel.Guide =
  FLIConfig.AppConfigHolder.getInstance().guide

fun getChromecast(): FLIConfigModel.Chromecast =
  FLIConfig.AppConfigHolder.getInstance().chromecast

fun getSearch(): FLIConfigModel.Search =
  FLIConfig.AppConfigHolder.getInstance().search

fun getUserPreferences(): FLIConfigModel.UserPreferences =
  FLIConfig.AppConfigHolder.getInstance().userPreferences

/**
 * Unlike its siblings this is a property, but its getter still looks up the holder on every read
 * rather than storing the section.
 */
val guideRotation: FLIConfigModel.GuideRotation
  get() = FLIConfig.AppConfigHolder.getInstance().guideRotation
