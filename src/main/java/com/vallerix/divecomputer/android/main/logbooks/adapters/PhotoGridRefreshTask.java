/*
 * Runs an empty background step, then calls notifyDataSetChanged on the adapter field from the
 * main thread, so that field must be set before execute.
 */
package com.vallerix.divecomputer.android.main.logbooks.adapters;

import android.os.AsyncTask;

// Refreshes the photo grid adapter once the background step has finished.
public class PhotoGridRefreshTask extends AsyncTask<Void, Void, Void> {
    public PhotoGridAdapter adapter;

    public void notifyAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public Void doInBackground(Void... args) {
        return loadInBackground();
    }

    @Override
    public void onPostExecute(Void photos) {
        notifyAdapter();
    }

    public Void loadInBackground() {
        // Does no work; onPostExecute ignores the null result.
        return null;
    }
}
