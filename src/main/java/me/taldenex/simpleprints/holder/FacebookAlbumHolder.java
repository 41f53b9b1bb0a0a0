/*
 * Shows one Facebook album as a list row and fills the album with its photos on demand. When the
 * bound album has no cover URL, the holder pages through the album's photos with SimpleFacebook,
 * uses the first photo's picture as the cover and turns each usable photo into a LocalImage
 * carrying an Image record. The album's loading flag is the shared state: it stops repeated
 * fetches while the row is redrawn, and a background task polls it after a click on an album that
 * has no images yet.
 */
package me.taldenex.simpleprints.holder;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Photo;
import com.sromku.simple.fb.listeners.OnPhotosListener;
import com.stripe.android.compat.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.InternetAlbumsActivity;
import me.taldenex.simpleprints.database.table.Album;
import me.taldenex.simpleprints.database.table.Image;
import me.taldenex.simpleprints.database.table.LocalImage;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.util.ImageLoaderUtil;

public class FacebookAlbumHolder extends BaseContentHolder
{
  private Album                  mAlbum;
  private InternetAlbumsActivity mActivity;
  private ImageView              mThumbnail;
  private TextView               mName;
  private FacebookAlbumHolder    mHolder;
  private SimpleFacebook         mSimpleFacebook;
  private RelativeLayout         mRowAlbumLayout;
  private static final String TAG = FacebookAlbumHolder.class.getSimpleName();
  private WaitToOpenAlbumTask mWaitToOpenAlbumTask;

  public FacebookAlbumHolder(InternetAlbumsActivity activity,Album album)
  {
    super();
    mAlbum = album;
    mActivity = activity;
    mHolder = this;
    mSimpleFacebook = SimpleFacebook.getInstance(activity);
  }

  @Override
  public void setElements(Object obj)
  {
    // Rebinding replaces the album and redraws with the views found in initHolder, so initHolder
    // must run first.
    mAlbum = (Album) obj;

    drawComponentView();
  }

  @Override
  public void initHolder(ViewGroup parentView,View convertView,int position,LayoutInflater inflater)
  {
    // A fresh row is inflated each time and tagged with this holder; the passed convertView is not
    // reused.
    View view = inflater.inflate(R.layout.row_album,parentView,false);
    assignComponentView(view);
    setConvertView(view);
    setALlListeners();
    view.setTag(mHolder);
  }
  private void setALlListeners()
  {
    setAlbumClickListener();
  }

  private void assignComponentView(View convertView)
  {
    mThumbnail = (ImageView) convertView.findViewById(R.id.row_album_thumbnail);
    mName = (TextView) convertView.findViewById(R.id.row_album_name);
    mRowAlbumLayout = (RelativeLayout) convertView.findViewById(R.id.row_album);
  }
  private void drawComponentView()
  {
    mName.setText(mAlbum.getName());

    drawCoverImage();
  }
  private void drawCoverImage()
  {
    if(mAlbum.getCoverImage()!=null &&  !TextUtils.isEmpty(mAlbum.getCoverImage().getImageUrl()))
    {
      String url = mAlbum.getCoverImage().getImageUrl();
      // The content description holds the cover URL recorded after a fetch, so an equal value
      // means the thumbnail already shows this cover and loading it again is skipped.
      if(TextUtils.isEmpty(mThumbnail.getContentDescription()) || ! mThumbnail.getContentDescription().equals(url))
      {
        ImageLoader.getInstance().displayImage(url, mThumbnail, ImageLoaderUtil.getDisplayOptionsOfGallery());
      }
    }
    else
    {
      // The flag is set before the request so that redraws of the row while pages are still
      // arriving don't start a second fetch of the same album.
      if(!mAlbum.isLoading())
      {
        mAlbum.setLoading(true);
        getImagesToDraw();
      }

    }
  }
  /**
   * For each photo the widest source becomes the full link and absolute path, and the narrowest
   * becomes the display link; for widths 130, 480 and 960 the full link is the 960 source and the
   * display link the 130 one. Equal widths keep the first source met, since both tests are strict.
   * Photos without sources, or whose widest source has an empty URL, are skipped.
   */
  private void getAllImagesOfAlbum(List<Photo> photos)
  {
    for(Photo photo:photos)
    {
      String resultSource = "";
      int maxWidth = 0;
      int minWidth = 100000;
      String displayUrl = "";
      List<Photo.ImageSource> imageSources = photo.getImageSources();
      if(imageSources != null && imageSources.size()>0)
      {
        for(Photo.ImageSource source : imageSources)
        {
          if(source.getWidth()>maxWidth)
          {
            resultSource = source.getSource();
            maxWidth = source.getWidth();
          }
          if(source.getWidth()<minWidth)
          {
            displayUrl = source.getSource();
            minWidth = source.getWidth();
          }
        }
        if(!TextUtils.isEmpty(resultSource))
        {
          LocalImage thumbnail = new LocalImage(resultSource);
          thumbnail.setDisplayUrl(displayUrl);
          thumbnail.setSource(Page.Source.FACEBOOK);

          Image image = new Image();
          image.setImageId(photo.getId());
          image.setDisplayLink(displayUrl);
          image.setType(Image.Type.FACEBOOK);
          image.setFullLink(resultSource);
          image.setAbsolutePath(resultSource);
          image.setAlbumId(mAlbum.getAlbumId());
          thumbnail.setImage(image);
          mAlbum.addImage(thumbnail);

        }
      }
    }
  }
  private void getImagesToDraw()
  {
    final ArrayList<Photo> allPhotos = new ArrayList<Photo>();
    mSimpleFacebook.getPhotos(mAlbum.getAlbumId(), new OnPhotosListener() {
      @Override
      public void onComplete(List<Photo> response) {
        super.onComplete(response);
        allPhotos.addAll(response);
        // onComplete runs once per page; while pages remain, getNext calls this same listener
        // again, and only after the last page are the cover and images built.
        if(hasNext())
        {
          getNext();
        }
        else
        {
          if(allPhotos!=null && allPhotos.size()>0)
          {
            //Draw cover image
            Photo item = allPhotos.get(0);
            String coverImage = item.getPicture();
            // Storing the cover on the album lets later redraws take the first branch of
            // drawCoverImage instead of fetching again.
            mAlbum.setCoverImage(new LocalImage(coverImage));
            mAlbum.setLoading(false);
           ImageLoader.getInstance().displayImage(coverImage, mThumbnail, ImageLoaderUtil.getDisplayOptionsOfGallery());
            mThumbnail.setContentDescription(coverImage);

            //Get all full image of album
            getAllImagesOfAlbum(allPhotos);
          }
          else
          {
            // An album with no photos still clears the flag, so a waiting task finishes and the
            // activity opens the empty album.
            mAlbum.setLoading(false);
          }
        }
      }
    });
  }
  private void setAlbumClickListener()
  {
    mRowAlbumLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // With no images yet, opening waits for loading to end; the task is created once per
        // holder, so later clicks while the list stays empty start nothing new.
        if(mAlbum==null || mAlbum.getListOfImages().size()<=0)
        {
          if(mWaitToOpenAlbumTask == null)
          {
            mWaitToOpenAlbumTask = new WaitToOpenAlbumTask();
            mWaitToOpenAlbumTask.execute();
          }
        }
        else
        {
          mActivity.openAlbum(mAlbum);
        }
      }
    });

  }

  /**
   * Shows the activity's loading dialog on the UI thread, polls the album's loading flag every 100
   * ms off that thread, then hides the dialog and opens the album back on the UI thread.
   */
  private class WaitToOpenAlbumTask extends AsyncTask<Void,Void,Void>
  {
    @Override
    protected void onPreExecute()
    {
      Log.i(TAG,"showLoadingDialog");
      mActivity.showLoadingDialog(mActivity);
    }

    @Override
    protected Void doInBackground(Void... params)
    {
      try
      {
        while (mAlbum.isLoading())
        {
          Thread.sleep(100);
        }

      } catch (Exception e)
      {
        // An interrupt or other failure ends the wait early, and onPostExecute still opens the
        // album.
        Log.e(TAG, "WaitToOpenAlbum", e);
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void param)
    {
      mActivity.hideLoadingDialog();
      mActivity.openAlbum(mAlbum);
    }
  }
}
