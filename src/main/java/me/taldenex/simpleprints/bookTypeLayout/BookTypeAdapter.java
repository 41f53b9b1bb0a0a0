/*
 * Shows one RecyclerView row per BookType entry. Each row has a carousel of three drawables with a
 * page indicator, an extra-pages line and a tappable description area. Because getItemViewType
 * returns the position, onCreateViewHolder reads the cover type from the list at that index and
 * inflates the matching row layout and holder. onBindViewHolder reads the type again and calls
 * that holder's drawViewHolder. Taps send a fresh BookType of the row's type to
 * presenter.checkSelectedBookType, and the extra-pages text comes from presenter.getExtraPages, so
 * the presenter must be set before any row is bound.
 */
package me.taldenex.simpleprints.bookTypeLayout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.data.model.BookType;
import me.taldenex.simpleprints.fragment.carousel.ImageCarouselAdapter;
import me.taldenex.simpleprints.widget.OnSingleClickListener;

public class BookTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = "BookTypeAdapter";

    private Activity activity;

    private BookTypeContract.Presenter presenter;
    /**
     * The list is held as given, not copied. Positions and view types both index into it, so any
     * change to it must be followed by the matching RecyclerView notify call.
     */
    private List<BookType> bookTypeList;

    public BookTypeAdapter(Activity activity, BookTypeContract.Presenter presenter, List<BookType> bookTypeList) {
        this.activity = activity;
        this.presenter = presenter;
        this.bookTypeList = bookTypeList;
    }

    /**
     * Row holder for SOFT_COVER_8_8. The two hard-cover holders below follow the same steps with
     * their own ids, drawables and price string.
     */
    public class SoftCover88ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.row_soft_cover_8_8_view_pager)
        protected ViewPager softcoverViewPager;
        @BindView(R.id.row_soft_cover_8_8_circle_indicator)
        protected CirclePageIndicator imagesSoftCoverCirclePageIndicator;
        @BindView(R.id.row_soft_cover_8_8_extra_pages)
        protected TextView extraPagesTextView;
        @BindView(R.id.row_soft_cover_8_8_description_layout)
        protected RelativeLayout descriptionLayout;

        /**
         * Created on the first bind and reused by later binds of this holder; each bind only
         * resets its images.
         */
        private ImageCarouselAdapter adapter;

        public SoftCover88ViewHolder(View itemView) {
            super(itemView);
            
            ButterKnife.bind(this, itemView);
            
            // The pager height is fixed once here, from the screen size at creation time, not on
            // each bind.
            setDimensionsForViewPager(softcoverViewPager);
            selectBookTypeOnClick();
        }

        private void selectBookTypeOnClick() {
            // The listener is set once per holder. Each tap builds a new BookType from the fixed
            // type, not from the list entry at this position.
            descriptionLayout.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    presenter.checkSelectedBookType(new BookType(BookType.Type.SOFT_COVER_8_8));
                }
            });
        }

        private void drawViewHolder() {
            drawViewPager();
            // The 8_8 price string serves both 8_8 rows, while the 12_12 row uses its own string.
            drawExtraPages(extraPagesTextView, activity.getString(R.string.book_type_8_8_extra_pages_price));
        }

        private void drawViewPager() {
            if (adapter == null)
                adapter = new ImageCarouselAdapter(activity);

            // The order of this array is the carousel's page order.
            int[] images = new int[]{
                    R.drawable.sc_book_image_1,
                    R.drawable.sc_book_image_2,
                    R.drawable.sc_book_image_3
            };

            setViewPager(adapter, images, softcoverViewPager, imagesSoftCoverCirclePageIndicator);
        }
    }

    /**
     * Same steps as the soft-cover holder, for HARD_COVER_8_8 with the hc_ drawables.
     */
    public class HardCover88ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.row_hard_cover_8_8_view_pager)
        protected ViewPager hardcoverViewPager;
        @BindView(R.id.row_hard_cover_8_8_circle_indicator)
        protected CirclePageIndicator imagesHardCoverCirclePageIndicator;
        @BindView(R.id.row_hard_cover_8_8_extra_pages)
        protected TextView extraPagesTextView;
        @BindView(R.id.row_hard_cover_8_8_description_layout)
        protected RelativeLayout descriptionLayout;

        private ImageCarouselAdapter adapter;

        public HardCover88ViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);

            setDimensionsForViewPager(hardcoverViewPager);
            selectBookTypeOnClick();
        }

        private void selectBookTypeOnClick() {
            descriptionLayout.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    presenter.checkSelectedBookType(new BookType(BookType.Type.HARD_COVER_8_8));
                }
            });
        }

        private void drawViewHolder() {
            drawViewPager();
            drawExtraPages(extraPagesTextView, activity.getString(R.string.book_type_8_8_extra_pages_price));
        }

        private void drawViewPager() {
            if (adapter == null)
                adapter = new ImageCarouselAdapter(activity);

            int[] images = new int[]{
                    R.drawable.hc_book_image_1,
                    R.drawable.hc_book_image_2,
                    R.drawable.hc_book_image_3
            };

            setViewPager(adapter, images, hardcoverViewPager, imagesHardCoverCirclePageIndicator);
        }
    }

    /**
     * Same steps for HARD_COVER_12_12, with its own row ids, drawables and extra-pages price
     * string.
     */
    public class HardCover1212ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.row_hard_cover_12_12_view_pager)
        protected ViewPager hardcoverViewPager;
        @BindView(R.id.row_hard_cover_12_12_circle_indicator)
        protected CirclePageIndicator imagesHardCoverCirclePageIndicator;
        @BindView(R.id.row_hard_cover_12_12_extra_pages)
        protected TextView extraPagesTextView;
        @BindView(R.id.row_hard_cover_12_12_description_layout)
        protected RelativeLayout descriptionLayout;
        
        private ImageCarouselAdapter adapter;

        public HardCover1212ViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);

            setDimensionsForViewPager(hardcoverViewPager);
            selectBookTypeOnClick();
        }

        private void selectBookTypeOnClick() {
            descriptionLayout.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    presenter.checkSelectedBookType(new BookType(BookType.Type.HARD_COVER_12_12));
                }
            });
        }

        private void drawViewHolder() {
            drawViewPager();
            drawExtraPages(extraPagesTextView, activity.getString(R.string.hardcover_12_12_extra_pages_price));
        }

        private void drawViewPager() {
            if (adapter == null)
                adapter = new ImageCarouselAdapter(activity);

            int[] images = new int[]{
                    R.drawable.hc_12_12_book_image_1,
                    R.drawable.hc_12_12_book_image_2,
                    R.drawable.hc_12_12_book_image_3
            };

            setViewPager(adapter, images, hardcoverViewPager, imagesHardCoverCirclePageIndicator);
        }
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the position (see getItemViewType), so the list entry at that index decides
        // the layout. For example, a list of [HARD_COVER_8_8, SOFT_COVER_8_8] yields view types 0
        // and 1, which inflate row_hard_cover_8_8 and row_soft_cover_8_8.
        BookType.Type type = bookTypeList.get(viewType).getType();
        View view;
        
        switch (type) {
            case HARD_COVER_12_12 :
                view = LayoutInflater.from(activity).inflate(R.layout.row_hard_cover_12_12, parent, false);
                return new HardCover1212ViewHolder(view);
            case HARD_COVER_8_8 :
                view = LayoutInflater.from(activity).inflate(R.layout.row_hard_cover_8_8, parent, false);
                return new HardCover88ViewHolder(view);
            case SOFT_COVER_8_8 :
            // Any type not listed above also gets the soft-cover row.
            default:
                view = LayoutInflater.from(activity).inflate(R.layout.row_soft_cover_8_8, parent, false);
                return new SoftCover88ViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        BookType.Type type = bookTypeList.get(position).getType();

        // The casts hold because onCreateViewHolder chose the holder from the same list entry.
        // Only the three listed types are drawn, so any other type keeps a soft-cover row as it
        // was inflated.
        switch (type) {
            case HARD_COVER_12_12 :
                ((HardCover1212ViewHolder) viewHolder).drawViewHolder();
                break;
            case HARD_COVER_8_8:
                ((HardCover88ViewHolder) viewHolder).drawViewHolder();
                break;
            case SOFT_COVER_8_8:
                ((SoftCover88ViewHolder) viewHolder).drawViewHolder();
                break;
        }
    }

    @Override
    public int getItemCount() {
        return bookTypeList.size();
    }

    /**
     * Runs in each holder's constructor. The width is set to MATCH_PARENT, and the screen width is
     * used only to derive the height.
     */
    private void setDimensionsForViewPager(ViewPager viewPager) {
        try {
            WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            // Keep the carousel at a 640:427 aspect ratio
            int viewPagerWidth = size.x - 10;
            // Integer math truncates. A 1080-pixel-wide screen gives width 1070 and height
            // 1070*427/640 = 456890/640 = 713.
            int viewPagerHeight = (viewPagerWidth * 427) / 640;

            // These new params replace the ones the row XML gave the pager, so rules or margins
            // set there for the pager are dropped.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    viewPagerHeight);

            viewPager.setLayoutParams(layoutParams);
        } catch (Exception e) {
            Log.e(TAG, "setDimensionsForViewPager", e);
        }
    }

    /**
     * The images are set before the adapter is attached. The indicator is linked last because
     * CirclePageIndicator needs a pager that already has an adapter.
     */
    private void setViewPager(ImageCarouselAdapter adapter, int[] images, ViewPager viewPager, CirclePageIndicator circlePageIndicator) {
        adapter.setImageResources(images);
        viewPager.setAdapter(adapter);
        circlePageIndicator.setViewPager(viewPager);
    }

    private void drawExtraPages(TextView textView, String pattern) {
        int extraPages = presenter.getExtraPages();

        // Each bind sets the visibility explicitly: a count of zero hides the line entirely, and
        // any other count shows it.
        if (extraPages == 0) {
            textView.setVisibility(View.GONE);
        }
        else {
            textView.setVisibility(View.VISIBLE);
            // The count is passed as a String, so the pattern needs a %s slot; for example, 4
            // extra pages fills that slot with "4".
            textView.setText(String.format(pattern, String.valueOf(extraPages)));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Gives one view type per position. Holders are pooled by view type, so a holder and its
        // carousel adapter only ever serve the one position they were created for.
        return position;
    }
}
