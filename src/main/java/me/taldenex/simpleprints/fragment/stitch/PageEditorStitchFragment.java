/*
 * Edits a square print page made of up to four photo slots, and renders the finished page into a
 * 2500x2500 bitmap saved as a new Image. Slot i pairs the ComponentImage in mAddedImages[i] with
 * the view at mImageViews.get(i) and the background at mBackgroundLayouts.get(i). Slot changes
 * (pick, swap by drag, rotate, remove) go through loadImage, which starts an asynchronous
 * ImageLoader load that updates mIsLoadingComplete. DisplayImageTask then shows a loading dialog,
 * polls those flags and reapplies saved zoom and pivot. The picker activities return through
 * onActivityResult with request codes 1050 and 10040, both handled by displayChosenImage.
 */
package me.taldenex.simpleprints.fragment.stitch;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnDragListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnMenuItemClickListener;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.stripe.android.compat.AsyncTask;

import java.io.File;
import java.util.ArrayList;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.AlbumsActivity;
import me.taldenex.simpleprints.activity.SelectOneImageFromBookActivity;
import me.taldenex.simpleprints.activity.base.BaseActivity;
import me.taldenex.simpleprints.business.PageEditorBusiness;
import me.taldenex.simpleprints.database.table.ComponentImage;
import me.taldenex.simpleprints.database.table.Image;
import me.taldenex.simpleprints.database.table.Image.Type;
import me.taldenex.simpleprints.database.table.LocalImage;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.database.table.Page.Style;
import me.taldenex.simpleprints.util.FileUtil;
import me.taldenex.simpleprints.util.ImageLoaderUtil;
import me.taldenex.simpleprints.util.ImageUtil;
import me.taldenex.simpleprints.util.ImageViewUtil;
import me.taldenex.simpleprints.widget.MyDragShadowBuilder;
import me.taldenex.simpleprints.widget.SquareLinearLayout;
import me.taldenex.simpleprints.widget.TouchImageView;

public abstract class PageEditorStitchFragment extends Fragment {

	private static final String TAG = PageEditorStitchFragment.class.getSimpleName();

	/**
	 * Sizes the per-slot arrays, so valid slot indices are 0 to 3; a position of 4 or more throws
	 * when stored.
	 */
	protected static final int MAX_IMAGES = 4;

	/**
	 * drawAddedImages runs in onCreateView only when this is set, so setPage has to come before
	 * the view is created for stored images to show.
	 */
	protected Page mPage;

	protected boolean isSmallPreview = false;

	/**
	 * Indexed by slot; a null entry is an empty slot. It may hold more entries than there are
	 * views, and most loops bound themselves by mImageViews.size().
	 */
	protected ComponentImage[] mAddedImages = new ComponentImage[MAX_IMAGES];

	/**
	 * Last slot whose background received ACTION_DRAG_ENTERED during the current drag.
	 */
	protected int mDropPosition;

	/**
	 * Slot whose image view was long-pressed to start the current drag.
	 */
	protected int mStartDragPosition;

	protected DisplayImageTask mDisplayImageTask;

	/**
	 * One view per slot used by the layout; its size is the slot count and picks the single-slot
	 * or multi-slot branches below.
	 */
	protected ArrayList<TouchImageView> mImageViews;

	/**
	 * Its width is the base for scaling view coordinates up to the 2500-pixel output.
	 */
	protected SquareLinearLayout mImageLayout;

	protected ArrayList<LinearLayout> mBackgroundLayouts;

	/**
	 * Set false when a load starts and true when it completes or fails; a cancelled load leaves it
	 * unchanged, and slots that are never loaded stay false.
	 */
	protected boolean[] mIsLoadingComplete = new boolean[MAX_IMAGES];

	protected boolean mIsEnable = true;

	/**
	 * Raised whenever a swap starts from slot 0, even if no image actually moves; cleared only
	 * through setChangedBaseUrlImage.
	 */
	protected boolean mIsChangedBaseUrlImage = false;

	protected int mCurrentRotation = 0;

	public abstract Style getStyle();

	public abstract String getCropRect();

	protected abstract void setComponentView(View componentView);

	/**
	 * Called from drawComponentViews, the first step of onCreateView.
	 */
	protected abstract void setPaddingOfPreviewFrame();

	public void setPage(Page page) {
		mPage = page;
	}

	public PageEditorStitchFragment() {
		this.setHasOptionsMenu(true);
	}

	/**
	 * The order matters: setAllListener and drawAddedImages both index mImageViews, so the views
	 * list must exist by then. setEnable runs last so listeners and images are in place first. The
	 * returned view is whatever the superclass gives.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		drawComponentViews();
		setAllListener();
		if (mPage != null) {
			drawAddedImages();
		}
		setEnable();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Polling condition of DisplayImageTask: empty slots are ignored, so for slots 0 and 2 filled,
	 * slot 1 empty and flags [true, false, true] the result is true.
	 */
	public boolean isLoadedAllComponentImages() {
		for (int i = 0; i < mImageViews.size(); i++) {
			if (mAddedImages[i] != null && !mIsLoadingComplete[i]) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Stricter than isLoadedAllComponentImages: every slot's flag must be true, including empty
	 * slots whose flag loadImage never sets.
	 */
	public boolean isLoadingComplete() {
		for (int i = 0; i < mImageViews.size(); i++) {
			if (!mIsLoadingComplete[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True only when each slot that has a view holds an image with a non-empty display link.
	 */
	public boolean isLoadAllImageView() {
		for (int i = 0; i < mImageViews.size(); i++) {
			if (mAddedImages[i] == null || TextUtils.isEmpty(mAddedImages[i].getDisplayImageLink())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True only for a single-slot full-page layout whose unrotated image has the same local URL as
	 * the page's original. Any exception, such as an empty slot 0 or a null original URL, falls
	 * through to false.
	 */
	public boolean isNotChangedImage() {
		try {
			if (mImageViews != null && mImageViews.size() <= 1) {
				if (mAddedImages[0].getOrientation() == 0 && getStyle() == Page.Style.FULL_PAGE) {
					String originalUrl = mPage.getOriginalLocalUrl();
					String newUrl = mAddedImages[0].getLocalUrl();
					if (originalUrl.equals(newUrl)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "isNotChangedImage", e);
		}

		return false;
	}

	/**
	 * An empty slot or blank link clears the view's drawable and leaves the slot's flag untouched.
	 */
	protected void loadImage(int position) {
		ComponentImage image = mAddedImages[position];
		TouchImageView imageView = mImageViews.get(position);
		if (image == null || TextUtils.isEmpty(image.getDisplayImageLink())) {
			imageView.setImageDrawable(null);
		} else {
			loadImageWithExistUrl(position);
		}
	}

	/**
	 * The memory-cache entry is evicted first, so the link is decoded again instead of reusing the
	 * bitmap cached for it.
	 */
	private void loadImageWithExistUrl(final int position) {
		final ComponentImage image = mAddedImages[position];

		final TouchImageView imageView = mImageViews.get(position);

		MemoryCacheUtils.removeFromCache(image.getDisplayImageLink(), ImageLoader.getInstance().getMemoryCache());

		ImageLoader.getInstance().displayImage(image.getDisplayImageLink(), imageView, ImageLoaderUtil.getDisplayOptionsOfPageEditorWithFullScale(), new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				mIsLoadingComplete[position] = false;
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				Log.e(TAG, imageUri + ":" + failReason.toString());
				// A failed load still counts as finished, so the polling task can end.
				mIsLoadingComplete[position] = true;
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// A nonzero orientation replaces the bitmap the loader set with a rotated copy
				// shown with CENTER_CROP.
				if (image.getOrientation() != 0) {
					Bitmap tmpBitmap = ImageUtil.rotateBitmap(loadedImage, image.getOrientation());
					imageView.setScaleType(ScaleType.CENTER_CROP);
					imageView.setImageBitmap(tmpBitmap);
				}

				mIsLoadingComplete[position] = true;

				imageView.setBackgroundColor(Color.WHITE);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				Log.e(TAG, imageUri + ":cancelled");
			}
		});
	}

	/**
	 * Saved zoom is restored only when the image was last saved for this same slot. changeImages
	 * does not update an image's position, so an image swapped from slot 1 into slot 3 keeps
	 * position 1 and gets resetZoom here.
	 */
	private void onLoadingImageComplete(final int position) {
		try {
			ComponentImage image = mAddedImages[position];
			if (image != null) {
				TouchImageView imageView = mImageViews.get(position);
				imageView.setVisibility(View.VISIBLE);
				if (image.getZoomFactor() > 0 && image.getPosition() == position) {
					imageView.setZoom(image.getZoomFactor(), image.getPivotX(), image.getPivotY());
				} else {
					imageView.resetZoom();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "onLoadingImageComplete", e);
		}
	}

	/**
	 * For the single-slot layout there are three cases: a saved zoom is reapplied; with no crop
	 * rect the zoom resets. With a crop rect but no zoom, the pivot is derived from the page's
	 * original size and that rect, stored on the image with zoom 1 and applied.
	 */
	private void onLoadingImageForFirstStitchComplete() {
		try {
			ComponentImage image = mAddedImages[0];
			if (image != null) {
				TouchImageView imageView = mImageViews.get(0);
				Log.i(TAG, image.toString());
				imageView.setVisibility(View.VISIBLE);
				if (image.getZoomFactor() > 0) {
					imageView.setZoom(image.getZoomFactor(), image.getPivotX(), image.getPivotY());
				} else if (TextUtils.isEmpty(image.getCropRect())) {
					imageView.resetZoom();
				} else {
					image.setZoomFactor(1f);
					image.setPivotX(ImageViewUtil.getPivotX(mPage.getOriginalWidth(), image.getCropRect()));
					image.setPivotY(ImageViewUtil.getPivotY(mPage.getOriginalHeight(), image.getCropRect()));
					imageView.setZoom(image.getZoomFactor(), image.getPivotX(), image.getPivotY());
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "onLoadingImageForFirstStitchComplete", e);
		}
	}

	/**
	 * The previous task is cancelled first so only one task polls and applies zoom at a time.
	 */
	protected void runDisplayImageTask() {
		try {
			stopDisplayTask();
			mDisplayImageTask = new DisplayImageTask();
			mDisplayImageTask.execute();
		} catch (Exception e) {
			Log.e(TAG, "runDisplayImageTask", e);
		}
	}

	public void setIsSmallPreview(boolean isSmallPreview) {
		this.isSmallPreview = isSmallPreview;
	}

	public void stopDisplayTask() {
		try {
			if (mDisplayImageTask != null) {
				mDisplayImageTask.cancel(true);
			}
		} catch (Exception e) {
			Log.e(TAG, "stopDisplayTask", e);
		}
	}

	/**
	 * A negative position, such as the -1 default of a missing extra, is ignored. A new
	 * ComponentImage replaces any previous occupant and carries the slot as its position.
	 */
	protected void addImageUrlToList(String imageUrl, int orientation, int position) {
		if (mAddedImages == null) {
			mAddedImages = new ComponentImage[MAX_IMAGES];
		}
		if (position >= 0) {
			ComponentImage componentImage = new ComponentImage(imageUrl, orientation);
			componentImage.setPosition(position);
			mAddedImages[position] = componentImage;
		}
	}

	/**
	 * Swaps only when the source slot holds an image with a link. With slot 0 = A and slot 2
	 * empty, changeImages(0, 2) leaves slot 2 = A and slot 0 empty. With an empty source nothing
	 * moves, but both slots are still reloaded and the display task restarts.
	 */
	protected void changeImages(int startPosition, int endPosition) {
		try {
			if (startPosition == 0) {
				mIsChangedBaseUrlImage = true;
			}

			ComponentImage tmpImage = mAddedImages[endPosition];
			if (mAddedImages[startPosition] != null && !TextUtils.isEmpty(mAddedImages[startPosition].getDisplayImageLink())) {
				mAddedImages[endPosition] = mAddedImages[startPosition];
				mAddedImages[startPosition] = tmpImage;
			}
			loadImage(startPosition);
			loadImage(endPosition);

			runDisplayImageTask();
		} catch (Exception e) {
			Log.e(TAG, "changeImages", e);
		}
	}

	/**
	 * Each slot's visible region of its bitmap, from getCropRectFromImageView, is drawn into that
	 * slot's background rectangle scaled onto a white 2500x2500 RGB_565 canvas.
	 */
	protected Bitmap createBitmapOfPage() {
		Bitmap resultBitmap = Bitmap.createBitmap(2500, 2500, Config.RGB_565);
		resultBitmap.eraseColor(Color.WHITE);
		Canvas canvas = new Canvas(resultBitmap);
		for (int i = 0; i < mImageViews.size(); i++) {
			TouchImageView currentImageView = mImageViews.get(i);
			if (currentImageView != null) {
				Rect cropRect = getCropRectFromImageView(currentImageView);
				Rect destinatonSize = getDestinationSizeAtPosition(i);
				Bitmap copiedBmp = ((BitmapDrawable) currentImageView.getDrawable()).getBitmap();
				canvas.drawBitmap(copiedBmp, cropRect, destinatonSize, null);
			}
		}
		return resultBitmap;
	}

	/**
	 * The crop rect spans the whole bitmap: width and height 2500 give "0,0,2500,2500" and size
	 * "2500,2500". The absolute, full and compressing links all point to the same file, while the
	 * display link is the content URI.
	 */
	protected Image createImage(String imageName, String absolutePath, String uriString, int width, int height) {
		String cropRectString = String.format("0,0,%d,%d", width, height);
		String sizeString = String.format("%d,%d", width, height);
		Image image = new Image();
		image.setType(Type.CAMERA);
		image.setName(imageName);
		image.setCropRect(cropRectString);
		image.setOriginalSize(sizeString);
		image.setUploadedSize(sizeString);
		image.setAbsolutePath(absolutePath);
		image.setFullLink(absolutePath);
		image.setCompressingLink(absolutePath);
		image.setDisplayLink(uriString);
		return image;
	}

	/**
	 * Renders the page, names the file from the page id, writes it and wraps it with its content
	 * URI. Any exception in these steps is logged and the result is null.
	 */
	public Image createNewImageOfPage() {
		Image image = null;
		try {
			Bitmap resultBitmap = createBitmapOfPage();
			String imageName = PageEditorBusiness.getGeneratedFileName(mPage.getId());
			File imageFile = FileUtil.writeBitmapToFile(resultBitmap, imageName);
			String uriString = FileUtil.getImageContentUriString(getActivity(), imageFile);
			image = createImage(imageName, imageFile.getAbsolutePath(), uriString, resultBitmap.getWidth(), resultBitmap.getHeight());
		} catch (Exception e) {
			Log.e(TAG, "createNewImageOfPage", e);
		}
		return image;
	}

	/**
	 * The bounds check drops positions outside the views list, including the -1 default from
	 * displayChosenImage.
	 */
	private void displayImage(int position) {
		try {
			if (position >= 0 && mImageViews.size() > position) {
				loadImage(position);
				runDisplayImageTask();
			}
		} catch (Exception e) {
			Log.e(TAG, "displayImage", e);
		}
	}

	/**
	 * Reads the keys that the startToSelect methods send or that their activities return. The
	 * returned style replaces the page's style before the chosen image goes into its slot.
	 */
	protected void displayChosenImage(Intent data) {
		try {
			LocalImage localImage = (LocalImage) data.getSerializableExtra("selected_local_image");
			int position = data.getIntExtra("selected_position", -1);
			Style style = (Style) data.getSerializableExtra("page_style");
			mPage.setStyle(style);
			addImageUrlToList(localImage.getImageUrl(), localImage.getOrientation(), position);
			displayImage(position);
		} catch (Exception e) {
			Log.e(TAG, "displayChosenImage", e);
		}
	}

	protected void drawComponentViews() {
		setPaddingOfPreviewFrame();
	}

	/**
	 * Only slots that have both an image and a view are loaded, then a single display task waits
	 * for all of them.
	 */
	protected void drawAddedImages() {
		try {
			if (mAddedImages != null) {
				for (int i = 0; i < mAddedImages.length; i++) {
					if (mImageViews.size() > i && mAddedImages[i] != null) {
						loadImage(i);
					}
				}
				runDisplayImageTask();
			}
		} catch (Exception e) {
			Log.e(TAG, "drawAddedImages", e);
		}
	}

	/**
	 * Slots with a view get their crop rect refreshed from it; images stored beyond the view count
	 * are returned unchanged.
	 */
	public ArrayList<ComponentImage> getAddedImages() {
		ArrayList<ComponentImage> images = new ArrayList<ComponentImage>();
		for (int i = 0; i < mAddedImages.length; i++) {
			ComponentImage image = mAddedImages[i];
			if (image != null) {
				if (i < mImageViews.size()) image.setCropRect(ImageViewUtil.getCropRect(mImageViews.get(i)));
				images.add(image);
			}
		}
		return images;
	}

	/**
	 * Writes each view's current crop rect, scroll position (as pivot), zoom and slot index into
	 * the stored images themselves, then returns them. The picker intents send these, and
	 * onLoadingImageComplete later matches on the position set here.
	 */
	public ArrayList<ComponentImage> getComponentImages() {
		ArrayList<ComponentImage> images = new ArrayList<ComponentImage>();
		int length = mImageViews.size();
		for (int i = 0; i < length; i++) {
			ComponentImage image = mAddedImages[i];
			if (image != null) {
				image.setCropRect(ImageViewUtil.getCropRect(mImageViews.get(i)));
				image.setPivotX(mImageViews.get(i).getScrollPosition().x);
				image.setPivotY(mImageViews.get(i).getScrollPosition().y);
				image.setZoomFactor(mImageViews.get(i).getCurrentZoom());
				image.setOrientation(mAddedImages[i].getOrientation());
				image.setPosition(i);
				images.add(image);
			}
		}
		return images;
	}

	/**
	 * Copies the first view's zoom and scroll position into the given image, which matches the
	 * single-slot layout.
	 */
	public void updateComponentImage(ComponentImage componentImage) {
		componentImage.setZoomFactor(mImageViews.get(0).getCurrentZoom());
		componentImage.setPivotX(mImageViews.get(0).getScrollPosition().x);
		componentImage.setPivotY(mImageViews.get(0).getScrollPosition().y);
	}

	/**
	 * The view's float rectangle is truncated to whole pixels; any exception leaves the result
	 * null.
	 */
	protected Rect getCropRectFromImageView(TouchImageView imageView) {
		Rect bitmapRect = null;
		try {
			RectF rect = imageView.getRect();
			bitmapRect = new Rect((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
		} catch (Exception e) {
			Log.e(TAG, "getCropBitmapFromImageView", e);
		}

		return bitmapRect;
	}

	protected Rect getDestinationSizeAtPosition(int position) {
		return getDestinationSizeAtPosition(position, false);
	}

	/**
	 * Scale is 2500 divided by the layout width. For width 1000 the factor is 2.5, so a background
	 * at (500, 0, 1000, 500) maps to (1250, 0, 2500, 1250). In preview mode the parent's offset is
	 * added first, because getLeft and getTop are relative to the parent.
	 */
	protected Rect getDestinationSizeAtPosition(int position, boolean isPreview) {
		Rect rect = null;
		try {
			LinearLayout layout = mBackgroundLayouts.get(position);
			float ratioW = 2500.0F / mImageLayout.getWidth();
			int left = layout.getLeft();
			int top = layout.getTop();
			int right = layout.getRight();
			int bottom = layout.getBottom();
			if (isPreview) {
				View parentView = (View) layout.getParent();
				left += parentView.getLeft();
				top += parentView.getTop();
				right += parentView.getLeft();
				bottom += parentView.getTop();
			}
			rect = new Rect((int) (left * ratioW), (int) (top * ratioW), (int) (right * ratioW), (int) (bottom * ratioW));
		} catch (Exception e) {
			Log.e(TAG, "getPositionOfImageView", e);
		}
		return rect;
	}

	public boolean isChangedBaseUrlImage() {
		return mIsChangedBaseUrlImage;
	}

	public void setChangedBaseUrlImage(boolean isChangedBaseUrlImage) {
		this.mIsChangedBaseUrlImage = isChangedBaseUrlImage;
	}

	/**
	 * Clears the view through ImageViewUtil and empties the slot; that slot's loading flag keeps
	 * its last value.
	 */
	protected void removePhoto(int position) {
		try {
			if (mImageViews.size() > position) {
				ImageViewUtil.removePhoto(mImageViews.get(position));
				mAddedImages[position] = null;
			}
		} catch (Exception e) {
			Log.e(TAG, "removePhoto", e);
		}
	}

	/**
	 * Applies the stored flag to every image view and background. setEnable(boolean) only stores
	 * it, so a change shows on the next call here, such as the one in onCreateView.
	 */
	protected void setEnable() {
		if (mImageViews != null && mImageViews.size() > 0) {
			for (TouchImageView imageView : mImageViews) {
				imageView.setEnabled(mIsEnable);
			}
		}

		if (mBackgroundLayouts != null && mBackgroundLayouts.size() > 0) {
			for (LinearLayout linearLayout : mBackgroundLayouts) {
				linearLayout.setEnabled(mIsEnable);
			}
		}
	}

	public void setEnable(boolean isEnable) {
		mIsEnable = isEnable;
	}

	/**
	 * The source view is hidden while dragging and made visible again by onLoadingImageComplete
	 * once a display task finishes for an occupied slot. The clip carries the slot index as plain
	 * text, and the view is passed as local state.
	 */
	protected void startDragging(int position) {
		try {
			mStartDragPosition = position;

			TouchImageView item = mImageViews.get(position);

			item.setVisibility(View.INVISIBLE);

			ClipData.Item clip_item = new ClipData.Item(String.valueOf(position));
			String[] mimetype = { ClipDescription.MIMETYPE_TEXT_PLAIN };
			ClipData dragData = new ClipData(Integer.toString(position), mimetype, clip_item);
			View.DragShadowBuilder shadowBuilder = new MyDragShadowBuilder(item);
			item.startDrag(dragData, shadowBuilder, item, 0);
		} catch (Exception e) {
			Log.e(TAG, "dragAndDropImageView", e);
		}
	}

	/**
	 * The crop rect is recomputed from the old and the new rotation using the view's size. The
	 * reload then rotates the bitmap in onLoadingComplete. The slot must be occupied, which holds
	 * when this is reached from the image view's popup menu.
	 */
	protected void rotatePhoto(int position) {
		int currentRotation = mAddedImages[position].getOrientation();
		int currentNewRotation = ImageViewUtil.getNewRotation(currentRotation);
		mAddedImages[position].setOrientation(currentNewRotation);
		mAddedImages[position].setCropRect(ImageViewUtil.getCropRect(mImageViews.get(position), currentRotation, currentNewRotation, mImageViews.get(position).getWidth(), mImageViews.get(position).getHeight()));
		loadImage(position);
	}

	/**
	 * Each image goes to the slot named by its own position; if two share a position, the later
	 * one in the list wins.
	 */
	public void addComponentImages(ArrayList<ComponentImage> images) {
		if (images != null && images.size() > 0) {
			for (int i = 0; i < images.size(); i++) {
				mAddedImages[images.get(i).getPosition()] = images.get(i);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results other than RESULT_OK are ignored. 1050 and 10040 are the request codes used by
		// the gallery and book pickers below.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1050:
				try {
					displayChosenImage(data);
				} catch (Exception e) {
					Log.e(TAG, "onActivityResult", e);
				}
				break;
			case 10040:
				try {
					displayChosenImage(data);
				} catch (Exception e) {
					Log.e(TAG, "onActivityResult", e);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Every listening background receives ACTION_DRAG_ENDED, so comparing against mDropPosition
	 * makes only the last-entered slot perform the swap. A drag from slot 1 that enters 0 and then
	 * 3 swaps slots 1 and 3 once. Returning true keeps this view receiving the drag's later
	 * events.
	 */
	private boolean onDragImage(int viewPosition, DragEvent event) {

		switch (event.getAction()) {
		case (DragEvent.ACTION_DRAG_ENTERED):
			mDropPosition = viewPosition;
			break;

		case (DragEvent.ACTION_DRAG_ENDED):
			if (viewPosition == mDropPosition) {
				changeImages(mStartDragPosition, mDropPosition);
			}
			break;
		}
		return true;
	}

	protected void setAllListener() {
		setBackgroundListeners();
		setImageListeners();
	}

	private void setBackgroundClick(final int position) {
		try {
			LinearLayout backgroundLayout = mBackgroundLayouts.get(position);

			backgroundLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showChoicesOfEmptyImage(position);
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "setBackgroundClick", e);
		}
	}

	private void setBackgroundDrag(final int position) {
		try {
			LinearLayout backgroundLayout = mBackgroundLayouts.get(position);

			backgroundLayout.setOnDragListener(new OnDragListener() {
				@Override
				public boolean onDrag(View v, DragEvent event) {
					return onDragImage(position, event);
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "setBackgroundDrag", e);
		}
	}

	private void setBackgroundListeners() {
		// A single-background layout gets no click or drag listeners, so an empty slot there
		// offers no menu here.
		if (mBackgroundLayouts != null && mBackgroundLayouts.size() > 1) {
			for (int i = 0; i < mBackgroundLayouts.size(); i++) {
				setBackgroundClick(i);
				setBackgroundDrag(i);
			}
		}
	}

	private void setImageViewClick(final int position) {
		try {
			TouchImageView imageView = mImageViews.get(position);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showChoicesOfExistImage(position);
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "setImageViewClick", e);
		}
	}

	private void setImageViewLongClick(final int position) {
		try {
			// Dragging is only set up when there is more than one slot to swap with.
			if (mImageViews != null && mImageViews.size() > 1) {
				final TouchImageView imageView = mImageViews.get(position);
				imageView.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						startDragging(position);
						return false;
					}
				});
			}
		} catch (Exception e) {
			Log.e(TAG, "setImageViewLongClick", e);
		}
	}

	private void setImageListeners() {
		for (int i = 0; i < mImageViews.size(); i++) {
			setImageViewClick(i);
			setImageViewLongClick(i);
		}
	}

	/**
	 * Shows the activity's loading dialog, waits off the main thread for the loads, then applies
	 * zoom on the main thread and hides the dialog.
	 */
	private class DisplayImageTask extends AsyncTask<Void, Void, Void> {

		private static final int SLEEP_TIME = 100;

		@Override
		protected void onPreExecute() {
			BaseActivity baseActivity = (BaseActivity) getActivity();
			baseActivity.showLoadingDialog(baseActivity);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Poll until every added image has finished loading
			try {
				// do-while sleeps at least 100 ms even when everything is already loaded; empty
				// slots never hold it up.
				do {
					Thread.sleep(SLEEP_TIME);
				} while (!isLoadedAllComponentImages());
			} catch (Exception e) {
				Log.e(TAG, "doInBackground", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			BaseActivity baseActivity = (BaseActivity) getActivity();
			// Layouts with several slots restore each slot's zoom; a single-slot layout uses the
			// crop-rect-aware path.
			if (mImageViews.size() > 1) {
				for (int i = 0; i < mImageViews.size(); i++) {
					onLoadingImageComplete(i);
				}
			} else {
				onLoadingImageForFirstStitchComplete();
			}
			baseActivity.hideLoadingDialog();
		}
	}

	/**
	 * The menu is anchored to the empty slot's background. Adding a new photo opens the gallery
	 * (1050), reusing one opens the book picker (10040), and cancel consumes the click.
	 */
	private void showChoicesOfEmptyImage(final int position) {
		PopupMenu popup = new PopupMenu(getActivity(), mBackgroundLayouts.get(position));
		popup.inflate(R.menu.empty_image);
		popup.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.empty_image_add_a_new_photo:
					startToSelectOneImageFromGallery(mPage, position, getStyle());
					break;
				case R.id.empty_image_use_a_photo_you_have_added:
					startToSelectOneImageFromBook(mPage, position, getStyle());
					break;
				case R.id.empty_image_cancel:
					break;
				default:
					return false;
				}
				return true;
			}

		});
		popup.show();
	}

	/**
	 * The menu is anchored to the slot's image view and offers remove, rotate or cancel; ids
	 * outside the menu return false.
	 */
	private void showChoicesOfExistImage(final int position) {
		PopupMenu popup = new PopupMenu(getActivity(), mImageViews.get(position));
		popup.inflate(R.menu.display_image);
		popup.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.display_image_remove_photo:
					removePhoto(position);
					break;
				case R.id.display_image_rotate_photo:
					rotatePhoto(position);
					break;
				case R.id.display_image_cancel:
					break;
				default:
					return false;
				}
				return true;
			}
		});
		popup.show();
	}

	/**
	 * getComponentImages first saves every slot's current view state into the images it sends.
	 * displayChosenImage reads "selected_position" and "page_style" back from the result.
	 */
	public void startToSelectOneImageFromBook(Page page, int position, Style style) {
		Intent intent = new Intent(getActivity(), SelectOneImageFromBookActivity.class);
		intent.putExtra("selected_position", position);
		intent.putExtra("page", page);
		intent.putExtra("page_style", style);
		intent.putExtra("component_images", getComponentImages());
		startActivityForResult(intent, 10040);
	}

	/**
	 * Same extras as the book picker plus "is_editing_image"; the result arrives under request
	 * code 1050.
	 */
	public void startToSelectOneImageFromGallery(Page page, int position, Style style) {
		Intent intent = new Intent(getActivity(), AlbumsActivity.class);
		intent.putExtra("selected_position", position);
		intent.putExtra("page", page);
		intent.putExtra("page_style", style);
		intent.putExtra("is_editing_image", true);
		intent.putExtra("component_images", getComponentImages());
		startActivityForResult(intent, 1050);
	}
}
