/*
 * Turns a string holding exactly three '{' and three '}' into a Rect from four comma-separated
 * integers: x, y, width and height. A null string or any other brace count gives an empty Rect at
 * 0,0.
 */
package com.pelnenix.util;

import android.graphics.Rect;

import java.util.StringTokenizer;

public class GeometryUtility {

    public GeometryUtility() {
    }

    public Rect rectangleFromString(String targetRectString) {

        int x = 0;
        int y = 0;
        int width = 0;
        int height = 0;

        if (null != targetRectString) {

            if ((StringUtility.count(targetRectString, '{') == 3) &&
            (StringUtility.count(targetRectString, '}') == 3)) {

                //Eliminate the open and close curly braces
                String strippedString = targetRectString.replaceAll("[{]","").replaceAll("[}]","");
                // Example: "{{1,2},{3,4}}" becomes "1,2,3,4", which parses to x=1, y=2, width=3,
                // height=4.
                StringTokenizer st = new StringTokenizer(strippedString, ",");
                if (st.hasMoreElements()) {
                    //Parse the numbers from the tokens
                    x = Integer.parseInt(st.nextToken().trim());
                    y = Integer.parseInt(st.nextToken().trim());
                    width = Integer.parseInt(st.nextToken().trim());
                    height = Integer.parseInt(st.nextToken().trim());
                }
            }
        }

        // Right and bottom are offsets from the origin, so the example above gives Rect(1, 2, 4,
        // 6).
        return new Rect(x, y, x + width, y + height);
    }
}
