package com.st.mtt.bletoolgenericui;

import com.st.mtt.testreport.CSVTestFile;
import com.st.mtt.testreport.SetupInformation;
import com.st.mtt.testreport.Test;
import com.st.mtt.testreport.TestFile;
import com.st.mtt.testreport.TestReport;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * this class define the interface used to create the report
 * 
 *
 */
public abstract class TestReportBuilder {

	protected TestReport myReport;
	protected Test myTest;
	protected boolean testExist = false;

	private TestFile myFile;
	private boolean testReportFileExist = false;

	private String testFilePath;

	/**
	 * the method is used to initialize the setup infornation
	 */
	public void initSetupInfo() {

		Date date = new Date();
		SimpleDateFormat formaterDate = new SimpleDateFormat("dd/MM/yyyy");
		// HH is the 24-hour clock (00 to 23).
		SimpleDateFormat formaterHour = new SimpleDateFormat("HH:mm:ss");

		// List of setup information
		SetupInformation genericInfo = new SetupInformation();
		genericInfo.setTitle("Document information");
		// Author is the operating-system login name of the running process.
		genericInfo.addInfoSetup("Author", System.getProperty("user.name"));
		genericInfo.addInfoSetup("Date", formaterDate.format(date));
		genericInfo.addInfoSetup("Hour", formaterHour.format(date));
		myReport.addSetupInformation(genericInfo);

		SetupInformation dutInfo = new SetupInformation();
		dutInfo.setTitle("DUT information");
		dutInfo.addInfoSetup("HW version", "");
		dutInfo.addInfoSetup("Product Name", "");
		dutInfo.addInfoSetup("SW version", "");
		myReport.addSetupInformation(dutInfo);

		SetupInformation testerInfo = new SetupInformation();
		testerInfo.setTitle("Tester information");
		testerInfo.addInfoSetup("HW version", "");
		testerInfo.addInfoSetup("Product Name", "");
		testerInfo.addInfoSetup("SW version", "");
		myReport.addSetupInformation(testerInfo);

		SetupInformation testCondition = new SetupInformation();
		testCondition.setTitle("Test conditions");
		testCondition.addInfoSetup("Temperature (°c)", "");
		testCondition.addInfoSetup("Supply voltage (V)", "");
		testCondition.addInfoSetup("Path attenuation (dB)", "");
		testCondition.addInfoSetup("RF path propagation (Conducted/Radiated)",
				"");

		myReport.addSetupInformation(testCondition);
	}

	public abstract void addTestMeasurement(String PER,
			Map myParameters);

	/**
	 * Save the data in the report file
	 * 
	 * @return true on success
	 */
	public boolean createReportFile() {

		// Stays true on the append branch, so the file is saved without a new create step.
		boolean rfReportIsSaved = true;

		// the first time we need to create the document with the set up info

		if (!testReportFileExist) {

			// setTestFilePath must have been called first, because the path is passed to the file
			// as is.
			myFile = new CSVTestFile();
			myFile.setTotalPath(testFilePath);

			myFile.newFile();

			// On failure nothing is written, saveFile is skipped and false is returned.
			rfReportIsSaved = myFile.createReportFile();
			if (rfReportIsSaved) {
				myFile.addTitleOfDocument(myReport.getTitleOfReport());
				myFile.addTestSetupInformation(myReport.getSetupInfoList());
				myFile.addTest(myTest);
				testReportFileExist = true;
			}
		} else {
			// the test are saved in the same file so just add the line without
			// the first initializzation
			myFile.addTableLine(myTest.getLineOfResult().get(0));
		}
		if (rfReportIsSaved) {
			myFile.saveFile();
		}
		// Always cleared before returning, so each call starts a new file unless
		// setTestReportFileExist(true) is called between calls.
		testReportFileExist = false;
                return rfReportIsSaved;
	}

	public boolean isTestExist() {
		return testExist;
	}

	public void setTestExist(boolean testExist) {
		this.testExist = testExist;
	}

	public boolean isTestReportFileExist() {
		return testReportFileExist;
	}

	public void setTestReportFileExist(boolean testReportFileExist) {
		this.testReportFileExist = testReportFileExist;
	}

	public void setTestFilePath(String filePath) {
		this.testFilePath = filePath;

	}

}
