/*
 * Stand-in for the K4LVideoTrimmer library's listener, which no registry serves: the callbacks of
 * a trim. getResult and onError come from the trimming thread.
 */
package life.knowledge4.videotrimmer.interfaces;

import android.net.Uri;

public interface OnTrimVideoListener {

    void onTrimStarted();

    void getResult(final Uri uri);

    void cancelAction();

    void onError(final String message);
}
