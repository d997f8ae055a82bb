/*
 * Fills and handles a general message popup that shows a title, a body text, rows of labels with
 * links, or the status of a sniffer device. The onError flag picks the main button's role: "QUIT"
 * ends the application, and "LAUNCH" starts an external capture viewer and closes the popup.
 * setTitle has to be called before setUrls, because setUrls reads the flag that setTitle stores.
 */
package com.st.mtt.bletooljavafxui;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class PopupFXMLController implements Initializable {

    private static final String CSS_STYLE_PINK_TEXT = "label-pink";

    @FXML
    private Label popupTitle;
    @FXML
    private Label popupText;
    @FXML
    private VBox urlBox;
    @FXML
    private Button popupBtn;
    @FXML
    private Button popupCloseBtn;

    /**
     * Set by setTitle and read by setUrls and handlePopupBtn, so it decides the button label and
     * whether pressing it exits the application.
     */
    private boolean onError;

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Opening a popup resets the shared continue-script button status to false.
        ModelFx.continueScriptBtnStatusProperty.setValue(false);
    }

    public void setText(String text) {
        popupText.setText(text);
    }

    public void setTitle(String text, boolean onError) {
        this.onError = onError;
        popupTitle.setText(text);
        if (onError) {
            popupTitle.getStyleClass().add(CSS_STYLE_PINK_TEXT);
        }
    }

    /**
     * Each entry holds the label text at index 0 and the URL at index 1. A null URL gives a plain
     * label next to an empty link, and only rows with a URL are shown in pink.
     */
    public void setUrls(ArrayList<String[]> urls) {
        if (onError) {
            popupBtn.setText("QUIT");
            popupCloseBtn.setVisible(true);
        } else {
            popupBtn.setText("LAUNCH");
        }

        for (int i = 0; i < urls.size(); i++) {
            HBox box = new HBox();
            box.alignmentProperty().setValue(Pos.CENTER_LEFT);
            Label lbl = new Label(urls.get(i)[0]);
            Hyperlink link = new Hyperlink();
            if (null != urls.get(i)[1]) {
                lbl.getStyleClass().add(CSS_STYLE_PINK_TEXT);
                link.setText(urls.get(i)[1]);
                // Copied into its own local so the handler opens this row's URL.
                String url = urls.get(i)[1];
                link.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent t) {
                        FXMLController.openWebpage(url);
                    }
                });
            }

            box.getChildren().addAll(lbl, link);
            urlBox.getChildren().add(box);
        }
    }

    /**
     * Connected sniffer device is shown in a label field.
     * If no compatible device was found, warn user.
     */
    public void setConnectedDevice(String device) {
        Label lbl = new Label();
        HBox box = new HBox();
        box.alignmentProperty().setValue(Pos.CENTER_LEFT);
        Hyperlink link = new Hyperlink();

        // working directory of the application
        String dir = System.getProperty("user.dir");

        // An empty device name means no sniffer was found, so the label shows the setup steps in
        // pink.
        if (device.equals("")) {
            lbl.setText("- No sniffer device found.\n"
                    + "Please connect one to USB_USER, with installed binaries stm32wb5x_Mac_802_15_4_fw.bin for M0 and Mac_802_15_4_Sniffer.bin for M4.\n"
                    + "More information available in User Manual UM2288 chapter VCOM/UART Connection.");
            lbl.getStyleClass().add(CSS_STYLE_PINK_TEXT);
        } else {
            lbl.setText("- Found sniffer compatible device on " + device);
        }

        box.getChildren().addAll(lbl, link);
        urlBox.getChildren().add(box);

        HBox extcapBox = new HBox();
        extcapBox.alignmentProperty().setValue(Pos.CENTER_LEFT);
        Label extcapLbl = new Label();

        // Windows needs both the script and a .bat file in the capture tool's extcap folder, while
        // other systems need only the script. Both messages point to the "sniffer" folder under
        // the working directory.
        if (System.getProperty("os.name").toLowerCase().contains("windows")) {
            extcapLbl.setText("Check stm32cubeMonRf_sniffer.py and .bat are copied in the Wireshark extcap directory\n" + "Files are available in " + dir + File.separator + "sniffer");
        } else {
            extcapLbl.setText("Check stm32cubeMonRf_sniffer.py is copied in the Wireshark extcap directory\n" + "File is available in " + dir + File.separator + "sniffer");
        }
        extcapLbl.getStyleClass().add(CSS_STYLE_PINK_TEXT);

        extcapBox.setPadding(new Insets(25, 0, 20, 0));

        extcapBox.getChildren().addAll(extcapLbl);
        urlBox.getChildren().add(extcapBox);
    }

    @FXML
    private void handlePopupBtn(ActionEvent event) {
        // Starts the viewer using the command name, or the open command on macOS. A failed start
        // is only logged, and the popup still closes.
        if (popupBtn.getText() == "LAUNCH") {
            try {
                String cmd = "wireshark";
                if (System.getProperty("os.name").toLowerCase().startsWith("mac")) {
                    cmd = "open /Applications/Wireshark.app";
                }
                Runtime.getRuntime().exec(cmd);
            } catch (IOException e) {
                AdvParams.LOGGER.error("Could not start wireshark");
            }
        } else {
            // With onError set, the application exits and the window close below is never reached.
            // Without it the button only closes the popup.
            if (onError) {
                Platform.exit();
                System.exit(0);
            }
        }
        ((Stage) popupTitle.getScene().getWindow()).close();
    }

    @FXML
    private void handlePopupCloseBtn(ActionEvent event) {
        ((Stage) popupTitle.getScene().getWindow()).close();
    }

}
