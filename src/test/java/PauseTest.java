import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {

  @Test
  public void rightSoftKeyPausesAndContinueGoesOnWithTheSameGame() throws Exception {
    Phone.firstStart(2, 2);
    Phone.newGame(1, 2);
    Phone.hit(Phone.ball(1), Phone.first(0));
    Phone.until(() -> BreakoutCanvas.controlsActive, 100);
    int pieces = Levels.piecesInPlay();
    int score = BreakoutCanvas.score;

    Phone.press(Phone.BACK);
    assertEquals(2, BreakoutCanvas.state);
    assertTrue(BreakoutCanvas.gameInProgress);
    assertEquals(1, BreakoutCanvas.menuSelection);
    Phone.press(Phone.SELECT);
    assertEquals(1, BreakoutCanvas.state);
    assertEquals(pieces, Levels.piecesInPlay());
    assertEquals(50, score);
    assertEquals(score, BreakoutCanvas.score);
    assertEquals(3, BreakoutCanvas.lives);
  }
}
