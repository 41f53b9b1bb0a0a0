/*
 * Prepares and uploads a Page's base image to S3. run first re-reads the page by id. A missing
 * page is reported as an error, and a page that no longer needs uploading is left without any
 * callback. Otherwise the page is marked as uploading and the steps run in a fixed order:
 * compress, write the fit-to-page thumbnail, set the crop rect, upload. compressImage sets the
 * file and the compressing link that every later step reads. Each change to the image is saved
 * through imageBusiness.updateImage, and the returned instance replaces the image field. Thumbnail
 * and crop failures are only logged, while a compression failure aborts to the error callback. The
 * upload is queued with TransferUtility, and its listener stores the S3 link and reports the
 * result.
 */
package me.taldenex.simpleprints.task;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSSessionCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ObjectMetadata;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import me.taldenex.simpleprints.business.ImageBusiness;
import me.taldenex.simpleprints.business.PageBusiness;
import me.taldenex.simpleprints.data.repository.AnalyticsRepository;
import me.taldenex.simpleprints.data.repository.PagesRepository;
import me.taldenex.simpleprints.database.table.Image;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.listener.OnUploadImageToS3Listener;
import me.taldenex.simpleprints.registry.ServiceRegistry;
import me.taldenex.simpleprints.util.ApplicationUtil;
import me.taldenex.simpleprints.util.FileUtil;
import me.taldenex.simpleprints.util.ImageUtil;
import me.taldenex.simpleprints.util.ServerUtil;
import me.taldenex.simpleprints.util.UploadUtil;

public class UploadImageTask implements Runnable {

    private static final String TAG = UploadImageTask.class.getSimpleName();

    private Context context;
    private Image image;
    private Page page;
    private ImageBusiness imageBusiness;
    private PagesRepository pagesRepository;
    private AnalyticsRepository analyticsRepository;
    private OnUploadImageToS3Listener listener;
    /**
     * Set by compressImage. saveFitToPageThumb decodes from it, so compression must run first.
     */
    private File compressingFile;
    private File originalFile;
    private PageBusiness pageBusiness;

    public UploadImageTask(Context context, PagesRepository pagesRepository, AnalyticsRepository analyticsRepository, Page page, OnUploadImageToS3Listener listener) {
        this.pagesRepository = pagesRepository;
        this.analyticsRepository = analyticsRepository;
        this.page = page;
        // The image starts as the page's base image. It is later replaced by each instance
        // returned from updateImage.
        this.image = page.getBaseImage();
        this.listener = listener;
        this.context = context;

        // Both services are looked up by tag in the registry and cast to their types.
        imageBusiness = (ImageBusiness) ServiceRegistry.getService(ImageBusiness.TAG);
        pageBusiness = (PageBusiness) ServiceRegistry.getService(PageBusiness.TAG);
    }

    @Override
    public void run() {
        try {
            // The page is re-read from storage so a page removed since the task was created ends
            // in an error. The updates and upload below still use the page object passed in.
            Page existPage = pageBusiness.getPageById(page.getId());
            if (existPage != null) {
                // When the page exists but no longer needs uploading, run ends without calling the
                // listener.
                if (existPage.isNeededUploadingPage()) {
                    // The uploading state is written before any work, so it holds during
                    // compression and the transfer too.
                    pagesRepository.updatePageWithState(page, Page.State.IS_UPLOADING_TO_S3);
                    analyticsRepository.sendPageStateEvent(page);

                    // compressImage must come first, since the thumbnail, the crop rect and the
                    // upload all read the compressed file or link it produces.
                    compressImage();
                    saveFitToPageThumb();

                    setCropRectOfImage();
                    uploadImage();
                }
            } else {
                listener.onUploadPhotoToS3Error(image);
            }
        } catch (Exception e) {
            Log.e(TAG, "run", e);
            // Compression, page lookup and state-update failures end here as one error callback.
            listener.onUploadPhotoToS3Error(image);
        }
    }

    /**
     * Only FIT_TO_PAGE uses the fit-to-page crop. Every other type, FULL_PAGE included, uses the
     * general crop. Both read the compressed file. On failure the image keeps its previous crop
     * rect and the upload still goes ahead.
     */
    private void setCropRectOfImage() {
        try {
            String cropRect;

            switch (page.getType()) {
                case FIT_TO_PAGE: {
                    cropRect = ImageUtil.getCropRectOfFitToPageImage(image.getCompressingLink());
                    break;
                }
                default: {
                    cropRect = ImageUtil.getCropRectOfImage(image.getCompressingLink());
                    break;
                }
            }

            image.setCropRect(cropRect);
            image = imageBusiness.updateImage(image);
        } catch (Exception e) {
            Log.e(TAG, "setCropRectOfImage", e);
        }
    }

    /**
     * CAMERA images are compressed from their absolute path using the full link and orientation,
     * and their original size is read from the full link. Other types except COLLAGE are
     * compressed from the full link, and their size is read from the compressed file. COLLAGE
     * images are not compressed: both file fields point at the image's absolute path. Exceptions
     * propagate to run.
     */
    private void compressImage() throws Exception {
        if (image.getType() == Image.Type.CAMERA) {
            originalFile = new File(image.getAbsolutePath());
            compressingFile = ImageUtil.getCompressedFile(context, originalFile, image.getFullLink(), image.getOrientation());
            image.setOriginalSize(ImageUtil.getOriginalSizeOfImage(context, image.getFullLink()));
        } else if (image.getType() != Image.Type.COLLAGE) {
            compressingFile = ImageUtil.getCompressedInternetFile(image.getFullLink());
            // This is the same call on the same file as the uploaded size below, so for these
            // types the original and uploaded sizes are both read from the compressed file.
            image.setOriginalSize(ImageUtil.getOriginalSizeOfImageFile(compressingFile));
        } else {
            compressingFile = originalFile = new File(image.getAbsolutePath());
        }

        image.setCompressingLink(compressingFile.getAbsolutePath());
        image.setUploadedSize(ImageUtil.getOriginalSizeOfImageFile(compressingFile));
        // The compressing link is saved here so that setCropRectOfImage and uploadImage read the
        // stored value.
        image = imageBusiness.updateImage(image);
    }

    private void uploadImage() {
        if (!TextUtils.isEmpty(image.getCompressingLink())) {
            uploadToAmazonS3Server();
        } else {
            listener.onUploadPhotoToS3Error(image);
        }
    }

    private void uploadToAmazonS3Server() {
        Log.e(TAG, "uploadToAmazonS3Server: " + image.getCompressingLink());
        // This local variable hides the field. It is rebuilt from the saved compressing link.
        File compressingFile = new File(image.getCompressingLink());
        // The key is derived from the compressed file's path and a new random UUID.
        final String key = UploadUtil.getMediaNameOfLocalFile(image.getCompressingLink(), UUID.randomUUID().toString());

        ObjectMetadata s3ObjectMetaData = new ObjectMetadata();
        s3ObjectMetaData.setContentEncoding(StandardCharsets.UTF_8.displayName());
        s3ObjectMetaData.setContentLength(compressingFile.length());
        s3ObjectMetaData.setContentType(ImageUtil.getContentType(compressingFile.getName()));

        ClientConfiguration clientConfigurations = new ClientConfiguration();
        // With zero retries, SDK failures are not retried and reach the transfer listener
        // directly.
        clientConfigurations.setMaxErrorRetry(0);

        String IDENTITY_POOL = "YOUR_COGNITO_IDENTITY_POOL_ID";
        final CognitoCachingCredentialsProvider provider = new CognitoCachingCredentialsProvider(
                this.context,
                IDENTITY_POOL,
                Regions.US_EAST_1
        );

        // Each getter asks the Cognito provider for credentials when it is called.
        AmazonS3Client s3Client = new AmazonS3Client(new AWSSessionCredentials() {
            @Override
            public String getSessionToken() {
                return provider.getCredentials().getSessionToken();
            }

            @Override
            public String getAWSAccessKeyId() {
                return provider.getCredentials().getAWSAccessKeyId();
            }

            @Override
            public String getAWSSecretKey() {
                return provider.getCredentials().getAWSSecretKey();
            }
        }, clientConfigurations);
        s3Client.setEndpoint(ServerUtil.getInstance().getImageServerLink());

        // The transfer service is started before the upload is queued.
        this.context.startService(new Intent(this.context, TransferService.class));

        TransferUtility transferUtility = TransferUtility.builder()
                .context(this.context)
                .s3Client(s3Client)
                .build();

        // upload returns at once, and run finishes before the transfer does.
        TransferObserver uploadObserver = transferUtility.upload(ServerUtil.getInstance().getImageBucket(), key, compressingFile, s3ObjectMetaData);
        uploadObserver.setTransferListener(new TransferListener() {

            // This flag keeps a failure that arrives both as a FAILED state and as onError to a
            // single error callback.
            private boolean errorReported;

            @Override
            public void onStateChanged(int id, TransferState state) {
                if (TransferState.COMPLETED == state) {
                    // For server link S, bucket B and key K, the link is S/B/K.
                    String s3Link = ServerUtil.getInstance().getImageServerLink() + "/" + ServerUtil.getInstance().getImageBucket() + "/" + key;

                    image.setS3Link(s3Link);
                    // The link is saved before the listener runs, so the image passed to it
                    // already holds the stored link.
                    image = imageBusiness.updateImage(image);

                    listener.onUploadPhotoToS3Complete(image);
                } else if (TransferState.FAILED == state && !errorReported) {
                    errorReported = true;
                    listener.onUploadPhotoToS3Error(image);
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

            }

            @Override
            public void onError(int id, Exception ex) {
                Log.e(TAG, "uploadToAmazonS3Server", ex);
                // Every error is logged and sent to analytics, even after the error callback has
                // already fired.
                analyticsRepository.sendCrashToFirebase(ex);
                if (!errorReported) {
                    errorReported = true;
                    listener.onUploadPhotoToS3Error(image);
                }
            }

        });

    }

    /**
     * For FIT_TO_PAGE and FULL_PAGE pages only, this writes a scaled bitmap of the compressed file
     * and records its file URI on the page. Any failure is logged and the upload continues.
     */
    private void saveFitToPageThumb() {
        try {

            if (page.getType().equals(Page.Type.FIT_TO_PAGE) || page.getType().equals(Page.Type.FULL_PAGE)) {

                // Screen width divided by 1.8 and truncated, for example 1080 gives 600. A width
                // of zero or less falls back to 1500.
                int maxSize = (int) (ApplicationUtil.getWidthOfScreen() / 1.8f);

                if (maxSize <= 0) maxSize = 1500;
                Log.e(TAG, "maxSize: " + maxSize);

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;

                Bitmap b = ImageUtil.getBitmapFromFile(compressingFile, 0, options, true);

                Bitmap cropped = ImageUtil.generateFitToPageBitmap(b, maxSize);

                // The thumbnail's file name is derived from the page's local URL.
                File file = FileUtil.writeBitmapToFile(context, cropped, ImageUtil.getFitToPageThumbFileName(page.getLocalUrl()));

                Uri uri = Uri.fromFile(file);

                // Uri.fromFile gives a file-scheme URI string, which is what gets stored for the
                // page.
                pageBusiness.updateLocalFitToPageTempFile(page.getId(), uri.toString());

            }

        } catch (Exception e) {
            Log.e(TAG, "saveFitToPageThumb", e);
        }

    }
}
