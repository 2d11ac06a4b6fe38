/*
 * Walks the help pages reached from the options menu. After a first start, the menu leads to
 * options and then to help (state 4), which opens on page 1. The page index stays within 1 to 12
 * at both ends, and Back returns to the menu (state 2).
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HelpTest {

  @Test
  public void optionsHelpTurnsTwelvePagesAndGoesBackToTheMenu() throws Exception {
    BreakoutCanvas canvas = Phone.firstStart(2, 2);
    Phone.press(Phone.DOWN, Phone.DOWN, Phone.SELECT);
    assertEquals(5, BreakoutCanvas.state);
    Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SELECT);
    assertEquals(4, BreakoutCanvas.state);
    assertEquals(1, BreakoutCanvas.pageIndex);
    assertEquals(" CONTROLS", canvas.helpLines[0]);

    // LEFT on the first page leaves the index at 1.
    Phone.press(Phone.LEFT);
    assertEquals(1, BreakoutCanvas.pageIndex);
    for (int page = 2; page <= 12; page++) {
      Phone.press(Phone.RIGHT);
      assertEquals(page, BreakoutCanvas.pageIndex);
    }
    Phone.press(Phone.RIGHT);
    assertEquals(12, BreakoutCanvas.pageIndex);
    // Each page holds 13 lines of helpLines, so page 12 begins at 11 * 13 = 143.
    assertEquals(" SKULLS", canvas.helpLines[11 * 13]);

    Phone.press(Phone.BACK);
    assertEquals(2, BreakoutCanvas.state);
  }
}
