/*
 * Draws one gallery thumbnail with a chosen overlay and a dark layer for images already added, and
 * toggles the chosen state on tap. Choosing is limited by the listener's canAddImage, while
 * unchoosing is always allowed; each accepted toggle redraws the overlay and reports the
 * LocalImage to the listener.
 */
package me.taldenex.simpleprints.holder;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.base.BaseActivity;
import me.taldenex.simpleprints.database.table.LocalImage;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.listener.GalleryImageClickListener;

public class ThumbImageHolder extends BaseContentHolder
{
  private BaseActivity            mActivity;
  private LocalImage mThumbnail;
  private GalleryImageClickListener mListener;
  private ImageView               mGalleryImageView;
  private ImageView               mOverlayImageView;
  private ImageView               mTransparentBlackImageView;
  private int                     mSize;

  private ThumbImageHolder        mHolder;
  private static String TAG = ThumbImageHolder.class.getSimpleName();

  public ThumbImageHolder(BaseActivity activity, LocalImage thumbnail, GalleryImageClickListener listener)
  {
    mActivity = activity;
    this.mThumbnail = thumbnail;
    mListener = listener;
    mHolder = this;
    // Thumbnail edge in pixels; Picasso center-crops each image into a square of this size.
    mSize = mActivity.getResources().getDimensionPixelSize(R.dimen.gallery_thumbnail_width);
  }

  @Override
  public void setElements(Object obj)
  {
    mThumbnail = (LocalImage) obj;
    drawComponentView();
  }

  @Override
  public void initHolder(ViewGroup parentView,View convertView,int position,LayoutInflater inflater)
  {
    // A new view is inflated every time and tagged with this holder.
    View view = inflater.inflate(R.layout.holder_thumbnail,parentView,false);
    setComponentView(view);
    setConvertView(view);
    setThumbnailListener();
    view.setTag(mHolder);
  }

  /**
   * The flag is flipped before the overlay is drawn and the listener is called, so the listener
   * sees the new chosen state. An image with no source is then marked as coming from the camera.
   */
  private void changeChosenImage()
  {
    setChosenThumbnail();
    drawOverlay(mThumbnail.isChosen());
    mListener.onGalleryImageClick(mThumbnail);
    setSource();
  }

  private void setSource()
  {
    if(mThumbnail.getSource()==null)
    {
      mThumbnail.setSource(Page.Source.CAMERA);
    }
  }
  private void drawComponentView()
  {
    try
    {
      Picasso.with(mActivity).load(mThumbnail.getDisplayUrl()).centerCrop().resize(mSize,mSize).into(mGalleryImageView);
      drawOverlay(mThumbnail.isChosen());
      // Added images get the dark layer but stay clickable.
      greyOutImage(mThumbnail.isAdded());
    }
    catch(Exception e)
    {
      Log.e(TAG,"drawComponentView",e);
    }
  }

  private void drawOverlay(boolean isOverlayShown)
  {
    if(isOverlayShown)
    {
      mOverlayImageView.setVisibility(View.VISIBLE);
    }
    else
    {
      // INVISIBLE keeps the overlay's space in the layout while hiding it.
      mOverlayImageView.setVisibility(View.INVISIBLE);
    }
  }

  private void greyOutImage(boolean isPhotoAdded)
  {
    if(isPhotoAdded)
    {
      mTransparentBlackImageView.setVisibility(View.VISIBLE);
    }
    else
    {
      mTransparentBlackImageView.setVisibility(View.INVISIBLE);
    }
  }

  private void onImageClicked()
  {
    // Only choosing is checked against the limit; when the listener refuses, the state stays
    // unchanged and an error dialog is shown instead.
    if(!mThumbnail.isChosen())
    {
      if(mListener.canAddImage())
      {
        changeChosenImage();
      }
      else
      {
        mActivity.showErrorDialog(mActivity.getString(R.string.error_over_limit_of_images_on_book_title), mActivity.getString(R.string.error_over_limit_of_images_on_book));
      }
    }
    else
    {
      changeChosenImage();
    }

  }

  private void setChosenThumbnail()
  {
    boolean isChosen = mThumbnail.isChosen();
    mThumbnail.setIsChosen(!isChosen);
  }

  private void setComponentView(View convertView)
  {
    mGalleryImageView = (ImageView) convertView.findViewById(R.id.holder_select_one_image_thumb);
    mOverlayImageView    = (ImageView) convertView.findViewById(R.id.holder_select_one_image_overlay);
    mTransparentBlackImageView = (ImageView) convertView.findViewById(R.id.holder_select_one_image_gray);
  }

  private void setThumbnailListener()
  {
    mGalleryImageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v)
      {
        onImageClicked();
      }
    });

  }

}
