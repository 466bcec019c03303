// Stand-in for Barcode (com.google.android.gms:play-services-vision 19.0.0): the real vision
// library needs Google Play services and never detects anything under Robolectric. A decoded
// code as BarcodeDetector reports it; only the members this app uses.
package com.google.android.gms.vision.barcode;

public class Barcode {

    /** Format mask meaning every format the detector can read. */
    public static final int ALL_FORMATS = 0;

    /** The decoded text of the code. */
    public String displayValue;
}
