package com.st.mtt.bletooljavafxui;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;

/**
 * Tab of the Thread network explorer: the channel field and the explore button.
 */
public class MeshTabController extends AnchorPane {

    public Button exploreButton = new Button("EXPLORE");
    public TextField channelField = new TextField();

    public MeshTabController() {
        HBox bar = new HBox(10, new Label("Channel"), channelField, exploreButton);
        AnchorPane.setTopAnchor(bar, 20.0);
        AnchorPane.setLeftAnchor(bar, 20.0);
        getChildren().add(bar);
    }
}
