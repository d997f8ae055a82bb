/*
 * Builds an IEEE 802.15.4 packet-error-rate report with one table row per addTestMeasurement call.
 * The first call creates the report, its single Test, the row list and the channel table, and
 * fills the setup sections through the inherited initSetupInfo; the seven-column header is set
 * while the inherited testExist is false. Row values come from the parameter map under
 * ModelAbstract.enumSetValue keys, and this class writes no file itself, so rows gather in the
 * list held by myTest.
 */
package com.st.mtt.bletoolgenericui;

import com.st.mtt.testreport.Test;
import com.st.mtt.testreport.TestReport;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * THis class is uesd to create the Testreport document for IEEE 802.15.4 
 * 
 *
 */
public abstract class TestReportIee802154 extends TestReportBuilder{
	
	/* list of result of multiple tests*/
	private List<String[]> listOfResult;
	
	
	private int numOfTest;
	/**
	 * Never reset in this class, so the report, test and list are built once per object.
	 */
	private boolean testReportExist = false;
	
	private	Ieee802154ChannelFrequency frequencies;
	
	
	
	
	/**
	 * private class to link the channel to frequency
	 *
	 */
	private class Ieee802154ChannelFrequency extends ArrayList {

		public Ieee802154ChannelFrequency() {
			super();

			// The entry index is the channel number minus 11, e.g. channel 15 is index 4, "2425
			// MHz,15"; substring(9) yields "15" and substring(0, 4) yields "2425".
			add("2405 MHz,11");
			add("2410 MHz,12");
			add("2415 MHz,13");
			add("2420 MHz,14");
			add("2425 MHz,15");
			add("2430 MHz,16");
			add("2435 MHz,17");
			add("2440 MHz,18");
			add("2445 MHz,19");
			add("2450 MHz,20");
			add("2455 MHz,21");
			add("2460 MHz,22");
			add("2465 MHz,23");
			add("2470 MHz,24");
			add("2475 MHz,25");
			add("2480 MHz,26");
			
		}
	}
	
	
	public TestReportIee802154(Model model) {
		
		
	}

	@Override
	public void addTestMeasurement(String PER, Map myParameters) {
		if(!testReportExist){
			numOfTest = 1;
			myReport = new TestReport() {
			};
			
			myReport.setTitleOfReport("IEEE 802.15.4 - RF measurment");

			/* create the first Test */
			myTest = new Test();
			listOfResult = new LinkedList<>();
		
			frequencies = new Ieee802154ChannelFrequency();
			
			initSetupInfo();
			testReportExist = true;
			
		}
		if (!testExist) {
			
			myTest.setNumber(numOfTest++);
			myTest.setTestName("Packet error rate");
			myTest.setTestCondition("");
			myTest.setHeaderOfTable(new String[] { "Channel", "Frequency (MHz)",
					"PER(%)", "RSSI (dBm)", "LQI", "TX level (dBm)", "Length of data (bytes)" });
			
			testExist = true;
			
		}
		// The channel must be 11 to 26; other numbers throw IndexOutOfBoundsException and
		// non-numeric text throws NumberFormatException. The PER column is read from the map, not
		// from the PER argument.
		listOfResult.add(new String[] { 
				frequencies.get(Integer.parseInt((String)myParameters.get(ModelAbstract.enumSetValue.MDL_CHANNEL_UNDER_TEST))-11).toString().substring(9),
				frequencies.get(Integer.parseInt((String)myParameters.get(ModelAbstract.enumSetValue.MDL_CHANNEL_UNDER_TEST))-11).toString().substring(0,4),
				(String) myParameters.get(ModelAbstract.enumSetValue.MDL_SET_802154_PER),
				(String) myParameters.get(ModelAbstract.enumSetValue.MDL_SET_RSSI_802154),
				(String) myParameters.get(ModelAbstract.enumSetValue.MDL_SET_LQI_802154),
				(String) myParameters.get(ModelAbstract.enumSetValue.MDL_SET_POWER_LEVEL),
				(String) myParameters.get(ModelAbstract.enumSetValue.MDL_SET_FRAME_LENGTH),

		});

		/* add the result of the measurment */
		myTest.setLineOfResult(listOfResult);
		

	}
	


}
