/*
 * Holds the content URIs that clients use to reach LauncherProvider.
 */
package com.rennolix.openhome6;

import android.net.Uri;

/**
 * The tables of the launcher's settings provider.
 */
public final class LauncherSettings {

    /**
     * Apps left out of the drawer, one row a "package+class" key in column pname.
     */
    public static final class Hidden {
        /**
         * Built from LauncherProvider.AUTHORITY plus the path "hidden"; LauncherModel queries it.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + LauncherProvider.AUTHORITY + "/hidden");
    }
}
