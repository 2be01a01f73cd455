/*
 * Draws UTF-8 byte strings through TextLayout.drawText onto fresh black images and checks single
 * pixels against the glyph sizes the class comment gives. The fonts, images and glyph font are
 * built once in start. TextLayout.font and TextLayout.args are static and shared by every test,
 * and several tests draw twice to show each call begins from the same state. A doubled backslash
 * puts a backslash then n into the bytes, which drawText treats as a line break.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * drawText with the shipped fonts: font0 glyphs are 5 wide ('i' 2, space 3) and 9 high, drawn 1
 * right of the pen, white in palette 0 and yellow in palette 1; font1 glyphs are 7 wide and 13
 * high, cyan; image frame 0 is one 10x10 part, frame 1 an 8x6 part with another at 8, 4.
 */
public class TextLayoutTest {

  private static final int WHITE = 0xFFFFFF;
  private static final int YELLOW = 0xFFFF00;
  private static final int CYAN = 0x00FFFF;
  private static final int RED = 0xFF4040;
  /**
   * Set as the glyph font's outline in start and kept apart from RED, the image parts' colour, so
   * a pixel shows which drew it.
   */
  private static final int OUTLINE = 0xFF0000;
  private static final int TOP_RIGHT = Graphics.TOP | Graphics.RIGHT;

  private static FontData[] fonts;
  private static FontData images;

  @BeforeClass
  public static void start() throws Exception {
    Host.start();
    fonts = new FontData[] { new FontData("/font0"), new FontData("/font1") };
    images = new FontData("/images");
    TextLayout.font = new BitmapFont("/glyphs.fnt");
    TextLayout.font.setFillColor(WHITE);
    TextLayout.font.setOutlineColor(OUTLINE);
  }

  /**
   * offset counts bytes of the encoded text, and the length runs to its end.
   */
  private static int[] draw(Image image, String text, int offset, int x, int y, int anchor)
      throws Exception {
    byte[] bytes = text.getBytes("UTF-8");
    TextLayout.drawText(image.getGraphics(), fonts, images, bytes, offset, bytes.length - offset,
        x, y, anchor);
    return Host.pixels(image);
  }

  private static int[] draw(String text, int x, int y, int anchor) throws Exception {
    return draw(Host.image(), text, 0, x, y, anchor);
  }

  @Test
  public void glyphBoxesLandByWidthsAndOffsetsInThePaletteColour() throws Exception {
    // From pen 10, A lights x 11 to 15 on rows 20 to 28, i lights 16 to 17 and B 18 to 22; after
    // %p1, C is yellow from 23 to 27.
    int[] rgb = draw("AiB%p1C%p0", 10, 20, 0);
    assertEquals(0, Host.at(rgb, 10, 20));
    assertEquals(WHITE, Host.at(rgb, 11, 20));
    assertEquals(WHITE, Host.at(rgb, 15, 28));
    assertEquals(0, Host.at(rgb, 11, 29));
    assertEquals(WHITE, Host.at(rgb, 22, 20));
    assertEquals(YELLOW, Host.at(rgb, 23, 20));
    assertEquals(YELLOW, Host.at(rgb, 27, 20));
    assertEquals(0, Host.at(rgb, 28, 20));
  }

  @Test
  public void anchorsPlaceTheMeasuredText() throws Exception {
    // "AB" measures 5 + 5 less one margin: 9.
    int[] rgb = draw("AB", 100, 50, TOP_RIGHT);
    assertEquals(0, Host.at(rgb, 91, 50));
    assertEquals(WHITE, Host.at(rgb, 92, 50));
    // Centred: 100 − 9 / 2 = 96 in integer division, so the first lit pixel is 97.
    rgb = draw("AB", 100, 50, Graphics.TOP | Graphics.HCENTER);
    assertEquals(0, Host.at(rgb, 96, 50));
    assertEquals(WHITE, Host.at(rgb, 97, 50));
    // Bottom puts the top row at 50 − 9 = 41; vertical centre below gives 50 − 4 = 46.
    rgb = draw("AB", 100, 50, Graphics.BOTTOM | Graphics.LEFT);
    assertEquals(0, Host.at(rgb, 101, 40));
    assertEquals(WHITE, Host.at(rgb, 101, 41));
    assertEquals(0, Host.at(rgb, 101, 50));
    rgb = draw("AB", 100, 50, Graphics.VCENTER | Graphics.LEFT);
    assertEquals(0, Host.at(rgb, 101, 45));
    assertEquals(WHITE, Host.at(rgb, 101, 46));
  }

  @Test
  public void everyCallMeasuresFromTheFirstLine() throws Exception {
    // Right-anchored, the first pixel is 92 as for "AB" alone, so only the first line sets the
    // width; "ABCD" measures 19 and centres at 100 − 9 = 91.
    int[] first = draw("AB\\nCD", 100, 50, TOP_RIGHT);
    assertEquals(WHITE, Host.at(first, 92, 50));
    assertArrayEquals(first, draw("AB\\nCD", 100, 50, TOP_RIGHT));
    int[] centred = draw("ABCD", 100, 50, Graphics.TOP | Graphics.HCENTER);
    assertEquals(0, Host.at(centred, 91, 50));
    assertEquals(WHITE, Host.at(centred, 92, 50));
    assertArrayEquals(centred, draw("ABCD", 100, 50, Graphics.TOP | Graphics.HCENTER));
  }

  @Test
  public void offsetStartsMeasuringAndDrawing() throws Exception {
    // Skipping the two i bytes leaves the same pixels as "AB", so measuring starts at offset too.
    assertArrayEquals(draw("AB", 100, 50, TOP_RIGHT), draw(Host.image(), "iiAB", 2, 100, 50, TOP_RIGHT));
  }

  @Test
  public void numbersShowTheCallersValuesFromTheFirstOnEveryCall() throws Exception {
    TextLayout.args[0] = 305;
    TextLayout.args[1] = 7;
    // 305 and 7: four digits from x 11 to 30.
    int[] first = draw("%n%n", 10, 20, 0);
    assertEquals(WHITE, Host.at(first, 30, 20));
    assertEquals(0, Host.at(first, 31, 20));
    // Further calls must not move on through args; the next still shows 305 and 7.
    for (int i = 0; i < 10; ++i) {
      draw("%n%n", 10, 20, 0);
    }
    assertArrayEquals(first, draw("%n%n", 10, 20, 0));
    // 7 in three digits: two blank zeros keep their room.
    TextLayout.args[0] = 7;
    int[] rgb = draw("%3n", 10, 20, 0);
    // The blanks fill x 11 to 20, so the 7 lights 21 to 25.
    assertEquals(0, Host.at(rgb, 11, 20));
    assertEquals(0, Host.at(rgb, 20, 20));
    assertEquals(WHITE, Host.at(rgb, 21, 20));
    assertEquals(0, Host.at(rgb, 26, 20));
  }

  @Test
  public void imagesDrawFramePartsAndTextGoesOnAfterTheFrame() throws Exception {
    // Frame 1 from pen 10 covers x 10 to 17 and 18 to 25; the second part starts at row 24, so 18,
    // 20 is clear.
    int[] rgb = draw("%i1A", 10, 20, 0);
    assertEquals(RED, Host.at(rgb, 10, 20));
    assertEquals(RED, Host.at(rgb, 25, 29));
    assertEquals(0, Host.at(rgb, 18, 20));
    // The frame is 16 wide, plus one margin.
    assertEquals(0, Host.at(rgb, 27, 20));
    assertEquals(WHITE, Host.at(rgb, 28, 20));
    // With no number, %i takes its frame from args[0]; frame 0 is 10 wide, so A's pen is 21.
    TextLayout.args[0] = 0;
    rgb = draw("%iA", 10, 20, 0);
    assertEquals(RED, Host.at(rgb, 19, 29));
    assertEquals(0, Host.at(rgb, 21, 20));
    assertEquals(WHITE, Host.at(rgb, 22, 20));
    // Measured: 17 + 5 less one margin.
    rgb = draw("%i1A", 100, 20, TOP_RIGHT);
    assertEquals(0, Host.at(rgb, 78, 20));
    assertEquals(RED, Host.at(rgb, 79, 20));
  }

  @Test
  public void fontSwitchKeepsBottomsLevelAndResetsThePalette() throws Exception {
    int[] rgb = draw("%p1A%f1B%f0C", 10, 20, 0);
    // B's 13 rows end on row 28 like font0's 9 rows from 20, so B spans 16 to 28; C after %f0 is
    // white, not yellow, since a font switch resets the palette.
    assertEquals(YELLOW, Host.at(rgb, 11, 20));
    assertEquals(0, Host.at(rgb, 17, 15));
    assertEquals(CYAN, Host.at(rgb, 17, 16));
    assertEquals(CYAN, Host.at(rgb, 17, 28));
    assertEquals(0, Host.at(rgb, 17, 29));
    assertEquals(WHITE, Host.at(rgb, 25, 28));
    assertEquals(0, Host.at(rgb, 25, 29));
    // Right-anchored, drawing starts in the font that measuring started in.
    rgb = draw("A%f1B", 100, 50, TOP_RIGHT);
    draw("%f0", 0, 0, 0);
    // 5 + 7 less one margin is 11, so the pen starts at 89; B's bottom meets A's at row 58,
    // putting its top at 46.
    assertEquals(0, Host.at(rgb, 89, 50));
    assertEquals(WHITE, Host.at(rgb, 90, 50));
    assertEquals(CYAN, Host.at(rgb, 96, 46));
  }

  @Test
  public void lineBreaksPercentAndBlockEnd() throws Exception {
    int[] rgb = draw("AB\\nCD", 10, 20, 0);
    // The second line is 9 lower, from row 29, so C ends on row 37 and D ends at x 20.
    assertEquals(WHITE, Host.at(rgb, 11, 37));
    assertEquals(0, Host.at(rgb, 11, 38));
    assertEquals(0, Host.at(rgb, 21, 37));
    for (String text : new String[] { "%%A", "A%jxB" }) {
      // Both show two 5-wide glyphs over x 11 to 20: %% draws one percent sign, and %jx adds
      // nothing between A and B.
      rgb = draw(text, 10, 20, 0);
      assertEquals(WHITE, Host.at(rgb, 11, 20));
      assertEquals(WHITE, Host.at(rgb, 20, 20));
      assertEquals(0, Host.at(rgb, 21, 20));
    }
  }

  @Test
  public void charactersAbove127ComeFromTheGlyphFont() throws Exception {
    int[] rgb = draw("A\u4e2d\u3002", 10, 20, 0);
    // The glyph font draws at the pen with no 1-pixel shift, so 中 starts at x 15; its advance of
    // 12 puts the full stop at 27, two rows lower.
    assertEquals(OUTLINE, Host.at(rgb, 15, 20));
    assertEquals(WHITE, Host.at(rgb, 16, 21));
    assertEquals(0, Host.at(rgb, 27, 21));
    assertEquals(OUTLINE, Host.at(rgb, 27, 22));
    // Measured: 12 less one margin.
    rgb = draw("\u4e2d", 100, 20, Graphics.TOP | Graphics.HCENTER);
    assertEquals(0, Host.at(rgb, 94, 20));
    assertEquals(OUTLINE, Host.at(rgb, 95, 20));
  }

}
