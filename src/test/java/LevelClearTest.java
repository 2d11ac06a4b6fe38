/*
 * Clears a level down to its last breakable piece, then checks that level 2 loads in full with all
 * its tiles. With level forced to 25, a clear leads to high-score entry instead of another level.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelClearTest {

  /** Breaks every block and gem but one in place, then hits that one with the ball. */
  private static void clearLevel() throws Exception {
    int last = -1;
    for (int brick = 0; brick < BreakoutCanvas.maxBricks; brick++) {
      if (BreakoutCanvas.brickCategory[brick] == 0 && BreakoutCanvas.brickType[brick] > -1) {
        if (last > -1) {
          BreakoutCanvas.brickType[last] = -1;
        }
        last = brick;
      }
    }
    // Only this ball hit scores, so one clear adds 50.
    Phone.hit(Phone.ball(1), last);
  }

  @Test
  public void aClearedLevelLeadsToTheNextAndLevel25ToTheHighScores() throws Exception {
    BreakoutCanvas canvas = Phone.start();
    Phone.newGame(1, 2);
    clearLevel();
    assertTrue(BreakoutCanvas.levelCleared);
    assertEquals(50, BreakoutCanvas.score);
    Phone.until(() -> BreakoutCanvas.level == 2, 200);
    assertEquals(1, BreakoutCanvas.state);
    // Every cell of the level 2 file that Levels counts is in play again.
    assertEquals(Levels.pieces("lev2.lvl"), Levels.piecesInPlay());
    int tiles = 0;
    for (int tile = 0; tile < canvas.maxTiles; tile++) {
      if (canvas.tileColumn[tile] > -1) {
        tiles++;
      }
    }
    // Level 2 lays 13 * 13 = 169 tiles.
    assertEquals(13 * 13, tiles);

    Phone.until(() -> Phone.ball(1) > -1, 100);
    // Setting the level to 25 makes the next clear count as the last level.
    BreakoutCanvas.level = 25;
    clearLevel();
    Phone.until(() -> BreakoutCanvas.state != 1, 200);
    assertEquals(12, BreakoutCanvas.state);
    // Two clears at 50 each give 100, which stands in the slot offered for entry.
    assertEquals(100, canvas.highScores[BreakoutCanvas.highScoreSlot]);
  }
}
