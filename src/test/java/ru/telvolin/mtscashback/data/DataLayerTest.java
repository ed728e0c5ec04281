/*
 * Exercises the data layer directly. The tests cover DataRepository calls for a signed-in user,
 * error-body parsing in RetrofitHelper, encrypted token storage in SharedPrefRepository, caches
 * and logout, and the mapping of status codes and account types. Observables are read through
 * first and failure, which store a value or an error in an AtomicReference and wait on the looper
 * until it is set.
 */
package ru.telvolin.mtscashback.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import io.reactivex.Observable;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.HttpException;
import retrofit2.Response;

import ru.telvolin.mtscashback.AppTest;
import ru.telvolin.mtscashback.R;
import ru.telvolin.mtscashback.backend.RetrofitHelper;
import ru.telvolin.mtscashback.mvp.models.ErrorData;
import ru.telvolin.mtscashback.mvp.models.ProfileStatus;
import ru.telvolin.mtscashback.mvp.models.RegistrationStatus;
import ru.telvolin.mtscashback.mvp.models.TypeUser;
import ru.telvolin.mtscashback.mvp.models.UserProfile;
import ru.telvolin.mtscashback.mvp.models.catalogData.CatalogCategory;
import ru.telvolin.mtscashback.mvp.models.certificateData.Certificates;
import ru.telvolin.mtscashback.mvp.models.historyData.CatalogAccural;
import ru.telvolin.mtscashback.mvp.models.historyData.WriteOffCatalogHistory;
import ru.telvolin.mtscashback.repository.DataRepository;
import ru.telvolin.mtscashback.repository.SharedPrefRepository;
import ru.telvolin.mtscashback.ui.activities.SorryPageActivity;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest extends AppTest {

  /** The first value the observable gives, waiting on the main looper as the app's threads run. */
  private static <T> T first(Observable<T> observable) {
    AtomicReference<Object> result = new AtomicReference<>();
    // onNext and onError both write to one reference. A Throwable found there is rethrown as an
    // AssertionError, so the test fails with the cause attached.
    observable.subscribe(result::set, result::set);
    waitUntil(() -> result.get() != null);
    if (result.get() instanceof Throwable) {
      throw new AssertionError((Throwable) result.get());
    }
    @SuppressWarnings("unchecked") T value = (T) result.get();
    return value;
  }

  private static Throwable failure(Observable<?> observable) {
    AtomicReference<Throwable> result = new AtomicReference<>();
    // Values are dropped and only onError fills the reference, so the wait lasts until the
    // observable fails.
    observable.subscribe(v -> { }, result::set);
    waitUntil(() -> result.get() != null);
    return result.get();
  }

  @Test
  public void theRepositoryHandsTheServersAnswersAsModels() {
    signIn("token-registered-b2b");
    DataRepository repository = new DataRepository();

    UserProfile profile = first(repository.getUserProfile(false));
    assertEquals("79160000002", profile.getMsisdn());
    assertEquals(RegistrationStatus.REGISTERED, profile.getUserRegistrationType());
    assertEquals(TypeUser.B2B, profile.getUserType());
    assertTrue(first(repository.getMemberProfile(false)).isFullProfile());

    List<CatalogCategory> catalog = first(repository.getFullCatalog(false));
    assertEquals("Женская одежда", catalog.get(1).getSubSections().get(0).getName());
    assertEquals("ECCO", first(repository.searchOffers("ecco")).get(0).getName());

    WriteOffCatalogHistory february = first(repository.getCashbackWriteOffs(false)).get(0);
    CatalogAccural certificate = february.getAccuralsList().get(0);
    assertEquals("RTK-4821-7730-1194", certificate.getId());
    assertEquals(1769979599000L, certificate.getExpiryDate().getTime());  // 2026-02-01 23:59:59 MSK
    Certificates certificates = first(repository.getCertificates());
    // Integer.valueOf makes both sides Integer objects, which matches the getter's boxed type in
    // assertEquals.
    assertEquals(Integer.valueOf(3000), certificates.getAvailablePrice());
    assertEquals("4 259 ₽", first(repository.getCashbackBalance()).getBalance());
  }

  @Test
  public void anUnknownTokenEndsOnTheSorryPage() {
    signIn("token-unknown");

    Activity screen = startApp(new Intent());

    // An unrecognised token sends the app straight to the sorry page, which carries the
    // invalid-auth title.
    assertEquals(SorryPageActivity.class, screen.getClass());
    assertEquals(screen.getString(R.string.error_invalid_auth_title),
        ((TextView) screen.findViewById(R.id.errorTitle)).getText().toString());
  }

  @Test
  public void errorBodiesBecomeErrorData() throws Exception {
    String json = "{\"Code\":400,\"Message\":\"Недостаточно кешбэка\",\"Details\":{\"Code\":122}}";
    Response<?> answer = Response.error(400, ResponseBody.create(MediaType.get("application/json"), json));
    // Parses a 400 response whose JSON body holds an outer code, a message and a details code of
    // 122.
    ErrorData error = RetrofitHelper.getStatusError(answer);
    assertEquals(122, error.getDetails().getCode());
    assertEquals("Недостаточно кешбэка", error.getMessage());
    // the body is left for a second reader (the certificate purchase reads it twice)
    assertEquals(json, answer.errorBody().string());

    ErrorData unreadable = RetrofitHelper.getStatusError(
        Response.error(502, ResponseBody.create(MediaType.get("text/html"), "<html>Bad gateway</html>")));
    // A body that is not JSON still yields an ErrorData, with the HTTP status 502 as both its code
    // and its details code.
    assertEquals(502, unreadable.getCode());
    assertEquals(502, unreadable.getDetails().getCode());
  }

  @Test
  public void theTokenIsKeptEncrypted() {
    SharedPrefRepository prefs = new SharedPrefRepository(RuntimeEnvironment.getApplication());
    prefs.saveAuthToken("token-registered-b2c");

    assertEquals("token-registered-b2c", prefs.getAuthToken());
    // Reads the raw preference stored under auth_token, bypassing the repository.
    String stored = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        .getString("auth_token", "");
    assertNotEquals("", stored);
    // The stored value is present but does not contain the token in plain form.
    assertTrue(!stored.contains("token-registered-b2c"));

    prefs.clearAuthToken();
    assertEquals("", prefs.getAuthToken());

    // what cannot be decrypted counts as no token
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putString("auth_token", "not-a-token").commit();
    assertEquals("", prefs.getAuthToken());
  }

  @Test
  public void cachesServeUntilRefreshedAndLogOutClearsTheUsersData() {
    signIn("token-registered-b2b");
    DataRepository repository = new DataRepository();
    // Each cache is first filled by a call with false, which goes to the server.
    first(repository.getUserProfile(false));
    List<CatalogCategory> catalog = first(repository.getFullCatalog(false));
    Object accruals = first(repository.getCashbackAccurals(false));
    first(repository.getBanners(false));
    first(repository.getMemberProfile(false));

    first(new DataRepository().exitFromCashbackProgramm());  // the server's status changes
    // With true the repository answers from what it already holds: the profile still says
    // REGISTERED and the same catalogue and accrual objects come back.
    assertEquals(RegistrationStatus.REGISTERED, first(repository.getUserProfile(true)).getUserRegistrationType());
    assertSame(catalog, first(repository.getFullCatalog(true)));
    assertSame(accruals, first(repository.getCashbackAccurals(true)));
    // With false it asks the server again and sees CLOSED, and the catalogue is a new list.
    assertEquals(RegistrationStatus.CLOSED, first(repository.getUserProfile(false)).getUserRegistrationType());
    assertNotSame(catalog, first(repository.getFullCatalog(false)));

    // logOut empties the token and the member, accrual and write-off caches, while catalogue and
    // banners stay, as the last two checks show.
    repository.logOut();
    assertEquals("", repository.sharedPreference.getAuthToken());
    assertNull(repository.getMemberProfile());
    assertNull(repository.getHistoryAccurals());
    assertNull(repository.getHistoryWriteOffs());
    assertTrue(failure(repository.getUserProfile(true)) instanceof HttpException);  // no cached profile
    assertNotNull(repository.getCatalog());
    assertNotNull(repository.getBanners());
  }

  @Test
  public void statusCodesAndAccountTypesMapToTheAppsKinds() {
    RegistrationStatus[] byCode = {RegistrationStatus.IN_PROGRESS, RegistrationStatus.REGISTERED,
        RegistrationStatus.NOT_MEMBER, RegistrationStatus.CLOSED, RegistrationStatus.FROZEN, RegistrationStatus.NONE};
    for (int code = 0; code < byCode.length; code++) {
      // The array index is the status code: 0 gives IN_PROGRESS and 5 gives NONE, and -1 also
      // gives NONE.
      assertEquals(byCode[code], new ProfileStatus(code, "").getStatus());
    }
    assertEquals(RegistrationStatus.NONE, new ProfileStatus(-1, "").getStatus());

    ProfileStatus member = new ProfileStatus(1, "");
    assertEquals(TypeUser.B2B, new UserProfile("79160000002", member, "b2b", 1).getUserType());
    assertEquals(TypeUser.B2C, new UserProfile("79160000001", member, "b2c", 1).getUserType());
    // Only the lower-case strings "b2b" and "b2c" are recognised; "B2B" gives NONE.
    assertEquals(TypeUser.NONE, new UserProfile("79160000007", member, "B2B", 1).getUserType());
  }
}
