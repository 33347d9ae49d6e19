package com.vallerix.divecomputer.android.more;

import android.os.Environment;

import host.Phone;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;

/** What the tests of a signed-in user share: the way to the main screen, the server's data, the gallery folder. */
public final class SignedIn {
    /** Signs in the local account (stubs/local-account.properties) and ends on the main screen. */
    public static final String PATH = "wait 3000;tap facebook_login_overlay;wait 4000;tap Allow;wait 1000;tap Got it;wait 1000";
    /**
     * The uid under which the tests read the user and userData nodes.
     */
    public static final String UID = "local-diver-uid";

    /** The database stand-in's tree under the app's root, as the server holds it. */
    public static JSONObject tree(Phone phone) throws Exception {
        // The file is reread on every call, so the result reflects all writes made so far.
        File file = new File(phone.app.getFilesDir(), "firebase_database.json");
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8")).getJSONObject("DIVEROID");
    }

    /** A file in the app's gallery folder of the signed-in user. */
    public static File gallery(String name) {
        // The gallery folder is named after the signed-in user's email.
        return new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Diveroid/diver@example.com"), name);
    }

    /** The signed-in user's data (userData/<uid>) in that tree. */
    public static JSONObject userData(Phone phone) throws Exception {
        // Throws if the user has no userData node.
        return tree(phone).getJSONObject("userData").getJSONObject(UID);
    }

    private SignedIn() {
    }
}
