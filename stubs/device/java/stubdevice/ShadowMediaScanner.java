// Stand-in for the device's media scanner: a Robolectric shadow of android.provider.MediaStore, listed in
// src/test/resources/robolectric.properties so that every Robolectric run of the project (tests and start) uses it.
package stubdevice;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;
import java.io.File;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * With targetSdkVersion 22, starting the camera intent asks the media scanner to scan its file:// EXTRA_OUTPUT.
 * The host has no media provider; this answers the file's own address, so the camera writes where TakeShot reads.
 */
@Implements(MediaStore.class)
public class ShadowMediaScanner {
    @Implementation
    protected static Uri scanFile(ContentResolver resolver, File file) {
        return Uri.fromFile(file);
    }
}
