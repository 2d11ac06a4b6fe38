/*
 * Plays a game down to game over with a qualifying score, enters a name and finds it in table 7
 * with that score. A second game then ends straight on the menu once the table holds only higher
 * scores.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HighScoreTest {

  /**
   * Misses every ball until game over, waits out the game-over timer, then SELECT goes on to
   * whatever follows.
   */
  private static void loseAllBallsAndFire() throws Exception {
    Phone.play(false, () -> BreakoutCanvas.gameOver, 10000);
    Phone.until(() -> BreakoutCanvas.gameOverTimer <= 0, 100);
    Phone.press(Phone.SELECT);
  }

  @Test
  public void aHighScoreAsksForANameAndStandsInItsTable() throws Exception {
    BreakoutCanvas canvas = Phone.firstStart(2, 2);
    Phone.newGame(3, 2);
    Phone.hit(Phone.ball(1), Phone.first(0));
    loseAllBallsAndFire();
    int score = BreakoutCanvas.score;
    assertEquals(12, BreakoutCanvas.state);
    // Mode 3 uses table 7, whose three entries start at slot 7 * 3 = 21, so the top entry is
    // offered.
    assertEquals(7 * 3, BreakoutCanvas.highScoreSlot);
    assertEquals(7, BreakoutCanvas.pageIndex);

    Phone.until(() -> BreakoutCanvas.entryDelay == 0, 100);
    // Name entry ignores keys until entryDelay reaches 0. These keys give the label checked in
    // table 7 below.
    Phone.press(Phone.UP, Phone.UP, Phone.RIGHT, Phone.DOWN, Phone.RIGHT, Phone.LEFT, Phone.SELECT);
    assertEquals(2, BreakoutCanvas.state);
    Phone.press(Phone.DOWN, Phone.DOWN, Phone.SELECT, Phone.DOWN, Phone.DOWN, Phone.SELECT);
    assertEquals(11, BreakoutCanvas.state);
    // From table 0, seven RIGHT presses reach table 7.
    for (int table = 0; table < 7; table++) {
      Phone.press(Phone.RIGHT);
    }
    assertEquals("C AAAAAA", canvas.highScoreLabels[21]);
    assertEquals(score, canvas.highScores[21]);

    Phone.press(Phone.BACK);
    Phone.newGame(3, 2);
    // With all three entries of table 7 at 1000000, the new score cannot enter, so the game skips
    // name entry and the table is unchanged.
    canvas.highScores[21] = canvas.highScores[22] = canvas.highScores[23] = 1000000;
    loseAllBallsAndFire();
    assertEquals(2, BreakoutCanvas.state);
    assertEquals(1000000, canvas.highScores[23]);
  }
}
