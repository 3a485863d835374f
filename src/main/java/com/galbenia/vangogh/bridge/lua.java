/*
 * Declares four static native methods, each passing one String into native code and returning a
 * String.
 */
package com.galbenia.vangogh.bridge;

public class lua {

    public static native String luaInit(String strKey);
    public static native String luaProtocol(String strEvent);
    public static native String luaEvent(String strEvent);
    public static native String luaRunBackupDB(String strDB);

}
