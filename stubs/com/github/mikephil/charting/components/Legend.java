// Stand-in for MPAndroidChart's Legend (the library is not served by any registry): only the members this app calls.
package com.github.mikephil.charting.components;

/** The row of colour swatches and labels under a chart. This app only switches it off, so the stand-in draws none. */
public class Legend extends ComponentBase {
}
