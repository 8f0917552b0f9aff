/*
 * Holds application-wide static state and helpers: config paths under the user's home directory,
 * the UI locale, a shared thread pool, the main stage and a map of system dialog controllers. The
 * locale is fixed at class load, either from a two-line locale file or, without that file, by
 * matching the JVM default locale against a bundled JSON table. Other helpers probe an HTTP URL,
 * gate device actions by type and version, open a URL in a browser, change first-letter case and
 * write pinned devices to disk. UTF8Control lets resource bundles be read as UTF-8.
 */
package lib;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javafx.collections.ObservableList;
import javafx.stage.Stage;

import lib.dialogs.controllers.XSystemDialogController;
import lib.objects.XDevice;
import lib.utils.JsonUtils;

public class XFinderGlobal {
    public static String appName = "XFinder";
    public static String version = "1.1.1";
    public static String configDirPath = System.getProperty("user.home") + File.separator + "." + appName;
    public static String localeFilePath = configDirPath + File.separator + "locale.txt";
    public static String pinFilePath = configDirPath + File.separator + "pin.txt";
    /**
     * Static fields initialize in text order, so this must stay below localeFilePath, which
     * getLocale reads. It is computed once per run, so a changed locale file takes effect only
     * after a restart. It is null if reading the file fails.
     */
    public static Locale LOCALE = getLocale();
    /**
     * Null until checkExecutor first runs; call that before submitting work.
     */
    public static ExecutorService executor = null;
    public static Stage mainCaller = null;
    public static Map<String, XSystemDialogController> allSystemDialogController = new HashMap<String, XSystemDialogController>();

    public static void prepareConfigDir() {
        File dir = new File(configDirPath);
        // If the directory does not exist, create it
        if (!dir.exists()) {
            System.out.println("creating directory: " + dir.getName());
            boolean result = false;

            try{
                dir.mkdirs();
                result = true;
            }
            catch(SecurityException se){
                se.printStackTrace();
            }
            if(result) {
                System.out.println("DIR created");
            }
        }
    }

    /**
     * The first line gives the language and the second gives the country, e.g. "de" then "DE"
     * gives de_DE; an IOException is printed and yields null.
     */
    private static Locale getLocale() {
        BufferedReader reader;
        Locale locale = null;

        try {
            File localeFile = new File(localeFilePath);
            if (!localeFile.exists()) {
                locale = localePrepare(Locale.getDefault());
            }
            else {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(localeFilePath), Charset.forName("UTF-8")));
                // A missing line reads as "", so a file with only the language gives that language.
                locale = new Locale(Objects.toString(reader.readLine(), ""), Objects.toString(reader.readLine(), ""));
                reader.close();
            }
        }
        catch (IOException exception) {
            exception.printStackTrace();
        }

        return locale;
    }

    /**
     * Joins /res/support.json without line breaks and parses it as an object whose keys are locale
     * names holding lists of codes. The first key whose list holds the lowercased locale string
     * wins, e.g. a default of zh_TW is compared as "zh_tw", and a match under "zh_TW" returns
     * Locale("zh", "TW"); no match gives en_US. A matching key without "_" makes strings[1] throw.
     */
    private static Locale localePrepare(Locale locale) throws IOException {
        BufferedReader reader= new BufferedReader(new InputStreamReader(XFinderGlobal.class.getResourceAsStream("/res/support.json")));
        String line = null;
        StringBuilder stringBuilder = new StringBuilder();

        while( ( line = reader.readLine() ) != null ) {
            stringBuilder.append( line );
        }
        reader.close();
        JsonUtils jsonUtils = new JsonUtils();
        JsonNode jsonTree = jsonUtils.parseJsonString(stringBuilder.toString());

        Iterator<Map.Entry<String, JsonNode>> fields =  jsonTree.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> map = fields.next();
            // locale codes mapped to the locale in the key
            JsonNode values = map.getValue();
            for (JsonNode value : values) {
                if (value.asText().equals(locale.toString().toLowerCase())) {
                    String[] strings = map.getKey().split("_");
                    return new Locale(strings[0], strings[1]);
                }
            }
        }

        return new Locale("en", "US");
    }

    public static String getDeviceFilter() {
        return null;
    }

    /**
     * Reports true only for status 200 within a three-second connect timeout; other codes,
     * malformed URLs and I/O errors print the exception and give false. A non-HTTP URL would make
     * the cast throw.
     */
    public static boolean isServiceReachable(String url) {
        try {
            final URL findQsanUrl = new URL(url);
            HttpURLConnection huc = (HttpURLConnection) findQsanUrl.openConnection();
            huc.setConnectTimeout(3 * 1000);
            huc.connect();
            if (huc.getResponseCode() == 200) {
                return true;
            }
        }
        catch (MalformedURLException mue) {
            System.out.println(mue.toString());
            return false;
        }
        catch (IOException ioe) {
            System.out.println(ioe.toString());
            return false;
        }

        return false;
    }

    /**
     * Refuses WOL and login on a SAN device whose version sorts below "1.3.1" under
     * String.compareTo, e.g. "1.3.0", and refuses toolbar or right-click menu on any non-NAS
     * device. Every other combination, including unknown actions, returns true. The version is
     * read only for SAN devices, so it may be null for others.
     */
    public static boolean checkActionSupport(int deviceType, String deviceVersion, String action) {
        switch (action) {
            case "WOL":
            case "login":
                if (deviceType == XDevice.TYPE_SAN && deviceVersion.compareTo("1.3.1") < 0) {
                    return false;
                }
                break;
            case "toolbar":
            case "rightclickMenu":
                if (deviceType != XDevice.TYPE_NAS) {
                    return false;
                }
                break;
        }
        return true;
    }

    /**
     * Replaces a missing or shut-down pool with a new cached pool; its threads are daemons, so
     * pending tasks do not keep the JVM running after the UI exits.
     */
    public static void checkExecutor() {
        if (executor != null) {
            System.out.print("executor.isShutdown? ");
            System.out.println(executor.isShutdown());
        }
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread th = new Thread(r);
                    th.setDaemon(true);
                    return th;
                }
            });
        }
    }

    /**
     * The whole string must match, and "+" makes an empty password fail; null throws
     * NullPointerException.
     */
    public static boolean userPasswordRule(String password) {
        return password.matches("^[a-zA-Z0-9`~!@#$%^&*()-_=+[{]}\\|;:'\",<.>/?]+$");
    }

    /**
     * True means the opener process was started, not that a page opened; an unrecognised OS or an
     * IOException returns false.
     */
    public static boolean showInBrowser(String url ){
        boolean success = false ;
        String OS = System.getProperty( "os.name" ).toLowerCase();
        Runtime runtime = Runtime.getRuntime() ;

        try {
            if ( OS.indexOf( "win" ) >= 0 ) {   // Windows
                runtime.exec( "rundll32 url.dll,FileProtocolHandler " + url ) ;
                success = true ;
            } else if ( OS.indexOf( "mac" ) >= 0 ) {  // Mac
                runtime.exec( "open " + url ) ;
                success = true ;
            } else if ( OS.indexOf( "nix" ) >= 0 || OS.indexOf( "nux" ) >= 0 ) {   // *nix
                String[] browsers = { "epiphany", "firefox", "mozilla", "konqueror",
                        "netscape", "opera", "links", "lynx" } ;
                StringBuffer cmd = new StringBuffer() ;
                // Joined with " || ", sh tries each browser only if the previous one failed or is
                // missing, e.g. firefox runs only when epiphany exits nonzero.
                for ( int i = 0 ; i < browsers.length ; i ++ ) {
                    // The URL is passed as the positional parameter $1, never parsed by the shell
                    cmd.append( ( i == 0 ? "" : " || " ) + browsers[ i ] + " \"$1\" " ) ;
                }

                // Execute Command
                runtime.exec( new String[] { "sh", "-c", cmd.toString(), "sh", String.valueOf( url ) } ) ;
                success = true ;
            }
        }
        catch ( IOException e ) {
            return success ;
        }

        // Return Status
        return success ;
    }

    /**
     * Only the first character changes; null and "" come back as given, e.g. "device" becomes
     * "Device".
     */
    public static String capitalizeFirstLetter(String string) {
        String capString = string;
        if (string != null && string.length() != 0) {
            capString = string.substring(0, 1).toUpperCase() + string.substring(1);
        }
        return capString;
    }

    public static String decapitalizeFirstLetter(String string) {
        String decapString = string;
        if (string != null && string.length() != 0) {
            decapString = string.substring(0, 1).toLowerCase() + string.substring(1);
        }
        return decapString;
    }

    /**
     * Truncates and rewrites the pin file with one JSON line per WOL device, skipping nulls and
     * non-WOL devices. Every exception, e.g. a missing config directory, is swallowed silently, so
     * prepareConfigDir should run first.
     */
    public static void savePinnedDevice(ObservableList<XDevice> pinnedList) {
        // Save the pinned devices to the pin file
        PrintWriter pinWriter;

        try {
            // UTF-8, as the search reads the file back.
            pinWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream(pinFilePath, false), Charset.forName("UTF-8")));
            for (XDevice device : pinnedList) {
                if (device == null) continue;
                // Only the pinned WOL device needs to be kept in the pin file
                if (device.isWol()) pinWriter.println(device.toJsonString());
            }
            pinWriter.close();
        }
        catch (Exception exception) {
        }
    }

    // The special UTF-8 Control
    public static class UTF8Control extends ResourceBundle.Control{
        /**
         * Ignores the format argument and always looks for a .properties file, e.g. base
         * res/XFinder with de_DE gives res/XFinder_de_DE.properties. With reload set, URL caching
         * is turned off so an edited file is read again. A missing resource returns null, which
         * lets ResourceBundle try the next candidate locale.
         */
        @Override
        public ResourceBundle newBundle(
                String baseName, Locale locale, String format, ClassLoader loader, boolean reload)
                throws IllegalAccessException, InstantiationException, IOException{
            ResourceBundle bundle = null;
            InputStream stream = null;

            String bundleName = toBundleName(baseName, locale);
            String resourceName = toResourceName(bundleName, "properties");

            if(reload) {
                URL url = loader.getResource(resourceName);
                if (url != null) {
                    URLConnection uc = url.openConnection();
                    if (uc != null) {
                        uc.setUseCaches(false);
                        stream = uc.getInputStream();
                    }
                }
            }else{
                stream = loader.getResourceAsStream(resourceName);
            }
            if (stream != null) {
                try{
                    bundle = new PropertyResourceBundle(new InputStreamReader(stream, "UTF-8"));
                }finally{
                    stream.close();
                }
            }
            return bundle;
        }
    };
}
