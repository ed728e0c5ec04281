/*
 * Checks where the splash screen sends the user at start, which depends on two stored flags. A
 * first run goes to the welcome video, a shown video with no token goes to web sign-in, and a
 * signed-in registered user ends on the main screen.
 */
package ru.telvolin.mtscashback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.telvolin.mtscashback.repository.SharedPrefRepository;
import ru.telvolin.mtscashback.ui.activities.AuthWebSsoActivity;
import ru.telvolin.mtscashback.ui.activities.MainActivity;
import ru.telvolin.mtscashback.ui.activities.SplashScreenActivity;
import ru.telvolin.mtscashback.ui.activities.WelcomeVideoActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

  @Test
  public void firstRunOpensTheWelcomeVideo() {
    // setup runs create, start and resume, and during these the splash already starts its next
    // screen.
    SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

    Intent video = shadowOf(splash).getNextStartedActivity();
    assertEquals(WelcomeVideoActivity.class.getName(), video.getComponent().getClassName());
    Activity welcome = open(video);
    // The welcome video starts on window focus, even though no width and height were registered
    // for it here, unlike in WebSignInTest.
    welcome.onWindowFocusChanged(true);  // it plays though the file gives no width and height
    assertTrue(((VideoView) welcome.findViewById(R.id.videoView)).isPlaying());
  }

  @Test
  public void withoutATokenTheWebSignInOpens() {
    // With the video flag set and nobody signed in, the splash goes straight past the video.
    new SharedPrefRepository(RuntimeEnvironment.getApplication()).setVideoWasShown();
    SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

    assertEquals(AuthWebSsoActivity.class.getName(),
        shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void aRegisteredUserReachesTheMainScreen() {
    signIn("token-registered-b2c");

    // The screen returned is where the launch ends for this token.
    Activity screen = startApp(new Intent());

    assertEquals(MainActivity.class, screen.getClass());
  }
}
