package com.bradetro.camlib.gps;

public class GpsHelper {
    static final double pi = Math.PI;

    /**
     * Function to get distance in meters.
     */
    public static double getDistance(double lat1, double lon1,
                                     double lat2, double lon2) {
        double theta = lon1 - lon2;
        // Spherical law of cosines gives the cosine of the central angle between the two points.
        double dist = Math.sin(deg2rad(lat1))
                * Math.sin(deg2rad(lat2))
                + Math.cos(deg2rad(lat1))
                * Math.cos(deg2rad(lat2))
                * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        // Degrees of arc times 60 times 1.1515 give statute miles, times 1609.344 meters; one degree
        // gives about 111190.
        dist = dist * 60 * 1.1515;
        return (dist * 1609.344);
    }

    /**
     * Function to get distance in meters.
     *
     * @param gps1 (example-"23.456-34.567")
     * @param gps2 (example-"23.456-34.567")
     */
    public static double getDistanceGPS(String gps1,
                                        String gps2) {
        // Stays 0.0 when either string is null, has no '-', or fails to parse, because the catch
        // swallows the error.
        double dist = 0.0;
        try {
            // Latitude is the text before the first '-', so a leading minus leaves it empty and
            // yields 0.0.
            double lat1 = Double
                    .parseDouble(gps1.substring(0, gps1.indexOf("-"))
                            .toString());
            // Longitude is everything after the first '-', so "23.456--34.567" parses it as
            // -34.567.
            double lon1 = Double.parseDouble(gps1.substring(gps1.indexOf("-") + 1,
                    gps1.length()));
            double lat2 = Double
                    .parseDouble(gps2.substring(0, gps2.indexOf("-"))
                            .toString());
            double lon2 = Double.parseDouble(gps2.substring(gps2.indexOf("-") + 1,
                    gps2.length()));

            double theta = lon1 - lon2;
            dist = Math.sin(deg2rad(lat1))
                    * Math.sin(deg2rad(lat2))
                    + Math.cos(deg2rad(lat1))
                    * Math.cos(deg2rad(lat2))
                    * Math.cos(deg2rad(theta));
            dist = Math.acos(dist);
            dist = rad2deg(dist);
            dist = dist * 60 * 1.1515;
            dist = (dist * 1609.344);
        } catch (Exception e) {
        }
        return dist;
    }

    /**
     * This function converts decimal degrees to radians
     */
    public static double deg2rad(double deg) {
        return (deg * pi / 180d);
    }

    /**
     * This function converts radians to decimal degrees
     */
    public static double rad2deg(double rad) {
        return (rad * 180d / pi);
    }


}
