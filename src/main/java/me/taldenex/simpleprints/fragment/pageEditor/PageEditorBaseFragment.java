/*
 * Base page editor that lets the user fill, rotate and remove photos in the collage slots, then
 * renders the page into image files. Clicking an empty slot's background opens AlbumsActivity with
 * request code 1050. The chosen image returns through onActivityResult into displayChosenImage,
 * which stores it in that slot and shows it. Clicking a filled slot opens a remove/rotate menu
 * that edits the shared addedImages array and sets isOtherCollage. Export reads the same slots:
 * createBitmapOfPage draws each filled slot onto a 2500 by 2500 canvas and pads it,
 * createNewImageOfPage saves the result as an Image, and createTemplateMetadata describes the slot
 * geometry as JSON.
 */
package me.taldenex.simpleprints.fragment.pageEditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.AlbumsActivity;
import me.taldenex.simpleprints.bus.SimplePrintsBus;
import me.taldenex.simpleprints.bus.data.RemoveComponentImageOfCollage;
import me.taldenex.simpleprints.business.PageEditorBusiness;
import me.taldenex.simpleprints.database.table.ComponentImage;
import me.taldenex.simpleprints.database.table.Image;
import me.taldenex.simpleprints.database.table.LocalImage;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.util.FileUtil;
import me.taldenex.simpleprints.util.ImageUtil;
import me.taldenex.simpleprints.util.ImageViewUtil;
import me.taldenex.simpleprints.util.PopupUtil;
import me.taldenex.simpleprints.widget.OnSingleClickListener;
import me.taldenex.simpleprints.widget.TouchImageView;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class PageEditorBaseFragment extends PageEditorDragAndDropFragment {

    private static final String TAG = PageEditorBaseFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Listeners are attached only after super.onCreateView has returned the view, because
        // setAllListener walks the backgroundLayouts and imageViews lists.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setAllListener();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1050 must match the request code used in startToSelectOneImageFromGallery. Cancelled
        // results and other request codes are ignored, and a failure while displaying the image is
        // only logged.
        if (resultCode == Activity.RESULT_OK && requestCode == 1050) {
            try {
                displayChosenImage(data);
            } catch (Exception e) {
                Log.e(TAG, "onActivityResult", e);
            }
        }
    }


    protected void setAllListener() {
        setBackgroundListeners();
        setImageListeners();
        super.setCaptionEditTextListener();
    }

    private void setBackgroundListeners() {
        for (int i = 0; i < backgroundLayouts.size(); i++) {
            setBackgroundClick(i);
        }
    }

    // Click vào vùng "Add photo" -> chọn 1 ảnh từ thư viện hoặc máy.
    private void setBackgroundClick(final int position) {
        try {
            // The click is acted on only when the listener reports this page as the current one in
            // the editor, so clicks on any other page do nothing. The captured position is the
            // slot the picked image will fill.
            backgroundLayouts.get(position).setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (listener.isCurrentFragmentAtPageEditor(page)) {
                        startToSelectOneImageFromGallery(page, position, getType());
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "setBackgroundClick", e);
        }
    }

    /**
     * Opens AlbumsActivity to pick one image for the given slot. The extras carry the page, its
     * type and the current slot contents, and the result comes back to onActivityResult under
     * request code 1050.
     */
    public void startToSelectOneImageFromGallery(Page page, int position, Page.Type pageType) {
        Intent intent = new Intent(super.getActivity(), AlbumsActivity.class);
        intent.putExtra("selected_position", position);
        intent.putExtra("is_show_done_button", false);
        intent.putExtra("page", page);
        intent.putExtra("page_type", pageType);
        intent.putExtra("is_editing_image", true);
        // getComponentImages builds an ArrayList, so this cast holds. It also refreshes each
        // image's crop, pivot and zoom from its view before the images are sent.
        intent.putExtra("component_images", (ArrayList<ComponentImage>) getComponentImages());
        super.startActivityForResult(intent, 1050);
    }

    // setup onClick listener for image views.
    private void setImageListeners() {
        for (int i = 0; i < imageViews.size(); i++) {
            setImageViewClick(i);
        }
    }

    private void setImageViewClick(final int position) {
        try {
            imageViews.get(position).setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Same current-page guard as the background click, so taps on a page that is
                    // not current open no menu.
                    if (listener.isCurrentFragmentAtPageEditor(page)) {
                        showChoicesOfExistImage(position);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "setImageViewClick", e);
        }
    }

    // sau khi nhấn vào 1 hình, xuất hiện popup menu để chọn "Xóa ảnh" hoặc "Xoay ảnh".
    private void showChoicesOfExistImage(final int position) {
        // With no attached activity the popup cannot be built, so the click is ignored.
        if (super.getActivity() != null) {
            final PopupMenu popupMenu = new PopupMenu(super.getActivity(), imageViews.get(position));
            popupMenu.inflate(R.menu.display_image);
            PopupUtil.setForceShowIcon(popupMenu);
            popupMenu.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.display_image_remove_photo:
                        removePhoto(position);
                        return true;

                    case R.id.display_image_rotate_photo:
                        rotatePhoto(position);
                        return true;

                    default:
                        return false;
                }
            });
            popupMenu.show();
        }
    }

    protected void removePhoto(int removedPosition) {
        try {
            // Positions past the end of imageViews are ignored.
            if (imageViews.size() > removedPosition) {
                TouchImageView imageView = imageViews.get(removedPosition);
                // notify subscribers with the local url of the removed image,
                // so that this url can be erased from their data and the image can be re-picked.
                ImageViewUtil.removePhoto(imageView);
                // The URL must be read before the slot is cleared, and the event then carries it
                // to subscribers. If the slot is already empty, the exception is caught and logged
                // after the view has been cleared, and no event is posted.
                String localUrl = addedImages[removedPosition].getLocalUrl();
                addedImages[removedPosition] = null;
                SimplePrintsBus.getBus().post(new RemoveComponentImageOfCollage(localUrl));
                isOtherCollage = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "removePhoto", e);
        }
    }

    protected void rotatePhoto(int position) {
        // Order matters here. The new orientation and the crop rectangle read from the current
        // view are stored first, and loadImage then redraws the slot from those values. Each call
        // also lowers the page's rotate angle by 90.
        int orientation = ImageViewUtil.getNewRotation(addedImages[position].getOrientation());
        addedImages[position].setOrientation(orientation);
        addedImages[position].setCropRect(ImageViewUtil.getCropRect(imageViews.get(position), imageViews.get(position).getWidth(), imageViews.get(position).getHeight()));
        super.loadImage(position, addedImages[position]);
        page.setRotateAngle(page.getRotateAngle() - 90);
        isOtherCollage = true;
    }

    public String createPreviewImageOfPage() {
        try {
            long time1 = System.currentTimeMillis();
            // Renders collageLayout as it appears on screen, unlike createNewImageOfPage, which
            // recomposes the page from the source images. A null bitmap means nothing was
            // produced, so null is returned.
            Bitmap bitmap = ImageUtil.createBitmapFromView(collageLayout, 0, 0);
            if (bitmap == null) {
                return null;
            }
            long time2 = System.currentTimeMillis();
            String fileName = PageEditorBusiness.getGeneratedFileName(page.getId());
            File file = FileUtil.writeBitmapToFileWithLowQuality(super.getActivity(), bitmap, fileName);
            long time3 = System.currentTimeMillis();
            String uri = FileUtil.getImageContentUriString(super.getActivity(), file);
            long time4 = System.currentTimeMillis();
            // Logs the time in milliseconds spent rendering, writing the file and resolving the
            // content URI.
            Log.e(TAG, "createPreviewImageOfPage: " + (time2 - time1) + " - " + (time3 - time2) + " - " + (time4 - time3));
            return uri;
        } catch (Exception e) {
            Log.e(TAG, "createPreviewImageOfPage", e);
        }
        return null;
    }

    /**
     * Build the collage template metadata.
     * Data are position(top, left) and size(width, height) of each placed image.
     */
    public JSONObject createTemplateMetadata() {
        try {
            JSONObject metadata = new JSONObject();
            JSONArray specifications = new JSONArray();
            for (int position = 0; position < imageViews.size(); position++) {
                TouchImageView imageView = imageViews.get(position);
                // Empty slots are skipped, so the id and z_index values (both the slot index) can
                // have gaps. For example, filled slots 0 and 2 give ids 0 and 2.
                if (imageView != null && addedImages[position] != null) {
                    Rect destinationRect = super.getTemplateAtPosition(position);
                    JSONObject imageData = new JSONObject();
                    // abs keeps width and height non-negative even if the rectangle's edges are
                    // swapped.
                    int width = Math.abs(destinationRect.right - destinationRect.left);
                    int height = Math.abs(destinationRect.bottom - destinationRect.top);
                    // Position is written as "top, left", while size is written as "width,
                    // height".
                    imageData.put("position", destinationRect.top + ", " + destinationRect.left);
                    imageData.put("size", width + ", " + height);
                    imageData.put("z_index", position);
                    imageData.put("id", position);
                    imageData.put("opaque", false);
                    specifications.put(imageData);
                }
            }

            JSONObject template = new JSONObject();
            template.put("specification", specifications);
            metadata.put("template", template);

            JSONObject collage = new JSONObject();
            // 95 matches the white border that addWhitePaddingToBitmap adds on each side.
            collage.put("border_size", 95);
            collage.put("collage_type", getType().ordinal());
            metadata.put("collage", collage);
            Log.e(TAG, "metadata: " + metadata);
            return metadata;
        } catch(Exception e) {
            Log.e(TAG, "createTemplateMetadata", e);
        }
        return null;
    }

    // Tạo bitmap cho 1 trang -> lưu xuống sdcard thành file ảnh -> lấy uri của ảnh -> tạo Image.
    // Mỗi trang sẽ xuất thành 1 ảnh. bitmap của trang đó được tạo bằng cách vẽ các ảnh component image lên canvas.
    public Image createNewImageOfPage() {
        try {
            // The file is written at full quality, and the Image records both its path and its
            // content URI. Any failure returns null.
            Bitmap bitmap = createBitmapOfPage();
            String fileName = PageEditorBusiness.getGeneratedFileName(page.getId());
            File file = FileUtil.writeBitmapToFile(super.getActivity(), bitmap, fileName);
            String uri = FileUtil.getImageContentUriString(super.getActivity(), file);
            return createImage(fileName, file.getAbsolutePath(), uri, bitmap.getWidth(), bitmap.getHeight());
        } catch (Exception e) {
            Log.e(TAG, "createNewImageOfPage", e);
        }
        return null;
    }

    protected Bitmap createBitmapOfPage() {
        // RGB_565 has no alpha channel, so any area not covered by a slot stays the white filled
        // in on the next line.
        Bitmap bitmapFinal = Bitmap.createBitmap(2500, 2500, Bitmap.Config.RGB_565);
        bitmapFinal.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmapFinal);
        for (int position = 0; position < imageViews.size(); position++) {
            TouchImageView imageView = imageViews.get(position);
            if (imageView != null && addedImages[position] != null) {
                // cropRect is in the coordinates of the bitmap shown in the view, and displayRect
                // is where that slot lands on the 2500 by 2500 page.
                Rect cropRect = super.getCropRectFromImageView(imageView);
                Rect displayRect = super.getDestinationSizeAtPosition(position);
                String link = addedImages[position].getLocalUrl();
                BitmapDrawable drawableOfImageView = (BitmapDrawable) imageView.getDrawable();
                Bitmap bitmapOfImageView;
                // When the view has no drawable, its drawing cache is used as the bitmap instead.
                if (drawableOfImageView == null) {
                    imageView.buildDrawingCache();
                    bitmapOfImageView = imageView.getDrawingCache();
                    imageView.buildDrawingCache(false);
                } else {
                    bitmapOfImageView = drawableOfImageView.getBitmap();
                }
                // With a URL, the bitmap is reloaded from the source image rather than taken from
                // the view. Without one, the view's bitmap is drawn with the crop unchanged.
                if (!TextUtils.isEmpty(link)) {
                    Bitmap bitmap;
                    if (ImageUtil.isLocalImage(link)) {
                        bitmap = ImageUtil.getBitmapFromUri(super.getActivity(), link);
                        if (addedImages[position].getOrientation() != 0) {
                            // The stored orientation is applied before the ratio below is taken,
                            // so the width used is that of the rotated bitmap.
                            bitmap = ImageUtil.rotateBitmap(bitmap, addedImages[position].getOrientation());
                        }
                    } else {
                        try {
                            URL url = new URL(link);
                            try (InputStream inputStream = url.openConnection().getInputStream()) {
                                bitmap = BitmapFactory.decodeStream(inputStream);
                            }
                            if (addedImages[position].getOrientation() != 0) {
                                bitmap = ImageUtil.rotateBitmap(bitmap, addedImages[position].getOrientation());
                            }
                        } catch (Exception e) {
                            // If the download or decode fails, the view's bitmap is used instead,
                            // which makes the ratio below 1.
                            bitmap = bitmapOfImageView;
                        }
                    }
                    // Scales the crop from view-bitmap pixels to source pixels, using the width
                    // ratio for all four edges. Example: a source 4000 px wide and a view bitmap
                    // 1000 px wide give a ratio of 4, so a crop of 100,50,600,550 becomes
                    // 400,200,2400,2200.
                    double ratioW = (bitmap.getWidth() * 1.0) / (bitmapOfImageView.getWidth() * 1.0);
                    cropRect.left = (int) (cropRect.left * ratioW);
                    cropRect.right = (int) (cropRect.right * ratioW);
                    cropRect.top = (int) (cropRect.top * ratioW);
                    cropRect.bottom = (int) (cropRect.bottom * ratioW);
                    canvas.drawBitmap(bitmap, cropRect, displayRect, null);
                } else {
                    canvas.drawBitmap(bitmapOfImageView, cropRect, displayRect, null);
                }
            }
        }
        return addWhitePaddingToBitmap(bitmapFinal);
    }

    // add a white margin around the bitmap.
    private Bitmap addWhitePaddingToBitmap(Bitmap bitmapFull) {
        try {
            int Width = bitmapFull.getWidth();
            int Height = bitmapFull.getHeight();
            // The output is square: 2500 plus a 95-pixel border on each side gives 2690 by 2690.
            // The 2500 here must match the canvas size in createBitmapOfPage, or the content would
            // be clipped or leave an uneven border.
            int imageTrueSize = 2500 + 2 * 95;
            Bitmap bitmapNew = Bitmap.createBitmap(imageTrueSize, imageTrueSize, Bitmap.Config.RGB_565);
            bitmapNew.eraseColor(Color.WHITE);
            Canvas canvas = new Canvas(bitmapNew);
            Rect rectSrc = new Rect(0, 0, Width, Height);
            // Draws the page unscaled, offset by 95 on both axes, so a 2500-wide page spans 95 to
            // 2595.
            Rect rectDes = new Rect(95, 95, Width + 95, Height + 95);
            canvas.drawBitmap(bitmapFull, rectSrc, rectDes, null);
            return bitmapNew;
        } catch (Exception e) {
            Log.e(TAG, "addWhitePaddingToBitmap", e);
            // On failure the unpadded bitmap is returned, so the caller still gets an image.
            return bitmapFull;
        }
    }

    private Image createImage(String fileName, String absolutePath, String uri, int width, int height) {
        // The crop covers the whole bitmap, and the original and uploaded sizes are equal:
        // "0,0,2690,2690" and "2690,2690" for a padded page. The full and display links are the
        // content URI, while the compressing link is the file path.
        String cropRect = String.format("0,0,%d,%d", width, height);
        String originalSize = String.format("%d,%d", width, height);
        Image image = new Image();
        image.setType(Image.Type.COLLAGE);
        image.setName(fileName);
        image.setCropRect(cropRect);
        image.setOriginalSize(originalSize);
        image.setUploadedSize(originalSize);
        image.setAbsolutePath(absolutePath);
        image.setFullLink(uri);
        image.setCompressingLink(absolutePath);
        image.setDisplayLink(uri);
        return image;
    }

    protected void displayChosenImage(Intent data) {
        try {
            // Reads the extras returned by AlbumsActivity; selectedPosition is -1 if none came
            // back. The URL falls back from the local image's own URL to its Image's full link,
            // then to that Image's display link.
            LocalImage localImage = (LocalImage) data.getSerializableExtra("selected_local_image");
            int selectedPosition = data.getIntExtra("selected_position", -1);
            Page.Type pageType = (Page.Type) data.getSerializableExtra("page_type");
            page.setType(pageType);
            String imageUrl = localImage.getImageUrl();
            if (TextUtils.isEmpty(imageUrl)) {
                if (localImage.getImage() != null) {
                    imageUrl = localImage.getImage().getFullLink();
                    if (TextUtils.isEmpty(imageUrl)) {
                        imageUrl = localImage.getImage().getDisplayLink();
                    }
                }
            }
            // Stores the URL and orientation in the slot before displaying it.
            super.addImageUrlToList(imageUrl, localImage.getOrientation(), selectedPosition);
            super.displayImage(selectedPosition);
        } catch (Exception e) {
            Log.e(TAG, "displayChosenImage", e);
        }
    }

    @Override
    protected void setEnable() {
        // Null or empty lists are skipped; otherwise every image view and background layout takes
        // the current isEnable value.
        if (imageViews != null && imageViews.size() > 0) {
            for(TouchImageView imageView: imageViews) {
                imageView.setEnabled(isEnable);
            }
        }
        if (backgroundLayouts != null && backgroundLayouts.size() > 0) {
            for(RelativeLayout backgroundLayout: backgroundLayouts) {
                backgroundLayout.setEnabled(isEnable);
            }
        }
    }

    public List<ComponentImage> getComponentImages() {
        List<ComponentImage> result = new ArrayList<>();
        // Scans exactly nine slots, so addedImages must hold at least nine entries. The result is
        // in slot order and leaves out empty slots.
        for (int i = 0; i < 9; i++) {
            ComponentImage componentImage = addedImages[i];
            if (componentImage != null) {
                saveCoordinatesForComponentImage(componentImage, i);
                result.add(componentImage);
            }
        }
        return result;
    }

    public void eraseCaptionTextView() {
        // Saves each filled slot's current crop, pan and zoom before the caption is cleared and
        // the images are displayed again.
        for (int i = 0; i < 9; i++) {
            ComponentImage componentImage = addedImages[i];
            if (componentImage != null) {
                saveCoordinatesForComponentImage(componentImage, i);
            }
        }
        super.drawCaptionTextView(null);
        super.runDisplayImageTask();
    }

    private void saveCoordinatesForComponentImage(ComponentImage componentImage, int i) {
        // View state is copied only when the slot's view exists and shows a drawable. Otherwise
        // the stored crop, pivot and zoom are kept, though the position is still set to the slot
        // index.
        if (imageViews.size() > i && imageViews.get(i).getDrawable() != null) {
            String rect = ImageViewUtil.getCropRect(imageViews.get(i));
            componentImage.setCropRect(rect);
            componentImage.setPivotX(imageViews.get(i).getScrollPosition().x);
            componentImage.setPivotY(imageViews.get(i).getScrollPosition().y);
            componentImage.setZoomFactor(imageViews.get(i).getCurrentZoom());
        }
        componentImage.setOrientation(componentImage.getOrientation());
        componentImage.setPosition(i);
    }
}
