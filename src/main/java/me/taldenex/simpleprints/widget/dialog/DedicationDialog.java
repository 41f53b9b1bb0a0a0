/*
 * Lets the user edit a book's dedication text in a dialog, capped at ten lines, and reports the
 * saved text to a listener. The constructor gets the analytics repository and the Facebook events
 * service and logs an arrival event when a book is given. It then inflates and binds the layout,
 * pre-fills the book's name and shows the dialog at once. Text watchers log a first-edit event
 * once and roll back any edit that pushes the text past the limit. Saving logs events, calls the
 * listener only when the trimmed text differs from the book's name or there is no book, and
 * cancels the dialog.
 */
package me.taldenex.simpleprints.widget.dialog;

import android.app.Activity;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import java.util.List;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.business.FacebookEventsBusiness;
import me.taldenex.simpleprints.data.repository.AnalyticsRepository;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.injection.Injection;
import me.taldenex.simpleprints.listener.OnDedicationDialogChangeListener;
import me.taldenex.simpleprints.registry.ServiceRegistry;
import me.taldenex.simpleprints.util.TextViewUtil;

public class DedicationDialog extends AlertDialog {
	private static final String TAG = DedicationDialog.class.getSimpleName();

	@BindView(R.id.dialog_dedication_editor_text)
	protected EditText dedicationEditText;

	/**
	 * Makes the text-entered event fire only once; drawComponentViews clears it around its own
	 * setText so the pre-fill is not counted.
	 */
	private boolean isFirstTextEntered = true;
	/**
	 * Keeps the line-limit warning toast to at most one showing per dialog.
	 */
	private boolean isFirstWarningDisplayed = true;

	private Book book;
	private OnDedicationDialogChangeListener listener;
	private Activity activity;
	private AnalyticsRepository analyticsRepository;

	/**
	 * Last text that fit within the line limit; an over-limit edit is replaced with this value.
	 */
	private String validDedication;
	private FacebookEventsBusiness facebookEventsBusiness;
	/**
	 * The builder-made dialog that is shown from the constructor and cancelled by the save button.
	 */
	private AlertDialog dedication;

	public DedicationDialog(Activity activity, Book book, OnDedicationDialogChangeListener listener) {
		super(activity);

		this.book = book;
		this.activity = activity;
		this.listener = listener;
		analyticsRepository = Injection.provideAnalyticsRepository(super.getContext());

		initServices();

		if ( this.book != null ) {
			analyticsRepository.addEventToBatch(R.string.event_dedication_page_arrived, this.book.getPk());
		}

		createDedicationDialog();
	}

	private void initServices() {
		facebookEventsBusiness = (FacebookEventsBusiness) ServiceRegistry.getService(FacebookEventsBusiness.TAG);
	}

	private void drawComponentViews() {
		if ( book != null ) {
			// Clearing the flag stops beforeDedicationTextChanged from logging this programmatic
			// fill; setting it back arms it for the first real edit, and the selection puts the
			// cursor at the end.
			isFirstTextEntered = false;
			dedicationEditText.setText(book.getName());
			dedicationEditText.setSelection(book.getName().length());
			isFirstTextEntered = true;
		}
	}

	@OnTextChanged(value = R.id.dialog_dedication_editor_text,
		callback = OnTextChanged.Callback.BEFORE_TEXT_CHANGED)
	protected void beforeDedicationTextChanged(Editable text) {
		if (isFirstTextEntered && book != null) {
			isFirstTextEntered = false;
			analyticsRepository.addEventToBatch(R.string.event_dedication_page_text_entered, book.getPk());
		}
	}

	@OnTextChanged(value = R.id.dialog_dedication_editor_text,
		callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
	protected void afterDedicationTextChanged(Editable text) {
		int maxLines = 10;

		// Counts lines as TextViewUtil.getLines reports them. Restoring validDedication fires this
		// watcher again, and since that text fits, the else branch records it once more.
		if (TextViewUtil.getLines(dedicationEditText).size() > maxLines) {
			dedicationEditText.setText(validDedication);
			dedicationEditText.setSelection(validDedication.length());

			String warningText = String.format(
				super.getContext().getString(R.string.dedication_max_line_warning),
				String.valueOf(maxLines)
			);

			// The warning appears only on the first time the limit is hit; later rollbacks are
			// silent.
			if (isFirstWarningDisplayed) {
				Toast.makeText(super.getContext(), warningText, Toast.LENGTH_SHORT).show();
				isFirstWarningDisplayed = false;
			}
		} else {
			validDedication = text.toString();
		}
	}

	@OnClick(R.id.dialog_dedication_editor_save)
	protected void saveButtonOnclick() {
		if (book != null) {
			analyticsRepository.addEventToBatch(R.string.event_dedication_page_done_button_tapped, book.getPk());
		}

		facebookEventsBusiness.sendAchievedLevelEvent(
			"UPDATED_DEDICATION_TEXT",
			super.getContext().getString(R.string.fb_event_updated_dedication_text)
		);

		// The dialog is cancelled after the listener check, so it closes whether or not the text
		// changed.
		checkToChangeDedication();

		dedication.cancel();
	}

	private void checkToChangeDedication() {
		String dedicationFromDialog = getDedicationFromDialog();

		// With no book, any text, even an empty one, goes to the listener; with a book, only text
		// that differs from its name does.
		if (book == null || !dedicationFromDialog.equals(book.getName())) {
			listener.onBookChangeDedication(dedicationFromDialog);
		}
	}

	/**
	 * Rebuilds the text from its lines, trimming each one and joining them with "\n" and no
	 * trailing newline. For example, lines " Hi " and "Mom" give "Hi\nMom", and zero lines give
	 * "".
	 */
	private String getDedicationFromDialog() {
		String dedication = "";
		List<CharSequence> dedicationTextViewLines = TextViewUtil.getLines(dedicationEditText);
		int lineCount = dedicationTextViewLines.size();

		for (int i = 0; i < lineCount; i++) {
			dedication += dedicationTextViewLines.get(i).toString().trim();

			if (i < lineCount - 1) {
				dedication += "\n";
			}
		}

		return dedication;
	}

	private void createDedicationDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(this.activity, R.style.AlertDialog));

			View view = super.getLayoutInflater().inflate(R.layout.dialog_dedication_editor, null);
			ButterKnife.bind(this, view);
			builder.setView(view);

			drawComponentViews();

			dedication = builder.create();
			// Asks for the soft keyboard to open as the dialog shows.
			dedication.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			dedication.show();
		} catch (Exception ex) {
			Log.e(TAG,"createDedicationDialog", ex);
		}
	}
}
