/*
 * Lets the user pick one image for a frame of a page by showing a three-column grid of the images
 * used across all pages of the same book. Above the grid sits a small, non-interactive preview of
 * that page with the frame at the given position highlighted. onCreate binds views, reads the
 * intent, loads the book's pages and images, and then draws the grid and preview in that order.
 * Tapping a thumbnail returns RESULT_OK with the position, the chosen image and the page type, and
 * then finishes.
 */
package me.taldenex.simpleprints.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.base.LeftButtonNavBarActivity;
import me.taldenex.simpleprints.adapter.ThumbnailsAdapter;
import me.taldenex.simpleprints.business.GalleryBusiness;
import me.taldenex.simpleprints.business.PageBusiness;
import me.taldenex.simpleprints.business.PageEditorBusiness;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.ComponentImage;
import me.taldenex.simpleprints.database.table.LocalImage;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.fragment.pageEditor.PageEditorBaseFragment;
import me.taldenex.simpleprints.listener.GalleryImageClickListener;
import me.taldenex.simpleprints.registry.ServiceRegistry;

public class SelectOneImageFromBookActivity extends LeftButtonNavBarActivity implements GalleryImageClickListener {

  public static final String TAG = "SelectOneImageFromBookActivity";
  private GalleryBusiness galleryBusiness;
  private ThumbnailsAdapter adapter;
  /**
   * Images from every page of the book; when null or empty the grid gets no adapter.
   */
  private List<LocalImage> images;
  private GridLayoutManager layoutManager;
  @BindView(R.id.select_one_image_gallery)
  protected RecyclerView galleryRecyclerView;
  private PageBusiness pageBusiness;
  private Page page;
  /**
   * Index of the frame being filled, from selected_position (-1 when absent); the preview
   * highlights it and the result returns it unchanged.
   */
  private int position;
  private Page.Type type;
  private List<ComponentImage> componentImages;
  /**
   * Null when setFragment failed, which onBackPressed checks for.
   */
  private PageEditorBaseFragment fragment;
  private Book book;
  private List<Page> pages;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    super.setContentView(R.layout.fragment_select_one_image);
    // Binding must come first because drawComponentView uses galleryRecyclerView;
    // getDataFromIntent must run before initData, which reads page.
    ButterKnife.bind(this);
    getDataFromIntent();
    initData();
    drawComponentView();
  }

  @Override
  public void onBackPressed() {
    // References are dropped and the preview's display task is stopped before the superclass
    // closes the screen.
    images = null;
    adapter = null;
    galleryRecyclerView = null;
    if (fragment != null) {
      fragment.stopDisplayTask();
    }
    super.onBackPressed();
  }

  @Override
  public boolean canAddImage() {
    return true;
  }

  @Override
  public void onGalleryImageClick(LocalImage clickedImage) {

    // The result wraps the chosen image's URL in a new LocalImage with the clicked orientation,
    // plus the position and page type received, so the caller knows which frame to fill.
    String uri = galleryBusiness.getChosenImageUrl(clickedImage);
    Intent intent = new Intent();
    intent.putExtra("selected_position", position);
    intent.putExtra("selected_local_image", new LocalImage(uri, clickedImage.getOrientation()));
    intent.putExtra("page_type", type);
    super.setResult(RESULT_OK, intent);
    super.finish();
  }

  private void drawComponentView() {

    setupRecyclerView();
    super.setTitleOfActionBar(super.getString(R.string.photos_in_book));
    if (images != null && images.size() > 0) {
      adapter = new ThumbnailsAdapter(this, images, this);
      galleryRecyclerView.setAdapter(adapter);
    }

    setFragment(type);
  }

  private void setupRecyclerView() {
    layoutManager = new GridLayoutManager(this, 3);
    galleryRecyclerView.setLayoutManager(layoutManager);
  }

  private void getDataFromIntent() {
    try {
      Intent intent = super.getIntent();
      // -1 is the default when the caller sends no position.
      position = intent.getIntExtra("selected_position", -1);
      page = (Page) intent.getSerializableExtra("page");
      type = (Page.Type) intent.getSerializableExtra("page_type");
      componentImages = (List<ComponentImage>) intent.getSerializableExtra("component_images");
    } catch (Exception e) {
      Log.e(TAG, "getDataFromIntent", e);
    }
  }

  private void initData() {
    galleryBusiness = (GalleryBusiness) ServiceRegistry.getService(GalleryBusiness.TAG);
    pageBusiness = (PageBusiness) ServiceRegistry.getService(PageBusiness.TAG);
    // The page's book decides which pages, and so which images, are gathered.
    book = page.getBook();
    pages = pageBusiness.getPagesOfBook(book);
    images = pageBusiness.getImagesFromPages(pages);
  }

  private void setFragment(Page.Type type) {
    try {
      fragment = PageEditorBusiness.getPageEditorFragmentByType(type);
      // The preview is small, takes no input, shows the passed component images and highlights the
      // frame at position.
      fragment.setIsSmallPreview(true);
      fragment.setYellowBorderFramePosition(position);
      fragment.setEnable(false);
      fragment.addComponentImages(componentImages);
      fragment.setPage(page);
      super.getSupportFragmentManager().beginTransaction().add(R.id.select_one_image_stitch, fragment).commit();
    } catch (Exception e) {
      Log.e(TAG, "setFragment", e);
      fragment = null;
    }
  }
}
