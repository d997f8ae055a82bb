/*
 * Router node of the mesh. It derives its RLOC16 from a six-bit id followed by ten zero bits. It
 * keeps neighbor links and attached children in lists that refuse a second entry with the same
 * destination or child id. Role is 0 for an ordinary router and -1 once UpgradeToLeader has run.
 * toString prints the device fields, then the neighbors and children.
 */
package com.st.mtt.rfthreadplugin.explorer;

import java.util.ArrayList;
import java.util.List;

public class Router extends Device {

    private ArrayList<Link> linkList; //links to neighboring routers with their quality
    private ArrayList<Child> childList;

    public Router( int id ) {

        super(id);

        // Example: id 5 gives idBin 000101, so the bit string is 0001010000000000 and the RLOC16
        // is 1400.
        this.setRloc16(this.idBin + "0000000000"); //configuration of router rloc16 character string [6 firsts
        // characters represent the idBin and the 10 lasts are : '0000000000']
        this.childList = new ArrayList<>();
        this.linkList = new ArrayList<>();
        this.setRole( 0 );

    }

    @Override
	public void setIdBin() {
		this.idBin = Integer.toBinaryString( this.id );
        // Pads on the left to six bits; an id above 63 is already longer than six bits and is left
        // as is.
        if(this.idBin.length() != 6) {

            final int nbZeros = 6 - this.idBin.length();
            for(int i = 0; i < nbZeros; i++) {

                this.idBin = "0" + this.idBin;
            }
        }
	}

    // Link setter for the linkList of the router, ignoring links to an already known destination
    public void setLinkList( Link l ) {

        boolean contains = false;
        for( Link link : this.linkList ) {

            // Duplicates are judged by destination id alone. The first link to a router is kept,
            // and later ones are dropped even when their qualities differ.
            if( link.getIdDest() == l.getIdDest() ) {

                contains = true;
            }
        }

        if( !contains ) {

            this.linkList.add( l );
        }
    }

    // Child setter for the childList of the router
    public void setChildList(Child c) {

        boolean contains = false;
        for( Child child : this.childList ) {

            if( child.getID() == c.getID() ) {

                contains = true;
            }
        }

        if( !contains ) {

            this.childList.add( c );
        }
    }

    public void UpgradeToLeader() {

        this.setRole( -1 );
    }

    public List<Link> getLinkList() {
        return this.linkList;
    }

    @Override
	public String toString() {

        StringBuilder s = new StringBuilder();

        s.append( super.toString() + "Neighbors : \n" );
        for( int i = 0; i < this.linkList.size(); ++i ) {

            // The printed destination address is null for any link on which
            // refreshTargetMacAddress has not yet been called.
            s.append( "    Router " + this.linkList.get(i).getDestMacAddress() + "    Output Quality:" +
                      this.linkList.get(i).getOQuality() + "    Input Quality:" +
                      this.linkList.get(i).getIQuality() + "\n" );
        }
        s.append( "Children : \n" );
        if( !this.childList.isEmpty() ) {

            for( int i = 0; i < this.childList.size(); ++i ) {

                s.append( "    Child " + this.childList.get(i).getID() + "\n" );
            }
        }
        else {

            s.append( "    No children\n" );
        }
        return s.toString();
    }

    public boolean hasChildren() {

        return !this.childList.isEmpty();
    }

    public List<Child> getChList() {

        return this.childList;
    }
}
