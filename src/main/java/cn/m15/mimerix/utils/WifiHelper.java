/*
 * Static Wi-Fi helpers over WifiManager and ConnectivityManager. Each call gets the service from
 * the caller's Context, so the class keeps no state of its own. They cover scanning, joining open
 * networks by SSID, reading the current connection and IP address, and running the hotspot. The
 * hotspot calls reach WifiManager methods and a WifiConfiguration field only through reflection,
 * and their failures are swallowed into false, null or WIFI_AP_STATE_FAILED. setApEnabled runs in
 * this order: turn off client Wi-Fi, fill the tether profile if its field exists, then call
 * setWifiApEnabled.
 */
package cn.m15.mimerix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class WifiHelper {
	
    
    /**
     * Builds an open network: every cipher and protocol set is cleared and only KeyMgmt.NONE is
     * allowed. The SSID is wrapped in double quotes, the form WifiConfiguration uses for text
     * SSIDs, so "Lab" is stored as "\"Lab\"".
     */
    public static WifiConfiguration createOpenConfig(String ssid) {
        WifiConfiguration config = new WifiConfiguration(); 
        config.allowedAuthAlgorithms.clear(); 
        config.allowedGroupCiphers.clear(); 
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear(); 
        config.allowedProtocols.clear(); 
        config.SSID = "\""+ssid+"\""; 
        config.wepTxKeyIndex = 0;        
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        config.status = WifiConfiguration.Status.ENABLED;
        return config;
    }
	public static String intToIpAddress(int ip) {
        return (ip      & 0xFF) + "." +
              ((ip >>>  8) & 0xFF) + "." +
              ((ip >>> 16) & 0xFF) + "." +
              ( ip >>> 24)         ;
    }
	
	/**
	 * The boolean from setWifiEnabled is dropped and exceptions are only printed, so callers
	 * cannot tell whether the change took effect.
	 */
	public static void setWifiEnabled(Context context, boolean enabled) {
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			wifiManager.setWifiEnabled(enabled);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * When the private mWifiApProfile object is non-null, this copies the config's SSID into it
	 * and sets open security, DHCP on and a fixed address. The fields are written one after
	 * another, so a missing field stops the later writes while the earlier ones stay.
	 */
	private static void applyTetherProfile(WifiConfiguration config) {  
        try {  
            Field f = WifiConfiguration.class.getDeclaredField("mWifiApProfile");  
            f.setAccessible(true);  
            Object tetherProfile = f.get(config);  
            f.setAccessible(false);  
            if (tetherProfile == null)  
        		return;  
  
            f = tetherProfile.getClass().getDeclaredField("SSID");  
            f.setAccessible(true);  
            f.set(tetherProfile, config.SSID);  
            f.setAccessible(false);  
  
            f = tetherProfile.getClass().getDeclaredField("secureType");  
            f.setAccessible(true);  
            f.set(tetherProfile, "open");  
            f.setAccessible(false);  
              
            f = tetherProfile.getClass().getDeclaredField("dhcpEnable");  
            f.setAccessible(true);  
            f.setInt(tetherProfile, 1);  
            f.setAccessible(false);  
  
            f = tetherProfile.getClass().getDeclaredField("ipAddress");  
            f.setAccessible(true);  
            f.set(tetherProfile, "192.168.43.1");  
            f.setAccessible(false);  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
     }  
   
   /**
    * getDeclaredField throws instead of returning null, so this is true only when the field
    * exists.
    */
   public static boolean hasTetherProfileField() {  
       boolean hasProfileField = false;		
       try {  
           hasProfileField = WifiConfiguration.class.getDeclaredField("mWifiApProfile") != null;  
       } catch (NoSuchFieldException e) {  
       }  
       return hasProfileField;  
   }

	
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Only the CONNECTED state counts; CONNECTING and every other state give false.
		if (network.getState() == NetworkInfo.State.CONNECTED) { return true; } else { return false; }
	}
	
	/**
	 * Enabling first turns client Wi-Fi off, while disabling leaves it alone; the tether profile
	 * is filled in both cases. Any reflection or invocation error, including a missing
	 * setWifiApEnabled method, returns false.
	 */
	public static boolean setApEnabled(Context context, WifiConfiguration wc, boolean enabled) {
		boolean result = false;
		try {
			if (enabled) {
				setWifiEnabled(context, false);
			}

            if (hasTetherProfileField()) {
                applyTetherProfile(wc);
            }
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			Method method = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
			result = ((Boolean) method.invoke(wifiManager, wc, enabled)).booleanValue();
		} catch (Exception e) {	
			e.printStackTrace();
		}
		return result;
	}
	
	
	public static boolean hasConfiguredNetwork(Context context, String ssid) {
		boolean ret = false;
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			List<WifiConfiguration> configuredNetwork = wifiManager.getConfiguredNetworks();
			if (configuredNetwork != null) {
				for (WifiConfiguration conf : configuredNetwork) {
					// All quotes are stripped from the saved SSID before an exact comparison with
					// the plain ssid, so "\"Lab\"" matches "Lab".
					if (conf.SSID.replace("\"", "").equals(ssid)) {
						ret = true;
						break;
					}
				}
			}
		}
		return ret;
	}	
	
	public static boolean isWifiEnabled(Context context) {
    	return getWifiState(context) == WifiManager.WIFI_STATE_ENABLED;
    }
	
	public static boolean hasScanResult(Context context, String ssid) {
		boolean ret = false;
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			List<ScanResult> scanResultList = wifiManager.getScanResults();
			if (scanResultList != null) {
				for (ScanResult scanResult : scanResultList) {
					// A match needs both the [ESS] capability tag and an exact, case-sensitive
					// SSID; the first match ends the loop.
					if (scanResult.capabilities.contains("[ESS]") && scanResult.SSID.equals(ssid)) {// filter Ad-Hoc SSID
						ret = true;
						break;
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * Compares against the quoted form, so ssid "Lab" matches a saved "\"Lab\"". Returns null when
	 * there is no manager, no saved network or no match.
	 */
	public static WifiConfiguration findConfiguredNetwork(Context context, String ssid) {
		WifiConfiguration network = null;
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null) { return network; }
		List<WifiConfiguration> configuredNetwork = wifiManager.getConfiguredNetworks();
		if (configuredNetwork == null || configuredNetwork.size() == 0) { return network; }
		
		for (WifiConfiguration wifiConfig : configuredNetwork) {
			if (wifiConfig.SSID.equals("\"" + ssid + "\"")) {
				network = wifiConfig;
				break;
			}
		}
		return network;
	}
	
	/**
	 * True as soon as any network type reports CONNECTED; a null manager or a null list gives
	 * false.
	 */
	public static boolean isAnyNetworkConnected(Context context) {// wifi or gprs(mobile)
		ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(conManager != null) {
			NetworkInfo[] networkInfos = conManager.getAllNetworkInfo();
			if (networkInfos != null) {
				for (NetworkInfo network : networkInfos) {
					if (network.getState() == NetworkInfo.State.CONNECTED) { return true; }
				}
			}
		}
		return false;
	}
	
	public static String getCurrentSsid(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		String name = info.getSSID();
		// A name containing a quote loses its first and last characters, so "\"Lab\"" becomes
		// "Lab"; unquoted names come back unchanged.
		if (name != null && name.contains("\"")) {
			name = name.substring(1, name.length() - 1);
		}		
		return name;
	}
	
	/**
	 * A saved network with the same SSID is removed first, so the open config replaces it.
	 * enableNetwork with true also disables the other saved networks, and its result is returned.
	 */
	public static boolean connectToNetwork(Context context, String ssid) {
		WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration config = createOpenConfig(ssid);
		
		WifiConfiguration existingConfig = WifiHelper.findConfiguredNetwork(context, ssid);
		if (existingConfig != null) { wifiMgr.removeNetwork(existingConfig.networkId); }
		int networkId = wifiMgr.addNetwork(config);		
		return wifiMgr.enableNetwork(networkId, true);
	}
	
	/**
	 * Prefers the SSID held in the mWifiApProfile object. It falls back to the config's own SSID
	 * when the profile or its SSID is null or reflection fails. With no AP config, the result is
	 * the empty string.
	 */
	public static String getApSsid(Context context) {
		WifiConfiguration softAp = getApConfig(context);
		String SSID = "";	
		if (softAp != null) {
			if (WifiHelper.hasTetherProfileField()) {
				try {  
		            Field f = WifiConfiguration.class.getDeclaredField("mWifiApProfile");  
		            f.setAccessible(true);  
		            Object tetherProfile = f.get(softAp);  
		            f.setAccessible(false);  
		            if (tetherProfile == null) {  
		            	SSID = softAp.SSID;
		            } else {
		            	f = tetherProfile.getClass().getDeclaredField("SSID");  
		            	SSID = (String) f.get(tetherProfile);
		            	
		            	if (SSID == null) {
		            		SSID = softAp.SSID;
		            	}
		            }
		        } catch (Exception e) {  
		            e.printStackTrace();  
		            SSID = softAp.SSID;
		        }
			} else {
				SSID = softAp.SSID;
			}
		}
		return SSID;	
	}
	
	public static boolean enableConfiguredNetwork(Context context, String ssid) {
		WifiConfiguration preDefinedNetwork = findConfiguredNetwork(context, ssid);
		WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Short-circuits, so enableNetwork is called only when a saved network with the quoted
		// SSID exists.
		return (preDefinedNetwork != null) && wifiMgr.enableNetwork(preDefinedNetwork.networkId, true);
	}
	
	public static String getWifiIpAddress(Context context) {
		WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		int ipAddrInt = wifiInfo.getIpAddress();		 
		String SSID = wifiInfo.getSSID();
		
		// Returns the dotted address only when the reported address is non-zero and an SSID is
		// present; otherwise returns null.
		if (ipAddrInt != 0 && SSID != null) { 
			String[] result = new String[2];
			result[0] = intToIpAddress(ipAddrInt);
			result[1] = SSID;
			return result[0];
		} else {
			return null;
		}
	}
	
	public static boolean startWifiScan(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			return wifiManager.startScan();
		}
		return false;
	}
	
	public static List getScanResults(Context context) {
		WifiManager wifiManager = (WifiManager) (context.getSystemService(Context.WIFI_SERVICE));
		if (wifiManager != null) {
			return wifiManager.getScanResults();
		}
		return null;
	}
	
	public static int getWifiState(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.getWifiState();
	}
	
	public static WifiInfo getConnectionInfo(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.getConnectionInfo();
	}

	/**
	 * Calls getWifiApConfiguration through reflection; any failure, such as the method not
	 * existing, leaves the result null.
	 */
	public static WifiConfiguration getApConfig(Context context) {
		WifiConfiguration wc = null;
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			Method method = wifiManager.getClass().getMethod("getWifiApConfiguration");
			wc = (WifiConfiguration) method.invoke(wifiManager);
		} catch (Exception e) {
		}
		return wc;
	}
	
	public static boolean isApEnabled(Context context) {
		final WifiApState apState = getApState(context);
		return apState == WifiApState.WIFI_AP_STATE_ENABLED;		
	}

	/**
	 * The reflected integer is reduced modulo 5 and used as an index into WifiApState's constants,
	 * so 13 gives index 3, WIFI_AP_STATE_ENABLED. A negative value makes the index negative, and
	 * that exception, like any reflection error, gives WIFI_AP_STATE_FAILED.
	 */
	public static WifiApState getApState(Context context) {
		WifiApState state = WifiApState.WIFI_AP_STATE_FAILED;
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			int i = ((Integer) wifiManager.getClass().getMethod("getWifiApState").invoke(wifiManager)).intValue();
			WifiApState[] arrayOfState = WifiApState.class.getEnumConstants();
			i %= 5;
			state = arrayOfState[i];		
		} catch (Exception e) {
			state = WifiApState.WIFI_AP_STATE_FAILED;
		}
		return state;
	}
	
}
