/*
 * Attaches the four views of a HardCover88 row to the holder's fields, and detaches them again.
 * The constructor looks up each view by its row_hard_cover_8_8 id in the row and casts it to the
 * field's type. findRequiredViewAsType throws if an id is absent or the view has another type, so
 * the row layout must contain all four views.
 */
package me.taldenex.simpleprints.bookTypeLayout;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.viewpagerindicator.CirclePageIndicator;

import me.taldenex.simpleprints.R;

public class BookTypeAdapter$HardCover88ViewHolder_ViewBinding implements Unbinder {
  private BookTypeAdapter.HardCover88ViewHolder target;

  public BookTypeAdapter$HardCover88ViewHolder_ViewBinding(BookTypeAdapter.HardCover88ViewHolder target,
      View source) {
    this.target = target;

    target.hardcoverViewPager = Utils.findRequiredViewAsType(source, R.id.row_hard_cover_8_8_view_pager, "field 'hardcoverViewPager'", ViewPager.class);
    target.imagesHardCoverCirclePageIndicator = Utils.findRequiredViewAsType(source, R.id.row_hard_cover_8_8_circle_indicator, "field 'imagesHardCoverCirclePageIndicator'", CirclePageIndicator.class);
    target.extraPagesTextView = Utils.findRequiredViewAsType(source, R.id.row_hard_cover_8_8_extra_pages, "field 'extraPagesTextView'", TextView.class);
    target.descriptionLayout = Utils.findRequiredViewAsType(source, R.id.row_hard_cover_8_8_description_layout, "field 'descriptionLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    BookTypeAdapter.HardCover88ViewHolder target = this.target;
    // unbind may run only once: the target reference is cleared before the fields, so a second
    // call fails here instead of nulling a detached holder again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.hardcoverViewPager = null;
    target.imagesHardCoverCirclePageIndicator = null;
    target.extraPagesTextView = null;
    target.descriptionLayout = null;
  }
}
