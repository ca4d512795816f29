/*
 * Builds and shows AlertDialogs that the user can leave only through a button.
 */
package com.melsatra.comiccms.Uitl;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Dialogs with one or two buttons; pressing a button closes the dialog and calls its callback.
 */
public class ShowUtw {
    public interface UtwOnclickA {
        void click();
    }

    /**
     * Two callbacks, one for each button of the two-button dialog.
     */
    public interface UtwOnclickB {
        void clickA();

        void clickB();
    }

    /**
     * setCancelable(false) blocks dismissal by back press or outside touch, so a button callback
     * runs whenever the dialog closes.
     */
    public static void show(Context context, String title, String text, String button, UtwOnclickA onclick) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton(button, (dialog, which) -> onclick.click())
                .show();
    }

    /**
     * buttonA is the positive button and calls clickA; buttonB is the negative button and calls
     * clickB.
     */
    public static void show(Context context, String title, String text, String buttonA, String buttonB, UtwOnclickB onclick) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton(buttonA, (dialog, which) -> onclick.clickA())
                .setNegativeButton(buttonB, (dialog, which) -> onclick.clickB())
                .show();
    }
}
