/*
 * Plain holder for one test, filled through its setters and read by a TestFile when the test is
 * added.
 */
package com.st.mtt.testreport;

import java.util.List;

/**
 * One test of a report: its number, name and condition, and a table made of a header row and
 * result rows.
 */
public class Test {

    /**
     * Is 0 until setNumber is called.
     */
    private int number;
    private String testName;
    private String testCondition;
    /**
     * Stored by reference, and neither the setter nor the getter copies it, so a later change to
     * the caller's array changes what is written.
     */
    private String[] headerOfTable;
    /**
     * Null until setLineOfResult is called; CSVTestFile.addTest iterates it, so it must be set
     * first.
     */
    private List<String[]> lineOfResult;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public String getTestCondition() {
        return testCondition;
    }

    public void setTestCondition(String testCondition) {
        this.testCondition = testCondition;
    }

    public String[] getHeaderOfTable() {
        return headerOfTable;
    }

    public void setHeaderOfTable(String[] headerOfTable) {
        this.headerOfTable = headerOfTable;
    }

    public List<String[]> getLineOfResult() {
        return lineOfResult;
    }

    public void setLineOfResult(List<String[]> lineOfResult) {
        this.lineOfResult = lineOfResult;
    }
}
