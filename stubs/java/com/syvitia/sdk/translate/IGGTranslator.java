// Stand-in for the IGG SDK's translator (the maker's SDK is not served here).
package com.syvitia.sdk.translate;

import android.util.Log;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGSDKConstant.IGGTranslationType;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.internal.MainThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * No translation service is reachable here: the text comes back as it is, with the language that
 * its characters show.
 */
public class IGGTranslator {

    private static final String TAG = "IGGTranslator";

    private final String m_gameId;
    private final String m_targetLanguage;

    /**
     * sourceLanguages: hints of the languages of the texts, or null.
     */
    public IGGTranslator(IGGSDKConstant.IGGIDC idc, String gameId, List<String> sourceLanguages, String targetLanguage) {
        m_gameId = gameId;
        m_targetLanguage = targetLanguage;
    }

    public void translateText(final IGGTranslationSource source, final IGGTranslatorListener listener) {
        final String text = source == null ? "" : source.text();
        final String language = text.isEmpty() ? "" : detectLanguage(text);
        if (!text.isEmpty()) {
            Log.d(TAG, "game " + m_gameId + ": text in " + language + " for " + m_targetLanguage);
        }
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (text.isEmpty()) {
                    listener.onFailed(IGGException.exception("120601", "400"), new ArrayList<>(Collections.singletonList(source)));
                } else {
                    List<IGGTranslation> translations = new ArrayList<>();
                    translations.add(new IGGTranslation(text, language));
                    listener.onTranslated(new IGGTranslationSet(IGGTranslationType.NORMAL, translations));
                }
            }
        });
    }

    /**
     * Kana before Han, so that Japanese written with kanji is not taken for Chinese.
     */
    private static String detectLanguage(String text) {
        Set<Character.UnicodeScript> scripts = EnumSet.noneOf(Character.UnicodeScript.class);
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
            scripts.add(Character.UnicodeScript.of(text.codePointAt(i)));
        }
        if (scripts.contains(Character.UnicodeScript.HIRAGANA) || scripts.contains(Character.UnicodeScript.KATAKANA)) {
            return "ja";
        }
        if (scripts.contains(Character.UnicodeScript.HANGUL)) {
            return "ko";
        }
        if (scripts.contains(Character.UnicodeScript.HAN)) {
            return "zh";
        }
        if (scripts.contains(Character.UnicodeScript.CYRILLIC)) {
            return "ru";
        }
        if (scripts.contains(Character.UnicodeScript.ARABIC)) {
            return "ar";
        }
        if (scripts.contains(Character.UnicodeScript.THAI)) {
            return "th";
        }
        return "en";
    }
}
