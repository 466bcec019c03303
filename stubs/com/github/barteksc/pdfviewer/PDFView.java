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
    private File file;

    public PDFView(Context context) {
        super(context);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File file;

        private Configurator(File file) {
            this.file = file;
        }

        public void load() {
            PDFView.this.file = file;
            setBackgroundColor(Color.WHITE);
            invalidate();
        }
    }
}
