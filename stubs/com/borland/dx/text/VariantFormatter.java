// Stand-in for Borland DataExpress com.borland.dx.text.VariantFormatter: turns a value into the
// text a column shows.
package com.borland.dx.text;

import com.borland.dx.dataset.Variant;

public abstract class VariantFormatter {
  public abstract String format(Variant value);
}
