package com.bradetro.camlib.gps;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GpsHelperTest {

    @Test
    public void getDistanceGivesMeters() {
        assertEquals(111190, GpsHelper.getDistance(17.0, 80.0, 18.0, 80.0), 5);
        // Along the equator, one degree of longitude is as long as one of latitude.
        assertEquals(111190, GpsHelper.getDistance(0.0, 80.0, 0.0, 81.0), 5);
    }

    @Test
    public void getDistanceGPSReadsLatLonStringsInMeters() {
        assertEquals(111190, GpsHelper.getDistanceGPS("17.0-80.0", "18.0-80.0"), 5);
        assertEquals(0.0, GpsHelper.getDistanceGPS("17.0/80.0", "18.0-80.0"), 0.0);
    }
}
