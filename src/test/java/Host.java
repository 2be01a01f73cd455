import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** Sets MicroEmulator's device up in the test JVM, as HOST-NOTES.md tells, and reads drawn pixels. */
final class Host {

  /** Makes the host's device the current one; each test class calls it first. */
  static void start() {
    EmulatorContext context = new EmulatorContext() {
      private final DisplayComponent component = new NoUiDisplayComponent();
      private final InputMethod input = new J2SEInputMethod();
      private final DeviceDisplay display = new J2SEDeviceDisplay(this);
      private final FontManager fonts = new J2SEFontManager();

      public DisplayComponent getDisplayComponent() {
        return component;
      }

      public InputMethod getDeviceInputMethod() {
        return input;
      }

      public DeviceDisplay getDeviceDisplay() {
        return display;
      }

      public FontManager getDeviceFontManager() {
        return fonts;
      }

      public java.io.InputStream getResourceAsStream(String name) {
        return Host.class.getResourceAsStream(name);
      }

      public boolean platformRequest(String url) {
        return false;
      }
    };
    J2SEDevice device = new J2SEDevice();
    device.init(context);
    DeviceFactory.setDevice(device);
  }

  static final int SIZE = 176;

  /** A black SIZE x SIZE image to draw on. */
  static Image image() {
    Image image = Image.createImage(SIZE, SIZE);
    Graphics g = image.getGraphics();
    g.setColor(0);
    g.fillRect(0, 0, SIZE, SIZE);
    return image;
  }

  static int[] pixels(Image image) {
    int[] rgb = new int[SIZE * SIZE];
    image.getRGB(rgb, 0, SIZE, 0, 0, SIZE, SIZE);
    return rgb;
  }

  /** The colour at x, y without alpha. */
  static int at(int[] rgb, int x, int y) {
    return rgb[y * SIZE + x] & 0xFFFFFF;
  }

}
