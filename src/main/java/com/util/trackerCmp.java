/*
 * Result of tracker.cmpOther: time difference, distance, derived speed and a validity flag, zero
 * and invalid until filled.
 */
package com.util;

public class trackerCmp {
    public long                         m_time;         // 单位：毫秒
    public double                       m_distance;
    public float                        m_speed;
    public boolean                      m_bValid;       // true,有效；false,无效

    public trackerCmp()
    {
        m_time = 0;
        m_distance = 0;
        m_speed = 0;
        m_bValid = false;
    }
}
