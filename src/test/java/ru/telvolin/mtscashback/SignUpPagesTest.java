/*
 * Checks the sign-up screen and the pages around it: the links in the rules text, a refused
 * sign-up, a sign-up whose screen is stopped mid-request, and the success, sorry and update pages.
 * theErrorCodesChooseTheSorryPageTexts calls navigateToSorry directly for each code and opens the
 * intent it starts, tying every ERROR_LIST entry to its title and button text. Each test opens its
 * screens through open, and follows started intents from the shadow activity's queue, one intent
 * per start.
 */
package ru.telvolin.mtscashback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ru.telvolin.mtscashback.common.ErrorListKt;
import ru.telvolin.mtscashback.common.NavigationFunctionsKt;
import ru.telvolin.mtscashback.mvp.models.ErrorCodeData;
import ru.telvolin.mtscashback.mvp.models.ErrorData;
import ru.telvolin.mtscashback.ui.activities.OnboardingActivity;
import ru.telvolin.mtscashback.ui.activities.RegisterSuccessActivity;
import ru.telvolin.mtscashback.ui.activities.SignInActivity;
import ru.telvolin.mtscashback.ui.activities.SorryPageActivity;
import ru.telvolin.mtscashback.ui.activities.UpdatePageActivity;
import ru.telvolin.mtscashback.ui.activities.WebviewActivity;

/** The sign-up screen's links and failure, the success, sorry and update pages. */
@RunWith(RobolectricTestRunner.class)
public class SignUpPagesTest extends AppTest {

  @Test
  public void theRuleLinksOpenTheirDocumentsInTheWebPageView() {
    Activity signUp = open(new Intent(RuntimeEnvironment.getApplication(), SignInActivity.class));
    TextView rules = signUp.findViewById(R.id.tbRules);
    // The rules text holds exactly two clickable spans. The second opens the agreement and the
    // first the programme rules.
    ClickableSpan[] links = ((Spanned) rules.getText()).getSpans(0, rules.length(), ClickableSpan.class);
    assertEquals(2, links.length);

    // Each intent is popped right after its own click, so the order of the clicks decides which
    // variable gets which document.
    links[1].onClick(rules);
    Intent agreement = shadowOf(signUp).getNextStartedActivity();
    links[0].onClick(rules);
    Intent license = shadowOf(signUp).getNextStartedActivity();

    assertTrue(agreement.getStringExtra(WebviewActivity.Companion.getWEB_URL()).endsWith("soglashenie_easy_pay.pdf"));
    assertTrue(license.getStringExtra(WebviewActivity.Companion.getWEB_URL()).endsWith("cashback_rules.pdf"));
    Activity page = open(license);
    assertEquals(WebviewActivity.class, page.getClass());
    WebView web = page.findViewById(R.id.webLicense);
    assertEquals(license.getStringExtra(WebviewActivity.Companion.getWEB_URL()), shadowOf(web).getLastLoadedUrl());
    page.findViewById(R.id.imgExit).performClick();
    assertTrue(page.isFinishing());
  }

  @Test
  public void aRefusedSignUpOpensTheSorryPageAndGivesTheButtonBack() {
    signIn("token-frozen-b2c");
    Activity signUp = open(new Intent(RuntimeEnvironment.getApplication(), SignInActivity.class));
    // Ticking the rules checkbox first is what lets the accept button act.
    signUp.findViewById(R.id.chbRules).performClick();
    View accept = signUp.findViewById(R.id.btnAccept);

    // Accept hides itself while the request runs and shows again once the refusal has come back.
    // Waiting on isShown shows that the button is given back before the sorry page is followed.
    accept.performClick();
    assertFalse(accept.isShown());
    waitUntil(accept::isShown);

    Activity sorry = follow(signUp);
    assertEquals(SorryPageActivity.class, sorry.getClass());
    // The parent of the title holds the title, the body and the action button, in that order.
    assertEquals(Arrays.asList("Нет доступа к программе",
            "Этот номер не может участвовать в программе. Подробнее — в правилах программы.", "Вернуться"),
        texts((View) sorry.findViewById(R.id.errorTitle).getParent()));
  }

  @Test
  public void aSignUpLeftWhileRegisteringStillReachesOnboarding() {
    signIn("token-not-member-b2c");
    // setup runs create, start and resume. Pausing and stopping right after the click checks that
    // the registration result still starts onboarding from a stopped screen. That start is read
    // from the application's queue, not the activity's.
    ActivityController<SignInActivity> controller = Robolectric.buildActivity(SignInActivity.class).setup();
    controller.get().findViewById(R.id.chbRules).performClick();
    controller.get().findViewById(R.id.btnAccept).performClick();

    controller.pause().stop();
    waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

    assertEquals(OnboardingActivity.class.getName(),
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void theRegistrationSuccessPageStartsWithItsPresenter() {
    RegisterSuccessActivity page = (RegisterSuccessActivity)
        open(new Intent(RuntimeEnvironment.getApplication(), RegisterSuccessActivity.class));

    // A non-null presenter right after open shows it was set during the page's creation.
    assertNotNull(page.getSuccessPagePresenter());
    assertTrue(texts(page.getWindow().getDecorView()).contains("Вы зарегистрированы в программе"));
  }

  @Test
  public void theUpdatePageShowsItsMessageAndOffersTheUpdate() {
    Activity page = open(new Intent(RuntimeEnvironment.getApplication(), UpdatePageActivity.class)
        .putExtra("Message", "Вышла версия 2.0"));
    assertTrue(texts(page.getWindow().getDecorView()).contains("Вышла версия 2.0"));

    page.findViewById(R.id.btnUpdate).performClick();

    // The update button opens the store entry for the app's own package id.
    assertEquals("market://details?id=ru.telvolin.mtscashback",
        shadowOf(page).getNextStartedActivity().getDataString());
  }

  @Test
  public void withoutAStoreAppTheUpdateActionsKeepTheirScreens() {
    // checkActivities(true) makes starting an intent that no app can resolve throw, as on a device
    // with no store app. The test checks only that neither screen finishes after its actions.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    Activity sorry = open(new Intent(RuntimeEnvironment.getApplication(), SorryPageActivity.class)
        .putExtra("HasError", true).putExtra("ErrorCode", 403));
    Activity update = open(new Intent(RuntimeEnvironment.getApplication(), UpdatePageActivity.class)
        .putExtra("Message", ""));

    sorry.findViewById(R.id.btnAction).performClick();
    // With HasError set and code 403, back on the sorry page does not close it either.
    sorry.onBackPressed();
    update.findViewById(R.id.btnUpdate).performClick();

    assertFalse(sorry.isFinishing() || update.isFinishing());
  }

  /** Each code of ERROR_LIST opens the sorry page with its own title and action; others only toast. */
  @Test
  public void theErrorCodesChooseTheSorryPageTexts() {
    // The update page serves only as the AppCompatActivity that navigateToSorry starts from.
    Activity host = open(new Intent(RuntimeEnvironment.getApplication(), UpdatePageActivity.class)
        .putExtra("Message", ""));
    List<String> expected = Arrays.asList(
        "0 Нет подключения к интернету Попробовать ещё раз",
        "101 Покупки временно недоступны Попробовать ещё раз",
        "102 Нет доступа к программе Вернуться",
        "103 Нет доступа к программе Вернуться",
        "104 Покупки временно недоступны Вернуться",
        "105 Ошибка входа Вернуться",
        "403 Нужно обновить приложение Обновить");
    // The sizes match, so the seven codes below cover every entry of ERROR_LIST.
    assertEquals(expected.size(), ErrorListKt.getERROR_LIST().size());
    for (String line : expected) {
      // Each expected line is the code, the title and the button text. For the 403 line,
      // shown.get(0) must be "Нужно обновить приложение" and shown.get(2) "Обновить"; the body at
      // index 1 is skipped.
      int code = Integer.parseInt(line.split(" ")[0]);
      // For a listed code, navigateToSorry returns false and starts the sorry page.
      assertFalse(NavigationFunctionsKt.navigateToSorry((AppCompatActivity) host,
          new ErrorData(code, "", new ErrorCodeData(code))));
      Activity sorry = open(shadowOf(host).getNextStartedActivity());
      List<String> shown = texts((View) sorry.findViewById(R.id.errorTitle).getParent());
      assertEquals(line, code + " " + shown.get(0) + " " + shown.get(2));
    }

    // Code 500 is not listed: navigateToSorry returns true, starts nothing and only shows the
    // error's message as a toast.
    assertTrue(NavigationFunctionsKt.navigateToSorry((AppCompatActivity) host,
        new ErrorData(500, "Внутренняя ошибка сервера", new ErrorCodeData(500))));
    idle();
    assertEquals(null, shadowOf(host).getNextStartedActivity());
    assertEquals("Внутренняя ошибка сервера", ShadowToast.getTextOfLatestToast());
  }
}
