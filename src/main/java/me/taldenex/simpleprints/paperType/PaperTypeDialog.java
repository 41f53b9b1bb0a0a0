/*
 * Full-screen dialog describing one paper type. showDialog stores the PaperType and shows the
 * dialog. On each resume, drawComponentViews picks the name, the image and one of three detail
 * layouts for that type, and shows the select button only when a presenter is set. Pressing select
 * dismisses the dialog and reports the stored type to the presenter's selectPaperType; close only
 * dismisses.
 */
package me.taldenex.simpleprints.paperType;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.data.model.PaperType;

public class PaperTypeDialog extends DialogFragment implements PaperTypeContract.PaperTypeDialog {
    private static final String TAG = PaperTypeDialog.class.getSimpleName();

    @BindView(R.id.dialog_paper_type_name)
    protected TextView nameTextView;

    @BindView(R.id.dialog_paper_type_image)
    protected SimpleDraweeView imageView;

    @BindView(R.id.dialog_paper_type_standard_detail_layout)
    protected LinearLayout standardDetailLayout;

    @BindView(R.id.dialog_paper_type_premium_detail_layout)
    protected LinearLayout premiumDetailLayout;

    @BindView(R.id.dialog_paper_type_hinged_detail_layout)
    protected LinearLayout hingedDetailLayout;

    @BindView(R.id.dialog_paper_type_select_button)
    protected Button selectPaperTypeButton;

    /**
     * Set by showDialog before show is called; if it is still null when the dialog resumes, the
     * dialog closes instead of drawing.
     */
    private PaperType paperType;

    /**
     * When null, the dialog only informs: the select button is hidden and select clicks report
     * nothing.
     */
    private PaperTypeContract.Presenter presenter;

    @Override
    public void setPresenter(PaperTypeContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the FullScreenDialog style before the dialog is created.
        super.setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflates through the host activity's inflater and binds the @BindView fields, which
        // drawComponentViews needs by onResume.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_paper_type, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog can return null, for example when the fragment is not shown as a dialog;
        // otherwise the window is stretched to fill the screen in both directions.
        Dialog dialog = super.getDialog();
        if(dialog != null) {
            int width = WindowManager.LayoutParams.MATCH_PARENT;
            int height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws on every resume, so the views follow whatever paperType and presenter are
        // current.
        drawComponentViews();
    }

    @Override
    public void showDialog(FragmentManager childFragmentManager, PaperType paperType) {
        this.paperType = paperType;
        super.show(childFragmentManager, TAG);
    }

    @OnClick(R.id.dialog_paper_type_close_button)
    public void closeButtonOnClick() {
        super.dismiss();
    }

    @OnClick(R.id.dialog_paper_type_select_button)
    public void selectButtonOnClick() {
        // Dismisses first, then notifies; paperType still holds the value passed to showDialog.
        super.dismiss();

        if(presenter != null) {
            presenter.selectPaperType(paperType);
        }
    }

    private void drawComponentViews() {
        if(paperType == null) {
            super.dismiss();
            return;
        }

        // Any type other than STANDARD or PREMIUM falls to the hinged layflat layout.
        switch(paperType.getType()) {
            case STANDARD:
                drawStandardPaperDialog();
                break;
            case PREMIUM:
                drawPremiumPaperDialog();
                break;
            default:
                drawHingedPaperDialog();
                break;
        }

        if(this.presenter == null) {
            selectPaperTypeButton.setVisibility(View.INVISIBLE);
        } else {
            selectPaperTypeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each draw method shows exactly one of the three detail layouts and hides the other two with
     * GONE, so they take no space.
     */
    private void drawStandardPaperDialog() {
        nameTextView.setText(R.string.standard_paper);
        imageView.setImageResource(R.drawable.ic_paper_type_standard);
        standardDetailLayout.setVisibility(View.VISIBLE);
        premiumDetailLayout.setVisibility(View.GONE);
        hingedDetailLayout.setVisibility(View.GONE);
    }

    private void drawPremiumPaperDialog() {
        nameTextView.setText(R.string.premium_paper);
        imageView.setImageResource(R.drawable.ic_paper_type_premium);
        standardDetailLayout.setVisibility(View.GONE);
        premiumDetailLayout.setVisibility(View.VISIBLE);
        hingedDetailLayout.setVisibility(View.GONE);
    }

    private void drawHingedPaperDialog() {
        nameTextView.setText(R.string.hinged_layflat_paper);
        imageView.setImageResource(R.drawable.ic_paper_type_layflat);
        standardDetailLayout.setVisibility(View.GONE);
        premiumDetailLayout.setVisibility(View.GONE);
        hingedDetailLayout.setVisibility(View.VISIBLE);
    }
}
