/*
 * Reads a level resource and counts its cells other than the pair 7,1. Also counts bricks now in
 * play, so a freshly laid level can be compared with its file.
 */
import java.io.DataInputStream;
import java.io.IOException;

/** Counts the pieces of a level file and those in play. */
final class Levels {

  private Levels() {}

  static int pieces(String file) throws IOException {
    // The leading slash looks the file up from the classpath root.
    try (DataInputStream in = new DataInputStream(Levels.class.getResourceAsStream("/" + file))) {
      // The first two bytes each hold a dimension less one; for example, 12 and 12 give 13 * 13 =
      // 169 cells.
      int cells = (in.read() + 1) * (in.read() + 1);
      int count = 0;
      for (int cell = 0; cell < cells; cell++) {
        // Each cell is two bytes. The non-short-circuit & reads both bytes every time, which keeps
        // the stream on cell boundaries.
        if (!(in.read() == 7 & in.read() == 1)) {
          count++;
        }
      }
      return count;
    }
  }

  static int piecesInPlay() {
    int count = 0;
    for (int brick = 0; brick < BreakoutCanvas.maxBricks; brick++) {
      if (BreakoutCanvas.brickType[brick] > -1) {
        count++;
      }
    }
    return count;
  }
}
