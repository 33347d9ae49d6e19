package com.vallerix.divecomputer.android.main.sharerooms.stepfragment;

import android.os.AsyncTask;

/**
 * A background task with no work. After it runs, it refreshes the owner's buddy list on the UI
 * thread. owner must be set before execute().
 */
public class NewAlbumStep3$8 extends AsyncTask<Void, Void, Void> {
    public NewAlbumStep3 owner;

    @Override
    public Void doInBackground(Void... voids) {
        return null;
    }

    @Override
    public void onPostExecute(Void param) {
        super.onPostExecute(param);
        owner.buddyAdapter.notifyDataSetChanged();
    }
}
