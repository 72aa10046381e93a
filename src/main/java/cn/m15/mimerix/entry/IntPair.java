/*
 * Mutable holder for two ints, read and written through public fields.
 */
package cn.m15.mimerix.entry;

public class IntPair {
    public int first;
    public int second;
}
