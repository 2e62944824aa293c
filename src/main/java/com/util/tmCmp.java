/*
 * Holds one comparison result as public fields: a time, four distances, speed, direction and a
 * validity flag; the constructor zeroes every number and marks the result invalid.
 */
package com.util;

public class tmCmp {
    public long                         m_time;
    public double                       m_distance,
                                        m_distanceg,
                                        m_distance_wb,
                                        m_distance_wg;
    public float                        m_speed,
                                        m_direction;
    public boolean                      m_bValid;       // true,有效；false,无效

    public tmCmp()
    {
        m_time = 0;
        m_distance = m_distanceg = m_distance_wb = m_distance_wg = 0;
        m_speed = m_direction = 0;
        m_bValid = false;
    }
}
