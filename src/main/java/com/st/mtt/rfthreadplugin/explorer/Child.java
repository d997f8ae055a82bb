package com.st.mtt.rfthreadplugin.explorer;

public class Child extends Device {

    private int parentId;
    private transient Router parent;      //not serialized: parentId is kept instead, as the parent's
                                        //child list already references this child
    public Child( int id, Router parentRouter ) {

        super(id);

        this.parent = parentRouter;
        // Example: parent 3 ("000011") and child 5 ("0000000101") give RLOC16 "0c05". parentRouter
        // must not be null.
        this.setRloc16( this.parent.getIdBin() + this.getIdBin() ); //RLOC16 of a child is the concatenation
                                                                    // of it's parent id and his own id
        this.setRole( 1 );
        this.parentId = this.parent.getID();
    }

    @Override
	public void setIdBin() { 
		this.idBin = Integer.toBinaryString( this.id );
		
		final int nbZeros = 10 - this.idBin.length();
		
		for( int i = 0; i < nbZeros; ++i ) {
			
			this.idBin = "0" + this.idBin;
		}
	}
	
    @Override
	public String toString() {

        return super.toString() + "Parent ID : " + this.parentId;
    }

    public int getParentId() {

    	return this.parentId;
    }
}
