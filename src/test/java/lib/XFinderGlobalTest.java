package lib;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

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
            Locale.setDefault(Locale.UK);
            assertEquals(new Locale("en", "US"), readLocale());

            XFinderGlobal.prepareConfigDir();
            Files.write(localeFile.toPath(), "zh\nTW\n".getBytes(StandardCharsets.UTF_8));
            assertEquals(new Locale("zh", "TW"), readLocale());
        } finally {
            localeFile.delete();
            Locale.setDefault(systemLocale);
        }
    }
}
