package com.tortarix.magellan;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.tortarix.magellan.transitions.DefaultTransition;
import com.tortarix.magellan.transitions.NoAnimationTransition;
import com.tortarix.magellan.transitions.Transition;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Keeps the back stack of screens and shows the top one in the activity's container
 * (R.id.magellan_container), animating each change with a {@link Transition transition}.
 */
public class Navigator {

  /** The activity the screens are shown in. */
  public Activity a;
  /** The activity's options menu. */
  public Menu b;
  /** The container the screens' views are added to. */
  public ViewGroup c;
  /** Whether the activity is resumed (the activity sets it): a screen shown meanwhile gets onResume, one hidden onPause. */
  public boolean resumed;

  private final Deque<Screen> backStack = new ArrayDeque<>();
  private final List<ScreenLifecycleListener> lifecycleListeners = new ArrayList<>();
  private final Transition defaultTransition = new DefaultTransition();
  private Transition overridingTransition;

  private Navigator(Screen root) {
    push(root);
  }

  public static Builder withRoot(Screen root) {
    return new Builder(root);
  }

  public static final class Builder {

    private final Screen root;

    Builder(Screen root) {
      this.root = root;
    }

    public Navigator build() {
      return new Navigator(root);
    }
  }

  /** Attaches to the activity (its onCreate) and shows the current screen. */
  public void a(Activity activity, Bundle savedInstanceState) {
    a = activity;
    c = (ViewGroup) activity.findViewById(R.id.magellan_container);
    showCurrentScreen(Direction.FORWARD, NavigationType.NO_ANIM);
  }

  /** Whether the navigator is attached to this activity. */
  public boolean a(Activity activity) {
    return a == activity;
  }

  /** The screen stack lives on in this (static) navigator, so nothing goes into the bundle. */
  public void a(Bundle outState) {
  }

  public void a(Menu menu) {
    b = menu;
  }

  public void b(Menu menu) {
    b = menu;
  }

  /** The current screen. */
  public Screen a() {
    return backStack.peek();
  }

  /** Whether the current screen is the root. */
  public boolean b() {
    return backStack.size() <= 1;
  }

  /** Goes back one screen, unless at the root. */
  public void c() {
    if (!b()) {
      navigate(Direction.BACKWARD, NavigationType.GO, new Runnable() {
        @Override public void run() {
          backStack.pop();
        }
      });
    }
  }

  /** Goes to the screen. */
  public void d(final Screen screen) {
    navigate(Direction.FORWARD, NavigationType.GO, new Runnable() {
      @Override public void run() {
        push(screen);
      }
    });
  }

  /** Shows the screen over the current one. */
  public void b(final Screen screen) {
    navigate(Direction.FORWARD, NavigationType.SHOW, new Runnable() {
      @Override public void run() {
        push(screen);
      }
    });
  }

  /** Hides the screen shown with {@link #b(Screen)}. */
  public void e(final Screen screen) {
    if (backStack.peek() != screen) {
      backStack.remove(screen);
      return;
    }
    navigate(Direction.BACKWARD, NavigationType.SHOW, new Runnable() {
      @Override public void run() {
        backStack.pop();
      }
    });
  }

  /** Goes back to the root screen. */
  public void a(NavigationType navigationType) {
    navigate(Direction.BACKWARD, navigationType, new Runnable() {
      @Override public void run() {
        while (backStack.size() > 1) {
          backStack.pop();
        }
      }
    });
  }

  public void a(ScreenLifecycleListener listener) {
    lifecycleListeners.add(listener);
  }

  public void removeLifecycleListener(ScreenLifecycleListener listener) {
    lifecycleListeners.remove(listener);
  }

  /** Hides the current screen and removes its view (the activity is going away). */
  public View d() {
    Screen current = backStack.peek();
    View view = current.getView();
    if (view != null) {
      current.onHide(a);
      c.removeView(view);
      current.dropView();
    }
    return view;
  }

  /** The next navigation uses this transition instead of the default one. */
  public Navigator overrideTransition(Transition transition) {
    overridingTransition = transition;
    return this;
  }

  private void push(Screen screen) {
    screen.setNavigator(this);
    backStack.push(screen);
  }

  private void navigate(final Direction direction, final NavigationType navigationType, Runnable change) {
    Screen from = backStack.peek();
    if (a == null) {
      change.run();
      return;
    }
    final View fromView = from.getView();
    if (fromView != null) {
      if (resumed) {
        from.onPause(a);
      }
      from.onHide(a);
      from.dropView();
    }
    change.run();
    final View toView = showCurrentScreen(direction, navigationType);
    final Transition transition = navigationType == NavigationType.NO_ANIM ? new NoAnimationTransition()
        : overridingTransition != null ? overridingTransition : defaultTransition;
    overridingTransition = null;
    if (fromView == null || fromView == toView) {
      return;
    }
    // The transition reads the incoming view's size, so it starts once that view is measured.
    whenMeasured(toView, new Runnable() {
      @Override public void run() {
        transition.a(fromView, toView, navigationType, direction, new Transition.Callback() {
          @Override public void a() {
            c.removeView(fromView);
          }
        });
      }
    });
  }

  private static void whenMeasured(final View view, final Runnable then) {
    if (view.getWidth() > 0 && view.getHeight() > 0) {
      then.run();
      return;
    }
    view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
      @Override public boolean onPreDraw() {
        view.getViewTreeObserver().removeOnPreDrawListener(this);
        then.run();
        return true;
      }
    });
  }

  private View showCurrentScreen(Direction direction, NavigationType navigationType) {
    Screen screen = backStack.peek();
    View view = screen.getView();
    if (view == null) {
      view = screen.createViewFor(a);
      c.addView(view, direction == Direction.FORWARD ? c.getChildCount() : 0);
      screen.onShow(a);
      if (resumed) {
        screen.onResume(a);
      }
    }
    for (ScreenLifecycleListener listener : lifecycleListeners) {
      listener.a(screen);
    }
    if (a instanceof NavigationListener) {
      ((NavigationListener) a).onNavigate(new ActionBarConfig(screen.shouldShowActionBar(),
          navigationType != NavigationType.NO_ANIM && screen.shouldAnimateActionBar()));
    }
    return view;
  }
}
