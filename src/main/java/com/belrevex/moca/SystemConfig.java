/*
 * A single process-wide instance reads and writes strings in one private SharedPreferences file.
 * It also decodes a numeric bit mask stored under AppConstants.flagsKey into three boolean checks.
 */
package com.belrevex.moca;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrevex.moca.util.StringUtil;

public class SystemConfig {
    public static final String prefsName = "sp_systemconfig";
    public static final String personalChatTipKey = "personal_chat_tip_know";
    public static final int flagEight = 8;
    public static final int flagSixteen = 16;
    public static final int flagOneTwentyEight = 128;
    private Context context;

    private SystemConfig(Context context) {
        this.context = context;
    }

    private static SystemConfig instance;

    /**
     * Only the first call's Context is kept; later calls get the same instance and their argument
     * is ignored.
     */
    public static SystemConfig getInstance(Context context) {
        if (instance == null) {
            instance = new SystemConfig(context);
        }
        return instance;

    }

    public void putString(String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit writes synchronously, so a following getString sees the value.
        editor.commit();
    }

    public String getString(String key) {
        SharedPreferences sp = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        // A missing key yields "" rather than null, which the flag checks treat as unset.
        return sp.getString(key, "");
    }


    // 未设置flags时默认视为已开启
    public boolean isFlagEightSet() {
        String flags = getString(AppConstants.flagsKey);
        return !StringUtil.isNotEmpty(flags) || (Integer.parseInt(flags) & SystemConfig.flagEight) != 0;
    }

    public boolean isFlagSixteenSet() {
        String flags = getString(AppConstants.flagsKey);
        // Unlike the eight-bit check, an empty value here means off.
        return StringUtil.isNotEmpty(flags) && (Integer.parseInt(flags) & SystemConfig.flagSixteen) != 0;
    }
 
    public boolean isFlagOneTwentyEightSet() {
        String flags = getString(AppConstants.flagsKey);
        return StringUtil.isNotEmpty(flags) && (Integer.parseInt(flags) & SystemConfig.flagOneTwentyEight) != 0;
    }
    
    

    
}
