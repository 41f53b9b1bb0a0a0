/*
 * Transparent, untitled, non-cancelable dialog that shows page progress as both a bar and a
 * percentage text. The constructor only stores the counts. onCreate sets the content, binds the
 * views and draws the first progress, and setProgress updates both views later.
 */
package me.taldenex.simpleprints.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.taldenex.simpleprints.R;

public class ProgressBarDialog extends Dialog {
	private static final String TAG = ProgressBarDialog.class.getSimpleName();

	@BindView(R.id.dialog_progress_bar)
	protected ProgressBar mProgressBar;

	@BindView(R.id.dialog_progress_bar_percentage)
	protected TextView mPercentageTextView;

	private int mLocalPages;
	private int mTotalPages;

	public ProgressBarDialog(Activity activity, int localPages, int totalPages) {
		super(activity);

		mLocalPages = localPages;
		mTotalPages = totalPages;
	}

	private void drawComponentView() {
		setCancelable(false);
		setProgress(mLocalPages, mTotalPages);
	}

	/**
	 * Percentage of pages that are no longer local, rounded down by integer division: 20 total and
	 * 5 local give (20 - 5) * 100 / 20 = 75. A zero total returns a fixed 90 instead of dividing
	 * by zero.
	 */
	private int getProgress() {
		if ( mTotalPages == 0 ) {
			return 90;
		}

		return (mTotalPages - mLocalPages) * 100 / mTotalPages;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		setContentView(R.layout.dialog_progress_bar);

		ButterKnife.bind(this);

		drawComponentView();
	}

	/**
	 * Writes to the bound views, so it needs onCreate to have run first; it also replaces the
	 * stored counts for later redraws.
	 */
	public void setProgress(int localPages, int totalPages) {
		mLocalPages = localPages;
		mTotalPages = totalPages;

		int progress = getProgress();

		mProgressBar.setProgress(progress);

		String percentageText = progress + getContext().getString(R.string.percentage);
		mPercentageTextView.setText(percentageText);
	}
}
