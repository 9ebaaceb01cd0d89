package com.miretor.wingdriver.location;

/**
 * One recorded position of the driver: coordinates, heading angle and the distance from the
 * previous point.
 */
public class DriverLocation {

    private double latitude;
    private double longitude;
    private float angle;
    private float distance;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAngle() {
        return angle;
    }

    public float getDistance() {
        return distance;
    }
}
