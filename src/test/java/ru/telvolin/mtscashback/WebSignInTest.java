/*
 * Tests web sign-in from the app's start, against a backend reached through backend.url() and a
 * local gateway server for failure cases. A test gets the web sign-in screen from webSignIn, then
 * either calls signInOnTheWeb or afterTheWebPage. signInOnTheWeb takes the backend's login
 * redirect for a number and replays it as the page the web view finished, so the app exchanges the
 * code. afterTheWebPage replays a callback on the gateway instead. Both depend on the
 * application's started-activity queue: next and afterTheWebPage wait until it is non-empty before
 * reading it.
 */
package ru.telvolin.mtscashback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import ru.telvolin.mtscashback.repository.SharedPrefRepository;
import ru.telvolin.mtscashback.ui.activities.AuthWebSsoActivity;
import ru.telvolin.mtscashback.ui.activities.MainActivity;
import ru.telvolin.mtscashback.ui.activities.OnboardingActivity;
import ru.telvolin.mtscashback.ui.activities.SignInActivity;
import ru.telvolin.mtscashback.ui.activities.SorryPageActivity;
import ru.telvolin.mtscashback.ui.activities.WelcomeVideoActivity;

/** Web sign-in from the app's start, the programme sign-up after it and the routing by status. */
@RunWith(RobolectricTestRunner.class)
public class WebSignInTest extends AppTest {

  @Test
  public void aFirstRunUserSignsUpThroughTheWebAndReachesOnboarding() throws IOException {
    // Width and height are registered for the bundled promo video so the welcome screen has real
    // dimensions to work with.
    Uri video = Uri.parse("android.resource://ru.telvolin.mtscashback/" + R.raw.promo_video);
    DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), video);
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
    Activity welcome = startApp(new Intent());
    assertEquals(WelcomeVideoActivity.class, welcome.getClass());
    welcome.onWindowFocusChanged(true);

    welcome.findViewById(R.id.btnSkip).performClick();
    // Skipping the video opens web sign-in, and follow opens that screen before the number is
    // chosen.
    Activity signUp = signInOnTheWeb(follow(welcome), "79160000004");

    // The video flag and the token from the exchange are both stored by the time sign-up is shown.
    assertTrue(new SharedPrefRepository(welcome).getWasVideoShown());
    assertEquals("token-not-member-b2c", new SharedPrefRepository(welcome).getAuthToken());
    assertEquals(SignInActivity.class, signUp.getClass());
    Button accept = signUp.findViewById(R.id.btnAccept);
    // Accept stays disabled until the rules checkbox is ticked.
    assertFalse(accept.isEnabled());
    signUp.findViewById(R.id.chbRules).performClick();
    assertTrue(accept.isEnabled());
    accept.performClick();
    assertEquals(OnboardingActivity.class, next(signUp).getClass());
    // After accepting, the member's profile status code on the server is 1.
    assertEquals(1, profileStatus("token-not-member-b2c"));
  }

  @Test
  public void aRegisteredNumberReachesTheMainScreen() throws IOException {
    assertEquals(MainActivity.class, signInOnTheWeb(webSignIn(), "79160000001").getClass());
  }

  @Test
  public void aFrozenNumberGetsTheSorryPageWithTheFrozenTexts() throws IOException {
    Activity sorry = signInOnTheWeb(webSignIn(), "79160000006");

    assertEquals(SorryPageActivity.class, sorry.getClass());
    waitUntil(() -> texts(sorry.getWindow().getDecorView()).contains("Участие приостановлено"));
    assertTrue(texts(sorry.getWindow().getDecorView()).contains("Вернуться"));
  }

  @Test
  public void aRejectedCodeGetsTheSorryPageWithTheSignInErrorTexts() {
    Activity sso = webSignIn();
    WebView web = sso.findViewById(R.id.webview);
    // Reporting a finished callback page is what starts the code exchange, here with a code the
    // backend rejects.
    shadowOf(web).getWebViewClient().onPageFinished(web, backend.url() + "sso/callback?code=unknown0");
    // The answer arrives on OkHttp's thread; the sorry page opens from the main thread only.
    OkHttpClient http = ((AuthWebSsoActivity) sso).getAuthWebSsoPresenter().getHttpClient();
    // Busy-waits up to 20 seconds for OkHttp's dispatcher to have no running calls. At that point
    // no activity may be started yet, and the sorry page appears only once next waits on the main
    // thread.
    long deadline = System.currentTimeMillis() + 20000;
    while (http.dispatcher().runningCallsCount() > 0 && System.currentTimeMillis() < deadline) {
      Thread.yield();
    }
    assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

    Activity sorry = next(sso);
    assertEquals(SorryPageActivity.class, sorry.getClass());
    assertEquals("Ошибка входа", ((TextView) sorry.findViewById(R.id.errorTitle)).getText().toString());
  }

  @Test
  public void theStatusRoutesTheSignedInUser() throws IOException {
    assertEquals(MainActivity.class, signInOnTheWeb(webSignIn(), "79160000003").getClass());
    // One number routes to the main screen and the other back to programme sign-up.
    assertEquals(SignInActivity.class, signInOnTheWeb(webSignIn(), "79160000005").getClass());
  }

  @Test
  public void aGatewayErrorPageForTheTokenGivesAToastAndANewSignIn() throws IOException {
    // A 502 answer with an HTML body makes the app toast "Bad Gateway" and start web sign-in
    // again.
    HttpServer gateway = gateway(502, "<html><body>502 Bad Gateway</body></html>");
    Intent next = afterTheWebPage(webSignIn(), gateway);
    gateway.stop(0);

    assertEquals(AuthWebSsoActivity.class.getName(), next.getComponent().getClassName());
    assertEquals("Bad Gateway", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void anUnreachableTokenServerGetsTheNoConnectionPage() throws IOException {
    HttpServer gateway = gateway(200, "{}");
    // The gateway is stopped before use, so nothing answers on its port and the app opens the
    // no-connection page.
    gateway.stop(0);
    Activity sorry = open(afterTheWebPage(webSignIn(), gateway));

    assertEquals("Нет подключения к интернету", ((TextView) sorry.findViewById(R.id.errorTitle)).getText().toString());
  }

  @Test
  public void offlineTheStartGetsTheNoConnectionPageInsteadOfSigningInAgainAndAgain() {
    new SharedPrefRepository(RuntimeEnvironment.getApplication()).setVideoWasShown();
    // With the backend down, the start shows the no-connection page once instead of looping
    // through sign-in. The backend is restarted before the asserts so that later tests have it.
    stopBackend();
    Activity sorry = startApp(new Intent());
    startBackend();

    assertEquals(SorryPageActivity.class, sorry.getClass());
    assertEquals("Нет подключения к интернету", ((TextView) sorry.findViewById(R.id.errorTitle)).getText().toString());
  }

  @Test
  public void aTokenTheProfileRefusesGetsTheSignInErrorPage() throws IOException {
    // The gateway answers 200 with "{}" and an Authorization header holding a token the backend
    // does not know. The profile lookup then fails and the sign-in error page opens.
    HttpServer gateway = gateway(200, "{}");
    Activity sorry = open(afterTheWebPage(webSignIn(), gateway));
    gateway.stop(0);

    assertEquals("Ошибка входа", ((TextView) sorry.findViewById(R.id.errorTitle)).getText().toString());
  }

  /** A server in front of the stand-in that answers every request so, with a token the stand-in does not know. */
  private static HttpServer gateway(int status, String body) throws IOException {
    // Port 0 lets the system pick a free loopback port, which afterTheWebPage reads back with
    // getAddress().getPort().
    HttpServer gateway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    // Every path gets the same status, body and header. The length given to sendResponseHeaders is
    // the UTF-8 byte count, which matches the bytes written.
    gateway.createContext("/", ex -> {
      byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
      ex.getResponseHeaders().set("Authorization", "token-unknown");
      ex.sendResponseHeaders(status, bytes.length);
      ex.getResponseBody().write(bytes);
      ex.close();
    });
    gateway.start();
    return gateway;
  }

  /** Finishes the web page on the gateway's callback URL; the screen the app then starts. */
  private static Intent afterTheWebPage(Activity sso, HttpServer gateway) {
    WebView web = sso.findViewById(R.id.webview);
    // Only the host and port differ from a backend callback; the code value is fixed.
    shadowOf(web).getWebViewClient().onPageFinished(web,
        "http://127.0.0.1:" + gateway.getAddress().getPort() + "/sso/callback?code=abc0");
    waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    // The intent is popped but not opened, so a caller can either check its component or open it.
    return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
  }

  /** The web sign-in screen as a user who has seen the video and has no token reaches it. */
  private static Activity webSignIn() {
    SharedPrefRepository prefs = new SharedPrefRepository(RuntimeEnvironment.getApplication());
    prefs.setVideoWasShown();
    // With the video shown and no token, startApp stops at the web sign-in screen, as the next
    // assert checks.
    prefs.clearAuthToken();
    Activity sso = startApp(new Intent());
    assertEquals(AuthWebSsoActivity.class, sso.getClass());
    return sso;
  }

  /** Waits for the sign-in page, picks the number on it and returns the screen the app then opens. */
  private static Activity signInOnTheWeb(Activity sso, String msisdn) throws IOException {
    WebView web = sso.findViewById(R.id.webview);
    // Waits until the web view has loaded the backend's sso page before the login step.
    waitUntil(() -> (backend.url() + "sso").equals(shadowOf(web).getLastLoadedUrl()));
    HttpURLConnection login =
        (HttpURLConnection) new URL(backend.url() + "sso/login?msisdn=" + msisdn).openConnection();
    // Redirects are turned off so the login answer's Location header can be read. It is resolved
    // against the backend URL, so a relative location becomes absolute, then handed to the web
    // view client as the page that finished.
    login.setInstanceFollowRedirects(false);
    String callback = new URL(new URL(backend.url()), login.getHeaderField("Location")).toString();
    login.disconnect();
    shadowOf(web).getWebViewClient().onPageFinished(web, callback);
    return next(sso);
  }

  /** Waits until the app opens another screen, then follows it. */
  private static Activity next(Activity screen) {
    waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    return follow(screen);
  }

  private static int profileStatus(String token) {
    // Reads Status.Code from the profile JSON; if any of these fields is missing, the chain
    // throws.
    return new JsonParser().parse(server("GET", "profile", token, null))
        .getAsJsonObject().getAsJsonObject("Status").get("Code").getAsInt();
  }
}
