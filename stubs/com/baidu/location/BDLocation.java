// Stand-in for Baidu's location SDK (not served; a device): a fix with its city, null when none was found.
package com.baidu.location;

public class BDLocation {
    private String city;

    public BDLocation(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }
}
