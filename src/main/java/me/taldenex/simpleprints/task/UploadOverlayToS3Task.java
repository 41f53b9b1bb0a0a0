/*
 * Uploads a caption overlay bitmap for a page and then updates the page's overlay. A loading
 * dialog is shown on the main thread. In the background, when caption metadata is present, the
 * bitmap is PNG-encoded in memory and put synchronously into the S3 bucket under a random key with
 * public-read access. Back on the main thread, a failure shows a network error and leaves the page
 * alone. Otherwise the overlay is attached only if the metadata has non-empty "text", and cleared
 * if not. The page's editing flag is then saved, the page overlay recalculated, and the listener
 * asked to finish.
 */
package me.taldenex.simpleprints.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSSessionCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.UUID;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.CoverPhotoCaptionActivity;
import me.taldenex.simpleprints.business.PageBusiness;
import me.taldenex.simpleprints.business.PageStyleBusiness;
import me.taldenex.simpleprints.database.table.Overlay;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.listener.OnCompleteOverlayUploadListener;
import me.taldenex.simpleprints.registry.ServiceRegistry;
import me.taldenex.simpleprints.util.ServerUtil;

import org.json.JSONObject;

public class UploadOverlayToS3Task extends AsyncTask<Void, Void, Void> {

    private static final String TAG = UploadOverlayToS3Task.class.getSimpleName();

    private String key;
    private String overlayURL;
    private Page pageBelowOverlay;
    private Bitmap overlay;
    private CoverPhotoCaptionActivity activity;
    private JSONObject captionMetaData;
    private Overlay overlayDetails;
    private PageBusiness pageBusiness;
    private PageStyleBusiness pageStyleBusiness;
    private OnCompleteOverlayUploadListener overlayUploadListener;
    /**
     * Set in doInBackground and read in onPostExecute. AsyncTask makes fields written in the
     * background visible in onPostExecute.
     */
    private boolean uploadFailed;


    public UploadOverlayToS3Task(CoverPhotoCaptionActivity activity, Page pageBelowOverlay, JSONObject captionMetaData, Bitmap overlay,  OnCompleteOverlayUploadListener overlayUploadListener) {
        // The key is fixed at construction, so the URL built in onPostExecute names the same
        // object that was put.
        key = "overlay_" + UUID.randomUUID().toString() + ".png";
        this.activity = activity;
        this.pageBelowOverlay = pageBelowOverlay;
        this.overlay = overlay;
        this.overlayUploadListener = overlayUploadListener;
        this.captionMetaData = captionMetaData;
        // Created up front. It is filled by setOverlayDetails, or set to null when the caption has
        // no text.
        overlayDetails = new Overlay();

        pageBusiness = (PageBusiness) ServiceRegistry.getService(PageBusiness.TAG);
        pageStyleBusiness = (PageStyleBusiness) ServiceRegistry.getService(PageStyleBusiness.TAG);
    }

    @Override
    protected void onPreExecute() {
        // This class hides the dialog only on the failure path.
        activity.showLoadingDialog(activity);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // With null metadata nothing is uploaded and uploadFailed stays false, so
            // onPostExecute takes the branch that clears the overlay.
            if (captionMetaData != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();

                // PNG is lossless, so Android ignores the quality argument here.
                overlay.compress(Bitmap.CompressFormat.PNG, 0, bos);

                byte[] bitMapData = bos.toByteArray();
                // The bytes are held in memory, so the exact content length is known for the
                // metadata.
                ByteArrayInputStream bs = new ByteArrayInputStream(bitMapData);

                // set stream metadata
                ObjectMetadata s3ObjectMetaData = new ObjectMetadata();
                s3ObjectMetaData.setContentEncoding("UTF-8");
                s3ObjectMetaData.setContentLength(bitMapData.length);

                PutObjectRequest por = new PutObjectRequest(ServerUtil.getInstance().getImageBucket(), key, bs, s3ObjectMetaData);
                // Public read access lets the plain bucket URL built in onPostExecute be fetched
                // without credentials.
                por.setCannedAcl(CannedAccessControlList.PublicRead);

                // configure s3 client
                ClientConfiguration clientConfigurations = new ClientConfiguration();
                // With zero retries, one failed put ends the attempt and sets uploadFailed.
                clientConfigurations.setMaxErrorRetry(0);
                String IDENTITY_POOL = "YOUR_COGNITO_IDENTITY_POOL_ID";
                final CognitoCachingCredentialsProvider provider = new CognitoCachingCredentialsProvider(activity.getApplicationContext(), IDENTITY_POOL, Regions.US_EAST_1);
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

                // A blocking call on the background thread. Any exception from encoding through
                // this put sets uploadFailed.
                s3Client.putObject(por);
            }
        } catch (Exception e) {
            Log.e(TAG, "UploadOverlayToS3", e);
            uploadFailed = true;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void __) {
        try {
            super.onPostExecute(__);

            // Nothing was uploaded: the page keeps its current overlay and the screen stays open.
            if (uploadFailed) {
                activity.hideLoadingDialog();
                activity.showErrorDialog(R.string.error_network_exception_general);
                return;
            }

            // get returns an Object, so only the exact empty string counts as no text, and a
            // missing key counts the same way.
            if (captionMetaData != null && captionMetaData.has("text") && !"".equals(captionMetaData.get("text"))) {
                overlayURL = ServerUtil.getInstance().getImageServerLink() + "/" + ServerUtil.getInstance().getImageBucket() + "/" + key;
                setOverlayDetails();
            } else {
                // The overlay is removed: an empty URL and null details go to
                // calculatePageOverlay.
                overlayURL = "";
                overlayDetails = null;
            }

            pageBusiness.updateIsEditing(pageBelowOverlay.getId(), pageBelowOverlay.isEditing());
            pageStyleBusiness.calculatePageOverlay(pageBelowOverlay, overlayDetails);

            overlayUploadListener.finishAndReturnToActivity();

        } catch (Exception e) {
            // On an exception here, the finish callback at the end of the try block is not
            // reached.
            Log.e(TAG, "UploadOverlayToS3-Post Execute", e);
        }
    }

    /**
     * The metadata is copied by reparsing its text, so later changes to captionMetaData do not
     * reach the stored overlay. If the parse fails, overlayDetails stays the blank Overlay created
     * in the constructor.
     */
    private void setOverlayDetails(){
        try {
            JSONObject overlayMetadata = new JSONObject(captionMetaData.toString());

            overlayDetails.setUrl(overlayURL);
            overlayDetails.setType(Overlay.Type.caption);
            overlayDetails.setEnabled(true);
            overlayDetails.setMetadata(overlayMetadata);
        } catch (Exception e){
            Log.e(TAG, "setOverlayDetails", e);
        }
    }

}
