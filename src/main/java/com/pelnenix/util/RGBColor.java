package com.pelnenix.util;

import android.graphics.Color;

public class RGBColor {
	private static final String TAG = RGBColor.class.getSimpleName();
	int _red;
	int _green;
	int _blue;
	int _color;

	/**
	 * Utility method for converting a string created from an RGB color into a color that android can use. 
	 * @param rgbString Example: "255, 255, 255"  
	 * @return The converted RGB string as a color
	 */
	public static int colorFromString(String rgbString)
	{
		if (rgbString == null)
		{
			// Null gives 0, which is transparent black, while the constructor turns null into
			// white.
			return 0;
		}
		RGBColor tmp = new RGBColor(rgbString);
		return tmp.colorValue();
	}
	
	public RGBColor(String rgbString) {
		// Guarding against undefined colors. This keeps the old behavior of setting them as white
		if (rgbString == null || rgbString.equals(""))
		{
			rgbString = "255,255,255";
		}
		
		String values[] = rgbString.split(",");
			
		// Fewer than three parts leave all channels at 0, giving opaque black. Parts after the
		// third are ignored, and a non-numeric part throws.
		if (values.length < 3)
		{
			CCLogger.warn(TAG,"RGBColor: invalid rgb value rgbString="+ rgbString);
		}
		else
		{
			_red = Integer.parseInt(values[0].trim());
			_green = Integer.parseInt(values[1].trim());
			_blue = Integer.parseInt(values[2].trim());
		}
		
		// Alpha is always 255, and channels are expected in 0..255.
		_color = Color.rgb(_red, _green, _blue);

		
	}

	public int colorValue()
	{
		return _color;
	}

	/**
	 * Determines whether a color is dark or light based on its brightness value.
	 *
	 * @return true if this colour is dark, false if it is light.
	 */
	public static boolean isDark(int color)
    {
        final int red = Color.red(color);
        final int green = Color.green(color);
        final int blue = Color.blue(color);

        // The values to ensure a color is perceived as bright for humans.
        final double coefficientOfBrightnessRed = 0.299;
        final double coefficientOfBrightnessGreen = 0.587;
        final double coefficientOfBrightnessBlue = 0.114;

        // The weights sum to 1, so the bracket is 0 for black and 1 for white. Mid gray 128 gives
        // about 0.498, which is not dark, and pure red gives 0.701, which is dark. Alpha is
        // ignored.
        final double luminance = 1 - (coefficientOfBrightnessRed * red
                + coefficientOfBrightnessGreen * green
                + coefficientOfBrightnessBlue * blue) / 255.0d;

        // Should be dark if luminance (0 = total white, 0.5 = middle gray, 1 = black)
        final boolean isDark = !(luminance < 0.5);
        return isDark;
    }

	/**
	 *  Converts a color to a darker shade.
	 */
	public static int darken(int color)
    {
        final int multiplier = 3;
        float[] hsv = new float[multiplier];
        int alpha, red, green, blue;

        Color.colorToHSV(color, hsv);
        // Value drops to 80%, for example from 1.0 to 0.8. The result is always fully opaque.
        hsv[2] *= 0.8f;
        color = 0xff000000 | Color.HSVToColor(hsv);
        alpha = Color.alpha(color);
        red = Color.red(color);
        green = Color.green(color);
        blue = Color.blue(color);

        color = Color.argb(alpha, red, green, blue);
        return color;
    }

	public static int adjustAlpha(int color, float factor) {
		// Example: alpha 255 with factor 0.5 rounds 127.5 up to 128.
		return Color.argb(
				Math.round(Color.alpha(color) * factor),
				Color.red(color),
				Color.green(color),
				Color.blue(color));
	}

    public static boolean matches(int color1, int color2) {
        final int alpha1 = Color.alpha(color1);
        final int red1 = Color.red(color1);
        final int green1 = Color.green(color1);
        final int blue1 = Color.blue(color1);

        final int alpha2 = Color.alpha(color2);
        final int red2 = Color.red(color2);
        final int green2 = Color.green(color2);
        final int blue2 = Color.blue(color2);

        return (alpha1 == alpha2) && (red1 == red2) && (green1 == green2) && (blue1 == blue2);
    }
}
