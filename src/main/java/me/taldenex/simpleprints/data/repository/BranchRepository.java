/*
 * Forwards credit-point loading to the data source given on the first getInstance call, through
 * one process-wide instance that adds no caching or state of its own.
 */
package me.taldenex.simpleprints.data.repository;

import me.taldenex.simpleprints.data.source.BranchDataSource;
import me.taldenex.simpleprints.listener.OnBranchCreditsLoadListener;

import static com.google.common.base.Preconditions.checkNotNull;

public class BranchRepository implements BranchDataSource {

    /**
     * Later getInstance calls return this and ignore their argument until destroyInstance clears
     * it.
     */
    private static BranchRepository INSTANCE = null;
    private static final String TAG = "BranchRepository";
    private final BranchDataSource branchRemoteDataSource;

    public static BranchRepository getInstance(BranchDataSource branchRemoteDataSource) {
        if (INSTANCE == null) {
            INSTANCE = new BranchRepository(branchRemoteDataSource);
        }
        return INSTANCE;
    }

    public static void destroyInstance() {
        INSTANCE = null;
    }

    private BranchRepository(BranchDataSource branchRemoteDataSource) {
        // A null source throws NullPointerException here rather than when credits are first
        // loaded.
        this.branchRemoteDataSource = checkNotNull(branchRemoteDataSource);
    }

    @Override
    public void loadCreditPoints(OnBranchCreditsLoadListener listener) {
        branchRemoteDataSource.loadCreditPoints(listener);
    }

}
