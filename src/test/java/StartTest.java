/*
 * Checks a first start. State 13 asks the language, SELECT on the first item gives the German
 * strings, and state 30 asks about music. DOWN picks the second music item, so no player is made.
 * The splash (state 10) then leads to the menu, opened on item 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StartTest {

  @Test
  public void firstStartAsksLanguageAndMusicThenShowsTheSplashAndTheMenu() throws Exception {
    BreakoutCanvas canvas = Phone.start();
    // The language list includes strings[39].
    assertEquals(13, BreakoutCanvas.state);
    assertEquals("DEUTSCH", canvas.strings[39]);

    Phone.press(Phone.SELECT);
    assertEquals(30, BreakoutCanvas.state);
    assertEquals("MUSIK:", canvas.strings[38]);

    Phone.press(Phone.DOWN, Phone.SELECT);
    // Choosing the second music item goes straight to the splash.
    assertEquals(10, BreakoutCanvas.state);
    Phone.until(() -> BreakoutCanvas.state == 2, 100);
    assertEquals("NEUES SPIEL", canvas.strings[61]);
    assertEquals(2, BreakoutCanvas.menuSelection);
    assertNull(canvas.player.player);
  }
}
