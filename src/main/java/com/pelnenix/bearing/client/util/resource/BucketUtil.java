package com.pelnenix.bearing.client.util.resource;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.ApplicationDelegate;

import java.util.Locale;

public abstract class BucketUtil {

  static String getBucket() {
    // Computed once and never refreshed. Locale.ENGLISH keeps "HDPI" lowercasing to "hdpi" even
    // under locales with special casing rules, such as Turkish dotted and dotless i.
    if (cachedResourceBucketName == null) {
      cachedResourceBucketName = getDisplayBucket().toString().toLowerCase(Locale.ENGLISH);
    }
    return cachedResourceBucketName;
  }

  /**
   * On Android, drawables are loaded from folders named like "folder-bucket", where bucket is the
   * scale of the folder, and folder is the type.
   * <p/>
   * This uses the drawable dir and appends the current display bucket.
   * Some examples:
   * <ul>
   * <li>drawable-ldpi</li>
   * <li>drawable-xhdpi</li>
   * </ul>
   *
   * @return path to drawable per the current window scaling
   */
  public static String getResourceBucketDir() {
    return "drawable-" + getBucket();
  }

  private static String cachedResourceBucketName;
  private static DisplayBucket cachedResourceBucket;

  public static DisplayBucket getDisplayBucket() {
    // Resolved once from the application context, so that context must be available on the first
    // call. Later density changes are not picked up.
    if (cachedResourceBucket == null) {
      cachedResourceBucket = DisplayBucket.valueOf(ApplicationDelegate.getContext().getResources()
          .getDisplayMetrics().densityDpi);
    }
    return cachedResourceBucket;
  }

  public enum DisplayBucket {
    LDPI(120),
    MDPI(160),
    HDPI(240),
    XHDPI(320),
    XXHDPI(480);

    public int value() {
      return _value;
    }

    private final int _value;

    DisplayBucket(int value) {
      _value = value;
    }

    public static DisplayBucket valueOf(int density) {
      switch (density) {
        case 120:
          return DisplayBucket.LDPI;
        case 160:
          return DisplayBucket.MDPI;
        case 240:
        // Without this case, 213 would fall to nearest() and round down to MDPI.
        case 213:
          return DisplayBucket.HDPI;
        case 320:
          return DisplayBucket.XHDPI;
        case 480:
          return DisplayBucket.XXHDPI;
        default:
          return DisplayBucket.nearest(density);
      }
    }

    /**
     * Rounds down to the largest bucket not above the density, so the values must stay in
     * descending order. For example, 400 gives XHDPI and 640 gives XXHDPI. valueOf() receives an
     * exact bucket value here, so it never comes back to nearest().
     */
    protected static DisplayBucket nearest(int density) {
      int[] compareValues = new int[] {
          DisplayBucket.XXHDPI.value(),
          DisplayBucket.XHDPI.value(),
          DisplayBucket.HDPI.value(),
          DisplayBucket.MDPI.value(),
          DisplayBucket.LDPI.value(),
      };
      for (int amount : compareValues) {
        if (density >= amount) {
          return DisplayBucket.valueOf(amount);
        }
      }
      // Reached for densities below 120, including zero and negative values.
      return DisplayBucket.LDPI;
    }
  }

  /**
   * Builds the postfix used for server asset requests from the current display bucket.
   * Some examples:
   * <ul>
   * <li>android-ldpi</li>
   * <li>android-xhdpi</li>
   * </ul>
   *
   * @return String appropriate for server assets request per the current window scaling
   */
  public static String getServerAssetPostfix() {
    return "android-"+getBucket();
  }

  /**
   * Parses the string and replaces the :size flag with the server asset postfix of the current
   * display bucket before returning the string.
   * Useful for calling the server's asset service.
   *
   * @param data string to parse
   * @return parsed string
   */
  public static String parseBucketFlag(@Nullable String data) {
    // Null or empty input is returned unchanged. Every ":size" occurrence is replaced.
    if (!TextUtils.isEmpty(data) && data.contains(":size")) {
      data = data.replace(":size", getServerAssetPostfix());
    }
    return data;
  }

  /**
   * Parses the string and replaces the :size flag with
   * thumb-android-<bucket>
   * before returning the string.
   * Useful for calling the server's asset service.
   *
   * @param data string to parse
   * @return parsed string
   */
  public static String parseThumbBucketFlag(String data) {
    if (!TextUtils.isEmpty(data) && data.contains(":size")) {
      // For example, on an xhdpi screen ":size" becomes "thumb-android-xhdpi".
      data = data.replace(":size", String.format("thumb-%s", getServerAssetPostfix()));
    }
    return data;
  }

  public static String addBucketPrefixIfNeeded(String path) {
    // Null and any path already starting with "drawable" pass through. For example, "icon.png"
    // becomes "drawable-xhdpi/icon.png".
    if (path != null && !path.startsWith("drawable")) {
      path = getResourceBucketDir() + "/" + path;
    }
    return path;
  }

  /**
   * Returns whether or not the current screen density should be given the High bucket of assets
   * instead of medium
   *
   * @return true for the XHDPI and XXHDPI buckets
   */
  public static boolean isHighResBucket() {
    DisplayBucket asset = getDisplayBucket();
    switch (asset) {
      case XHDPI:
      case XXHDPI:
        return true;
      case HDPI:
      case LDPI:
      case MDPI:
      default:
        return false;
    }
  }
}
