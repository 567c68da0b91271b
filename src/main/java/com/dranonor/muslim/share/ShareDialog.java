/*
 * Shows a dialog with a grid of apps that accept ACTION_SEND and hands the chosen subject, text
 * and optional PNG image to the tapped app. The constructor builds and shows the dialog at once;
 * show() then stores the payload, queries matching activities into shareTargets and refreshes the
 * grid through the inner ShareAdapter, which reads that same list. Tapping a cell dismisses the
 * dialog and starts an explicit send intent, with three specific package names routed to
 * fixed-text or text-only branches unless shareType is 2.
 */
package com.dranonor.muslim.share;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranonor.muslim.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ShareDialog {
    /**
     * Only the value 2 is tested: it sends every target through the generic branch of the click
     * handler.
     */
    private int shareType;

    private String imagePath;

    private String shareText;

    private String shareSubject;

    private Context context;

    private Dialog dialog;

    private View contentView;

    private GridView gridView;

    /**
     * Starts as an empty list so the adapter reports zero cells until show() replaces it with the
     * query result.
     */
    private List<ResolveInfo> shareTargets;

    private TextView cancelView;

    private ShareAdapter adapter;

    private List<BitmapDrawable> imageDrawables = new ArrayList<BitmapDrawable>();

    /**
     * The dialog becomes visible before its content view is inflated and attached; callers then
     * call show() to fill the grid.
     */
    public ShareDialog(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(this.context);
        this.dialog = new Dialog(this.context, R.style.share_dialog);

        this.dialog.getWindow().setWindowAnimations(R.style.share_dialog_animation);
        this.dialog.show();
        // Dismissing or cancelling the dialog in any way empties the drawable list through
        // clearImages.
        this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialog) {
                clearImages();
            }
        });
        this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                clearImages();
            }
        });
        this.contentView = inflater.inflate(R.layout.dialog_share, null);
        this.dialog.setContentView(this.contentView);
        this.gridView = ((GridView) this.contentView.findViewById(R.id.share_grid));
        this.cancelView = ((TextView) this.contentView.findViewById(R.id.share_cancel));
        // The cancel label both dismisses the dialog and empties the drawable list itself.
        this.cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ShareDialog.this.dialog.dismiss();
                ShareDialog.this.clearImages();
            }
        });
        this.shareTargets = new ArrayList<ResolveInfo>();
        this.adapter = new ShareAdapter();
        this.gridView.setAdapter(this.adapter);
    }

    /**
     * Must be called after construction; the payload fields it sets are read later by the click
     * handlers when a cell is tapped.
     */
    public final void show(String shareSubject, String shareText, String imagePath, int type) {
        this.shareText = shareText;
        this.shareSubject = shareSubject;
        this.imagePath = imagePath;
        this.shareType = type;
        // A non-empty path lists PNG handlers, otherwise plain-text handlers; the file's existence
        // is only checked later, so a missing file still lists image handlers but sends no image.
        if (imagePath != null && !imagePath.equals("")) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setType("image/png");
            this.shareTargets = this.context.getPackageManager().queryIntentActivities(intent, 0);
        } else {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setType("text/plain");
            this.shareTargets = this.context.getPackageManager().queryIntentActivities(intent, 0);
        }
        // Scans from the end and removes the first entry found with one specific package name,
        // then stops, so at most one entry is removed.
        if (this.shareTargets != null) {
            int i = this.shareTargets.size() - 1;
            while (true) {
                if (i >= 0) {
                    if ("com.cyou.privacysecurity".equals(this.shareTargets.get(i).activityInfo.packageName)) {
                        this.shareTargets.remove(i);
                        break;
                    }
                    i--;
                } else {
                    break;
                }
            }
        }
        this.adapter.notifyDataSetChanged();
        // For 1 to 4 targets the grid is shrunk to item height times count over two, e.g. a 120 px
        // item height and 3 targets give 180 px; zero or five and more targets keep the layout
        // height.
        if (this.shareTargets != null && this.shareTargets.size() < 5 && this.shareTargets.size() > 0) {
            ViewGroup.LayoutParams params = this.gridView.getLayoutParams();
            params.height = (int) ((this.context.getResources().getDimension(R.dimen.share_item_height) * this.shareTargets.size()) / 2);
            this.gridView.setLayoutParams(params);
        }
    }

    /**
     * Empties the drawable list; called from the dismiss and cancel listeners and the cancel
     * label.
     */
    public final void clearImages() {
        this.imageDrawables.clear();
    }

    /**
     * Reads the live shareTargets field on every call, so show() must call notifyDataSetChanged
     * after replacing that list.
     */
    private final class ShareAdapter extends BaseAdapter {
        private ShareAdapter() {
        }

        @Override
        public final int getCount() {
            return ShareDialog.this.shareTargets.size();
        }

        @Override
        public final Object getItem(int i) {
            return ShareDialog.this.shareTargets.get(i);
        }

        @Override
        public final long getItemId(int i) {
            return i;
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused and only their icon, label and click listener are rebound.
            if (convertView == null) {
                convertView = LayoutInflater.from(ShareDialog.this.context)
                        .inflate(R.layout.item_share, null);
            }
            PackageManager pm = ShareDialog.this.context.getPackageManager();
            RelativeLayout shareItemLayout = (RelativeLayout) convertView.findViewById(R.id.share_item_layout);
            ImageView shareImageview = (ImageView) convertView.findViewById(R.id.share_item_icon);
            TextView shareTextView = (TextView) convertView.findViewById(R.id.share_item_label);
            final ResolveInfo resolveInfo = ShareDialog.this.shareTargets.get(position);
            shareImageview.setImageDrawable(resolveInfo.loadIcon(pm));
            shareTextView.setText(resolveInfo.loadLabel(pm));
            shareItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The dialog is dismissed before any intent is started, including on the paths
                    // that start nothing.
                    ShareDialog.this.dialog.dismiss();
                    if (ShareDialog.this.shareType != 2) {
                        // This package receives only a fixed store-listing text, ignoring subject,
                        // text and image; if the lookup throws, the trace is printed and nothing
                        // is sent.
                        if ("com.facebook.katana".equals(resolveInfo.activityInfo.packageName)) {
                            PackageManager packageManager = ShareDialog.this.context.getPackageManager();
                            try {
                                if (packageManager.getApplicationInfo("com.facebook.katana", 0) != null) {
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("text/plain");
                                    intent.putExtra(Intent.EXTRA_TEXT,
                                            "https://play.google.com/store/apps/details?id=com.dranonor.muslim");
                                    intent.setPackage("com.facebook.katana");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    ShareDialog.this.context.startActivity(intent);
                                }
                                return;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                                return;
                            }
                        } else if ("com.tencent.mobileqq".equals(resolveInfo.activityInfo.packageName)
                                || "com.tencent.mm".equals(resolveInfo.activityInfo.packageName)) {
                            // Two other packages receive subject and text as text/plain, never the
                            // image, sent straight to the tapped activity's component.
                            ResolveInfo resolveInfo = ShareDialog.this.shareTargets.get(position);
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName,
                                    resolveInfo.activityInfo.name));
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_SUBJECT, ShareDialog.this.shareSubject);
                            intent.putExtra(Intent.EXTRA_TEXT, ShareDialog.this.shareText);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ShareDialog.this.context.startActivity(intent);
                            return;
                        }
                    }
                    // Generic path: an explicit intent to the tapped activity, used for every
                    // target when shareType is 2.
                    ResolveInfo resolveInfo = ShareDialog.this.shareTargets.get(position);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName,
                            resolveInfo.activityInfo.name));
                    // The image is attached only when the path is non-empty and names an existing
                    // regular file; otherwise no MIME type is set on the intent.
                    if (!TextUtils.isEmpty(ShareDialog.this.imagePath)) {
                        File file = new File(ShareDialog.this.imagePath);
                        if (file.exists() && file.isFile()) {
                            intent.setType("image/png");
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                        }
                    }
                    intent.putExtra(Intent.EXTRA_SUBJECT, ShareDialog.this.shareSubject);
                    intent.putExtra(Intent.EXTRA_TEXT, ShareDialog.this.shareText);
                    // NEW_TASK is needed because the stored context may not be an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ShareDialog.this.context.startActivity(intent);
                }
            });
            return convertView;
        }
    }
}
