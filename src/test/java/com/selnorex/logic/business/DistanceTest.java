/*
 * Checks that the distance helper returns metres, taking each point's longitude before its
 * latitude.
 */
package com.selnorex.logic.business;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class DistanceTest {

    /** 店铺列表显示的距离：韶关到广州约 190 公里，一个纬度约 111 公里 */
    @Test
    public void distanceInMetres() {
        // One degree of latitude at the same longitude, allowing 1 m of difference.
        assertEquals(111319, Distance.getDistance(113.6, 24.0, 113.6, 25.0), 1);
        assertEquals(190000, Distance.getDistance(113.5972, 24.8105, 113.2644, 23.1291), 5000);
    }
}
