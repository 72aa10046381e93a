package unnamed;

import java.util.ArrayList;

/**
 * Receives peer SSIDs from ApScanTask on its worker thread; the list may be empty.
 */
public abstract interface ScanListener
{
  public abstract void onScanResult(ArrayList ssids);
}
