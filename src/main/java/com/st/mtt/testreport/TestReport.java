package com.st.mtt.testreport;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds a report title, setup entries and tests. The lists are stored and returned as the same
 * objects, so later changes to them show up in the report.
 */
public abstract class TestReport {
    
    //Member Variables
    protected String titleOfReport;
    /**
     * This starts as an empty list, while testList stays null until setTestList is called.
     */
    protected List <SetupInformation> setupInfoList = new LinkedList<>();
    protected List <Test> testList;
    
    /**
     * Sets the name of report
     * @param titleOfReport
     */
    public void setTitleOfReport(String titleOfReport) {
        this.titleOfReport = titleOfReport;
    }
    
    /**
     * Adds information about DUT and VCOM to the list
     * @param setupInfo 
     */
    public void addSetupInformation(SetupInformation setupInfo) {
        setupInfoList.add(setupInfo);
    }

    /**
     * Adds all tests
     * @param testList 
     */
    public void setTestList(List<Test> testList) {
        this.testList = testList;
    }
    
    //GETTERS

    /**
     * Gets Name of report
     * @return 
     */
    public String getTitleOfReport() {
        return titleOfReport;
    }

    /**
     * Gets all setup information
     * @return 
     */
    public List<SetupInformation> getSetupInfoList() {
        return setupInfoList;
    }

    /**
     * Gets all tests
     * @return 
     */
    public List<Test> getTestList() {
        return testList;
    }    
}
