/*
 * Shows a movie's springboard details and forwards user actions to a MoviePresenter assigned after
 * construction. The presenter fills the view through showMovie, showTrailer and showExtras.
 * Buttons and SocialMenu delegate callbacks call back into it, and these calls do nothing while
 * presenter is null. When FLIConfig enables social features, extra views are revealed and wired;
 * otherwise showMovie fills a plain details line. Flagging content overlays an InputDialog on this
 * layout.
 */
package tv.floatleft.flicore.ui.movie.view

import android.content.Context
import android.graphics.Color
import android.text.method.ScrollingMovementMethod
import android.text.util.Linkify
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.koushikdutta.ion.Ion
import tv.floatleft.flicore.R
import tv.floatleft.flicore.config.FLIConfig
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.ui.info.formatSubtitle
import tv.floatleft.flicore.ui.info.progressWidth
import tv.floatleft.flicore.ui.custom.dialog.overlay.InputDialog
import tv.floatleft.flicore.ui.springboard.movie.presenter.MoviePresenter
import tv.floatleft.flicore.ui.springboard.movie.view.MovieView
import tv.floatleft.flicore.info.LayoutSizes

class MovieContentView @JvmOverloads constructor(ctx: Context,
                                                 attrs: AttributeSet? = null,
                                                 defStyleAttr: Int = 0)
  : RelativeLayout(ctx, attrs, defStyleAttr), SocialMenuDelegate, MovieView {
  override var presenter: MoviePresenter? = null


  init {
    View.inflate(ctx, R.layout.movie_content_view, this)
    findViewById<View>(R.id.play_btn).setOnClickListener { presenter?.showContent() }
    // The trailer button asks the presenter for the next content; showMovie makes it visible only
    // for content that has a parent.
    findViewById<View>(R.id.trailer_btn).setOnClickListener { presenter?.loadNextContent() }
    // Social views and the menu delegate are set up here only when social features are on; the
    // like, dislike and menu-toggle listeners are attached later, in showMovie.
    if (FLIConfig.getInstance().socialFeatures) {
      findViewById<View>(R.id.socialLayout).visibility = View.VISIBLE
      findViewById<View>(R.id.favorite_state).visibility = View.VISIBLE
      (findViewById<View>(R.id.menu) as SocialMenu).delegate = this
      findViewById<View>(R.id.favorite_state).setOnClickListener { presenter?.toggleChannelNotification() }
    }
    (findViewById<View>(R.id.description_txt) as TextView).movementMethod = ScrollingMovementMethod()
    // The thumbnail height is rescaled with the springboard cell ratio only when the computed item
    // size is positive. The existing params object is changed in place, so the new height applies
    // when the view is laid out.
    if(LayoutSizes.computeItemSize(context) > 0) {
      val scaledImage = findViewById<View>(R.id.thumbnail_img) as ImageView
      val params = scaledImage.layoutParams
      params.height = LayoutSizes.computeItemSize(context, ratioRes = R.dimen.springboard_cell_ratio)
    }
  }

  /**
   *
   * SocialMenuDelegate
   */
  override fun onItemSelected(item: Video) {}

  override fun onItemUpdated(favorite: Video) {}

  internal companion object

  /**
   * Attached to likeCount in showMovie, as the dislike and toggle handlers below are to their
   * views, only in social mode.
   */
  private fun onLikeClicked() {
    presenter?.addFavorite()
  }

  private fun onDislikeClicked() {
    presenter?.removeFavorite()
  }

  private fun onSocialMenuToggled() {
    (findViewById<View>(R.id.menu)as SocialMenu).toggle()
  }

  override fun onSubscribe() {
    presenter?.subscribeToChannel()
  }

  override fun onFavorites() {
    presenter?.toggleChannelNotification()
  }

  /**
   * canFlag is true only when the presenter reports a logged-in user; a null presenter also yields
   * false, and then navigateToAccount is a no-op too.
   */
  override fun onFlagContent() {

    var canFlag = presenter?.isLoggedIn() ?: false

    when(canFlag){
      true -> {

        val inputDialog = InputDialog(context)
        val dialogBuilder = inputDialog
            .setTitle(context.resources.getString(R.string.flag_content))
            .setMessage(context.resources.getString(R.string.flag_content_msg))
            .setPositiveText(context.resources.getString(R.string.confirm))
            .setNegativeText(context.resources.getString(R.string.cancel))

        // Blank or whitespace-only input leaves the dialog open and reports nothing; otherwise the
        // keyboard is hidden, the overlay removed, and the untrimmed text passed to reportContent.
        dialogBuilder.positiveButtonAction = {
          if (!(inputDialog.findViewById<View>(R.id.inputField) as EditText).text.isBlank()) {
            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow((inputDialog.findViewById<View>(R.id.inputField) as EditText).windowToken, 0)
            removeView(inputDialog)
            presenter?.reportContent((inputDialog.findViewById<View>(R.id.inputField) as EditText).text.toString())
          }
        }
        dialogBuilder.negativeButtonAction = { removeView(inputDialog) }
        // Match-parent params make the dialog, added as the last child, cover the whole view.
        inputDialog.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        addView(inputDialog)
      }
      false -> {
        presenter?.navigateToAccount()
      }
    }

  }


  override fun showMovie(content: Video) {
    (findViewById<View>(R.id.title_txt) as TextView).text = content.title
    (findViewById<View>(R.id.description_txt) as TextView).text = content.description
    Ion.with(findViewById<View>(R.id.thumbnail_img) as ImageView).load(content.springboardPoster)

    // Runs after the description text is set, since Linkify marks web URLs in the text already
    // present.
    Linkify.addLinks(findViewById<View>(R.id.description_txt) as TextView, Linkify.WEB_URLS)

    if (content.parent != null)
      findViewById<View>(R.id.trailer_btn).visibility = View.VISIBLE

    updateHairlineWidth(content)
    // In social mode the click listeners are attached anew on each showMovie call; otherwise
    // details_txt receives the formatted subtitle.
    if (FLIConfig.getInstance().socialFeatures) {
      (findViewById<View>(R.id.likeCount) as TextView)
          .setOnClickListener {
            onLikeClicked()
          }

      (findViewById<View>(R.id.dislikeCount) as TextView)
          .setOnClickListener {
            onDislikeClicked()
          }
      (findViewById<View>(R.id.socialMenuToggle) as ImageView)
          .setOnClickListener{
            onSocialMenuToggled()
          }

    } else {

      (findViewById<View>(R.id.details_txt) as TextView).text = formatSubtitle(content)
    }
  }

  override fun showExtras(data: Map<String, String>) {
    // getValue throws when "channelColor" is missing; a value Color cannot parse leaves the title
    // color unchanged.
    parseColor(data.getValue("channelColor"))?.let {
      (findViewById<View>(R.id.title_txt) as TextView).setTextColor(it)
    }
  }

  override fun showTrailer(content: Video) {
    updateHairlineWidth(content)
    // With social features off, only the hairline width is updated.
    if (FLIConfig.getInstance().socialFeatures) {

      // trimMargin strips text up to each "|" and drops a blank first or last line. With source
      // name "A" the result is "A" and then the subtitle on a second line; with no source the
      // empty first line is dropped, leaving just the subtitle.
      val details = """${content.playbackState?.source?.name ?: ""}
              |${formatSubtitle(content)}
          """.trimMargin();
      (findViewById<View>(R.id.social_details_txt) as TextView).text = details

      (findViewById<View>(R.id.category) as TextView).text = content.category.title
      (findViewById<View>(R.id.viewCount) as TextView).text = "${content.playbackState?.startTime ?: "-"} Views"
      (findViewById<View>(R.id.likeCount) as TextView).text = "${content.playbackState?.endTime ?: "-"}"
      (findViewById<View>(R.id.dislikeCount) as TextView).text = "${content.playbackState?.duration ?: "-"}"

      // A null playbackState counts as not paused and shows the default favorite icon.
      if (content.playbackState?.isPaused ?: false) {
        (findViewById<View>(R.id.favorite_state) as ImageView).setImageResource(R.drawable.icon_favorite_active)
      } else {
        (findViewById<View>(R.id.favorite_state) as ImageView).setImageResource(R.drawable.icon_favorite_default)
      }

      // Skipped when playbackState is null, so menu labels and thumb icons keep whatever the
      // layout or an earlier call set.
      content.playbackState?.let {
        val menu = (findViewById<View>(R.id.menu) as SocialMenu)

        if (it.hasDuration) {
          menu.findViewById<View>(R.id.subscribe).let {
            (it as TextView).text = menu.resources.getString(R.string.unsubscribe_action)
          }
        } else {
          menu.findViewById<View>(R.id.subscribe).let {
            (it as TextView).text = menu.resources.getString(R.string.subscribe_action)
          }
        }

        if (it.isPaused) {
          menu.findViewById<View>(R.id.favorites).let {
            (it as TextView).text = menu.context.getString(R.string.remove_from_favorites)
          }
        } else {
          menu.findViewById<View>(R.id.favorites).let {
            (it as TextView).text = menu.context.getString(R.string.add_to_favorites)
          }
        }


        // hasStart and hasEnd choose between the filled and outline thumb icons: the up icon sits
        // to the right of likeCount, the down icon to the left of dislikeCount.
        if (it.hasStart) {
          (findViewById<View>(R.id.likeCount) as TextView)
              .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_thumbed_up, 0)
        } else {
          (findViewById<View>(R.id.likeCount) as TextView)
              .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_thumb_up, 0)
        }

        if (it.hasEnd) {
          (findViewById<View>(R.id.dislikeCount) as TextView)
              .setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_thumbed_down, 0, 0, 0)
        } else {
          (findViewById<View>(R.id.dislikeCount) as TextView)
              .setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_thumb_down, 0, 0, 0)
        }
      }


    }
  }


  /*
   * Non Delegate
   */
  private fun updateHairlineWidth(video: Video) {
    // The width is 0 until the hairline has been measured, so calls made before layout change
    // nothing. Otherwise its width is pinned to the measured value and the optional progress bar
    // is sized from it.
    if (findViewById<View>(R.id.hairline).width > 0) {
      findViewById<View>(R.id.hairline).layoutParams.width = findViewById<View>(R.id.hairline).width
      findViewById<View>(R.id.progressBar)?.layoutParams?.width = progressWidth(findViewById<View>(R.id.hairline), video)
    }
  }

  /**
   * Returns null instead of throwing for any string Color.parseColor rejects.
   */
  private fun parseColor(string: String): Int? {
    return try {
      Color.parseColor(string)
    } catch (e: Exception) {
      null
    }
  }
}
