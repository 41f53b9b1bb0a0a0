// Stand-in for the Five Stars rate-dialog library (not available here). An AlertDialog with the
// title, the rate text and a 5-star bar: a rating above the upper bound (or any rating in force
// mode) opens the app's store page, a lower one an email to the support address. Once rated it
// no longer shows.
package angtrim.com.fivestarslibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

public class FiveStarsDialog {

    private static final String PREFS = "five_stars_dialog";
    private static final String KEY_LAUNCHES = "launches";
    private static final String KEY_RATED = "rated";

    private final Context mContext;
    private final String mSupportEmail;
    private final SharedPreferences mPreferences;
    private String mRateText;
    private String mTitle;
    private boolean mForceMode;
    private int mUpperBound;

    public FiveStarsDialog(Context context, String supportEmail) {
        mContext = context;
        mSupportEmail = supportEmail;
        mPreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public FiveStarsDialog setRateText(String rateText) {
        mRateText = rateText;
        return this;
    }

    public FiveStarsDialog setTitle(String title) {
        mTitle = title;
        return this;
    }

    public FiveStarsDialog setForceMode(boolean forceMode) {
        mForceMode = forceMode;
        return this;
    }

    public FiveStarsDialog setUpperBound(int upperBound) {
        mUpperBound = upperBound;
        return this;
    }

    /** Counts this launch and shows the dialog once the count reaches the given number. */
    public void showAfter(int launches) {
        int count = mPreferences.getInt(KEY_LAUNCHES, 0) + 1;
        mPreferences.edit().putInt(KEY_LAUNCHES, count).apply();
        if (count >= launches && !mPreferences.getBoolean(KEY_RATED, false)) {
            show();
        }
    }

    private void show() {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(mContext);
        text.setText(mRateText);
        layout.addView(text);
        RatingBar stars = new RatingBar(mContext);
        stars.setNumStars(5);
        stars.setStepSize(1);
        layout.addView(stars, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        final AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(mTitle)
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        stars.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                mPreferences.edit().putBoolean(KEY_RATED, true).apply();
                dialog.dismiss();
                if (mForceMode || rating > mUpperBound) {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + mContext.getPackageName())));
                } else {
                    mContext.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mSupportEmail)));
                }
            }
        });
    }
}
