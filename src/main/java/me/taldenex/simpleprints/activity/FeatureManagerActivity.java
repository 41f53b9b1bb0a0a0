/*
 * Lists features in a searchable RecyclerView backed by FeatureAdapter. The list is set up on
 * every resume. Each change to the search field trims the text and passes it to the adapter's
 * searchFeature filter.
 */
package me.taldenex.simpleprints.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTextChanged;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.base.LeftButtonNavBarActivity;
import me.taldenex.simpleprints.adapter.FeatureAdapter;

public class FeatureManagerActivity extends LeftButtonNavBarActivity {
    private static final String TAG = "FeatureManagerActivity";

    @BindView(R.id.feature_manager_features_list)
    protected RecyclerView featuresListRecyclerView;

    private FeatureAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_feature_manager);
        ButterKnife.bind(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        drawFeaturesList();
    }

    @OnTextChanged(R.id.feature_manager_search)
    protected void onTextChanged(CharSequence keyword) {
        String searchKeyword = keyword.toString().trim();

        // The text listener can fire before onResume has set an adapter, so the adapter is also
        // created here if it is missing; whichever path runs first creates it.
        if (adapter == null) {
            adapter = new FeatureAdapter();
            featuresListRecyclerView.setAdapter(adapter);
        }
        adapter.searchFeature(searchKeyword);
    }

    private void drawFeaturesList() {
        LinearLayoutManager featureLLM = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL,
                false);
        featuresListRecyclerView.setLayoutManager(featureLLM);
        featuresListRecyclerView.setHasFixedSize(true);

        // On later resumes the existing adapter is kept and refreshed rather than replaced, so the
        // adapter and its state carry across resumes.
        if (adapter == null) {
            adapter = new FeatureAdapter();
            featuresListRecyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }
}
