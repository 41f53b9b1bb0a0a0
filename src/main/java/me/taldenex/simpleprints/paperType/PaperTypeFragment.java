/*
 * Shows a paper-type screen made of an image carousel above a row of paper choices, Standard and
 * Premium. The presenter calls back into it: drawImagesViewPager sizes and fills the carousel,
 * setWeighSumOfPaperListLayout sizes the rows, drawPaperType fills a row and wires its clicks, and
 * selectPaperType highlights the chosen row. On resume the fragment registers with the app bus and
 * starts the presenter. On pause it unregisters and stops auto-swipe.
 */
package me.taldenex.simpleprints.paperType;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.viewpagerindicator.CirclePageIndicator;

import java.lang.ref.WeakReference;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.bus.SimplePrintsBus;
import me.taldenex.simpleprints.data.model.PaperType;
import me.taldenex.simpleprints.fragment.carousel.ImageCarouselAdapter;
import me.taldenex.simpleprints.widget.OnSingleClickListener;

public class PaperTypeFragment extends Fragment implements PaperTypeContract.View {

    private static final String TAG = PaperTypeFragment.class.getSimpleName();

    /**
     * Weak cache behind getInstance: the same fragment is handed out while something still
     * references it, and a new one is built once it has been collected.
     */
    private static WeakReference<PaperTypeFragment> INSTANCE;

    @BindView(R.id.fragment_paper_type_images_layout_view_pager)
    protected ViewPager imagesViewPager;

    @BindView(R.id.fragment_paper_type_images_layout_circle_indicator)
    protected CirclePageIndicator circlePageIndicator;

    @BindView(R.id.fragment_paper_type_list)
    protected LinearLayout paperTypeListLinearLayout;

    @BindView(R.id.fragment_paper_type_list_standard)
    protected RelativeLayout standardRelativeLayout;

    @BindView(R.id.fragment_paper_type_list_premium)
    protected RelativeLayout premiumRelativeLayout;

    private ImageCarouselAdapter imageCarouselAdapter;
    private PaperTypeContract.Presenter presenter;

    public static PaperTypeFragment getInstance() {
        PaperTypeFragment instance = INSTANCE == null ? null : INSTANCE.get();
        if (instance == null) {
            instance = new PaperTypeFragment();
            INSTANCE = new WeakReference<>(instance);
        }

        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_paper_type, container, false);

        // Binds the @BindView fields, which every draw method below dereferences, so the presenter
        // must not call in before the view exists.
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration is paired with the unregister in onPause, so the fragment only receives bus
        // events while resumed.
        SimplePrintsBus.getBus().register(this);

        // presenter.start runs on every resume, but only if setPresenter was called earlier.
        if(presenter != null) {
            presenter.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        SimplePrintsBus.getBus().unregister(this);

        // Stops the presenter's carousel auto-swipe while the fragment is paused.
        if(presenter != null) {
            presenter.stopAutoSwipe();
        }
    }

    @Override
    public void setPresenter(PaperTypeContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void drawImagesViewPager() {
        setupLayoutForViewPager();
        // The adapter is created once and reused, so later calls only replace its image list.
        if(imageCarouselAdapter == null) {
            imageCarouselAdapter = new ImageCarouselAdapter(super.getActivity());
        }

        int[] imageResources = new int[] {
                R.drawable.ic_paper_type_carousel_1,
                R.drawable.ic_paper_type_carousel_2,
                R.drawable.ic_paper_type_carousel_3
        };

        imageCarouselAdapter.setImageResources(imageResources);
        imagesViewPager.setAdapter(imageCarouselAdapter);
        // The pager gets its adapter before the indicator is attached to it.
        circlePageIndicator.setViewPager(imagesViewPager);
    }

    @Override
    public void setWeighSumOfPaperListLayout(int weightSum) {
        // Each row is the screen width divided by weightSum wide and 100 px taller than that; a
        // 1080 px screen with weightSum 2 gives 540 by 640. A weightSum of 0 throws
        // ArithmeticException.
        int screenWidth = getScreenWidth();
        int scaledWidth = screenWidth / weightSum;
        int scaledHeight = scaledWidth + 100;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(scaledWidth, scaledHeight);

        // Both rows share one LayoutParams object, so they always get the same size.
        standardRelativeLayout.setLayoutParams(layoutParams);
        premiumRelativeLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void drawPaperType(final PaperType paperType) {
        // Only PREMIUM fills the premium row; any other type is drawn into the standard row.
        switch (paperType.getType()) {
            case PREMIUM:
                TextView premiumNameTextView = premiumRelativeLayout.findViewById(R.id.row_paper_type_name);
                premiumNameTextView.setText(super.getString(R.string.premium));

                TextView premiumPriceTextView = premiumRelativeLayout.findViewById(R.id.row_paper_type_price);
                premiumPriceTextView.setText(super.getString(R.string.plus_0_25_per_page));

                SimpleDraweeView premiumPaperTypeImageView = premiumRelativeLayout.findViewById(R.id.row_paper_type_image_view);
                premiumPaperTypeImageView.setImageResource(R.drawable.ic_paper_type_premium);

                TextView premiumLearnMoreTextView = premiumRelativeLayout.findViewById(R.id.row_paper_type_learn_more);
                setupListeners(premiumLearnMoreTextView, premiumPaperTypeImageView, premiumNameTextView, paperType);
                break;
            default:
                TextView standardNameTextView = standardRelativeLayout.findViewById(R.id.row_paper_type_name);
                standardNameTextView.setText(super.getString(R.string.standard));

                TextView standardPriceTextView = standardRelativeLayout.findViewById(R.id.row_paper_type_price);
                standardPriceTextView.setText(super.getString(R.string.included));

                SimpleDraweeView standardPaperTypeImageView = standardRelativeLayout.findViewById(R.id.row_paper_type_image_view);
                standardPaperTypeImageView.setImageResource(R.drawable.ic_paper_type_standard);

                TextView standardLearnMoreTextView = standardRelativeLayout.findViewById(R.id.row_paper_type_learn_more);
                setupListeners(standardLearnMoreTextView, standardPaperTypeImageView, standardNameTextView, paperType);
                break;
        }
    }

    @Override
    public int getCurrentItemOfViewPager() {
        return imagesViewPager.getCurrentItem();
    }

    @Override
    public int getSizeOfViewPager() {
        // Throws NullPointerException if called before drawImagesViewPager has created the
        // adapter.
        return imageCarouselAdapter.getCount();
    }

    @Override
    public void setCurrentImage(int currentItem) {
        // Skips the page change when the fragment is not attached or the carousel has not been set
        // up, so such calls do nothing.
        if(super.isAdded() && imageCarouselAdapter != null && imagesViewPager != null) {
            imagesViewPager.setCurrentItem(currentItem);
        }
    }

    @Override
    public void selectPaperType(PaperType paperType) {
        // Both rows use the same child ids, so each view is looked up within its own row.
        View standardDividerView = standardRelativeLayout.findViewById(R.id.row_paper_type_divider);
        View standardCoverView = standardRelativeLayout.findViewById(R.id.row_paper_type_transparent_cover_view);

        View premiumDividerView = premiumRelativeLayout.findViewById(R.id.row_paper_type_divider);
        View premiumCoverView = premiumRelativeLayout.findViewById(R.id.row_paper_type_transparent_cover_view);

        // The chosen row shows its divider and hides its cover; the other row keeps its divider's
        // space invisible and shows its cover. Any type other than PREMIUM selects the standard
        // row.
        switch (paperType.getType()) {
            case PREMIUM:
                standardDividerView.setVisibility(View.INVISIBLE);
                premiumDividerView.setVisibility(View.VISIBLE);

                standardCoverView.setVisibility(View.VISIBLE);
                premiumCoverView.setVisibility(View.GONE);
                break;
            default:
                standardDividerView.setVisibility(View.VISIBLE);
                premiumDividerView.setVisibility(View.INVISIBLE);

                standardCoverView.setVisibility(View.GONE);
                premiumCoverView.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void setupListeners(final TextView learnMoreTextView, final SimpleDraweeView simpleDraweeView, final TextView nameTextView, final PaperType paperType) {
        // Learn more opens the detail dialog through the presenter. Tapping the image or the name
        // selects the type directly. All three listeners read presenter at click time, so it must
        // be set by then.
        learnMoreTextView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                presenter.showPaperTypeDialog(paperType);
            }
        });

        simpleDraweeView.setOnClickListener(view -> presenter.selectPaperType(paperType));

        nameTextView.setOnClickListener(view -> presenter.selectPaperType(paperType));
    }

    private void setupLayoutForViewPager() {
        try {
            int screenWidth = getScreenWidth();
            // Keeps the carousel at a 640:427 ratio; a 1080 px wide screen gives 1080 * 427 / 640
            // = 720 px high after integer truncation.
            int scaledHeight = screenWidth * 427 / 640;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    scaledHeight
            );

            imagesViewPager.setLayoutParams(layoutParams);
        } catch (Exception e) {
            Log.e(TAG, "setupLayoutForViewPager", e);
        }
    }

    private int getScreenWidth() {
        // getActivity returns null when the fragment is detached, and this line then throws
        // NullPointerException; the width read from the default display is in pixels.
        WindowManager windowManager = (WindowManager) super.getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        Point point = new Point();
        display.getSize(point);

        return point.x;
    }
}
