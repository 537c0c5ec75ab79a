/*
 * Contract for starting and stopping location tracking.
 */
package com.lanrarel.map;

public interface IMapLocation {
    /**
     * Function：开启定位
     */
    public void startLocation();

    /**
     * Function：停止定位
     */
    public void stopLocation();
}
