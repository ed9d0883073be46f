package com.pelnenix.view.util;

import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;

/**
 * Builds color matrices that map one source color onto a target color channel by channel, leaving
 * alpha untouched.
 */
public class DrawableTintingUtil {

  public static int MIDDLE_GRAY = Color.parseColor("#838383");

  /**
   * Tints the passed-in drawable with a color filter
   *
   * @param sourceColor color in the drawable that gets mapped to endColor
   * @param endColor    color the source color is tinted to
   */
  @Nullable
  public static void tintDrawable(Drawable drawable, int sourceColor, int endColor) {
    // Null drawables are ignored.
    if (drawable == null) {
      return;
    }
    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(
        generateColorMatrix(sourceColor, endColor));
    // Replaces any color filter already on the drawable.
    drawable.setColorFilter(filter);
  }

  @NonNull
  public static ColorMatrix generateColorMatrix(int sourceColor, int endColor) {
    //Generate the array to be manipulated
    int sourceRed = Color.red(sourceColor);
    int sourceGreen = Color.green(sourceColor);
    int sourceBlue = Color.blue(sourceColor);

    int endRed = Color.red(endColor);
    int endGreen = Color.green(endColor);
    int endBlue = Color.blue(endColor);

    // Each row holds R, G, B and A multipliers plus an offset in 0..255. Only the diagonal term is
    // set, so channels never mix.
    float[] colorChannelRed = new float[]{
        getColorChannelRatio(sourceRed, endRed), 0, 0, 0, getColorChannelOffset(sourceRed, endRed)};

    float[] colorChannelGreen = new float[]{
        0, getColorChannelRatio(sourceGreen, endGreen), 0, 0, getColorChannelOffset(sourceGreen,
                                                                                    endGreen)};

    float[] colorChannelBlue = new float[]{
        0, 0, getColorChannelRatio(sourceBlue, endBlue), 0, getColorChannelOffset(sourceBlue,
                                                                                  endBlue)};

    // Identity row: alpha passes through unchanged.
    float[] colorChannelAlpha = new float[]{0, 0, 0, 1f, 0};

    // The rows are copied back to back into a 4x5 row-major array, the layout ColorMatrix expects.
    float[] colorMatrix = new float[20];
    System.arraycopy(colorChannelRed, 0, colorMatrix, 0, colorChannelRed.length);
    System.arraycopy(colorChannelGreen, 0, colorMatrix, colorChannelRed.length,
                     colorChannelGreen.length);
    System.arraycopy(colorChannelBlue, 0, colorMatrix, colorChannelRed.length + colorChannelGreen
        .length, colorChannelBlue.length);
    System.arraycopy(colorChannelAlpha, 0, colorMatrix, colorChannelRed.length + colorChannelGreen
        .length + colorChannelBlue.length, colorChannelAlpha.length);

    return new ColorMatrix(colorMatrix);
  }

  public static Drawable tintDrawable(ILoadable loadable, Drawable drawable) {
    // Tint the drawable if the loadable is tintable
    if (drawable != null && loadable != null && loadable.isTintable()) {
      drawable.clearColorFilter();
      DrawableTintingUtil.tintDrawable(drawable, DrawableTintingUtil.MIDDLE_GRAY,
                                       loadable.getThemedTintColor()
      );
    }
    return drawable;
  }

  /**
   * For a source strictly between 0 and 255, the offset is nonzero only when darkening. Example:
   * source 100 and end 50 give ratio 205/155 ≈ 1.32 and offset −50/155·255 ≈ −82.3, so 100 maps to
   * 50 and 255 stays 255.
   */
  private static float getColorChannelOffset(int sourceChannel, int endChannel) {
    // We differentiate here to construct the most accurate tinting
    if (sourceChannel > 0 && sourceChannel < 255) {
      if (endChannel < sourceChannel) {
        // Negative shift so the source channel lands on the end channel
        return (((float) (endChannel - sourceChannel) / (255 - sourceChannel)) * 255);
      }
      return 0;
    }

    // At 0 or 255 the ratio is 1, so this is a plain shift: source 0 and end 80 add 80 to every
    // value.
    return (endChannel - sourceChannel);
  }

  private static float getColorChannelRatio(int sourceChannel, int endChannel) {
    // We differentiate here to construct the most accurate tinting
    if (sourceChannel > 0 && sourceChannel < 255) {
      // Brightening only scales. Source 100 and end 200 give ratio 2 and offset 0, so 0 stays 0,
      // 100 becomes 200, and values above 127 clamp at 255.
      if (endChannel >= sourceChannel) {
        return (float) endChannel / sourceChannel;
      }
      // Paired with the offset from getColorChannelOffset
      return (float) (255 - endChannel) / (255 - sourceChannel);
    }

    // Use a no-op scaling factor (1) for RGB values already at their
    // extremes of 0 and 255
    return 1;
  }
}
