/*
 * Drives the My cashback tab end to end, through the running app and the backend that AppTest
 * starts. Each test signs in with one of the backend's tokens, opens the tab with openMyCashback,
 * then clicks through the balance, certificate purchase and history screens. The helpers at the
 * bottom find the fragment in content_frame, read view text with the spacing of Russian numbers
 * normalised, and lay out lists so their rows can be read. Some tests change the backend's state
 * directly through server(). The app's next request then sees the changed balance, as it would
 * after a second client of the same account acted.
 */
package ru.telvolin.mtscashback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;


import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.telvolin.mtscashback.repository.SharedPrefRepository;
import ru.telvolin.mtscashback.ui.activities.SorryPageActivity;
import ru.telvolin.mtscashback.ui.fragments.CashbackProfileFragment;
import ru.telvolin.mtscashback.ui.fragments.ContentCertificateDoneFragment;
import ru.telvolin.mtscashback.ui.fragments.ContentCertificatePurchaseFragment;
import ru.telvolin.mtscashback.ui.fragments.DetailCategoryFragment;
import ru.telvolin.mtscashback.ui.fragments.HistoryMonthDetailFragment;
import ru.telvolin.mtscashback.ui.fragments.MonthAggregateFragment;

/** My cashback: balance, certificates (purchase and its result) and the history of accruals and write-offs. */
@RunWith(RobolectricTestRunner.class)
public class CashbackTest extends AppTest {

  /** Purchases change the stand-in's balances: the next test (its app made before @Before) gets a fresh one. */
  @After
  public void freshBackend() {
    // Stop must come before start. startBackend replaces the static backend and rewrites the
    // backendUrl system property, so the next test's app talks only to the new instance and its
    // initial balances.
    stopBackend();
    startBackend();
  }

  @Test
  public void theBalanceShowsAndTheRefreshButtonReloadsIt() {
    // The token-registered-b2b account opens with a balance of 4 259 and offers a certificate of 3
    // 000.
    Activity main = openMyCashback("token-registered-b2b");
    assertEquals("4 259 ₽", text(main, R.id.balanceCashbackValue));
    assertTrue(text(main, R.id.balanceCashbackTitle).startsWith("Накоплено кэшбэка\nпо состоянию на "));
    assertEquals("Купить сертификат\nдоступно на 3 000 ₽", text(main, R.id.btnCertificate));

    // Going around the app leaves its shown balance stale. Only the refresh click below should
    // bring in 4 259 − 1 000 = 3 259.
    server("POST", "buy-certificate", "token-registered-b2b", "{\"Price\":1000}");  // spent on another device
    main.findViewById(R.id.btnRefreshBalance).performClick();
    // The reload returns through the app's network threads, so the check polls instead of
    // asserting right after the click.
    waitUntil(() -> text(main, R.id.balanceCashbackValue).equals("3 259 ₽"));

    // The refresh must also log an analytics event named OWOX_update_data whose eventLabel
    // parameter is update_cashback_balance.
    assertTrue(FirebaseAnalytics.getInstance(main).getLoggedEvents().stream().anyMatch(e ->
        e.name.equals("OWOX_update_data") && "update_cashback_balance".equals(e.params.getString("eventLabel"))));
  }

  @Test
  public void buyingACertificateLowersTheBalanceAndShowsTheCertificate() {
    Activity main = openMyCashback("token-registered-b2b");
    main.findViewById(R.id.btnCertificate).performClick();
    waitUntil(() -> screen(main) instanceof ContentCertificatePurchaseFragment);
    // The purchase screen offers the 3 000 the profile showed, leaving 4 259 − 3 000 = 1 259.
    assertEquals("3 000 ₽", text(main, R.id.certificateValue));
    assertEquals("1 259 ₽", text(main, R.id.remindedValue));
    // Only the shape of the validity date after до is checked: two digits, two digits and four
    // digits, joined by dots.
    assertTrue(text(main, R.id.certificateHelpDesc).matches(".*до \\d\\d\\.\\d\\d\\.\\d{4}.*"));

    main.findViewById(R.id.btnPurchaseCertificate).performClick();
    waitUntil(() -> screen(main) instanceof ContentCertificateDoneFragment);

    assertEquals("СЕРТИФИКАТ НА 3 000 ₽", text(main, R.id.codeCertificateTitle));
    // The new certificate's code is checked only by its pattern: RTK followed by three groups of
    // four digits.
    assertTrue(text(main, R.id.ceritficateCode).matches("RTK-\\d{4}-\\d{4}-\\d{4}"));
    assertTrue(text(main, R.id.certificateHelpDesc).startsWith("Сертификат действует до "));
    assertEquals("Ваш сертификат", toolbar(main).getTitle());
    // The backend's own balance answer shows the charge was made there, not only shown by the app.
    assertTrue(server("GET", "balance", "token-registered-b2b", null).contains("1 259 ₽"));

    main.onBackPressed();  // the done screen closes to the tab's root
    // Back on the profile, the balance must show the reduced 1 259 without a manual refresh.
    waitUntil(() -> screen(main) instanceof CashbackProfileFragment
        && text(main, R.id.balanceCashbackValue).equals("1 259 ₽"));
  }

  @Test
  public void refusedPurchasesShowTheServersReasonAndAnAuthorisationErrorTheSorryPage() {
    Activity main = openMyCashback("token-registered-b2b");
    main.findViewById(R.id.btnCertificate).performClick();
    // The purchase screen is opened first, so it still offers 3 000 when the balance then drops
    // below that.
    waitUntil(() -> screen(main) instanceof ContentCertificatePurchaseFragment);
    server("POST", "buy-certificate", "token-registered-b2b", "{\"Price\":3000}");  // balance now 1 259

    main.findViewById(R.id.btnPurchaseCertificate).performClick();
    // The refusal arrives asynchronously as a dialog, so the test waits for one to exist before
    // reading it.
    waitUntil(() -> ShadowDialog.getLatestDialog() != null);
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals("Недостаточно кэшбэка", shadowOf(dialog).getTitle().toString());
    assertEquals("Недостаточно кешбэка на балансе для покупки сертификата", shadowOf(dialog).getMessage().toString());
    // After the refusal, the purchase button is visible again for another try.
    assertEquals(View.VISIBLE, main.findViewById(R.id.btnPurchaseCertificate).getVisibility());
    // Confirming the dialog leads back to the profile. There the offer is recomputed from the new
    // 1 259 to 1 000, as 4 259 gave 3 000.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    waitUntil(() -> screen(main) instanceof CashbackProfileFragment
        && text(main, R.id.btnCertificate).endsWith("доступно на 1 000 ₽"));

    main.findViewById(R.id.btnCertificate).performClick();
    waitUntil(() -> screen(main) instanceof ContentCertificatePurchaseFragment);
    // The saved token is switched under the running app. The test relies on the next purchase
    // request reading the token from preferences again.
    SharedPrefRepository prefs = new SharedPrefRepository(RuntimeEnvironment.getApplication());
    prefs.saveAuthToken("token-registered-b2c");  // a refusal (123) other than the low balance
    main.findViewById(R.id.btnPurchaseCertificate).performClick();
    // The wait is for a dialog other than the first. Otherwise the latest dialog would still be
    // the low-balance one.
    waitUntil(() -> ShadowDialog.getLatestDialog() != dialog);
    assertEquals("Не удалось купить сертификат",
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());

    prefs.saveAuthToken("token-expired");
    // Clearing the queue of started activities first means the SorryPageActivity found below was
    // started by this third click and not by anything earlier.
    shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    main.findViewById(R.id.btnPurchaseCertificate).performClick();
    waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    assertEquals(SorryPageActivity.class.getName(),
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void withoutNetworkThePurchaseAndTheCertificateButtonsStayForAnotherTry() {
    Activity main = openMyCashback("token-registered-b2b");
    main.findViewById(R.id.btnCertificate).performClick();
    waitUntil(() -> screen(main) instanceof ContentCertificatePurchaseFragment);
    // With the backend stopped, the purchase request cannot connect.
    stopBackend();
    main.findViewById(R.id.btnPurchaseCertificate).performClick();
    // The purchase button coming back is the sign that the failure was handled. The toast then
    // carries the generic load error.
    waitUntil(() -> main.findViewById(R.id.btnPurchaseCertificate).getVisibility() == View.VISIBLE);
    assertEquals("Не удалось получить данные", ShadowToast.getTextOfLatestToast());

    main.onBackPressed();
    // With the backend still down, the profile's certificate button shows only its first line. It
    // stays visible but disabled.
    waitUntil(() -> screen(main) instanceof CashbackProfileFragment
        && text(main, R.id.btnCertificate).equals("Купить сертификат"));
    assertEquals(View.VISIBLE, main.findViewById(R.id.btnCertificate).getVisibility());
    assertFalse(main.findViewById(R.id.btnCertificate).isEnabled());
  }

  @Test
  public void aB2cUserSeesThePhoneNumberAndNoCertificates() {
    Activity main = openMyCashback("token-registered-b2c");
    // A b2c account shows its main number in targetLabel and a different balance title. Its
    // certificate block is GONE, not just invisible.
    assertEquals("Основной номер\n+7 (916) 000-00-01", text(main, R.id.targetLabel));
    assertTrue(text(main, R.id.balanceCashbackTitle).startsWith("Ваш кэшбэк\n"));
    assertEquals("1 880 ₽", text(main, R.id.balanceCashbackValue));
    assertEquals(View.GONE, main.findViewById(R.id.btnCeritficateCont).getVisibility());

    main.findViewById(R.id.btnWriteOffs).performClick();
    RecyclerView months = list(main, MonthAggregateFragment.class, R.id.reclMonthAggrCatalog);
    assertEquals("Списания", toolbar(main).getTitle());
    // This account's write-offs list starts with a single month row of 300.
    assertEquals(Arrays.asList("Апрель 2025", "300 ₽"), texts(months.getChildAt(0)));
  }

  @Test
  public void withoutBalanceNoCertificateCanBeBoughtAndAnEmptyHistoryIsSaidSo() {
    Activity main = openMyCashback("token-in-progress-b2b");
    // With no balance, the button's second line names the 500 minimum instead of an available
    // amount, and the button is disabled.
    assertEquals("Купить сертификат\nсертификаты от 500 ₽", text(main, R.id.btnCertificate));
    assertFalse(main.findViewById(R.id.btnCertificate).isEnabled());

    main.findViewById(R.id.btnAccruals).performClick();
    // An account without operations shows the empty block in place of the month list, which stays
    // hidden.
    waitUntil(() -> screen(main) instanceof MonthAggregateFragment
        && main.findViewById(R.id.emptyCashbackWriteOffsCont).isShown());
    assertEquals("Пока нет операций", text(main, R.id.emptyTitle));
    assertFalse(main.findViewById(R.id.reclMonthAggrCatalog).isShown());
  }

  @Test
  public void accrualsByMonthByDayAndByCategory() {
    Activity main = openMyCashback("token-registered-b2b");
    main.findViewById(R.id.btnAccruals).performClick();
    RecyclerView months = list(main, MonthAggregateFragment.class, R.id.reclMonthAggrCatalog);
    assertEquals("Начисления", toolbar(main).getTitle());
    // There are three months of accruals, newest first. The first row totals 2 669.
    assertEquals(3, months.getAdapter().getItemCount());
    assertEquals(Arrays.asList("Март 2025", "2 669 ₽"), texts(months.getChildAt(0)));

    // The first month opens with the same 2 669 in its header and three day rows. Each row holds a
    // day header, the shop with its time, and the amount.
    months.getChildAt(0).performClick();
    RecyclerView days = list(main, HistoryMonthDetailFragment.class, R.id.reclChronology);
    assertEquals("Март 2025", text(main, R.id.viewDate));
    assertEquals("2 669 ₽", text(main, R.id.txtBalance));
    assertEquals(3, days.getAdapter().getItemCount());
    assertEquals(Arrays.asList("15 марта", "ВкусВилл\n15.03.2025 19:25", "64 ₽"), texts(days.getChildAt(0)));
    // The newest month has no later month, so rightMonth is disabled.
    assertFalse(main.findViewById(R.id.rightMonth).isEnabled());

    main.findViewById(R.id.leftMonth).performClick();  // the month before
    // Switching months needs only one idle, not a waitUntil. The previous month's total of 1 260
    // must be on screen after that single pass.
    idle();
    assertEquals("Февраль 2025", text(main, R.id.viewDate));
    assertEquals("1 260 ₽", text(main, R.id.txtBalance));
    main.findViewById(R.id.rightMonth).performClick();
    idle();
    assertEquals("Март 2025", text(main, R.id.viewDate));

    com.gigamole.navigationtabstrip.NavigationTabStrip tabs = main.findViewById(R.id.navigationTabMonthDetail);
    assertEquals(Arrays.asList("Кэшбэк", "Бонусы"), Arrays.asList(tabs.getTitles()));
    android.support.v4.view.ViewPager pager = main.findViewById(R.id.navigationTabViewPager);
    // Moving the pager in code must move the tab strip with it, to index 1.
    pager.setCurrentItem(1);
    assertEquals(1, tabs.getTabIndex());
    // The second tab holds the month's categories. The first category totals 2 100.
    RecyclerView categories = list(main, HistoryMonthDetailFragment.class, R.id.reclCategories);
    assertEquals(Arrays.asList("Электроника и техника", "2 100 ₽"), texts(categories.getChildAt(0)));

    // A category opens its purchases, with the category total in the header and the month as the
    // toolbar subtitle.
    categories.getChildAt(0).performClick();
    RecyclerView items = list(main, DetailCategoryFragment.class, R.id.reclDetail);
    assertEquals("Электроника и техника", text(main, R.id.txtCategory));
    assertEquals("2 100 ₽", text(main, R.id.txtValue));
    assertEquals("Март 2025", toolbar(main).getSubtitle());
    assertEquals(Arrays.asList("Эльдорадо\n4 марта 2025", "2 100 ₽"), texts(items.getChildAt(0)));
  }

  @Test
  public void writeOffsByMonthAndCategoryOpenTheirCertificates() {
    Activity main = openMyCashback("token-registered-b2b");
    main.findViewById(R.id.btnWriteOffs).performClick();
    // Write-offs list 500 for the newest month and 1 000 for the month before.
    RecyclerView months = list(main, MonthAggregateFragment.class, R.id.reclMonthAggrCatalog);
    assertEquals(Arrays.asList("Март 2025", "500 ₽"), texts(months.getChildAt(0)));
    assertEquals(Arrays.asList("Февраль 2025", "1 000 ₽"), texts(months.getChildAt(1)));

    // The second row, the earlier month, holds a certificate exchange, shown under the
    // certificate-exchange title.
    months.getChildAt(1).performClick();
    RecyclerView days = list(main, HistoryMonthDetailFragment.class, R.id.reclChronology);
    assertEquals("Обмен на сертификаты", toolbar(main).getTitle());
    assertEquals("Февраль 2025", text(main, R.id.viewDate));
    // A day row tied to a certificate shows certificateLink. Tapping the row opens that
    // certificate's done screen, with its stored code and the 1 000 value.
    assertTrue(days.getChildAt(0).findViewById(R.id.certificateLink).isShown());
    days.getChildAt(0).performClick();
    waitUntil(() -> screen(main) instanceof ContentCertificateDoneFragment);
    assertEquals("RTK-4821-7730-1194", text(main, R.id.ceritficateCode));
    assertEquals("СЕРТИФИКАТ НА 1 000 ₽", text(main, R.id.codeCertificateTitle));

    // Back returns to the month screen. The same certificate is then reached a second way, through
    // the categories tab.
    main.onBackPressed();
    RecyclerView categories = list(main, HistoryMonthDetailFragment.class, R.id.reclCategories);
    categories.getChildAt(0).performClick();
    RecyclerView items = list(main, DetailCategoryFragment.class, R.id.reclDetail);
    assertEquals("Сертификаты", text(main, R.id.txtCategory));
    assertEquals("Февраль 2025", toolbar(main).getSubtitle());
    items.getChildAt(0).performClick();
    waitUntil(() -> screen(main) instanceof ContentCertificateDoneFragment);
    assertEquals("RTK-4821-7730-1194", text(main, R.id.ceritficateCode));
  }

  // ------------------------------------------------------------------------------------------ helpers

  private static Activity openMyCashback(String token) {
    // Signing in before startApp lets the launcher activity find the saved token and the welcome
    // video flag.
    signIn(token);
    Activity main = startApp(new Intent());
    main.findViewById(R.id.action_my_cashback).performClick();
    // Ready means four things: the profile fragment is in content_frame, the balance has text, the
    // container is shown, and either the certificate block is hidden or the button has gained its
    // second line. The instanceof check comes first so that text() never runs before the profile's
    // views exist. A missing view would throw there instead of letting the wait go on.
    waitUntil(() -> screen(main) instanceof CashbackProfileFragment
        && !text(main, R.id.balanceCashbackValue).isEmpty()
        && main.findViewById(R.id.cashbackActivityContainer).isShown()
        && (!main.findViewById(R.id.btnCeritficateCont).isShown() || text(main, R.id.btnCertificate).contains("\n")));
    return main;
  }

  private static Fragment screen(Activity main) {
    // Returns null while no fragment is placed. The instanceof checks that use it are then simply
    // false.
    return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_frame);
  }

  /** Waits for the screen and for its list to have rows, laid out. */
  private static RecyclerView list(Activity main, Class<? extends Fragment> type, int id) {
    waitUntil(() -> {
      // The type check runs first: a null or other fragment returns false before getView() is
      // called on it.
      if (!type.isInstance(screen(main))) {
        return false;
      }
      RecyclerView list = screen(main).getView().findViewById(id);
      // Measuring at an exact 1080×1920 and laying out makes the RecyclerView create its visible
      // rows, which getChildAt reads. Without a layout pass, the child count can stay zero.
      list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
      list.layout(0, 0, 1080, 1920);
      return list.getChildCount() > 0;
    });
    // The view is looked up again after the wait, from the fragment then in place.
    return screen(main).getView().findViewById(id);
  }

  /** The text of a view, with the no-break spaces of the Russian number format as plain spaces. */
  private static String text(Activity main, int id) {
    // For example, a balance formatted with U+00A0 between 4 and 259 reads back as 4 259 ₽ with a
    // plain space, matching the literals above.
    return ((TextView) main.findViewById(id)).getText().toString().replaceAll("[\\u00a0\\u202f]", " ");
  }

  private static Toolbar toolbar(Activity main) {
    return main.findViewById(R.id.mainToolbar);
  }
}
