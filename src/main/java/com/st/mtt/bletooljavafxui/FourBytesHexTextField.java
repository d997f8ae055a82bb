package com.st.mtt.bletooljavafxui;

import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;

/**
 * Text field for a four-byte hex value: "0x" and up to 8 hex digits.
 */
public class FourBytesHexTextField extends TextField {

    public FourBytesHexTextField() {
        setTextFormatter(new TextFormatter<String>(change
                -> change.getControlNewText().matches("(0(x[0-9a-fA-F]{0,8})?)?") ? change : null));
    }
}
