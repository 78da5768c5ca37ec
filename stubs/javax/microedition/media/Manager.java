/*
 * Stand-in for the phone's sound device: MMAPI's Manager with only the member the game calls.
 * It stands ahead of MicroEmulator's own media classes on the test and run classpaths.
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Manager {

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        ByteArrayOutputStream media = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = stream.read(buffer); n > 0; n = stream.read(buffer)) {
            media.write(buffer, 0, n);
        }
        // A null stream fails here with NullPointerException, not MMAPI's
        // IllegalArgumentException.
        return new SilentPlayer(media.toByteArray(), type);
    }
}
