/*
 * Runs the app on the JVM through Robolectric and reports where it ends up. main starts the
 * backend, puts its URL in the mtscashback.backendUrl property, runs Run as one JUnit test and
 * maps the result to the exit status. Run.start seeds preferences from system properties and opens
 * the splash activity. It then drains the main looper and starts each activity the app requests,
 * until none appears for three seconds or a minute passes. The last activity reached is printed
 * with its fragment tree, visible texts and latest toast.
 */
package ru.telvolin.mtscashback.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backendstub.BackendStub;

import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.telvolin.mtscashback.repository.SharedPrefRepository;
import ru.telvolin.mtscashback.ui.activities.SplashScreenActivity;

/**
 * Starts the app in Robolectric from its launcher activity, as a user would, against the backend
 * stand-in, follows the screens it opens and prints the one reached: the activity, its fragments
 * and the texts shown.
 *
 * <p>System properties: {@code launch.token} a saved sign-in token (see stubs/backend/data.json),
 * {@code launch.videoShown=true} a run after the welcome video, {@code launch.link} a dynamic link
 * such as {@code https://app.link/?screen=catalog&category=2}.
 */
public final class Launcher {

  public static void main(String[] args) {
    BackendStub backend = BackendStub.start(0);
    System.setProperty("mtscashback.backendUrl", backend.url());
    // Failures, including exceptions thrown inside the app, are collected in the Result instead of
    // propagating, so the backend is still stopped below.
    Result result = JUnitCore.runClasses(Run.class);
    for (Failure failure : result.getFailures()) {
      System.out.println("The app stopped: " + failure.getTrace());
    }
    backend.stop();
    // The app's HTTP client and media threads would keep the JVM alive.
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @RunWith(RobolectricTestRunner.class)
  public static class Run {

    @Test
    public void start() throws InterruptedException {
      // Preferences are written before the activity is built so the splash screen can read them;
      // Boolean.getBoolean is true only for the value "true", ignoring case.
      SharedPrefRepository prefs = new SharedPrefRepository(RuntimeEnvironment.getApplication());
      if (Boolean.getBoolean("launch.videoShown")) {
        prefs.setVideoWasShown();
      }
      String token = System.getProperty("launch.token");
      if (token != null) {
        prefs.saveAuthToken(token);
      }
      String link = System.getProperty("launch.link");
      Intent intent = link == null ? new Intent() : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
      // setup() takes the activity through create, start and resume and makes it visible, so its
      // first navigation may already be queued when the loop begins.
      Activity screen = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
      System.out.println("Started: " + screen.getClass().getSimpleName());

      // Follows the screens the app opens until none opens for three seconds.
      long quietUntil = System.currentTimeMillis() + 3000;
      // The one-minute cap ends the loop even when screens keep opening: with a new one every two
      // seconds, quietUntil never lapses.
      long deadline = System.currentTimeMillis() + 60000;
      while (System.currentTimeMillis() < deadline && System.currentTimeMillis() < quietUntil) {
        shadowOf(Looper.getMainLooper()).idle();
        // Each call removes and returns the oldest intent started since the previous call, or null
        // when there is none.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
          Thread.sleep(100);
          continue;
        }
        // An intent without a component names no class to build here, so it is only reported and
        // does not reset the quiet period.
        if (next.getComponent() == null) {
          System.out.println("Opened outside the app: " + next.getAction() + " " + next.getData());
          continue;
        }
        // Earlier activities are left as they are; only the newest one is kept for printing.
        screen = start(next);
        System.out.println("Opened: " + screen.getClass().getSimpleName());
        quietUntil = System.currentTimeMillis() + 3000;
      }
      print(screen);
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) {
      // The activity is built with the same intent so its extras and data reach it; a missing
      // class becomes an unchecked exception that fails the run.
      try {
        Class<? extends Activity> type =
            (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
      } catch (ClassNotFoundException e) {
        throw new IllegalStateException(e);
      }
    }

    private static void print(Activity screen) {
      System.out.println("== Screen: " + screen.getClass().getSimpleName());
      if (screen instanceof FragmentActivity) {
        printFragments(((FragmentActivity) screen).getSupportFragmentManager().getFragments(), "  ");
      }
      System.out.println("== Texts shown:");
      printTexts(screen.getWindow().getDecorView());
      if (ShadowToast.getTextOfLatestToast() != null) {
        System.out.println("== Toast: " + ShadowToast.getTextOfLatestToast());
      }
    }

    private static void printFragments(List<Fragment> fragments, String indent) {
      for (Fragment fragment : fragments) {
        if (fragment == null) {
          continue;
        }
        System.out.println(indent + "fragment " + fragment.getClass().getSimpleName());
        printFragments(fragment.getChildFragmentManager().getFragments(), indent + "  ");
      }
    }

    /**
     * Depth-first walk; isShown is false when the view or any ancestor is hidden, so a hidden
     * subtree is skipped whole.
     */
    private static void printTexts(View view) {
      if (!view.isShown()) {
        return;
      }
      if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
        System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
      }
      if (view instanceof ViewGroup) {
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
          printTexts(group.getChildAt(i));
        }
      }
    }
  }
}
