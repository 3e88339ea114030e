package tv.floatleft.flicore.config

/**
 * These are shortcuts to sections of the current config. Each read calls
 * AppConfigHolder.getInstance() again, so nothing is cached here and a replaced instance shows up
 * on the next read.
 */
val getAppInfo: FLIConfigModel.AppInfo
  get() = FLIConfig.AppConfigHolder.getInstance().appInfo2

val getApi: FLIConfigModel.Api
  get() = FLIConfig.AppConfigHolder.getInstance().api

val getVideo: FLIConfigModel.Video
  get() = FLIConfig.AppConfigHolder.getInstance().video

val getNavigation: FLIConfigModel.Navigation
  get() = FLIConfig.AppConfigHolder.getInstance().navigation

val getAds: FLIConfigModel.Ads
  get() =  FLIConfig.AppConfigHolder.getInstance().ads

/**
 * getSettings yields the Analytics section, read from analytics2.
 */
val getSettings: FLIConfigModel.Analytics
  get() =  FLIConfig.AppConfigHolder.getInstance().analytics2

val getAuth: FLIConfigModel.Auth
  get() = FLIConfig.AppConfigHolder.getInstance().auth

val getSnapHelper: FLIConfigModel.SnapHelper
  get() = FLIConfig.AppConfigHolder.getInstance().snapHelper

val getTheme: FLIConfigModel.Theme
  get() = FLIConfig.AppConfigHolder.getInstance().theme

val getGuide: FLIConfigModel.Guide
  get() = FLIConfig.AppConfigHolder.getInstance().guide

val getChromecast: FLIConfigModel.Chromecast
  get() = FLIConfig.AppConfigHolder.getInstance().chromecast

val getSearch: FLIConfigModel.Search
  get() = FLIConfig.AppConfigHolder.getInstance().search

val getUserPreferences: FLIConfigModel.UserPreferences
  get() = FLIConfig.AppConfigHolder.getInstance().userPreferences
