/*
 * Holds the app's own permission names as string constants, each prefixed with the package name,
 * so code can refer to them without repeating the literals.
 */
package com.rennolix.openhome6;

public final class Manifest {
    public static final class permission {
         public static final java.lang.String INSTALL_SHORTCUT="com.rennolix.openhome6.permission.INSTALL_SHORTCUT";
         public static final java.lang.String READ_SETTINGS="com.rennolix.openhome6.permission.READ_SETTINGS";
         public static final java.lang.String UNINSTALL_SHORTCUT="com.rennolix.openhome6.permission.UNINSTALL_SHORTCUT";
         public static final java.lang.String WRITE_SETTINGS="com.rennolix.openhome6.permission.WRITE_SETTINGS";
     }
}
