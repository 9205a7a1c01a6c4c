// Stand-in for Baidu's location SDK (not served; a device): see LocationClient.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
