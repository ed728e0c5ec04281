/*
 * Checks MemberProfile's derived values without any screen. profile() builds a profile whose four
 * fields all carry the same cashback value, so each case varies only which fields are empty and
 * what that cashback is. The cases cover when a profile counts as full, mapping gender codes to
 * their shown names and back, and reading the birth date.
 */
package ru.telvolin.mtscashback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.telvolin.mtscashback.mvp.models.memberProfile.MemberField;
import ru.telvolin.mtscashback.mvp.models.memberProfile.MemberProfile;

@RunWith(RobolectricTestRunner.class)
public class MemberProfileTest extends AppTest {

  private static MemberProfile profile(String name, String gender, String email, String birthdate, Integer cashback) {
    return new MemberProfile(new MemberField(name, cashback), new MemberField(gender, cashback),
        new MemberField(email, cashback), new MemberField(birthdate, cashback));
  }

  @Test
  public void theProfileIsFullUnlessAFieldWithCashbackIsEmpty() {
    assertTrue(profile("Анна", "female", "a@b.ru", "1990-05-15", 50).isFullProfile());
    // With cashback 0 or null, empty fields do not make a profile incomplete.
    assertTrue(profile(null, null, null, null, 0).isFullProfile());
    assertTrue(profile(null, null, null, null, null).isFullProfile());
    // With cashback 50, leaving any single one of the four fields empty is enough to give false.
    assertFalse(profile(null, "female", "a@b.ru", "1990-05-15", 50).isFullProfile());
    assertFalse(profile("Анна", null, "a@b.ru", "1990-05-15", 50).isFullProfile());
    assertFalse(profile("Анна", "female", null, "1990-05-15", 50).isFullProfile());
    assertFalse(profile("Анна", "female", "a@b.ru", null, 50).isFullProfile());
  }

  @Test
  public void genderNamesGoBothWays() {
    Context context = RuntimeEnvironment.getApplication();
    // Stored codes match regardless of case. An unknown code or null gives an empty name rather
    // than failing.
    assertEquals("Мужской", profile(null, "MALE", null, null, 0).getGenderName(context));
    assertEquals("Женский", profile(null, "female", null, null, 0).getGenderName(context));
    assertEquals("", profile(null, "other", null, null, 0).getGenderName(context));
    assertEquals("", profile(null, null, null, null, 0).getGenderName(context));
    // The reverse lookup also ignores the case of the shown name, and a name it does not know maps
    // to an empty string.
    assertEquals("male", MemberProfile.Companion.getGenderNameToSave("мужской", context));
    assertEquals("female", MemberProfile.Companion.getGenderNameToSave("Женский", context));
    assertEquals("", MemberProfile.Companion.getGenderNameToSave("Другой", context));
  }

  @Test
  public void theBirthDateIsReadFromTheServersFormatOnly() {
    // GregorianCalendar counts months from 0, so month 4 matches the 05 in the string. Only the
    // dashed year-month-day form is read; a dotted day-first string or null gives null.
    assertEquals(new GregorianCalendar(1990, 4, 15).getTime(), profile(null, null, null, "1990-05-15", 0).getBirthDate());
    assertNull(profile(null, null, null, "15.05.1990", 0).getBirthDate());
    assertNull(profile(null, null, null, null, 0).getBirthDate());
  }
}
