// Stand-in for the old Stripe Android SDK's compat.AsyncTask: the platform AsyncTask under that name.
package com.stripe.android.compat;

public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
