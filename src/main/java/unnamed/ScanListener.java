/*
 * Receives the prefixed SSIDs found by a scan; it is called on the scan thread.
 */
package unnamed;

import java.util.ArrayList;

public interface ScanListener
{
  public void onScanResult(ArrayList ssids);
}
