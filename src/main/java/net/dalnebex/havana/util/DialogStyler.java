/*
 * Applies the app's shared dialog look to a MaterialDialog builder: custom button selectors, a
 * white background and green positive text.
 */
package net.dalnebex.havana.util;

import android.graphics.Color;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import net.dalnebex.adpocket.R;

public class DialogStyler {

    /**
     * The builder is changed in place and nothing is returned; cancelable(false) stops the back
     * key or an outside tap from dismissing the dialog.
     */
    public static void applyDialogStyle(MaterialDialog.Builder builder) {
        builder.btnSelector(R.drawable.md_positive_btn_selector_custom, DialogAction.POSITIVE)
                .btnSelector(R.drawable.md_negative_btn_selector_custom, DialogAction.NEGATIVE)
                .backgroundColor(Color.WHITE)
                .positiveColorRes(R.color.md_positive_material_green_800)
                .cancelable(false);
    }
}
