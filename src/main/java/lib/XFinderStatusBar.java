/*
 * Status bar with two text fields: a device count on the left and, on the right, a clock updated
 * every second.
 */
package lib;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javafx.application.Platform;
import javafx.geometry.Pos;
import javafx.scene.control.TextField;

import javax.swing.Timer;

import lib.modules.XStatusBar;

public class XFinderStatusBar extends XStatusBar {
    private TextField statusTextField;
    private TextField timerTextField;
    private ResourceBundle bundle = null;

    public XFinderStatusBar() {
        setPrefSize(1266, 20);
        bundle = ResourceBundle.getBundle("res/XFinder", XFinderGlobal.LOCALE, new XFinderGlobal.UTF8Control());
        statusTextField = createTextField();
        timerTextField = createTextField();
        statusTextField.setPrefWidth(683);
        timerTextField.setPrefWidth(683);
        timerTextField.setAlignment(Pos.CENTER_RIGHT);

        // df is used only inside runLater on the JavaFX thread, so this SimpleDateFormat is not
        // shared across threads.
        final SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd  HH:mm:ss");
        // The Swing timer fires on the AWT event thread, so the update goes through
        // Platform.runLater, because JavaFX nodes may only be changed on the JavaFX application
        // thread.
        Timer timer = new Timer(1000, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        timerTextField.setText(df.format(new Date()));
                    }
                    });
                }
        });
        timer.start();

        addNodes(statusTextField, timerTextField);
    }

    /**
     * Counts above one use the plural key, while 0 and 1 use the singular, e.g. 3 shows "3 " plus
     * systemsFound and 0 shows "0 " plus systemFound.
     */
    public void setStatus(int deviceCount) {
        XFinderLogger.log(Level.FINE, XFinderStatusBar.class.getName() + " setStatus: " + Integer.toString(deviceCount));
        if (deviceCount > 1) {
            statusTextField.setText(Integer.toString(deviceCount) + " " + bundle.getString("systemsFound"));
        }
        else {
            statusTextField.setText(Integer.toString(deviceCount) + " " + bundle.getString("systemFound"));
        }
    }
}
