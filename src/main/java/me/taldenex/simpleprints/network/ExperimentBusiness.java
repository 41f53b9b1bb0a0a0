package me.taldenex.simpleprints.network;

import android.util.Log;

import java.util.ArrayList;

import me.taldenex.simpleprints.database.datasource.AccountDataSource;
import me.taldenex.simpleprints.database.table.Account;
import me.taldenex.simpleprints.database.table.Experiment;
import me.taldenex.simpleprints.listener.OnGetMemberListener;
import me.taldenex.simpleprints.registry.ServiceRegistry;

/**
 * Reads and stores a member's experiment flags, using services taken from ServiceRegistry.
 */
public class ExperimentBusiness {
    public static final String TAG = ExperimentBusiness.class.getSimpleName();
    private ExperimentNetwork mExperimentNetwork;
    private AccountDataSource mAccountDataSource;

    public ExperimentBusiness() {
        // Both services must already be registered, because they are looked up only once, here.
        mExperimentNetwork = (ExperimentNetwork) ServiceRegistry.getService(ExperimentNetwork.TAG);
        mAccountDataSource = (AccountDataSource) ServiceRegistry.getService(AccountDataSource.TAG);
    }

    /**
     * Update Member's Experiments List and store it with the local account
     * @param account The Account entity
     */
    public void updateMemberExperiments(final Account account) {
        // Asynchronous. The stored account changes only after the server answers, so
        // isExperimentEnabled may still see the old list until then.
        mExperimentNetwork.getMember(account.getAuthKey(), new OnGetMemberListener() {
            @Override
            public void onSuccess(ArrayList<Experiment> experiments) {
                account.setExperiments(experiments);
                mAccountDataSource.updateAccount(account);
            }

            @Override
            public void onFailed(Throwable t) {
                // On failure the stored experiments are left as they were.
                Log.e("onGetMemberError", "Error updating account - " + t.toString());
            }
        });
    }

    /**
     * Utilities to find the Experiment object given the "experiment name"
     * @param experiments   Array List of all Experiment entity associated with a Member
     * @param experimentName    The human-readable experiment name
     * @return the matching Experiment, or null if none matches
     */
    private Experiment findExperimentByName(ArrayList<Experiment> experiments, String experimentName) {
        // The comparison is case-sensitive, and the first match wins if two experiments share a
        // name.
        for (Experiment ex: experiments) {
            if (ex.getExperimentName().equals(experimentName)) {
                return ex;
            }
        }

        return null;
    }

    /**
     * A funtion to return "true" if the given experiment is enabled for this member account
     * @param account   The Account entity
     * @param experimentName    The human-readable experiment name
     * @return true if the experiment exists and is enabled
     */
    public boolean isExperimentEnabled(Account account, String experimentName) {
        // An account whose experiments were never fetched counts every experiment as disabled.
        if (account.getExperiments() != null) {
            Experiment ex = findExperimentByName(account.getExperiments(), experimentName);
            return (ex != null && ex.isEnabled());
        }

        return false;
    }
}
