import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite font or image data: parts cut from a PNG sheet, glyphs that place a part at an offset,
 * and frames that group glyphs. The sheet holds one band of all the parts for each palette, one
 * under another. path + ".dat" holds, as unsigned big-endian numbers: the palette count; the part
 * count, then x and y (two bytes each), width and height of each part; the glyph count, then the
 * part and the signed x and y offsets of each glyph; the frame count, then of each frame its glyph
 * count and glyphs. A font's frame 0 lists all its glyphs in order. path + ".png" is the sheet.
 */
final class FontData {

  /** Byte code to glyph index, one table for every font: 32 to 126 are glyphs 0 to 94. */
  static byte[] charMap = new byte[256];

  static {
    for (int c = 32; c < 127; ++c) {
      charMap[c] = (byte) (c - 32);
    }
  }

  private static Graphics graphics;

  // Width and height of each part.
  byte[] advances;
  byte[] lineHeights;
  // Part, x offset and y offset of each glyph.
  byte[] advanceIndices;
  byte[] glyphMargins;
  byte[] baselines;
  byte[][] frames;
  int paletteCount;

  private int[] partX;
  private int[] partY;
  private Image sheet;
  private int palette;

  FontData(String path) throws IOException {
    DataInputStream in = new DataInputStream("".getClass().getResourceAsStream(path + ".dat"));
    paletteCount = in.readUnsignedByte();
    int count = in.readUnsignedByte();
    partX = new int[count];
    partY = new int[count];
    advances = new byte[count];
    lineHeights = new byte[count];
    for (int i = 0; i < count; ++i) {
      partX[i] = in.readUnsignedShort();
      partY[i] = in.readUnsignedShort();
      advances[i] = in.readByte();
      lineHeights[i] = in.readByte();
    }
    count = in.readUnsignedByte();
    advanceIndices = new byte[count];
    glyphMargins = new byte[count];
    baselines = new byte[count];
    for (int i = 0; i < count; ++i) {
      advanceIndices[i] = in.readByte();
      glyphMargins[i] = in.readByte();
      baselines[i] = in.readByte();
    }
    frames = new byte[in.readUnsignedByte()][];
    for (int i = 0; i < frames.length; ++i) {
      frames[i] = new byte[in.readUnsignedByte()];
      in.readFully(frames[i]);
    }
    in.close();
    sheet = Image.createImage("".getClass().getResourceAsStream(path + ".png"));
  }

  static void setGraphics(Graphics g) {
    graphics = g;
  }

  static Graphics getGraphics() {
    return graphics;
  }

  void setPalette(int index) {
    palette = index;
  }

  /** Draws glyph k of a frame at x, y plus its offsets, in the current palette. */
  void drawGlyph(int frame, int k, int x, int y, int transform) {
    int glyph = frames[frame][k] & 0xff;
    int part = advanceIndices[glyph] & 0xff;
    graphics.drawRegion(sheet, partX[part],
        partY[part] + palette * (sheet.getHeight() / paletteCount),
        advances[part] & 0xff, lineHeights[part] & 0xff, transform,
        x + glyphMargins[glyph], y + baselines[glyph], Graphics.TOP | Graphics.LEFT);
  }

  void drawFrame(int frame, int x, int y, int transform) {
    for (int k = 0; k < frames[frame].length; ++k) {
      drawGlyph(frame, k, x, y, transform);
    }
  }

}
