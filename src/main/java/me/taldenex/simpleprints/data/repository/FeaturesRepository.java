/*
 * Keeps the locally stored experiment list in step with the server for the current account.
 * refreshFeatures reads the stored account's auth key, asks the remote source for the experiments,
 * and on success rewriteExperiments replaces every stored experiment with the fetched ones. One
 * shared instance holds the three data sources, created by getInstance and cleared by
 * destroyInstance. Failures are only logged, so callers get no result or error back.
 */
package me.taldenex.simpleprints.data.repository;

import android.text.TextUtils;
import android.util.Log;

import com.google.common.base.Preconditions;

import java.util.List;

import me.taldenex.simpleprints.data.local.AccountLocalDataSource;
import me.taldenex.simpleprints.data.local.FeaturesLocalDataSource;
import me.taldenex.simpleprints.data.remote.FeaturesRemoteDataSource;
import me.taldenex.simpleprints.data.source.AccountDataSource;
import me.taldenex.simpleprints.database.table.Account;
import me.taldenex.simpleprints.database.table.Experiment;
import me.taldenex.simpleprints.listener.OnGetMemberListener;

public class FeaturesRepository {
    private static final String TAG = "FeaturesRepository";
    private static FeaturesRepository INSTANCE = null;
    private final AccountDataSource accountLocalDataSource;
    private final FeaturesLocalDataSource featuresLocalDataSource;
    private final FeaturesRemoteDataSource featuresRemoteDataSource;

    /**
     * The arguments are used only on the first call after start-up or after destroyInstance; later
     * calls return the existing instance and ignore what they are given.
     */
    public static FeaturesRepository getInstance(AccountLocalDataSource accountLocalDataSource,
                                                FeaturesLocalDataSource featuresLocalDataSource,
                                                FeaturesRemoteDataSource featuresRemoteDataSource) {
        if (INSTANCE == null) {
            INSTANCE = new FeaturesRepository(accountLocalDataSource, featuresLocalDataSource,
                    featuresRemoteDataSource);
        }
        return INSTANCE;
    }

    public static void destroyInstance() {
        INSTANCE = null;
    }

    private FeaturesRepository(AccountLocalDataSource accountLocalDataSource,
                               FeaturesLocalDataSource featuresLocalDataSource,
                               FeaturesRemoteDataSource featuresRemoteDataSource) {
        this.accountLocalDataSource = Preconditions.checkNotNull(accountLocalDataSource);
        this.featuresLocalDataSource = Preconditions.checkNotNull(featuresLocalDataSource);
        this.featuresRemoteDataSource = Preconditions.checkNotNull(featuresRemoteDataSource);
    }

    /**
     * Returns quietly without a network call when the stored auth key is null or empty; only a
     * missing account is logged. The result arrives later through the listener, not before this
     * method returns.
     */
    public void refreshFeatures() {
        Account account = accountLocalDataSource.getAccount();
        if (account == null) {
            Log.e(TAG, "refreshFeatures: account == null");
            return;
        }
        String authToken = account.getAuthKey();
        if (!TextUtils.isEmpty(authToken)) {
            featuresRemoteDataSource.getFeatures(authToken, new OnGetMemberListener() {
                @Override
                public void onSuccess(List<Experiment> experiments) {
                    Log.e(TAG, "refreshFeatures: " + experiments);
                    rewriteExperiments(experiments);
                }

                @Override
                public void onFailed(Throwable t) {
                    Log.e(TAG, "refreshFeatures", t);
                }
            });
        }
    }

    private void rewriteExperiments(List<Experiment> experiments) {
        // Deleting first means experiments the server no longer returns do not survive. A null or
        // empty list therefore leaves no experiments stored at all.
        featuresLocalDataSource.deleteAllExperiments();
        if (experiments != null && experiments.size() > 0) {
            for (Experiment experiment : experiments) {
                featuresLocalDataSource.createExperiment(experiment);
            }
        }
    }
}
