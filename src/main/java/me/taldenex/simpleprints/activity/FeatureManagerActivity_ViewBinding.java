/*
 * Fills FeatureManagerActivity's RecyclerView field and forwards each text change in the search
 * field to the activity's onTextChanged method. unbind undoes both. Only onTextChanged is
 * forwarded; the before and after hooks do nothing.
 */
package me.taldenex.simpleprints.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.taldenex.simpleprints.R;

public class FeatureManagerActivity_ViewBinding implements Unbinder {
  private FeatureManagerActivity target;

  private View view2131296620;

  private TextWatcher featureManagerSearchTextWatcher;

  public FeatureManagerActivity_ViewBinding(FeatureManagerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FeatureManagerActivity_ViewBinding(final FeatureManagerActivity target, View source) {
    this.target = target;

    View view;
    target.featuresListRecyclerView = Utils.findRequiredViewAsType(source, R.id.feature_manager_features_list, "field 'featuresListRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.feature_manager_search, "method 'onTextChanged'");
    view2131296620 = view;
    featureManagerSearchTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(featureManagerSearchTextWatcher);
  }

  @Override
  public void unbind() {
    // target is copied to a local before the field is cleared, so the activity's view field can
    // still be nulled afterwards. Calling unbind a second time throws.
    FeatureManagerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.featuresListRecyclerView = null;

    ((TextView) view2131296620).removeTextChangedListener(featureManagerSearchTextWatcher);
    // The watcher is kept in a field so that the same instance that was added can be removed.
    featureManagerSearchTextWatcher = null;
    view2131296620 = null;
  }
}
