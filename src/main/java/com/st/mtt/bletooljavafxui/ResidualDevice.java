/*
 * Holds one device's place for drawing: its x and y coordinates, its MAC address, which cannot
 * change after construction, a nickname that can be changed, and x and y translations kept after
 * zooming, which start at 0. The class only stores values and does no computation.
 */
package com.st.mtt.bletooljavafxui;

public class ResidualDevice {
    private double x;
    private double y;
    private String macAddress;
    private String nickName;
    /**
     * Both translation offsets start at 0 and change only through their setters.
     */
    private double xTranslationAfterZoom = 0;
    private double yTranslationAfterZoom = 0;

    public ResidualDevice(double x, double y, String macAddress, String nickName) {
        this.x = x;
        this.y = y;
        this.macAddress = macAddress;
        this.nickName = nickName;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getNickName() {
        return nickName;
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }

    public double getxTranslationAfterZoom() {
        return xTranslationAfterZoom;
    }

    public void setxTranslationAfterZoom(double xTranslationAfterZoom) {
        this.xTranslationAfterZoom = xTranslationAfterZoom;
    }

    public double getyTranslationAfterZoom() {
        return yTranslationAfterZoom;
    }

    public void setyTranslationAfterZoom(double yTranslationAfterZoom) {
        this.yTranslationAfterZoom = yTranslationAfterZoom;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
