package com.google.android.gms.maps;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Stand-in for the maps SDK's map (a renderer that needs Play services, not rebuilt here). It
 * keeps its markers, camera and map type and shows them plainly: each marker is a label placed
 * around the camera's point, on a background coloured by the map type. Tapping a label reports
 * its marker to the click listener and, unless the listener consumes the tap, shows its snippet.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    /** Background per map type as the SDK numbers them: none, normal, satellite, terrain, hybrid. */
    private static final int[] TYPE_COLORS = {0xFFFFFFFF, 0xFFF2EFE9, 0xFF4E5D44, 0xFFDCE8C8, 0xFF6B7A5E};
    /** Scale of the plain projection in dp: a phone's half width spans about 350 m. */
    private static final float DP_PER_DEGREE = 50000f;

    private final FrameLayout view;
    private LatLng camera = new LatLng(0, 0);
    private int mapType;
    private int markerCount;
    private OnMarkerClickListener markerClickListener;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    GoogleMap(Context context) {
        view = new FrameLayout(context) {
            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                float yScale = DP_PER_DEGREE * getResources().getDisplayMetrics().density;
                double xScale = yScale * Math.cos(Math.toRadians(camera.latitude));
                for (int i = 0; i < getChildCount(); i++) {
                    View label = getChildAt(i);
                    LatLng position = ((Marker) label.getTag()).getPosition();
                    int x = (right - left - label.getMeasuredWidth()) / 2
                            + (int) Math.round((position.longitude - camera.longitude) * xScale);
                    int y = (bottom - top) / 2 - label.getMeasuredHeight()
                            - (int) Math.round((position.latitude - camera.latitude) * yScale);
                    label.layout(x, y, x + label.getMeasuredWidth(), y + label.getMeasuredHeight());
                }
            }
        };
        setMapType(MAP_TYPE_NORMAL);
    }

    View getView() {
        return view;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
        view.setBackgroundColor(TYPE_COLORS[mapType]);
    }

    public int getMapType() {
        return mapType;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        TextView label = new TextView(view.getContext());
        final Marker marker = new Marker("m" + markerCount++, options, label);
        label.setTag(marker);
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                }
            }
        });
        view.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.target;
        view.requestLayout();
    }
}
