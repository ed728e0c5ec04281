/*
 * Parses small offer lists from JSON with Gson, sorts a copy with the CompareObjects.Companion
 * comparator in names, and compares the resulting order of names.
 */
package ru.telvolin.mtscashback.catalog;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.telvolin.mtscashback.AppTest;
import ru.telvolin.mtscashback.common.CompareObjects;
import ru.telvolin.mtscashback.mvp.models.catalogData.CatalogOffer;

/** The order of a subsection's offers: the section of the offer's type, then the higher priority first. */
@RunWith(RobolectricTestRunner.class)
public class OfferOrderTest extends AppTest {

  @Test
  public void offersSortBySectionOfTheirTypeThenByHigherPriority() {
    CatalogOffer[] offers = new Gson().fromJson("[{'Name':'disabled','Type':'disabled','Priority':'9'},"
        + "{'Name':'add','Type':'add','Priority':'1'}, {'Name':'main 3','Type':'main','Priority':'3'},"
        + "{'Name':'main 9','Type':'main','Priority':'9'}, {'Name':'unknown','Type':'other','Priority':'1'}]",
        CatalogOffer[].class);

    // Type "other" comes ahead of main, add and disabled, and within main the string priority "9"
    // comes before "3".
    assertEquals(Arrays.asList("unknown", "main 9", "main 3", "add", "disabled"), names(offers));

    // An offer without a priority goes after the others of its section, whatever their order.
    assertEquals(Arrays.asList("9", "3", "none"), names(new Gson().fromJson("[{'Name':'3','Type':'main',"
        + "'Priority':'3'}, {'Name':'none','Type':'main'}, {'Name':'9','Type':'main','Priority':'9'}]",
        CatalogOffer[].class)));
  }

  private static List<String> names(CatalogOffer[] offers) {
    // Sorting a copy leaves the parsed array in its original order; Arrays.asList alone would sort
    // the array itself.
    List<CatalogOffer> sorted = new ArrayList<>(Arrays.asList(offers));
    sorted.sort(CompareObjects.Companion);
    List<String> names = new ArrayList<>();
    for (CatalogOffer offer : sorted) {
      names.add(offer.getName());
    }
    return names;
  }
}
