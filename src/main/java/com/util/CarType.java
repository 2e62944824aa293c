/*
 * Holds two integer ids, one for an icon and one for a name, plus an assigned flag; the
 * no-argument constructor zeroes both ids and clears the flag.
 */
package com.util;

public class CarType {
    public int m_iconId;
    public int m_nameId;
    public boolean m_bAssigned;

    public CarType() {
        m_iconId = 0;
        m_nameId = 0;
        m_bAssigned = false;
    }

    public CarType(int icon_id, int name_id, boolean assigned) {
        m_iconId = icon_id;
        m_nameId = name_id;
        m_bAssigned = assigned;
    }
}
