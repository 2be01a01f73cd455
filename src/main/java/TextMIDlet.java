/*
 * Builds a Canvas that loads two sprite fonts, the image frames and a glyph font once, reads
 * /sample.txt whole, and on each paint clears to black and draws each text line centred through
 * TextLayout.drawText. TextLayout.font is set in the constructor, before any paint, since drawText
 * draws characters above 127 with that static font.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The start: loads the shipped fonts, image data and glyph font, and shows the lines of
 * /sample.txt drawn by TextLayout.
 */
public class TextMIDlet extends MIDlet {

  protected void startApp() throws MIDletStateChangeException {
    try {
      Display.getDisplay(this).setCurrent(new Screen());
    } catch (IOException e) {
      // Loading errors become the one checked exception startApp may throw, carrying the
      // IOException's text.
      throw new MIDletStateChangeException(e.toString());
    }
  }

  protected void pauseApp() {
  }

  protected void destroyApp(boolean unconditional) {
  }

  static final class Screen extends Canvas {

    private final FontData[] fonts;
    private final FontData images;
    private final byte[] text;

    Screen() throws IOException {
      fonts = new FontData[] { new FontData("/font0"), new FontData("/font1") };
      images = new FontData("/images");
      BitmapFont glyphs = new BitmapFont("/glyphs.fnt");
      glyphs.setFillColor(0xFFFFFF);
      glyphs.setOutlineColor(0xFF4040);
      TextLayout.font = glyphs;
      InputStream in = "".getClass().getResourceAsStream("/sample.txt");
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // The file's bytes are kept undecoded, since drawText takes bytes.
      for (int b; (b = in.read()) != -1;) {
        out.write(b);
      }
      in.close();
      text = out.toByteArray();
    }

    protected void paint(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, getWidth(), getHeight());
      // %i with no number shows frame 0, then two %n show the screen's size.
      TextLayout.args[0] = 0;
      TextLayout.args[1] = getWidth();
      TextLayout.args[2] = getHeight();
      int y = 4;
      // Each line runs from start to the next '\n' or the end, and end + 1 skips the break, so
      // "ab\ncd" gives two lines of length 2 at y 4 and 20; a final newline adds no empty line.
      for (int start = 0, end; start < text.length; start = end + 1, y += 16) {
        for (end = start; end < text.length && text[end] != '\n'; end++) {
        }
        TextLayout.drawText(g, fonts, images, text, start, end - start, getWidth() / 2, y,
            Graphics.HCENTER | Graphics.TOP);
      }
    }

  }

}
