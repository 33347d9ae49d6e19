package com.vallerix.divecomputer.android.main.sharerooms.stepfragment;

import android.os.AsyncTask;

public class AddBuddyFragment$9 extends AsyncTask {
    public AddBuddyFragment fragment;

    /**
     * Refreshes the user list once the background work is done.
     */
    public void onPostExecute(Void v) {
        super.onPostExecute(v);
        this.fragment.otherListAdapter.notifyDataSetChanged();
    }

    @Override
    public Object doInBackground(Object[] objs) {
        return runInBackground();
    }

    @Override
    public void onPostExecute(Object o) {
        // Hands the generic result to the typed overload above.
        onPostExecute((Void) o);
    }

    public Void runInBackground() {
        return null;
    }
}
