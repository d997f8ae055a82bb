/*
 * Shared base for mesh devices. The constructor stores the numeric id and has the subclass build
 * its zero-padded binary form. Subclasses then pass a 16-character bit string to setRloc16, which
 * turns it into a four-digit hex RLOC16. Only id, macExAddr and role survive serialization; idBin
 * and rloc16 come back null.
 */
package com.st.mtt.rfthreadplugin.explorer;

import java.io.Serializable;

abstract class Device implements Serializable{
    protected int id;
    protected transient String idBin;
    protected String macExAddr;
    protected transient String rloc16;         //hexadecimal number representing devices
    protected int role;

    /**
     * The id must be assigned before setIdBin is called, because the subclass override reads it.
     * setIdBin also runs before the subclass constructor body.
     */
    protected Device( int id ) {

        this.id = id;
		this.setIdBin();
    }
    
	public abstract void setIdBin();

	public void setRloc16( String temp_rloc16 ) {

        int quartet = 0, i, j, val_dec = 0;
        StringBuilder val_hex = new StringBuilder();

        // Needs at least 16 characters of '0' or '1'. Each group of four is weighted 8, 4, 2, 1
        // into one lowercase hex digit, so 0001010000000000 gives 1400.
        for( i = 0; i < 4 ; ++i ) {
            for( j = 0; j < 4 ; ++j ) {
                val_dec = Integer.parseInt( temp_rloc16.substring( i * 4 + j, i * 4 + j + 1) );
                switch(j) {

                    case 0 : quartet += ( 1 * 8 * val_dec );
                        break;
                    case 1 : quartet += ( 1 * 4 * val_dec );
                        break;
                    case 2 : quartet += ( 1 * 2 * val_dec );
                        break;
                    case 3 : quartet += ( 1 * val_dec );
                        break;
                }
            }
            val_hex.append( Integer.toHexString(quartet) );
            quartet = 0;
        }
        this.rloc16 = val_hex.toString();
    }

    public void setMacExAddr( String mac_address ) {

        this.macExAddr = mac_address;
    }

    public void setRole( int role ) {

        this.role = role;
    }

    public int getID() {

        return this.id;
    }

    public String getIdBin() {

        return this.idBin;
    }

    public String getRloc16() {

        return this.rloc16;
    }

    public String getMacExAddr() {

        return this.macExAddr;
    }

    public int getRole() {

        return this.role;
    }

    @Override
	public String toString() {

        return "\nRouter ID = " + this.id+ "\nRole : " + this.role + "\nRLOC16 : 0x"+this.rloc16+"\n";
    }
}
