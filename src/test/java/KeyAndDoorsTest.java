/*
 * Checks the two doors of level 1. The key piece opens the right door, which lets out four ghosts
 * (category 3) while a block goes inactive. Shooting every ghost scores and adds a life. The skull
 * stone opens the top door, swapping the ball for 50 shots at skulls (category 2). Once the skulls
 * are gone, the ball comes back. Each test starts a fresh game in mode 1, difficulty 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class KeyAndDoorsTest {

  BreakoutCanvas canvas;

  @Before
  public void firstLevel() throws Exception {
    canvas = Phone.start();
    Phone.newGame(1, 2);
  }

  /**
   * A piece is in play while its brickType is above -1.
   */
  private static int count(int category) {
    int count = 0;
    for (int brick = 0; brick < BreakoutCanvas.maxBricks; brick++) {
      if (BreakoutCanvas.brickCategory[brick] == category && BreakoutCanvas.brickType[brick] > -1) {
        count++;
      }
    }
    return count;
  }

  @Test
  public void theKeyOpensASideDoorItsGhostsScoreAndAllGoneGiveALife() throws Exception {
    int ball = Phone.ball(1);
    // Block (0,0) goes inactive while a door is at work and becomes active again afterwards.
    int block = Phone.piece(0, 0);
    Phone.hit(ball, Phone.piece(0, 4));
    assertTrue(BreakoutCanvas.hasKey);

    // Both the pixel position and its fixed-point copy (scaled by 10000) must be set, or the next
    // frame would move the ball back from the old fixed value.
    canvas.ballXFixed[ball] = 195 * 10000;
    canvas.ballYFixed[ball] = BreakoutCanvas.rightDoorY * 10000;
    canvas.ballX[ball] = 195;
    canvas.ballY[ball] = BreakoutCanvas.rightDoorY;
    Phone.frame();
    // Reaching the right door with the key opens it (state 1) and uses the key up.
    assertEquals(1, BreakoutCanvas.rightDoorState);
    assertFalse(BreakoutCanvas.hasKey);
    Phone.until(() -> BreakoutCanvas.ghostCount > 0, 100);
    assertFalse(BreakoutCanvas.brickActive[block]);
    Phone.until(() -> BreakoutCanvas.rightDoorState == 0, 300);
    // Once the door is closed again, four ghosts are out.
    assertEquals(4, BreakoutCanvas.ghostCount);

    int score = BreakoutCanvas.score;
    while (Phone.first(3) > -1) {
      Phone.hit(ball, Phone.first(3));
    }
    // Each ghost adds 300 plus 50, so the four add 4 * 350 = 1400, and clearing them raises lives
    // from 3 to 4.
    assertEquals(score + 4 * (300 + 50), BreakoutCanvas.score);
    assertEquals(4, BreakoutCanvas.lives);
    Phone.until(() -> BreakoutCanvas.brickActive[block], 30);
  }

  @Test
  public void theSkullStoneOpensTheTopDoorAndShotSkullsBringTheBallBack() throws Exception {
    int block = Phone.piece(0, 0);
    // Piece (0,10) is the skull stone, and hitting it starts the top door.
    Phone.hit(Phone.ball(1), Phone.piece(0, 10));
    assertEquals(1, BreakoutCanvas.topDoorState);
    Phone.until(() -> BreakoutCanvas.topDoorState == 15 && BreakoutCanvas.topDoorStage == 0, 300);
    // When the door rests at state 15, stage 0, the ball is gone and 50 shots take its place.
    assertEquals(-1, Phone.ball(1));
    assertEquals(50, BreakoutCanvas.shotsLeft);
    assertFalse(BreakoutCanvas.brickActive[block]);
    int skulls = count(2);
    assertTrue(skulls > 0);
    Phone.until(() -> BreakoutCanvas.skullWave > 0, 30);

    int score = BreakoutCanvas.score;
    while (Phone.first(2) > -1) {
      // Each shot waits for the cooldown, fires a rocket (ball type 2) with SELECT and puts it
      // onto the first skull.
      Phone.until(() -> BreakoutCanvas.shotCooldown == 0, 20);
      Phone.press(Phone.SELECT);
      Phone.hit(Phone.ball(2), Phone.first(2));
    }
    // Each skull adds 500 plus 50.
    assertEquals(score + skulls * (500 + 50), BreakoutCanvas.score);
    // One frame after the last skull, the remaining shots drop to 0 and a ball is back in play.
    Phone.frame();
    assertEquals(0, BreakoutCanvas.shotsLeft);
    assertTrue(Phone.ball(1) > -1);
    Phone.until(() -> BreakoutCanvas.brickActive[block], 30);
  }
}
