/*
 * Records a directed link from a source router to a destination router id, with two-bit outgoing
 * and incoming quality values. Creating a Link registers it in the source router's link list at
 * once.
 */
package com.st.mtt.rfthreadplugin.explorer;

import java.io.Serializable;

public class Link implements Serializable{
    private int idDest;
    /**
     * The router references are not serialized; after deserialization only the ids, addresses and
     * qualities remain.
     */
    private transient Router source;
    private transient Router target;
    private String srcMacAddress;
    private String destMacAddress;
    private int oQuality;
    private int iQuality;

    public Link( Router src, int idDest, Router target ) {
		// idDest is set before setSrcList is called, because the router compares it to skip a
		// destination it already has.
		this.idDest = idDest;
        this.source = src;
        this.setSrcList();
        this.srcMacAddress = src.getMacExAddr();
        this.target = target;
    }

    public void setQuality( int o_q, int i_q ) {

        this.oQuality = o_q;
        this.iQuality = i_q;
    }

    public void setSrcList() {

        this.source.setLinkList(this);
    }

    public int getOQuality() {

        return this.oQuality;
    }

    public int getIQuality() {

        return this.iQuality;
    }

    public String getDestMacAddress() {

        return this.destMacAddress;
    }

	public Router getSrc() {
		return this.source;
	}

    //***call after destination devices have been added to the network***
    public void refreshTargetMacAddress(){

        // Until this runs, destMacAddress stays null.
        this.destMacAddress = this.target.getMacExAddr();
    }

    public String getSrcMacAddress() {

        return this.srcMacAddress;
    }

    public int getIdDest() {

    	return this.idDest;
	}
}
