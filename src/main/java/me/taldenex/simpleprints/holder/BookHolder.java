/*
 * Binds one book to a list row showing its title, creation time and up to seven page thumbnails,
 * and wires the row to MyBooksActivity actions: open the editor, confirm deletion, share, and
 * order with an analytics event. setElements stores the book and redraws, but the thumbnail strip
 * is rebuilt only when isChangedImages finds the stored URLs out of date. mImageUrls and
 * mImageViews track what the strip shows, and destroyAllBitmap empties both before each rebuild.
 */
package me.taldenex.simpleprints.holder;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.MyBooksActivity;
import me.taldenex.simpleprints.business.AnalyticsBusiness;
import me.taldenex.simpleprints.business.BookBusiness;
import me.taldenex.simpleprints.business.BookOrderBusiness;
import me.taldenex.simpleprints.business.MyBooksBusiness;
import me.taldenex.simpleprints.business.PageBusiness;
import me.taldenex.simpleprints.database.table.Account;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.registry.ServiceRegistry;
import me.taldenex.simpleprints.util.ImageLoaderUtil;
import me.taldenex.simpleprints.util.TimeUtil;

public class BookHolder extends BaseContentHolder {
	private static final String TAG = BookHolder.class.getSimpleName();

	/**
	 * Cap on thumbnails per row. Once this many image views exist, getImageView returns null and
	 * displayImage skips the page.
	 */
	private static final int MAX_DISPLAY_IMAGES = 7;

	/*Business*/
	private MyBooksActivity mMyBooksActivity;
	private AnalyticsBusiness mAnalyticsBusiness;

	/*UI*/
	private TextView mTitleTextView, mCreatedTextView;
	private ImageView mDeleteImageView;
	private LinearLayout mPagesLinearLayout;
	private RelativeLayout mRowViewContent;
	private Button mShareButton, mPurchaseButton;

	/*Data*/
	private ArrayList<String> mImageUrls;
	private ArrayList<ImageView> mImageViews;
	private Book mBook;
	private Account mAccount;
	/**
	 * Static, so it is shared by all BookHolder instances and holds the most recently constructed
	 * one. initHolder uses it as the row tag.
	 */
	private static BookHolder mHolder;

	public BookHolder(MyBooksActivity myBooksActivity, Book book, Account account) {
		mImageUrls = new ArrayList<String>();
		mImageViews = new ArrayList<ImageView>();

		mMyBooksActivity = myBooksActivity;
		mBook = book;
		mAccount = account;

		mAnalyticsBusiness = (AnalyticsBusiness) ServiceRegistry.getService(AnalyticsBusiness.TAG);

		mHolder = this;
	}

	private void assignComponentView(View convertView) {
		mRowViewContent = (RelativeLayout) convertView.findViewById(R.id.row_book_content);
		mTitleTextView = (TextView) convertView.findViewById(R.id.row_book_title);
		mCreatedTextView = (TextView) convertView.findViewById(R.id.row_book_created);
		mDeleteImageView = (ImageView) convertView.findViewById(R.id.row_book_delete);
		mPagesLinearLayout = (LinearLayout) convertView.findViewById(R.id.row_book_pages_list);
		mShareButton = (Button) convertView.findViewById(R.id.row_book_share);
		mPurchaseButton = (Button) convertView.findViewById(R.id.row_book_purchase);
	}

	private void destroyAllBitmap() {
		// Both tracking lists are emptied here because getImageView counts mImageViews against the
		// cap and isChangedImages reads mImageUrls.
		mImageUrls.clear();
		for (ImageView imageView : mImageViews) {
			imageView.setImageBitmap(null);
		}
		mImageViews.clear();
		mPagesLinearLayout.removeAllViews();
	}

	private void displayImage(Page page) {
		View view = getImageView(page);
		if (view != null) mPagesLinearLayout.addView(view);
	}

	private void drawComponentView() {
		mTitleTextView.setText(mBook.getName());
		mCreatedTextView.setText(TimeUtil.getStringTimeFromDate(mBook.getCreated()));
		drawListOfPages();
	}

	private void drawEmptyBook() {
		// This is called right after destroyAllBitmap, so the cap is not reached and a view is
		// returned. The placeholder adds no URL, so mImageUrls stays empty and the next bind of
		// this book rebuilds the strip again.
		mPagesLinearLayout.addView(getImageView(null));
	}

	private void drawListOfPages() {
		if (isChangedImages()) {
			destroyAllBitmap();

			if (!BookBusiness.isEmptyBook(mBook)) {
				// drawPage skips empty pages, and any page after the seventh drawn one produces no
				// view.
				for (int i = 0; i < mBook.getPages().size(); i++) {
					drawPage(mBook.getPages().get(i));
				}
			} else {
				drawEmptyBook();
			}
		}
	}

	private void drawPage(Page page) {
		if (!PageBusiness.isEmptyPage(page)) displayImage(page);
	}

	private View getImageView(Page page) {
		View view = null;
		if (mImageViews.size() < MAX_DISPLAY_IMAGES) {
			view = LayoutInflater.from(mMyBooksActivity).inflate(R.layout.row_book_image, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.row_book_image_view);
			if (page != null) {
				// Only real pages record a URL, so the URL list is shorter than the image-view
				// list when the empty-book placeholder is shown.
				mImageUrls.add(page.getPreviewThumbnailUrl());
				ImageLoader.getInstance().displayImage(page.getPreviewThumbnailUrl(),
						imageView, ImageLoaderUtil.getDisplayOptions());
			}
			mImageViews.add(imageView);
			view.setOnClickListener(onBookClickListener);
		}
		return view;
	}

	@Override
	public void initHolder(ViewGroup parent, View convertView, int position, LayoutInflater inflater) {
		convertView = inflater.inflate(R.layout.row_book, parent, false);
		assignComponentView(convertView);
		setConvertView(convertView);
		setALlListeners();
		convertView.setTag(mHolder);
	}

	private boolean isChangedImages() {
		try {
			if (mBook != null && mBook.getPages() != null) {
				// Fewer pages than stored URLs means pages were removed. Otherwise, each stored
				// URL is compared with the page at the same index. For example, stored [a, b]
				// against pages [a, c] differs at index 1 and returns true.
				if (mBook.getPageCount() < mImageUrls.size()) return true;

				if (mImageUrls.size() > 0) {
					for (int i = 0; i < mImageUrls.size(); i++) {
						if (!mBook.getPages().get(i).getPreviewThumbnailUrl().equals(mImageUrls.get(i))) {
							return true;
						}
					}
					return false;
				} else {
					return true;
				}
			} else {
				return true;
			}

		} catch (Exception e) {
			Log.e(TAG, "isChangedImages", e);
			// Any exception, such as a page with a null thumbnail URL, leaves the strip as it is.
			return false;
		}
	}

	private void setALlListeners() {
		setOpenBookListener();
		setDeleteBookListener();
		setPreviewBookListener();
		setOrderBookListener();
	}

	private void setDeleteBookListener() {
		mDeleteImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMyBooksActivity.confirmDeleteBook(mBook);
			}
		});
	}

	@Override
	public void setElements(Object bookObject) {
		final Book book = (Book) bookObject;

		Log.i(TAG, book.toString());
		mBook = book;
		drawComponentView();
	}

	private void setOrderBookListener() {
		mPurchaseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				BookOrderBusiness.launchOrder(mMyBooksActivity, mBook, false);
				// The order is launched first. The purchase event is then recorded against the
				// account given to the constructor and the book's getPk value.
				mAnalyticsBusiness.createAnalyticEvent(mAccount, mMyBooksActivity.getString(R.string.book_purchase_event), mBook.getPk());
			}
		});
	}

	private void setOpenBookListener() {
		mRowViewContent.setOnClickListener(onBookClickListener);
	}

	private void setPreviewBookListener() {
		mShareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyBooksBusiness.launchShareBook(mMyBooksActivity, mBook);
			}
		});
	}

	private View.OnClickListener onBookClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MyBooksBusiness.launchBookEditor(mMyBooksActivity, mBook);
		}
	};
}
