/*
 * Runs the shipping address form. It validates what the view reports, maps country and state names
 * to list indexes and state codes, and saves through the address repository. The constructor hands
 * the presenter to the view, and start loads the country list and then redraws the held address so
 * the selections can be drawn. On save, an entry whose country resolves to index 0 first goes
 * through an address check that may offer a suggested address. The user's choice then decides
 * which fields are created or updated before the view closes.
 */
package me.taldenex.simpleprints.shippingAddressLayout;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.common.base.Preconditions;

import java.util.List;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.data.repository.AddressRepository;
import me.taldenex.simpleprints.database.table.Address;
import me.taldenex.simpleprints.listener.OnGetPlaceDetailListener;
import me.taldenex.simpleprints.listener.OnGetPlaceListListener;
import me.taldenex.simpleprints.network.googleAPI.Prediction;
import me.taldenex.simpleprints.util.SharedPreferencesUtil;

public class ShippingAddressPresenter implements ShippingAddressContract.Presenter
{
	private static final String TAG = "ShippingAddressPresenter";

	private final Context context;
	private final ShippingAddressContract.View view;

	private final AddressRepository addressRepository;
	private final SharedPreferencesUtil sharedPreferencesUtil;

	/**
	 * Address being edited, or null for a new one. The first save of a new entry replaces it with
	 * a new object.
	 */
	private Address address;
	/**
	 * Last place detail picked from the suggestion list. Its street stops a repeated lookup for
	 * the same text.
	 */
	private Address predictedAddress;
	/**
	 * Entry the user kept instead of a suggestion. An equal entry on the next save skips the
	 * address check.
	 */
	private Address oldEnteredAddress;

	public ShippingAddressPresenter(Context context,
									ShippingAddressContract.View view,
									AddressRepository addressRepository,
									SharedPreferencesUtil sharedPreferencesUtil)
	{
		this.context = Preconditions.checkNotNull(context, "context cannot be null!");
		this.view = Preconditions.checkNotNull(view, "view cannot be null!");
		this.addressRepository = Preconditions.checkNotNull(addressRepository, "addressRepository cannot be null!");
		this.sharedPreferencesUtil = Preconditions.checkNotNull(sharedPreferencesUtil, "sharedPreferencesUtil cannot be null!");

		// The view must already exist, since the presenter registers itself with it here.
		this.view.setPresenter(this);
	}

	@Override
	public void start()
	{
		this.view.visiblePlaceList(false);
		this.view.showKeyboard();
		loadCountriesList();
	}

	@Override
	public void setAddress(Address address)
	{
		this.address = address;
		Log.e(TAG, "setAddress: " + address);
		if (this.address != null)
		{
			if(!TextUtils.isEmpty(address.getCountry()))
			{
				// The name is rewritten on the passed object before the lookup, so the country
				// list search compares "Viet Nam".
				if(address.getCountry().equals("Vietnam"))
					address.setCountry("Viet Nam");
			}
			int selectedCountry = getSelectedCountry(address.getCountry());
			// A missing state name is filled from the state code. For example, a Canada address
			// whose code sits at index 3 of the Canada code list gets the name at index 3 of the
			// Canada name list. An unknown code gives an empty name.
			if(TextUtils.isEmpty(address.getState()) && !TextUtils.isEmpty(address.getStateCode()))
				address.setState(getStateName(address.getCountry(), address.getStateCode()));
			// Index 0 is also the result when no state name matches.
			int selectedState = getSelectedState(selectedCountry, address.getState());

			this.view.drawAddress(this.address, selectedCountry, selectedState);
			this.view.displayDeleteButton(true);
		}
		else
		{
			this.view.displayDeleteButton(false);
		}
	}

	@Override
	public void deleteAddress()
	{
		// Deletes whichever address the presenter holds now, which is the one last set or saved.
		addressRepository.deleteAddress(address);
	}

	@Override
	public void saveAddress()
	{
		this.view.visiblePlaceList(false);

		Address enteredAddress = view.getAddress();

		// Fields are checked in the order name, street, city, zip, state. The first empty one gets
		// its error and the save stops, so the error states of the later fields are left as they
		// were.
		if (TextUtils.isEmpty(enteredAddress.getFullName()))
		{
			view.showErrorFullNameField(context.getString(R.string.error_missing_fullname));
			return;
		}
		view.showErrorFullNameField(null);

		if (TextUtils.isEmpty(enteredAddress.getStreetAddress()))
		{
			view.showErrorStreetAddressField(context.getString(R.string.error_missing_address));
			return;
		}
		view.showErrorStreetAddressField(null);

		if (TextUtils.isEmpty(enteredAddress.getCity()))
		{
			view.showErrorCityField(context.getString(R.string.error_missing_city));
			return;
		}
		view.showErrorCityField(null);

		if (TextUtils.isEmpty(enteredAddress.getZip()))
		{
			view.showErrorZipField(context.getString(R.string.error_missing_zip));
			return;
		}
		view.showErrorZipField(null);

		if (TextUtils.isEmpty(enteredAddress.getState()))
		{
			view.showErrorStateField(context.getString(R.string.error_missing_state));
			return;
		}

		view.showErrorStateField(null);

		// The state code comes from the name. A state not in the list keeps its name as its code.
		enteredAddress.setStateCode(getStateCode(enteredAddress.getCountry(), enteredAddress.getState()));
		int selectedCountry = getSelectedCountry(enteredAddress.getCountry());
		// Index 0, which is also returned for a country missing from the list, goes through the
		// address check. Every other country is saved and the screen closed at once.
		if (selectedCountry == 0)  // from US
		{
			checkAddressIsCorrect(enteredAddress);
		}
		else
		{
			createAndUpdateAddress(enteredAddress);
			view.finish();
		}

	}

	@Override
	public void predictAddress(String input)
	{
		if (!TextUtils.isEmpty(input))
		{
			// Text equal to the held street or the last picked street starts no lookup, so a field
			// showing that street does not reopen suggestions.
			if (address != null && input.equals(address.getStreetAddress()))
				return;

			if (predictedAddress != null && input.equals(predictedAddress.getStreetAddress()))
				return;

			Address enteredAddress = view.getAddress();
			// Suggestions are fetched only when the form's country is exactly "United States". An
			// empty or other country returns without touching the list.
			if (TextUtils.isEmpty(enteredAddress.getCountry()) || (!TextUtils.isEmpty(enteredAddress.getCountry()) && !enteredAddress.getCountry().equals("United States")))
				return;

			addressRepository.getPlaceList(input, enteredAddress.getCountry(), new OnGetPlaceListListener()
			{
				@Override
				public void onSuccess(List<Prediction> predictionList)
				{
					drawPlaceList(predictionList);
				}

				@Override
				public void onFailed(Throwable e)
				{
					Log.e(TAG, "predictAddress", e);
				}
			});
		}
		else
		{
			this.view.visiblePlaceList(false);
		}
	}

	@Override
	public void closeSuggestion()
	{
		this.view.visiblePlaceList(false);
	}

	@Override
	public void selectPlace(Prediction place)
	{
		this.view.visiblePlaceList(false);

		addressRepository.getPlaceDetail(place.getPlaceId(), new OnGetPlaceDetailListener()
		{
			@Override
			public void onSuccess(Address address)
			{
				predictedAddress = address;
				// The detail's state is matched against the index-0 (non-Canada) state list,
				// whatever country the detail carries.
				int selectedState = getSelectedState(0, address.getState());
				view.drawSelectedAddress(address, selectedState);
			}

			@Override
			public void onFailed(Throwable e)
			{
				Log.e(TAG, "selectPlace", e);
			}
		});
	}

	@Override
	public void useSuggested(Address newAddress)
	{
		// The name typed in the form replaces the suggestion's name, and the state code is
		// recomputed from the suggested state.
		newAddress.setFullName(view.getAddress().getFullName());
		newAddress.setStateCode(getStateCode(newAddress.getCountry(), newAddress.getState()));
		createAndUpdateAddress(newAddress);
		view.finish();
	}

	@Override
	public void doNotUseSuggested(Address enteredAddress)
	{
		// checkAddressIsCorrect compares this with Address.equals, so saving the same entry again
		// skips the address check.
		this.oldEnteredAddress = enteredAddress;
	}

	private void loadCountriesList()
	{
		String[] countriesList = getCountriesList();
		view.displayCountriesList(countriesList);

		// setAddress may already have run before start. It runs again here once the country list
		// is shown, so the country and state selections can be drawn.
		setAddress(this.address);
	}

	public int getSelectedCountry(String countryName)
	{
		String[] countries = getCountriesList();

		// Linear search by exact name. A null or unknown name falls back to index 0.
		for (int index = 0; index < countries.length; index++)
		{
			if (countries[index].equals(countryName))
			{
				return index;
			}
		}

		return 0;
	}

	private String[] getCountriesList()
	{
		String[] countries = context.getResources().getStringArray(R.array.country_names);

		// A non-empty semicolon-separated list stored in preferences replaces the resource list.
		// For example, "A;B" gives ["A", "B"].
		String listCountries = sharedPreferencesUtil.getString(context.getString(R.string.countries_list), "");
		if (!TextUtils.isEmpty(listCountries))
		{
			countries = listCountries.split(";");
		}

		return countries;
	}

	public int getSelectedState(int selectedCountry, String stateName)
	{
		String[] states = context.getResources().getStringArray(R.array.us_state_names);

		// Index 1 selects the Canada names. Every other index, including the fallback 0, searches
		// the US names.
		if (selectedCountry == 1) // canada
		{
			states = context.getResources().getStringArray(R.array.canada_state_names);
		}

		for (int index = 0; index < states.length; index++)
		{
			if (states[index].equals(stateName))
			{
				return index;
			}
		}

		return 0;
	}

	public String getStateCode(String selectedCountry, String stateName)
	{
		String[] states = context.getResources().getStringArray(R.array.us_state_names);
		String[] stateCodes = context.getResources().getStringArray(R.array.us_state_codes);

		if (selectedCountry.equals("Canada"))
		{
			states = context.getResources().getStringArray(R.array.canada_state_names);
			stateCodes = context.getResources().getStringArray(R.array.canada_state_codes);
		}

		// Name and code arrays are parallel, so the code at the matching index is returned. An
		// unmatched name comes back unchanged as its own code.
		for (int index = 0; index < states.length; index++)
		{
			if (states[index].equals(stateName))
			{
				return stateCodes[index];
			}
		}

		return stateName;
	}

	public String getStateName(String selectedCountry, String stateCode)
	{
		String[] states = context.getResources().getStringArray(R.array.us_state_names);
		String[] stateCodes = context.getResources().getStringArray(R.array.us_state_codes);

		if(!TextUtils.isEmpty(selectedCountry) && selectedCountry.equals("Canada"))
		{
			states = context.getResources().getStringArray(R.array.canada_state_names);
			stateCodes = context.getResources().getStringArray(R.array.canada_state_codes);
		}

		// This is the reverse of getStateCode, except that an unmatched code yields an empty
		// string.
		for (int index = 0; index < stateCodes.length; index++)
		{
			if (stateCodes[index].equals(stateCode))
			{
				return states[index];
			}
		}

		return "";
	}

	public void createAndUpdateAddress(Address enteredAddress)
	{
		// A non-zero id marks a stored record, which is updated in place. Otherwise a fresh
		// Address with the same fields is created and becomes the held address.
		if (this.address != null && this.address.getId() != 0)  // address existed
		{
			this.address.setCity(enteredAddress.getCity());
			this.address.setCountry(enteredAddress.getCountry());
			this.address.setFullName(enteredAddress.getFullName());
			this.address.setState(enteredAddress.getState());
			this.address.setStateCode(enteredAddress.getStateCode());
			this.address.setStreetAddress(enteredAddress.getStreetAddress());
			this.address.setZip(enteredAddress.getZip());

			addressRepository.updateAddress(this.address);
		}
		else
		{
			this.address = new Address();
			this.address.setCity(enteredAddress.getCity());
			this.address.setCountry(enteredAddress.getCountry());
			this.address.setFullName(enteredAddress.getFullName());
			this.address.setState(enteredAddress.getState());
			this.address.setStateCode(enteredAddress.getStateCode());
			this.address.setStreetAddress(enteredAddress.getStreetAddress());
			this.address.setZip(enteredAddress.getZip());

			addressRepository.createAddress(this.address);
		}
	}

	private void drawPlaceList(List<Prediction> predictionList)
	{
		// A null or empty result hides the list instead of showing it empty.
		if (predictionList != null && predictionList.size() > 0)
		{
			this.view.visiblePlaceList(true);
			this.view.drawPlaceList(predictionList);
		}
		else
		{
			this.view.visiblePlaceList(false);
		}
	}

	private void checkAddressIsCorrect(final Address enteredAddress)
	{
		// An entry equal to the one the user kept over a suggestion is saved without asking again.
		// Any other entry clears that memory and is checked.
		if (oldEnteredAddress != null && oldEnteredAddress.equals(enteredAddress))
		{
			createAndUpdateAddress(enteredAddress);
			view.finish();
		}
		else
		{
			oldEnteredAddress = null;

			getSuggestedAddressByGoogle(enteredAddress);
		}
	}

	private void getSuggestedAddressByGoogle(final Address enteredAddress)
	{
		// Both callbacks hide this dialog before doing anything else.
		view.showLoadingDialog();
		addressRepository.getCorrectAddress(enteredAddress, new OnGetPlaceDetailListener()
		{
			@Override
			public void onSuccess(Address suggestedAddress)
			{
				view.hideLoadingDialog();

				// A null or incomplete suggestion, or one equal to the entry, is saved directly
				// without showing the comparison dialog.
				if (suggestedAddress == null || TextUtils.isEmpty(suggestedAddress.getStreetAddress())
						|| TextUtils.isEmpty(suggestedAddress.getCity()) || TextUtils.isEmpty(suggestedAddress.getState())
						|| suggestedAddress.equals(enteredAddress))
				{
					createAndUpdateAddress(enteredAddress);
					view.finish();
				}
				else
				{
					view.showComparingDialog(suggestedAddress, enteredAddress);
				}
			}

			@Override
			public void onFailed(Throwable e)
			{
				// A failed check still saves the typed entry and closes the screen.
				view.hideLoadingDialog();
				Log.e(TAG, "checkAddressIsCorrect", e);

				createAndUpdateAddress(enteredAddress);
				view.finish();
			}
		});
	}
}
