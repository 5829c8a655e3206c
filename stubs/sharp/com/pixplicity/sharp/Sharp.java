package com.pixplicity.sharp;

import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.widget.ImageView;

import com.caverock.androidsvg.SVG;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the Sharp SVG loader, which no registry here serves: the two members the sticker
 * adapters call, handing the SVG work to androidsvg.
 */
public class Sharp {
    private final SVG svg;

    private Sharp(SVG svg) {
        this.svg = svg;
    }

    /** Parses the SVG file; a file that is missing or not SVG throws. */
    public static Sharp loadFile(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return new Sharp(SVG.getFromInputStream(in));
        } catch (com.caverock.androidsvg.SVGParseException e) {
            throw new IOException(e);
        }
    }

    /** Shows the picture in the view; like any view call, on the UI thread. */
    public void into(View view) {
        PictureDrawable drawable = new PictureDrawable(svg.renderToPicture());
        // pictures need a software layer to be drawn
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }
}
