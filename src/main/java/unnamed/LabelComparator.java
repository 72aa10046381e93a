package unnamed;

import java.text.Collator;
import java.util.Comparator;

import cn.m15.mimerix.entry.AppEntry;

final class LabelComparator
  implements Comparator
{
  private final Collator collator = Collator.getInstance();

  LabelComparator()
  {
    // Primary strength ignores case and accent differences, and no decomposition is done before
    // comparing.
    this.collator.setStrength(0);
    this.collator.setDecomposition(0);
  }

  public final int compareLabels(AppEntry paramAppInfo1, AppEntry paramAppInfo2)
  {
    return this.collator.compare(paramAppInfo1.label, paramAppInfo2.label);
  }

  public final int compare(Object o1, Object o2)
  {
    return compareLabels((AppEntry)o1, (AppEntry)o2);
  }
}
