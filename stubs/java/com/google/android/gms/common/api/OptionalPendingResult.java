// Stand-in for Google Play services' pending call whose result may be ready at once
// (com.google.android.gms.common.api.OptionalPendingResult).
package com.google.android.gms.common.api;

public class OptionalPendingResult<R extends Result> extends PendingResult<R> {
    public OptionalPendingResult(R result) {
        super(result);
    }

    public boolean isDone() {
        return true;
    }

    public R get() {
        return mResult;
    }
}
