/*
 * Shared integer codes. State values travel as Message.arg1 and into the native callbacks, Msg
 * values name Handler messages through Message.what, and Ads identifies ad networks. Every
 * constant is a compile-time int, so each can serve as a switch case label, as handleVideoState
 * uses them.
 */
package org.cocos2dx.cpp;

public class Config {
    public static final boolean IsLog = false;

    public static void onLog(String tag,String message){
    }

    /**
     * Each State code is distinct; NONE, at -1, marks a format with no event recorded yet.
     */
    public class State{
        public static final int PROCESS             = 0;
        public static final int SUCCESS             = 1;
        public static final int FAILED              = 2;
        public static final int CANCEL              = 3;
        public static final int ERROR               = 4;
        public static final int NONE                = -1;
        public static final int GET                 = 6;
        public static final int SHOW                = 15;
        public static final int LOADED              = 16;
        public static final int CLOSED              = 17;
        public static final int REWARDED            = 18;
        public static final int NULL                = 19;
        public static final int INIT                = 20;
        public static final int CACHE               = 14;
    }

    public class Ads{
        public static final int ADMOB               = 0;
        public static final int UNITY               = 1;
    }

    /**
     * Msg codes run 0 to 7 without repeats, so each Message.what selects exactly one action.
     */
    public class Msg{
        public static final int LOAD_INTER          = 0;
        public static final int LOAD_VIDEO          = 1;
        public static final int VIDEO_CALLBACK      = 2;
        public static final int INTERS_CALLBACK     = 3;
        public static final int UPDATE_BANNER       = 4;
        public static final int LOGIN_CALLBACK      = 5;
        public static final int LOAD_BANNER         = 6;
        public static final int UPDATE_NATIVE         = 7;
    }

    public static final String BASE64_ENCODED_PUBLIC_KEY ="YOUR_BASE64_ENCODED_PUBLIC_KEY";
}
