// Stand-in helper, not a library class: reads the one local account that the sign-in stand-ins
// (Facebook login, Firebase Auth) sign in, from local-account.properties on the classpath or, if
// it is not there, from stubs/local-account.properties under the working directory.
package local;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class LocalAccount {
    public final String uid;
    public final String email;
    public final String displayName;
    public final String facebookId;
    public final String facebookToken;

    private LocalAccount(Properties p) {
        uid = p.getProperty("uid");
        email = p.getProperty("email");
        displayName = p.getProperty("displayName");
        facebookId = p.getProperty("facebookId");
        facebookToken = p.getProperty("facebookToken");
    }

    public static LocalAccount read() {
        Properties p = new Properties();
        try {
            InputStream in = LocalAccount.class.getClassLoader().getResourceAsStream("local-account.properties");
            if (in == null) in = new FileInputStream(new File("stubs", "local-account.properties"));
            try {
                p.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("local account settings not found", e);
        }
        return new LocalAccount(p);
    }
}
