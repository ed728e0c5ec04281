/*
 * Drives the main activity under Robolectric through the catalogue screens, starting from a
 * signed-in user: the main list, banners, bottom tabs, categories with and without subsections,
 * offer clicks, search and deep links. The @Before step signs in, starts the app and waits until
 * the category list has four rows. Each test then clicks views and waits on the looper with the
 * base class's waitUntil and idle. It checks texts, the fragment in the content frame, the intents
 * the application started and the latest dialog. Private helpers find rows by text prefix, pick
 * offer names out of row texts and take started intents one by one, so the asserted names and
 * counts come from the catalogue loaded after sign-in.
 */
package ru.telvolin.mtscashback.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.telvolin.mtscashback.AppTest;
import ru.telvolin.mtscashback.R;
import ru.telvolin.mtscashback.mvp.models.catalogData.CatalogCategory;
import ru.telvolin.mtscashback.mvp.models.catalogData.CatalogSubcategory;
import ru.telvolin.mtscashback.ui.activities.MainActivity;
import ru.telvolin.mtscashback.ui.activities.SorryPageActivity;
import ru.telvolin.mtscashback.ui.adapters.CategoriesAdapter;
import ru.telvolin.mtscashback.ui.adapters.SubcategoriesAdapter;
import ru.telvolin.mtscashback.ui.fragments.BannerFragment;
import ru.telvolin.mtscashback.ui.fragments.CashbackProfileFragment;
import ru.telvolin.mtscashback.ui.fragments.HelpFragment;
import ru.telvolin.mtscashback.ui.fragments.MainCatalogFragment;
import ru.telvolin.mtscashback.ui.fragments.OffersFragment;
import ru.telvolin.mtscashback.ui.fragments.ProfileEditFragment;
import ru.telvolin.mtscashback.ui.fragments.SubcategoryFragment;

/** The main screen and the catalogue, from the start of a registered user (a tall screen shows whole lists). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CatalogTest extends AppTest {
  /**
   * The activity under test. aDynamicLinkOpensACategoryOrATab replaces it when it starts the app
   * again, and shown, openCategory and search always read this field, so they follow the new
   * instance.
   */
  private MainActivity main;

  @Before
  public void startOnTheCatalogue() {
    signIn("token-registered-b2c");
    main = (MainActivity) startApp(new Intent());
    // The wait is on laid-out children rather than on the adapter, so the rows that later clicks
    // and text reads need already exist.
    waitUntil(() -> ((RecyclerView) main.findViewById(R.id.reclCatalog)).getChildCount() == 4);
  }

  @Test
  public void theMainScreenShowsTheMemberBannersAndCategories() {
    List<String> texts = texts(main.getWindow().getDecorView());

    // containsAll checks only that these texts are present, not their order or which view holds
    // them.
    assertTrue(texts.containsAll(Arrays.asList("Анна", "Заполните профиль и получите кэшбэк",
        "Кешбэк до 10% на одежду и обувь", "КАТЕГОРИИ", "Электроника и техника", "Продукты и доставка")));
    assertEquals(3, ((ViewPager) main.findViewById(R.id.bannerViewPager)).getAdapter().getCount());
    assertEquals(View.GONE, main.findViewById(R.id.errorLabelReciveData).getVisibility());
  }

  @Test
  public void aBannerOpensItsLinkAndOneWithoutALinkOrBannerOpensNothing() {
    ViewPager banners = main.findViewById(R.id.bannerViewPager);
    banners.findViewById(R.id.bannerMainImage).performClick();
    // A banner click first raises an alert; answer idles, presses the positive button and idles
    // again, and only then is the link's intent expected.
    answer(DialogInterface.BUTTON_POSITIVE);
    assertEquals("https://www.lamoda.ru/", nextStarted().getDataString());

    // Jumps to the third page (index 2) without animation, and idle lets the pager lay it out
    // before current looks it up by scroll position.
    banners.setCurrentItem(2, false);
    idle();
    // current is needed because the pager also keeps neighbouring pages as children, and a plain
    // findViewById on the pager could hit one of them instead.
    current(banners).findViewById(R.id.bannerMainImage).performClick();
    answer(DialogInterface.BUTTON_POSITIVE);
    // This banner has no link, so even a confirmed click starts nothing.
    assertNull(nextStarted());

    // A page made for an index the banner list does not hold shows no banner and opens nothing.
    BannerFragment missing = BannerFragment.Companion.newInstance(3);
    // commitNow attaches the fragment synchronously, so getView on the next line is not null.
    main.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, missing).commitNow();
    missing.getView().findViewById(R.id.bannerMainImage).performClick();
    idle();
    assertNull(nextStarted());
  }

  @Test
  public void theTabsSwitchAndLogTheSwitch() {
    main.findViewById(R.id.action_help).performClick();
    waitUntil(() -> shown() instanceof HelpFragment);
    main.findViewById(R.id.action_my_cashback).performClick();
    waitUntil(() -> shown() instanceof CashbackProfileFragment);
    main.findViewById(R.id.action_main).performClick();
    waitUntil(() -> shown() instanceof MainCatalogFragment);

    // Keeps only the labels of OWOX_switch_menu events. The comparison below therefore also checks
    // that each switch was logged once and in click order.
    List<String> switches = new ArrayList<>();
    for (FirebaseAnalytics.Event e : FirebaseAnalytics.getInstance(main).getLoggedEvents()) {
      if (e.name.equals("OWOX_switch_menu")) {
        switches.add(e.params.getString("eventLabel"));
      }
    }
    assertEquals(Arrays.asList("MainMenu/Cashback-Help", "MainMenu/Cashback-Profile", "MainMenu/Cashback-Main"),
        switches);
  }

  @Test
  public void theAvatarAndTheNotificationBarOpenProfileEditAndUpAndBackReturn() {
    main.findViewById(R.id.toolBarProfileContainer).performClick();
    waitUntil(() -> shown() instanceof ProfileEditFragment);
    main.onBackPressed();
    waitUntil(() -> shown() instanceof MainCatalogFragment);
    main.findViewById(R.id.notificationBarContainer).performClick();
    waitUntil(() -> shown() instanceof ProfileEditFragment);
    main.onBackPressed();
    waitUntil(() -> shown() instanceof MainCatalogFragment);

    openCategory("Одежда и обувь");
    // A RoboMenuItem with android.R.id.home stands for the toolbar's Up arrow and goes straight to
    // onOptionsItemSelected.
    main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
    waitUntil(() -> shown() instanceof MainCatalogFragment);

    // A screen in close mode (setCloseToTop) returns to the tab's root, not to the screen before it.
    openCategory("Одежда и обувь");
    main.navigateToEditProfile();
    waitUntil(() -> shown() instanceof ProfileEditFragment);
    main.setCloseToTop(true);
    // Without close mode this back press would land on the category screen opened just before.
    main.onBackPressed();
    waitUntil(() -> shown() instanceof MainCatalogFragment);
  }

  @Test
  public void aCategoryWithSubsectionsShowsThemAndTheirOffersInSections() {
    openCategory("Одежда и обувь");

    assertTrue(shown() instanceof SubcategoryFragment);
    assertEquals("Одежда и обувь", ((Toolbar) main.findViewById(R.id.mainToolbar)).getTitle().toString());
    RecyclerView subsections = main.findViewById(R.id.reclSubcategories);
    // Each row gives two texts, the subsection name and its offer count, so six texts mean three
    // subsections.
    assertEquals(Arrays.asList("Женская одежда", "2 предложений", "Обувь", "2 предложений", "Детская одежда",
        "1 предложений"), texts(subsections));

    // Clicking the first subsection expands its offers inside the row, which adds texts beyond the
    // six above; the wait detects that growth.
    subsections.getChildAt(0).performClick();
    waitUntil(() -> texts(subsections).size() > 6);
    // names keeps offer first lines and section headers, so the header "Ещё в категории" appears
    // between the offers in list order.
    assertEquals(Arrays.asList("Lamoda", "Ещё в категории «Женская одежда»", "Zarina"),
        names(texts(subsections.getChildAt(0).findViewById(R.id.reclSubsOffersNew))));

    // A subsection that comes without an offer list opens empty.
    ((SubcategoriesAdapter) subsections.getAdapter()).showCatalogSubcategories(Arrays.asList(
        new Gson().fromJson("{'SectionId':24,'Name':'Аксессуары','OffersCount':0}", CatalogSubcategory.class)));
    // The adapter is handed a single subsection parsed from JSON with OffersCount 0 and no offer
    // list; the exact two-text match proves the three earlier rows were replaced.
    waitUntil(() -> texts(subsections).equals(Arrays.asList("Аксессуары", "0 предложений")));
    subsections.getChildAt(0).performClick();
    idle();
    // The click still opens the row: its offers container turns visible even though there are no
    // offers to show.
    assertEquals(View.VISIBLE, subsections.getChildAt(0).findViewById(R.id.offersContainer).getVisibility());
  }

  /** Rows reused for an item without a best value or a campaign show none, not the last item's. */
  @Test
  public void aReusedRowShowsOnlyItsOwnValueAndLabel() {
    RecyclerView categories = main.findViewById(R.id.reclCatalog);
    // Takes the last category row and rebinds its holder directly, with a category that has only
    // an id and a name, at position 3.
    View last = row(categories, "Продукты и доставка");
    ((CategoriesAdapter.CatalogItemViewHolder) categories.getChildViewHolder(last)).bindCategory(
        new Gson().fromJson("{'SectionId':5,'Name':'Аптеки'}", CatalogCategory.class), 3);
    // Only the name remains, so the value and label from the previous binding were cleared rather
    // than left in the reused views.
    assertEquals(Arrays.asList("Аптеки"), texts(last));

    openCategory("Путешествия");
    RecyclerView offers = main.findViewById(R.id.reclOffers);
    // The "Новинка" label appears in this category's offers; after a search for another offer it
    // must be gone.
    waitUntil(() -> texts(offers).contains("Новинка"));
    search("aviasales");
    waitUntil(() -> names(texts(offers)).equals(Arrays.asList("Aviasales")));
    assertFalse(texts(offers).contains("Новинка"));
  }

  @Test
  public void aCategoryWithoutSubsectionsShowsItsOffersInSections() {
    openCategory("Электроника и техника");

    assertTrue(shown() instanceof OffersFragment);
    RecyclerView offers = main.findViewById(R.id.reclOffers);
    // The wait is on rows because offers arrive asynchronously. names keeps only offer names and
    // section headers, so the list below has six entries for eight rows.
    waitUntil(() -> offers.getChildCount() == 8);
    assertEquals(Arrays.asList("М.Видео", "Эльдорадо", "Ещё в категории «Электроника и техника»", "Ситилинк",
        "Специальные предложения", "DNS"), names(texts(offers)));
  }

  @Test
  public void anOfferOpensItsShopAfterTheAlertUntilNotShownAgainAndADisabledOneOnlyTellsSo() {
    openCategory("Электроника и техника");
    RecyclerView offers = main.findViewById(R.id.reclOffers);
    waitUntil(() -> offers.getChildCount() == 8);

    row(offers, "М.Видео").performClick();
    // Answering the first alert with the negative button still opens the shop.
    answer(DialogInterface.BUTTON_NEGATIVE);
    assertEquals("https://www.mvideo.ru/", nextStarted().getDataString());

    // The next offer then opens directly after idle, with no alert to answer.
    row(offers, "Эльдорадо").performClick();
    idle();
    assertEquals("https://www.eldorado.ru/", nextStarted().getDataString());

    // DNS only shows a dialog and starts no activity.
    row(offers, "DNS").performClick();
    idle();
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    assertNull(nextStarted());
  }

  @Test
  public void aSearchFindsOffersByName() {
    openCategory("Одежда и обувь");

    search("ecc");

    RecyclerView found = main.findViewById(R.id.subcategorySearchContainer);
    waitUntil(() -> found.getChildCount() > 0);
    assertEquals(Arrays.asList("ECCO"), names(texts(found)));
    // Search results go to their own list, and the subsection list is hidden while they are shown.
    assertEquals(View.GONE, main.findViewById(R.id.reclSubcategories).getVisibility());
  }

  @Test
  public void anUnknownWordShowsTheEmptyTextAndAClearedSearchTheCategoryAgain() {
    openCategory("Одежда и обувь");
    search("холодильник");
    // The subcategory screen and the offers screen use different empty texts, checked one after
    // the other.
    waitUntil(() -> texts(main.findViewById(R.id.content_frame)).contains("По вашему запросу ничего не найдено"));

    main.onBackPressed();
    waitUntil(() -> shown() instanceof MainCatalogFragment);
    openCategory("Путешествия");
    search("холодильник");
    waitUntil(() -> texts(main.findViewById(R.id.content_frame)).equals(Arrays.asList("Ничего не найдено")));
    // An empty query brings back the category's own offers.
    search("");
    waitUntil(() -> names(texts(main.findViewById(R.id.reclOffers))).contains("Ostrovok.ru"));
  }

  @Test
  public void aFailedSearchOpensTheSorryPageAndLaterTypingStillSearches() {
    openCategory("Одежда и обувь");
    // The token is switched before typing, so this search is the request that fails and leads to
    // the sorry page.
    signIn("token-revoked");
    search("ecc");
    waitUntil(() -> sorryPageStarted());
    // After signing back in, a new query must still search, which shows the search is still
    // listening after the failure.
    signIn("token-registered-b2c");
    search("ecco");
    RecyclerView found = main.findViewById(R.id.subcategorySearchContainer);
    waitUntil(() -> names(texts(found)).equals(Arrays.asList("ECCO")));

    main.onBackPressed();
    waitUntil(() -> shown() instanceof MainCatalogFragment);
    openCategory("Путешествия");
    signIn("token-revoked");
    search("ostrovok");
    waitUntil(() -> sorryPageStarted());
    signIn("token-registered-b2c");
    search("aviasales");
    waitUntil(() -> names(texts(main.findViewById(R.id.reclOffers))).equals(Arrays.asList("Aviasales")));
  }

  /** A search still running when the user moves on to another screen touches neither screen. */
  @Test
  public void aSearchLeftBeforeItsAnswerLeavesTheNextScreenAloneAndSearchesAgainOnReturn() {
    openCategory("Одежда и обувь");
    search("ecc");
    main.navigateToEditProfile();
    waitUntil(() -> shown() instanceof ProfileEditFragment);
    // Fifty idle rounds give the abandoned search time to answer. Neither a toast nor a started
    // activity may result on the profile screen.
    for (int i = 0; i < 50; i++) {
      idle();
    }
    assertNull(ShadowToast.getTextOfLatestToast());
    assertNull(nextStarted());

    main.onBackPressed();
    // The wait also covers the search item returning to the toolbar menu, because search reads it.
    waitUntil(() -> shown() instanceof SubcategoryFragment
        && ((Toolbar) main.findViewById(R.id.mainToolbar)).getMenu().findItem(R.id.action_search) != null);
    search("rendez");
    RecyclerView found = main.findViewById(R.id.subcategorySearchContainer);
    waitUntil(() -> names(texts(found)).equals(Arrays.asList("Rendez-Vous")));
  }

  @Test
  public void aDynamicLinkOpensACategoryOrATab() {
    // Starts the app anew with a VIEW intent whose query names the catalog screen and category 2.
    main = (MainActivity) startApp(
        new Intent(Intent.ACTION_VIEW, Uri.parse("https://cashback.example/?screen=catalog&category=2")));
    waitUntil(() -> shown() instanceof SubcategoryFragment);

    Intent link = new Intent(main, MainActivity.class);
    link.setData(Uri.parse("https://cashback.example/?screen=profile"));
    // open from the base class delivers this explicit intent with the profile link, and main
    // becomes the activity it returns.
    main = (MainActivity) open(link);
    waitUntil(() -> shown() instanceof CashbackProfileFragment);
  }

  /**
   * The fragment currently in the content frame, or null while none is there.
   */
  private Fragment shown() {
    return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
  }

  private void openCategory(String name) {
    RecyclerView categories = main.findViewById(R.id.reclCatalog);
    waitUntil(() -> categories.getChildCount() == 4);
    // The click goes to the category's holder view inside the row, not to the row itself.
    row(categories, name).findViewById(R.id.mainCategoryHolder).performClick();
    // The catalogue fragment must be replaced, the new fragment must have a view, and the toolbar
    // menu must hold the search item that search needs.
    waitUntil(() -> !(shown() instanceof MainCatalogFragment) && shown().getView() != null
        && ((Toolbar) main.findViewById(R.id.mainToolbar)).getMenu().findItem(R.id.action_search) != null);
  }

  /**
   * submit false changes the text without submitting, so only the view's text-change callback
   * fires, as it would while typing.
   */
  private void search(String text) {
    Toolbar toolbar = main.findViewById(R.id.mainToolbar);
    ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(text, false);
  }

  /** The row of a list with a text that starts with the given one. */
  private static View row(RecyclerView list, String name) {
    for (int i = 0; i < list.getChildCount(); i++) {
      for (String text : texts(list.getChildAt(i))) {
        if (text.startsWith(name)) {
          return list.getChildAt(i);
        }
      }
    }
    // The failure message lists the texts of all laid-out rows, which shows what the list held
    // instead.
    throw new AssertionError("no row " + name + " in " + texts(list));
  }

  /** Offer names (the first line of an offer's description) and section headers, in list order. */
  private static List<String> names(List<String> texts) {
    List<String> names = new ArrayList<>();
    for (String text : texts) {
      // An offer's description spans several lines and its first line is the name: "Lamoda\n…"
      // gives "Lamoda". Single-line texts are kept only if they start like a section header.
      if (text.contains("\n")) {
        names.add(text.substring(0, text.indexOf('\n')));
      } else if (text.startsWith("Ещё") || text.startsWith("Специальные")) {
        names.add(text);
      }
    }
    return names;
  }

  private static View current(ViewPager pager) {
    for (int i = 0; i < pager.getChildCount(); i++) {
      View page = pager.getChildAt(i);
      // ViewPager scrolls itself to the selected page's left offset, so the page whose left edge
      // equals getScrollX is the one on screen.
      if (page.getLeft() == pager.getScrollX()) {
        return page;
      }
    }
    throw new AssertionError("no current page");
  }

  private static void answer(int button) {
    // The first idle lets the dialog appear before its button is read, and the second lets the
    // click's effects run.
    idle();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    idle();
  }

  private static boolean sorryPageStarted() {
    // Each call consumes one started intent, so repeated calls from waitUntil drop any intents
    // started before the sorry page.
    Intent next = nextStarted();
    return next != null && next.getComponent().getClassName().equals(SorryPageActivity.class.getName());
  }

  private static Intent nextStarted() {
    // Robolectric removes the intent it returns here, so a later null means nothing new has been
    // started since.
    return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
  }
}
