/*
 * Decodes, resizes, rotates, mirrors, crops and annotates Android bitmaps, and writes them back as
 * JPEG files in the external cache for printing. Most decoding runs in two passes: a bounds-only
 * decode fills BitmapFactory.Options, calculateInSampleSize turns those dimensions into a
 * power-of-two factor, and the real decode reuses the same options. getCompressedFile is the main
 * pipeline. On API 28+ it decodes through a content-URI file descriptor, caps the size at 3000 px
 * and rotates; on older versions it returns small or already-processed JPEGs untouched, and
 * otherwise decodes via getBitmapFromFile and flattens transparency onto white before
 * saveBitmapToFile writes a timestamped cache file. Crop rectangles and sizes travel as
 * comma-separated strings, "x,y,right,bottom" or "width,height".
 */
package me.taldenex.simpleprints.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

public class ImageUtil {

    private final static String TAG = ImageUtil.class.getSimpleName();

    // returns 10 if the image is at least 602px on both sides, 1 if smaller,
    // 0 on error.
    public static int calculateBlurryOfImage(String imagePath) {
        // The threshold is tested on header dimensions only. A file whose bounds cannot be read
        // reports dimensions below 602 and so returns 1. 0 comes only from an exception, for
        // example a null path.
        try {
            File imageFile = new File(imagePath);
            int[] size = getOriginalWidthAndHeightOfImageFile(imageFile);

            if (size[0] >= 602 && size[1] >= 602)
                return 10;

            return 1;
        }

        catch (Exception e) {
            Log.e(TAG, "calculateBlurryOfImage", e);
            return 0;
        }
    }

    /**
     * Reads the dimensions that a bounds-only decode left in options. Call it only after such a
     * decode; otherwise the values are not the image's size.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int width = options.outWidth;
        final int height = options.outHeight;

        return calculateInSampleSize(width, height, reqWidth, reqHeight);
    }

    /**
     * Halves both sides until each fits inside the requested box, doubling the factor each time,
     * so the result is always a power of two and the sampled image is never larger than requested.
     * Example with 7000x5000 into 3000x3000: 3500x2500 still exceeds it (factor 2), 1750x1250
     * fits, so 4 is returned. An image already inside the box returns 1.
     */
    public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;

        while (width > reqWidth || height > reqHeight) {
            width /= 2;
            height /= 2;
            inSampleSize *= 2;
        }

        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode allocates no pixels and only fills outWidth/outHeight, which the sample
        // size is computed from. The flag must be cleared before the second decode, or no bitmap
        // is returned.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Returns a new mutable copy with the lines drawn; the source bitmap is left unchanged. Text
     * size, offsets and blank are given in unscaled units and multiplied by scaledATR. Example:
     * textSize 10 and scaledATR 3 give 30 px text; blank 5 and offsetY 10 put the first baseline
     * at 45 px.
     */
    public static Bitmap drawTextToBitmap(List<CharSequence> lineStringList, Bitmap originImage, float scaledATR, float offsetX, float offsetY, int textColor, float textSize, Typeface typeface, int blank, float shadowRadius, float shadowX, float shadowY, int shadowColor, boolean isCenter) {
        Bitmap.Config config = originImage.getConfig();
        // getConfig returns null when the bitmap's format has no public Config, and copy needs
        // one, so ARGB_8888 is used in that case.
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        originImage = originImage.copy(config, true);

        Canvas canvas = new Canvas(originImage);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);

        float outputSize = textSize*scaledATR;
        paint.setTextSize(outputSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(typeface);
        paint.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
        // Line pitch is the font's ascent-to-descent height; ascent is negative, hence the sign
        // flip.
        float outputStringHeight =  ( -paint.ascent() + paint.descent() );
        // Because alignment is CENTER, the x used is the horizontal middle of each line, both when
        // centred on the canvas and when taken from offsetX.
        float startPointX = isCenter ? canvas.getWidth()/2.0f : offsetX*scaledATR;

        // This is the baseline of the first line, not its top; each later line moves down by one
        // line height.
        float startPointY = (blank+offsetY) * scaledATR;

        for (int i = 0 ; i < lineStringList.size() ; i++) {
            String line = lineStringList.get(i).toString().trim();
            canvas.drawText(line, startPointX, startPointY+(outputStringHeight*i), paint);
        }
        return originImage;
    }

    /**
     * Paints the image over a white-filled bitmap of the same size, so transparent pixels become
     * white before JPEG encoding, which has no alpha channel.
     */
    private static Bitmap convertTransparentToWhite(Bitmap img) {
        int w = img.getWidth();
        int h = img.getHeight();
        Bitmap bmp = Bitmap.createBitmap(w, h, img.getConfig());
        bmp.eraseColor(Color.WHITE);

        Canvas canvasNew = new Canvas(bmp);
        canvasNew.drawBitmap(img, 0, 0, null);

        return bmp;
    }

    /**
     * Produces a square that is fully covered by the centred square crop of the source, stretched
     * to newResultSize. RGB_565 has no alpha, and the white fill only shows if the crop does not
     * reach the edges.
     */
    public static Bitmap generateFullBleedBitmap(Bitmap originBitmap, int newResultSize) {
        Bitmap fullBleedBitmap = Bitmap.createBitmap(newResultSize, newResultSize, Bitmap.Config.RGB_565);
        fullBleedBitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(fullBleedBitmap);
        Rect desRectF = new Rect(0, 0, fullBleedBitmap.getWidth(), fullBleedBitmap.getHeight());

        // The crop comes back as "left,top,right,bottom" text and is parsed back into four ints in
        // that order.
        List<String> cropRectInfo = Arrays.asList(getFullBleedCropRectForNonFaceImages(originBitmap).split(","));
        int startPointX = Integer.parseInt(cropRectInfo.get(0));
        int startPointY = Integer.parseInt(cropRectInfo.get(1));
        int endPointX = Integer.parseInt(cropRectInfo.get(2));
        int endPointY = Integer.parseInt(cropRectInfo.get(3));

        Rect cropRectF = new Rect(startPointX, startPointY, endPointX, endPointY);
        canvas.drawBitmap(originBitmap, cropRectF, desRectF, null);
        return fullBleedBitmap;
    }

    /**
     * Takes the largest centred square. Example: a 400x600 portrait gives "0,100,400,500". A
     * square image takes the else branch and yields its full bounds.
     */
    private static String getFullBleedCropRectForNonFaceImages(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int startPointX = 0;
        int startPointY = 0;
        int endPointX = 0;
        int endPointY = 0;

        if (height > width) {
            startPointY = (height - width) / 2;
            endPointY = startPointY + width;

            startPointX = 0;
            endPointX = width;
        } else {
            startPointX = (width - height) / 2;
            endPointX = startPointX + height;

            startPointY = 0;
            endPointY = height;
        }

        return startPointX + "," + startPointY + "," + endPointX + "," + endPointY;
    }

    /**
     * Letterboxes the whole image into a white square. The longer side becomes 15/16 of the
     * output, and the image is centred. Example: output 1600 and source 800x600 give desWidth 1500
     * and desHeight 1125, placed at (50,237) to (1550,1362). Portrait sources swap the roles so
     * that height gets the 15/16.
     */
    public static Bitmap generateFitToPageBitmap(Bitmap originBitmap, int newResultSize) {
        Bitmap fitToPageBitmap = Bitmap.createBitmap(newResultSize, newResultSize, Bitmap.Config.RGB_565);
        fitToPageBitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(fitToPageBitmap);
        int originalWidth = originBitmap.getWidth();
        int originalHeight = originBitmap.getHeight();
        Rect srcRect = new Rect(0, 0, originalWidth, originalHeight);
        int desWidth = newResultSize*15/16;
        int desHeight = (int) ((desWidth*1.0)/originalWidth*originalHeight);
        if (originalHeight > originalWidth) {
            desHeight = desWidth;
            desWidth = (int) (originalWidth*((desHeight*1.0)/originalHeight));
        }
        int startX = (newResultSize-desWidth)/2;
        int startY = (newResultSize-desHeight)/2;
        Rect desRect = new Rect(startX, startY, startX+desWidth, startY+desHeight);
        canvas.drawBitmap(originBitmap, srcRect, desRect, null);
        return fitToPageBitmap;
    }

    /**
     * Builds the name from the first 10 characters of the last path segment. For example,
     * "a/b/photo_12345678.jpg" gives a code of "photo_1234". Returns null for a null or empty
     * link. A trailing slash is ignored because split drops trailing empty strings.
     */
    public static String getFitToPageThumbFileName(String linkOfImage) {
        String fileName = "TaldeNex_SimplePrints_fit_to_page_";

        if (!TextUtils.isEmpty(linkOfImage)) {
            String tmpName = linkOfImage;
            String[] split = tmpName.split("/");
            tmpName = split[split.length-1];
            String code = "";
            if (tmpName.length() > 10) {
                code = tmpName.substring(0, 10);
            } else {
                code = tmpName;
            }
            fileName = fileName + code;
            return fileName;
        }

        return null;
    }

    public static String getDedicationTempFileName(long projectPk) {
        return "TaldeNex_SimplePrints_dedication_"+projectPk;
    }

    /**
     * Converts pixels to scaled pixels (sp) by dividing by the font-scaled density. Example: a
     * scaledDensity of 3 turns 30 px into 10 sp.
     */
    public static float getScaledPixelFromPixel(Context context, float pixel) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return pixel / scaledDensity;
    }

    /**
     * Reads only the image header, so no pixel memory is allocated. BitmapFactory sets
     * outWidth/outHeight to -1 when it cannot decode, so an unreadable file yields {-1,-1}, while
     * {0,0} remains only when an exception is thrown.
     */
    public static int[] getOriginalWidthAndHeightOfImageFile(File file) {
        int[] sizes = {0,0};
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);

            int imageWidth = options.outWidth;
            int imageHeight = options.outHeight;

            sizes[0] = imageWidth;
            sizes[1] = imageHeight;
        } catch (Exception e) {
            Log.e(TAG, "getOriginalSizeOfImage", e);
        }
        return sizes;
    }

    /**
     * Fully decodes the image at original size just to measure it. Returns "0,0" when decoding
     * yields null or throws.
     */
    public static String getOriginalSizeOfImage(Context context, String uri) {
        try {
            Bitmap bitmap = getBitmapFromUriByFileDescriptor(context, Uri.parse(uri));
            if (bitmap != null) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                return width + "," + height;
            }

        } catch (Exception e) {
            Log.e(TAG, "getOriginalSizeOfImage", e);
        }
        return "0,0";
    }

    public static String getOriginalSizeOfImageFile(File file) {
        try {
            // Carries over whatever the header read produced, including -1 values for an
            // unreadable file.
            int[] size = getOriginalWidthAndHeightOfImageFile(file);
            return size[0] + "," + size[1];
        } catch (Exception e) {
            Log.e(TAG, "getOriginalSizeOfImage", e);
        }
        return "0,0";
    }

    public static String getContentType(String fileName) {
        // Matching ignores case and surrounding spaces. Unknown extensions fall back to
        // "image/jpg", and a null name throws.
        fileName = fileName.toLowerCase().trim();
        if (fileName.endsWith(".jpg"))
            return "image/jpg";
        else if (fileName.endsWith(".jpeg"))
            return "image/jpeg";
        else if (fileName.endsWith(".png"))
            return "image/png";
        else if (fileName.endsWith(".gif"))
            return "image/gif";
        else
            return "image/jpg"; //default;
    }

    /**
     * Only builds a path in the external cache; nothing is created on disk until something writes
     * to it. The name uses the current millisecond, so two calls within the same millisecond
     * return the same path. The shared name prefix is also what isNotNeedToCompressFile uses to
     * recognise already-processed output.
     */
    public static File getCompressedEmptyFile() {
        try {
            String fileName = "TaldeNex_SimplePrints_" + System.currentTimeMillis();
            return new File(ApplicationUtil.getExternalCacheDir() + File.separator + fileName);
        } catch (Exception e) {
            Log.e(TAG, "getCompressedEmptyFile", e);
        }
        return null;
    }

    /**
     * A scale of -1 on x flips the image horizontally; createBitmap shifts the transformed result
     * back to the origin. Filtering is off.
     */
    public static Bitmap getMirroredBitmap(Bitmap source) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1.0f, 1.0f);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, false);
    }

    /**
     * Scales so that the longer side is exactly 3000 px and the other side keeps the aspect ratio
     * taken from options. Odd widths are reduced by one. Example: 4000x3000 gives 3000x2250. A
     * 3000x4001 portrait computes a width of 2249, which is trimmed to 2248.
     */
    private static Bitmap getScaledBitmapFromOptions(Bitmap bitmap, BitmapFactory.Options options) {
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        int reqWidth, reqHeight;
        float widthScale;
        reqHeight = 3000;
        reqWidth = 3000;
        if (outWidth > outHeight) {
            widthScale = (options.outHeight / (float) options.outWidth);
            reqHeight = (int) (reqWidth * widthScale);
        }
        else {
            widthScale = (options.outWidth / (float) options.outHeight);
            reqWidth = (int) (reqHeight * widthScale);
        }
        if (reqWidth%2 == 1)
            reqWidth -= 1;
        bitmap = Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, false);
        return bitmap;
    }

    /**
     * Same fitting as for a fixed 3000 px limit, but with a caller-chosen limit, where zero or
     * negative means 3000. The longer side is always set to maxSize, so smaller images are
     * enlarged: 500x400 with maxSize 1000 becomes 1000x800.
     */
    public static Bitmap scaleBitmapWithMaxSize(Bitmap bitmap, int maxSize) {
        int reqWidth, reqHeight;
        float widthScale;
        if (maxSize <= 0)
            maxSize = 3000;
        reqHeight = maxSize;
        reqWidth = maxSize;
        int newWidth = bitmap.getWidth();
        int newHeight = bitmap.getHeight();
        if (newWidth > newHeight) {
            widthScale = newHeight / (float) newWidth;
            reqHeight = (int) (reqWidth * widthScale);
        }
        else {
            widthScale = newWidth / (float) newHeight;
            reqWidth = (int) (reqHeight * widthScale);
        }
        if (reqWidth%2 == 1)
            reqWidth -= 1;
        bitmap = Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, false);
        return bitmap;
    }

    /**
     * Precondition: options must already hold the bounds from a bounds-only decode, because the
     * sample size is derived from them. Returns null on any exception, including unboxing a null
     * compressAtLeast. If decoding yields null, rotation is skipped and null is returned.
     */
    public static Bitmap getBitmapFromFile(File file, int degree, BitmapFactory.Options options, Boolean compressAtLeast) {
        Bitmap bitmap = null;
        try {
            int reqWidth = 3000;
            int reqHeight = 3000;
            options.inSampleSize = ImageUtil.calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            // Sampling halves in powers of two, so this extra pass rescales whenever the reported
            // size still exceeds 3000 px.
            if (compressAtLeast) {
                int outWidth = options.outWidth;
                int outHeight = options.outHeight;
                if (outWidth > 3000 || outHeight > 3000)
                    bitmap = getScaledBitmapFromOptions(bitmap, options);
            }
            if (degree != 0 && bitmap != null)
                bitmap = rotateBitmap(bitmap, degree);
        } catch (Exception e) {
            Log.e(TAG, "getBitmapFromFile", e);
            return null;
        }
        return bitmap;
    }

    /**
     * On API 28+ the content resolver decodes the image at full size. On earlier versions the URI
     * is turned into a file path with FileUtil and the image is sampled down to fit 2500x2500.
     * Failures are logged, and null is returned.
     */
    public static Bitmap getBitmapFromUri(Context context, String uri) {
        Bitmap bitmap = null;
        try {
            if (Build.VERSION.SDK_INT >= 28) {
                bitmap = getBitmapFromUriByFileDescriptor(context, Uri.parse(uri));
            } else {
                String imageFilePath = FileUtil.getPathFromUri(context, Uri.parse(uri));
                File file = new File(imageFilePath);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                int reqWidth = 2500;
                int reqHeight = 2500;
                options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            }
        } catch (Exception e) {
            Log.e(TAG, "getBitmapFromUrl", e);
        }
        return bitmap;
    }

    public static Bitmap getBitmapFromDrawable(Drawable drawable) {
        // Sized from the drawable's intrinsic size. Drawables without one report -1, and
        // createBitmap rejects that size.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Downloads the image, decodes it, and re-encodes it as quality-100 JPEG into a new cache
     * file. Network and I/O errors propagate to the caller. Null is returned only when no cache
     * path can be built or encoding reports failure.
     */
    public static File getCompressedInternetFile(String url) throws Exception {
        URL uri = new URL(url);
        Bitmap bitmap;
        try (InputStream input = uri.openConnection().getInputStream()) {
            bitmap = BitmapFactory.decodeStream(input);
        }
        File compressedFile = getCompressedEmptyFile();
        if (compressedFile == null)
            return null;
        try (OutputStream fileOutputStream = new FileOutputStream(compressedFile)) {
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)) {
                return compressedFile;
            } else {
                return null;
            }
        }
    }

    /**
     * Returns either a new cache JPEG or the original file. Any exception falls back to returning
     * file, so callers always get something usable.
     */
    public static File getCompressedFile(Context context, File file, String uri, int degree) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            // This branch decodes from the URI; file serves only as the fallback return of
            // saveBitmapToFile.
            if (Build.VERSION.SDK_INT >= 28) {
                bitmap = getBitmapFromUriByFileDescriptor(context, Uri.parse(uri));

                if ((bitmap != null && bitmap.getWidth() > 3000) || bitmap.getHeight() > 3000) {
                    options.inSampleSize = ImageUtil.calculateInSampleSize(bitmap.getWidth(), bitmap.getHeight(), 3000, 3000);
                    options.inJustDecodeBounds = false;
                    // Caps the longer side at 3000 px while keeping the aspect ratio.
                    bitmap = scaleBitmapWithMaxSize(bitmap, 3000);
                }

                if (degree != 0 && bitmap != null) {
                    bitmap = rotateBitmap(bitmap, degree);
                }

                return saveBitmapToFile(file, bitmap);
            } else {
                // The bounds-only decode fills options for both the skip check and the sampled
                // decode in getBitmapFromFile.
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);


                if (isNotNeedToCompressFile(file, degree, options)) {
                    return file;
                }

                bitmap = getBitmapFromFile(file, degree, options, true);

                // JPEG cannot store transparency, so alpha areas are made white rather than left
                // to the encoder.
                if (bitmap.hasAlpha())
                    bitmap = convertTransparentToWhite(bitmap);

                return saveBitmapToFile(file, bitmap);
            }
        } catch (Exception e) {
            Log.e(TAG, "getCompressedFile", e);
            return file;
        }
    }

    public static String getCropRectOfImage(String imagePath) {
        return null;
    }

    /**
     * Decodes the whole file in RGB_565, which uses half the memory of ARGB_8888, only to learn
     * its size. Returns null on failure.
     */
    public static String getCropRectOfFitToPageImage(String imagePath) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            Bitmap bitmap;
            try (FileInputStream inputStream = new FileInputStream(imagePath)) {
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            }

            return getCropRectOfFitToPageImage(bitmap.getWidth(), bitmap.getHeight());
        } catch (Exception e) {
            Log.e(TAG, "getCropRectOfFitToPageImage", e);
        }
        return null;
    }

    public static String getCropRectOfFitToPageImageFromUploadedSize(String uploadedImageSize) {
        try {
            // Expects "width,height" as produced by the size helpers above. Any other shape, or an
            // empty width, returns null without parsing.
            String[] sizeStr = uploadedImageSize.split(",");
            if (sizeStr != null && sizeStr.length == 2 && !TextUtils.isEmpty(sizeStr[0])) {
                int width = Integer.parseInt(sizeStr[0]);
                int height = Integer.parseInt(sizeStr[1]);

                return getCropRectOfFitToPageImage(width, height);
            }
        } catch (Exception e) {
            Log.e(TAG, "getCropRectOfFitToPageImageFromUploadedSize", e);
        }
        return null;
    }

    /**
     * Describes a square that is 1/16 larger than the longer side with the image centred in it, so
     * left and top come out negative. Example: 1600x1200 gives a side of 1700 and
     * "-50,-250,1650,1450".
     */
    private static String getCropRectOfFitToPageImage(int width, int height) {
        try {
            float originalWidth = Math.max(width, height);
            int calWidth = (int) (originalWidth + originalWidth / 16f);
            int x = (calWidth-width);
            x = -x/2;
            int y = (calWidth-height);
            y = -y/2;


            int newRight = width + (calWidth - width) / 2;
            int newBottom = height + (calWidth - height) / 2;
            return x + "," + y + "," + newRight + "," + newBottom;
        } catch (Exception e) {
            Log.e(TAG, "getCropRectOfFitToPageImage", e);
        }
        return null;
    }

    /**
     * Only the "content" scheme prefix counts as local. A null path throws inside the try block
     * and returns false.
     */
    public static boolean isLocalImage(String path) {
        try {
            if (path.startsWith("content"))
                return true;
        } catch (Exception e) {
            Log.e(TAG, "isLocalImage", e);
        }
        return false;
    }

    /**
     * True means the file can be used as is. Null files and exceptions give true. Non-.jpg files
     * always give false and are re-encoded. Files carrying the cache-name prefix are treated as
     * already processed. Otherwise the file is kept only if it is at most 3000 px per side, needs
     * no rotation and is under 1,000,000 bytes.
     */
    private static boolean isNotNeedToCompressFile(File file, int degree, BitmapFactory.Options options) {
        if (file == null)
            return true;

        try {
            if (!isNormalFileType(file))
                return false;

            if (file.getName().startsWith("TaldeNex_SimplePrints_"))
                return true;

            return options.outWidth <= 3000 && options.outHeight <= 3000 && degree == 0 && file.length() < 1000000;
        } catch (Exception e) {
            Log.e(TAG, "isNotNeedToCompressFile", e);
        }
        return true;
    }

    private static boolean isNormalFileType(File file) {
        try {
            // Only the ".jpg" extension counts; ".jpeg" and other types are re-encoded.
            return file.getName().trim().toLowerCase().endsWith(".jpg");
        } catch (Exception e) {
            Log.e(TAG, "isNormalFileType", e);
        }
        return false;
    }

    /**
     * createBitmap enlarges the output to hold the rotated bounds; for example, 90 degrees swaps
     * width and height. Filtering is on.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * Writes JPEG at quality 90 into a new cache path. Falls back to originFile when no path can
     * be built, encoding reports failure, or an exception occurs.
     */
    private static File saveBitmapToFile(File originFile, Bitmap bitmap) {
        try {
            File file = getCompressedEmptyFile();
            if (file == null)
                return originFile;
            OutputStream fileOutputStream = new FileOutputStream(file);

            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream)) {
                fileOutputStream.close();
                return file;
            } else {
                fileOutputStream.close();
                return originFile;
            }
        } catch (Exception e) {
            Log.e(TAG, "saveBitmapToFile", e);
        }
        return originFile;
    }

    /**
     * Opens the URI read-only and decodes at full size with no sampling. The descriptor is closed
     * after decoding, since the returned bitmap no longer needs it.
     */
    private static Bitmap getBitmapFromUriByFileDescriptor(Context context, Uri uri) throws IOException {
        ParcelFileDescriptor parcelFileDescriptor =
                context.getContentResolver().openFileDescriptor(uri, "r");
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);

        parcelFileDescriptor.close();

        return image;
    }

    public static Bitmap createBitmapFromView(View v, int forcingWidthDp, int forcingHeightDp) {
        try {
            // Both values must be positive to force a size. They are treated as dp, converted to
            // pixels and applied as exact measure specs. Otherwise the view's earlier measurement
            // is used.
            if (forcingWidthDp > 0 && forcingHeightDp > 0) {
                forcingWidthDp = ImageUtil.convertDpToPixels(forcingWidthDp);
                forcingHeightDp = ImageUtil.convertDpToPixels(forcingHeightDp);
                v.measure(View.MeasureSpec.makeMeasureSpec(forcingWidthDp, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(forcingHeightDp, View.MeasureSpec.EXACTLY));
            }
            // The layout pass sizes the view to its measured bounds at the origin before it is
            // drawn. A zero measured size makes createBitmap throw, which is logged, and null is
            // returned.
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            Bitmap bitmap = Bitmap.createBitmap(v.getMeasuredWidth(),
                    v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            // Bind a canvas to it
            Canvas canvas = new Canvas(bitmap);
            // Get the view's background
            Drawable bgDrawable =v.getBackground();
            if (bgDrawable!=null) {
                //has background drawable, then draw it on the canvas
                bgDrawable.draw(canvas);
            }

            // draw the view on the canvas
            v.draw(canvas);

            return bitmap;
        } catch (Exception e) {
            Log.e(TAG, "createBitmapFromView", e);
        }
        return null;
    }

    public static int convertDpToPixels(float dp){
        // Uses the system display metrics rather than a Context, and rounds to the nearest pixel.
        // Example: at density 2.0, 10 dp becomes 20 px.
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics()));
    }

    /**
     * Returns four insets packed in a Rect, all derived from width alone, with right equal to
     * left. Example: width 1000 gives left 92, top 20, right 92 and bottom 163.
     */
    public static Rect getPaddingOfCollage(int width) {
        int pLeft = (int) (9.2 * width / 100.0);
        int pTop = (int) (2.025 * width / 100.0);
        int pRight = pLeft;
        int pBottom = (int) (width * 16.375 / 100.0);
        return new Rect(pLeft, pTop, pRight, pBottom);
    }
}
