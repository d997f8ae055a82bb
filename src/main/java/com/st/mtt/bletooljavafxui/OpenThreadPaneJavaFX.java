package com.st.mtt.bletooljavafxui;

import com.st.mtt.bletoolgenericui.Controller;

import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;

/**
 * Pane of the OpenThread mode: a tab pane holding the network explorer tab. It runs no script
 * yet.
 */
public class OpenThreadPaneJavaFX extends AnchorPane {

    public Tab exploTab;

    public OpenThreadPaneJavaFX(FXMLController mainController, Controller controller, ModelFx model, BorderPane mainPane) {
        exploTab = new Tab("Explorer", new MeshTabController());
        exploTab.setClosable(false);
        TabPane tabs = new TabPane(exploTab);
        AnchorPane.setTopAnchor(tabs, 0.0);
        AnchorPane.setBottomAnchor(tabs, 0.0);
        AnchorPane.setLeftAnchor(tabs, 0.0);
        AnchorPane.setRightAnchor(tabs, 0.0);
        getChildren().add(tabs);
    }

    public void interruptionScript() {
    }

    public void removeListeners() {
    }
}
