/*
 * Hands callers a plain AlertDialog.Builder for the given Context, which they configure and show
 * themselves.
 */
package com.fenvabex.dialog;

import android.app.AlertDialog;
import android.content.Context;

public class XDialog {
    public static AlertDialog.Builder newBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }
}
