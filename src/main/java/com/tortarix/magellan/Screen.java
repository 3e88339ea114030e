package com.tortarix.magellan;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * One screen of the app: the navigator creates its view when it is shown and drops it when it is
 * hidden; the screen itself lives as long as it is on the navigator's back stack.
 */
public abstract class Screen<V extends ViewGroup & ScreenView> {

  private Activity activity;
  private V view;
  /** The hierarchy state of the view last dropped, restored onto the view built next. */
  private SparseArray<Parcelable> viewState;
  private Navigator navigator;

  /** Builds the screen's view; called each time the screen is shown. */
  protected abstract V createView(Context context);

  public void onShow(Context context) {
  }

  public void onHide(Context context) {
  }

  public void onResume(Context context) {
  }

  public void onPause(Context context) {
  }

  /** Returns true when the screen consumed the back press. */
  public boolean handleBack() {
    return false;
  }

  public boolean shouldShowActionBar() {
    return true;
  }

  public boolean shouldAnimateActionBar() {
    return true;
  }

  public final Activity getActivity() {
    return activity;
  }

  public final V getView() {
    return view;
  }

  public final Navigator getNavigator() {
    return navigator;
  }

  final void setNavigator(Navigator navigator) {
    this.navigator = navigator;
  }

  @SuppressWarnings("unchecked")
  final V createViewFor(Activity activity) {
    this.activity = activity;
    view = createView(activity);
    view.setScreen(this);
    if (viewState != null) {
      view.restoreHierarchyState(viewState);
    }
    return view;
  }

  final void dropView() {
    viewState = new SparseArray<>();
    view.saveHierarchyState(viewState);
    view = null;
  }
}
