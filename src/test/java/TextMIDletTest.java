import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class TextMIDletTest {

  @Test
  public void screenShowsTheSampleLinesTheSameOnEveryPaint() throws Exception {
    Host.start();
    TextMIDlet.Screen screen = new TextMIDlet.Screen();
    Image image = Host.image();
    screen.paint(image.getGraphics());
    int[] first = Host.pixels(image);
    // The sixth line, 中文。测试，好, is 71 wide, so centred at 88 it starts at x 53, 5 * 16 below 4.
    assertEquals(0xFF4040, Host.at(first, 53, 84));
    assertEquals(0xFFFFFF, Host.at(first, 54, 85));
    assertEquals(0, Host.at(first, 52, 85));
    // The last line's \n puts "line two" one font height (9) under "Line one".
    assertEquals(0xFFFFFF, Host.at(first, 72, 100 + 9));
    screen.paint(image.getGraphics());
    assertArrayEquals(first, Host.pixels(image));
  }

}
