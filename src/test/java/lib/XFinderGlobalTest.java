/*
 * Tests how XFinderGlobal chooses its locale and checks its resource bundles. The private
 * getLocale is reached by reflection. The locale test deletes the locale file and changes the JVM
 * default, then restores both in finally so later tests see the usual default.
 */
package lib;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

class XFinderGlobalTest {

    private static Locale readLocale() throws Exception {
        Method getLocale = XFinderGlobal.class.getDeclaredMethod("getLocale");
        getLocale.setAccessible(true);
        return (Locale) getLocale.invoke(null);
    }

    @Test
    void localeComesFromLocaleFileElseFromSupportList() throws Exception {
        File localeFile = new File(XFinderGlobal.localeFilePath);
        Locale systemLocale = Locale.getDefault();
        try {
            localeFile.delete();
            // With no file, a zh-HK default gives zh-TW, so the result comes from a list of
            // supported locales rather than from the default as it stands.
            Locale.setDefault(new Locale("zh", "HK"));
            assertEquals(new Locale("zh", "TW"), readLocale());

            XFinderGlobal.prepareConfigDir();
            // The file holds the language and the country on separate lines. A file with only the
            // language line gives a language-only Locale, as the next check shows.
            Files.write(localeFile.toPath(), "en\nUS\n".getBytes(StandardCharsets.UTF_8));
            assertEquals(new Locale("en", "US"), readLocale());

            Files.write(localeFile.toPath(), "zh\n".getBytes(StandardCharsets.UTF_8));
            assertEquals(new Locale("zh"), readLocale());
        } finally {
            localeFile.delete();
            Locale.setDefault(systemLocale);
        }
    }

    @Test
    void chineseBundleHasEveryEnglishKey() throws Exception {
        XFinderGlobal.UTF8Control control = new XFinderGlobal.UTF8Control();
        ClassLoader loader = getClass().getClassLoader();
        // Control.newBundle loads just the named properties file and sets no parent bundle, so
        // each keySet holds only that file's own keys.
        ResourceBundle english = control.newBundle("res/XFinder", Locale.ROOT, "java.properties", loader, false);
        ResourceBundle chinese = control.newBundle("res/XFinder", new Locale("zh", "TW"), "java.properties", loader, false);
        assertEquals(english.keySet(), chinese.keySet());
    }
}
