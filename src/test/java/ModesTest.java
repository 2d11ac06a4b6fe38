import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ModesTest {

  @Test
  public void ghostHuntOpensTheDoorsByItself() throws Exception {
    Phone.start();
    Phone.newGame(2, 2);
    assertEquals(2, BreakoutCanvas.gameMode);
    // Mode 2 starts with a single piece in play, and its door opens without a key.
    assertEquals(1, Levels.piecesInPlay());
    Phone.until(() -> BreakoutCanvas.ghostCount > 0, 300);
    assertTrue(BreakoutCanvas.rightDoorState > 1);
    int score = BreakoutCanvas.score;
    Phone.hit(Phone.ball(1), Phone.first(3));
    // One ghost scores 300 plus 50.
    assertEquals(score + 300 + 50, BreakoutCanvas.score);
  }

  @Test
  public void towerIsPlayedThroughItsFirstLevelAndHasASmallerPaddleFromLevel10() throws Exception {
    BreakoutCanvas canvas = Phone.start();
    Phone.newGame(3, 3);
    assertEquals(3, BreakoutCanvas.gameMode);
    // Mode 3 at difficulty 3 runs the ball at 10000.
    assertEquals(10000, canvas.ballSpeed);
    assertEquals(Levels.pieces("sp3l1.lvl"), Levels.piecesInPlay());
    assertEquals(16 + 8 + 7 + 13, BreakoutCanvas.brickY[1]);
    assertEquals(25, BreakoutCanvas.paddleHalfWidth);
    // Catching the ball, the first level is played through for real.
    Phone.play(true, () -> BreakoutCanvas.level == 2, 10000);
    Phone.until(() -> BreakoutCanvas.readyTimer == 0, 100);
    // Each later level is skipped by removing its category 0 pieces; next is a final copy for the
    // lambda.
    for (int level = 3; level <= 10; level++) {
      for (int brick = 0; brick < BreakoutCanvas.maxBricks; brick++) {
        if (BreakoutCanvas.brickCategory[brick] == 0) {
          BreakoutCanvas.brickType[brick] = -1;
        }
      }
      int next = level;
      Phone.until(() -> BreakoutCanvas.level == next && BreakoutCanvas.readyTimer == 0, 200);
    }
    // Level 10 loads sp3l0.lvl and the paddle's half width drops from 25 to 20.
    assertEquals(Levels.pieces("sp3l0.lvl"), Levels.piecesInPlay());
    assertEquals(20, BreakoutCanvas.paddleHalfWidth);
    assertEquals(1, BreakoutCanvas.state);
  }
}
