/*
 * Named colour palette in which each ThemeColor constant carries its colour as a "#RRGGBB" hex
 * string in hexColor, in the form Color.parseColor accepts.
 */
package com.dranonor.muslim.util;

public final class ThemeColors {

    public enum ThemeColor {
        GreenBright("#64bb12"),
        Black("#000000"),
        Red("#FF0000"),
        White("#EEEEEE"),
        Orange("#e82213"),
        Yellow("#fed626"),
        LightYellow("#b88b36"),
        WarningYellow("#FFB523"),
        Gray("#606367"),
        Green("#319400"),
        WarningOrange("#BF6000"),
        Blue("#0077CD"),
        WarningRed("#C54B01"),
        RiskOrange("#efa500"),
        DangerRed("#dc3c00");

        /**
         * The field is public and final, so the string is read directly from each constant.
         */
        public final String hexColor;

        ThemeColor(String hexColor) {
            this.hexColor = hexColor;
        }

    }
}
