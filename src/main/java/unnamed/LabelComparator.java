/*
 * Orders AppEntry objects by label with a default-locale Collator at primary strength, so labels
 * that differ only in case or accents compare equal.
 */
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
    this.collator.setStrength(Collator.PRIMARY);
    this.collator.setDecomposition(Collator.NO_DECOMPOSITION);
  }

  public final int compareLabels(AppEntry first, AppEntry second)
  {
    return this.collator.compare(first.label, second.label);
  }

  public final int compare(Object o1, Object o2)
  {
    return compareLabels((AppEntry)o1, (AppEntry)o2);
  }
}
