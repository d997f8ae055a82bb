/*
 * Starts RfStage afresh in each test, on the JavaFX thread through RfFx. For the whole class,
 * user.home points at a temporary folder, so the settings file written when a mode is remembered
 * can be checked and seen removed. The tests cover the FXML screens and 802.15.4 panes loading
 * with their controllers, the start page leading to each mode, a remembered mode skipping the
 * start page, the Settings menu switching modes, the About window, and a sniffer check followed by
 * opening a board in 802.15.4 mode. After each test the tool is stopped, its stage hidden and the
 * static transition property reset to INIT.
 */
package com.st.mtt.bletooljavafxui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.mtt.bletoolgenericui.Controller;
import com.st.mtt.bletoolgenericui.ModelAbstract;
import com.st.mtt.bletoolgenericui.StandInBoards;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextArea;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The start of the RF tool: its screens, the start page and the mode it remembers, the mode
 * changes of the Settings menu, the about box and the sniffer check.
 */
class RfStageTest {

    /**
     * The real home is restored after all tests; home is the temporary one the tool sees.
     */
    private static String userHome;
    private static Path home;
    /**
     * The tool and its stage from the latest startApp; closeApp stops them.
     */
    private RfStage app;
    private Stage stage;

    @BeforeAll
    static void startFx() throws Exception {
        RfFx.start();
        userHome = System.getProperty("user.home");
        home = Files.createTempDirectory("rfhome");
        // Switched before any RfStage is created, so the tool reads and writes its settings under
        // this folder.
        System.setProperty("user.home", home.toString());
    }

    @AfterAll
    static void restoreHome() {
        System.setProperty("user.home", userHome);
    }

    @AfterEach
    void closeApp() throws Exception {
        if (app != null) {
            RfFx.run(() -> {
                app.stop();
                stage.hide();
            });
        }
        // The transition property is static; INIT lets the next start begin from its initial
        // state.
        RfFx.run(() -> ModelFx.transitionPropty.set(ModelAbstract.enumTransitions.INIT.name()));
    }

    /** Starts the tool as its launcher does and gives the root of its window. */
    private Parent startApp() throws Exception {
        // The returned root is the start page's AnchorPane, or the main window's BorderPane when a
        // mode is remembered.
        return RfFx.call(() -> {
            app = new RfStage();
            stage = new Stage();
            app.start(stage);
            return stage.getScene().getRoot();
        });
    }

    /**
     * A start-page button swaps the scene's root, so the root is read again after firing.
     */
    private Parent chooseOnStartPage(String buttonId) throws Exception {
        return RfFx.call(() -> {
            ((Button) stage.getScene().lookup("#" + buttonId)).fire();
            return stage.getScene().getRoot();
        });
    }

    /**
     * In the main window the mode's pane is the BorderPane's center; it is null for a mode with no
     * pane.
     */
    private static Node modePane(Parent main) {
        return ((BorderPane) main).getCenter();
    }

    @Test
    void screensLoadFromTheirFxmlWithTheirControllers() throws Exception {
        RfFx.run(() -> {
            try {
                for (String[] screen : new String[][] {{"/fxml/StartPage.fxml", "StartPageController"},
                        {"/fxml/Scene.fxml", "FXMLController"}, {"/fxml/Popup.fxml", "PopupFXMLController"}}) {
                    // Each FXML is loaded and the simple name of its controller's class must
                    // match.
                    FXMLLoader loader = new FXMLLoader(getClass().getResource(screen[0]));
                    loader.load();
                    assertEquals(screen[1], loader.getController().getClass().getSimpleName());
                }
            } catch (java.io.IOException ex) {
                throw new AssertionError(ex);
            }
            // The 802.15.4 panes are built in code, after the selection pane has been given a
            // scene.
            ModelFx modelFx = new ModelFx();
            Ieee802154PaneModeSelectionController selection = new Ieee802154PaneModeSelectionController(null,
                    new Controller(), modelFx, new BorderPane());
            new Scene(selection);
            for (Ieee802154Pane pane : new Ieee802154Pane[] {new Ieee802154PaneTransmitterController(null, selection, modelFx),
                    new Ieee802154PaneReceiverController(null, selection, modelFx),
                    new Ieee802154PaneAdvController(null, modelFx, selection)}) {
                assertFalse(pane.getChildren().isEmpty(), pane.getClass().getSimpleName());
                // Each pane's listeners are detached after the check, and finally the selection's
                // too.
                pane.removeListeners();
            }
            selection.removeListeners();
        });
    }

    @Test
    void startPageLeadsToTheMainWindowInEachModeAndRemembersTheChosenOne() throws Exception {
        // Each start-page button id paired with the simple class name of the pane it must show.
        String[][] modes = {{"startBleBtn", "BlePaneJavaFX"}, {"startThreadBtn", "OpenThreadPaneJavaFX"},
            {"start802Btn", "Ieee802154PaneModeSelectionController"}};
        for (String[] mode : modes) {
            assertInstanceOf(AnchorPane.class, startApp(), "start page");
            // Only the last mode is remembered, so 802.15.4 is the mode stored when the loop ends.
            if (mode[0].equals("start802Btn")) {
                RfFx.run(() -> ((CheckBox) stage.getScene().lookup("#rememberModeCB")).setSelected(true));
            }
            Parent main = chooseOnStartPage(mode[0]);
            assertEquals(mode[1], modePane(main).getClass().getSimpleName());
            // Stops the tool so the next pass begins again at the start page.
            closeApp();
        }
        // Ticking the remember box wrote this file under the temporary home.
        File settings = home.resolve(".rftool.properties").toFile();
        assertTrue(settings.exists());

        // the remembered mode opens the main window at once; the Settings menu changes mode and
        // forgets the remembered one
        Parent main = startApp();
        assertInstanceOf(Ieee802154PaneModeSelectionController.class, modePane(main));
        List<String> panes = new ArrayList<>();
        // Each menu item is fired and the pane recorded at once, on the FX thread.
        for (String item : new String[] {"BLE", "OpenThread", "LoRa", "802.15.4"}) {
            RfFx.run(() -> {
                RfFx.menu(main, item);
                panes.add(modePane(main) == null ? "none" : modePane(main).getClass().getSimpleName());
            });
        }
        // LoRa is not a mode yet: it has no pane
        assertEquals(List.of("BlePaneJavaFX", "OpenThreadPaneJavaFX", "none",
                "Ieee802154PaneModeSelectionController"), panes);
        RfFx.run(() -> RfFx.menu(main, "Forget the remembered mode"));
        // Forgetting the mode deletes the settings file.
        assertFalse(settings.exists());

        RfFx.run(() -> RfFx.menu(main, "About"));
        // The About window's labels hold the tool's name and a line starting with its version.
        RfFx.waitFor(() -> RfFx.windowTexts("About").contains("RF test tool"));
        assertTrue(RfFx.call(() -> RfFx.windowTexts("About")).stream().anyMatch(t -> t.startsWith("Version 1.0.0")));
        RfFx.run(() -> RfFx.close("About"));
        closeApp();

        // With the settings file gone, the start page is shown again.
        assertInstanceOf(AnchorPane.class, startApp(), "start page again");
    }

    @Test
    void snifferCheckShowsTheSnifferFoundAndAnotherModeCanFollow() throws Exception {
        // Port 0 is the sniffer board and port 1 the 802.15.4 board, following the order of the
        // kinds.
        StandInBoards boards = new StandInBoards(8, "sniffer", "802154");
        // Saved, and restored in finally, because the test changes user.dir.
        String userDir = System.getProperty("user.dir");
        List<Throwable> fxErrors = new ArrayList<>();
        try {
            startApp();
            // the tool finds the capture plug-in in the sniffer folder of its working folder
            System.setProperty("user.dir", new File("stubs").getAbsolutePath());
            // The sniffer check opens an "802.15.4 Sniffer" window that names the port where it
            // found the sniffer board.
            chooseOnStartPage("startSnifferBtn");
            RfFx.waitFor(() -> RfFx.windowTexts("802.15.4 Sniffer").contains(
                    "- Found sniffer compatible device on /dev/" + boards.port(0)));
            RfFx.run(() -> RfFx.close("802.15.4 Sniffer"));
            // Closing that window leaves the start page in place, so another mode can still be
            // chosen.
            assertInstanceOf(AnchorPane.class, RfFx.call(() -> stage.getScene().getRoot()), "start page kept");

            // errors of the main window's controller (screens left by other tests may throw too)
            RfFx.run(() -> Thread.currentThread().setUncaughtExceptionHandler((t, e) -> {
                // startsWith keeps only throwables whose stack passes through FXMLController,
                // including its nested and anonymous classes.
                if (java.util.Arrays.stream(e.getStackTrace()).anyMatch(f -> f.getClassName().startsWith(
                        FXMLController.class.getName()))) {
                    fxErrors.add(e);
                }
            }));
            // After the sniffer check, 802.15.4 mode opens the main window as usual.
            Parent main = chooseOnStartPage("start802Btn");
            assertInstanceOf(Ieee802154PaneModeSelectionController.class, modePane(main));
            RfFx.run(() -> RfFx.click(main.lookup("#comPortsCombo")));
            RfFx.waitFor(() -> ((ComboBox<?>) main.lookup("#comPortsCombo")).getItems().contains(boards.port(1)));
            RfFx.run(() -> {
                ((ComboBox<String>) main.lookup("#comPortsCombo")).getSelectionModel().select(boards.port(1));
            });
            RfFx.waitFor(() -> !main.lookup("#openBtn").isDisabled());
            // The port is opened until the board revision shows, then closed until it is hidden
            // again.
            RfFx.run(() -> ((ToggleButton) main.lookup("#openBtn")).fire());
            RfFx.waitFor(() -> main.lookup("#boardRev").isVisible());
            RfFx.run(() -> ((ToggleButton) main.lookup("#openBtn")).fire());
            RfFx.waitFor(() -> !main.lookup("#boardRev").isVisible());
            // No exception from FXMLController is allowed during the open and the close.
            assertTrue(fxErrors.isEmpty(), fxErrors.toString());
            // The revision text read from the board remains in the area after it is hidden.
            assertTrue(((TextArea) main.lookup("#boardRev")).getText().contains("v1.8.0"));
        } finally {
            // Restored even on failure, along with the FX thread's handler and the boards.
            System.setProperty("user.dir", userDir);
            RfFx.run(() -> Thread.currentThread().setUncaughtExceptionHandler(null));
            boards.close();
        }
    }
}
