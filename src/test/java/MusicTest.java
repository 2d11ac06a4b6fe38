/*
 * Answers the first start with the second language and the first music item, then checks that the
 * splash (state 10) already has a media player.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class MusicTest {

  @Test
  public void musicYesHandsTheTitleMusicToTheMediaApi() throws Exception {
    BreakoutCanvas canvas = Phone.start();
    Phone.press(Phone.DOWN, Phone.SELECT, Phone.SELECT);
    assertEquals(10, BreakoutCanvas.state);
    assertNotNull(canvas.player.player);
  }
}
