/*
 * Holds one page of a book both as an ORMLite row in the page table and as a Jackson-bound JSON
 * object, with some fields stored only locally and some exchanged with the server. JSON keys are
 * declared on the accessors, so the server's id lands in mPk while mId stays the local database
 * key. Width and height are parsed lazily from comma-separated size strings. The upload and
 * display helpers read mState, mLocalUrl and mSessionId together to decide whether a page still
 * needs uploading and which image to show. The nested Type enum maps each layout to the editor
 * fragment that builds it, and State, Type and Source are stored by ordinal.
 */
package me.taldenex.simpleprints.database.table;

import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import me.taldenex.simpleprints.fragment.pageEditor.PageEditorBaseFragment;
import me.taldenex.simpleprints.fragment.pageEditor.PageEditorStitchFragment1Above2Below;
import me.taldenex.simpleprints.fragment.pageEditor.PageEditorStitchFragment1Above3Below;
import me.taldenex.simpleprints.fragment.pageEditor.PageEditorStitchFragment1Above4Below;
import me.taldenex.simpleprints.fragment.pageEditor.PageEditorStitchFragment1Left2Right;
import me.taldenex.simpleprints.fragment.pageEditor.PageEditorStitchFragment1Left4Right;
import me.taldenex.simpleprints.fragment.pageEditor.PageEditorStitchFragment2Above3Below;
import me.taldenex.simpleprints.fragment.pageEditor.PageEditorStitchFragment2By2;
import me.taldenex.simpleprints.fragment.pageEditor.PageEditorStitchFragment2By2Mirror;
import me.taldenex.simpleprints.fragment.pageEditor.PageEditorStitchFragment2Columns3Rows;
import me.taldenex.simpleprints.fragment.pageEditor.PageEditorStitchFragment2Left1Right;
import me.taldenex.simpleprints.fragment.pageEditor.PageEditorStitchFragment2Left3Right;
import me.taldenex.simpleprints.fragment.pageEditor.PageEditorStitchFragment3Above2Below;
import me.taldenex.simpleprints.fragment.pageEditor.PageEditorStitchFragment3By3;
import me.taldenex.simpleprints.fragment.pageEditor.PageEditorStitchFragment3Columns2Rows;
import me.taldenex.simpleprints.fragment.pageEditor.PageEditorStitchFragment3Left2Right;
import me.taldenex.simpleprints.fragment.pageEditor.PageEditorStitchFragment4Above1Below;
import me.taldenex.simpleprints.fragment.pageEditor.PageEditorStitchFragment4Left1Right;
import me.taldenex.simpleprints.fragment.pageEditor.PageEditorStitchFragmentAboveAndBelow;
import me.taldenex.simpleprints.fragment.pageEditor.PageEditorStitchFragmentFitToPage;
import me.taldenex.simpleprints.fragment.pageEditor.PageEditorStitchFragmentFullPage;
import me.taldenex.simpleprints.fragment.pageEditor.PageEditorStitchFragmentSideBySide;
import me.taldenex.simpleprints.util.StringUtil;
import me.taldenex.simpleprints.util.TimeUtil;

@DatabaseTable(tableName = "page")
public class Page implements Serializable {

    /**
     * Log tag for the parse failures caught in getUploadedWith and getUploadedHeight.
     */
    private static final String TAG = Page.class.getSimpleName();

    public static class Fields {
        public static final String ID = "id";
        public static final String PK = "pk";
        public static final String BASE_URL = "base_url";
        public static final String CROP_RECT = "crop_rect";
        public static final String CROP_URL = "crop_url";
        public static final String ORIGINAL_SIZE = "original_size";
        public static final String UPDATED_AT = "updated_at";
        public static final String FILE_TYPE = "file_type";
        public static final String IS_EDITING = "is_editing";
        public static final String PREVIEW_THUMBNAIL_URL = "preview_thumbnail_url";
        public static final String LOCAL_CAPTION = "local_caption";
        public static final String CAPTION = "caption";
        public static final String ROTATE_ANGLE = "rotate_angle";
        public static final String TYPE = "type";
        public static final String SOURCE = "source";
        public static final String LOCAL_URL = "local_url";
        public static final String ORIGINAL_LOCAL_URL = "original_local_url";
        public static final String LOCAL_CROP_RECT = "local_crop_rect";
        public static final String LOCAL_ORIENTATION = "local_orientation";
        public static final String ORIGINAL_HEIGHT= "original_height";
        public static final String ORIGINAL_WIDTH = "original_width";
        public static final String FILE_EXTENSION = "file_extension";
        public static final String SESSION_ID = "session_id";
        public static final String STATE = "state";
        public static final String OVERLAY_URL = "overlay_url";
        public static final String UPLOADED_SIZE = "uploaded_size";
        public static final String BASE_IMAGE = "image_id";
        public static final String IS_DRAGGED = "is_dragged";
        public static final String ORDER_SERVER = "order_server";
        public static final String BOOK_ID = "book_id";
        public static final String IS_CHANGED_COMPONENT_IMAGES = "IS_CHANGED_COMPONENT_IMAGES";
        public static final String LOCAL_FIT_TO_PAGE_TEMP_FILE = "LOCAL_FIT_TO_PAGE_TEMP_FILE";
        public static final String METADATA = "METADATA";
        public static final String CAPTION_METADATA = "caption_metadata";
        public static final String LOCAL_TEMP_CAPTION = "LOCAL_TEMP_CAPTION";
        public static final String LOCAL_PREVIEW_THUMBNAIL = "LOCAL_PREVIEW_THUMBNAIL";
        public static final String LOCAL_TEMP_PREVIEW_THUMBNAIL = "LOCAL_TEMP_PREVIEW_THUMBNAIL";
    }

    /**
     * Local database key; ORMLite generates it on insert unless a non-default value is already
     * set, which allowGeneratedIdInsert lets through as is. It is separate from mPk, the server
     * id.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, canBeNull = false, columnName = Fields.ID)
    private long mId;

    @DatabaseField(columnName = Fields.BASE_URL)
    private String mBaseURL;

    /**
     * Nullable; foreignAutoRefresh loads the Book row along with the page, and foreignAutoCreate
     * inserts the Book when the page is created if the Book has no id yet.
     */
    @DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true, columnName = Fields.BOOK_ID)
    private Book mBook;

    @DatabaseField(columnName = Fields.CAPTION)
    private String mCaption;

    @DatabaseField(columnName = Fields.LOCAL_TEMP_CAPTION)
    private String localTempCaption;

    @DatabaseField(columnName = Fields.IS_EDITING)
    private boolean mIsEditing;

    @DatabaseField(columnName = Fields.CROP_URL)
    private String mCropURL;

    private List<ComponentImage> mComponentImages;

    @DatabaseField(columnName = Fields.CROP_RECT)
    private String mCropRect;

    @DatabaseField(columnName = Fields.FILE_EXTENSION)
    private String mFileExtension;

    @DatabaseField(columnName = Fields.IS_DRAGGED)
    private boolean mIsDragged = false;

    @DatabaseField(columnName = Fields.LOCAL_ORIENTATION)
    private int mLocalOrientation;

    /**
     * Local file path; an empty value makes isNeededUploadingPage return false, and it is the
     * fallback image in getDisplayImageOfPage.
     */
    @DatabaseField(columnName = Fields.LOCAL_URL)
    private String mLocalUrl;

    @DatabaseField(columnName = Fields.LOCAL_PREVIEW_THUMBNAIL)
    private String localPreviewThumbnailUrl;

    /**
     * Server order, written by setOrder from the JSON order key; a value of 1 marks the cover page
     * in isCoverPage.
     */
    @DatabaseField(columnName = Fields.ORDER_SERVER)
    private int mOrderServer;

    @DatabaseField(columnName = Fields.ORIGINAL_HEIGHT)
    private int mOriginalHeight;

    @DatabaseField(columnName = Fields.ORIGINAL_LOCAL_URL)
    private String mOriginalLocalUrl;

    /**
     * Comma-separated width and height text, e.g. "800,600", from which mOriginalWidth and
     * mOriginalHeight are derived.
     */
    @DatabaseField(columnName = Fields.ORIGINAL_SIZE)
    private String mOriginalSize;

    @DatabaseField(columnName = Fields.ORIGINAL_WIDTH)
    private int mOriginalWidth;

    /**
     * Server id, bound to the JSON key id. The empty default is replaced by a random UUID in the
     * constructor, so a freshly constructed page has a non-empty key until setPk overwrites it.
     */
    @DatabaseField(columnName = Fields.PK)
    private String mPk = "";

    @DatabaseField(columnName = Fields.PREVIEW_THUMBNAIL_URL)
    private String mPreviewThumbnailUrl;

    @DatabaseField(columnName = Fields.ROTATE_ANGLE)
    private int mRotateAngle;

    /**
     * Compared with the current Session id in isNeededUploadingPage to tell whether an
     * IS_UPLOADING_TO_S3 page belongs to the running session.
     */
    @DatabaseField(columnName = Fields.SESSION_ID)
    private String mSessionId;

    /**
     * Stored as the enum ordinal (ENUM_INTEGER), so inserting or reordering State constants
     * changes the meaning of rows already saved; new pages start as FINISH.
     */
    @DatabaseField(dataType = DataType.ENUM_INTEGER, columnName = Fields.STATE)
    private State mState = State.FINISH;

    /**
     * Also stored by ordinal; new pages default to FIT_TO_PAGE, one of the two layouts
     * isSingleImage accepts.
     */
    @DatabaseField(dataType = DataType.ENUM_INTEGER, columnName = Fields.TYPE)
    private Type mType = Type.FIT_TO_PAGE;

    @DatabaseField(columnName = Fields.UPDATED_AT)
    private Date mUpdatedAt;

    /**
     * Same width,height form as mOriginalSize, but read with trimming by getUploadedWith and
     * getUploadedHeight.
     */
    @DatabaseField(columnName = Fields.UPLOADED_SIZE)
    private String mUploadedSize;

    /**
     * Stored by ordinal and null until one of the setSource overloads runs.
     */
    @DatabaseField(dataType = DataType.ENUM_INTEGER, columnName = Fields.SOURCE)
    private Source mSource;

    /**
     * Same nullable foreign loading and auto-create behaviour as mBook, kept in the image_id
     * column.
     */
    @DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true, columnName = Fields.BASE_IMAGE)
    private Image baseImage;

    @DatabaseField(columnName = Fields.IS_CHANGED_COMPONENT_IMAGES)
    private boolean isChangedComponentImages;

    @DatabaseField(columnName = Fields.LOCAL_FIT_TO_PAGE_TEMP_FILE)
    private String localFitToPageTempFile;

    @DatabaseField(columnName = Fields.METADATA)
    private String metadata;

    @DatabaseField(columnName = Fields.LOCAL_TEMP_PREVIEW_THUMBNAIL)
    private String localTempPreviewThumbnailUrl;

    /**
     * Gives every new instance a random UUID pk; setPk, including the JSON id binding, may replace
     * it afterwards.
     */
    public Page() {
        mPk = UUID.randomUUID().toString();
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public PageStyle getCustomPageStyle() {
        return customPageStyle;
    }

    public void setCustomPageStyle(PageStyle mCustomPageStyle) {
        this.customPageStyle = mCustomPageStyle;
    }

    private PageStyle customPageStyle;

    @JsonIgnore
    public void setIsEditing(boolean IsEditing) {
        mIsEditing = IsEditing;
    }

    /**
     * Returns StringUtil.getNotNullString(mCaption) rather than the raw field, while setCaption
     * stores whatever it is given, including null.
     */
    @JsonProperty("caption")
    public String getCaption() {
        return StringUtil.getNotNullString(mCaption);
    }

    @JsonProperty("caption")
    public void setCaption(String caption) {
        mCaption = caption;
    }

    public String getLocalTempCaption() {
        return localTempCaption;
    }

    public void setLocalTempCaption(String localTempCaption) {
        this.localTempCaption = localTempCaption;
    }

    @JsonIgnore
    public boolean isEditing() {
        return mIsEditing;
    }

    /**
     * The JSON id is the server key mPk, not the database key mId.
     */
    @JsonProperty("id")
    public String getPk() {
        return mPk;
    }

    @JsonProperty("id")
    public void setPk(String pk) {
        mPk = pk;
    }

    @JsonProperty("image_url")
    public String getBaseURL() {
        return mBaseURL;
    }

    @JsonProperty("image_url")
    public void setBaseURL(String baseURL) {
        mBaseURL = baseURL;
    }

    public Book getBook() {
        return mBook;
    }

    public void setBook(Book book) {
        mBook = book;
    }

    @JsonProperty("crop_url")
    public String getCropURL() {
        return mCropURL;
    }

    @JsonProperty("crop_url")
    public void setCropURL(String cropURL) {
        mCropURL = cropURL;
    }

    @JsonProperty("crop_rect")
    public String getCropRect() {
        return StringUtil.getNotNullString(mCropRect);
    }

    @JsonProperty("crop_rect")
    public void setCropRect(String cropRect) {
        mCropRect = cropRect;
    }

    @JsonProperty("order")
    public int getOrder() {
        return mOrderServer;
    }

    /**
     * Takes a float, so fractional JSON values are accepted; the cast truncates toward zero, so
     * 2.7 becomes 2 and -1.5 becomes -1.
     */
    @JsonProperty("order")
    public void setOrder(float order) {
        mOrderServer = (int) order;
    }

    @JsonProperty("original_size")
    public String getOriginalSize() {
        return mOriginalSize;
    }

    /**
     * Stores the raw text and derives width and height from it at once: "800,600" sets 800 and
     * 600, while an empty or not two-part string leaves the old dimensions as they were.
     */
    @JsonProperty("original_size")
    public void setOriginalSize(String originalSize) {
        mOriginalSize = originalSize;
        getOriginalWidthAndHeightFromSize();
    }

    @JsonProperty("preview_url")
    public String getPreviewThumbnailUrl() {
        return mPreviewThumbnailUrl;
    }

    @JsonProperty("preview_url")
    public void setPreviewThumbnailUrl(String previewThumbnailUrl) {
        mPreviewThumbnailUrl = previewThumbnailUrl;
    }

    @JsonProperty("updated_at")
    public Date getUpdatedAt() {
        return mUpdatedAt;
    }

    /**
     * Setter for code that already holds a Date; JSON input goes through the String overload.
     */
    public void setUpdatedAt(Date updatedAt) {
        mUpdatedAt = updatedAt;
    }

    /**
     * Tries epoch seconds first: "1500" becomes a Date 1,500,000 ms after the epoch. Any parse
     * failure, including null or a formatted time, hands the raw text to
     * TimeUtil.getDateFromStringTime instead.
     */
    @JsonProperty("updated_at")
    public void setUpdatedAt(String updatedAt) {
        try {
            long sec = Long.parseLong(updatedAt);
            mUpdatedAt = new Date(sec * 1000L);
        } catch (Exception ex) {
            mUpdatedAt = TimeUtil.getDateFromStringTime(updatedAt);
        }
    }

    @JsonProperty("rotate_angle")
    public int getRotateAngle() {
        return mRotateAngle;
    }

    @JsonProperty("rotate_angle")
    public void setRotateAngle(int rotateAngle) {
        mRotateAngle = rotateAngle;
    }

    /**
     * Expects the exact constant name, e.g. "CAMERA"; Enum.valueOf throws IllegalArgumentException
     * for other text such as "camera" and NullPointerException for null, and neither is caught
     * here.
     */
    @JsonProperty("source")
    public void setSource(String source) {
        mSource = Source.valueOf(source);
    }

    public Source getSource() {
        return mSource;
    }

    public void setSource(Source source) {
        mSource = source;
    }

    /**
     * Falls back to jpg when no extension is stored, so this getter never returns null or empty
     * text.
     */
    public String getFileExtension() {
        if (TextUtils.isEmpty(mFileExtension)) {
            return "jpg";
        }
        return mFileExtension;
    }

    public List<ComponentImage> getComponentImages() {
        return mComponentImages;
    }

    public void setComponentImages(List<ComponentImage> componentImages) {
        mComponentImages = componentImages;
    }

    public void setFileExtension(String fileExtension) {
        mFileExtension = fileExtension;
    }

    public int getLocalOrientation() {
        return mLocalOrientation;
    }

    public void setLocalOrientation(int localOrientation) {
        mLocalOrientation = localOrientation;
    }

    public String getLocalUrl() {
        return mLocalUrl;
    }

    public void setLocalUrl(String localUrl) {
        mLocalUrl = localUrl;
    }

    /**
     * Re-parses mOriginalSize while the stored height is zero or negative, covering pages whose
     * height was never set directly; if the size text is empty or not two parts, the stored value
     * is returned unchanged.
     */
    public int getOriginalHeight() {
        if (mOriginalHeight <= 0) {
            getOriginalWidthAndHeightFromSize();
        }
        return mOriginalHeight;
    }

    public void setOriginalHeight(int height) {
        mOriginalHeight = height;
    }

    public String getOriginalLocalUrl() {
        return mOriginalLocalUrl;
    }

    public void setOriginalLocalUrl(String originalLocalUrl) {
        mOriginalLocalUrl = originalLocalUrl;
    }

    /**
     * Same lazy fallback as getOriginalHeight; one parse refills both dimensions.
     */
    public int getOriginalWidth() {
        if (mOriginalWidth <= 0) {
            getOriginalWidthAndHeightFromSize();
        }
        return mOriginalWidth;
    }

    public void setOriginalWidth(int width) {
        mOriginalWidth = width;
    }

    /**
     * Splits on a bare comma and requires exactly two parts, otherwise nothing changes. Each part
     * must be a plain integer: Integer.parseInt throws NumberFormatException otherwise, which is
     * not caught here and reaches setOriginalSize or the dimension getters.
     */
    private void getOriginalWidthAndHeightFromSize() {
        if (TextUtils.isEmpty(mOriginalSize)) {
            return;
        }
        String[] widthHeight = mOriginalSize.split(",");
        if (widthHeight != null && widthHeight.length == 2) {
            mOriginalWidth = Integer.parseInt(widthHeight[0]);
            mOriginalHeight = Integer.parseInt(widthHeight[1]);
        }
    }

    public String getSessionId() {
        return mSessionId;
    }

    public void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    public State getState() {
        return mState;
    }

    public void setState(State state) {
        mState = state;
    }

    public Type getType() {
        return mType;
    }

    public void setType(Type type) {
        mType = type;
    }

    public String getUploadedSize() {
        return mUploadedSize;
    }

    public void setUploadedSize(String uploadedSize) {
        mUploadedSize = uploadedSize;
    }

    /**
     * Reads the first part of mUploadedSize, trimmed, so " 1024 , 768" gives 1024. Empty text, or
     * any parse error (logged under TAG), falls back to getOriginalWidth, which may itself parse
     * mOriginalSize.
     */
    public int getUploadedWith() {
        try {
            if (TextUtils.isEmpty(mUploadedSize)) {
                return getOriginalWidth();
            }
            String[] wh = mUploadedSize.split(",");
            return Integer.parseInt(wh[0].trim());
        } catch (Exception ex) {
            Log.e(TAG, "getUploadedWith", ex);
        }
        return getOriginalWidth();
    }

    /**
     * Reads the second part; text without a comma such as "1024" throws
     * ArrayIndexOutOfBoundsException on the index, which is logged and answered with
     * getOriginalHeight.
     */
    public int getUploadedHeight() {
        try {
            if (TextUtils.isEmpty(mUploadedSize)) {
                return getOriginalHeight();
            }
            String[] wh = mUploadedSize.split(",");
            return Integer.parseInt(wh[1].trim());
        } catch (Exception ex) {
            Log.e(TAG, "getUploadedHeight", ex);
        }
        return getOriginalHeight();
    }

    public void setBaseImage(Image baseImage) {
        this.baseImage = baseImage;
    }

    public Image getBaseImage() {
        return baseImage;
    }

    public boolean isChangedComponentImages() {
        return isChangedComponentImages;
    }

    public void setChangedComponentImages(boolean changedComponentImages) {
        isChangedComponentImages = changedComponentImages;
    }

    public String getLocalFitToPageTempFile() {
        return localFitToPageTempFile;
    }

    public void setLocalFitToPageTempFile(String localFitToPageTempFile) {
        this.localFitToPageTempFile = localFitToPageTempFile;
    }

    /**
     * True for an empty pk or for the six listed states; every other state, including
     * IS_UPLOADED_TO_S3 and IS_CREATING_NEW_PAGE, gives false.
     */
    public boolean isLocalPage() {
        if (TextUtils.isEmpty(getPk())) {
            return true;
        }
        switch (getState()) {
            case WAITING_TO_UPLOAD_TO_S3:
            case IS_UPLOADING_TO_S3:
            case UPLOADED_TO_S3_FAILED:
            case WAITING_TO_CREATE_NEW_PAGE:
            case CREATING_NEW_PAGE_FAILED:
            case IS_DELETED:
                return true;
            default:
                return false;
        }
    }

    /**
     * Only FULL_PAGE and FIT_TO_PAGE count as single-image layouts.
     */
    public boolean isSingleImage() {
        return getType() == Type.FIT_TO_PAGE || getType() == Type.FULL_PAGE;
    }

    public boolean isEmptyPage() {
        return mComponentImages == null || mComponentImages.size() <= 0;
    }

    /**
     * Nothing qualifies without a local file path. Waiting and failed states qualify directly;
     * IS_UPLOADING_TO_S3 qualifies only when the stored session id differs from the current
     * Session id, so a page the running session is already uploading is not reported again.
     */
    public boolean isNeededUploadingPage() {
        if (TextUtils.isEmpty(getLocalUrl())) {
            return false;
        }
        if (getState() == State.WAITING_TO_UPLOAD_TO_S3 || getState() == State.UPLOADED_TO_S3_FAILED) {
            return true;
        }
        // an upload left unfinished by an earlier session
        if (getState() == State.IS_UPLOADING_TO_S3 && !Session.getInstance().getId().equals(getSessionId())) {
            return true;
        }
        return false;
    }

    /**
     * The server preview is used only in the IS_DELETING and FINISH states.
     */
    private boolean isGeneratedThumbnail() {
        return getState() == State.IS_DELETING || getState() == State.FINISH;
    }

    /**
     * Prefers the server preview URL but falls back to the local path whenever the preview is
     * empty or isGeneratedThumbnail is false; e.g. a page in WAITING_TO_RELOAD_GENERATED_THUMBNAIL
     * shows its local image even when a preview URL is set. The result is null when the preview is
     * empty and no local path is stored.
     */
    public String getDisplayImageOfPage() {
        String previewThumbnailUrl = getPreviewThumbnailUrl();
        if (TextUtils.isEmpty(previewThumbnailUrl) || ! isGeneratedThumbnail()) {
            return getLocalUrl();
        }
        return previewThumbnailUrl;
    }

    /**
     * The cover is decided only by server order 1, so setOrder alone changes which page is the
     * cover.
     */
    public boolean isCoverPage() {
        return mOrderServer == 1;
    }

    public String getLocalPreviewThumbnailUrl() {
        return localPreviewThumbnailUrl;
    }

    public void setLocalPreviewThumbnailUrl(String localPreviewThumbnailUrl) {
        this.localPreviewThumbnailUrl = localPreviewThumbnailUrl;
    }

    public String getLocalTempPreviewThumbnailUrl() {
        return localTempPreviewThumbnailUrl;
    }

    public void setLocalTempPreviewThumbnailUrl(String localTempPreviewThumbnailUrl) {
        this.localTempPreviewThumbnailUrl = localTempPreviewThumbnailUrl;
    }

    public String getMetadata() {
        return metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    /**
     * Lists the scalar fields plus baseImage and mComponentImages through their own toString;
     * mBook, customPageStyle and both local preview thumbnail fields are left out.
     */
    @Override
    public String toString() {
        return "Page{" +
                "mId=" + mId +
                ", mBaseURL='" + mBaseURL + '\'' +
                ", mCaption='" + mCaption + '\'' +
                ", localTempCaption='" + localTempCaption + '\'' +
                ", mIsEditing=" + mIsEditing +
                ", mCropURL='" + mCropURL + '\'' +
                ", mComponentImages=" + mComponentImages +
                ", mCropRect='" + mCropRect + '\'' +
                ", mFileExtension='" + mFileExtension + '\'' +
                ", mIsDragged=" + mIsDragged +
                ", mLocalOrientation=" + mLocalOrientation +
                ", mLocalUrl='" + mLocalUrl + '\'' +
                ", mOrderServer=" + mOrderServer +
                ", mOriginalHeight=" + mOriginalHeight +
                ", mOriginalLocalUrl='" + mOriginalLocalUrl + '\'' +
                ", mOriginalSize='" + mOriginalSize + '\'' +
                ", mOriginalWidth=" + mOriginalWidth +
                ", mPk='" + mPk + '\'' +
                ", mPreviewThumbnailUrl='" + mPreviewThumbnailUrl + '\'' +
                ", mRotateAngle=" + mRotateAngle +
                ", mSessionId='" + mSessionId + '\'' +
                ", mState=" + mState +
                ", mType=" + mType +
                ", mUpdatedAt=" + mUpdatedAt +
                ", mUploadedSize='" + mUploadedSize + '\'' +
                ", mSource=" + mSource +
                ", baseImage=" + baseImage +
                ", isChangedComponentImages=" + isChangedComponentImages +
                ", localFitToPageTempFile='" + localFitToPageTempFile + '\'' +
                ", metadata='" + metadata + '\'' +
                '}';
    }

    /**
     * Page layouts, persisted by ordinal in the type column, so fromString, getTypeFromOrdinal and
     * saved rows all depend on this constant order: FULL_PAGE is 0 and FIT_TO_PAGE is 1.
     */
    public static enum Type implements Serializable {
        FULL_PAGE,
        FIT_TO_PAGE,
        ABOVE_AND_BELOW,
        SIDE_BY_SIDE,
        ONE_LEFT_TWO_RIGHT,
        TWO_LEFT_ONE_RIGHT,
        ONE_ABOVE_TWO_BELOW,
        TWO_BY_TWO,
        TWO_BY_TWO_MIRROR,
        ONE_ABOVE_THREE_BELOW,
        TWO_ABOVE_THREE_BELOW,
        TWO_LEFT_THREE_RIGHT,
        THREE_ABOVE_TWO_BELOW,
        THREE_LEFT_TWO_RIGHT,
        FOUR_LEFT_ONE_RIGHT,
        FOUR_ABOVE_ONE_BELOW,
        ONE_LEFT_FOUR_RIGHT,
        ONE_ABOVE_FOUR_BELOW,
        TWO_COLUMNS_THREE_ROWS,
        THREE_COLUMNS_TWO_ROWS,
        THREE_BY_THREE;

        /**
         * Parses a numeric ordinal but keeps only FIT_TO_PAGE; every other outcome becomes
         * FULL_PAGE. For example "1" gives FIT_TO_PAGE, "0" and "5" (TWO_LEFT_ONE_RIGHT) give
         * FULL_PAGE, and "abc" or "99" throw inside the try and also give FULL_PAGE.
         */
        public static Type fromString(String type) {
            try {
                switch (getTypeFromOrdinal(Integer.parseInt(type))) {
                    case FIT_TO_PAGE:
                        return FIT_TO_PAGE;
                    case FULL_PAGE:
                        return FULL_PAGE;
                    default:
                        return FULL_PAGE;
                }
            } catch (Exception ex) {
                return FULL_PAGE;
            }
        }

        /**
         * Creates a new editor fragment per call, one class per layout. A null type throws
         * NullPointerException at the switch, and the default branch is reached only by a Type
         * constant added without a matching case.
         */
        public static PageEditorBaseFragment getFragmentByType(Type type) {
            switch (type) {
                case FIT_TO_PAGE:
                    return PageEditorStitchFragmentFitToPage.newInstance();
                case FULL_PAGE:
                    return PageEditorStitchFragmentFullPage.newInstance();
                case ABOVE_AND_BELOW:
                    return PageEditorStitchFragmentAboveAndBelow.newInstance();
                case SIDE_BY_SIDE:
                    return PageEditorStitchFragmentSideBySide.newInstance();
                case ONE_LEFT_TWO_RIGHT:
                    return PageEditorStitchFragment1Left2Right.newInstance();
                case TWO_LEFT_ONE_RIGHT:
                    return PageEditorStitchFragment2Left1Right.newInstance();
                case ONE_ABOVE_TWO_BELOW:
                    return PageEditorStitchFragment1Above2Below.newInstance();
                case TWO_BY_TWO:
                    return PageEditorStitchFragment2By2.newInstance();
                case TWO_BY_TWO_MIRROR:
                    return PageEditorStitchFragment2By2Mirror.newInstance();
                case ONE_ABOVE_THREE_BELOW:
                    return PageEditorStitchFragment1Above3Below.newInstance();
                case TWO_ABOVE_THREE_BELOW:
                    return PageEditorStitchFragment2Above3Below.newInstance();
                case TWO_LEFT_THREE_RIGHT:
                    return PageEditorStitchFragment2Left3Right.newInstance();
                case THREE_ABOVE_TWO_BELOW:
                    return PageEditorStitchFragment3Above2Below.newInstance();
                case THREE_LEFT_TWO_RIGHT:
                    return PageEditorStitchFragment3Left2Right.newInstance();
                case FOUR_LEFT_ONE_RIGHT:
                    return PageEditorStitchFragment4Left1Right.newInstance();
                case FOUR_ABOVE_ONE_BELOW:
                    return PageEditorStitchFragment4Above1Below.newInstance();
                case ONE_LEFT_FOUR_RIGHT:
                    return PageEditorStitchFragment1Left4Right.newInstance();
                case ONE_ABOVE_FOUR_BELOW:
                    return PageEditorStitchFragment1Above4Below.newInstance();
                case TWO_COLUMNS_THREE_ROWS:
                    return PageEditorStitchFragment2Columns3Rows.newInstance();
                case THREE_COLUMNS_TWO_ROWS:
                    return PageEditorStitchFragment3Columns2Rows.newInstance();
                case THREE_BY_THREE:
                    return PageEditorStitchFragment3By3.newInstance();
                default:
                    return PageEditorStitchFragmentFullPage.newInstance();
            }
        }

        /**
         * Indexes values() directly; an ordinal outside 0 to 20 throws
         * ArrayIndexOutOfBoundsException.
         */
        public static Type getTypeFromOrdinal(int ordinal) {
            return values()[ordinal];
        }

        /**
         * Inverse of getTypeFromOrdinal; a null type throws NullPointerException.
         */
        public static int getOrdinalOfType(Type type) {
            return type.ordinal();
        }
    }

    /**
     * Upload and page life-cycle states, stored by ordinal in the state column; the constant order
     * must stay fixed for saved rows to read back as the same state.
     */
    public static enum State {
        WAITING_TO_UPLOAD_TO_S3,
        IS_UPLOADING_TO_S3,
        IS_UPLOADED_TO_S3,
        UPLOADED_TO_S3_FAILED,
        WAITING_TO_CREATE_NEW_PAGE,
        IS_CREATING_NEW_PAGE,
        CREATING_NEW_PAGE_FAILED,
        WAITING_TO_RELOAD_GENERATED_THUMBNAIL,
        IS_DELETING,
        IS_DELETED,
        IS_EDITING,
        FINISH,
        DELETED_FAILED,
        EMPTY_PAGE,
        NEED_TO_DELETE_IMAGE_AND_EMPTY_PAGE;

        /**
         * Package-private ordinal lookup; values outside 0 to 14 throw
         * ArrayIndexOutOfBoundsException.
         */
        static State fromInt(int value) {
            return values()[value];
        }
    }

    /**
     * Image origin, stored by ordinal; setSource(String) maps JSON names onto these constants by
     * exact name.
     */
    public static enum Source {
        CAMERA,
        FACEBOOK,
        COLLAGE,
        INSTAGRAM,
        PICASA;

        /**
         * Package-private ordinal lookup valid for 0 to 4; anything else throws
         * ArrayIndexOutOfBoundsException.
         */
        static Source fromInt(int value) {
            return values()[value];
        }
    }
}
