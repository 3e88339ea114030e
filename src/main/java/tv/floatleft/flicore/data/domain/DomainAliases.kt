package tv.floatleft.flicore.data.domain

/** Names under which callers reach the domain classes. */
typealias MediaItem = Video
typealias Series = Show
typealias ContentItem = Content
typealias DeepLink = PlaybackRequest
typealias ITveRepository = MvpdProviderRepository
