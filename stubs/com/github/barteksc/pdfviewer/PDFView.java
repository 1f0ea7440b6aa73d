/*
 * Stand-in for com.github.barteksc.pdfviewer.PDFView (android-pdf-viewer, not served; its renderer
 * is native code). fromUri(Uri) returns the configurator the app chains; load() keeps the file and
 * the antialiasing setting, and the view draws a plain placeholder page with the file's name, not the pages.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class PDFView extends View {

    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Uri uri;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
        pagePaint.setColor(Color.WHITE);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics()));
    }

    /** Starts configuring the document at the given file or content URI; load() applies it. */
    public Configurator fromUri(Uri uri) {
        return new Configurator(uri);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (uri == null) {
            return;
        }
        // One page-shaped sheet (A4 proportions) centred in the view, with the document's name.
        float margin = getWidth() * 0.08f;
        float pageWidth = getWidth() - 2 * margin;
        float pageHeight = Math.min(getHeight() - 2 * margin, pageWidth * 1.414f);
        float top = (getHeight() - pageHeight) / 2;
        canvas.drawRect(margin, top, margin + pageWidth, top + pageHeight, pagePaint);
        canvas.drawText(String.valueOf(uri.getLastPathSegment()), getWidth() / 2f,
                top + pageHeight / 2, textPaint);
    }

    public class Configurator {
        private final Uri uri;
        private boolean antialiasing = true;

        private Configurator(Uri uri) {
            this.uri = uri;
        }

        /**
         * This stub ignores the swipe, double-tap, start page, annotation, password and
         * scroll-handle settings. The real Configurator keeps them and applies them when load()
         * opens the document.
         */
        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            return this;
        }

        public Configurator defaultPage(int defaultPage) {
            return this;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public Configurator password(String password) {
            return this;
        }

        public Configurator scrollHandle(View scrollHandle) {
            return this;
        }

        public Configurator enableAntialiasing(boolean antialiasing) {
            this.antialiasing = antialiasing;
            return this;
        }

        /** Hands the document to the view, which redraws. */
        public void load() {
            PDFView.this.uri = uri;
            pagePaint.setAntiAlias(antialiasing);
            textPaint.setAntiAlias(antialiasing);
            invalidate();
        }
    }
}
