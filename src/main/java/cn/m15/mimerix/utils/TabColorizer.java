/*
 * Callback that returns the indicator colour to draw for the tab at a given position.
 */
package cn.m15.mimerix.utils;

public interface TabColorizer {

    int getIndicatorColor(int position);

}
