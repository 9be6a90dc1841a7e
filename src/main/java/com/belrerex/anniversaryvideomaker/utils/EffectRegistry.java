/*
 * Holds static values shared across the app: numeric mode codes, the files directory path, string
 * key names for settings, effect and sound records, a drawable array of filter thumbnails and a
 * one-entry sound name list. It also has one factory method for the default filter list. All
 * fields are public and non-final, so any class can read or reassign them. The two path fields are
 * computed once, when the class is initialized.
 */
package com.belrerex.anniversaryvideomaker.utils;

import com.belrerex.anniversaryvideomaker.Application;
import com.belrerex.anniversaryvideomaker.R;

import java.util.ArrayList;

import filter.EighteenthFilterType;
import filter.EighthFilterType;
import filter.EleventhFilterType;
import filter.FifteenthFilterType;
import filter.FifthFilterType;
import filter.FilterType;
import filter.FirstFilterType;
import filter.FourteenthFilterType;
import filter.FourthFilterType;
import filter.NineteenthFilterType;
import filter.NinthFilterType;
import filter.SecondFilterType;
import filter.SeventeenthFilterType;
import filter.SeventhFilterType;
import filter.SixteenthFilterType;
import filter.SixthFilterType;
import filter.TenthFilterType;
import filter.ThirdFilterType;
import filter.ThirteenthFilterType;
import filter.ThirtiethFilterType;
import filter.ThirtyFifthFilterType;
import filter.ThirtyFirstFilterType;
import filter.ThirtyFourthFilterType;
import filter.ThirtySecondFilterType;
import filter.ThirtyThirdFilterType;
import filter.TwelfthFilterType;
import filter.TwentiethFilterType;
import filter.TwentyEighthFilterType;
import filter.TwentyFifthFilterType;
import filter.TwentyFirstFilterType;
import filter.TwentyFourthFilterType;
import filter.TwentyNinthFilterType;
import filter.TwentySecondFilterType;
import filter.TwentySeventhFilterType;
import filter.TwentySixthFilterType;
import filter.TwentyThirdFilterType;

/**
 * Shared constants and the default list of effect filters.
 */
public class EffectRegistry  {
    /**
     * singlePhotoMode has no initializer, so it is 0, continuing the 1, 2, 3 sequence below.
     */
    public static int singlePhotoMode;
    /**
     * The mode codes are plain ints from 0 to 3, and callers compare modes by value. Because the
     * fields are not final, reassigning one changes what every later comparison sees.
     */
    public static int slideshowMode=1;
    public static int videoMode=2;
    public static int templateMode=3;
    /**
     * Both path fields call Application.getInstance().getFilesDir() during class initialization,
     * so the Application instance must be available before EffectRegistry is first used.
     */
    public static String filesDirPath= Application.getInstance().getFilesDir().getAbsolutePath();
    /**
     * Root of the downloaded effects (app files dir, like filesDirPath).
     */
    public static String MEDIA_FOLDER= Application.getInstance().getFilesDir().getAbsolutePath();
    public static String flagKey="flag",versionKey="version",titleKey="title",descriptionKey="description",linkKey="link",buttonNameKey="buttonName",buttonSkipKey="buttonSkip";
    /**
     * Each field holds the literal key text, and the text does not always match the field name:
     * androidIdKey is "andro_id" and tokenKey is "tken". Lookups should go through the fields
     * rather than retyping the names.
     */
    public static String adsFlagKey="adsFlag",lyricalEnableKey="lyricalEnable",magicalEnableKey="magicalEnable",androidIdKey="andro_id",referKey="refer",tokenKey="tken";
    /**
     * effectKey is the short text "ef", and effectIdKey ("effect_id") is a separate key from idKey
     * ("id").
     */
    public static String effectKey="ef",idKey="id",nameKey="name",zipKey="zip",thumbKey="thumb",folderNameKey="folder_name",effectIdKey="effect_id";
    /**
     * audioIdKey and idKey both hold "id", so the same text serves as the id key for effect and
     * sound entries.
     */
    public static String soundKey="sound",  audioIdKey="id",  audioNameKey="audio_name",  fileNameKey="file_name",  audioUrlKey="audio_url",  audioDurationKey="audio_duration";


    /**
     * Forty-six drawable ids, not in the numeric order of the file names (it starts 00, 11, 12,
     * 14, 13). Code that reads by index gets the thumbnail at that position, not the one whose
     * number matches the index.
     */
    public static int[] thumbResIds= {R.drawable.filter_thumb_00, R.drawable.filter_thumb_11, R.drawable.filter_thumb_12, R.drawable.filter_thumb_14,
            R.drawable.filter_thumb_13, R.drawable.filter_thumb_16, R.drawable.filter_thumb_15, R.drawable.filter_thumb_18,
            R.drawable.filter_thumb_17, R.drawable.filter_thumb_02, R.drawable.filter_thumb_01, R.drawable.filter_thumb_04,
            R.drawable.filter_thumb_03, R.drawable.filter_thumb_05, R.drawable.filter_thumb_06, R.drawable.filter_thumb_07,
            R.drawable.filter_thumb_08, R.drawable.filter_thumb_10, R.drawable.filter_thumb_09, R.drawable.filter_thumb_19,
            R.drawable.filter_thumb_20, R.drawable.filter_thumb_21, R.drawable.filter_thumb_22, R.drawable.filter_thumb_23,
            R.drawable.filter_thumb_24, R.drawable.filter_thumb_25, R.drawable.filter_thumb_26, R.drawable.filter_thumb_27,
            R.drawable.filter_thumb_28, R.drawable.filter_thumb_29, R.drawable.filter_thumb_30, R.drawable.filter_thumb_31,
            R.drawable.filter_thumb_32, R.drawable.filter_thumb_33, R.drawable.filter_thumb_34, R.drawable.filter_thumb_35,
            R.drawable.filter_thumb_36, R.drawable.filter_thumb_37, R.drawable.filter_thumb_38, R.drawable.filter_thumb_39,
            R.drawable.filter_thumb_40, R.drawable.filter_thumb_41, R.drawable.filter_thumb_42, R.drawable.filter_thumb_43,
            R.drawable.filter_thumb_44, R.drawable.filter_thumb_45};
    /**
     * There is a single entry, so index 0 is the only valid position.
     */
    public static String[] soundNames ={"flying_lovee"};
    /**
     * Returns a new ArrayList holding a fresh instance of each of the 35 filter types, in order
     * from First to ThirtyFifth, so position 0 is FirstFilterType and position 34 is
     * ThirtyFifthFilterType. Nothing is cached, so a caller may reorder or edit its list without
     * affecting other callers.
     */
    public static ArrayList<FilterType> createEffectList(){
        ArrayList<FilterType> effectList = new ArrayList<>();
        effectList.add(new FirstFilterType());
        effectList.add(new SecondFilterType());
        effectList.add(new ThirdFilterType());
        effectList.add(new FourthFilterType());
        effectList.add(new FifthFilterType());
        effectList.add(new SixthFilterType());
        effectList.add(new SeventhFilterType());
        effectList.add(new EighthFilterType());
        effectList.add(new NinthFilterType());
        effectList.add(new TenthFilterType());
        effectList.add(new EleventhFilterType());
        effectList.add(new TwelfthFilterType());
        effectList.add(new ThirteenthFilterType());
        effectList.add(new FourteenthFilterType());
        effectList.add(new FifteenthFilterType());
        effectList.add(new SixteenthFilterType());
        effectList.add(new SeventeenthFilterType());
        effectList.add(new EighteenthFilterType());
        effectList.add(new NineteenthFilterType());
        effectList.add(new TwentiethFilterType());
        effectList.add(new TwentyFirstFilterType());
        effectList.add(new TwentySecondFilterType());
        effectList.add(new TwentyThirdFilterType());
        effectList.add(new TwentyFourthFilterType());
        effectList.add(new TwentyFifthFilterType());
        effectList.add(new TwentySixthFilterType());
        effectList.add(new TwentySeventhFilterType());
        effectList.add(new TwentyEighthFilterType());
        effectList.add(new TwentyNinthFilterType());
        effectList.add(new ThirtiethFilterType());
        effectList.add(new ThirtyFirstFilterType());
        effectList.add(new ThirtySecondFilterType());
        effectList.add(new ThirtyThirdFilterType());
        effectList.add(new ThirtyFourthFilterType());
        effectList.add(new ThirtyFifthFilterType());
        return  effectList;

    }

}
