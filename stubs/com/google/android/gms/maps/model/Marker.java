package com.google.android.gms.maps.model;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.widget.TextView;

/**
 * Stand-in for the maps SDK's marker: shown as a label holding its icon and title (and, once
 * tapped, its snippet).
 */
public final class Marker {
    private final String id;
    private final MarkerOptions options;
    private final TextView label;

    public Marker(String id, MarkerOptions options, TextView label) {
        this.id = id;
        this.options = options;
        this.label = label;
        label.setText(options.title);
        setIcon(options.icon);
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public void setIcon(BitmapDescriptor icon) {
        Drawable drawable;
        if (icon.resourceId != 0) {
            drawable = label.getResources().getDrawable(icon.resourceId);
        } else {
            drawable = new ShapeDrawable(new OvalShape());
            ((ShapeDrawable) drawable).getPaint().setColor(Color.RED);
            int size = Math.round(24 * label.getResources().getDisplayMetrics().density);
            ((ShapeDrawable) drawable).setIntrinsicWidth(size);
            ((ShapeDrawable) drawable).setIntrinsicHeight(size);
        }
        label.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }

    /** The info window: the title with the snippet under it. */
    public void showInfoWindow() {
        // Unlike the SDK, which opens a separate window above the marker, this writes the snippet
        // into the label itself, where it stays, since nothing here hides it again.
        label.setText(options.snippet == null ? options.title : options.title + "\n" + options.snippet);
    }
}
