/*
 * Checks that Exit during a game saves it and that the next start loads it. Mode, difficulty,
 * level, score, lives and each piece all come back. A game that ended leaves nothing to load. A
 * game saved with ghosts out loads them, so clearing them still gives a life.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SaveAndLoadTest {

  @Test
  public void exitSavesTheRunningGameAndTheNextStartLoadsIt() throws Exception {
    Phone.start();
    // Difficulty 3 is saved and checked after loading.
    Phone.newGame(1, 3);
    int block = Phone.first(0);
    Phone.hit(Phone.ball(1), block);
    Phone.play(false, () -> BreakoutCanvas.lives == 2, 3000);
    Phone.until(() -> BreakoutCanvas.controlsActive, 100);
    int pieces = Levels.piecesInPlay();
    int score = BreakoutCanvas.score;
    int lives = BreakoutCanvas.lives;
    // BACK pauses, and four DOWNs reach Exit, which sets quitRequested.
    Phone.press(Phone.BACK, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SELECT);
    assertTrue(BreakoutCanvas.quitRequested);

    // The new start asks only the music question (state 30). DOWN and SELECT answer it, then DOWN
    // and SELECT on the menu load the game.
    Phone.restart();
    assertEquals(30, BreakoutCanvas.state);
    Phone.press(Phone.DOWN, Phone.SELECT);
    Phone.until(() -> BreakoutCanvas.state == 2, 100);
    Phone.press(Phone.DOWN, Phone.SELECT);
    assertEquals(1, BreakoutCanvas.state);
    assertEquals(1, BreakoutCanvas.gameMode);
    assertEquals(3, BreakoutCanvas.difficulty);
    assertEquals(1, BreakoutCanvas.level);
    assertEquals(score, BreakoutCanvas.score);
    assertEquals(lives, BreakoutCanvas.lives);
    assertEquals(pieces, Levels.piecesInPlay());
    // The block broken before the save is still gone.
    assertEquals(-1, BreakoutCanvas.brickType[block]);

    // a game that ended leaves nothing to load
    Phone.play(false, () -> BreakoutCanvas.gameOver, 10000);
    Phone.until(() -> BreakoutCanvas.gameOverTimer <= 0, 100);
    Phone.press(Phone.SELECT);
    // After game over, the name entry waits for entryDelay before SELECT takes the name.
    Phone.until(() -> BreakoutCanvas.entryDelay == 0, 100);
    Phone.press(Phone.SELECT);
    assertEquals(2, BreakoutCanvas.state);
    // Loading now leaves the menu in place and shows a message.
    Phone.press(Phone.DOWN, Phone.SELECT);
    assertEquals(2, BreakoutCanvas.state);
    assertTrue(BreakoutCanvas.messageTimer > 0);
  }

  @Test
  public void aGameSavedWithGhostsOutLoadsThemSoThatAllGoneStillGiveALife() throws Exception {
    Phone.start();
    Phone.newGame(1, 2);
    int block = Phone.piece(0, 0);
    Phone.hit(Phone.ball(1), Phone.piece(0, 4));
    Phone.toRightDoor(Phone.ball(1));
    // Exits only once the right door has closed with ghosts out.
    Phone.until(() -> BreakoutCanvas.rightDoorState == 0 && Phone.first(3) > -1, 300);
    Phone.until(() -> BreakoutCanvas.controlsActive, 100);
    Phone.press(Phone.BACK, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SELECT);
    assertTrue(BreakoutCanvas.quitRequested);

    Phone.restart();
    Phone.press(Phone.DOWN, Phone.SELECT);
    Phone.until(() -> BreakoutCanvas.state == 2, 100);
    Phone.press(Phone.DOWN, Phone.SELECT);
    Phone.until(() -> BreakoutCanvas.readyTimer == 0 && Phone.ball(1) > -1, 100);
    // The ghosts are back and block (0,0) is still inactive. Clearing them raises lives from 3 to
    // 4 and reactivates the block.
    assertTrue(Phone.first(3) > -1);
    assertFalse(BreakoutCanvas.brickActive[block]);
    while (Phone.first(3) > -1) {
      Phone.hit(Phone.ball(1), Phone.first(3));
    }
    assertEquals(4, BreakoutCanvas.lives);
    Phone.until(() -> BreakoutCanvas.brickActive[block], 30);
  }
}
