// Stand-in for android-pdf-viewer's PDFView: the served library renders through pdfium's native
// library built for Android, which the JVM cannot load. A renderer is not rebuilt here: this view
// takes the file the app hands it and shows a blank page. Only the members this app calls.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;

public class PDFView extends View {

    public PDFView(Context context) {
        super(context);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The file is not read: nothing here renders it. */
    public Configurator fromFile(File file) {
        return new Configurator();
    }

    public class Configurator {

        public void load() {
            setBackgroundColor(Color.WHITE);
            invalidate();
        }
    }
}
