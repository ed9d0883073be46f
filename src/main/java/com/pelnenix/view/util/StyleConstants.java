/*
 * Gives the style descriptors sequential int indexes, starting from 0 in declaration order.
 */
package com.pelnenix.view.util;

/**
 * Sequential indexes of the style descriptors.
 */
public abstract class StyleConstants {
  /**
   * Static fields initialize top to bottom, so INDEX must stay first. Inserting or reordering a
   * constant shifts every later value. These are not compile-time constants, so they can't be
   * switch case labels.
   */
  private static int INDEX = 0;
  public static final int BACKGROUND = INDEX++;
  public static final int HINT_COLOR = INDEX++;
  public static final int TAB_INDICATOR_COLOR = INDEX++;
  public static final int TEXT_COLOR = INDEX++;
  public static final int DISABLED_TEXT_COLOR = INDEX++;
  public static final int LINK_COLOR = INDEX++;
  public static final int DIVIDER_COLOR = INDEX++;
  public static final int IMAGE_KEY = INDEX++;
  public static final int STATE_SELECTED = INDEX++;
  public static final int STATE_UNSELECTED = INDEX++;
  public static final int DRAWABLE_BACKGROUND = INDEX++;
  public static final int DRAWABLE_PROGRESS = INDEX++;
  public static final int DRAWABLE_LEFT = INDEX++;
  public static final int DRAWABLE_TOP = INDEX++;
  public static final int DRAWABLE_RIGHT = INDEX++;
  public static final int DRAWABLE_BOTTOM = INDEX++;
  public static final int DRAWABLE_AVERAGE_PROGRESS = INDEX++;
  public static final int TINT_COLOR = INDEX++;
  public static final int DRAWABLE_CURSOR = INDEX++;
  /**
   * Last index, 19. INDEX ends at 20, the count of descriptors.
   */
  public static final int BORDER_COLOR = INDEX++;
}
