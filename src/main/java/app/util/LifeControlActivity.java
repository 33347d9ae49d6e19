/*
 * Base activity that refuses to restore itself. Whenever it is created with saved state, for
 * example after a configuration change or a process restart, it opens InitialActivity and
 * finishes. Both onCreate overloads route through redirectOnRestore. Both onSaveInstanceState
 * overloads call saveState, so saved state is still written by the superclass.
 */
package app.util;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;

import androidx.annotation.Nullable;

import com.vallerix.divecomputer.DiveroidActivity;
import com.vallerix.divecomputer.android.untilogin.InitialActivity;

public class LifeControlActivity extends DiveroidActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        redirectOnRestore(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState,  @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);

        redirectOnRestore(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState){
        super.onSaveInstanceState(savedInstanceState);
        saveState();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState, PersistableBundle outPersistentState){
        super.onSaveInstanceState(savedInstanceState, outPersistentState);
        saveState();
    }

    // intentionally empty
    public final void saveState(){
    }

    /**
     * Non-null saved state means recreation rather than a fresh start; a fresh start passes null
     * and nothing happens.
     */
    public final void redirectOnRestore(@Nullable Bundle savedInstanceState){
        if (savedInstanceState != null) {
            // Recreated from a saved state: go back to the initial screen.
            Log.d("LIFECONTROLACTIVITY","onStartNewRestore");
            Intent intent = new Intent(LifeControlActivity.this, InitialActivity.class);
            // CLEAR_TOP removes activities above an existing InitialActivity, and SINGLE_TOP
            // reuses that instance when it is on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            // Finishing keeps the restored activity from remaining behind the initial screen.
            finish();
        }
    }
}
