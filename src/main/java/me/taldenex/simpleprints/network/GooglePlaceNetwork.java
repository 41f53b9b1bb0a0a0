/*
 * Wraps three Google endpoints behind a Retrofit GoogleApi service: place autocomplete, place
 * details by ID, and a lookup that matches a typed street address to a place. A lazily created
 * single instance builds the Retrofit client once from the google_api_link string resource with a
 * Gson converter. Each call is enqueued asynchronously and reports back through the listener
 * passed in. Place results are mapped into the app's Address by a shared helper that reads the
 * typed address components and always sets the country to United States.
 */
package me.taldenex.simpleprints.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lanvavik.rewardapp.screen.companyInfo.googleapi.GoogleApi;

import java.util.List;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.database.table.Address;
import me.taldenex.simpleprints.listener.OnGetPlaceDetailListener;
import me.taldenex.simpleprints.listener.OnGetPlaceListListener;
import me.taldenex.simpleprints.network.googleAPI.AddressComponent;
import me.taldenex.simpleprints.network.googleAPI.GoogleCorrectPlaceDetailResponseDto;
import me.taldenex.simpleprints.network.googleAPI.GooglePlaceAutocompleteResponseDto;
import me.taldenex.simpleprints.network.googleAPI.GooglePlaceDetailResponseDto;
import me.taldenex.simpleprints.network.googleAPI.GooglePlaceResult;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client for the Places and geocoding endpoints at the google_api_link setting. Gson
 * converts the responses to the DTO types.
 */
public class GooglePlaceNetwork extends BaseNetwork{

    public static final String TAG = GooglePlaceNetwork.class.getSimpleName();

    private GoogleApi service;
    private static GooglePlaceNetwork INSTANCE = null;

    /**
     * Creates the instance on the first call and returns the same one afterwards. The Context is
     * used only for that first construction.
     */
    public static GooglePlaceNetwork getInstance(Context context){
        if (INSTANCE == null){
            INSTANCE = new GooglePlaceNetwork(context);
        }
        return INSTANCE;
    }

    public GooglePlaceNetwork(Context context) {
        super();

        // A "/" is appended because Retrofit requires a base URL ending in a slash when relative
        // endpoint paths are resolved against it.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(context.getString(R.string.google_api_link) + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        service = retrofit.create(GoogleApi.class);
    }

    /**
     * Fetches autocomplete predictions and passes them to the listener. The country argument does
     * not reach the request, which always sends the "country:US" filter.
     */
    public void getPlaces(String token, String country, final OnGetPlaceListListener listener){
        service.getAutocompletePlaces(token, "country:US").enqueue(new Callback<GooglePlaceAutocompleteResponseDto>() {
            @Override
            public void onResponse(Call<GooglePlaceAutocompleteResponseDto> call, Response<GooglePlaceAutocompleteResponseDto> response) {
                // A response with no parsed body, such as an error status whose body Gson did not
                // convert, is reported as a failure with a plain Exception that has no message.
                if (response != null && response.body() != null){
                    listener.onSuccess(response.body().getPredictions());
                } else {
                    listener.onFailed(new Exception());
                }
            }

            @Override
            public void onFailure(Call<GooglePlaceAutocompleteResponseDto> call, Throwable t) {
                Log.e(TAG, "getPlaceList", t);
                listener.onFailed(t);
            }
        });
    }

    /**
     * Looks up a place by ID and maps it to an Address. A missing body or a mapping error still
     * ends in onSuccess, with a null Address, because getAddressFromGooglePlaceDetail catches the
     * exception and returns null.
     */
    public void getPlaceDetail(String placeId, final OnGetPlaceDetailListener listener){
        service.getPlaceDetail(placeId).enqueue(new Callback<GooglePlaceDetailResponseDto>() {
            @Override
            public void onResponse(Call<GooglePlaceDetailResponseDto> call, Response<GooglePlaceDetailResponseDto> response) {
                Address address = getAddressFromGooglePlaceDetail(response.body());
                listener.onSuccess(address);
            }

            @Override
            public void onFailure(Call<GooglePlaceDetailResponseDto> call, Throwable t) {
                Log.e(TAG, "getPlaceDetail", t);
                listener.onFailed(t);
            }
        });
    }

    /**
     * Asks the API for the best match to an Address the user typed. Only the first result is
     * mapped. An empty or missing result list is reported as onSuccess(null) rather than a
     * failure, so callers must handle a null address.
     */
    public void getCorrectPlace(Address address, final OnGetPlaceDetailListener listener){
//            combine the address into one string with , separation and space replaced by +
        String addressParam = (address.getStreetAddress()+","+address.getCity()+","+address.getState()).replace(" ", "+");
        service.getCorrectPlace(addressParam).enqueue(new Callback<GoogleCorrectPlaceDetailResponseDto>() {
            @Override
            public void onResponse(Call<GoogleCorrectPlaceDetailResponseDto> call, Response<GoogleCorrectPlaceDetailResponseDto> response) {
                GoogleCorrectPlaceDetailResponseDto responseDto = response.body();
                if (responseDto != null && responseDto.getResults() != null && responseDto.getResults().size() > 0){
                    Address correctAddress = getAddressFromResult(responseDto.getResults().get(0));
                    listener.onSuccess(correctAddress);
                } else {
                    listener.onSuccess(null);
                }
            }

            @Override
            public void onFailure(Call<GoogleCorrectPlaceDetailResponseDto> call, Throwable t) {
                Log.e(TAG, "getPlaceDetail", t);
                listener.onFailed(t);
            }
        });
    }

    /**
     * Any exception, including a null DTO or a null result inside it, is logged and turned into a
     * null return.
     */
    public Address getAddressFromGooglePlaceDetail(GooglePlaceDetailResponseDto googlePlaceDetailResponseDto){
        try {
            return getAddressFromResult(googlePlaceDetailResponseDto.getResult());
        } catch (Exception e){
            Log.e(TAG, "getAddressFromGooglePlaceDetail", e);
            return null;
        }
    }

    /**
     * Walks the address components in order and fills the fields by component type. A component
     * listing several matching types sets each of them. The later of two matching components
     * overwrites the earlier one for city, state and zip. The street number is always placed
     * before the route whatever order they arrive in: "12" then "Main St" and "Main St" then "12"
     * both give "12 Main St". A null component list or null types list is caught, and null is
     * returned.
     */
    private Address getAddressFromResult(GooglePlaceResult result){
        try{
            Address address = new Address();
            List<AddressComponent> addressComponents = result.getAddressComponents();

            address.setCountry("United States");
            for (int i=0;i<addressComponents.size();i++){
                AddressComponent addressComponent = addressComponents.get(i);

                if (addressComponent.getTypes().contains("street_number")){
                    if (!TextUtils.isEmpty(address.getStreetAddress())){
                        address.setStreetAddress(addressComponent.getLongName()+" "+address.getStreetAddress());
                    } else{
                        address.setStreetAddress(addressComponent.getLongName());
                    }
                }
                if (addressComponent.getTypes().contains("route")){
                    if (!TextUtils.isEmpty(address.getStreetAddress())){
                        address.setStreetAddress(address.getStreetAddress()+" "+addressComponent.getLongName());
                    } else{
                        address.setStreetAddress(addressComponent.getLongName());
                    }
                }
                if (addressComponent.getTypes().contains("locality")){
                    address.setCity(addressComponent.getLongName());
                }
                if (addressComponent.getTypes().contains("administrative_area_level_1")){
                    address.setState(addressComponent.getLongName());
                }
                if (addressComponent.getTypes().contains("postal_code")){
                    address.setZip(addressComponent.getLongName());
                }
            }

            return address;
        } catch (Exception e){
            Log.e(TAG, "getAddressFromResult", e);
            return null;
        }
    }

}
