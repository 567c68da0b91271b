/*
 * Turns a latitude and longitude given in degrees into a direction angle in degrees.
 */
package com.dranonor.muslim.util;

public final class QiblaCalculator {

    public static double computeQiblaDirection(double latitude, double longitude) {
        // atan2 gives radians from -π to π, the factor 180/π converts them to degrees, and the
        // sign is then flipped, so the result lies between -180 and 180.
        return -(180.0D * Math.atan2(
                Math.sin(toRadians(longitude - 39.83D)),
                Math.cos(toRadians(latitude)) * Math.tan(toRadians(21.42D)) -
                        Math.sin(toRadians(latitude)) *
                                Math.cos(toRadians(longitude - 39.83D)))
                / Math.PI);
    }

    /**
     * Converts degrees to radians; for example, 180 gives π.
     */
    private static double toRadians(double degrees) {
        return Math.PI * degrees / 180.0D;
    }
}
