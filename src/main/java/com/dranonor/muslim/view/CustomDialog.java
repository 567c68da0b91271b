/*
 * AlertDialogBuilder collects the title, message, optional content view, cancel flag and three
 * button slots (0 positive, 1 negative, 2 neutral). create inflates custom_dialog, hides each text
 * view and button that was never set, and moves the content view into the frame. It wires each
 * button to its listener and then to dismiss, and applies the cancel flag. Each create call builds
 * a new dialog from the builder's current state.
 */
package com.dranonor.muslim.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dranonor.muslim.R;

/**
 * The app's alert dialog: an optional title, a message or a custom view, and up to three buttons.
 * Every button calls its listener, when there is one, and then dismisses the dialog.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
        // The window feature has to be requested before create calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class AlertDialogBuilder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private View view;
        /**
         * Unless set false, the dialog closes on the back key and on a touch outside it (see
         * create).
         */
        private boolean cancelable = true;
        private ColorStateList buttonTextColor;
        /**
         * The slot order here must match the order of buttonIds and which in create.
         */
        private final CharSequence[] buttonTexts = new CharSequence[3];
        private final DialogInterface.OnClickListener[] listeners = new DialogInterface.OnClickListener[3];

        public AlertDialogBuilder(Context context) {
            this.context = context;
        }

        public AlertDialogBuilder setTitle(int titleId) {
            title = context.getText(titleId);
            return this;
        }

        public AlertDialogBuilder setMessage(int messageId) {
            message = context.getText(messageId);
            return this;
        }

        public AlertDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public AlertDialogBuilder setView(View view) {
            this.view = view;
            return this;
        }

        public AlertDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public AlertDialogBuilder setButtonTextColor(ColorStateList colors) {
            buttonTextColor = colors;
            return this;
        }

        public AlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(textId), listener);
        }

        public AlertDialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            return button(0, text, listener);
        }

        public AlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(textId), listener);
        }

        public AlertDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            return button(1, text, listener);
        }

        /** A single neutral button, such as "close". */
        public AlertDialogBuilder setButton(String text, DialogInterface.OnClickListener listener) {
            return button(2, text, listener);
        }

        /**
         * Setting the same slot again replaces its text and listener. A null text leaves the
         * button hidden.
         */
        private AlertDialogBuilder button(int index, CharSequence text, DialogInterface.OnClickListener listener) {
            buttonTexts[index] = text;
            listeners[index] = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            View root = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
            TextView titleView = (TextView) root.findViewById(R.id.custom_dialog_title);
            titleView.setText(title);
            // Only null hides the title; an empty string still shows an empty line.
            titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
            TextView messageView = (TextView) root.findViewById(R.id.custom_dialog_message);
            messageView.setText(message);
            messageView.setVisibility(message == null ? View.GONE : View.VISIBLE);
            if (view != null) {
                // A view can belong to only one parent, so addView would throw
                // IllegalStateException if the view were still attached. Detaching it first lets
                // the same view be reused by a later create call.
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                ((FrameLayout) root.findViewById(R.id.custom_dialog_content)).addView(view);
            }
            int[] buttonIds = {R.id.custom_dialog_positive, R.id.custom_dialog_negative, R.id.custom_dialog_neutral};
            // Each entry matches the button id at the same index, so the listener learns which
            // button was pressed.
            final int[] which = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
                    DialogInterface.BUTTON_NEUTRAL};
            for (int i = 0; i < buttonIds.length; i++) {
                Button button = (Button) root.findViewById(buttonIds[i]);
                if (buttonTexts[i] == null) {
                    button.setVisibility(View.GONE);
                    continue;
                }
                button.setText(buttonTexts[i]);
                if (buttonTextColor != null) {
                    button.setTextColor(buttonTextColor);
                }
                // The anonymous listener needs a final copy of the loop index.
                final int index = i;
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener gets the dialog and the slot's constant, for example
                        // BUTTON_NEGATIVE for slot 1. The dialog is dismissed afterwards whether
                        // or not a listener exists.
                        if (listeners[index] != null) {
                            listeners[index].onClick(dialog, which[index]);
                        }
                        dialog.dismiss();
                    }
                });
            }
            dialog.setContentView(root);
            // One flag controls both back-key cancelling and touch-outside cancelling.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            return dialog;
        }
    }
}
