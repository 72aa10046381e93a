/*
 * Hotspot states; getApState maps an integer onto them by their declaration order.
 */
package cn.m15.mimerix.utils;

public enum WifiApState {
	WIFI_AP_STATE_DISABLING, WIFI_AP_STATE_DISABLED, WIFI_AP_STATE_ENABLING, WIFI_AP_STATE_ENABLED, WIFI_AP_STATE_FAILED;
}
