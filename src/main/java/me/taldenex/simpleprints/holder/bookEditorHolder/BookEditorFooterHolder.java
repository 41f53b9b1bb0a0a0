/*
 * Footer row of the book editor list. The background variant only inflates a plain layout. The
 * content variant finds its add-row, remove-row and back-cover views and wires their taps to the
 * activity. setElements does nothing, so all wiring happens once, in initHolder.
 */
package me.taldenex.simpleprints.holder.bookEditorHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.BookEditorActivity;
import me.taldenex.simpleprints.business.BookBusiness;
import me.taldenex.simpleprints.database.table.Book;

public class BookEditorFooterHolder extends BookEditorBaseHolder {

    private static final String TAG = BookEditorFooterHolder.class.getSimpleName();
    private Button mAddRowButton;
    private ImageView mBackCoverImageView;
    private BookEditorFooterHolder mHolder = this;
    private Button mRemoveRowButton;

    /**
     * isBackground is stored before initHolder runs, and initHolder reads it to choose the layout.
     */
    public BookEditorFooterHolder(BookEditorActivity activity, Book book, boolean isBackground) {
        super(activity, book);
        mIsBackground = isBackground;
    }

    /**
     * convertView is ignored and a new view is always inflated. setComponentViews must run before
     * setAllListeners, because the listeners use the fields it fills. Tagging the view with this
     * holder under BOOK_EDITOR_HOLDER lets code that has only the view find its holder.
     */
    @Override
    public void initHolder(ViewGroup parent, View convertView, int position,
            LayoutInflater inflater) {
        View view;
        if (mIsBackground) {
            view = inflater.inflate(R.layout.book_editor_footer_background, parent, false);
        } else {
            view = inflater.inflate(R.layout.book_editor_footer_content, parent, false);
            setComponentViews(view);
            setAllListeners();
        }
        setConvertView(view);
        view.setTag(R.id.BOOK_EDITOR_HOLDER, mHolder);
    }

    /**
     * Adding a row is gated by the activity's canAddRow; when it refuses, an error dialog about
     * the image limit is shown and nothing is added.
     */
    private void setAddRowListener() {
        mAddRowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity.canAddRow()) {
                    mActivity.addRow();
                } else {
                    mActivity.showErrorDialog(R.string.error_over_limit_of_images_on_book_title,
                            R.string.error_over_limit_of_images_on_book_when_adding_row);
                }
            }
        });
    }

    private void setAllListeners() {
        setAddRowListener();
        setRemoveRowListener();
        setBackCoverOnClickListener();
    }

    /**
     * The back cover has no editing action; a tap only shows an information dialog.
     */
    private void setBackCoverOnClickListener() {
        mBackCoverImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.showErrorDialog(R.string.back_cover,
                        R.string.back_cover_notification);
            }
        });
    }

    private void setComponentViews(View view) {
        mAddRowButton = (Button) view.findViewById(R.id.book_editor_button_bar_add_row_button);
        mRemoveRowButton =
                (Button) view.findViewById(R.id.book_editor_button_bar_remove_row_button);
        mBackCoverImageView =
                (ImageView) view.findViewById(R.id.book_editor_back_cover_row_page_image);
    }

    /**
     * Left empty because the footer has no per-item data to bind.
     */
    @Override
    public void setElements(Object obj) {
    }

    private void setRemoveRowListener() {
        mRemoveRowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the book by pk before checking, and replaces mBook for later uses when found.
                // If the book is no longer found, the same notice is shown as when the last row
                // cannot be removed.
                Book reloadedBook = BookBusiness.getBookByPk(mActivity, mBook.getPk());
                if (reloadedBook != null) {
                    mBook = reloadedBook;
                }
                if (reloadedBook == null || !mActivity.canRemoveLastRow()) {
                    mActivity.showErrorDialog(R.string.remove_pages,
                            R.string.remove_pages_notification);
                } else {
                    mActivity.removeRow();
                }
            }
        });
    }
}
