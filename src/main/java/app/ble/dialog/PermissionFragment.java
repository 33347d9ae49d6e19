package app.ble.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Explains why a permission is needed (argument "ARG_TEXT", a string resource) and, on OK, asks
 * the host activity to request it (argument "ARG_PERMISSION").
 */
public class PermissionFragment extends DialogFragment {
    public interface Listener {
        void requestPermission(String permission);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final int text = args.getInt("ARG_TEXT");
        final String permission = args.getString("ARG_PERMISSION");
        return new AlertDialog.Builder(requireContext())
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Listener) requireActivity()).requestPermission(permission);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
