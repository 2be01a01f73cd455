/** Measures the frames of a FontData. */
final class GlyphMetrics {

  /** Returns {left, top, right, bottom} of the parts of a frame, relative to where it is drawn. */
  static int[] frameBounds(FontData data, int frame) {
    int[] bounds = { Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE };
    for (int k = 0; k < data.frames[frame].length; ++k) {
      int glyph = data.frames[frame][k] & 0xff;
      int part = data.advanceIndices[glyph] & 0xff;
      int left = data.glyphMargins[glyph];
      int top = data.baselines[glyph];
      bounds[0] = Math.min(bounds[0], left);
      bounds[1] = Math.min(bounds[1], top);
      bounds[2] = Math.max(bounds[2], left + (data.advances[part] & 0xff));
      bounds[3] = Math.max(bounds[3], top + (data.lineHeights[part] & 0xff));
    }
    return bounds;
  }

}
