/*
 * Controller for a log detail popup window. addLine places one row of parameter, value, literal
 * and info labels into the grid at the given row, setRaw shows the raw data, and the close button
 * closes the stage that holds these labels. Every label is made selectable so its text can be
 * copied.
 */
package com.st.mtt.bletooljavafxui;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

public class LogFXMLController implements Initializable {
    
    @FXML
    private GridPane logPopupGrid;
    
    @FXML
    private Label logPopupLabel;
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }    
    
    @FXML
    private void handleLogClosePopupBtn(ActionEvent event) {
        ((Stage) logPopupLabel.getScene().getWindow()).close();
    }
    
    void addLine(int line, String parameter, String value, String literal, String info){
        Label lblParam = new Label(parameter);
        Label lblValue = new Label(value);
        Label lblLiteral = new Label(literal);
        Label lblInfo = new Label(info);
        makeSelectable(lblParam);
        makeSelectable(lblValue);
        makeSelectable(lblLiteral);
        makeSelectable(lblInfo);
        // A right padding of 5 separates the first three columns; info, the last column, gets
        // none.
        lblParam.setPadding(new Insets(0, 5, 0, 0));
        lblValue.setPadding(new Insets(0, 5, 0, 0));
        lblLiteral.setPadding(new Insets(0, 5, 0, 0));
        
        logPopupGrid.addRow(line, lblParam ,lblValue, lblLiteral, lblInfo);
    }
    
    void setRaw(String rawData){
        logPopupLabel.setText(rawData);
        makeSelectable(logPopupLabel);
    }
    
    /**
     * Keeps a Label's look but lets its text be selected. A read-only TextField sits in a
     * StackPane over an invisible label bound to the same text, which gives the stack the text's
     * size, and the stack replaces the label's visible content.
     */
    private Label makeSelectable(Label label){
        StackPane textStack = new StackPane();

        TextField textField = new TextField(label.getText() + ' ');
        textField.setEditable(false);
        textField.getStyleClass().add("text-field-selectable");
        
        Label invisibleLabel = new Label();
        invisibleLabel.textProperty().bind(label.textProperty());
        invisibleLabel.setVisible(false);
        
        textStack.getChildren().addAll(invisibleLabel, textField);
        
        // bindBidirectional first copies the field's value into the label, so the label's text
        // gains the trailing space ("abc" becomes "abc "). Later changes to either one stay in
        // sync.
        label.textProperty().bindBidirectional(textField.textProperty());
        label.setGraphic(textStack);
        label.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        return label;
    }
}
