/*
 * Shows an admin panel through a second themed AlertDialog that the constructor builds and shows
 * after fetching the AccountBusiness service. The inflated layout is bound to this object, so its
 * buttons call back here to close the panel, log out, switch the server type and log out, open the
 * feature manager, or toggle debug data. The title names the current server, and the debug
 * button's label reflects the current debug data setting.
 */
package me.taldenex.simpleprints.widget.dialog;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.FeatureManagerActivity;
import me.taldenex.simpleprints.business.AccountBusiness;
import me.taldenex.simpleprints.registry.ServiceRegistry;
import me.taldenex.simpleprints.util.ServerUtil;

public class TestModeDialog extends AlertDialog {
    private static final String TAG = TestModeDialog.class.getSimpleName();

    @BindView(R.id.dialog_test_mode_current_server)
    protected TextView titleTextView;

    @BindView(R.id.dialog_test_mode_debug_data)
    protected Button debugDataButton;

    private Activity activity;
    private AlertDialog testModeDialog;
    private AccountBusiness accountBusiness;

    public TestModeDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        this.initBusiness();
        this.createTestModeDialog();
    }

    @OnClick(R.id.dialog_test_mode_close)
    protected void closeOnClick() {
        // Close cancels the inner dialog. The other buttons dismiss the inner dialog after their
        // action.
        this.testModeDialog.cancel();
    }

    @OnClick(R.id.dialog_test_mode_logout)
    protected void logoutOnClick() {
        this.accountBusiness.logout(this.activity);
        this.testModeDialog.dismiss();
    }

    @OnClick(R.id.dialog_test_mode_switch_server)
    protected void switchServerOnClick() {
        ServerUtil.getInstance().switchServerType(super.getContext());
        this.accountBusiness.logout(this.activity);
        this.testModeDialog.dismiss();
    }

    @OnClick(R.id.dialog_test_mode_feature_manager)
    protected void featureManagerOnClick() {
        Intent intent = new Intent(super.getContext(), FeatureManagerActivity.class);
        super.getContext().startActivity(intent);
        this.testModeDialog.dismiss();
    }

    @OnClick(R.id.dialog_test_mode_debug_data)
    protected void debugDataOnClick() {
        String currentButtonText = this.debugDataButton.getText().toString().trim();
        String newButtonText;
        // The toggle is decided by the button label: if the trimmed label equals the
        // turn_debug_data_on string, debug data is enabled and the label flips to the off string;
        // any other label disables it.
        if (currentButtonText.equals(super.getContext().getString(R.string.turn_debug_data_on))){
            newButtonText = super.getContext().getString(R.string.turn_debug_data_off);
            ServerUtil.getInstance().turnDebugData(true, this.getContext());
        } else {
            newButtonText = super.getContext().getString(R.string.turn_debug_data_on);
            ServerUtil.getInstance().turnDebugData(false, this.getContext());
        }

        this.debugDataButton.setText(newButtonText);
        this.testModeDialog.dismiss();
    }

    private void drawComponentViews() {
        // This acts on this outer instance, not on the inner dialog that createTestModeDialog
        // shows.
        this.setCancelable(false);
        this.setTitleOfDialog();
        // The label starts as the on text and switches to the off text when debug data is already
        // enabled, matching the check in debugDataOnClick.
        String buttonText = super.getContext().getString(R.string.turn_debug_data_on);
        if (ServerUtil.getInstance().isEnableDebugData()){
            buttonText = super.getContext().getString(R.string.turn_debug_data_off);
        }
        this.debugDataButton.setText(buttonText);
    }

    private void initBusiness() {
        // The registry lookup by tag is cast, so whatever is registered under AccountBusiness.TAG
        // must be an AccountBusiness.
        this.accountBusiness = (AccountBusiness) ServiceRegistry.getService(AccountBusiness.TAG);
    }

    private void setTitleOfDialog() {
        String serverText = super.getContext().getResources().getString(R.string.server_production);
        if (ServerUtil.getInstance().isStagingServer()) {
            serverText = super.getContext().getResources().getString(R.string.server_staging);
        }
        // The admin_secret_view text and the server name are joined with no separator added.
        String text = this.getContext().getString(R.string.admin_secret_view) + serverText;
        this.titleTextView.setText(text);
    }

    private void createTestModeDialog() {
        try {
            AlertDialog.Builder testModeDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this.activity, R.style.AlertDialog));
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_test_mode, null);
            // Binding must come before drawComponentViews, which writes to the bound title and
            // button.
            ButterKnife.bind(this, dialogView);
            testModeDialogBuilder.setView(dialogView);
            this.drawComponentViews();
            this.testModeDialog = testModeDialogBuilder.create();
            this.testModeDialog.setCanceledOnTouchOutside(false);
            this.testModeDialog.show();
        } catch (Exception e) {
            // Exceptions are logged and swallowed, so the constructor returns normally.
            Log.e(TAG, "createTestModeDialog", e);
        }
    }
}
