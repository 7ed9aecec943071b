/*
 * Mutable data holder with public fields; its package-private constructor limits creation to this
 * package.
 */
package com.alnelia.nuan3.core;

public class CascadeInfo {
    public int id;
    public String xmlName;
    public float scaleFactor;
    public int minNeighbors;
    public int minSizeW;
    public int minSizeH;
    public int maxSizeW;
    public int maxSizeH;

    CascadeInfo() {}
}
