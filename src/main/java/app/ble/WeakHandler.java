/*
 * Passes each handled message to a listener held only weakly, so a pending message doesn't keep
 * the listener alive; once the listener is collected, messages are dropped.
 */
package app.ble;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class WeakHandler extends Handler {
  public final WeakReference<Listener> listenerRef;

  public interface Listener {
    void onMessage(Message msg);
  }

  public WeakHandler(Listener listener) {
    listenerRef = new WeakReference<Listener>(listener);
    new ArrayList<>();
  }

    @Override
    public void handleMessage(final Message msg){
        super.handleMessage(msg);

        if(listenerRef.get() != null)
        {
            listenerRef.get().onMessage(msg);
        }

    }
}
