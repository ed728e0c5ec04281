/*
 * Drives the onboarding pager under Robolectric for two signed-in users. The first is a new member
 * who goes through every slide, including the e-mail slide, whose saved address is checked on the
 * server's member profile. The second is a business user coming from help, who sees a shorter set
 * of slides and skips out. onboarding opens the activity with the from-help extra and waits until
 * the pages are ready, page finds a page's fragment by the pager's tag, and labels reads back the
 * analytics events the screen logged. A test signs in before calling onboarding and reads labels
 * only after its clicks.
 */
package ru.telvolin.mtscashback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ru.telvolin.mtscashback.ui.activities.MainActivity;
import ru.telvolin.mtscashback.ui.activities.OnboardingActivity;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest extends AppTest {

  /**
   * The extra key is spelled exactly as the test passes it to the activity. The wait matters
   * because clicking a next button before its listener is set would do nothing, and the page index
   * checks that follow would fail. Pages that have no btnNext count as ready.
   */
  private static Activity onboarding(boolean fromHelp) {
    Activity screen = open(new Intent(RuntimeEnvironment.getApplication(), OnboardingActivity.class)
        .putExtra("Onbodring_from_help", fromHelp));
    ViewPager pager = screen.findViewById(R.id.viewpagerSlides);
    // each page loads the profile on its own before it wires its buttons
    waitUntil(() -> pager.getAdapter() != null && IntStream.range(0, pager.getAdapter().getCount())
        .mapToObj(i -> page(screen, i).<View>findViewById(R.id.btnNext))
        .allMatch(next -> next == null || next.hasOnClickListeners()));
    return screen;
  }

  /** The view of the pager's page at a position (all pages are kept alive). */
  private static View page(Activity screen, int position) {
    // The tag follows the support library's FragmentPagerAdapter naming, "android:switcher:<pager
    // id>:<position>". findFragmentByTag gives null for a position whose fragment was never
    // created, so getView would then throw.
    View view = ((OnboardingActivity) screen).getSupportFragmentManager()
        .findFragmentByTag("android:switcher:" + R.id.viewpagerSlides + ":" + position).getView();
    return view;
  }

  private static List<String> labels(Activity screen) {
    List<String> labels = new ArrayList<>();
    // Collects one label per logged event, in the order the events were logged, from each event's
    // "eventLabel" parameter.
    for (FirebaseAnalytics.Event e : FirebaseAnalytics.getInstance(screen).getLoggedEvents()) {
      labels.add(e.params.getString("eventLabel"));
    }
    return labels;
  }

  @Test
  public void aNewMemberGoesThroughTheOnboardingGivesAnEmailAndReachesTheMainScreen() throws Exception {
    signIn("token-not-member-b2c");
    Activity screen = onboarding(false);
    ViewPager pager = screen.findViewById(R.id.viewpagerSlides);

    // A new consumer member gets seven slides, against five in the from-help business case below.
    assertEquals(7, pager.getAdapter().getCount());
    assertTrue(texts(page(screen, 0)).contains("Кэшбэк будет зачисляться на номер\n+7 (916) 000-00-04"));
    page(screen, 0).findViewById(R.id.btnNext).performClick();
    assertEquals(1, pager.getCurrentItem());

    View emailPage = page(screen, 1);
    assertTrue(texts(emailPage).contains("Укажите e-mail и получите 50 ₽ кэшбэка"));
    EditText email = emailPage.findViewById(R.id.editEmail);
    // An address with no dot in its domain is rejected at once: the input layout shows the error
    // text and the cashback button stays disabled.
    email.setText("anna@example");
    assertEquals("Введите правильный e-mail",
        ((TextInputLayout) emailPage.findViewById(R.id.editEmailInputLayout)).getError().toString());
    assertFalse(emailPage.findViewById(R.id.btnGetCashback).isEnabled());
    email.setText("anna@example.ru");
    emailPage.findViewById(R.id.btnGetCashback).performClick();
    // The thank-you dialog appears only after the e-mail save has answered, so the test waits for
    // it before reading its text.
    waitUntil(() -> ShadowDialog.getLatestDialog() != null);
    assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
        .contains("Спасибо!\nВам начислен кэшбэк 50 ₽\nПодробнее - в разделе Мой кэшбэк"));
    assertTrue(server("GET", "member-profile", "token-not-member-b2c", null)
        .contains("\"email\":{\"value\":\"anna@example.ru\""));

    // The loop starts on page 1. At i=1 it clicks the cashback button on the e-mail page and moves
    // to page 2. At i=2 to 5 it clicks next, ending on page 6, and each step checks that the pager
    // index is i+1.
    for (int i = 1; i < 6; i++) {
      page(screen, i).findViewById(i == 1 ? R.id.btnGetCashback : R.id.btnNext).performClick();
      assertEquals(i + 1, pager.getCurrentItem());
    }
    // The next button on the last slide leaves onboarding for the main screen, and that last click
    // is logged as "skip", not "next".
    page(screen, 6).findViewById(R.id.btnNext).performClick();

    assertEquals(MainActivity.class.getName(),
        shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    assertEquals(List.of("next", "next", "next", "next", "next", "next", "skip"), labels(screen));
  }

  @Test
  public void theTutorialFromHelpShowsOnlyTheSlidesForTheUsersTypeAndSkipOpensTheMainScreen() {
    // A business user coming from help gets five slides. The last slide holds only the profile
    // prompt and its button, and skip on the second slide opens the main screen and finishes
    // onboarding.
    signIn("token-registered-b2b");
    Activity screen = onboarding(true);
    ViewPager pager = screen.findViewById(R.id.viewpagerSlides);

    assertEquals(5, pager.getAdapter().getCount());
    assertTrue(texts(page(screen, 0)).contains("В каталоге собраны партнёры и размер кэшбэка для вашего тарифа"));
    assertTrue(texts(page(screen, 3)).contains("Оплачивайте покупки любой картой, кэшбэк придёт в программу"));
    assertEquals(List.of("Заполните профиль, чтобы получать персональные предложения", "Далее"),
        texts(page(screen, 4)));
    page(screen, 1).findViewById(R.id.btnSkip).performClick();

    assertEquals(MainActivity.class.getName(),
        shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    assertTrue(screen.isFinishing());
    assertEquals(List.of("skip"), labels(screen));
  }
}
