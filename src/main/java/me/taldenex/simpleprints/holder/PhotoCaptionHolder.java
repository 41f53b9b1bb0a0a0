/*
 * Binds one page of a photo book to a caption-editing row: the page's image, its caption text, and
 * either its page number or a cover label. Edits flow back into the page's local caption through a
 * text watcher that rejects text running past eight lines. Touching the field asks the activity to
 * scroll to this page and raises the keyboard. initHolder must run before setElements, since
 * drawing uses the views it looks up.
 */
package me.taldenex.simpleprints.holder;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.EditPhotoCaptionActivity;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.util.ImageLoaderUtil;
import me.taldenex.simpleprints.util.ImageViewUtil;
import me.taldenex.simpleprints.util.KeyboardUtil;
import me.taldenex.simpleprints.util.TextViewUtil;
import me.taldenex.simpleprints.widget.VerticalTextView;

public class PhotoCaptionHolder extends BaseContentHolder
{
  private ImageView          photoImageView;
  private EditText           captionEditText;
  private TextView           indexTextView;
  private VerticalTextView   coverVerticalTextView;
  private EditPhotoCaptionActivity activity;
  private Page               page;
  private String             validCaption;
  private static final String TAG = PhotoCaptionHolder.class.getSimpleName();

  public PhotoCaptionHolder(EditPhotoCaptionActivity activity, Page page) {
    this.activity = activity;
    this.page = page;
  }

  @Override
  public void initHolder(ViewGroup parentView, View convertView, int position, LayoutInflater inflater)
  {
    // Unlike the other holders, this one binds to the passed convertView rather than inflating its
    // own row.
    bindComponentViews(convertView);
    setConvertView(convertView);
    setALlListeners();
    convertView.setTag(this);
  }

  @Override
  public void setElements(Object obj)
  {
    this.page = (Page) obj;
    drawComponentView();
  }

  private void bindComponentViews(View convertView) {
    photoImageView = (ImageView) convertView.findViewById(R.id.edit_photo_caption_row_photo);
    captionEditText = (EditText) convertView.findViewById(R.id.edit_photo_caption_row_caption);
    indexTextView = (TextView) convertView.findViewById(R.id.edit_photo_caption_row_index);
    coverVerticalTextView = (VerticalTextView) convertView.findViewById(R.id.edit_photo_caption_row_index_cover);
  }

  private void drawComponentView() {
    try {
      setPageImage();
      // Setting the text fires the watcher added in initHolder, which stores it as the page's
      // local caption and as the last accepted caption.
      captionEditText.setText(page.getLocalCaption());

      //Draw page index, or the cover label for the first page
      if (page.getOrderLocal() != 1) {
        // Pages after the cover are numbered from one: an order of 3 shows "2".
        indexTextView.setText(String.valueOf(page.getOrderLocal() - 1));
        indexTextView.setVisibility(View.VISIBLE);
        coverVerticalTextView.setVisibility(View.GONE);
      } else {
        coverVerticalTextView.setVisibility(View.VISIBLE);
        indexTextView.setVisibility(View.GONE);
      }
    } catch (Exception e) {
      Log.e(TAG, "drawComponentView", e);
    }
  }
  /**
   * Releases the bitmap and two view references; the holder must not be rebound afterwards, since
   * drawing needs those views.
   */
  public void removeHolderInMemory()
  {
    photoImageView.setImageBitmap(null);
    photoImageView = null;
    coverVerticalTextView =null;
  }
  /**
   * Load the page image into the photo view
   */
  private void setPageImage()
  {
    // Load image
    String url = page.getCropURL();
    // The crop URL is used only when the page has a caption; without one the preview thumbnail is
    // shown.
    if (TextUtils.isEmpty(page.getCaption())) {
      url = page.getPreviewThumbnailUrl();
    }

    if (!TextUtils.isEmpty(url))
    {
      // A URL equal to the page's local file is drawn through the rotation helper with the stored
      // local orientation; any other URL goes straight to the image loader.
      if(url.equals(page.getLocalUrl()))
      {
        ImageViewUtil.rotateAndDisplayImage(photoImageView, page.getLocalUrl(), ImageLoaderUtil.getDisplayOptionsOfEditCaptionScreen(), page.getLocalOrientation());
      }
      else
      {
        ImageLoader.getInstance().displayImage(url, photoImageView, ImageLoaderUtil.getDisplayOptionsOfEditCaptionScreen());
      }
      photoImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

  }
  private void setALlListeners()
  {
    setCaptionListener();
    setCaptionEditTextListener();
  }
  private void setCaptionEditTextListener()
  {
    captionEditText.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event)
      {
        activity.scrollToSelectedLocalOrder(page.getOrderLocal());
        setShowedKeyboard(true, activity);
        // Returning false lets the EditText still handle the touch itself, such as placing the
        // cursor.
        return false;
      }
    });
  }
  private void setCaptionListener()
  {
    captionEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        List<CharSequence> lines = TextViewUtil.getLines(captionEditText);
        // More than eight laid-out lines undoes the edit by restoring the last accepted text with
        // the cursor at its end; that setText runs this watcher again with the restored text,
        // which then passes and is stored.
        if (lines.size() > 8) {
          captionEditText.setText(validCaption);
          captionEditText.setSelection(validCaption.length());
        } else {
          // The accepted text is trimmed before it is saved, so spaces at either end don't reach
          // the page.
          validCaption = captionEditText.getText().toString().trim();
          page.setLocalCaption(validCaption);
        }
      }
    });

  }
  /**
   * Show or hide the soft keyboard for the caption field
   */
  public void setShowedKeyboard(boolean isShown, Activity activity) {
    // Showing also focuses the field and moves the cursor to the end of its text; hiding clears
    // focus before hiding the keyboard. Failures are logged, not thrown.
    try {
      if (isShown) {
        KeyboardUtil.showKeyboardOnEditText(captionEditText, activity.getWindow());
        captionEditText.setSelected(true);
        captionEditText.requestFocus();
        captionEditText.setSelection(captionEditText.getText().length());
      } else {
        captionEditText.clearFocus();
        captionEditText.setSelected(false);
        KeyboardUtil.hideSoftKeyboardOfEditText(activity, captionEditText);
      }
    } catch (Exception e) {
      Log.e(TAG, "showKeyboard", e);
    }
  }

}
