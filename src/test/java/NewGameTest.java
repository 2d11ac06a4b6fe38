/*
 * Starts a game in mode 1 and difficulty 1 through the menus. It checks the level layout and ball
 * speed, moves the paddle and fires the resting ball. It then plays one catch for 50 points and
 * misses balls until game over, which stays in play state 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest {

  @Test
  public void modeAndDifficultyThenPaddleFireScoreLivesAndGameOver() throws Exception {
    BreakoutCanvas canvas = Phone.firstStart(2, 2);
    Phone.press(Phone.SELECT);
    assertEquals(8, BreakoutCanvas.state);
    // Two RIGHTs and two LEFTs come back to the first mode.
    Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.LEFT, Phone.LEFT, Phone.SELECT);
    assertEquals(18, BreakoutCanvas.state);
    // One LEFT from the preset difficulty 2 picks difficulty 1, which sets ball speed 6000.
    Phone.press(Phone.LEFT, Phone.SELECT);
    assertEquals(1, BreakoutCanvas.state);
    assertEquals(1, BreakoutCanvas.gameMode);
    assertEquals(1, BreakoutCanvas.difficulty);
    assertEquals(6000, canvas.ballSpeed);
    assertEquals(Levels.pieces("lev1.lvl"), Levels.piecesInPlay());

    Phone.until(() -> Phone.ball(1) > -1, 100);
    int ball = Phone.ball(1);
    Phone.hold(Phone.RIGHT, 5);
    // Holding RIGHT for five frames moves the paddle past x 104 while the ball still rests on it.
    assertTrue(BreakoutCanvas.paddleX > 104);
    assertEquals(0, canvas.ballMoving[ball]);
    Phone.press(Phone.SELECT);
    assertEquals(1, canvas.ballMoving[ball]);

    Phone.play(true, () -> BreakoutCanvas.score >= 50, 3000);
    assertEquals(3, BreakoutCanvas.lives);
    Phone.play(false, () -> BreakoutCanvas.lives == 2, 3000);
    Phone.play(false, () -> BreakoutCanvas.gameOver, 10000);
    assertEquals(0, BreakoutCanvas.lives);
    assertEquals(1, BreakoutCanvas.state);
  }
}
