package ru.telvolin.mtscashback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.telvolin.mtscashback.ui.activities.SplashScreenActivity;
import ru.telvolin.mtscashback.ui.activities.WelcomeVideoActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

  @Test
  public void firstRunOpensTheWelcomeVideo() {
    SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

    assertEquals(WelcomeVideoActivity.class.getName(),
        shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
  }
}
