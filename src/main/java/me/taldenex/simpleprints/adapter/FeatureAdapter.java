/*
 * Lists experiments from ExperimentBusiness, one row each with its name and an on/off toggle, and
 * writes every toggle change back through ExperimentBusiness. The full list is loaded once in the
 * constructor. searchFeature replaces it with search results and refreshes all rows. A toggle tap
 * updates the Experiment object held in the current list and then saves that object.
 */
package me.taldenex.simpleprints.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.business.ExperimentBusiness;
import me.taldenex.simpleprints.database.table.Experiment;
import me.taldenex.simpleprints.registry.ServiceRegistry;
import me.taldenex.simpleprints.widget.OnSingleClickListener;

/**
 * Adapter used to display a list of the features
 */

public class FeatureAdapter extends RecyclerView.Adapter<FeatureAdapter.ViewHolder> {

    // Private class data
    private static final String TAG = FeatureAdapter.class.getSimpleName();

    // Business classes
    private ExperimentBusiness business;

    // Private class data
    private List<Experiment> features;

    /**
     * Constructor
     */
    public FeatureAdapter() {
        // The registry must already hold an ExperimentBusiness under this tag when the adapter is
        // constructed.
        business = (ExperimentBusiness) ServiceRegistry.getService(ExperimentBusiness.TAG);
        features = business.getAllExperiments();
    }

    @NonNull
    @Override
    public FeatureAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_feature, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final @NonNull FeatureAdapter.ViewHolder holder, int position) {
        // Declared final so the click listener below can use this row's Experiment.
        final Experiment feature = features.get(position);

        // Null entries skip all binding for that row.
        if (feature != null) {
            String featureString = feature.getExperimentName();
            boolean isFeatureEnabled = feature.isEnabled();

            holder.titleTextView.setText(featureString);
            // The checked state is set directly here, and setChecked does not fire the click
            // listener, so showing the stored state does not save it again.
            holder.featureToggleButton.setChecked(isFeatureEnabled);
            // Each bind installs a new listener in place of the old one, so a recycled holder
            // saves the experiment it currently shows.
            holder.featureToggleButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // ToggleButton flips its checked state before the click listener runs, so this
                    // reads the new state.
                    boolean isChecked = holder.featureToggleButton.isChecked();
                    feature.setEnabled(isChecked);

                    // Update value in database
                    business.setExperiment(feature);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return (features != null) ? features.size() : 0;
    }

    /**
     * Filter the recycler view so only the features relevant to the search term are displayed
     */
    public void searchFeature(String searchText) {
        // Filtering is done by ExperimentBusiness, and its result replaces the list that was shown
        // before.
        features = business.searchFeatures(searchText);
        // The whole list is redrawn because the search result can differ in size and order.
        super.notifyDataSetChanged();
    }

    /**
     * View holder for the adapter
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        // Views for the page
        public TextView titleTextView;
        public ToggleButton featureToggleButton;

        public ViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder and reused on every bind.
            titleTextView = itemView.findViewById(R.id.row_feature_title);
            featureToggleButton = itemView.findViewById(R.id.row_feature_toggle);
        }
    }
}
