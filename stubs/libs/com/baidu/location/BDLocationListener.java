/* Stand-in for the Baidu Location SDK's BDLocationListener (the SDK is not served by any registry): only the members this app implements. */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
