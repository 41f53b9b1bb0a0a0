/*
 * Decides the app's first screen. start loads the stored account and fetches Firebase Remote
 * Config. When the fetch succeeds, countries_list is parsed into an ordered list: its top entries,
 * then the bundled country names not in top or exclude. That list is saved to shared preferences
 * as a semicolon-joined string, and only then does navigation run. Navigation opens the splash
 * screen when there is no account; otherwise it refreshes features, sends an open-app event, and
 * opens the last viewed book or the book list.
 */
package me.taldenex.simpleprints.mainLayout;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.google.common.base.Preconditions;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.List;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.data.repository.AccountRepository;
import me.taldenex.simpleprints.data.repository.AnalyticsRepository;
import me.taldenex.simpleprints.data.repository.BooksRepository;
import me.taldenex.simpleprints.data.repository.FeaturesRepository;
import me.taldenex.simpleprints.database.table.Account;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.util.SharedPreferencesUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainPresenter implements MainContract.Presenter {

    private static final String TAG = "MainPresenter";

    private boolean isOpenedByDeepLink = false;
    private final Activity activity;
    private final MainContract.View view;
    private final AccountRepository accountRepository;
    private final AnalyticsRepository analyticsRepository;
    private final BooksRepository booksRepository;
    private final FeaturesRepository featuresRepository;
    private final SharedPreferencesUtil sharedPreferencesUtil;
    /**
     * Read in start and checked later from the config callback; null routes to the splash screen.
     */
    private Account account;

    public MainPresenter(final Activity activity,
                         final MainContract.View view,
                         final AccountRepository accountRepository,
                         final AnalyticsRepository analyticsRepository,
                         final BooksRepository booksRepository,
                         final FeaturesRepository featuresRepository,
                         final SharedPreferencesUtil sharedPreferencesUtil) {
        this.activity = Preconditions.checkNotNull(activity, "activity cannot be null!");
        this.view = Preconditions.checkNotNull(view, "view cannot be null!");
        this.accountRepository = Preconditions.checkNotNull(accountRepository, "accountRepository cannot be null!");
        this.analyticsRepository = Preconditions.checkNotNull(analyticsRepository, "analyticsRepository cannot be null!");
        this.booksRepository = Preconditions.checkNotNull(booksRepository, "booksRepository cannot be null!");
        this.featuresRepository = Preconditions.checkNotNull(featuresRepository, "featuresRepository cannot be null!");
        this.sharedPreferencesUtil = Preconditions.checkNotNull(sharedPreferencesUtil, "sharedPreferencesUtil cannot be null!");
        this.view.setPresenter(this);
    }

    @Override
    public void start() {
        this.account = this.accountRepository.getAccount();
        getFirebaseConfig();
    }

    @Override
    public void destroyRepositories() {
        // Only the account and books repositories are destroyed; the analytics and features
        // repositories are left alone.
        AccountRepository.destroyInstance();
        BooksRepository.destroyInstance();
    }

    @Override
    public void getFirebaseConfig() {
        final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        firebaseRemoteConfig
                .fetchAndActivate()
                .addOnCompleteListener(activity, task -> {
                    // Navigation starts only from here: a failed fetch navigates without saving a
                    // new list; an empty countries_list or a parse error leaves this screen open.
                    if (task.isSuccessful()) {
                        String countriesList = firebaseRemoteConfig.getString("countries_list");
                        Log.e(TAG, "countriesList: " + countriesList);
                        if (!TextUtils.isEmpty(countriesList)) {
                            parseCountriesList(countriesList);
                        } else {
                            Log.e(TAG, "countries_list is empty");
                        }
                    } else {
                        Log.e(TAG, "fetchAndActivate failed", task.getException());
                        checkAccountAndLaunchActivity();
                    }
                });
    }

    private void parseCountriesList(String countriesListString) {
        try {
            List<String> countriesList = new ArrayList<>();
            // The bundled names form the full set; the remote value can only move names to the
            // front via top and drop them via exclude.
            String[] availableCountries = activity.getResources().getStringArray(R.array.country_names);

            JSONObject json = new JSONObject(countriesListString);

            // A missing top or exclude key throws JSONException, and the catch below swallows it,
            // so nothing is saved.
            JSONArray top = json.getJSONArray("top");
            for (int i = 0; i < top.length(); i++) {
                // Top entries go first, in their remote order. This happens even if an entry is
                // absent from the bundled names or is also listed in exclude.
                countriesList.add(top.getString(i));
            }

            JSONArray excludeArray = json.getJSONArray("exclude");
            int excludeLength = excludeArray.length();
            // Example: bundled [A, B, C, D], top [C] and exclude [B] yield [C, A, D].
            for (int i = 0; i < availableCountries.length; i++) {
                boolean newCountry = true;

                for (int j = 0; j < excludeLength; j++) {
                    if (availableCountries[i].equals(excludeArray.getString(j))) {
                        newCountry = false;
                        break;
                    }
                }

                // Skips bundled names already taken from top, so no name is listed twice.
                for (int j = 0; j < top.length(); j++) {
                    if (availableCountries[i].equals(top.getString(j))) {
                        newCountry = false;
                        break;
                    }
                }

                if (newCountry) {
                    countriesList.add(availableCountries[i]);
                }
            }

            saveCountriesListString(countriesList);
        } catch (Exception e) {
            Log.e(TAG, "parseCountriesList", e);
        }
    }

    private void saveCountriesListString(List<String> countriesList) {
        String countriesListString = "";
        // Joins the entries with ';' and trims every entry except the last; for example, [C, A, D]
        // becomes C;A;D. An empty list throws at the get below, which lands in
        // parseCountriesList's catch, so nothing is saved.
        for (int i = 0; i < countriesList.size() - 1; i++) {
            countriesListString += countriesList.get(i).trim() + ";";
        }
        countriesListString += countriesList.get(countriesList.size() - 1);

        Log.e(TAG, "saveCountriesListString: " + countriesListString);

        // The preference key comes from a string resource, so readers must look it up through the
        // same resource.
        sharedPreferencesUtil.putString(activity.getString(R.string.countries_list), countriesListString);

        // Navigation on this path is only reached after the write call.
        checkAccountAndLaunchActivity();
    }

    private void checkAccountAndLaunchActivity() {
        if (this.account != null) {
            // Features are refreshed for existing accounts only, before the screen is chosen.
            this.featuresRepository.refreshFeatures();
            this.selectFirstScreenToShow();
        } else {
            this.view.launchSplash();
        }
    }

    /**
     * Opens the last viewed book if it still exists, otherwise the book list
     ********************************************************************************/
    private void selectFirstScreenToShow() {

        // The event gets the negation of isOpenedByDeepLink, which is true while the flag keeps
        // its false default.
        this.analyticsRepository.sendOpenAppEvent(!this.isOpenedByDeepLink);

        final Book lastViewedBook = this.booksRepository.getBookByPk(this.account.getLastViewedBookId());
        Log.e(TAG, "lastViewedBook: " + lastViewedBook);
        // A book that getBookByPk still finds but that is flagged deleted is treated the same as a
        // missing one.
        if (lastViewedBook == null || lastViewedBook.isDeleted()) {
            this.view.launchMyBooks();
        } else {
            this.view.launchBookEditor(lastViewedBook);
        }
    }
}
