/*
 * Checks BitmapFont on a black test image. In the two-bit glyphs.fnt, pixel levels 3 and 2 draw in
 * the outline colour and level 1 in the fill colour. In the one-bit tiny.fnt, set pixels draw in
 * the fill colour and clear ones keep the background. drawChar must return the advance that
 * charAdvance reports, and a character missing from the font gives 0.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class BitmapFontTest {

  @BeforeClass
  public static void start() {
    Host.start();
  }

  private static BitmapFont font(String path) {
    BitmapFont font = new BitmapFont(path);
    // Green fill and blue outline, so each pixel's colour shows which level drew it.
    font.setFillColor(0x00FF00);
    font.setOutlineColor(0x0000FF);
    return font;
  }

  @Test
  public void twoBitGlyphsDrawFillAndOutlineAndAdvanceAsMeasured() {
    BitmapFont font = font("glyphs.fnt");
    Image image = Host.image();
    // Twice, so the second draw comes from the glyph image cache.
    for (int i = 0; i < 2; ++i) {
      assertEquals(12, font.drawChar(image.getGraphics(), '\u4e2d', 10, 10));
    }
    assertEquals(6, font.drawChar(image.getGraphics(), '\u3002', 30, 10));
    int[] rgb = Host.pixels(image);
    assertEquals(0x0000FF, Host.at(rgb, 10, 10)); // level 3
    assertEquals(0x0000FF, Host.at(rgb, 11, 10)); // level 2
    assertEquals(0x00FF00, Host.at(rgb, 11, 11)); // level 1
    // x 22 is where a next glyph would start, 12 past the pen at 10, and stays black.
    assertEquals(0, Host.at(rgb, 22, 10));
    // The ideographic full stop sits 2 lower.
    assertEquals(0, Host.at(rgb, 30, 11));
    assertEquals(0x0000FF, Host.at(rgb, 30, 12));
    assertEquals(12, font.charAdvance('\u4e2d'));
    assertEquals(6, font.charAdvance('\u3002'));
    assertEquals(6, font.charAdvance(' '));
    assertEquals(6, font.drawChar(image.getGraphics(), ' ', 0, 0));
    assertEquals(0, font.charAdvance('A'));
    assertEquals(0, font.drawChar(image.getGraphics(), 'A', 0, 0));
  }

  @Test
  public void oneBitGlyphDrawsFillAndLeavesClearPixels() {
    BitmapFont font = font("/tiny.fnt");
    Image image = Host.image();
    assertEquals(font.charAdvance('\u00e9'), font.drawChar(image.getGraphics(), '\u00e9', 0, 0));
    assertEquals(4, font.charAdvance('\u00e9'));
    int[] rgb = Host.pixels(image);
    assertEquals(0x00FF00, Host.at(rgb, 0, 0));
    assertEquals(0x00FF00, Host.at(rgb, 2, 2));
    assertEquals(0, Host.at(rgb, 1, 1));
    assertEquals(0, Host.at(rgb, 3, 0));
  }

}
