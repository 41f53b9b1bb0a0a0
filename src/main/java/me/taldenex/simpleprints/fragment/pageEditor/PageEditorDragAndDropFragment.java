/*
 * Adds drag and drop on top of the stitched collage views inherited from PageEditorStitchFragment.
 * Two kinds of drop arrive at the background layouts: an image moved inside the collage, started
 * by a long press, which swaps two slots of addedImages; and a page or image URL dragged in from
 * elsewhere, which fills a free slot or, when no visible slot is free, posts a ChangePageTypeData
 * so the layout grows. The inherited droppedPosition and startDragPosition fields carry state
 * between drag events: startDragPosition is set when a drag starts and reset to -1 once the swap
 * is done.
 */
package me.taldenex.simpleprints.fragment.pageEditor;

import android.content.ClipData;
import android.content.ClipDescription;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.base.BaseActivity;
import me.taldenex.simpleprints.bus.SimplePrintsBus;
import me.taldenex.simpleprints.bus.data.ChangePageTypeData;
import me.taldenex.simpleprints.bus.data.DropTopBarPageToCollage;
import me.taldenex.simpleprints.bus.data.DropTopBarUrlToCollage;
import me.taldenex.simpleprints.business.PageBusiness;
import me.taldenex.simpleprints.business.PageEditorBusiness;
import me.taldenex.simpleprints.database.table.ComponentImage;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.listener.CheckCurrentFragmentAtPageEditorListener;
import me.taldenex.simpleprints.registry.ServiceRegistry;
import me.taldenex.simpleprints.widget.MyDragShadowBuilder;
import me.taldenex.simpleprints.widget.TouchImageView;

public abstract class PageEditorDragAndDropFragment extends PageEditorStitchFragment {
    private static final String TAG = PageEditorDragAndDropFragment.class.getSimpleName();

    /**
     * Must be set before a long press occurs, since the long-click handler calls it without a null
     * check.
     */
    protected CheckCurrentFragmentAtPageEditorListener listener;

    /**
     * Listeners are attached after super.onCreateView returns, over whatever backgroundLayouts and
     * imageViews hold at that point.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        setDragAndDropListeners();
        setImageViewLongClickListeners();
        setImageViewTouchListeners();

        return view;
    }

    private void setDragAndDropListeners() {
        for (int i = 0; i < backgroundLayouts.size(); i++) {
            setDragAndDropListenerAtPosition(i);
        }
    }

    private void setImageViewLongClickListeners() {
        for(int i = 0; i < imageViews.size(); i++) {
            setImageViewLongClickAtPosition(i);
        }
    }

    private void setImageViewTouchListeners() {
        for(int i = 0; i < imageViews.size(); i++) {
            setImageViewTouchAtPosition(i);
        }
    }

    private void setDragAndDropListenerAtPosition(final int position) {
        try {
            backgroundLayouts.get(position).setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View v, DragEvent event) {
                    return onDragImage(position, event);
                }
            });
        } catch (Exception ex) {
            Log.e(TAG, "setDragAndDropListenerAtPosition", ex);
        }
    }

    private void setImageViewLongClickAtPosition(final int position) {
        try {
            // Only pages with more than one image view get a long-click drag, as there is nothing
            // to swap with a single image.
            if (imageViews != null
                    && imageViews.size() > 1) {
                TouchImageView imageView = imageViews.get(position);

                imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        boolean isCurrentFragment = PageEditorDragAndDropFragment.this.listener.isCurrentFragmentAtPageEditor(page);
                        if (isCurrentFragment) {
                            startDragging(position);
                        }
                        // Returning false leaves the long click unconsumed.
                        return false;
                    }
                });
            }
        } catch (Exception ex) {
            Log.e(TAG, "setImageViewLongClickAtPosition", ex);
        }
    }

    /**
     * Marks the page as editing when an image is touched.
     */
    private void setImageViewTouchAtPosition(final int position) {
        try {
            if (imageViews != null
                    && imageViews.size() >= 1) {
                TouchImageView imageView = imageViews.get(position);

                imageView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Only flips the in-memory flag on this Page object; nothing is saved
                        // here.
                        if (page != null
                                && !page.isEditing()) {
                            page.setIsEditing(true);
                        }

                        // Returning false lets the TouchImageView still handle the touch itself.
                        return false;
                    }
                });
            }
        } catch (Exception ex) {
            Log.e(TAG, "setImageViewLongClickAtPosition", ex);
        }
    }

    /**
     * ACTION_DRAG_ENTERED records the hovered slot, ACTION_DROP handles drags from outside the
     * collage, and ACTION_DRAG_ENDED completes an internal move. Always returning true keeps the
     * listener receiving the rest of the drag's events.
     */
    private boolean onDragImage(int position, DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DROP:
                dropAddedImage(event);
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                droppedPosition = position;
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                // A drag that was not accepted by a drop target falls back to its start slot, so
                // the image swaps with itself and is reloaded in place.
                if (!event.getResult()) {
                    droppedPosition = startDragPosition;
                }
                // ACTION_DRAG_ENDED reaches every background layout, so only the one at
                // droppedPosition swaps; changeImages then resets startDragPosition to -1,
                // stopping any further swap. Example: dragging from slot 2 onto slot 0 makes only
                // listener 0 call changeImages(2, 0).
                if (position == droppedPosition && startDragPosition >= 0) {
                    changeImages(startDragPosition, droppedPosition);
                }
                break;
        }
        return true;
    }

    /**
     * Handles a page or an image URL dropped into the editor.
     */
    private void dropAddedImage(DragEvent event) {
        try {
            // The drag payload is the text of the first clip item.
            String dragTag = event.getClipData().getItemAt(0).getText().toString();

            // Text containing the added-page-URL marker is treated as an image URL once that
            // marker is removed.
            if (dragTag.contains(super.getString(R.string.added_page_url))) {
                dropUrlOfImage(dragTag.replace(super.getString(R.string.added_page_url), ""));

            } else {
                String strId = dragTag.replace(super.getString(R.string.added_page), "");
                // Otherwise the added-page marker is removed and the rest must be digits to be
                // read as a page id; anything else is ignored.
                boolean isNumeric = TextUtils.isDigitsOnly(strId);

                if (!isNumeric) {
                    return;
                }

                long id = Long.parseLong(strId);
                Log.e(TAG, "dropAddedImage: " + id);

                // Ids of zero or below are ignored, as is an id with no stored page.
                if (id > 0) {
                    PageBusiness pageBusiness = (PageBusiness) ServiceRegistry.getService(PageBusiness.TAG);
                    Page page = pageBusiness.getPageById(id);

                    if (page != null) {
                        if (isFullFrame()) {
                            // nothing to drop on, frame full -- show alert
                            ((BaseActivity) super.getActivity()).showErrorDialog(
                                    super.getString(R.string.page_editor_frame_in_use_title),
                                    super.getString(R.string.page_editor_frame_in_use_content),
                                    super.getString(R.string.ok),
                                    true);

                        } else {
                            dropAddedImageToCollage(page);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "dropAddedImage", ex);
        }
    }

    private void dropUrlOfImage(String url) {
        if (isFullFrame()) {
            // nothing to drop on, frame full -- show alert
            ((BaseActivity) super.getActivity()).showErrorDialog(
                    super.getString(R.string.page_editor_frame_in_use_title),
                    super.getString(R.string.page_editor_frame_in_use_content),
                    super.getString(R.string.ok),
                    true);
        } else {
            dropUrlToCollage(url);
        }
    }

    private void dropAddedImageToCollage(Page page) {
        // The local copy of the image is preferred, falling back to the page's base URL when it
        // has none.
        String url = page.getLocalUrl();

        Log.e(TAG, "dropAddedImageToCollage: " + url);

        if (TextUtils.isEmpty(url)) {
            url = page.getBaseURL();
        }

        // Uses the hovered slot if it is empty, else the first empty visible slot, else -1.
        int position = getDroppedPositionWhenDroppingAddedImage(droppedPosition);

        addImageUrlToList(url, page.getLocalOrientation(), position); // get local image orientation

        // With -1 the image is stored in the first free slot of the nine-slot array, and the new
        // layout type is derived from the current number of image views.
        if (position < 0) {
            Page.Type changePageType = PageEditorBusiness.getNewTypeWhenDroppingAddedImage(imageViews.size());
            SimplePrintsBus.getBus().post(new ChangePageTypeData(changePageType));
        } else {
            displayImage(position);
        }

        // Announces the dropped page whether it filled a slot or triggered a layout change.
        SimplePrintsBus.getBus().post(new DropTopBarPageToCollage(page));
    }

    private void dropUrlToCollage(String url) {
        Log.e(TAG, "dropUrlToCollage: " + url);

        int position = getDroppedPositionWhenDroppingAddedImage(droppedPosition);
        // Dropped URLs carry no orientation data, so 0 is stored.
        addImageUrlToList(url, 0, position);

        if (position < 0) {
            Page.Type changePageType = PageEditorBusiness.getNewTypeWhenDroppingAddedImage(imageViews.size());
            SimplePrintsBus.getBus().post(new ChangePageTypeData(changePageType));
        } else {
            displayImage(position);
        }

        SimplePrintsBus.getBus().post(new DropTopBarUrlToCollage(url));
    }

    /**
     * Swaps the image entries of the two slots, reloads both and redraws only those slots. Moving
     * slot 0 sets isChangedBaseUrlImage because the first slot's image has changed.
     */
    private void changeImages(int startDragPosition, int droppedPosition) {
        try {
            // the base URL image position changed
            if (startDragPosition == 0) {
                isChangedBaseUrlImage = true;
            }

            ComponentImage tempImage = addedImages[droppedPosition];  // switch images

            // only change position if the dragged image has a link
            if(addedImages[startDragPosition] != null && !TextUtils.isEmpty(addedImages[startDragPosition].getDisplayImageLink())) {
                addedImages[droppedPosition] = addedImages[startDragPosition];
                addedImages[startDragPosition] = tempImage;
            }

            super.loadImage(startDragPosition, addedImages[startDragPosition]);
            super.loadImage(droppedPosition, addedImages[droppedPosition]);

            int[] positionList = new int[] { startDragPosition, droppedPosition };
            runDisplayImageTaskAtFixedPosition(positionList);

            this.startDragPosition = -1;  // Reset startDragPosition to negative to mean nothing, prevent double dragging when dropping outside view
        } catch (Exception ex) {
            Log.e(TAG, "changeImages", ex);
        }
    }

    /**
     * Hides the dragged view and starts a system drag whose clip label is the slot index and whose
     * item text is the change-page marker plus the page id; the view itself is passed as local
     * state.
     */
    protected void startDragging(final int position) {
        try {
            this.startDragPosition = position;

            TouchImageView imageView = imageViews.get(position);
            imageView.setVisibility(View.INVISIBLE);

            String[] mimeTypes = { ClipDescription.MIMETYPE_TEXT_PLAIN };
            ClipData.Item item = new ClipData.Item(super.getString(R.string.change_page) + page.getId());
            ClipData data = new ClipData(Integer.toString(position), mimeTypes, item);

            MyDragShadowBuilder myDragShadowBuilder = new MyDragShadowBuilder(imageView);

            // startDragAndDrop exists from API 24 (N); earlier releases use startDrag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageView.startDragAndDrop(data, myDragShadowBuilder, imageView, 0);
            } else {
                imageView.startDrag(data, myDragShadowBuilder, imageView, 0);
            }

        } catch (Exception ex) {
            Log.e(TAG, "startDragging", ex);
        }
    }

    /**
     * Stops the running display task first so that only one DisplayImageTask draws at a time.
     */
    protected void runDisplayImageTaskAtFixedPosition(int[] positionList) {
        try {
            super.stopDisplayTask();

            displayImageTask = new DisplayImageTask(positionList);
            displayImageTask.execute();
        } catch (Exception ex) {
            Log.e(TAG, "runDisplayImageTaskAtFixedPosition", ex);
        }
    }

    /**
     * Creates the nine-slot array on first use. A non-negative position overwrites that slot; a
     * negative one takes the first null slot.
     */
    protected void addImageUrlToList(String url, int orientation, int position) {
        if (addedImages == null) {
            addedImages = new ComponentImage[9];
        }

        ComponentImage image = new ComponentImage(url, orientation);
        image.setPosition(position); // update full image position before separating out by position

        if(position < 0) {
            // If all nine slots are taken, the image is not stored.
            for (int i = 0; i < 9; i++) {
                if (addedImages[i] == null) {
                    addedImages[i] = image;
                    break;
                }
            }
        } else {
            addedImages[position] = image;
        }
    }

    /**
     * Positions outside the current image views are ignored.
     */
    public void displayImage(int position) {
        try {
            Log.e(TAG, "displayImage: " + position);

            if(position >= 0 && imageViews.size() > position) {
                super.loadImage(position, addedImages[position]);

                int[] positionList = new int[] { position };
                // Unlike runDisplayImageTaskAtFixedPosition, this starts a new task without
                // stopping the current one.
                new DisplayImageTask(positionList).execute();
            }
        } catch (Exception ex) {
            Log.e(TAG, "displayImage", ex);
        }
    }

    public void setListener(CheckCurrentFragmentAtPageEditorListener listener) {
        this.listener = listener;
    }

    /**
     * Example: with three image views holding images in slots 0 and 1, hovering over slot 1
     * returns 2; if all three are filled it returns -1, even if later array slots are free.
     */
    private int getDroppedPositionWhenDroppingAddedImage(int position) {
        int droppedPosition;

        if (addedImages[position] == null) {   // empty frame for dropping
            droppedPosition = position;

        } else {   // get next empty frame (if any) for dropping
            droppedPosition = -1;

            for (int i = 0; i < imageViews.size(); i++) {
                if (addedImages[i] == null) { // get next available image frame
                    droppedPosition = i;
                    break;
                }
            }
        }

        return droppedPosition;
    }

    /**
     * Checks all nine slots of addedImages, not only the visible ones, so the frame counts as full
     * only when every array slot holds an image.
     */
    private boolean isFullFrame() {
        for (ComponentImage image : addedImages) {
            if (image == null) {
                return false;
            }
        }
        return true;
    }
}
