/*
 * Stand-in for KProgressHUD (com.kaopiz.kprogresshud, a library not served here): a small dialog
 * with a spinner or a progress bar and a label.
 */
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KProgressHUD {
    public enum Style {
        SPIN_INDETERMINATE, ANNULAR_DETERMINATE
    }

    private final Context context;
    private Dialog dialog;
    private ProgressBar progressBar;
    private TextView labelView;
    private Style style = Style.SPIN_INDETERMINATE;
    private String label;
    private int maxProgress = 100;
    private int progress;
    private boolean cancellable;
    private float dimAmount;

    private KProgressHUD(Context context) {
        this.context = context;
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setStyle(Style style) {
        this.style = style;
        return this;
    }

    public KProgressHUD setLabel(String label) {
        this.label = label;
        if (labelView != null) {
            labelView.setText(label);
        }
        return this;
    }

    public KProgressHUD setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        return this;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    public KProgressHUD setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
        return this;
    }

    /** The platform spinner turns at its own speed. */
    public KProgressHUD setAnimationSpeed(int scale) {
        return this;
    }

    public KProgressHUD setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    public KProgressHUD show() {
        if (dialog == null) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            layout.setPadding(48, 48, 48, 48);
            boolean determinate = style == Style.ANNULAR_DETERMINATE;
            // ANNULAR_DETERMINATE is drawn here as a plain horizontal bar 360 pixels wide, where
            // KProgressHUD draws a ring.
            progressBar = new ProgressBar(context, null,
                    determinate ? android.R.attr.progressBarStyleHorizontal : android.R.attr.progressBarStyle);
            progressBar.setIndeterminate(!determinate);
            progressBar.setMax(maxProgress);
            progressBar.setProgress(progress);
            layout.addView(progressBar, new LinearLayout.LayoutParams(determinate ? 360 : LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            labelView = new TextView(context);
            labelView.setText(label);
            layout.addView(labelView);
            // A plain platform Dialog, without the rounded translucent panel that KProgressHUD
            // draws behind its content.
            dialog = new Dialog(context);
            dialog.setContentView(layout);
            dialog.setCancelable(cancellable);
            dialog.getWindow().setDimAmount(dimAmount);
        }
        dialog.show();
        return this;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (isShowing()) {
            dialog.dismiss();
        }
    }
}
