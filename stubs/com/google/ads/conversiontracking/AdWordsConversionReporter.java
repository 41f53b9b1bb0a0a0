// Stand-in for Google AdWords conversion tracking (outside service, not available here): only logs.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class AdWordsConversionReporter {

    public static void reportWithConversionId(Context context, String conversionId, String label,
                                              String value, boolean isRepeatable) {
        Log.d("AdWordsConversion", "report " + conversionId + " " + label + " " + value);
    }
}
