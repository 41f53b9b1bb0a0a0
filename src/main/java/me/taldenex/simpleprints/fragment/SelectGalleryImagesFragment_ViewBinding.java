/*
 * Binds three view fields of SelectGalleryImagesFragment by id and wires the remove-all footer
 * button to removeAllSelectedPhotosOnClick. Required lookups throw when a view is missing or has
 * another type. The button is held in view7f09048b so unbind can detach its listener later. unbind
 * clears the fields and that listener, and a second call throws IllegalStateException.
 */
package me.taldenex.simpleprints.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.taldenex.simpleprints.R;

public class SelectGalleryImagesFragment_ViewBinding implements Unbinder {
  private SelectGalleryImagesFragment target;

  private View view7f09048b;

  @UiThread
  public SelectGalleryImagesFragment_ViewBinding(final SelectGalleryImagesFragment target, View source) {
    this.target = target;

    View view;
    target.galleryRecyclerView = Utils.findRequiredViewAsType(source, R.id.select_multi_images_gallery, "field 'galleryRecyclerView'", RecyclerView.class);
    target.warningTextView = Utils.findRequiredViewAsType(source, R.id.fragment_select_multi_images_warning, "field 'warningTextView'", TextView.class);
    target.counterTextView = Utils.findRequiredViewAsType(source, R.id.select_multi_images_footer_layout_counter, "field 'counterTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.select_multi_images_footer_layout_remove_all, "method 'removeAllSelectedPhotosOnClick'");
    view7f09048b = view;
    // DebouncingOnClickListener from ButterKnife drops further taps that arrive in quick
    // succession, so a burst of taps clears the selection only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.removeAllSelectedPhotosOnClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectGalleryImagesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes any later unbind throw instead of clearing twice.
    this.target = null;

    target.galleryRecyclerView = null;
    target.warningTextView = null;
    target.counterTextView = null;

    // Removing the listener drops the anonymous listener's reference to the fragment held in
    // target.
    view7f09048b.setOnClickListener(null);
    view7f09048b = null;
  }
}
