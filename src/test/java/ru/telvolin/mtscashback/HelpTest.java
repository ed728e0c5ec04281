/*
 * Exercises the help tab. Each test signs in, selects the help item in the bottom navigation and
 * waits for HelpFragment in content_frame. It then checks which activity each help button starts,
 * or fills in and sends the help request form. Started intents are read from the activity's shadow
 * queue, so each read takes its intent off that queue. The request tests pick the form's second
 * topic, then check email validation, a successful send, and a refused send that ends on the sorry
 * page.
 */
package ru.telvolin.mtscashback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ru.telvolin.mtscashback.ui.activities.MainActivity;
import ru.telvolin.mtscashback.ui.activities.OnboardingActivity;
import ru.telvolin.mtscashback.ui.activities.SorryPageActivity;
import ru.telvolin.mtscashback.ui.activities.WebviewActivity;
import ru.telvolin.mtscashback.ui.fragments.HelpFragment;
import ru.telvolin.mtscashback.ui.fragments.HelpRequestFragment;

@RunWith(RobolectricTestRunner.class)
public class HelpTest extends AppTest {

  private static Fragment shown(Activity main) {
    // The fragment placed in content_frame, or null while none is.
    return ((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_frame);
  }

  /** From the app's start, the bottom navigation's help item. */
  private static Activity openHelp(String token) {
    signIn(token);
    Activity main = startApp(new Intent());
    ((BottomNavigationView) main.findViewById(R.id.bottomNav)).setSelectedItemId(R.id.action_help);
    // Selecting the menu item only starts the fragment switch, so the test waits for HelpFragment
    // to be placed.
    waitUntil(() -> shown(main) instanceof HelpFragment);
    return main;
  }

  /**
   * Clicks, then returns the intent the click started and takes it off the activity's queue.
   * Returns null if the click started nothing.
   */
  private static Intent clickAndGetStarted(Activity main, int id) {
    main.findViewById(id).performClick();
    return shadowOf(main).getNextStartedActivity();
  }

  /** Opens the help request form and picks its second topic. */
  private static Activity openHelpRequest(String token) {
    Activity main = openHelp(token);
    main.findViewById(R.id.btnHelpRequest).performClick();
    waitUntil(() -> shown(main) instanceof HelpRequestFragment);
    main.findViewById(R.id.editTopic).performClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
    assertEquals("Сертификаты", ((EditText) main.findViewById(R.id.editTopic)).getText().toString());
    return main;
  }

  @Test
  public void helpsButtonsOpenTheirTargetsAndTheBarAsksForTheProfile() {
    Activity main = openHelp("token-registered-b2c");
    // The bar is polled for rather than checked at once. Its text asks the user to fill in the
    // profile.
    waitUntil(() -> main.findViewById(R.id.notificationBarContainer).getVisibility() == View.VISIBLE);
    assertTrue(texts(main.findViewById(R.id.notificationBarContainer)).contains("Заполните профиль и получите кэшбэк"));

    // With no app able to view the address, the FAQ opens inside WebviewActivity, with the address
    // in web_url.
    Intent faq = clickAndGetStarted(main, R.id.btnFAQ);
    assertEquals(WebviewActivity.class.getName(), faq.getComponent().getClassName());
    assertEquals("https://cashback.provider.example/faq", faq.getStringExtra("web_url"));
    // Going by the ids as they are, btnOnbording opens the rules PDF in the web view. btnRules
    // starts OnboardingActivity with the flag marking it as opened from help.
    Intent rules = clickAndGetStarted(main, R.id.btnOnbording);
    assertEquals(WebviewActivity.class.getName(), rules.getComponent().getClassName());
    assertTrue(rules.getStringExtra("web_url").contains("cashback_rules.pdf"));
    Intent tutorial = clickAndGetStarted(main, R.id.btnRules);
    assertEquals(OnboardingActivity.class.getName(), tutorial.getComponent().getClassName());
    assertTrue(tutorial.getBooleanExtra("Onbodring_from_help", false));

    // with a browser there, the FAQ opens in it
    ResolveInfo browser = new ResolveInfo();
    // A ResolveInfo needs activityInfo and its applicationInfo filled for the package manager to
    // return it. Registering it for the FAQ's exact ACTION_VIEW intent makes a browser look
    // installed.
    browser.activityInfo = new ActivityInfo();
    browser.activityInfo.packageName = browser.activityInfo.name = "browser";
    browser.activityInfo.applicationInfo = new ApplicationInfo();
    shadowOf(main.getPackageManager()).addResolveInfoForIntent(
        new Intent(Intent.ACTION_VIEW, Uri.parse("https://cashback.provider.example/faq")), browser);
    // Now the same click starts an ACTION_VIEW intent instead of WebviewActivity.
    assertEquals(Intent.ACTION_VIEW, clickAndGetStarted(main, R.id.btnFAQ).getAction());

    // The request form opens as a fragment in the same activity, not as a new activity.
    main.findViewById(R.id.btnHelpRequest).performClick();
    waitUntil(() -> shown(main) instanceof HelpRequestFragment);
  }

  @Test
  public void aHelpRequestWithABadEmailIsRefusedAndAGoodOneIsSent() {
    Activity main = openHelpRequest("token-registered-b2c");
    ((EditText) main.findViewById(R.id.editMessage)).setText("Не пришёл кэшбэк за покупку");
    ((EditText) main.findViewById(R.id.editEmail)).setText("anna@example");
    // The error shows as soon as the address is set, before any send. An address with no domain
    // suffix is refused here, and the same address ending in .ru is accepted below.
    assertEquals("Неверно указана почта",
        ((TextInputLayout) main.findViewById(R.id.editEmailInputLayout)).getError().toString());
    // Sending while the error stands keeps the form open and moves focus to the email field.
    shadowOf(main).clickMenuItem(R.id.action_send);
    idle();
    assertTrue(shown(main) instanceof HelpRequestFragment);
    assertTrue(main.findViewById(R.id.editEmail).hasFocus());

    ((EditText) main.findViewById(R.id.editEmail)).setText("anna@example.ru");
    shadowOf(main).clickMenuItem(R.id.action_send);
    waitUntil(() -> shown(main) instanceof HelpFragment);
    // A valid send returns to the help screen. The extra idle lets the confirmation be shown
    // before the whole window is searched for its text.
    idle();
    assertTrue(texts(main.getWindow().getDecorView())
        .contains("Сообщение отправлено. Мы ответим на указанный e-mail."));
  }

  @Test
  public void aHelpRequestTheServerRefusesOpensTheSorryPage() {
    Activity main = openHelpRequest("token-registered-b2c");
    ((EditText) main.findViewById(R.id.editEmail)).setText("anna@example.ru");
    ((EditText) main.findViewById(R.id.editMessage)).setText("Не пришёл кэшбэк за покупку");
    // Swapping the saved token after the form is filled makes the send go out with a token the
    // backend refuses.
    signIn("token-revoked");
    shadowOf(main).clickMenuItem(R.id.action_send);
    // A one-element array lets the lambda keep the intent it takes off the queue. A local variable
    // assigned inside a lambda would have to be effectively final.
    Intent[] sorry = new Intent[1];
    waitUntil(() -> (sorry[0] = shadowOf(main).getNextStartedActivity()) != null);

    assertEquals(SorryPageActivity.class.getName(), sorry[0].getComponent().getClassName());
    // getIntExtra falls back to 0 when the extra is absent, so 105 shows that the code was really
    // passed.
    assertEquals(105, sorry[0].getIntExtra("ErrorCode", 0));
  }
}
