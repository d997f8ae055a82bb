package com.st.mtt.bletooljavafxui;

import com.st.mtt.bletoolgenericui.Controller;
import com.st.mtt.bletoolgenericui.ModelAbstract;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The RF tool application: it holds the controller and the GUI model of the screens, shows the
 * start page, or the main window at once in the mode remembered from an earlier start, and ends
 * the data treatments on exit.
 */
public class RfStage extends Application {

    private static final Logger LOGGER = LogManager.getLogger(RfStage.class.getName());

    /** Settings file under the user's home, holding the remembered mode. */
    private static final String SETTINGS_FILE = ".rftool.properties";
    private static final String MODE_KEY = "mode";
    private static final String TITLE = "RF test tool";

    static Controller controller;
    static ModelFx model;

    @Override
    public void start(Stage stage) throws IOException {
        controller = new Controller();
        model = new ModelFx();
        ModelAbstract.ToolMode mode = getModeSetting();
        Parent root;
        if (mode == null) {
            root = FXMLLoader.load(getClass().getResource("/fxml/StartPage.fxml"));
        } else {
            // the steps of the start page's mode choice
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/Scene.fxml"));
            root = loader.load();
            controller.init(model);
            ((FXMLController) loader.getController()).init(model, controller, mode);
        }
        stage.setTitle(TITLE);
        stage.getIcons().add(RfUtils.getSTIcon());
        stage.setScene(new Scene(root));
        stage.show();
    }

    @Override
    public void stop() {
        controller.closeDataTreatment();
    }

    private static File settingsFile() {
        return new File(System.getProperty("user.home"), SETTINGS_FILE);
    }

    /**
     * The remembered mode, or null.
     */
    static ModelAbstract.ToolMode getModeSetting() {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(settingsFile())) {
            settings.load(in);
            return ModelAbstract.ToolMode.valueOf(settings.getProperty(MODE_KEY));
        } catch (IOException | IllegalArgumentException | NullPointerException ex) {
            return null;
        }
    }

    /**
     * Remembers the mode for the next start; null forgets it.
     */
    static void setModeSetting(ModelAbstract.ToolMode mode) {
        File file = settingsFile();
        if (mode == null) {
            file.delete();
            return;
        }
        Properties settings = new Properties();
        settings.setProperty(MODE_KEY, mode.name());
        try (OutputStream out = new FileOutputStream(file)) {
            settings.store(out, null);
        } catch (IOException ex) {
            LOGGER.error("Could not save the mode in " + file + ": " + ex);
        }
    }
}
