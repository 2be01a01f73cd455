/*
 * Loads a packed glyph font from a classpath resource and draws single characters from it onto a
 * Graphics. Loading reads a header, then for each glyph a character code, an advance and packed
 * pixel bytes, which are joined into one array indexed by per-glyph start offsets. Drawing finds
 * the glyph's index and unpacks its pixels into ARGB with the current fill and outline colours. It
 * then draws them directly or through a static ring of 80 images keyed by character and
 * currentStyle. Cached images keep the colours they were rendered with, so a colour change shows
 * only for glyphs not yet cached under the current style.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

	private static int[] presetColors = {16777215, 255, 16711680, 16777215, 255, 16777215};

	private int fillColor;
	private int outlineColor;
	/**
	 * When true, pixel levels above 1 are painted with outlineColor; when false they are
	 * transparent.
	 */
	private boolean outlined;


	private int glyphCount;
	private char[] charTable;
	/**
	 * Built from charTable so a glyph index is found with indexOf; on duplicate codes the first
	 * glyph wins.
	 */
	private String charOrder;
	/**
	 * Holds glyphCount + 1 entries, so glyph i's bytes run from glyphOffsets[i] up to
	 * glyphOffsets[i + 1] in bitmapData.
	 */
	private int[] glyphOffsets;
	private byte[] glyphAdvances;
	private byte[] bitmapData;

	/**
	 * Glyph height in pixels; the pixel buffer is twice side squared, so it fits glyphs whose
	 * advance is up to twice this height.
	 */
	private int glyphSide;
	private int[] pixelBuffer;


	private int bitDepth;
	/**
	 * Depth 1 gives rowShift 3, which is 8 pixels per byte; depth 2 gives rowShift 2, which is 4
	 * pixels per byte with 2 bits each.
	 */
	private int rowShift;
	private int pixelMask;
	private int levelMask;
	private int pixelShift;


	private static boolean cacheReady = true;
	private static char[] cacheChars;
	private static byte[] cacheStyles = new byte[80];
	private static Image[] cacheImages;
	private static int cacheIndex;


	static int[] defaultColors = {16777215, 16711680, 7829367, 16759569, 12294519};
	static int currentStyle;

	public BitmapFont() {
	}

	public BitmapFont(String path) {
		loadGlyphs(path);
	}

	private boolean loadGlyphs(String path) {
		// Each load replaces the shared cache, dropping images rendered for any font loaded
		// earlier; -1 makes the first insert land in slot 0.
		if (cacheReady) {
			cacheChars = new char[80];
			cacheImages = new Image[80];
			cacheIndex = -1;
		}
		fillColor = 0xFF000000;
		outlined = true;
		outlineColor = 0xFF000000;
		bitDepth = 1;
		if (path.charAt(0) != '/') path = "/" + path;
		InputStream is;
		try {
			if ((is = "".getClass().getResourceAsStream(path)) == null) return false;
			// readFully reads until a record is whole; a single read may return fewer bytes.
			DataInputStream in = new DataInputStream(is);
			// The count is two little-endian bytes: 0x2C then 0x01 gives 300.
			glyphCount = is.read();
			if (glyphCount == -1) return false;
			int second;
			if ((second = is.read()) == -1) return false;
			glyphCount |= (second) << 8;
			charTable = new char[glyphCount];
			glyphAdvances = new byte[glyphCount];
			glyphSide = is.read();
			if (glyphSide == -1) return false;
			pixelBuffer = new int[(glyphSide * glyphSide) << 1];
			bitDepth = is.read();
			rowShift = 4 - bitDepth;
			if (bitDepth == 1) {
				pixelMask = 7;
				levelMask = 1;
				pixelShift = 0;
			} else {
				pixelMask = 3;
				levelMask = 3;
				pixelShift = 1;
			}
			glyphOffsets = new int[glyphCount + 1];
			glyphOffsets[0] = 0;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] temp = new byte[2];
			byte[] bmpImageData = new byte[1000];
			for (int i = 0; i < glyphCount; ++i) {
				in.readFully(temp, 0, 2);
				charTable[i] = (char) ((temp[0] & 0xff) | ((temp[1] & 0xff) << 8));
				int advance;
				if ((advance = is.read()) == -1) return false;
				glyphAdvances[i] = (byte) advance;
				// Example: depth 1, advance 6, height 12 gives 72 pixels >> 3 = 9 bytes, and one
				// extra byte is always read and stored, so the record holds 10.
				int glyphByteCount = (glyphAdvances[i] * glyphSide) >> rowShift;
				// A record longer than the 1000-byte scratch buffer makes readFully throw, and the
				// load returns false.
				in.readFully(bmpImageData, 0, glyphByteCount + 1);
				glyphOffsets[i + 1] = glyphOffsets[i] + glyphByteCount + 1;
				bos.write(bmpImageData, 0, glyphByteCount + 1);
			}
			is.close();
			bitmapData = bos.toByteArray();
			bos.close();
			charOrder = new String(charTable);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public final void setFillColor(int c) {
		fillColor = c | 0xFF000000;
	}

	public final void setOutlineColor(int c) {
		outlined = true;
		outlineColor = c | 0xFF000000;
	}

	/**
	 * Returns the pixel advance: 6 for a space without drawing, 0 for an unknown character.
	 */
	public final int drawChar(Graphics g, char c, int x, int y) {
		// ideographic full stop and fullwidth comma sit lower
		if (c == 12290 || c == 65292) y += 2;
		if (c == 32) return 6;
		int i;
		if ((i = indexOfChar(c)) == -1) return 0;
		byte b = glyphAdvances[i];
		if (cacheReady) {
			int j = -1;
			int k = 0;
			while(k < cacheChars.length) {
				if (c == cacheChars[k] && currentStyle == cacheStyles[k]) {
					j = k;
					break;
				}
				k++;
			}
			if (j == -1) {
				// ring buffer of rendered glyph images
				cacheIndex = (cacheIndex + 1) % 80;
				cacheChars[cacheIndex] = c;
				cacheStyles[cacheIndex] = (byte) currentStyle;
				renderGlyph(i, pixelBuffer);
				// The image is advance pixels wide and glyphSide high, read from the start of the
				// larger shared buffer.
				cacheImages[cacheIndex] = Image.createRGBImage(pixelBuffer, b, glyphSide, true);
				j = cacheIndex;
			}
			g.drawImage(cacheImages[j], x, y, 0);
		} else {
			renderGlyph(i, pixelBuffer);
			g.drawRGB(pixelBuffer, 0, b, x, y, b, glyphSide, true);
		}
		return b;
	}

	public final int charAdvance(char c) {
		if (c == 32) return 6;
		int i;
		if ((i = indexOfChar(c)) == -1) return 0;
		return glyphAdvances[i];
	}

	private int indexOfChar(char c) {
		return charOrder.indexOf(c);
	}

	private void renderGlyph(int i, int[] glyph) {
		int pixelCount = glyphSide * glyphAdvances[i];
		if (glyph == null) glyph = new int[pixelCount];
		int j = pixelCount;
		while (--j >= 0) {
			int byteIndex = j >> rowShift;
			int bitShift = (j & pixelMask) << pixelShift;
			// packed pixel level: 1 = fill, 2 and above = outline, 0 = transparent
			int b = (bitmapData[glyphOffsets[i] + byteIndex] >> bitShift) & levelMask;
			// The decrement maps level 0 to -1 (transparent), 1 to 0 (fill) and 2 or 3 to a
			// positive value (outline).
			if (--b == 0) {
				glyph[j] = fillColor | 0xF000000;
			} else if (outlined && b > 0) {
				glyph[j] = outlineColor | 0xF000000;
			} else {
				glyph[j] = 0;
			}
		}
	}

}
