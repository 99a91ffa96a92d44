/*
 * Holds dialog heading and message text as public, non-final static strings.
 */
package com.norledex.mdm.constant;

public class DialogPresentationConstants {
    public static String AppMsgNoteHead = "NORLEDEX";
    public static String AppLauncherMsg = "Downloading ...";
    public static String AppLauncherMsgNoteHead = "NORLEDEX Launcher";   

}
