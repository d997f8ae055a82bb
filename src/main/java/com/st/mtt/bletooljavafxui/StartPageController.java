/*
 * Handles the start page, where each mode button runs selectMode for one tool mode. The first
 * choice loads the main window from its FXML, keeps its root and controller in fields and
 * initializes the shared controller with the shared model; later choices reuse them and only
 * re-run the main controller's init with the new mode. The Sniffer mode stops after that init,
 * leaving the start page as the stage's scene with the saved mode untouched. Every other mode
 * saves or clears the remembered mode from the checkbox, then replaces the scene with the main
 * window.
 */
package com.st.mtt.bletooljavafxui;

import com.st.mtt.bletoolgenericui.Model;
import com.st.mtt.bletoolgenericui.ModelAbstract;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Start Page Controller
 */
public class StartPageController implements Initializable {

  private final static Logger LOGGER = LogManager
      .getLogger(Model.class.getName());

  @FXML
  private AnchorPane startAnchorPane;

  @FXML
  private CheckBox rememberModeCB;

  @FXML
  private ImageView startImage;

  /**
   * Static, so it holds the pane of the most recently initialized start page.
   */
  static public AnchorPane StartupPane;

  // Main window loaded by a first choice that kept the start page (Sniffer), reused by the next
  private Parent root;
  private FXMLController myFXMLController;

  @Override
  public void initialize(URL url, ResourceBundle rb) {
    // Binding both fit sizes makes the image follow the pane as the window is resized.
    startImage.fitWidthProperty().bind(startAnchorPane.widthProperty());
    startImage.fitHeightProperty().bind(startAnchorPane.heightProperty());
    StartupPane = startAnchorPane;
  }


  /**
   * Select the Mode and start the Application for one mode
   */
  private void selectMode(ModelAbstract.ToolMode mode) {
    startAnchorPane.toBack();
    Stage stageTheAnchorBelongs = (Stage) (startAnchorPane.getScene().getWindow());
    // Null only before the first choice, so the FXML load and the shared controller's init happen
    // once.
    if (myFXMLController == null) {
      FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/Scene.fxml"));
      try {
        root = loader.load();
      } catch (IOException ex) {
        LOGGER.error("Could not Get stage");
        Platform.exit();
        // Without this return, the code below would use a null main controller and root.
        return;
      }
      myFXMLController = loader.getController();
      RfStage.controller.init(RfStage.model);
    }
    myFXMLController.init(RfStage.model, RfStage.controller, mode);
    // Returning here skips both the mode setting and the scene swap.
    if (mode == ModelAbstract.ToolMode.SNIFFER) {
      return;
    }
    if (rememberModeCB.isSelected()) {
      RfStage.setModeSetting(mode);
    } else {
      RfStage.setModeSetting(null);
      stageTheAnchorBelongs.setHeight(startAnchorPane.getScene().getWindow().getHeight());
      stageTheAnchorBelongs.setWidth(startAnchorPane.getScene().getWindow().getWidth());
    }
    stageTheAnchorBelongs.setScene(new Scene(root));
  }


  @FXML
  private void handleBlleBtn(ActionEvent event) {
    selectMode(ModelAbstract.ToolMode.BLE);
  }


  @FXML
  private void handle802Btn(ActionEvent event) {
    selectMode(ModelAbstract.ToolMode.IEEE_802_15_4);
  }


  @FXML
  private void handleOpenThreadBtn(ActionEvent event) {
    selectMode(ModelAbstract.ToolMode.OPEN_THREAD);
  }


  @FXML
  private void handle802SnifferBtn(ActionEvent event) {
    selectMode(ModelAbstract.ToolMode.SNIFFER);
  }
}
