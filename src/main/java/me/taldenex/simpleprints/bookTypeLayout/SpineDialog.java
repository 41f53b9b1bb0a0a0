/*
 * Asks for the spine text of a hard cover book in an AlertDialog that show() builds anew on each
 * call, rather than in this Dialog's own window. BookTypePresenter.checkSelectedBookType stores
 * the book's current text with setOldSpineText and then calls show(). Every edit goes to
 * presenter.checkLengthOfSpineText, which calls back to toggle the clear button and switch the
 * warning line. The set button passes the text to presenter.updateSpineText, which either shows
 * the 69-character limit alert or hides the dialog and saves the text. Colors, strings and the
 * error dialog come from the host BookTypeActivity.
 */
package me.taldenex.simpleprints.bookTypeLayout;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.util.ResourceUtil;

public class SpineDialog extends Dialog implements BookTypeContract.SpineDialog {

    private static final String TAG = "SpineDialog";

    private BookTypeContract.Presenter presenter;

    @BindView(R.id.dialog_add_spine_text_edit)
    protected EditText spineEditText;
    @BindView(R.id.dialog_add_spine_warning)
    protected TextView spineWarningText;
    @BindView(R.id.dialog_clear_spine_text_button)
    protected Button clearTextButton;

    /**
     * Holds the constructor argument after the cast; supplies colors, strings and the error
     * dialog.
     */
    private BookTypeActivity activity;
    /**
     * The AlertDialog that is actually shown; show() replaces it on each call.
     */
    private AlertDialog spineDialog;
    private String oldSpineText;

    /**
     * dialog to ask spine text of a hard cover book
     *
     * @param activity must be a BookTypeActivity
     * @param book     user want to order
     */
    public SpineDialog(Activity activity, Book book) {
        super(activity);
        // Any Activity other than BookTypeActivity makes this cast throw ClassCastException.
        this.activity = (BookTypeActivity) activity;
    }

    @Override
    public void setPresenter(BookTypeContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setOldSpineText(String oldSpineText) {
        // Must be set, and non-null, before show(), because drawComponentView calls length() on
        // it.
        this.oldSpineText = oldSpineText;
    }

    @Override
    public void show() {
        // Dismissing a dialog that is still on screen keeps two spine dialogs from stacking when
        // show() is called again.
        if (spineDialog != null && spineDialog.isShowing()) {
            spineDialog.dismiss();
            spineDialog = null;
        }
        createSpineDialog();
        // If createSpineDialog failed before assigning spineDialog, it can still be null here and
        // nothing appears.
        if (spineDialog != null && !spineDialog.isShowing())
            spineDialog.show();
    }

    @Override
    public void setEnableClearTextButton(boolean enable) {
        clearTextButton.setEnabled(enable);
        if (enable)
            clearTextButton.setTextColor(ResourceUtil.getColor(activity, R.color.secondary));
        else
            clearTextButton.setTextColor(ResourceUtil.getColor(activity, R.color.gray500));
    }

    @Override
    public void showWarningLengthOfText(int spineTextLength) {
        spineWarningText.setTextColor(ResourceUtil.getColor(activity, R.color.red900));
        // The presenter calls this only above 69 characters, so the count is at least 1; for
        // example, 75 characters shows 6 followed by the spine_alert_over text.
        spineWarningText.setText((spineTextLength - 69)
                + activity.getResources().getString(R.string.spine_alert_over));
    }

    @Override
    public void doNotShowWarningLengthOfText() {
        spineWarningText.setTextColor(ResourceUtil.getColor(activity, R.color.gray500));
        spineWarningText.setText(activity.getResources().getString(R.string.add_spine_warning_text));
    }

    @Override
    public void showLimitedLengthAlert() {
        // The spine dialog stays open behind this alert, so the text can be shortened and
        // submitted again.
        activity.showErrorDialog(activity.getResources().getString(R.string.limited_text_length),
                activity.getResources().getString(R.string.spine_alert_character_limit));
    }

    @Override
    public void hideDialog() {
        spineDialog.dismiss();
    }

    /**
     * this function will be called automatically when the spine text changes
     *
     * @param s: editable text, object
     */
    @OnTextChanged(value = R.id.dialog_add_spine_text_edit, callback = OnTextChanged.Callback.TEXT_CHANGED)
    protected void onSpineTextChanged(Editable s) {
        // get spine text length from s
        int spineTextLength = s.length();
        // Also fires for the setText calls in drawComponentView and in the clear button handler,
        // so the warning line and clear button state are refreshed when the dialog opens or is
        // cleared.
        presenter.checkLengthOfSpineText(spineTextLength);
    }

    @OnClick(R.id.dialog_set_spine_text_button)
    protected void setSpineTextButtonOnClick() {
        String spineText = spineEditText.getText().toString();
        presenter.updateSpineText(spineText);
    }

    @OnClick(R.id.dialog_clear_spine_text_button)
    protected void clearSpineTextButtonOnClick() {
        // This goes through the text watcher, so the presenter sees length 0, disables the clear
        // button and restores the default warning.
        spineEditText.setText("");
    }

    /**
     * setup layout with the old spine text
     */
    private void drawComponentView() {
        // fill the old spine text to edit text view
        spineEditText.setText(oldSpineText);

        // set cursor to the end of spine text
        spineEditText.setSelection(oldSpineText.length());
    }

    private void createSpineDialog() {
        try {
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialog));

            LayoutInflater inflater = this.getLayoutInflater();
            // A fresh layout is inflated each time and the fields are bound to it before
            // drawComponentView, which needs spineEditText.
            View view = inflater.inflate(R.layout.dialog_add_spine_text, null);

            // bind view with butter knife mechanism
            ButterKnife.bind(this, view);
            builder.setView(view);

            // setup layout
            drawComponentView();

            this.spineDialog = builder.create();
            // Show keyboard when dialog appears
            this.spineDialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } catch (Exception ex) {
            // A failure here is only logged; show() checks spineDialog for null before showing it.
            Log.e(TAG, "createSpineDialog", ex);
        }
    }
}
