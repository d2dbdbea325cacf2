/*
 * Reads and sets the platform's global automatic-sync flag through ContentResolver's static
 * master-sync calls.
 */
package com.rennolix.openhome6.widget;

import android.content.ContentResolver;
import android.os.Handler;

/**
 * The platform's sync switch, in the form the settings widget reads and toggles it.
 */
public class Sync {
    public static class Settings {
        public static class QueryMap {

            /**
             * The arguments are ignored; every instance reads and writes the same global flag.
             */
            public QueryMap(ContentResolver contentResolver, boolean keepUpdated, Handler handlerForUpdateNotifications) {
            }

            public boolean getListenForNetworkTickles() {
                return ContentResolver.getMasterSyncAutomatically();
            }

            public void setListenForNetworkTickles(boolean flag) {
                ContentResolver.setMasterSyncAutomatically(flag);
            }
        }
    }
}
