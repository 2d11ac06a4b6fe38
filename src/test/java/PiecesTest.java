/*
 * Checks level 1's pieces one kind at a time. Gems break and score, bumpers light briefly and
 * score nothing, and a straight bounce gets nudged aside. Switches drop a pickup once, then let
 * the ball through, and each set of switches gives its bonus. Pickups caught on the paddle sticks
 * the ball, give shots, widen the paddle or add a ball. Each test starts a fresh game in mode 1,
 * difficulty 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class PiecesTest {

  BreakoutCanvas canvas;

  @Before
  public void firstLevel() throws Exception {
    canvas = Phone.start();
    Phone.newGame(1, 2);
  }

  @Test
  public void gemsBreakAndScoreBumpersLightAndGoOut() throws Exception {
    // Piece (0,5), a gem, is gone after one hit and scores 50.
    int gem = Phone.piece(0, 5);
    Phone.hit(Phone.ball(1), gem);
    assertEquals(-1, BreakoutCanvas.brickType[gem]);
    assertEquals(50, BreakoutCanvas.score);

    // Bumper (1,0) lights as type 7 on a hit, goes back to 0 two frames later and adds nothing to
    // the score.
    int bumper = Phone.piece(1, 0);
    Phone.hit(Phone.ball(1), bumper);
    assertEquals(7, BreakoutCanvas.brickType[bumper]);
    Phone.frames(2);
    assertEquals(0, BreakoutCanvas.brickType[bumper]);
    assertEquals(50, BreakoutCanvas.score);
  }

  @Test
  public void aBallBouncingStraightOnAPieceIsNudgedAside() throws Exception {
    int ball = Phone.ball(1);
    // The first hit puts the ball into motion before it is placed above the bumper.
    Phone.hit(ball, 1);
    int bumper = Phone.piece(1, 0);
    // The ball falls straight (x velocity 0) onto the bumper, one pixel off its x; a nonzero x
    // velocity within 300 frames shows the nudge.
    canvas.ballX[ball] = BreakoutCanvas.brickX[bumper] + 1;
    canvas.ballY[ball] = BreakoutCanvas.brickY[bumper] - 20;
    canvas.ballXFixed[ball] = canvas.ballX[ball] * 10000;
    canvas.ballYFixed[ball] = canvas.ballY[ball] * 10000;
    canvas.ballVelX[ball] = 0;
    canvas.ballVelY[ball] = 3000;
    Phone.until(() -> canvas.ballVelX[ball] != 0, 300);
  }

  @Test
  public void switchOneDropsOnePickupAndThenLetsTheBallPass() throws Exception {
    int ball = Phone.ball(1);
    // Switch (1,4) becomes type 11 on its first hit and drops a pickup at its own x.
    int button = Phone.piece(1, 4);
    Phone.hit(ball, button);
    assertEquals(11, BreakoutCanvas.brickType[button]);
    int pickup = 0;
    while (BreakoutCanvas.pickupType[pickup] == -1) {
      pickup++;
    }
    assertEquals(BreakoutCanvas.brickX[button], BreakoutCanvas.pickupX[pickup]);

    // A second hit leaves the ball moving up faster than 4000 and drops no new pickup, so only one
    // is on screen.
    Phone.hit(ball, button);
    assertTrue(canvas.ballVelY[ball] < -4000);
    int pickups = 0;
    for (int index = 0; index < BreakoutCanvas.maxPickups; index++) {
      if (BreakoutCanvas.pickupType[index] > -1) {
        pickups++;
      }
    }
    assertEquals(1, pickups);
  }

  /** Drops a pickup of this type right onto the paddle. */
  private static void catchPickup(int type) throws Exception {
    // Slot 1 is placed on the paddle, so the next frame catches it and frees the slot.
    BreakoutCanvas.pickupType[1] = type;
    BreakoutCanvas.pickupX[1] = BreakoutCanvas.paddleX;
    BreakoutCanvas.pickupY[1] = BreakoutCanvas.paddleY;
    Phone.frame();
    assertEquals(-1, BreakoutCanvas.pickupType[1]);
  }

  @Test
  public void eachPickupDoesItsWork() throws Exception {
    // Type 0 shows strings[95] and makes the ball stick: after a launch, it comes back to rest at
    // paddleY.
    catchPickup(0);
    assertEquals(canvas.strings[95], canvas.statusMessage);
    int ball = Phone.ball(1);
    Phone.press(Phone.SELECT);
    Phone.until(() -> canvas.ballMoving[ball] == 0, 500);
    assertEquals(BreakoutCanvas.paddleY, canvas.ballY[ball]);

    // Type 1 gives 15 shots. SELECT fires a rocket (ball type 2) and leaves 14.
    catchPickup(1);
    assertEquals(15, BreakoutCanvas.shotsLeft);
    Phone.press(Phone.SELECT);
    assertNotEquals(-1, Phone.ball(2));
    assertEquals(14, BreakoutCanvas.shotsLeft);

    // Type 2 sets the paddle half width to 20.
    catchPickup(2);
    assertEquals(20, BreakoutCanvas.paddleHalfWidth);

    // Type 3 adds a second ball one frame after the catch.
    catchPickup(3);
    Phone.frame();
    assertEquals(2, BreakoutCanvas.ballCount);
  }

  @Test
  public void allSwitchesTwoGivePiercingAndAllSwitchesThreeTheWidePaddle() throws Exception {
    int ball = Phone.ball(1);
    // Hitting every type-5 switch starts piercing as bonus type 2.
    for (int brick = 0; brick < BreakoutCanvas.maxBricks; brick++) {
      if (BreakoutCanvas.brickCategory[brick] == 1 && BreakoutCanvas.brickType[brick] == 5) {
        Phone.hit(ball, brick);
      }
    }
    Phone.until(() -> BreakoutCanvas.pierceTimer > 0, 30);
    assertEquals(2, BreakoutCanvas.bonusType);
    Phone.until(() -> BreakoutCanvas.bonusTimer == 0, 100);
    int block = Phone.piece(0, 0);
    // Once the bonus display ends, piercing still runs: the block breaks, and the ball keeps
    // moving up instead of bouncing back.
    Phone.hit(ball, block);
    assertEquals(-1, BreakoutCanvas.brickType[block]);
    assertTrue(canvas.ballVelY[ball] < -4000);

    for (int brick = 0; brick < BreakoutCanvas.maxBricks; brick++) {
      // Hitting every type-6 switch gives bonus type 3 and a paddle half width of 43.
      if (BreakoutCanvas.brickCategory[brick] == 1 && BreakoutCanvas.brickType[brick] == 6) {
        Phone.hit(ball, brick);
      }
    }
    Phone.until(() -> BreakoutCanvas.bonusType == 3, 30);
    assertEquals(43, BreakoutCanvas.paddleHalfWidth);
  }
}
