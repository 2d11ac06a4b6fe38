/*
 * Plays one MIDI resource at a time through a single shared Player, releasing any earlier player
 * before the next is created.
 */
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class MidiPlayer {
  public Player player;

  public void playMidi(String midiFile, int repeat) {
    try {
      // Passing a null file only stops and closes the current player, silencing playback.
      if (player != null) {
        if (player.getState() == Player.STARTED) {
          player.stop();
        }
        player.close();
        player = null;
      }
      if (midiFile != null) {
        player = Manager.createPlayer(
                                      this.getClass().getResourceAsStream(midiFile),
                                      "audio/midi"
                                      );
        player.realize();
        
        // The repeat count goes to setLoopCount, where -1 loops forever; a media or I/O failure is
        // swallowed silently.
        player.setLoopCount(repeat);
        player.prefetch();
        player.start();
      }
    } catch (MediaException me) {
    } catch (IOException ie) {
    }
  }
}
