/*
 * Lays out and draws byte text that mixes UTF-8 with percent markup. FontData fonts supply ASCII
 * glyphs and the shared BitmapFont supplies code points above 127. For right, centre or bottom
 * anchors, drawText first walks the text measuring line widths, wrap points and blocks of lines
 * into static arrays, then shifts x and y. A second walk draws with a moving pen: glyphs, numbers
 * from args, frames of fontData, and font or palette switches. Callers set font and fill args
 * before calling; each %n and each %i without digits takes the next args entry in order.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Measures and draws byte text with markup. All state is static: fontIndex and colorIndex carry
 * over from one call to the next, and argIndex starts at the first value on every call.
 */
final class TextLayout {

  private static byte fontIndex;
  private static byte colorIndex;
  private static byte argIndex;

  /**
   * Per line: the byte position where it breaks, its pixel width, and the index of the tallest
   * font used on it.
   */
  private static int[] breakPos = new int[100];
  private static int[] lineWidths = new int[100];
  private static byte[] lineFonts = new byte[100];
  /**
   * Index of the line being measured; growLines advances it.
   */
  private static int lineIndex;

  /**
   * Per block: a byte position (0 for the first, the byte after the previous block's last break
   * for later ones, the text end for the final entry), first line, summed height, widest line, and
   * the argument, font and palette state to resume from.
   */
  private static int[] blockEnd = new int[10];
  private static int[] blockLine = new int[10];
  private static int[] blockHeight = new int[10];
  private static int[] blockWidth = new int[10];
  private static byte[] blockArg = new byte[10];
  private static byte[] blockFont = new byte[10];
  private static byte[] blockColor = new byte[10];
  private static byte blockIndex;

  static int[] args = new int[10];
  static BitmapFont font;
  /**
   * Scratch output of formatDigits, holding digit character codes, most significant first.
   */
  private static byte[] digits = new byte[10];
  private static byte[] hexDigits = new byte[] { 48, 49, 50, 51, 52, 53,
      54, 55, 56, 57, 97, 98, 99, 100, 101, 102 };

  /**
   * Advances lineIndex and, once it reaches capacity, copies all three line arrays into ones 100
   * entries longer, so 100 lines grow to 200 with contents kept.
   */
  private static void growLines() {
    lineIndex++;
    int length = breakPos.length;
    if (lineIndex >= length) {
      int[][] lineArrays = new int[2][length + 100];
      byte[] fontArray = new byte[length + 100];
      for (int i = 0; i < length; ++i) {
        lineArrays[0][i] = breakPos[i];
        lineArrays[1][i] = lineWidths[i];
        fontArray[i] = lineFonts[i];
      }
      breakPos = null;
      lineWidths = null;
      lineFonts = null;
      breakPos = lineArrays[0];
      lineWidths = lineArrays[1];
      lineFonts = fontArray;
    }
  }

  /**
   * Same growth for the seven block arrays, 10 entries at a time.
   */
  private static void growBlocks() {
    blockIndex++;
    int length = blockEnd.length;
    if (blockIndex >= length) {
      int[][] blockArrays = new int[4][length + 10];
      byte[][] styleArrays = new byte[3][length + 10];
      for (int i = 0; i < length; ++i) {
        blockArrays[0][i] = blockEnd[i];
        blockArrays[1][i] = blockLine[i];
        blockArrays[2][i] = blockHeight[i];
        blockArrays[3][i] = blockWidth[i];
        styleArrays[0][i] = blockArg[i];
        styleArrays[1][i] = blockFont[i];
        styleArrays[2][i] = blockColor[i];
      }
      blockEnd = null;
      blockLine = null;
      blockHeight = null;
      blockWidth = null;
      blockArg = null;
      blockFont = null;
      blockColor = null;
      blockEnd = blockArrays[0];
      blockLine = blockArrays[1];
      blockHeight = blockArrays[2];
      blockWidth = blockArrays[3];
      blockArg = styleArrays[0];
      blockFont = styleArrays[1];
      blockColor = styleArrays[2];
    }
  }

  // Markup: %<n>n number argument, %i image, %f font, %p palette,
  // %j block break, %% literal percent, \n line break.
  static void drawText(Graphics g, FontData[] fonts, FontData fontData,
      byte[] text, int offset, int length, int x, int y, int anchor) {
    // Stores g where FontData glyph drawing and the BitmapFont call through FontData.getGraphics
    // both find it.
    FontData.setGraphics(g);
    argIndex = 0;
    // Only right, centre and bottom anchors need the text measured first.
    if ((anchor & (Graphics.RIGHT | Graphics.HCENTER
        | Graphics.VCENTER | Graphics.BOTTOM)) != 0) {
      // maxBlockHeight caps the summed line heights of a block; maxBoxW is the line width that
      // forces a wrap.
      int maxBlockHeight = 320;
      int maxBoxW = 61440;
      int byteOffset = offset;
      int byteLen = length;
      int curPos = byteOffset;
      int lineEnd = curPos + byteLen;
      byte[] bytes = text;
      FontData data = fontData;
      FontData[] fonts2 = fonts;
      int wrapPos = 0;
      int wrapPixW = 0;
      byte wrapFontIdx = 0;
      byte wrapArgIdx = 0;
      byte initFontIdx = fontIndex;
      byte initColorIdx = colorIndex;
      byte initArgIdx = argIndex;
      int isBreak = 0;
      int isFirstLineInBlock = 0;
      // Height of the most recently selected font; it is what each closed line adds to its block's
      // height.
      int lineHeight2 = lineHeight(fonts2[fontIndex]);
      int lastCharLen = 0;
      // Every call measures from line 0 and block 0, seeded here.
      lineIndex = 0;
      blockIndex = 0;
      lineWidths[0] = 0;
      blockEnd[0] = 0;
      blockLine[0] = 0;
      blockFont[0] = initFontIdx;
      blockArg[0] = 0;
      lineFonts[0] = initFontIdx;
      blockColor[0] = initColorIdx;
      isFirstLineInBlock = 1;
      // Each pass handles one character or one markup item at i; setting isBreak closes the
      // current line. Leaving l2 ends the loop.
      int i = curPos;
      while (true) {
        l2: {
          if (i >= lineEnd) {
            // The text is exhausted: a final block entry records the end position.
            growBlocks();
            blockEnd[blockIndex] = lineEnd;
            blockLine[blockIndex] = lineIndex + 1;
          } else {
            int ch;
            if ((ch = decodeUtf8Char(bytes, i)) > 127) {
              if (lineWidths[lineIndex]
                  + font.charAdvance((char) ch) > maxBoxW) {
                // breakPos is the last byte of the previous wide character, and the line reverts
                // to the state saved there.
                breakPos[lineIndex] = wrapPos + lastCharLen;
                lineFonts[lineIndex] = wrapFontIdx;
                argIndex = wrapArgIdx;
                i = breakPos[lineIndex];
                isBreak = 1;
              } else {
                lineWidths[lineIndex] += font.charAdvance((char) ch);
                // Every wide character is its own wrap point, so text without spaces can still
                // wrap.
                wrapPos = i;
                wrapPixW = lineWidths[lineIndex];
                wrapFontIdx = lineFonts[lineIndex];
                wrapArgIdx = argIndex;
              }
            } else if (ch > 32) {
              if (ch == 37) {
                // Optional decimal digits after '%' give a width; num2 stays -1 when none follow,
                // and "%3n" gives num2 = 3.
                i++;
                int num1 = bytes[i] & 0xff;
                int num2 = -1;
                while (num1 >= 48 && num1 <= 57) {
                  if (num2 < 0) num2 = 0;
                  num2 *= 10;
                  num2 += num1 - 48;
                  i++;
                  num1 = bytes[i] & 0xff;
                }
                // With a width, num2 widths of the '0' glyph are reserved whatever the value.
                for (int j = 0; j < num2; ++j) {
                  int idx = FontData.charMap[48] & 0xff;
                  lineWidths[lineIndex] += glyphAdvance(
                      fonts2[fontIndex], idx)
                      - fonts2[fontIndex].glyphMargins[idx]
                      + fonts2[fontIndex].glyphMargins[0];
                }
                // Without a width, the real digit count is measured: args value 407 gives 3
                // digits. Either way the argument is consumed.
                if ((ch = bytes[i] & 0xff) == 110) {
                  if (num2 == -1) {
                    int digitLen = formatDigits(args[argIndex], 10, -1);
                    for (int j = 0; j < digitLen; ++j) {
                      ch = (FontData.charMap[digits[j]] & 0xff);
                      lineWidths[lineIndex]
                          += glyphAdvance(fonts2[fontIndex], ch);
                    }
                  }
                  argIndex++;
                } else if (ch == 105) {
                  // An image index comes from literal digits or else the next argument. A null
                  // fontData or an index past its frames adds no width, but a taken argument stays
                  // consumed.
                  int num;
                  if (i + 1 < lineEnd && bytes[i + 1] != 10
                      && bytes[i + 1] >= 48 && bytes[i + 1] <= 57) {
                    i++;
                    num = bytes[i] - 48;
                    while (i + 1 < lineEnd && bytes[i + 1] != 10
                        && bytes[i + 1] >= 48 && bytes[i + 1] <= 57) {
                      i++;
                      num = num * 10 + bytes[i] - 48;
                    }
                  } else {
                    num = args[argIndex];
                    argIndex++;
                  }
                  if (data != null
                      && num < data.frames.length) {
                    int[] frame = GlyphMetrics.frameBounds(data, num);
                    lineWidths[lineIndex] += frame[2] - frame[0]
                        + fonts2[fontIndex].glyphMargins[0];
                  }
                } else if (ch == 102) {
                  // A valid font switch resets the palette to 0 and marks the line with the new
                  // font if it is taller than the line's current one.
                  i++;
                  int num = bytes[i] - 48;
                  while (i + 1 < lineEnd && bytes[i + 1] != 10
                      && bytes[i + 1] >= 48 && bytes[i + 1] <= 57) {
                    i++;
                    num = num * 10 + bytes[i] - 48;
                  }
                  if (num < fonts2.length) {
                    if ((lineHeight2 = lineHeight(fonts2[num]))
                        > lineHeight(fonts2[lineFonts[lineIndex]])) {
                      lineFonts[lineIndex] = (byte) num;
                    }
                    fontIndex = (byte) num;
                    colorIndex = 0;
                  }
                } else if (ch == 112) {
                  // Palette indices at or above the current font's paletteCount are ignored.
                  i++;
                  int num = bytes[i] - 48;
                  while (i + 1 < lineEnd && bytes[i + 1] != 10
                      && bytes[i + 1] >= 48 && bytes[i + 1] <= 57) {
                    i++;
                    num = num * 10 + bytes[i] - 48;
                  }
                  if (num < fonts2[fontIndex].paletteCount) {
                    colorIndex = (byte) num;
                  }
                } else if (ch == 106) {
                  // A block break closes the line at i, rolls its width and state back to the last
                  // wrap point, and opens a block at the next byte. blockIndex is then at least 1,
                  // so measuring stops here.
                  i++;
                  breakPos[lineIndex] = i;
                  lineWidths[lineIndex] = wrapPixW;
                  lineFonts[lineIndex] = wrapFontIdx;
                  argIndex = wrapArgIdx;
                  lineWidths[lineIndex] -= fonts2[fontIndex].glyphMargins[0];
                  if (isFirstLineInBlock != 0) {
                    blockHeight[blockIndex] = fonts2[lineFonts[lineIndex]].lineHeights[0] & 0xff;
                  } else {
                    blockHeight[blockIndex] += fonts2[lineFonts[lineIndex]].lineHeights[0] & 0xff;
                  }
                  growBlocks();
                  blockEnd[blockIndex] = breakPos[lineIndex] + 1;
                  blockLine[blockIndex] = lineIndex + 1;
                  blockArg[blockIndex] = argIndex;
                  blockFont[blockIndex] = fontIndex;
                  blockColor[blockIndex] = colorIndex;
                  isFirstLineInBlock = 1;
                  if (i < lineEnd - 1) {
                    growLines();
                    lineWidths[lineIndex] = 0;
                    lineFonts[lineIndex] = fontIndex;
                    wrapPos = 0;
                  }
                  if (blockIndex > 0) {
                    break l2;
                  }
                  initFontIdx = fontIndex;
                  initColorIdx = colorIndex;
                  initArgIdx = argIndex;
                } else if (ch == 37) {
                  // A doubled percent is measured as one percent glyph.
                  ch = FontData.charMap[ch] & 0xff;
                  lineWidths[lineIndex] += glyphAdvance(
                      fonts2[fontIndex], ch)
                      - fonts2[fontIndex].glyphMargins[ch]
                      + fonts2[fontIndex].glyphMargins[0];
                }
              } else if (ch == 92
                  && (bytes[i + 1] & 0xff) == 110) {
                // The two bytes '\' and 'n' break the line, and breakPos points at the 'n'.
                i++;
                breakPos[lineIndex] = i;
                isBreak = 1;
              } else {
                // Plain ASCII maps through charMap, and advanceIndices then selects the advance
                // entry.
                ch = FontData.charMap[ch] & 0xff;
                int idx = fonts2[fontIndex].advanceIndices[ch] & 0xff;
                lineWidths[lineIndex] += glyphAdvance(
                    fonts2[fontIndex], idx);
              }
              // Wraps back to the last space once the width passes maxBoxW. wrapPos is 0 on a
              // fresh line, so a line with no wrap point yet keeps growing.
              if (lineWidths[lineIndex] > maxBoxW && wrapPos > 0) {
                breakPos[lineIndex] = lastCharLen + wrapPos;
                lineWidths[lineIndex] = wrapPixW;
                lineFonts[lineIndex] = wrapFontIdx;
                argIndex = wrapArgIdx;
                i = wrapPos;
                isBreak = 1;
              }
            } else if (ch == 32) {
              // The wrap point is saved before the space's width is added, so a wrapped line's
              // width excludes that space.
              wrapPos = i;
              wrapPixW = lineWidths[lineIndex];
              wrapFontIdx = lineFonts[lineIndex];
              wrapArgIdx = argIndex;
              lineWidths[lineIndex] += glyphAdvance(fonts2[fontIndex], 0)
                  + fonts2[fontIndex].glyphMargins[0];
            } else if (ch == 10) {
              breakPos[lineIndex] = i;
              isBreak = 1;
            }
            // h counts continuation bytes; when this character ends on the last byte, the line is
            // closed at the text end.
            int h = utf8SeqLength(bytes, i);
            if (i + h == lineEnd - 1) {
              breakPos[lineIndex] = lineEnd;
              isBreak = 1;
            }
            // No break: skip the character's bytes, remembering its continuation count for the
            // next wrap offset.
            if (isBreak == 0) {
              lastCharLen = utf8SeqLength(bytes, i);
              i += utf8SeqLength(bytes, i);
              i++;
              continue;
            }
            // The trailing glyph margin is removed before the width is counted in the block.
            lineWidths[lineIndex] -= fonts2[fontIndex].glyphMargins[0];
            if (isFirstLineInBlock != 0) {
              blockHeight[blockIndex] = lineHeight2;
              blockWidth[blockIndex] = lineWidths[lineIndex];
              isFirstLineInBlock = 0;
            } else {
              blockHeight[blockIndex] += lineHeight2;
              // The block would pass maxBlockHeight, so this line starts a new block. Its start is
              // the byte after the previous line's break.
              if (blockHeight[blockIndex] > maxBlockHeight) {
                // block is full: start a new one at this line
                blockHeight[blockIndex] -= lineHeight2;
                growBlocks();
                blockEnd[blockIndex] = breakPos[lineIndex - 1] + 1;
                blockLine[blockIndex] = lineIndex;
                blockHeight[blockIndex] = lineHeight2;
                blockWidth[blockIndex] = lineWidths[lineIndex];
                // The new block resumes from the font, palette and argument state recorded when
                // the previous line closed.
                blockArg[blockIndex] = initArgIdx;
                blockFont[blockIndex] = initFontIdx;
                blockColor[blockIndex] = initColorIdx;
              } else if (lineWidths[lineIndex] > blockWidth[blockIndex]) {
                blockWidth[blockIndex] = lineWidths[lineIndex];
              }
            }
            // A new line is opened only when bytes remain after this character.
            if (i + h < lineEnd - 1) {
              growLines();
              lineWidths[lineIndex] = 0;
              lineFonts[lineIndex] = fontIndex;
              wrapPos = 0;
            }
            // Measuring continues only while the first block is open; once a second block exists,
            // the loop ends at this break.
            if (blockIndex <= 0) {
              initFontIdx = fontIndex;
              initColorIdx = colorIndex;
              initArgIdx = argIndex;
              isBreak = 0;
              // After a wide-character wrap, i stays on the break byte so the wrapped character is
              // measured again on the new line. Example with 3-byte characters at 0, 3 and 6
              // overflowing at 6: breakPos = 3 + 2 = 5, and i++ lands on 6. Otherwise i steps past
              // the break character.
              if ((ch > 127 || lastCharLen >= 2)
                  && i + utf8SeqLength(bytes, i) < lineEnd - 1) {
                lastCharLen = 0;
              } else {
                lastCharLen = utf8SeqLength(bytes, i);
                i += utf8SeqLength(bytes, i);
              }
              i++;
              continue;
            }
          }
        }
        break;
      }
      // Measuring consumed arguments and switched fonts, so this rewinds both for drawing.
      argIndex = 0;
      fontIndex = blockFont[0];
      // Both shifts use the last measured line and the starting font: a right anchor with a
      // 90-pixel last line moves x left by 90, HCENTER by 45.
      if ((anchor & Graphics.RIGHT) != 0) {
        x -= lineWidths[lineIndex];
      } else if ((anchor & Graphics.HCENTER) != 0) {
        x -= lineWidths[lineIndex] >> 1;
      }
      if ((anchor & Graphics.BOTTOM) != 0) {
        y -= lineHeight(fonts2[fontIndex]);
      } else if ((anchor & Graphics.VCENTER) != 0) {
        y -= lineHeight(fonts2[fontIndex]) >> 1;
      }
    }
    int drawX = x;
    int drawY = y;
    int drawOffset = offset;
    int drawLength = length;
    byte[] bytes = text;
    FontData data = fontData;
    FontData[] fonts2 = fonts;
    // Nothing is drawn when the adjusted y is outside 0 to 320.
    if (drawY >= 0 && drawY <= 320) {
      int curX = drawX;
      // The pen starts above y by the first baseline of the current font.
      int curY = drawY - fonts2[fontIndex].baselines[0];
      int curLineH = lineHeight(fonts2[fontIndex]);
      int curPos = drawOffset;
      int lineEnd = curPos + drawLength;
      for (int i = curPos; i < lineEnd; i += utf8SeqLength(
          bytes, i), i++) {
        int ch;
        if ((ch = decodeUtf8Char(bytes, i)) > 127) {
          curX += font.drawChar(FontData.getGraphics(), (char) ch, curX,
              curY);
        } else if (ch > 32) {
          if (ch == 37) {
            i++;
            int num1 = bytes[i] & 0xff;
            int num2 = -1;
            while (num1 >= 48 && num1 <= 57) {
              if (num2 < 0) num2 = 0;
              num2 *= 10;
              num2 += num1 - 48;
              i++;
              num1 = bytes[i] & 0xff;
            }
            if (num1 == 110) {
              // With a width, the pen still advances over suppressed zeros, so numbers
              // right-align. Example "%3n" with 7 gives "007": both zeros are skipped as num2
              // counts 3 then 2, and the 7 is drawn.
              int len = formatDigits(args[argIndex], 10, num2);
              for (int j = 0; j < len; ++j) {
                // leading zeros are skipped until one digit remains
                if (digits[j] != 48) num2 = 0;
                int idx = (FontData.charMap[digits[j]] & 0xff);
                if (num2 <= 1) {
                  fonts2[fontIndex].drawGlyph(0, idx, curX, curY, 0);
                }
                curX += glyphAdvance(fonts2[fontIndex], idx);
                num2--;
              }
              argIndex++;
            } else if (num1 == 105) {
              int num;
              if (i + 1 < lineEnd && bytes[i + 1] != 10
                  && bytes[i + 1] >= 48 && bytes[i + 1] <= 57) {
                i++;
                num = bytes[i] - 48;
                while (i + 1 < lineEnd && bytes[i + 1] != 10
                    && bytes[i + 1] >= 48 && bytes[i + 1] <= 57) {
                  i++;
                  num = num * 10 + bytes[i] - 48;
                }
              } else {
                num = args[argIndex];
                argIndex++;
              }
              if (data != null
                  && num < data.frames.length) {
                // The frame is drawn at the pen, which then moves by the frame's width plus one
                // margin.
                data.drawFrame(num, curX, curY, 0);
                int[] frame = GlyphMetrics.frameBounds(data, num);
                curX += frame[2] - frame[0]
                    + fonts2[fontIndex].glyphMargins[0];
              }
            } else if (num1 == 102) {
              i++;
              int num = bytes[i] - 48;
              while (i + 1 < lineEnd && bytes[i + 1] != 10
                  && bytes[i + 1] >= 48 && bytes[i + 1] <= 57) {
                i++;
                num = num * 10 + bytes[i] - 48;
              }
              if (num < fonts2.length) {
                // Lines keep a common bottom across fonts: switching from height 16 to 12 moves
                // curY down 4, and the new font starts on palette 0.
                curY += curLineH - lineHeight(fonts2[num]);
                fontIndex = (byte) num;
                fonts2[num].setPalette(0);
              }
              curLineH = lineHeight(fonts2[fontIndex]);
            } else if (num1 == 112) {
              i++;
              int num = bytes[i] - 48;
              while (i + 1 < lineEnd && bytes[i + 1] != 10
                  && bytes[i + 1] >= 48 && bytes[i + 1] <= 57) {
                i++;
                num = num * 10 + bytes[i] - 48;
              }
              if (num < fonts2[fontIndex].paletteCount) {
                fonts2[fontIndex].setPalette(num);
              }
            } else if (num1 == 106) {
              // A block break draws nothing and does not move the pen to a new line.
              i++;
            } else if (num1 == 37) {
              int idx = FontData.charMap[num1] & 0xff;
              fonts2[fontIndex].drawGlyph(0, idx, curX, curY, 0);
              curX += glyphAdvance(fonts2[fontIndex], idx)
                  - fonts2[fontIndex].glyphMargins[idx]
                  + fonts2[fontIndex].glyphMargins[0];
            }
          } else if (ch == 92
              && (bytes[i + 1] & 0xff) == 110) {
            // The two bytes '\' and 'n' return to the starting x, one line height lower.
            curX = drawX;
            curY += curLineH;
            i++;
          } else {
            int idx = (FontData.charMap[ch] & 0xff);
            ch = fonts2[fontIndex].advanceIndices[idx] & 0xff;
            fonts2[fontIndex].drawGlyph(0, idx, curX, curY, 0);
            curX += glyphAdvance(fonts2[fontIndex], ch);
          }
        } else if (ch == 32 || ch == 10) {
          // A raw newline byte only advances like a space here; only the '\' 'n' markup moves down
          // a line.
          curX += glyphAdvance(fonts2[fontIndex], 0)
              + fonts2[fontIndex].glyphMargins[0];
        }
      }
    }
  }

  /**
   * Advance bytes are read unsigned, giving 0 to 255.
   */
  private static int glyphAdvance(FontData fontData, int index) {
    return fontData.advances[index] & 0xff;
  }

  private static int lineHeight(FontData fontData) {
    return fontData.lineHeights[0] & 0xff;
  }

  // Writes the decimal digits of value into digits; a negative width
  // means as many digits as the value needs.
  private static int formatDigits(int value, int base, int width) {
    // Without a width the digit count is derived, with 0 taking one digit. Digits are written
    // right to left, so a larger width pads with zeros: 42 at width 4 gives "0042".
    if (width < 0) {
      int digits = value;
      for (width = 0; digits >= 1; width++) {
        digits /= 10;
      }
      if (value == 0) width = 1;
    }
    int num = value;
    int pos = width;
    while (pos != 0) {
      digits[pos - 1] = hexDigits[num % 10];
      pos--;
      num /= 10;
    }
    return width;
  }

  private static int decodeUtf8Char(byte[] bytes, int offset) {
    if (offset > -1 && offset < bytes.length) {
      if ((bytes[offset] & 0xf0) == 224) {
        // Example: bytes E3 80 82 give (3 << 12) | (0 << 6) | 2 = 12290.
        return (bytes[offset] & 0xf) << 12
            | (bytes[offset + 1] & 0x3f) << 6
            | bytes[offset + 2] & 0x3f;
      }
      if ((bytes[offset] & 0xe0) == 192) {
        return (bytes[offset] & 0x1f) << 6
            | bytes[offset + 1] & 0x3f;
      }
      // Any other lead byte, including ASCII, is returned as its unsigned value; an offset outside
      // the array gives 0.
      return bytes[offset] & 0xff;
    }
    return 0;
  }

  // Number of continuation bytes after the lead byte at offset.
  private static int utf8SeqLength(byte[] bytes, int offset) {
    // Any other byte, or an offset outside the array, counts as 0 continuation bytes.
    if (offset > -1 && offset < bytes.length) {
      if ((bytes[offset] & 0xf0) == 224) return 2;
      if ((bytes[offset] & 0xe0) == 192) return 1;
    }
    return 0;
  }

}
