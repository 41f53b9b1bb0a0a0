package com.lanvavik.rewardapp.screen.companyInfo.googleapi

import me.taldenex.simpleprints.network.googleAPI.GoogleCorrectPlaceDetailResponseDto
import me.taldenex.simpleprints.network.googleAPI.GooglePlaceAutocompleteResponseDto
import me.taldenex.simpleprints.network.googleAPI.GooglePlaceDetailResponseDto
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface GoogleApi {
//  this api call is for details of a place
  @GET("maps/api/place/details/json?key=YOUR_GOOGLE_API_KEY&fields=address_component")
  fun getPlaceDetail (
    @Query("place_id") input: String? = null
  ): Call<GooglePlaceDetailResponseDto>

//  this one geocodes an address to get its address components
  @GET("maps/api/geocode/json?key=YOUR_GOOGLE_API_KEY&fields=address_component")
  fun getCorrectPlace (
    @Query("address") input: String? = null
  ): Call<GoogleCorrectPlaceDetailResponseDto>

//	this is for getting autocomplete place suggestions from google api
  @GET("maps/api/place/autocomplete/json?inputtype=textquery&fields=formatted_address,geometry,name&key=YOUR_GOOGLE_API_KEY")
  fun getAutocompletePlaces (
    @Query("input") input: String? = null,
    @Query("components") countryCode: String? = null,
  ): Call<GooglePlaceAutocompleteResponseDto>
}
