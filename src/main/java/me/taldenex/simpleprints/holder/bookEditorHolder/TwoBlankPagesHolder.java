/*
 * Builds and binds the book editor row that shows two blank pages, one of which carries the book's
 * dedication. initHolder inflates either a background layout or a content layout, and only the
 * content variant looks up its views and attaches click handlers. Tapping the dedication text or
 * its layout records an analytics event and opens a DedicationDialog. A new name from that dialog
 * reloads the book, is sent through BookBusiness, and the result comes back as a text update or a
 * toast posted through mHandler. Tapping either overlay image only shows a dialog built from
 * string resources.
 */
package me.taldenex.simpleprints.holder.bookEditorHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.BookEditorActivity;
import me.taldenex.simpleprints.business.AnalyticsBusiness;
import me.taldenex.simpleprints.business.BookBusiness;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.listener.OnBookInformationChangeListener;
import me.taldenex.simpleprints.listener.OnDedicationDialogChangeListener;
import me.taldenex.simpleprints.registry.ServiceRegistry;
import me.taldenex.simpleprints.widget.dialog.DedicationDialog;

public class TwoBlankPagesHolder extends BookEditorBaseHolder {
    private static final String TAG = TwoBlankPagesHolder.class.getSimpleName();
    /**
     * Always this instance; it is stored on the row view under R.id.BOOK_EDITOR_HOLDER so the view
     * can be mapped back to its holder.
     */
    private TwoBlankPagesHolder mHolder;

    private RelativeLayout mDedicationLayout;
    private TextView mDedicationTextView;
    private ImageView mDedicationOverlayImageView;
    private ImageView mBlankOverlayImageView;

    private BookBusiness bookBusiness;
    private AnalyticsBusiness analyticsBusiness;

    /**
     * Book whose name is shown as the dedication; changeDedication replaces it with a fresh copy
     * loaded by primary key.
     */
    private Book mBook;

    public TwoBlankPagesHolder(BookEditorActivity activity, Book book, boolean isBackground) {
        super(activity, book);
        mBook = book;
        mHolder = this;
        mIsBackground = isBackground;
        bookBusiness = (BookBusiness) ServiceRegistry.getService(BookBusiness.TAG);
        analyticsBusiness = (AnalyticsBusiness) ServiceRegistry.getService(AnalyticsBusiness.TAG);
    }

    @Override
    public void setElements(Object data) {
        // Background rows never had their views looked up in initHolder, so the view fields are
        // still null and drawing would fail.
        if (!mIsBackground) {
            drawComponentView();
        }
    }

    @Override
    public void initHolder(ViewGroup parent, View convertView, int index, LayoutInflater layoutInflater) {
        View rowView;

        if (mIsBackground) {
            rowView = layoutInflater.inflate(R.layout.book_editor_blank_pages_background, parent, false);
        } else {
            rowView = layoutInflater.inflate(R.layout.book_editor_blank_pages_content, parent, false);
            // Must run before setALlListeners, which attaches listeners to the fields assigned
            // here.
            assignComponentView(rowView);
            setALlListeners();
        }

        setConvertView(rowView);
        // Uses a keyed tag, so the holder is kept apart from any plain tag set on the same view.
        rowView.setTag(R.id.BOOK_EDITOR_HOLDER, mHolder);
    }

    private void assignComponentView(View rowView) {
        mDedicationTextView = (TextView) rowView.findViewById(R.id.book_editor_blank_page_content_dedication);
        mDedicationLayout = (RelativeLayout) rowView.findViewById(R.id.book_editor_blank_page_content_dedication_layout);
        mDedicationOverlayImageView = (ImageView) rowView.findViewById(R.id.book_editor_blank_page_content_dedication_overlay);
        mBlankOverlayImageView = (ImageView) rowView.findViewById(R.id.book_editor_blank_page_content_blank_overlay);
    }

    private void setALlListeners() {
        setDedicationLayoutOnClick();
        setDedicationOverlayOnClick();
        setDedicationTextOnClick();
        setBlankOverlayOnClick();
    }

    private void setBlankOverlayOnClick() {
        mBlankOverlayImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.showErrorDialog(R.string.blank_page, R.string.blank_page_notification);
            }
        });
    }

    private void setDedicationOverlayOnClick() {
        mDedicationOverlayImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.showErrorDialog(R.string.dedication, R.string.dedication_notification);
            }
        });
    }

    private void setDedicationTextOnClick() {
        mDedicationTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text view has its own listener with the same behaviour as the surrounding
                // layout's, so taps on either open the dialog.
                analyticsBusiness.createAnalyticEvent(mAccount, mActivity.getString(R.string.event_dedication_page_tapped), mBook.getPk());
                showDedicationDialog();
            }
        });
    }


    private void setDedicationLayoutOnClick() {
        mDedicationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analyticsBusiness.createAnalyticEvent(mAccount, mActivity.getString(R.string.event_dedication_page_tapped), mBook.getPk());
                showDedicationDialog();
            }
        });
    }

    private void showDedicationDialog() {
        DedicationDialog dialog = DedicationDialog.getInstance(mActivity, mBook,
                new OnDedicationDialogChangeListener() {
                    @Override
                    public void onBookChangeDedication(String name) {
                        changeDedication(name);
                    }
                });
        // getInstance may return null, in which case the tap does nothing.
        if (dialog != null) {
            dialog.show();
        }
    }

    private void drawComponentView() {
        // The dedication shown is the book's name, so changing the dedication means renaming the
        // book.
        mDedicationTextView.setText(mBook.getName());
    }

    private void changeDedication(final String name) {
        // Null or unchanged names are dropped, so no loading dialog or request is made when
        // nothing would change.
        if (name != null && name.equals(mBook.getName()) == false) {
            mActivity.showLoadingDialog(mActivity);
            // Reloads the stored record so the change is applied to the current database state
            // rather than the copy captured when the holder was built.
            mBook = BookBusiness.getBookByPk(mActivity, mBook.getPk());

            bookBusiness.changeBookInformation(mAccount.getAuthKey(), mBook, name, null, new OnBookInformationChangeListener() {
                @Override
                public void onSuccess(Boolean created) {
                    changeDedicationComplete(name);
                }

                @Override
                public void onFailed(final Throwable error) {
                    // The loading dialog is hidden on both outcomes, so it cannot stay open after
                    // a failure.
                    mActivity.hideLoadingDialog();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // String.valueOf turns a null message into the text "null" instead of
                            // passing null to makeText.
                            Toast.makeText(mActivity, String.valueOf(error.getLocalizedMessage()), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
    }

    private void changeDedicationComplete(final String name) {
        mActivity.hideLoadingDialog();

        // The text update is posted through mHandler rather than done directly inside the success
        // callback.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDedicationTextView.setText(name);
            }
        });
    }

}
