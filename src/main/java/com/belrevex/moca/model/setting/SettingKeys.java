package com.belrevex.moca.model.setting;

import com.belrevex.moca.model.prefs.PrefKeys;

/**
 * Setting keys of the gangging find filter. They are the keys the filter view and the find
 * screens already store under (PrefKeys), so every screen reads the same stored choice.
 */
public class SettingKeys {
    /** Gender chosen in the gangging filter. */
    public static final String FILTER_GENDER = PrefKeys.ganggingFilterGender;
    /** Range type chosen in the gangging filter (1 is the default). */
    public static final String FILTER_TYPE = PrefKeys.ganggingFilterArea;
}
