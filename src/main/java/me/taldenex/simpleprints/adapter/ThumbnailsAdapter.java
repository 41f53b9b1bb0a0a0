/*
 * Shows gallery images as a grid of thumbnails that the user can mark as chosen. Each holder loads
 * its LocalImage through Fresco, downscaled to the thumbnail dimension with automatic rotation. It
 * shows a chosen overlay and a grey cover for images already added, and sets margins by grid
 * column. A tap toggles the chosen state, with selection gated by the listener's limit. For a
 * local file it reads the EXIF orientation, saves it through ImageBusiness when it differs,
 * notifies the listener and defaults the source to CAMERA. Load failures are recorded as analytics
 * events.
 */
package me.taldenex.simpleprints.adapter;

import android.graphics.drawable.Animatable;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.List;

import javax.annotation.Nullable;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.base.BaseActivity;
import me.taldenex.simpleprints.business.ImageBusiness;
import me.taldenex.simpleprints.data.repository.AnalyticsRepository;
import me.taldenex.simpleprints.database.table.Image;
import me.taldenex.simpleprints.database.table.LocalImage;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.injection.Injection;
import me.taldenex.simpleprints.listener.GalleryImageClickListener;
import me.taldenex.simpleprints.registry.ServiceRegistry;
import me.taldenex.simpleprints.util.ImageUtil;
import me.taldenex.simpleprints.widget.OnSingleClickListener;

/**
 * Adapter for images from gallery.
 */
public class ThumbnailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = ThumbnailsAdapter.class.getSimpleName();

    private BaseActivity activity;
    private GalleryImageClickListener listener;
    private List<LocalImage> images;
    /**
     * Thumbnail width in pixels from resources, used as both the width and the height of Fresco's
     * resize request.
     */
    private int size;
    private AnalyticsRepository analyticsRepository;
    private ImageBusiness imageBusiness;

    public ThumbnailsAdapter(BaseActivity activity, List<LocalImage> images,
                             GalleryImageClickListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.images = images;
        this.size = activity.getResources().getDimensionPixelSize(R.dimen.gallery_thumbnail_width);
        this.analyticsRepository = Injection.provideAnalyticsRepository(activity);
        // Looked up by tag from the service registry and cast, so it relies on the registry
        // holding an ImageBusiness under that tag.
        this.imageBusiness = (ImageBusiness) ServiceRegistry.getService(ImageBusiness.TAG);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.holder_thumbnail, parent, false);
        return new ThumbnailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LocalImage image = images.get(position);
        ThumbnailViewHolder thumbnailViewHolder = (ThumbnailViewHolder) holder;
        thumbnailViewHolder.drawViewHolder(image, position);
    }

    @Override
    public int getItemCount() {
        if (images == null) {
            return 0;
        }
        return images.size();
    }

    /**
     * Swaps in a new list and redraws every row. This overloads the base no-argument
     * notifyDataSetChanged rather than replacing it.
     */
    public void notifyDataSetChanged(List<LocalImage> images) {
        this.images = images;
        super.notifyDataSetChanged();
    }


    /**
     * Builds a new listener for each bind. Only onFailure does anything: it queues an album-image
     * loading error event with no extra data.
     */
    private ControllerListener getControllerListener() {
        return new ControllerListener<ImageInfo>() {
            @Override
            public void onSubmit(String id, Object callerContext) {

            }

            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {

            }

            @Override
            public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {

            }

            @Override
            public void onIntermediateImageFailed(String id, Throwable throwable) {

            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                analyticsRepository.addEventToBatch(R.string.event_image_in_album_loading_error, null);
            }

            @Override
            public void onRelease(String id) {

            }
        };
    }

    public class ThumbnailViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.holder_select_one_image_thumb)
        protected SimpleDraweeView galleryImageView;

        @BindView(R.id.holder_select_one_image_overlay)
        protected ImageView overlayImageView;

        @BindView(R.id.holder_select_one_image_gray)
        protected ImageView transparentBlackImageView;

        @BindView(R.id.holder_thumbnail_layout)
        protected RelativeLayout thumbnailLayout;

        private LocalImage thumbnail;

        public ThumbnailViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // Attaches the click listener once per holder. The listener reads the thumbnail field
            // at tap time, so it always acts on the image bound most recently.
            onImageClicked();
        }

        private void onImageClicked() {
            galleryImageView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Deselecting is always allowed. Selecting a new image needs canAddImage, and
                    // otherwise shows the over-limit error without changing state.
                    if (!thumbnail.isChosen()) {
                        if (listener.canAddImage()) {
                            changeChosenImage();
                        } else {
                            activity.showErrorDialog(activity.getString(R.string.simpleprints),
                                    activity.getString(R.string.error_over_limit_of_images_on_top_bar));
                        }
                    } else {
                        changeChosenImage();
                    }
                }

            });
        }

        private void changeChosenImage() {
            // The flag is toggled before drawOverlay, so the overlay reflects the new state.
            setChosenThumbnail();
            drawOverlay(thumbnail.isChosen());

            Image image = thumbnail.getImage();
            if (image != null) {
                // EXIF is read only for images whose full link is local, since it needs a file
                // path.
                if (ImageUtil.isLocalImage(image.getFullLink())) {
                    String path = image.getAbsolutePath();
                    int orientation = getOrientation(path);
                    thumbnail.setOrientation(orientation);
                    // Writes to storage only on a change. For example, a stored 0 with an EXIF
                    // ROTATE_90 tag stores 90 and calls updateOrientation.
                    if (image.getOrientation() != orientation) {
                        image.setOrientation(orientation);
                        imageBusiness.updateOrientation(image);
                    }
                }
            }
            // Called after the chosen flag and orientation are updated, but before setSource, so
            // the listener may still see a null source.
            listener.onGalleryImageClick(thumbnail);
            setSource();
        }

        /**
         * Converts the EXIF orientation tag to degrees: ROTATE_90, ROTATE_180 and ROTATE_270 give
         * 90, 180 and 270. Normal, missing, flipped and transposed values all give 0.
         */
        private int getOrientation(String path) {
            int orientation;

            try {
                ExifInterface exifInterface = new ExifInterface(path);
                orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            } catch (Exception e) {
                Log.e(TAG, "getOrientation", e);
                return 0;
            }

            int rotate = 0;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
            return rotate;
        }

        private void setSource() {
            // Fills in CAMERA only when no source is set, so an existing source is kept.
            if (null == thumbnail.getSource()) {
                thumbnail.setSource(Page.Source.CAMERA);
            }
        }


        private void drawViewHolder(LocalImage image, int position) {
            try {
                this.thumbnail = image;

                // The resize options decode a bitmap near the thumbnail size instead of full
                // resolution. autoRotate applies the image's own rotation metadata.
                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(image.getDisplayUrl()))
                        .setResizeOptions(new ResizeOptions(size, size))
                        .setRotationOptions(RotationOptions.autoRotate())
                        .build();

                DraweeController draweeController = (Fresco.newDraweeControllerBuilder()
                        .setOldController(galleryImageView.getController())
                        .setControllerListener(getControllerListener())
                        .setImageRequest(imageRequest)
                        .build());

                galleryImageView.setController(draweeController);

                drawOverlay(thumbnail.isChosen());
                greyOutImage(thumbnail.isAdded());
                drawMargin(position);

            } catch (Exception e) {
                Log.e(TAG, "drawViewHolder", e);
            }
        }

        private void drawOverlay(boolean isChoosed) {
            if (isChoosed) {
                // INVISIBLE rather than GONE, so hiding the overlay or the grey cover keeps the
                // row layout unchanged.
                overlayImageView.setVisibility(View.VISIBLE);
            } else {
                overlayImageView.setVisibility(View.INVISIBLE);
            }
        }

        private void greyOutImage(boolean isAdded) {
            if (isAdded) {
                transparentBlackImageView.setVisibility(View.VISIBLE);
            } else {
                transparentBlackImageView.setVisibility(View.INVISIBLE);
            }
        }

        private void setChosenThumbnail() {
            boolean isChoosed;
            isChoosed = thumbnail.isChosen();
            // Inverts the current chosen flag: true becomes false and false becomes true.
            thumbnail.setIsChosen(!isChoosed);
        }

        private void drawMargin(int position) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                    );
            // In rows of three, the item at position % 3 == 2 (positions 2, 5, 8 and so on) gets
            // no right margin, and the others get 5 px. Every item gets a 5 px bottom margin.
            if (position % 3 == 2) {
                lp.setMargins(0, 0, 0, 5);
            } else {
                lp.setMargins(0, 0, 5, 5);
            }
            thumbnailLayout.setLayoutParams(lp);
        }
    }
}
