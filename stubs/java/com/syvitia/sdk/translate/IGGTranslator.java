// Stand-in for the IGG SDK's translator (the maker's SDK is not served here).
package com.syvitia.sdk.translate;

import android.util.Log;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGSDKConstant.IGGTranslationType;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.internal.MainThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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
        boolean kana = false;
        boolean hangul = false;
        boolean han = false;
        boolean cyrillic = false;
        boolean arabic = false;
        boolean thai = false;
        for (int i = 0; i < text.length(); ) {
            int c = text.codePointAt(i);
            i += Character.charCount(c);
            kana |= (c >= 0x3040 && c <= 0x30FF) || (c >= 0x31F0 && c <= 0x31FF) || (c >= 0xFF66 && c <= 0xFF9F);
            hangul |= (c >= 0x1100 && c <= 0x11FF) || (c >= 0x3130 && c <= 0x318F) || (c >= 0xAC00 && c <= 0xD7AF);
            han |= (c >= 0x4E00 && c <= 0x9FFF) || (c >= 0x3400 && c <= 0x4DBF) || (c >= 0xF900 && c <= 0xFAFF) || (c >= 0x20000 && c <= 0x2FA1F);
            cyrillic |= c >= 0x0400 && c <= 0x052F;
            arabic |= (c >= 0x0600 && c <= 0x06FF) || (c >= 0x0750 && c <= 0x077F) || (c >= 0x08A0 && c <= 0x08FF) || (c >= 0xFB50 && c <= 0xFDFF) || (c >= 0xFE70 && c <= 0xFEFF);
            thai |= c >= 0x0E00 && c <= 0x0E7F;
        }
        if (kana) {
            return "ja";
        }
        if (hangul) {
            return "ko";
        }
        if (han) {
            return "zh";
        }
        if (cyrillic) {
            return "ru";
        }
        if (arabic) {
            return "ar";
        }
        if (thai) {
            return "th";
        }
        return "en";
    }
}
