package ru.telvolin.mtscashback;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backendstub.BackendStub;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ru.telvolin.mtscashback.repository.SharedPrefRepository;
import ru.telvolin.mtscashback.ui.activities.SplashScreenActivity;

/**
 * Base of the tests that run the app against the backend stand-in: the stand-in, a saved sign-in,
 * the start from the launcher activity and waiting for what the app does on other threads.
 */
public abstract class AppTest {
  protected static BackendStub backend;

  @BeforeClass
  public static void startBackend() {
    backend = BackendStub.start(0);
    System.setProperty("mtscashback.backendUrl", backend.url());
  }

  @AfterClass
  public static void stopBackend() {
    backend.stop();
  }

  /** A user who has seen the welcome video and is signed in with the stand-in's token. */
  protected static void signIn(String token) {
    SharedPrefRepository prefs = new SharedPrefRepository(RuntimeEnvironment.getApplication());
    prefs.setVideoWasShown();
    prefs.saveAuthToken(token);
  }

  /** Starts the app from its launcher activity and follows the screens it opens. */
  protected static Activity startApp(Intent intent) {
    return follow(Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get());
  }

  /** Follows the activities the app starts until none starts for a second; returns the last. */
  protected static Activity follow(Activity screen) {
    long quietUntil = System.currentTimeMillis() + 1000;
    long deadline = System.currentTimeMillis() + 20000;
    while (System.currentTimeMillis() < quietUntil && System.currentTimeMillis() < deadline) {
      idle();
      Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      if (next != null && next.getComponent() != null) {
        screen = open(next);
        quietUntil = System.currentTimeMillis() + 1000;
      }
    }
    return screen;
  }

  @SuppressWarnings("unchecked")
  protected static Activity open(Intent intent) {
    try {
      Class<? extends Activity> type =
          (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
      return Robolectric.buildActivity(type, intent).setup().get();
    } catch (ClassNotFoundException e) {
      throw new AssertionError(e);
    }
  }

  /** Runs the main looper and gives the app's network threads time, until the condition holds. */
  protected static void waitUntil(BooleanSupplier condition) {
    long deadline = System.currentTimeMillis() + 20000;
    idle();
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > deadline) {
        throw new AssertionError("timed out waiting");
      }
      idle();
    }
  }

  protected static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
    try {
      Thread.sleep(20);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The texts of the visible TextViews (buttons included) under a view. */
  protected static List<String> texts(View view) {
    List<String> texts = new ArrayList<>();
    collect(view, texts);
    return texts;
  }

  private static void collect(View view, List<String> texts) {
    if (!view.isShown()) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      texts.add(((TextView) view).getText().toString());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        collect(((ViewGroup) view).getChildAt(i), texts);
      }
    }
  }

  /** A request to the stand-in as another client of the same account would make it; the answer body. */
  protected static String server(String method, String path, String token, String body) {
    try {
      HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + path).openConnection();
      c.setRequestMethod(method);
      c.setRequestProperty("Authorization", token);
      if (body != null) {
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
          out.write(body.getBytes(StandardCharsets.UTF_8));
        }
      }
      try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
      }
    } catch (java.io.IOException e) {
      throw new AssertionError(e);
    }
  }
}
