// Stand-in for MPAndroidChart's Description (the library is not served by any registry): only the members this app calls.
package com.github.mikephil.charting.components;

/**
 * The chart's caption. This app only switches it off and never gives it a text, so the stand-in
 * carries no text and draws nothing.
 */
public class Description extends ComponentBase {
}
