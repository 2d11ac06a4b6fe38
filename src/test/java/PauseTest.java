/*
 * Checks that Back during play opens the menu with Continue selected, and that Continue resumes
 * the same game. Score, lives and pieces stay as they were. So does a picked-up key, a right door
 * part way through with its ghosts, and the freeze after the ghosts are cleared.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {

  /**
   * Waits until the controls are active before Back, then checks the pause menu and the return to
   * play.
   */
  private static void pauseAndContinue() throws Exception {
    Phone.until(() -> BreakoutCanvas.controlsActive, 100);
    Phone.press(Phone.BACK);
    assertEquals(2, BreakoutCanvas.state);
    Phone.press(Phone.SELECT);
    assertEquals(1, BreakoutCanvas.state);
  }

  @Test
  public void rightSoftKeyPausesAndContinueGoesOnWithTheSameGame() throws Exception {
    Phone.start();
    Phone.newGame(1, 2);
    Phone.hit(Phone.ball(1), Phone.first(0));
    Phone.until(() -> BreakoutCanvas.controlsActive, 100);
    int pieces = Levels.piecesInPlay();
    int score = BreakoutCanvas.score;

    Phone.press(Phone.BACK);
    assertEquals(2, BreakoutCanvas.state);
    assertTrue(BreakoutCanvas.gameInProgress);
    // With a game in progress, the menu opens on item 1, Continue, so one SELECT resumes.
    assertEquals(1, BreakoutCanvas.menuSelection);
    Phone.press(Phone.SELECT);
    assertEquals(1, BreakoutCanvas.state);
    assertEquals(pieces, Levels.piecesInPlay());
    // The one broken block accounts for the 50 points.
    assertEquals(50, score);
    assertEquals(score, BreakoutCanvas.score);
    assertEquals(3, BreakoutCanvas.lives);
  }

  @Test
  public void continueKeepsTheKeyTheOpenDoorItsGhostsAndTheFreeze() throws Exception {
    Phone.start();
    Phone.newGame(1, 2);
    int ball = Phone.ball(1);
    int block = Phone.piece(0, 0);
    Phone.hit(ball, Phone.piece(0, 4));
    pauseAndContinue();
    assertTrue(BreakoutCanvas.hasKey);

    Phone.toRightDoor(ball);
    // Pausing with only two of four ghosts out must not stop the door, which still lets out all
    // four.
    Phone.until(() -> BreakoutCanvas.ghostCount == 2, 300);
    pauseAndContinue();
    Phone.until(() -> BreakoutCanvas.rightDoorState == 0 && BreakoutCanvas.rightDoorStage == 0, 300);
    assertEquals(4, BreakoutCanvas.ghostCount);

    while (Phone.first(3) > -1) {
      Phone.hit(ball, Phone.first(3));
    }
    assertEquals(4, BreakoutCanvas.lives);
    Phone.until(() -> BreakoutCanvas.controlsActive, 100);
    // Clearing the ghosts starts a freeze, which must still be running after the pause.
    assertTrue(BreakoutCanvas.freezeTimer > 0);
    pauseAndContinue();
    Phone.until(() -> BreakoutCanvas.brickActive[block], 30);
  }
}
