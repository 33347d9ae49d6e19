package app.cloud;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import app.login.LoginTask;

/**
 * Runs one one-shot read of the path in args[0], split on "/", and returns only after the result
 * has been delivered.
 */
public class BlockingReadTask extends LoginTask {

    public final ExecutorHolder.ResultCallback resultCallback;
    public final Object callbackArg;

    public BlockingReadTask(ExecutorHolder executorHolder, Object[] args, final ExecutorHolder.ResultCallback resultCallback, final Object callbackArg) {

        super(args);
        this.resultCallback = resultCallback;
        this.callbackArg = callbackArg;
    }

    @Override
    public void run() {
        done = false;
        FirebaseHelper.getInstance().addValueListener(((String) args[0]).split("/"), new FirebaseHelper.ValueCallback() {
            @Override
            public void onData(DataSnapshot data) {
                // The flag is set after the callback, so the waiting loop ends once the data is
                // delivered.
                resultCallback.onResult(callbackArg, data);
                done = true;
            }
            @Override
            public void onError(DatabaseError error) {
                // A failed read reaches the callback as a null snapshot.
                resultCallback.onResult(callbackArg, null);
                done = true;
            }
        }, true);

        // Keep this worker thread busy until the one-shot read has answered.
        while (!done) {
            // Polling every 200 ms adds up to 200 ms of delay; an interrupt is logged and the loop
            // keeps waiting.
            try { Thread.sleep(200); } catch (InterruptedException e) { e.printStackTrace(); }
        }
    }
}
