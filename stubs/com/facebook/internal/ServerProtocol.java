// Stand-in for the Facebook SDK's ServerProtocol, whose Graph host is fixed to https://graph.<domain>:
// Graph requests go to the facebook_graph_link setting (a local replacement) instead. The SDK
// compiled its constants in, so only the members it calls at run time are here.
package com.facebook.internal;

import android.os.Bundle;

import com.facebook.FacebookSdk;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import me.taldenex.simpleprints.R;

public final class ServerProtocol {
    public static final Collection<String> errorsProxyAuthDisabled =
            Collections.unmodifiableList(Arrays.asList("service_disabled", "AndroidAuthKillSwitchException"));
    public static final Collection<String> errorsUserCanceled =
            Collections.unmodifiableList(Arrays.asList("access_denied", "OAuthAccessDeniedException"));

    public static final String getDialogAuthority() {
        return "m." + FacebookSdk.getFacebookDomain();
    }

    public static final String getGraphUrlBase() {
        return FacebookSdk.getApplicationContext().getString(R.string.facebook_graph_link);
    }

    public static final String getGraphVideoUrlBase() {
        return getGraphUrlBase();
    }

    public static final String getDefaultAPIVersion() {
        return "v6.0";
    }

    /** Web fallback dialogs are not served here: null, as when the SDK can't make their parameters. */
    public static Bundle getQueryParamsForPlatformActivityIntentWebFallback(String callId, int version, Bundle methodArgs) {
        return null;
    }
}
