// Stand-in for the Baidu location SDK: one location fix (position and, when asked for, address).
package com.baidu.location;

public class BDLocation {
    private final double latitude, longitude;
    private final String city, district, street, streetNumber;

    /**
     * This constructor is package-private, unlike the SDK's BDLocation, whose public constructor
     * lets apps build fixes.
     */
    BDLocation(double latitude, double longitude, String city, String district, String street, String streetNumber) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.district = district;
        this.street = street;
        this.streetNumber = streetNumber;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }
}
