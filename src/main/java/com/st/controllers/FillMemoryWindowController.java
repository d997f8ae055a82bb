/*
 * Form for filling a memory range, with start, size and pattern fields given default values and
 * capped at 10 characters. Three radio buttons, cleared by hand, pick an 8, 16 or 32-bit pattern
 * width. fillMemory passes the raw strings to the programmer and, on a return of 1, sends
 * analytics and rereads main memory in the edition window.
 */
package com.st.controllers;

import com.st.Analytics.AnalyticsManager;
import com.st.api.Programmer;
import com.st.edition.EditionWindow;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;

public class FillMemoryWindowController implements Initializable {

	@FXML
	private TextField startAddressField;

	@FXML
	private TextField sizeField;

	@FXML
	private TextField dataField;

	@FXML
	public RadioButton fillingDataSize1;

	@FXML
	public RadioButton fillingDataSize2;

	@FXML
	public RadioButton fillingDataSize3;

	private Programmer prog = Programmer.getInstance();

	public void initialize(URL location, ResourceBundle resources) {
		// Ten characters fits "0x" plus 8 hex digits, matching the cap in limitParameterLength.
		startAddressField.setText("0x08000000");
		startAddressField.textProperty().addListener(new ChangeListener<String>() {
			public void changed(ObservableValue<? extends String> sOv, String sOldValue,
					String sNewValue) {
				limitParameterLength();
			}
		});

		sizeField.setText("0x00000000");
		sizeField.textProperty().addListener(new ChangeListener<String>() {
			public void changed(ObservableValue<? extends String> sOv, String sOldValue,
					String sNewValue) {
				limitParameterLength();
			}
		});

		dataField.setText("0x00");
		dataField.textProperty().addListener(new ChangeListener<String>() {
			public void changed(ObservableValue<? extends String> sOv, String sOldValue,
					String sNewValue) {
				limitParameterLength();
			}
		});
		
		// The 8-bit width is selected by default.
		fillingDataSize1.setSelected(true);
		fillingDataSize2.setSelected(false);
		fillingDataSize3.setSelected(false);
	}

	/**
	 * Each handler clears the other two buttons so that only the clicked one stays selected.
	 */
	@FXML
	private void chooseFormat1() {
		this.fillingDataSize2.setSelected(false);
		this.fillingDataSize3.setSelected(false);
	}
	
	@FXML
	private void chooseFormat2() {
		this.fillingDataSize1.setSelected(false);
		this.fillingDataSize3.setSelected(false);
	}
	
	@FXML
	private void chooseFormat3() {
		this.fillingDataSize1.setSelected(false);
		this.fillingDataSize2.setSelected(false);
	}

	@FXML
	private void fillMemory() {
		if (prog == null) {
			return;
		}

		String sStartAddress = startAddressField.getText();
		String sSize = sizeField.getText();
		String sPattern = dataField.getText();
		// The width stays "8" unless button 2 or button 3 is selected; button 2 is checked first.
		String sFormat = "8";
		if (fillingDataSize2.isSelected()) {
			sFormat = "16";
		} else if (fillingDataSize3.isSelected()) {
			sFormat = "32";
		}

		// The strings are passed unparsed, and only a return of 1 triggers the analytics call and
		// the memory reread.
		if (prog.fillMemory(sStartAddress, sSize, sPattern, sFormat) == 1) {
			AnalyticsManager.sendGuiRequest("CubePRG_PF_Programming_FillMemory", "true", false);
			EditionWindow.getInstance().readMainMemory();
		}
	}

	/**
	 * Cuts any field longer than 10 characters. setText fires the listener again, and that second
	 * call finds nothing left to cut.
	 */
	private void limitParameterLength() {
		if(startAddressField.getText().length() > 10) {
	        startAddressField.setText(startAddressField.getText().substring(0, 10));
	    }
		if(sizeField.getText().length() > 10) {
	        sizeField.setText(sizeField.getText().substring(0, 10));
	    }
		if(dataField.getText().length() > 10) {
	        dataField.setText(dataField.getText().substring(0, 10));
	    }
	}
}
