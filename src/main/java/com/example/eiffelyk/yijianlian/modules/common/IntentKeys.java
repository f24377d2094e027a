/*
 * Holds string keys for passing values through intents, plus one static list of brand entries that
 * lasts for the whole process.
 */
package com.example.eiffelyk.yijianlian.modules.common;

import com.example.eiffelyk.yijianlian.modules.user.model.YJLModelBrandsHump;

import java.util.ArrayList;
import java.util.List;

public class IntentKeys {

    public static String webUrlExtra = "INTENT_web_url";

    public static String apkDownUrlExtra = "INTENT_APKDOWNURL";

    public static String apkNameExtra = "INTENT_APKNAME";

    public static String addSuppExtra = "INTENT_IsAddSupp";

    public static List<YJLModelBrandsHump> brandsHumpList = new ArrayList<>();
}
