package com.st.mtt.rfthreadplugin.explorer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Network implements Serializable{
	
    private ArrayList<Router> routerList; 	//list of devices contained in the mesh network
    private transient String meshPrefix; 	//address aspect of all devices on the mesh
    private int connectedId;             	//id of the router the stm32 is connected to
    private int connectedParentId;       	//-1 if stm32 is a router, id of it's parent in the case it's a child
	
    public Network() {
    	super();
    	
    	this.routerList = new ArrayList<>();
    	this.meshPrefix = "";
    }
    
    /**
     * Expects decimal ids, each followed by a space: "0 12 35 " gives routers 0, 12 and 35. An id
     * without a trailing space is dropped, and a double space throws. Each call discards the
     * existing routers together with their links and children.
     */
    public void rList( String rep ) { //first command to be called to fill the routerList
    	
        this.routerList.clear(); //emptying the ArrayList

        int j = 0;
        for( int i = 0; i < rep.length(); ++i ) {
        	
            if( rep.charAt(i) == ' ' ) {
            	
                int id_router = Integer.parseInt( rep.substring( j, i ) );
                Router r = new Router( id_router );

                this.routerList.add( r );
                j = i + 1;
            }
        }
    }
    
    public void rloc16( String rep ) {
    	
        // The top 6 of the 16 bits hold a router id; if the low 10 bits are zero, the board is
        // itself a router. "0c05" gives parent 3 and child 5; "1800" gives router 6.
        int temp_rloc16 = Integer.parseInt( rep, 16 );
        		
        StringBuilder bin_rloc16 = new StringBuilder( Integer.toBinaryString( temp_rloc16 ) );
        
        if( bin_rloc16.length() != 16 ) {
        	
            int nb_zeros = 16 - bin_rloc16.length();
            
            for( int i = 0; i < nb_zeros; ++i ) {
            	
                bin_rloc16.insert( 0, "0" );
            }
        }

        if( bin_rloc16.substring( 6, bin_rloc16.length() ).equals( "0000000000" ) ) {
        	
        	this.connectedParentId = -1;
            this.connectedId = Integer.parseInt( bin_rloc16.substring( 0, 6 ), 2 );
        }
        else {
        	
            // Bit 6 is skipped, so only the low 9 bits form the child id.
            this.connectedId = Integer.parseInt( bin_rloc16.substring( 7, bin_rloc16.length() ), 2 );
            this.connectedParentId = Integer.parseInt( bin_rloc16.substring( 0, 6 ), 2 );
        }
        
    }


    public void ipAddr( String rep ) { //mesh prefix is the address up to the fourth ':'
    	
        int i = 0, k = 0;

        // The loop leaves i one past the fourth ':', and i - 1 drops that colon: "a:b:c:d:e" gives
        // "a:b:c:d". With fewer colons the last character is lost, and an empty string throws.
        for( ;k < 4 && i < rep.length(); i++) {
        	
            if( rep.charAt(i) == ':' ) {
            	
                ++k;
            }
        }
        
        this.meshPrefix =  rep.substring( 0, i - 1 );
    }
    
    public void childrenSetting( String rep, int router_n ) {
		// router_n is the index in the router list of the router currently considered
        
    	int nb_child = Integer.parseInt( rep.substring( 0, 2 ), 16 ) / 3;
        //the first two characters give the byte length of the child entries, 3 bytes per child
        for( int i = 0; i < nb_child ; ++i ) {

            // Each entry is 6 hex digits after the 2-digit length, and only its first 4 are read:
            // "030405ff" gives one child with id 5 (0x405 & 0x1FF).
            int child_entry = Integer.parseInt( rep.substring( 6 * i + 2, 6 * i + 6 ), 16 );
            int child_id = child_entry & Integer.parseInt( "111111111", 2 ); //bitwise AND on the 9 child id bits

            // router_n must index a router loaded by rList. The router ignores a repeated child
            // id.
            this.routerList.get( router_n ).setChildList( new Child( child_id, this.routerList.get( router_n ) ) ); //add a child to the router
        }
    }

    public void leaderSetting( String rep ) {

        // Only the first router with this id becomes leader; if none matches, roles stay
        // unchanged.
        int leader_id = Integer.parseInt( rep, 16 );

        for( int i = 0; i < this.routerList.size(); ++i ) {
        	
            if( this.routerList.get(i).getID() == leader_id ) {
            	
                this.routerList.get(i).UpgradeToLeader();
                break;
            }
        }
    }

    public void linkSetting( String rep, int router_n ) {
        //router_n is the index of the router in the router list for which we want to get linking information
    	
        String router_ids = rep.substring( 0,16 );

        ArrayList<Integer> id_list = new ArrayList<>();
        int indice_id = 0;
        
        for( int i = 0; i < 16; ++i ) {
        	
            int p = Integer.parseInt( router_ids.substring( i,i+1 ), 16 );
            StringBuilder p_bin = new StringBuilder();
            p_bin.append( Integer.toBinaryString(p) );
            
            final int nb_zeros = 4 - p_bin.length();
            for( int j = 0; j < nb_zeros; ++j ) {

                p_bin.insert( 0, "0" );
            }

            for( int k = 0; k < p_bin.length(); k++ ) {

                if( p_bin.charAt(k) == '1' ) {
                	
                    id_list.add( indice_id );
                }
                ++indice_id;
            }
        }
		
		// One 2-digit entry follows per id in id_list, in the same order, and only the first digit
		// is decoded. More entries than ids throws.
		String router_links =rep.substring( 16 );

        ArrayList<Integer> id_Rlist = new ArrayList<>(); //list to regroup the ids of the routers in the router list

        for( Router r : this.routerList) { //loop to fill id_Rlist

            id_Rlist.add( r.getID() );
        }

        int num_link = 0;
        for( int j = 0; j < router_links.length(); j += 2 )
        {
            // A zero digit is skipped, but num_link still advances below, keeping later entries
            // aligned with id_list.
            if( router_links.charAt( j ) != '0' ) {

                int q = Integer.parseInt( router_links.substring( j, j + 1 ), 16 );
                
                StringBuilder q_bin = new StringBuilder();
                q_bin.append( Integer.toBinaryString( q ) );
                
                final int nb_zeros = 4 - q_bin.length();
                
                for( int l = 0; l < nb_zeros; ++l ) {

                    q_bin.insert(0, "0");
                }

                for( int n = 0; n < routerList.size(); ++n ) {

                    if( routerList.get(n).getID() == id_list.get(num_link)) {

                        // The high 2 bits are outgoing quality and the low 2 incoming: 'b' (1011)
                        // gives 2 and 3.
                        String o_quality = q_bin.substring( 0, 2 );
                        String i_quality = q_bin.substring( 2, 4 );

                        // The Link constructor adds itself to the source router. Links form only
                        // to ids already loaded by rList.
                        Link l = new Link( routerList.get( router_n ), routerList.get( n ).getID(), routerList.get( n ) );
                        l.setQuality(Integer.parseInt( o_quality, 2 ), Integer.parseInt( i_quality, 2 ) );

                    }
                }
            }
            ++num_link;
		}

    }
    
    public List<Router> getRouterList() {
    	
    	return this.routerList;
    }
    
    public String getMeshPrefix() {
    	
    	return this.meshPrefix;
    }
    
    public int getConnectedId() {
    	
    	return this.connectedId;
    }
    
    public int getConnectedParentId() {
    	
    	return this.connectedParentId;
    }
}
