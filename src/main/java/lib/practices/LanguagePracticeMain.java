/*
 * Opens a JavaFX window whose view is loaded from the LanguagePracticeMain FXML file. Its text
 * comes from a properties bundle for the static locale, which is zh_TW unless setLocale changed
 * it. The bundle is read through UTF8Control so that its file is decoded as UTF-8. Because start
 * accepts any stage, it can be called again to rebuild the view in another language.
 */
package lib.practices;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class LanguagePracticeMain extends Application {

	private VBox vbox;
	/**
	 * Static so a locale set by the controller is used when start builds the bundle again.
	 */
	private static Locale locale = new Locale("zh", "TW");
	private static Stage primaryStage;

	@Override
	public void start(Stage stage) {

		try {

			URL filePath = getClass().getResource("/style/LanguagePracticeMain.fxml");

			// Searches the locale's candidate chain, for zh_TW first
			// res/LanguagePracticeMain_zh_TW.properties, then the language-only and base files.
			ResourceBundle res = ResourceBundle.getBundle("res/LanguagePracticeMain", locale, new UTF8Control());
			LanguagePracticeMainController controller = new LanguagePracticeMainController();
			FXMLLoader loader = new FXMLLoader(filePath, res);
			// Must come before load, which injects the controller's FXML fields and calls its
			// initialize.
			loader.setController(controller);
			vbox = loader.load();

			Scene scene = new Scene(vbox);
			this.primaryStage = stage;
			this.primaryStage.setScene(scene);
			this.primaryStage.setResizable(false);
			this.primaryStage.show();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {
		launch(args);
	}

	public static void setLocale(String language, String country) {
		locale = new Locale(language, country);
	}

	public class UTF8Control extends ResourceBundle.Control {
		/**
		 * format is never checked, so every requested format reads the same .properties file.
		 * Returning null when the file is absent lets ResourceBundle move on to the next candidate
		 * locale.
		 */
		public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader,
				boolean reload) throws IllegalAccessException, InstantiationException, IOException {
			String bundleName = toBundleName(baseName, locale);
			String resourceName = toResourceName(bundleName, "properties");
			PropertyResourceBundle bundle = null;
			InputStream stream = null;
			// On reload the file is opened through a connection with caching turned off, so an
			// edited file is read again instead of from a cached copy.
			if (reload) {
				URL url = loader.getResource(resourceName);
				if (url != null) {
					URLConnection connection = url.openConnection();
					if (connection != null) {
						connection.setUseCaches(false);
						stream = connection.getInputStream();
					}
				}
			} else {
				stream = loader.getResourceAsStream(resourceName);
			}
			if (stream != null) {
				try {
					// Read the properties file as UTF-8.
					bundle = new PropertyResourceBundle(new InputStreamReader(stream, "UTF-8"));
				} finally {
					stream.close();
				}
			}
			return bundle;
		}
	}
}
