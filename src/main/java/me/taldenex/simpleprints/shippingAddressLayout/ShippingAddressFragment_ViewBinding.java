/*
 * Connects ShippingAddressFragment to its inflated layout. The constructor looks up each view by
 * id, casts it to the field's type and stores it in the fragment. It also attaches listeners that
 * forward country selection, spinner touches and after-text-change events to the fragment's
 * methods. The views that received listeners, and the two TextWatcher instances, are kept in
 * fields so unbind can detach exactly what was attached. unbind nulls the fragment's view fields
 * and detaches the listeners; it may be called only once, and a second call throws
 * IllegalStateException.
 */
package me.taldenex.simpleprints.shippingAddressLayout;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.taldenex.simpleprints.R;

public class ShippingAddressFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a repeated unbind is detected by finding it already null.
   */
  private ShippingAddressFragment target;

  /**
   * Holds the country spinner so unbind can remove both its item-selected and touch listeners.
   */
  private View view7f0904a4;

  private View view7f0904ac;

  private View view7f0904a9;

  private View view7f0904ad;

  /**
   * Kept because removeTextChangedListener needs the same watcher instance that was added.
   */
  private TextWatcher view7f0904adTextWatcher;

  private View view7f0904ae;

  private TextWatcher view7f0904aeTextWatcher;

  public ShippingAddressFragment_ViewBinding(final ShippingAddressFragment target, View source) {
    this.target = target;

    View view;
    // Required lookups throw if the id is missing from the layout or the view has another type;
    // the quoted text names the field in that error.
    target.cityField = Utils.findRequiredViewAsType(source, R.id.shipping_address_city_field, "field 'cityField'", EditText.class);
    view = Utils.findRequiredView(source, R.id.shipping_address_country_selector, "field 'countrySpinner', method 'countrySpinnerOnItemSelected', and method 'countrySpinnerOnTouch'");
    // The type is checked with a separate castView because this one view feeds both a field and
    // two listener methods.
    target.countrySpinner = Utils.castView(view, R.id.shipping_address_country_selector, "field 'countrySpinner'", Spinner.class);
    view7f0904a4 = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        // Every selection is forwarded without its position, so the fragment reads the selected
        // index back from the spinner itself.
        target.countrySpinnerOnItemSelected();
      }

      // A cleared selection is ignored.
      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        // The fragment returns false, which leaves the touch to the spinner.
        return target.countrySpinnerOnTouch();
      }
    });
    target.fullNameField = Utils.findRequiredViewAsType(source, R.id.shipping_address_full_name_field, "field 'fullNameField'", EditText.class);
    target.stateField = Utils.findRequiredViewAsType(source, R.id.shipping_address_state_field, "field 'stateField'", EditText.class);
    view = Utils.findRequiredView(source, R.id.shipping_address_state_us_selector, "field 'stateUSSpinner' and method 'stateUSSpinnerOnTouch'");
    target.stateUSSpinner = Utils.castView(view, R.id.shipping_address_state_us_selector, "field 'stateUSSpinner'", Spinner.class);
    view7f0904ac = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.stateUSSpinnerOnTouch();
      }
    });
    view = Utils.findRequiredView(source, R.id.shipping_address_state_canada_selector, "field 'stateCanadaSpinner' and method 'stateCanadaSpinnerOnTouch'");
    target.stateCanadaSpinner = Utils.castView(view, R.id.shipping_address_state_canada_selector, "field 'stateCanadaSpinner'", Spinner.class);
    view7f0904a9 = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.stateCanadaSpinnerOnTouch();
      }
    });
    view = Utils.findRequiredView(source, R.id.shipping_address_street_field, "field 'streetField' and method 'afterStreetFieldChanged'");
    target.streetField = Utils.castView(view, R.id.shipping_address_street_field, "field 'streetField'", EditText.class);
    view7f0904ad = view;
    // Only afterTextChanged is forwarded; the other two callbacks do nothing.
    view7f0904adTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.afterStreetFieldChanged(p0);
      }
    };
    ((TextView) view).addTextChangedListener(view7f0904adTextWatcher);
    target.zipField = Utils.findRequiredViewAsType(source, R.id.shipping_address_zip_field, "field 'zipField'", EditText.class);
    target.deleteButton = Utils.findRequiredViewAsType(source, R.id.shipping_address_delete, "field 'deleteButton'", Button.class);
    target.suggestionLayout = Utils.findRequiredViewAsType(source, R.id.shipping_address_suggestion_layout, "field 'suggestionLayout'", RelativeLayout.class);
    target.placeListRecyclerView = Utils.findRequiredViewAsType(source, R.id.shipping_address_place_list_recycler_view, "field 'placeListRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.shipping_address_suggestion_field, "field 'suggestionText' and method 'afterSuggestionTextChanged'");
    target.suggestionText = Utils.castView(view, R.id.shipping_address_suggestion_field, "field 'suggestionText'", EditText.class);
    view7f0904ae = view;
    view7f0904aeTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.afterSuggestionTextChanged(p0);
      }
    };
    ((TextView) view).addTextChangedListener(view7f0904aeTextWatcher);
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.shipping_address_content_layout, "field 'contentLayout'", RelativeLayout.class);
    target.importFormContactsLayout = Utils.findRequiredViewAsType(source, R.id.shipping_address_import_from_contacts, "field 'importFormContactsLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    ShippingAddressFragment target = this.target;
    // Stops a second unbind, because the first call has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before any other step, so any later call fails at the check above.
    this.target = null;

    // Drops the fragment's references to the layout views.
    target.cityField = null;
    target.countrySpinner = null;
    target.fullNameField = null;
    target.stateField = null;
    target.stateUSSpinner = null;
    target.stateCanadaSpinner = null;
    target.streetField = null;
    target.zipField = null;
    target.deleteButton = null;
    target.suggestionLayout = null;
    target.placeListRecyclerView = null;
    target.suggestionText = null;
    target.contentLayout = null;
    target.importFormContactsLayout = null;

    ((AdapterView<?>) view7f0904a4).setOnItemSelectedListener(null);
    view7f0904a4.setOnTouchListener(null);
    view7f0904a4 = null;
    view7f0904ac.setOnTouchListener(null);
    view7f0904ac = null;
    view7f0904a9.setOnTouchListener(null);
    view7f0904a9 = null;
    ((TextView) view7f0904ad).removeTextChangedListener(view7f0904adTextWatcher);
    // The watcher is nulled only after removal; nulling it first would lose the instance that
    // removeTextChangedListener needs.
    view7f0904adTextWatcher = null;
    view7f0904ad = null;
    ((TextView) view7f0904ae).removeTextChangedListener(view7f0904aeTextWatcher);
    view7f0904aeTextWatcher = null;
    view7f0904ae = null;
  }
}
