/*
 * Exercises the profile edit screen hosted in the main activity: field edits saved to the server,
 * an avatar picked from a gallery and then deleted, and the two exit actions in the menu.
 * openProfileEdit starts the app and taps the toolbar avatar, then waits until the e-mail
 * container is visible, which marks the profile as loaded. shown returns the fragment in the main
 * content frame, and sheet returns the first child fragment of that fragment, the one holding the
 * gallery and delete buttons. Each test calls signIn with its token before openProfileEdit, and
 * server reads the stored profile back for that same token.
 */
package ru.telvolin.mtscashback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.telvolin.mtscashback.repository.SharedPrefRepository;
import ru.telvolin.mtscashback.ui.activities.AuthWebSsoActivity;
import ru.telvolin.mtscashback.ui.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest extends AppTest {

  private static Fragment shown(Activity main) {
    // Gives null while nothing is in the content frame; the wait after the back press uses this.
    return ((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_frame);
  }

  /** From the app's start, the toolbar avatar opens profile edit; waits for the loaded fields. */
  private static Activity openProfileEdit() {
    Activity main = startApp(new Intent());
    main.findViewById(R.id.toolBarProfileContainer).performClick();
    waitUntil(() -> main.findViewById(R.id.emailContainer) != null
        && main.findViewById(R.id.emailContainer).getVisibility() == View.VISIBLE);
    return main;
  }

  private static Fragment sheet(Activity main) {
    // Idling first lets the transaction that adds the child fragment run. Without it the child
    // list could still be empty, and get(0) would throw.
    idle();
    return shown(main).getChildFragmentManager().getFragments().get(0);
  }

  @Test
  public void nameGenderBirthDateAndEmailEachSaveOnTheServerAndComeBack() {
    String token = "token-registered-b2c";
    signIn(token);
    Activity main = openProfileEdit();
    EditText name = main.findViewById(R.id.editProfileName);
    name.requestFocus();
    name.setText("Аня");
    // Moving focus to this view takes it off the name field, and the test relies on that loss of
    // focus to send the save. setText alone is not followed by a wait on the server.
    main.findViewById(R.id.nullFocused).requestFocus();
    waitUntil(() -> server("GET", "member-profile", token, null).contains("\"name\":{\"value\":\"Аня\""));

    EditText gender = main.findViewById(R.id.editProfileGender);
    gender.requestFocus();
    // The gender field is driven by a touch-down event at (1,1) rather than performClick. Item 0
    // of the list it opens is saved as "male".
    long now = SystemClock.uptimeMillis();
    gender.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
    waitUntil(() -> server("GET", "member-profile", token, null).contains("\"gender\":{\"value\":\"male\""));

    // the gender dialog moves on to the empty birth date, which opens its date picker
    DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
    // DatePicker months are zero-based, so month 4 is May and the saved value reads 1990-05-15.
    picker.updateDate(1990, 4, 15);
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    waitUntil(() -> server("GET", "member-profile", token, null).contains("\"birthdate\":{\"value\":\"1990-05-15\""));
    // Idling lets the toast posted after the save appear before its text is read.
    idle();
    assertEquals("Спасибо! Кэшбэк за заполнение профиля будет начислен", ShadowToast.getTextOfLatestToast());

    EditText email = main.findViewById(R.id.editProfileEmail);
    // After the birth date is set, focus moves on to the e-mail field by itself.
    assertTrue(email.hasFocus());
    email.setText("anna@example");
    assertTrue(texts(main.findViewById(R.id.emailContainer)).contains("Неверный формат e-mail"));
    email.setText("anna@example.ru");
    main.findViewById(R.id.nullFocused).requestFocus();
    waitUntil(() -> server("GET", "member-profile", token, null).contains("\"email\":{\"value\":\"anna@example.ru\""));

    // Finishing and reopening shows that the values come back from the server, not from the old
    // views. The expected list is the whole window's text in order, including the cashback badge
    // under each field and the bottom menu entries.
    main.finish();
    Activity again = openProfileEdit();
    assertEquals(
        java.util.List.of("Профиль", "+7 (916) 000-00-01", "✓ 0 ₽ кэшбэка", "Аня", "✓ 0 ₽ кэшбэка", "Мужской",
            "✓ 50 ₽ кэшбэка", "15.05.1990", "✓ 50 ₽ кэшбэка", "anna@example.ru", "Каталог", "Помощь", "Мой кэшбэк"),
        texts(again.getWindow().getDecorView()));
  }

  @Test
  public void anAvatarPickedFromTheGalleryShowsInTheToolbarAndIsDeleted() throws Exception {
    signIn("token-registered-b2b");
    Activity main = openProfileEdit();
    main.findViewById(R.id.profileAvatarIconEmpty).performClick();
    sheet(main).getView().findViewById(R.id.btnGallery).performClick();
    // a gallery app is there and the user grants the storage permission asked for
    ResolveInfo gallery = new ResolveInfo();
    gallery.activityInfo = new ActivityInfo();
    gallery.activityInfo.packageName = gallery.activityInfo.name = "gallery";
    gallery.activityInfo.applicationInfo = new ApplicationInfo();
    shadowOf(main.getPackageManager()).addResolveInfoForIntent(
        new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);
    assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
        shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    // The permission result is fed back by hand with the same request code, and only then does the
    // screen start the pick for a result.
    main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
        new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
    ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
    assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

    // A 600 by 450 PNG in the cache directory serves as the picked image. Its width of 600 is
    // checked again in the toolbar after going back.
    File photo = new File(main.getCacheDir(), "photo.png");
    try (FileOutputStream out = new FileOutputStream(photo)) {
      Bitmap.createBitmap(600, 450, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    idle();
    assertEquals(View.VISIBLE, main.findViewById(R.id.profileAvatarIcon).getVisibility());
    assertEquals(View.GONE, main.findViewById(R.id.profileAvatarIconEmpty).getVisibility());

    main.onBackPressed();
    // The wait ends once a fragment is shown in the frame again and the edit screen's avatar view
    // is no longer in the hierarchy.
    waitUntil(() -> shown(main) != null && main.findViewById(R.id.profileAvatarIcon) == null);
    idle();
    Bitmap inToolbar = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.toolbarProfileImg)).getDrawable())
        .getBitmap();
    assertEquals(600, inToolbar.getWidth());

    main.findViewById(R.id.toolBarProfileContainer).performClick();
    waitUntil(() -> main.findViewById(R.id.profileAvatarIcon) != null);
    main.findViewById(R.id.profileAvatarIcon).performClick();
    sheet(main).getView().findViewById(R.id.btnDelete).performClick();
    idle();
    assertEquals(View.GONE, main.findViewById(R.id.profileAvatarIcon).getVisibility());
    assertEquals(View.VISIBLE, main.findViewById(R.id.profileAvatarIconEmpty).getVisibility());
    // Deleting the avatar also removes the bitmap stored under this key, so the repository gives
    // null.
    assertEquals(null, new SharedPrefRepository(main).getBitmapFromShared("79160000002"));
  }

  @Test
  public void leavingTheProgrammeClosesTheMembershipAndReturnsToRegistration() {
    signIn("token-in-progress-b2b");
    Activity main = openProfileEdit();
    // Leaving the programme asks for confirmation, then finishes the main screen, opens web
    // sign-in, shows a toast and empties the stored token.
    shadowOf(main).clickMenuItem(R.id.action_exit_programm);
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    waitUntil(main::isFinishing);

    assertEquals(AuthWebSsoActivity.class.getName(),
        shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    assertEquals("Вы вышли из программы кэшбэка", ShadowToast.getTextOfLatestToast());
    // After leaving, the profile status code on the server is 3. Compare logout below, where it
    // stays 1.
    assertTrue(server("GET", "profile", "token-in-progress-b2b", null).contains("\"Code\":3"));
    assertEquals("", new SharedPrefRepository(main).getAuthToken());
  }

  @Test
  public void logoutForgetsTheSignInAndReturnsToRegistration() {
    signIn("token-registered-b2b");
    Activity main = openProfileEdit();
    // Logout only forgets the token on the device: the server keeps status code 1 for this user.
    shadowOf(main).clickMenuItem(R.id.action_logout);
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();

    assertEquals(AuthWebSsoActivity.class.getName(),
        shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    assertEquals("", new SharedPrefRepository(main).getAuthToken());
    assertTrue(server("GET", "profile", "token-registered-b2b", null).contains("\"Code\":1"));
  }
}
