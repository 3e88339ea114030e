package com.google.android.exoplayer2.k;

import java.util.BitSet;

/**
 * Stand-in for ExoPlayer 2's DefaultTrackSelector (obfuscated k.c): keeps which renderers are
 * disabled and the preferred languages, and tells the player when the disabled set changes so
 * it selects its tracks again.
 */
public final class c {

  /** Stand-in for DefaultTrackSelector.Parameters: the preferred audio and text languages. */
  public static final class Parameters {
    final String preferredAudioLanguage;
    final String preferredTextLanguage;

    Parameters(String preferredAudioLanguage, String preferredTextLanguage) {
      this.preferredAudioLanguage = preferredAudioLanguage;
      this.preferredTextLanguage = preferredTextLanguage;
    }

    /** buildUpon(). */
    public ParametersBuilder a() {
      return new ParametersBuilder(preferredAudioLanguage, preferredTextLanguage);
    }
  }

  /** Stand-in for DefaultTrackSelector.ParametersBuilder. */
  public static final class ParametersBuilder {
    private String preferredAudioLanguage;
    private String preferredTextLanguage;

    ParametersBuilder(String preferredAudioLanguage, String preferredTextLanguage) {
      this.preferredAudioLanguage = preferredAudioLanguage;
      this.preferredTextLanguage = preferredTextLanguage;
    }

    /** Sets the preferred audio language. */
    public ParametersBuilder a(String language) {
      preferredAudioLanguage = language;
      return this;
    }

    /** Sets the preferred text language. */
    public ParametersBuilder b(String language) {
      preferredTextLanguage = language;
      return this;
    }

    /** Clears selection overrides; the stand-in keeps none, so there is nothing to clear. */
    public ParametersBuilder a() {
      return this;
    }

    /** build(). */
    public Parameters b() {
      return new Parameters(preferredAudioLanguage, preferredTextLanguage);
    }
  }

  private final a_2.a_3 trackSelectionFactory;
  private final BitSet disabledRenderers = new BitSet();
  private Parameters parameters = new Parameters(null, null);
  private Runnable invalidationListener;

  public c(a_2.a_3 trackSelectionFactory) {
    this.trackSelectionFactory = trackSelectionFactory;
  }

  /** getParameters(). */
  public Parameters a() {
    return parameters;
  }

  /** setParameters(parameters). */
  public void a(Parameters parameters) {
    this.parameters = parameters;
  }

  /** setRendererDisabled(rendererIndex, disabled). */
  public void a(int rendererIndex, boolean disabled) {
    if (disabledRenderers.get(rendererIndex) != disabled) {
      disabledRenderers.set(rendererIndex, disabled);
      if (invalidationListener != null) {
        invalidationListener.run();
      }
    }
  }

  /** Whether the renderer at this index is disabled. */
  public boolean isRendererDisabled(int rendererIndex) {
    return disabledRenderers.get(rendererIndex);
  }

  /** Called by the player it is bound to: run when the selection must be made again. */
  public void init(Runnable invalidationListener) {
    this.invalidationListener = invalidationListener;
  }
}
