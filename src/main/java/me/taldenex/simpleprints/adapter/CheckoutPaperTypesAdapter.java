/*
 * Shows one row per paper type on the checkout screen and keeps a single selection shared by every
 * row through the outer adapter's selectedPaperType field. Each row's click handlers either open
 * an information dialog or make the row's own type the selection. Selecting redraws all rows,
 * posts a bus event asking for the order price to be recalculated, and saves the new type on the
 * book through BookBusiness. Rows compare types with getType(), so selectedPaperType must be
 * non-null before any row is bound.
 */
package me.taldenex.simpleprints.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.bus.SimplePrintsBus;
import me.taldenex.simpleprints.bus.data.RecalculatePriceOfOrderData;
import me.taldenex.simpleprints.business.BookBusiness;
import me.taldenex.simpleprints.data.model.PaperType;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.paperType.PaperTypeDialog;
import me.taldenex.simpleprints.registry.ServiceRegistry;
import me.taldenex.simpleprints.widget.OnSingleClickListener;

/**
 * An adapter used to display the list of paper types
 */

public class CheckoutPaperTypesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Private class data
    private static final String TAG = AddedPageListAdapter.class.getSimpleName();

    // Business classes
    private BookBusiness bookBusiness;

    // Instance data
    private AppCompatActivity context;
    /**
     * Book whose id is passed to BookBusiness when a new paper type is chosen.
     */
    private Book book;
    /**
     * May be null, which getItemCount treats as an empty list.
     */
    private List<PaperType> paperTypeList;
    /**
     * Current choice, read by every row when it is drawn and replaced by selectPaperType.
     */
    private PaperType selectedPaperType;
    
    /**
     * Constructor
     */
    public CheckoutPaperTypesAdapter(AppCompatActivity context, Book book,
                                     List<PaperType> paperTypeList, PaperType selectedPaperType) {
        this.context = context;
        this.book = book;
        this.paperTypeList = paperTypeList;
        this.selectedPaperType = selectedPaperType;

        // The registry is looked up by tag, and the cast assumes the service stored under
        // BookBusiness.TAG is a BookBusiness.
        bookBusiness = (BookBusiness) ServiceRegistry.getService(BookBusiness.TAG);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                      int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_checkout_paper_type, parent, false);
        return new PaperTypeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 int position) {
        PaperType paperType = paperTypeList.get(position);
        // The cast holds because onCreateViewHolder only ever creates PaperTypeViewHolder
        // instances, whatever the viewType.
        PaperTypeViewHolder paperTypeViewHolder = (PaperTypeViewHolder) holder;
        paperTypeViewHolder.drawViewHolder(paperType);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return (paperTypeList != null) ? paperTypeList.size() : 0;
    }

    /**
     * ViewHolder used to display list of paper types
     */
    public class PaperTypeViewHolder extends RecyclerView.ViewHolder {

        // Element of the layout
        @BindView(R.id.row_checkout_paper_type_image)
        public SimpleDraweeView paperTypeImageView;

        /**
         * Hidden on the selected row and shown on every other row, as set by drawTransparentCover.
         */
        @BindView(R.id.row_checkout_paper_type_transparent_cover)
        public View transparentCoverView;

        @BindView(R.id.row_checkout_paper_type_toggle_button)
        public ImageView paperTypeToggleButton;

        @BindView(R.id.row_checkout_paper_type_name)
        public TextView nameTextView;

        @BindView(R.id.row_checkout_paper_type_price)
        public TextView priceTextView;

        @BindView(R.id.row_checkout_paper_type_description)
        public TextView descriptionTextView;

        @BindView(R.id.row_checkout_paper_type_learn_more)
        public TextView learnMoreTextView;

        @BindView(R.id.row_checkout_paper_type_detail_layout)
        public LinearLayout detailLayout;

        // Instance data
        private PaperType pageType;

        public PaperTypeViewHolder(View itemView) {
            super(itemView);

            // Binding must come before the listener registration below, because those calls use
            // the bound fields.
            ButterKnife.bind(this, itemView);

            // Listeners are registered once per holder and read pageType only when clicked, so
            // after recycling they act on the item bound most recently.
            learnMoreOnClick();
            toggleButtonOnClick();
            imagePaperTypeOnClick();
            detailPaperTypeOnClick();
        }

        /**
         * Register an onClick listener for the 'learn more' textView
         */
        private void learnMoreOnClick() {
            // Opening the dialog from this text does not change the selection.
            learnMoreTextView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    showPaperTypeDialog();
                }
            });

        }

        /**
         * Register an onClick listener for the toggle button
         */
        private void toggleButtonOnClick() {
            paperTypeToggleButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    selectPaperType();
                }
            });
        }

        /**
         * Register an onClick listener for the paper type image
         */
        private void imagePaperTypeOnClick() {
            paperTypeImageView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // A tap on the image does both things: it opens the dialog and also selects
                    // this paper type.
                    showPaperTypeDialog();
                    selectPaperType();
                }
            });
        }

        /**
         * Register an onClick listener for the paper type detail text views
         */
        private void detailPaperTypeOnClick() {
            // The detail area selects the type without opening the dialog.
            detailLayout.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    selectPaperType();
                }
            });
        }

        /**
         * Draw paper type item on screen
         */
        private void drawViewHolder(PaperType pageType) {
            // Stored so that the click listeners and the draw methods below all use the item now
            // bound to this holder.
            this.pageType = pageType;

            // Content comes first, then the toggle and cover, which both depend on the shared
            // selection.
            drawImageView();
            drawToggleButton();
            drawTransparentCover();
        }

        /**
         * Draw the image view for the correct paper type
         */
        private void drawImageView() {
            switch (pageType.getType()) {
                case STANDARD:
                    paperTypeImageView.setImageResource(R.drawable.ic_paper_type_standard);
                    nameTextView.setText(context.getString(R.string.standard_paper));
                    // The standard type shows the "included" text where the premium type shows its
                    // price string.
                    priceTextView.setText(context.getString(R.string.included));
                    descriptionTextView.setText(context.getString(R.string.paper_type_standard_checkout_description));
                    break;

                case PREMIUM:
                    paperTypeImageView.setImageResource(R.drawable.ic_paper_type_premium);
                    nameTextView.setText(context.getString(R.string.premium_paper));
                    priceTextView.setText(context.getString(R.string.paper_type_premium_checkout_price));
                    descriptionTextView.setText(context.getString(R.string.paper_type_premium_checkout_description));
                    break;
            }
        }

        /**
         * Draw the toggle button
         */
        private void drawToggleButton() {
            // For example, if PREMIUM is selected, the premium row gets the selected icon and the
            // standard row gets the unselected one.
            if (pageType.getType() == selectedPaperType.getType()) {
                paperTypeToggleButton.setImageResource(R.drawable.ic_selected_button);
            } else {
                paperTypeToggleButton.setImageResource(R.drawable.ic_unselected_button);
            }
        }

        /**
         * Draw the transparent cover view
         */
        private void drawTransparentCover() {
            // Uses the same comparison as the toggle button, so only the unselected rows have the
            // cover shown.
            if (pageType.getType() == selectedPaperType.getType()) {
                transparentCoverView.setVisibility(View.GONE);
            } else {
                transparentCoverView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Select the paper type so the correct price of the book can be displayed
         */
        private void selectPaperType() {
            // Writes the outer field so every row sees the new choice. notifyDataSetChanged then
            // redraws all rows, so the previously selected row loses its selected state. The bus
            // event triggers a price update, and the book's stored paper type is updated by id
            // with the type's string form.
            CheckoutPaperTypesAdapter.this.selectedPaperType = pageType;

            // Update RecyclerView list
            notifyDataSetChanged();

            // Update price of book
            SimplePrintsBus.getBus().post(new RecalculatePriceOfOrderData());

            // Update paper type of book
            bookBusiness.updatePaperType(book.getId(), pageType.getTypeString());
        }

        /**
         * Show the paper type popup dialog, so users can find out information about the different paper types
         */
        private void showPaperTypeDialog() {
            // A new dialog is created on each click and shown through the activity's fragment
            // manager for this row's type.
            new PaperTypeDialog().showDialog(context.getSupportFragmentManager(), pageType);
        }
    }

    /**
     * Get the selected paper type for the book
     */
    public PaperType getSelectedPaperType() {
        // Returns the constructor's value until a row is clicked, and after that the most recently
        // clicked type.
        return selectedPaperType;
    }
}
