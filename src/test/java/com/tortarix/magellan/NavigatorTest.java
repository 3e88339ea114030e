/*
 * Robolectric tests for a navigator that swaps screen views inside a single activity's container,
 * and for its default transition. Each navigation test calls start(), which clears the static
 * navigator and the shared event log and then sets up a fresh TestActivity. The tests call the
 * navigator, press back, settle the main looper, and check the container's children and the exact
 * order of show and hide calls. The last test runs DefaultTransition directly on views laid out at
 * 1080 by 1920 and reads where they end.
 */
package com.tortarix.magellan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.tortarix.magellan.transitions.DefaultTransition;
import com.tortarix.magellan.transitions.Transition;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigatorTest {

  /**
   * Shared by every TestScreen, which appends "show name" or "hide name" from its callbacks, so a
   * test can assert the exact order across screens; start() empties it.
   */
  static final List<String> events = new ArrayList<>();

  /**
   * A minimal screen that builds a plain BaseScreenView and records its lifecycle calls into
   * events.
   */
  public static class TestScreen extends Screen<BaseScreenView<TestScreen>> {
    final String name;

    TestScreen(String name) {
      this.name = name;
    }

    @Override protected BaseScreenView<TestScreen> createView(Context context) {
      return new BaseScreenView<>(context);
    }

    @Override public void onShow(Context context) {
      events.add("show " + name);
    }

    @Override public void onHide(Context context) {
      events.add("hide " + name);
    }
  }

  public static class TestActivity extends com.tortarix.magellan.support.SingleActivity {
    /**
     * Static, so the same root object is reused by every test and can be read directly from the
     * test methods.
     */
    static final TestScreen root = new TestScreen("root");

    @Override public void onCreate(Bundle savedInstanceState) {
      // The theme is set before super.onCreate so that it is already in place when the superclass
      // sets up the window.
      setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat);
      super.onCreate(savedInstanceState);
      FrameLayout container = new FrameLayout(this);
      // The container must carry this id, because the test looks it up with findViewById and
      // expects the screens' views inside it.
      container.setId(R.id.magellan_container);
      setContentView(container);
    }

    /**
     * Returns a navigator built with the shared root as its root screen.
     */
    @Override public Navigator b() {
      return Navigator.withRoot(root).build();
    }
  }

  private static void settle() {
    // Two seconds of simulated time on the main looper, which is enough for the transitions here
    // to finish: runDefaultTransition relies on its callback having run by then.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
  }

  /** A new navigator (it is static: an activity of another test may have built it already) in a started activity. */
  private static TestActivity start() throws Exception {
    // getDeclaredField throws NoSuchFieldException if SingleActivity has no field of this name,
    // which fails every navigation test.
    java.lang.reflect.Field navigatorField = com.tortarix.magellan.support.SingleActivity.class.getDeclaredField("k_5");
    navigatorField.setAccessible(true);
    navigatorField.set(null, null);
    // Cleared before setup, so the log holds only this activity's calls, starting with "show
    // root".
    events.clear();
    // setup() runs the activity through create, start and resume, so the root screen is already
    // shown on return.
    return Robolectric.buildActivity(TestActivity.class).setup().get();
  }

  @Test
  public void goesToAScreenAndBackToTheRootThenBackLeavesTheActivity() throws Exception {
    TestActivity activity = start();
    Navigator navigator = com.tortarix.magellan.support.SingleActivity.c();
    FrameLayout container = activity.findViewById(R.id.magellan_container);
    // The root's view is in the container right after setup, with no settle needed.
    assertSame(TestActivity.root.getView(), container.getChildAt(0));
    assertTrue(navigator.b());

    TestScreen second = new TestScreen("second");
    navigator.d(second);
    settle();
    assertSame(second, navigator.a());
    assertSame(navigator, second.getNavigator());
    assertEquals(1, container.getChildCount());
    assertSame(second.getView(), container.getChildAt(0));
    // The hidden screen no longer holds a view, so only the incoming view stays in the container.
    assertNull(TestActivity.root.getView());

    // The first back press returns to root instead of finishing the activity.
    activity.onBackPressed();
    settle();
    assertSame(TestActivity.root, navigator.a());
    assertNull(second.getView());
    assertSame(TestActivity.root.getView(), container.getChildAt(0));
    assertEquals(1, container.getChildCount());
    // Each hide comes before the next show: root is hidden before second is shown, and second is
    // hidden before root is shown again.
    assertEquals(List.of("show root", "hide root", "show second", "hide second", "show root"), events);
    assertFalse(activity.isFinishing());

    activity.onBackPressed();
    // With only root left, back finishes the activity at once, with no settle needed.
    assertTrue(activity.isFinishing());
  }

  @Test
  public void anAnimatedGoSlidesTheIncomingViewInFromItsWidthOnceItIsMeasured() throws Exception {
    start();
    // the default transition, noting where it starts the incoming view
    final float[] startX = new float[1];
    com.tortarix.magellan.support.SingleActivity.c().overrideTransition(new Transition() {
      @Override public void a(View from, View to, NavigationType type, Direction direction, Transition.Callback callback) {
        new DefaultTransition().a(from, to, type, direction, callback);
        // Read right after the default transition returns, which gives the incoming view's start
        // position before any animation frame runs.
        startX[0] = to.getTranslationX();
      }
    }).d(new TestScreen("next"));
    settle();
    // If the view were placed at offset 0, as an unmeasured view of width 0 would be, this check
    // would fail.
    assertTrue(startX[0] > 0);
  }

  /** Runs the default transition and returns where "from" and "to" end. */
  private static float[] runDefaultTransition(NavigationType type, Direction direction, boolean[] done) {
    // A new activity is built on each call only to supply a Context for the views.
    Context context = Robolectric.buildActivity(android.app.Activity.class).setup().get();
    View from = new View(context);
    View to = new View(context);
    // layout gives both views a width of 1080 and a height of 1920 without a measure pass, and
    // these are the distances the transition moves them.
    from.layout(0, 0, 1080, 1920);
    to.layout(0, 0, 1080, 1920);
    new DefaultTransition().a(from, to, type, direction, new Transition.Callback() {
      @Override public void a() {
        done[0] = true;
      }
    });
    settle();
    // For GO the horizontal translation is returned; for any other type the vertical one is
    // returned.
    return type == NavigationType.GO
        ? new float[] {from.getTranslationX(), to.getTranslationX()}
        : new float[] {from.getTranslationY(), to.getTranslationY()};
  }

  @Test
  public void theDefaultTransitionMovesByDirection() {
    // The same flag is shared by all four runs, so it is checked only after the first run, because
    // once set it stays true.
    boolean[] done = new boolean[1];
    float[] forward = runDefaultTransition(NavigationType.GO, Direction.FORWARD, done);
    assertTrue(done[0]);
    // GO forward moves the outgoing view left by its full width, to -1080, and brings the incoming
    // view to 0.
    assertEquals(-1080f, forward[0], 0.01);
    assertEquals(0f, forward[1], 0.01);
    float[] backward = runDefaultTransition(NavigationType.GO, Direction.BACKWARD, done);
    assertEquals(1080f, backward[0], 0.01);

    float[] showForward = runDefaultTransition(NavigationType.SHOW, Direction.FORWARD, done);
    // SHOW forward leaves the outgoing view at 0, while SHOW backward moves it down by its full
    // height, to 1920.
    assertEquals(0f, showForward[0], 0.01);
    float[] showBackward = runDefaultTransition(NavigationType.SHOW, Direction.BACKWARD, done);
    assertEquals(1920f, showBackward[0], 0.01);
  }
}
