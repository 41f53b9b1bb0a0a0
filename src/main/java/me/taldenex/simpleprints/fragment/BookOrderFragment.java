/*
 * Shows the order screen for one book, where the user picks hardcover or softcover and sees that
 * option's price breakdown. onCreateView binds the views, draws the initial state, fills prices
 * and only then attaches listeners. The mIsHardcover flag is shared by the radio buttons, the
 * spine text, the price labels and getSelectedPrice. setBook and setBookPrices can be called
 * before or after the view exists. Before the view exists they only store data, which onCreateView
 * later renders. After that they update the screen directly.
 */
package me.taldenex.simpleprints.fragment;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.business.BookBusiness;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.BookPriceList;
import me.taldenex.simpleprints.database.table.BookPriceList.BookPrice;
import me.taldenex.simpleprints.widget.dialog.SpineDialog;

/**
 * Acts as the checked-change listener for both radio buttons, so switching options goes through
 * onCheckedChanged.
 */
public class BookOrderFragment extends Fragment implements OnCheckedChangeListener{
	private static final String TAG = BookOrderFragment.class.getSimpleName();
	private View mRootView;
	private TextView mMadeInfoTextView;
	private ScrollView mMainScrollView;
	private RadioButton mHardcoverRadio;
	private RadioButton mSoftcoverRadio;
	private TextView mInfoTextView;
	private TextView mAddingSpineText;
	/**
	 * Defaults to hardcover until setBookPrices or a radio check changes it.
	 */
	private boolean mIsHardcover = true;
	private Book mBook;
	private BookPriceList mBookPriceList;
	/**
	 * Both prices stay null until setBookPrices receives a non-null list, so getSelectedPrice can
	 * return null before then.
	 */
	private BookPrice mHardcoverPrice;
	private BookPrice mSoftcoverPrice;
	
	public static BookOrderFragment newInstance(){
		BookOrderFragment orderFragment = new BookOrderFragment();
		return orderFragment;
	}
	
	private void drawComponentView(){
		// Any exception is logged and swallowed, so a failure partway leaves the remaining steps
		// undone while the fragment still shows.
		try {
			drawMadeInfo();
			// Listeners are attached only after this in onCreateView, so this check does not reach
			// onCheckedChanged; the radios and spine text follow mIsHardcover here directly.
			mHardcoverRadio.setChecked(mIsHardcover);
			mSoftcoverRadio.setChecked(!mIsHardcover);
			if (mIsHardcover) {
				updateSpineTextHardcover();
			} else {
				updateSpineTextSoftcover();
			}
			// Covers a setBook call made before the view existed, which skipped the images because
			// mRootView was still null.
			if (mBook != null) {
				updateBookPreviewImages();
			}
		} catch (Exception e) {
			Log.e(TAG, "drawComponentView", e);
		}
	}
	
	private void drawMadeInfo(){
		try {
			SpannableString spanString = new SpannableString(getString(R.string.book_made_label));
			// The italic span covers the whole label, from index 0 to its length.
			spanString.setSpan(new StyleSpan(Typeface.ITALIC), 0, spanString.length(), 0);
			mMadeInfoTextView.setText(spanString);
		} catch (Exception e) {
			Log.e(TAG, "drawMadeInfo", e);
		}
	}
	
	public BookPrice getSelectedPrice(){
		return mIsHardcover ? mHardcoverPrice : mSoftcoverPrice;
	}
	
	public boolean isHardCover(){
		return mIsHardcover;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			// Any checked button other than hardcover_radio is treated as softcover.
			this.mIsHardcover = buttonView.getId() == R.id.hardcover_radio;
			if (mIsHardcover) {
				// If the other radio was checked, this uncheck re-enters onCheckedChanged with
				// isChecked false, which only refreshes prices. Switching options therefore
				// refreshes the price UI twice.
				this.mSoftcoverRadio.setChecked(false);
				updateSpineTextHardcover();
			}else {
				this.mHardcoverRadio.setChecked(false);
				updateSpineTextSoftcover();
			}
		}
		updatePriceUi();
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Order matters: views must be found before drawing. Listeners come last so the initial
        // setChecked calls do not run onCheckedChanged.
        mRootView = inflater.inflate(R.layout.fragment_book_order, container, false);
        setComponentView();
        drawComponentView();
        updatePriceUi();
        setAllListeners();
        return mRootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With mRootView null, setBookPrices and updateBookPreviewImages skip their UI work after
        // detach.
        mRootView = null;
    }
    
    public void setBook(Book book){
    	this.mBook = book;
    	updateBookPreviewImages();
    }
    
    public void setBookPrices(BookPriceList priceList, boolean hardcover){
    	this.mBookPriceList = priceList;
    	// The hardcover flag is stored even when the list is null. In that case the previous
    	// prices are kept and nothing is redrawn.
    	this.mIsHardcover = hardcover;
    	if (mBookPriceList != null) {
    		// A key missing from the prices map leaves that price null, which the price labels
    		// later dereference.
    		mHardcoverPrice = (BookPrice) mBookPriceList.getPrices().get("hardcover");
    		mSoftcoverPrice = (BookPrice) mBookPriceList.getPrices().get("softcover");
    		// Before the view exists, onCreateView renders these stored values instead.
    		if (mRootView != null) {
    			updatePriceUi();
    			updateRadioButtons();
			}
		}
    }
    
    private void setAllListeners(){
    	setInfoTextViewListener();
    	setHardCoverListener();
    	setSoftCoverListener();
    	setAddSpineTextListener();
    	mHardcoverRadio.setOnCheckedChangeListener(this);
    	mSoftcoverRadio.setOnCheckedChangeListener(this);
    }
    
    private void setComponentView(){
    	mMainScrollView = (ScrollView) mRootView.findViewById(R.id.book_order_scroll_view);
		mMadeInfoTextView = (TextView) mRootView.findViewById(R.id.book_order_made_info);
		mHardcoverRadio = (RadioButton) mRootView.findViewById(R.id.hardcover_radio);
		mSoftcoverRadio = (RadioButton) mRootView.findViewById(R.id.softcover_radio);
		mInfoTextView = (TextView) mRootView.findViewById(R.id.info_label);
		mAddingSpineText = (TextView) mRootView.findViewById(R.id.add_spine_text);
    }
    
    private void updateSpineTextHardcover(){
    	mAddingSpineText.setTextColor(getResources().getColor(R.color.blue));
    	mAddingSpineText.setClickable(true);
    }
    
    private void updateSpineTextSoftcover(){
    	mAddingSpineText.setTextColor(getResources().getColor(R.color.gray333));
    	mAddingSpineText.setClickable(false);
    }
    
    private void setHardCoverListener(){
    	// Tapping the whole selector area checks the radio, which then goes through
    	// onCheckedChanged like a direct tap.
    	mRootView.findViewById(R.id.hardcover_selector).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mHardcoverRadio.setChecked(true);
			}
		});
    }
    
    private void setSoftCoverListener(){
    	mRootView.findViewById(R.id.softcover_selector).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSoftcoverRadio.setChecked(true);
			}
		});
    }
    
    private void setInfoTextViewListener(){
    	mInfoTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Waits 200 ms before scrolling to the bottom of the scroll view.
				mMainScrollView.postDelayed(new Runnable() {
					@Override
					public void run() {
						mMainScrollView.fullScroll(ScrollView.FOCUS_DOWN);
					}
				}, 200);
			}
		});
    }
    
    private void setAddSpineTextListener(){
    	mAddingSpineText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSpineDialog();
			}
		});
    }
    
    private void showSpineDialog(){
    	SpineDialog dialog = SpineDialog.getInstance(getActivity(), mBook);
    	// getInstance may return null, in which case nothing is shown.
    	if (dialog != null) {
    		dialog.show();
		}
    }
    
    /**
     * Loads the book's order screen cover into the hardcover and softcover images.
     */
    private void updateBookPreviewImages(){
    	// Needs a book with at least one page and a created view. Otherwise the images are left
    	// untouched.
    	if (mBook != null && mBook.getPageCount() > 0 && mRootView != null) {
    		ImageView hardcoverImage = (ImageView) mRootView.findViewById(R.id.hardcover_image);
    		ImageView softcoverImage = (ImageView) mRootView.findViewById(R.id.softcover_image);
    		String previewUrl = BookBusiness.getCoverOfBookOnOrderScreen(mBook);
    		if (!TextUtils.isEmpty(previewUrl)) {
    			// The same cover URL fills both option images.
    			ImageLoader.getInstance().displayImage(previewUrl, hardcoverImage);
    			ImageLoader.getInstance().displayImage(previewUrl, softcoverImage);
    		}
    	}
    }
    
    private void updatePriceUi(){
    	if (mBookPriceList != null) {
    		// runOnUiThread runs the update at once when already on the UI thread and posts it
    		// otherwise, so callers on other threads still update views safely.
    		getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mIsHardcover) {
		    			updatePriceUiForHardcover();
		    		}else {
		    			updatePriceUiForSoftcover();
		    		}
				}
			});
    		
		}
    }
    
    private void updatePriceUi(BookPrice price){
    	// Both radio labels and both product descriptions read the hardcover and softcover prices,
    	// so both must be non-null whichever option is selected.
    	mHardcoverRadio.setText(getString(R.string.book_order_hardcover_label, mHardcoverPrice.getBasePrice()));
    	mSoftcoverRadio.setText(getString(R.string.book_order_softcover_label, mSoftcoverPrice.getBasePrice()));
    	TextView basePrice = (TextView) mRootView.findViewById(R.id.book_price_label);
    	basePrice.setText(getString(R.string.book_price, price.getBasePrice()));
    	TextView extraPages = (TextView) mRootView.findViewById(R.id.extra_pages_label);
    	extraPages.setText(getString(R.string.extra_pages, price.getExtraPageCount()));
    	TextView extraPagesPrice = (TextView) mRootView.findViewById(R.id.extra_pages_price_label);
    	extraPagesPrice.setText(getString(R.string.book_price, price.getExtraPagesPrice()));
    	TextView subtotalPrice = (TextView) mRootView.findViewById(R.id.subtotal_price_label);
    	// The subtotal is base price plus extra-pages price. For example, a base of 20 and extra
    	// pages of 5 shows 25.
    	subtotalPrice.setText(getString(R.string.book_price, (price.getBasePrice() + price.getExtraPagesPrice())));
    	
    	//update the product details
    	TextView hardcoverDescription = (TextView) mRootView.findViewById(R.id.hardcover_product_description);
    	hardcoverDescription.setText(getString(R.string.hardcover_product_description, mHardcoverPrice.getBasePrice(), mHardcoverPrice.getSingleExtraPagePrice()));
    	TextView softcoverDescription = (TextView) mRootView.findViewById(R.id.softcover_product_description);
    	softcoverDescription.setText(getString(R.string.softcover_product_description, mSoftcoverPrice.getBasePrice(), mSoftcoverPrice.getSingleExtraPagePrice()));
    }
    
    private void updatePriceUiForHardcover(){
    	// Only the description label differs between the two options; the shared price layout is
    	// filled by updatePriceUi(BookPrice).
    	TextView description = (TextView) mRootView.findViewById(R.id.book_description_label);
    	description.setText(getString(R.string.hardcover_description_label));
    	updatePriceUi(this.mHardcoverPrice);
    }
    
    private void updatePriceUiForSoftcover(){
    	TextView description = (TextView) mRootView.findViewById(R.id.book_description_label);
    	description.setText(getString(R.string.softcover_description_label));
    	updatePriceUi(this.mSoftcoverPrice);
    }
    
    private void updateRadioButtons(){
    	// Only reached after onCreateView, so listeners are attached. A checked state that changes
    	// here runs onCheckedChanged, which reapplies the spine text and prices.
    	getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mHardcoverRadio.setChecked(mIsHardcover);
				mSoftcoverRadio.setChecked(!mIsHardcover);
			}
		});
    }
}
