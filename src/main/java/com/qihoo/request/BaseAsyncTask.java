/*
 * Adds nothing to AsyncTask and only gives this package a shared base type.
 */
package com.qihoo.request;

import android.os.AsyncTask;

public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
