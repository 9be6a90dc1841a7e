package com.belrerex.anniversaryvideomaker.utils;

import com.belrerex.anniversaryvideomaker.Application;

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
     * typeZero has no initializer, so it is 0, continuing the 1, 2, 3 sequence below.
     */
    public static int typeZero;
    public static int typeOne=1;
    public static int typeTwo=2;
    public static int typeThree=3;
    /**
     * Evaluated when the class loads, so Application.getInstance() must already return the running
     * instance before any EffectRegistry member is first used.
     */
    public static String filesDirPath= Application.getInstance().getFilesDir().getAbsolutePath();
    /**
     * Root of the downloaded effects (app files dir, like filesDirPath).
     */
    public static String MEDIA_FOLDER= Application.getInstance().getFilesDir().getAbsolutePath();
    /**
     * These keys are compared by their string values, and some values differ from their field
     * names, such as "andro_id", "tken" and "ef" below.
     */
    public static String flagKey="flag",versionKey="version",titleKey="title",descriptionKey="description",linkKey="link",buttonNameKey="buttonName",buttonSkipKey="buttonSkip";
    public static String adsFlagKey="adsFlag",lyricalEnableKey="lyricalEnable",magicalEnableKey="magicalEnable",androidIdKey="andro_id",referKey="refer",tokenKey="tken";
    public static String effectKey="ef",idKey="id",nameKey="name",zipKey="zip",thumbKey="thumb",folderNameKey="folder_name",effectIdKey="effect_id";
    /**
     * audioIdKey and idKey share the value "id", so one map cannot hold both separately.
     */
    public static String soundKey="sound",  audioIdKey="id",  audioNameKey="audio_name",  fileNameKey="file_name",  audioUrlKey="audio_url",  audioDurationKey="audio_duration";


    /**
     * Holds 46 values in fixed order, while createEffectList builds 35 filters. An index valid in
     * one is therefore not always valid in the other.
     */
    public static int[] thumbResIds= {2131165372, 2131165383, 2131165384, 2131165386, 2131165385, 2131165388, 2131165387,
            2131165390, 2131165389, 2131165374, 2131165373, 2131165376, 2131165375, 2131165377, 2131165378, 2131165379,
            2131165380, 2131165382, 2131165381, 2131165391, 2131165392, 2131165393, 2131165394, 2131165395, 2131165396,
            2131165397, 2131165398, 2131165399, 2131165400, 2131165401, 2131165402, 2131165403, 2131165404, 2131165405,
            2131165406, 2131165407, 2131165408, 2131165409, 2131165410, 2131165411, 2131165412, 2131165413, 2131165414,
            2131165415, 2131165416, 2131165417};
    /**
     * Only one entry.
     */
    public static String[] soundNames ={"flying_lovee"};
    /**
     * Returns a new list on each call, so callers can change it freely. The add order fixes each
     * filter's index, from First at 0 through ThirtyFifth at 34.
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
