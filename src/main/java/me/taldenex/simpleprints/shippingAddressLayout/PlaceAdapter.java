/*
 * Shows address autocomplete predictions as a scrolling list of rows. Each row displays a
 * prediction's description, with the header shown only on the first row and the footer only on the
 * last. Taps go straight to the shipping address presenter: the title selects that row's
 * prediction, and the close button dismisses the suggestions. The adapter keeps the list it was
 * given, and updatePlaceList refills that same list object in place.
 */
package me.taldenex.simpleprints.shippingAddressLayout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.List;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.network.googleAPI.Prediction;

public class PlaceAdapter extends RecyclerView.Adapter<PlaceAdapter.PlaceViewHolder>{
    private final static String TAG = PlaceAdapter.class.getSimpleName();
    private List<Prediction> predictionList;
    private ShippingAddressContract.Presenter presenter;

    public PlaceAdapter(List<Prediction> predictionList, @NonNull ShippingAddressContract.Presenter presenter){
        this.predictionList = predictionList;
        this.presenter = presenter;
    }

    @Override
    public PlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_place, parent, false);
        return new PlaceViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final PlaceViewHolder holder, int position) {
        // The header flag is position 0 and the footer flag is the last position. With 3 items,
        // row 0 gets the header, row 2 gets the footer and row 1 gets neither; a single item gets
        // both.
        holder.drawPlace(predictionList.get(position), position == 0, position == predictionList.size() - 1);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return predictionList != null ? predictionList.size() : 0;
    }

    public void updatePlaceList(List<Prediction> predictionList) {
        // Clears and refills the list held since construction, so the caller's original list
        // object changes too. Both lists must be non-null. The whole list is then redrawn.
        this.predictionList.clear();
        this.predictionList.addAll(predictionList);
        super.notifyDataSetChanged();
    }

    public class PlaceViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.row_place_header_layout)
        public RelativeLayout headerLayout;
        @BindView(R.id.row_place_footer_layout)
        public RelativeLayout footerLayout;
        @BindView(R.id.row_place_title)
        public TextView titleTextView;
        /**
         * Set on every bind, so a recycled holder's click selects the prediction it currently
         * shows.
         */
        private Prediction prediction;

        public PlaceViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @OnClick(R.id.row_place_title)
        public void rowPlaceOnClick() {
            presenter.selectPlace(prediction);
        }

        @OnClick(R.id.row_place_close)
        public void closeRowPlaceOnClick() {
            presenter.closeSuggestion();
        }

        public void drawPlace(Prediction prediction, boolean isHeader, boolean isFooter) {
            this.prediction = prediction;
            titleTextView.setText(prediction.getDescription());
            // Both branches set visibility explicitly, because a recycled holder keeps the state
            // from its previous position.
            if (isHeader) {
                headerLayout.setVisibility(View.VISIBLE);
            }
            else {
                headerLayout.setVisibility(View.GONE);
            }

            if (isFooter) {
                footerLayout.setVisibility(View.VISIBLE);
            }
            else {
                footerLayout.setVisibility(View.GONE);
            }
        }
    }
}
