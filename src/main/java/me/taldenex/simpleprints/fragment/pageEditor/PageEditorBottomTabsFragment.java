/*
 * Bottom tab bar of the page editor, with a collage tab and a caption tab. Tab clicks are not
 * handled here; they are posted on SimplePrintsBus as PageEditorCollageTabClickData or
 * PageEditorCaptionTabClickData for subscribers to act on. The caller reports which child is
 * visible through setupPageEditorTabs, which highlights the matching tab. Bus registration lasts
 * from onResume to onPause.
 */
package me.taldenex.simpleprints.fragment.pageEditor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.lang.ref.WeakReference;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.bus.SimplePrintsBus;
import me.taldenex.simpleprints.bus.data.PageEditorCaptionTabClickData;
import me.taldenex.simpleprints.bus.data.PageEditorCollageTabClickData;
import me.taldenex.simpleprints.util.ResourceUtil;

public class PageEditorBottomTabsFragment extends Fragment {
    private static final String TAG = PageEditorBottomTabsFragment.class.getSimpleName();
    /**
     * Held weakly, so getInstance returns the cached fragment only while something else still
     * references it. Otherwise it creates and caches a new one.
     */
    private static WeakReference<PageEditorBottomTabsFragment> fragment;
    public static PageEditorBottomTabsFragment getInstance() {
        PageEditorBottomTabsFragment instance = fragment == null ? null : fragment.get();
        if (instance == null) {
            instance = new PageEditorBottomTabsFragment();
            fragment = new WeakReference<>(instance);
        }
        return instance;
    }

    @BindView(R.id.page_editor_tabs_layout_collage_icon)
    protected Button collageIconButton;

    @BindView(R.id.page_editor_tabs_layout_collage_title)
    protected TextView collageTitleTextView;

    @BindView(R.id.page_editor_tabs_layout_caption_icon)
    protected Button captionIconButton;

    @BindView(R.id.page_editor_tabs_layout_caption_title)
    protected TextView captionTitleTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_editor_bottom_tabs, container, false);
        // Fills the @BindView fields and click handlers; these fields stay null until this runs.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        SimplePrintsBus.getBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        SimplePrintsBus.getBus().unregister(this);
    }

    @OnClick(R.id.page_editor_tabs_layout_collage)
    protected void collageTabOnClick() {
        SimplePrintsBus.getBus().post(new PageEditorCollageTabClickData());
    }

    @OnClick(R.id.page_editor_tabs_layout_caption)
    protected void captionTabOnClick() {
        SimplePrintsBus.getBus().post(new PageEditorCaptionTabClickData());
    }

    /**
     * 0 selects the collage tab and 1 selects the caption tab; any other value leaves both tabs
     * unchanged. Call this only after onCreateView has bound the views.
     */
    public void setupPageEditorTabs(int currentVisibleChild) {
        switch (currentVisibleChild) {
            case 0:
                setupSelectedTab(collageIconButton, collageTitleTextView);
                setupUnselectedTab(captionIconButton, captionTitleTextView);
                break;
            case 1:
                setupSelectedTab(captionIconButton, captionTitleTextView);
                setupUnselectedTab(collageIconButton, collageTitleTextView);
                break;
        }
    }

    /**
     * A selected tab gets a selected icon and a blue title, while the unselected tab gets a gray
     * title.
     */
    private void setupSelectedTab(Button iconButton, TextView titleTextView) {
        iconButton.setSelected(true);
        titleTextView.setTextColor(ResourceUtil.getColor(super.getActivity(), R.color.blue));
    }

    private void setupUnselectedTab(Button iconButton, TextView titleTextView) {
        iconButton.setSelected(false);
        titleTextView.setTextColor(ResourceUtil.getColor(super.getActivity(), R.color.gray_page_editor_tabs_text));
    }
}
