/*
 * Plain holder of a key, category and description, filled directly.
 */
package com.util;

public class Dtc {

    public Dtc() {

    }

    public String m_szKey;
    public String m_szCtg;               // category
    public String m_szDscr;              // description
}
