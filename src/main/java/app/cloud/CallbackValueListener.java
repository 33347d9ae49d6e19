package app.cloud;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

/**
 * Reusable form of the inline listeners in FirebaseHelper; the helper argument is not stored.
 */
public class CallbackValueListener implements ValueEventListener {

    public final FirebaseHelper.ValueCallback callback;
    public final boolean oneShot;
    // The query this listener is added to, set by the code that adds it.
    public Query query;

    public CallbackValueListener(final FirebaseHelper firebaseHelper,
                                 FirebaseHelper.ValueCallback callback,
                                 boolean oneShot){
        this.callback = callback;
        this.oneShot = oneShot;
    }

    /**
     * Errors are passed to the callback first; a one-shot listener then removes itself from the
     * query it was added to.
     */
    @Override
    public void onCancelled(DatabaseError error) {
        if (callback != null) {
            callback.onError(error);
        }
        if (oneShot) {
            query.removeEventListener(this);
        }
    }

    @Override
    public void onDataChange(DataSnapshot data) {
        if (callback != null) {
            callback.onData(data);
        }
        if (oneShot) {
            query.removeEventListener(this);
        }
    }
}
