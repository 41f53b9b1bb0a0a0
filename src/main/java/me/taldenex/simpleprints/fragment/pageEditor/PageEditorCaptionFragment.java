/*
 * Keeps a caption overlay TextView and an editable caption EditText in sync with the stored
 * caption of the current page; subclasses supply both views, the fragment width and the padding
 * change. A caller sets the page and the width, then calls setupCaptionTextViewAndEditText or
 * showCaptionEditText, each of which reloads the page through PageBusiness and shows the local
 * temp caption while the page is editing, otherwise the saved caption. Each edit passes through
 * the text watcher, which first enforces the length limit and then redraws the overlay and saves
 * the text with UpdateLocalTempCaptionTask.
 */
package me.taldenex.simpleprints.fragment.pageEditor;

import android.app.Activity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.base.BaseActivity;
import me.taldenex.simpleprints.business.PageBusiness;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.registry.ServiceRegistry;
import me.taldenex.simpleprints.task.UpdateLocalTempCaptionTask;
import me.taldenex.simpleprints.util.KeyboardUtil;

public abstract class PageEditorCaptionFragment extends Fragment {
    private static final String TAG = PageEditorCaptionFragment.class.getSimpleName();
    private static final int MAX_LENGTH = 200;   // caption character limit

    /**
     * Replaced by a freshly loaded copy each time getDisplayCaption runs, so it becomes null if
     * the page can no longer be found.
     */
    protected Page page;
    protected int fragmentWidth;
    protected TextView captionTextView;
    protected EditText captionEditText;
    /**
     * Cleared each time a new page is set.
     */
    public boolean isOtherCollage = false;
    /**
     * Last caption that passed the length check; an over-long edit is reverted to this value.
     */
    private String caption;

    public void setPage(Page page) {
        Log.e(TAG, "setPage: " + page);
        this.page = page;
        isOtherCollage = false;
    }

    public void setFragmentWidth(int width) {
        fragmentWidth = width;
    }

    /**
     * captionTextView and captionEditText are used without null checks, so subclasses must assign
     * them before this is called.
     */
    public void setupCaptionTextViewAndEditText() {
        String caption = getDisplayCaption();
        drawCaptionTextView(caption);
        drawCaptionEditText(caption);
    }

    /**
     * The EditText is made visible before drawCaptionEditText runs, because that method only
     * writes text into a visible EditText.
     */
    public void showCaptionEditText() {
        captionEditText.setVisibility(View.VISIBLE);
        captionEditText.requestFocus();
        // Asks the keyboard for a Done action on plain text input.
        captionEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        captionEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);

        Activity activity = super.getActivity();
        KeyboardUtil.showKeyboardOnEditText(captionEditText, activity.getWindow());

        drawCaptionEditText(getDisplayCaption());
    }

    public void hideCaptionEditText() {
        captionEditText.setVisibility(View.GONE);
    }

    protected void setCaptionEditTextListener() {
        captionEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            // The length check runs first so that updateCaption sees either accepted text or text
            // that has already been reverted.
            @Override
            public void afterTextChanged(Editable s) {
                PageEditorCaptionFragment.this.checkLengthOfCaption();
                PageEditorCaptionFragment.this.updateCaption();
            }
        });
    }

    /**
     * Limits the caption to 200 characters. Input can't be prevented, so the previous caption
     * is restored and the user is alerted.
     */
    private void checkLengthOfCaption() {
        String text = captionEditText.getText().toString();
        // Lengths up to MAX_LENGTH are kept, so 200 characters is the longest caption.
        // setText in the else branch re-enters afterTextChanged with the restored caption, which
        // then passes this check.
        if (TextUtils.isEmpty(text) || text.length() <= MAX_LENGTH) {
            caption = text;
        } else {
            // revert back to previous caption
            captionEditText.setText(caption);

            // let the user know they've reached the limit
            ((BaseActivity) super.getActivity()).showErrorDialog(
                    super.getString(R.string.error_limit_exceeded),
                    super.getString(R.string.error_limit_exceeded_message),
                    super.getString(R.string.ok),
                    true);
        }
    }

    /**
     * Re-reads the EditText rather than using the caption field, and only commits text within the
     * limit, so an over-long value is never drawn or saved.
     */
    private void updateCaption() {
        String caption = captionEditText.getText().toString();

        // only commit captions within the length limit
        if (TextUtils.isEmpty(caption) || caption.length() <= MAX_LENGTH) {
            drawCaptionTextView(caption);
            // Runs on every accepted change, saving the text as the page's local temp caption.
            new UpdateLocalTempCaptionTask(page, caption).execute();
        }
    }

    /**
     * An empty or null caption hides the overlay and tells the subclass to drop the caption
     * padding; otherwise it shows the text and positions it.
     */
    protected void drawCaptionTextView(String caption) {
        if (!TextUtils.isEmpty(caption)) {
            setPaddingOfFragmentToDrawCaption(true);

            captionTextView.setVisibility(View.VISIBLE);
            captionTextView.setText(caption);

            setupCaptionTextViewLayout();
        } else {
            setPaddingOfFragmentToDrawCaption(false);

            captionTextView.setVisibility(View.GONE);
        }
    }

    /**
     * setText here fires the text watcher, so the same caption is checked and saved again; the
     * cursor is then moved to the end.
     */
    private void drawCaptionEditText(String caption) {
        if (captionEditText.getVisibility() == View.VISIBLE) {
            captionEditText.setText(caption);

            if (!TextUtils.isEmpty(caption)) {
                captionEditText.setSelection(caption.length());
            }
        }
    }

    /**
     * Margins scale with fragmentWidth: for a width of 1000 px they are 100 left, 850 top and 100
     * right; a width never set leaves them all at 0.
     */
    private void setupCaptionTextViewLayout() {
        RelativeLayout.LayoutParams captionParam = (RelativeLayout.LayoutParams) captionTextView.getLayoutParams();
        captionParam.setMargins((int) (fragmentWidth * 0.1),  // left
                (int) (fragmentWidth * 0.85),   // top
                (int) (fragmentWidth * 0.1),    // right
                0);
    }

    /**
     * Called with true when a caption is shown and false when it is hidden, so the subclass can
     * adjust padding for the overlay.
     */
    public abstract void setPaddingOfFragmentToDrawCaption(boolean hasCaption);

    /**
     * Returns null when no page is set or the page lookup fails; a page being edited shows its
     * unsaved local temp caption instead of the saved one.
     */
    private String getDisplayCaption() {
        if (page != null) {
            PageBusiness pageBusiness = (PageBusiness) ServiceRegistry.getService(PageBusiness.TAG);
            page = pageBusiness.getPageById(page.getId());

            if (page != null) {
                return page.isEditing() ? page.getLocalTempCaption() : page.getCaption();
            }
        }
        return null;
    }

    /**
     * Queries PageBusiness again on every call, so the answer reflects the stored page rather than
     * the EditText.
     */
    protected boolean hasCaption() {
        String caption = getDisplayCaption();
        return !TextUtils.isEmpty(caption);
    }
}
