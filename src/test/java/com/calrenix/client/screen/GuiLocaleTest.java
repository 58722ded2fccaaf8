/*
 * GuiLocale.tr reads the language from the settings' target code. "pt", "pt_PT" and "PT" all give
 * the Portuguese text, while "es" and "en" give English. A key with no entry comes back as the key
 * itself.
 */
package com.calrenix.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calrenix.Game;
import com.calrenix.config.TranslatorSettings;

import org.junit.jupiter.api.Test;

class GuiLocaleTest {

    @Test
    void portugueseTargetsReadPtBrAndOthersEnUs() throws Exception {
        TranslatorSettings settings = Game.freshSettings();
        for (String code : new String[] {"pt", "pt_PT", "PT"}) {
            settings.targetLanguage = code;
            // The argument "es" fills the format slot of the message.
            assertEquals("Idioma de destino definido como es.", GuiLocale.tr("calrenix.command.language", "es").getString());
        }
        for (String code : new String[] {"es", "en"}) {
            settings.targetLanguage = code;
            assertEquals("Page 2 / 8", GuiLocale.tr("calrenix.screen.page", 2, 8).getString());
        }
        assertEquals("calrenix.no.such.key", GuiLocale.tr("calrenix.no.such.key").getString());
    }
}
