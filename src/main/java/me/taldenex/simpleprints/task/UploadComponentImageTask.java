/*
 * Uploads one ComponentImage to S3 and reports the outcome to the listener. A blank local URL
 * counts as success with nothing sent. A local path is uploaded as it is. Any other URL is first
 * downloaded, decoded and written to a PNG file, and that file is uploaded. The upload step fills
 * in any missing source and original size, builds a key and an S3 client that draws Cognito
 * credentials, and queues the file with TransferUtility. run therefore returns before the upload
 * ends, and the result arrives later through the transfer listener, which writes the server URL
 * into the same componentImage it hands back.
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
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.UUID;

import me.taldenex.simpleprints.data.repository.AnalyticsRepository;
import me.taldenex.simpleprints.database.table.ComponentImage;
import me.taldenex.simpleprints.listener.OnUploadComponentImageToS3Listener;
import me.taldenex.simpleprints.util.FileUtil;
import me.taldenex.simpleprints.util.ImageUtil;
import me.taldenex.simpleprints.util.ServerUtil;
import me.taldenex.simpleprints.util.UploadUtil;

public class UploadComponentImageTask implements Runnable {

    private static final String TAG = UploadComponentImageTask.class.getSimpleName();

    private Context context;
    /**
     * Changed in place as the task runs (source, local URL, original size, server URL) and passed
     * back in every listener callback.
     */
    private ComponentImage componentImage;
    private AnalyticsRepository analyticsRepository;
    private OnUploadComponentImageToS3Listener listener;

    public UploadComponentImageTask(Context context, ComponentImage componentImage, AnalyticsRepository analyticsRepository, OnUploadComponentImageToS3Listener listener) {
        this.componentImage = componentImage;
        this.analyticsRepository = analyticsRepository;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            // No local URL means there is nothing to send, so this is reported as success with the
            // image unchanged.
            if (TextUtils.isEmpty(componentImage.getLocalUrl())){
                listener.onUploadPhotoToS3Complete(componentImage);
            } else {
                if (ImageUtil.isLocalImage(componentImage.getLocalUrl())) {
                    // A null file tells uploadToAmazonS3Server to work out the file from the
                    // image's local URL itself.
                    uploadImage(null);
                } else {
                    downloadAndUploadImage();
                }
            }
        } catch (Exception e) {
            // Only failures thrown before the transfer is queued land here, such as download,
            // decode, file write or client setup. Later failures come through the transfer
            // listener instead.
            Log.e(TAG, "run", e);
            listener.onUploadPhotoToS3Error(componentImage);
        }
    }

    private void downloadAndUploadImage() throws Exception {
        Bitmap bitmap;
        // If the stream can't be decoded, decodeStream returns null, and an exception follows at
        // the latest at getWidth below, which run reports as an error.
        try (InputStream inputStream = new URL(componentImage.getLocalUrl()).openConnection().getInputStream()) {
            bitmap = BitmapFactory.decodeStream(inputStream);
        }
        // The name has the form "TaldeNex_SimplePrints_<current millis>.png".
        String imageName = "TaldeNex_SimplePrints_" + Calendar.getInstance().getTimeInMillis() + ".png";
        File fileToUpload =  FileUtil.writeBitmapToFile(context, bitmap, imageName);
        componentImage.setSource("internet");
        // The downloaded copy replaces the remote URL, so the key below is derived from the local
        // file path.
        componentImage.setLocalUrl(fileToUpload.getAbsolutePath());
        // Stored as "width,height", for example 800 by 600 gives "800,600". Because it is set
        // here, the fill-in check in uploadToAmazonS3Server is skipped.
        componentImage.setOriginalSize(bitmap.getWidth() + "," + bitmap.getHeight());
        uploadImage(fileToUpload);
    }

    private void uploadImage(File fileToUpload) {
        if (!TextUtils.isEmpty(componentImage.getLocalUrl())) {
            uploadToAmazonS3Server(fileToUpload);
        } else {
            listener.onUploadPhotoToS3Error(componentImage);
        }
    }

    private void uploadToAmazonS3Server(File fileToUpload) {
        String imageLocalUrl = componentImage.getLocalUrl();

        // This is only filled when missing. The download path has already set it from the decoded
        // bitmap.
        if (TextUtils.isEmpty(componentImage.getOriginalSize())) {
            String originalImageSize = ImageUtil.getOriginalSizeOfImage(context, imageLocalUrl);
            componentImage.setOriginalSize(originalImageSize);
        }

        if (TextUtils.isEmpty(componentImage.getSource())) {
            final boolean isLocalImage = ImageUtil.isLocalImage(imageLocalUrl);
            if (isLocalImage) {
                componentImage.setSource("local");
            } else {
                componentImage.setSource("internet");
            }
        }

        // On the local path, the URL string is parsed as a Uri and resolved to a filesystem path
        // through FileUtil.
        if (fileToUpload == null) {
            String compressImagePath = FileUtil.getPathFromUri(context, Uri.parse(imageLocalUrl));
            fileToUpload = new File(compressImagePath);
        }

        // A new random UUID is passed on every call, alongside the local URL the key is derived
        // from.
        final String key = UploadUtil.getMediaNameOfLocalFile(componentImage.getLocalUrl(), UUID.randomUUID().toString());

        ObjectMetadata s3ObjectMetaData = new ObjectMetadata();
        s3ObjectMetaData.setContentEncoding(StandardCharsets.UTF_8.displayName());
        // The content length is read from the file on disk, so the file must exist at this point.
        s3ObjectMetaData.setContentLength(fileToUpload.length());
        s3ObjectMetaData.setContentType(ImageUtil.getContentType(fileToUpload.getName()));

        ClientConfiguration clientConfigurations = new ClientConfiguration();
        // With zero retries, a failed request is not retried by the SDK and goes straight to the
        // transfer listener.
        clientConfigurations.setMaxErrorRetry(0);

        String IDENTITY_POOL = "YOUR_COGNITO_IDENTITY_POOL_ID";
        final CognitoCachingCredentialsProvider provider = new CognitoCachingCredentialsProvider(
                this.context,
                IDENTITY_POOL,
                Regions.US_EAST_1
        );

        // Each getter asks the Cognito provider for credentials at the moment it is called,
        // instead of holding a fixed set.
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
        // This is the same server link used to build serverUrl on completion, so the stored URL
        // matches where the object was sent.
        s3Client.setEndpoint(ServerUtil.getInstance().getImageServerLink());
        // The transfer service is started before the upload is queued through TransferUtility.
        this.context.startService(new Intent(this.context, TransferService.class));
        TransferUtility transferUtility = TransferUtility.builder()
                .context(this.context)
                .s3Client(s3Client)
                .build();

        // upload returns at once. The outcome is delivered only through the listener set below.
        TransferObserver uploadObserver = transferUtility.upload(ServerUtil.getInstance().getImageBucket(), key, fileToUpload, s3ObjectMetaData);
        uploadObserver.setTransferListener(new TransferListener() {

            // Both a FAILED state and onError can fire for one failure. This flag keeps the error
            // callback to a single call.
            private boolean errorReported;

            @Override
            public void onStateChanged(int id, TransferState state) {
                if (TransferState.COMPLETED == state) {
                    // For server link S, bucket B and key K, the URL is S/B/K.
                    String serverUrl = ServerUtil.getInstance().getImageServerLink() + "/" + ServerUtil.getInstance().getImageBucket() + "/" + key;
                    componentImage.setServerUrl(serverUrl);
                    listener.onUploadPhotoToS3Complete(componentImage);
                } else if (TransferState.FAILED == state && !errorReported) {
                    errorReported = true;
                    listener.onUploadPhotoToS3Error(componentImage);
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

            }

            @Override
            public void onError(int id, Exception ex) {
                Log.e(TAG, "uploadToAmazonS3Server", ex);
                // Every transfer error is logged and sent to analytics, even after an error has
                // already been reported.
                analyticsRepository.sendCrashToFirebase(ex);
                if (!errorReported) {
                    errorReported = true;
                    listener.onUploadPhotoToS3Error(componentImage);
                }
            }

        });
    }
}
