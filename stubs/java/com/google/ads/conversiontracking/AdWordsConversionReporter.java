// Stand-in for the Google ads conversion tracking SDK (AdWordsConversionReporter): it records each reported
// conversion in memory; nothing is sent.
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AdWordsConversionReporter {
    public static final List<String> reports = new ArrayList<>();

    public static void reportWithConversionId(Context context, String conversionId, String label, String value,
                                              boolean repeatable) {
        reports.add(conversionId + "/" + label + "/" + value + "/" + repeatable);
    }
}
