/*
 * Label that shows a popup at the mouse position in the window of a given node while hovered, and
 * hides it on exit. initMouseEvents shows the full text only when the skin has clipped it or it
 * spans lines; initInfoEvents always shows the separate info string. Each one installs the label's
 * single mouse-entered handler, so whichever is called last wins.
 */
package com.st.mtt.bletooljavafxui;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.text.Text;
import javafx.scene.text.TextBoundsType;
import javafx.stage.Popup;

public class LabelWithPopup extends Label {
    /**
     * Created once to capture the default wrapping width, line spacing, text and bounds type of a
     * fresh Text node.
     */
    final static Text helper;
    final static double DEFAULT_WRAPPING_WIDTH;
    final static double DEFAULT_LINE_SPACING;
    final static String DEFAULT_TEXT;
    final static TextBoundsType DEFAULT_BOUNDS_TYPE;
    static {
        helper = new Text();
        DEFAULT_WRAPPING_WIDTH = helper.getWrappingWidth();
        DEFAULT_LINE_SPACING = helper.getLineSpacing();
        DEFAULT_TEXT = helper.getText();
        DEFAULT_BOUNDS_TYPE = helper.getBoundsType();
    }
    
    protected String info;

    public LabelWithPopup(String text, String myInfo) {
        super(text); 
        
        info = myInfo;
    }
    
    public void initMouseEvents(final Node node) {
        final Popup popInfo = new Popup();

        setOnMouseEntered((MouseEvent mouseEvent) -> {
            // The skin's inner Text holds the text as rendered, with an ellipsis when it does not
            // fit, so comparing it with getText detects clipping.
            Text textNode = (Text) lookup(".text");
            String clippedText = textNode.getText();

            // show the full text only when it is clipped or spans several lines
            if (!getText().equals(clippedText) || getText().contains("\n"))
            {
                Label fullInfo = new Label(getText());
                
                fullInfo.getStylesheets().add("styles/Popup.css");
                // The popup is reused, and its content is replaced on each entry rather than added
                // to.
                popInfo.getContent().clear();
                popInfo.getContent().add(fullInfo);
                popInfo.show(node.getScene().getWindow(), mouseEvent.getScreenX(), mouseEvent.getScreenY());
            }
        });
        setOnMouseExited(mouseEvent ->  popInfo.hide());
    }
    
    public void initInfoEvents(final Node node) {
        final Popup popInfo = new Popup();

        setOnMouseEntered((MouseEvent mouseEvent) -> {
            Label fullInfo = new Label(info);
            fullInfo.getStylesheets().add("styles/Popup.css");
            popInfo.getContent().clear();
            popInfo.getContent().add(fullInfo);
            popInfo.show(node.getScene().getWindow(), mouseEvent.getScreenX(), mouseEvent.getScreenY());
        });
        setOnMouseExited(mouseEvent ->  popInfo.hide());
    }
    
}
