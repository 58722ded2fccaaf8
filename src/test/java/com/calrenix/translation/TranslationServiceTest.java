/*
 * Drives TranslationService against a local endpoint whose answers are set through Game.translator
 * and Game.status. Each request body is recorded in Game.REQUESTS as the language, '|', and the
 * texts joined by newlines. Each test uses its own language codes, so caches and recorded requests
 * from other tests do not mix. translate returns the original text at once while the text is not
 * cached, and translations arrive later, so the tests wait for them.
 */
package com.calrenix.translation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calrenix.Game;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStoppingEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 11: the translation service against a small endpoint on 127.0.0.1. */
class TranslationServiceTest {

    @BeforeAll
    static void boot() throws Exception {
        Game.boot();
    }

    /** Asks for the text and waits until the endpoint has answered it. */
    private static String translated(String text, String language) throws Exception {
        TranslationService.translate(text, language, "testmod");
        // The test waits until the service reports no current activity, then reads the cache,
        // which is null if the answer was not cached.
        Game.await(() -> TranslationService.currentActivity() == null);
        return TranslationService.cachedTranslation(text, language);
    }

    @Test
    void textsQueuedTogetherGoOutAsOneRequestAndAreCachedForTheLanguage() throws Exception {
        // Nothing is cached yet, so the call returns the original text and queues it.
        assertEquals("Red apple", TranslationService.translate("Red apple", "b1", "testmod"));
        TranslationService.translate("Green pear", "b1", "testmod");
        Game.await(() -> TranslationService.cachedTranslation("Green pear", "b1") != null);
        // Both texts were queued before the worker ran, so they went out as one request with a
        // newline between them.
        assertTrue(Game.REQUESTS.contains("b1|Red apple\nGreen pear"));
        assertEquals("ES Red apple", TranslationService.translate("Red apple", "b1", "testmod"));
        // A new TranslationCache for b1 already holds the entry, so the service wrote its cache to
        // the file.
        assertEquals("ES Green pear", new TranslationCache("b1").get("Green pear"));
        // Translations are kept per language, so b2 has nothing.
        assertNull(TranslationService.cachedTranslation("Red apple", "b2"));
    }

    @Test
    void aReplyWithOtherLinesIsRedoneOneTextAtATime() throws Exception {
        // The answer for "Two words" has two lines, so the batch reply has three lines for two
        // texts. The assertion below shows each text is then sent again on its own.
        Game.translator = line -> line.equals("Two words") ? "Dos\npalabras" : "ES " + line;
        try {
            TranslationService.translate("Two words", "c1", "testmod");
            TranslationService.translate("Blue sky", "c1", "testmod");
            Game.await(() -> TranslationService.cachedTranslation("Blue sky", "c1") != null);
        } finally {
            Game.translator = line -> "ES " + line;
        }
        assertTrue(Game.REQUESTS.containsAll(List.of("c1|Two words\nBlue sky", "c1|Two words", "c1|Blue sky")));
        assertEquals("ES Blue sky", TranslationService.cachedTranslation("Blue sky", "c1"));
    }

    @Test
    void anEchoIsCachedOnlyAtTheThirdTime() throws Exception {
        // The endpoint echoes each text unchanged.
        Game.translator = line -> line;
        try {
            assertNull(translated("Echo text", "d1"));
            assertNull(translated("Echo text", "d1"));
            // The first two echoes are not cached, and the third identical answer is.
            assertEquals("Echo text", translated("Echo text", "d1"));
            Game.translator = line -> "ES " + line;
            TranslationService.prewarm("Echo text", "d2", "testmod");
            Game.await(() -> TranslationService.cachedTranslation("Echo text", "d2") != null);
            // With the normal endpoint back, another language is translated and cached on its
            // first answer.
            assertEquals("ES Echo text", translated("Echo text", "d3"));
        } finally {
            Game.translator = line -> "ES " + line;
        }
    }

    @Test
    void anHttpErrorStartsTheBackOffDuringWhichNoRequestGoesOut() throws Exception {
        // Every request now gets HTTP 500, so the batch fails and nothing is cached.
        Game.status = 500;
        try {
            assertNull(translated("Lost text", "e1"));
            Game.status = 200;
            TranslationService.translate("Later text", "e1", "testmod");
            // The pause gives the worker time to send. No request for "Later text" shows that
            // nothing goes out during the back-off.
            Thread.sleep(400);
            assertFalse(Game.REQUESTS.contains("e1|Later text"));
        } finally {
            Game.status = 200;
            // The back-off state lives in the private static fields SUPPRESS_UNTIL (an AtomicLong)
            // and CONSECUTIVE_FAILURES (an AtomicInteger). Setting both to zero keeps the back-off
            // from reaching the next assertion and later tests.
            for (String name : new String[] {"SUPPRESS_UNTIL", "CONSECUTIVE_FAILURES"}) {
                Field field = TranslationService.class.getDeclaredField(name);
                field.setAccessible(true);
                Object value = field.get(null);
                if (value instanceof AtomicLong until) until.set(0);
                if (value instanceof AtomicInteger failures) failures.set(0);
            }
        }
        assertEquals("ES Later text", translated("Later text", "e1"));
    }

    @Test
    void clearCacheForgetsTheLanguageAndServerStopSavesThat() throws Exception {
        assertEquals("ES Keep me", translated("Keep me", "f1"));
        // The clearcache command acts on the target language in the settings, so that language is
        // set to f1.
        Game.freshSettings().targetLanguage = "f1";
        assertEquals(List.of("Translation cache cleared."), Game.command("calrenix clearcache"));
        assertNull(TranslationService.cachedTranslation("Keep me", "f1"));
        // Clearing also makes the service stop treating the translated text as known output.
        assertFalse(TranslationService.isKnownOutput("ES Keep me"));
        // The file still has the entry, so clearing changed only the in-memory cache.
        assertEquals("ES Keep me", new TranslationCache("f1").get("Keep me"));

        // The server stopping event saves the cleared cache, and the file then loses the entry.
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent());
        assertNull(new TranslationCache("f1").get("Keep me"));
    }
}
