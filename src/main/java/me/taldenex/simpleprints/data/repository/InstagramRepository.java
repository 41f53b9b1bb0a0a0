/*
 * Exchanges a code for a token through the remote source and passes the result or error straight
 * on to the caller's listener. One shared instance is kept by getInstance and cleared by
 * destroyInstance.
 */
package me.taldenex.simpleprints.data.repository;

import com.google.common.base.Preconditions;

import me.taldenex.simpleprints.data.remote.InstagramRemoteDataSource;
import me.taldenex.simpleprints.listener.OnGetInstagramTokenListener;

public class InstagramRepository {
    private static final String TAG = "InstagramRepository";
    private static InstagramRepository INSTANCE = null;
    private final InstagramRemoteDataSource instagramRemoteDataSource;

    /**
     * After the first call the argument is ignored until destroyInstance clears the instance.
     */
    public static InstagramRepository getInstance(
            InstagramRemoteDataSource instagramRemoteDataSource) {
        if (INSTANCE == null) {
            INSTANCE = new InstagramRepository(instagramRemoteDataSource);
        }
        return INSTANCE;
    }

    public static void destroyInstance() {
        INSTANCE = null;
    }

    // Prevent direct instantiation.
    private InstagramRepository(InstagramRemoteDataSource instagramRemoteDataSource) {
        this.instagramRemoteDataSource = Preconditions.checkNotNull(instagramRemoteDataSource);
    }

    /**
     * The wrapper listener adds nothing; it forwards onSuccess and onFailed unchanged to the
     * caller's listener.
     */
    public void getToken(String code, final OnGetInstagramTokenListener listener) {
        instagramRemoteDataSource.getToken(code, new OnGetInstagramTokenListener() {
            @Override
            public void onSuccess(String token) {
                listener.onSuccess(token);
            }

            @Override
            public void onFailed(Throwable t) {
                listener.onFailed(t);
            }
        });
    }
}
