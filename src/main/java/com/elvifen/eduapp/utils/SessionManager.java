/*
 * Reads and clears login state in the ELVIFEN_NEWAPP_SP preference file, the same file NodeJson
 * reads UNITNAME from. clearSession removes the login keys; clearUnitSession removes those plus
 * the unit keys, after which later unit-name reads fall back to their default.
 */
package com.elvifen.eduapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {

    /**
     * 判断是否登录
     * */
    public static boolean hasSession(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("ELVIFEN_NEWAPP_SP", context.MODE_PRIVATE);
        // Only the key's presence is tested, not its value. Both clear methods remove this same
        // key, so after either one commits, this returns false.
        boolean b = sharedPreferences.contains("");
        return b;
    }

    /**
     * 清除SharedPreferences中的登录信息
     * */
    public static void clearSession(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("ELVIFEN_NEWAPP_SP", context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.remove("");
        editor.remove("USER_ROLE");
        editor.remove("API_KEY");
        editor.remove("NAME");
        editor.remove("MOBILE");
        editor.remove("UNREAD_COUNT");
        editor.remove("LAST_UPDATE_TIME");
        // commit writes all the queued removals together, synchronously on the calling thread; its
        // success flag is ignored.
        editor.commit();
    }

    /**
     * 清除SharedPreferences中的登录信息和单位信息
     * */
    public static void clearUnitSession(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("ELVIFEN_NEWAPP_SP", context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.remove("");
        editor.remove("USER_ROLE");
        editor.remove("API_KEY");
        editor.remove("NAME");
        editor.remove("MOBILE");
        editor.remove("UNREAD_COUNT");
        editor.remove("LAST_UPDATE_TIME");
        // The unit keys are removed as well, so the next read of UNITNAME gets its default.
        editor.remove("UNITID");
        editor.remove("UNITIMG");
        editor.remove("UNITNAME");
        editor.remove("UNITSHORTNAME");
        editor.remove("UNITURL");
        editor.commit();
    }
}
