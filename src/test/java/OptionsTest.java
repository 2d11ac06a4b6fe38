import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OptionsTest {

  @Test
  public void musicLanguageHighScoresAndAbout() throws Exception {
    // Language item 2, then music item 1, so music starts on.
    BreakoutCanvas canvas = Phone.firstStart(2, 1);
    Phone.press(Phone.DOWN, Phone.DOWN, Phone.SELECT);
    assertEquals(5, BreakoutCanvas.state);

    // The music item toggles: one SELECT turns music off and drops the player, the next turns it
    // back on and creates one.
    Phone.press(Phone.SELECT);
    assertFalse(BreakoutCanvas.musicOn);
    assertNull(canvas.player.player);
    Phone.press(Phone.SELECT);
    assertTrue(BreakoutCanvas.musicOn);
    assertNotNull(canvas.player.player);

    // The language item also toggles: the first SELECT sets language -1 with the strings checked
    // here, the second switches the strings back.
    Phone.press(Phone.DOWN, Phone.SELECT);
    assertEquals(-1, BreakoutCanvas.language);
    assertEquals("OPTIONEN", canvas.strings[46]);
    assertEquals("NEUES SPIEL", canvas.strings[61]);
    Phone.press(Phone.SELECT);
    assertEquals("OPTIONS", canvas.strings[46]);

    Phone.press(Phone.DOWN, Phone.SELECT);
    assertEquals(11, BreakoutCanvas.state);
    // Nine tables, each three entries wide, start empty. RIGHT steps one table at a time and stays
    // on table 8 past the end.
    for (int table = 0; table < 9; table++) {
      assertEquals(table, BreakoutCanvas.pageIndex);
      assertEquals("........", canvas.highScoreLabels[table * 3]);
      assertEquals(0, canvas.highScores[table * 3]);
      Phone.press(Phone.RIGHT);
    }
    assertEquals(8, BreakoutCanvas.pageIndex);
    Phone.press(Phone.BACK);
    assertEquals(2, BreakoutCanvas.state);

    Phone.press(Phone.DOWN, Phone.DOWN, Phone.SELECT);
    // Four UPs and then four DOWNs land on About, state 9, whose title is strings[55].
    Phone.press(Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SELECT);
    assertEquals(9, BreakoutCanvas.state);
    assertEquals("ABOUT", canvas.strings[55]);
    Phone.press(Phone.BACK);
    assertEquals(2, BreakoutCanvas.state);
  }
}
