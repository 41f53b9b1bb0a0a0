/*
 * Builds a titleless dialog with a see-through window around the dialog_loading layout, then binds
 * its image view and hands it to PopupUtil.showLoading. The layout exists only once onCreate runs,
 * so the binding and that call must stay after setContentView.
 */
package me.taldenex.simpleprints.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.util.PopupUtil;

/**
 * Non-cancelable spinner shown while the activity waits; the activity dismisses it.
 */
public class LoadingDialog extends Dialog {

    @BindView(R.id.loading)
    protected ImageView mLoadingImageView;

    public LoadingDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_loading);
        setCancelable(false);

        // Binding must follow setContentView, because before it no view with R.id.loading can be
        // found for the field.
        ButterKnife.bind(this);

        PopupUtil.showLoading(mLoadingImageView);
    }
}
