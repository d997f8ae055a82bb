/*
 * Builds an in-memory attribute table for a device from hex strings. Services are added first,
 * then characteristics, then descriptors, and each is attached to its parent by handle range.
 * Because characteristics and descriptors are placed by searching the services already held, the
 * calls must run in that order. The transient handle set is shared: it records placed descriptor
 * handles so repeats are skipped, and listHandleInProfile adds service and characteristic handles
 * to it. The lookup methods then search the tree case-insensitively, and Gson converts the whole
 * profile to and from JSON.
 */
package com.st.mtt.bleservices;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GATTProfile implements Serializable {
	
	private static final Logger LOGGER = LogManager.getLogger(GATTProfile.class.getName());

	/**
	 * Counts every parsed entry, including characteristics that matched no service; both counters
	 * are cumulative until cleanProfile.
	 */
	private int numberOfServices;
	private int numberOfCharacteristics;
	private final LinkedList<GATTServices> servicesList;
	
	private static final String INVALID_PARAMETER="INVALID_PARAMETER";

	/**
	 * Transient, so Gson leaves it out of JSON output.
	 */
	private final transient TreeSet<Integer> deviceHandleList = new TreeSet<>();

	public GATTProfile() {
		numberOfServices = 0;
		numberOfCharacteristics=0;
		servicesList = new LinkedList<>();
	}

	/**
	 * Uses Gson's default settings, the same as getSerialized, so the output of getSerialized can
	 * be read back here.
	 */
	public static GATTProfile buildFromJson(String jsonString) {
        Gson gson = new GsonBuilder().create();
		return gson.fromJson(jsonString, GATTProfile.class);
    }
    

	/**
	 * Resets the counters and empties both the tree and the handle set, so descriptors skipped
	 * earlier can be added again.
	 */
	public void cleanProfile()
	{
		numberOfServices=0;
		numberOfCharacteristics=0;
		servicesList.clear();
		deviceHandleList.clear();
	}

	/**
	 * attributList starts with two prefix characters, and sizeOfAttribute is in bytes, or two hex
	 * characters each. A trailing partial entry is dropped by the integer division; the method
	 * returns the running total.
	 */
	public int addService(String attributList, int sizeOfAttribute,	int sizeOfList) {

		final int sizeOfAttributeHEX=sizeOfAttribute*2;
		
		int nServicesToBeAdded = sizeOfList / sizeOfAttribute;
		//Note that they are added in reverse order so the order has to be reverted
		while (nServicesToBeAdded > 0) {
			GATTServices newService = new GATTServices();
			// Example: sizeOfAttribute 6 and sizeOfList 12 give two entries; the first pass takes
			// characters 14 to 26, and the second takes 2 to 14.
			newService.setAttribute(attributList.substring(2+sizeOfAttributeHEX * (nServicesToBeAdded - 1),2+sizeOfAttributeHEX * nServicesToBeAdded));
			servicesList.push(newService);
			numberOfServices++;
			LOGGER.info("Attribute value found: "
					+ attributList.substring(2+sizeOfAttributeHEX * (nServicesToBeAdded - 1),2+
							sizeOfAttributeHEX * nServicesToBeAdded));
			nServicesToBeAdded--;
		}
		
		return numberOfServices;
	}

	public int addCharacteristic(String attributList, int sizeOfAttribute,	int sizeOfList) {

		final int sizeOfAttributeHEX=sizeOfAttribute*2;
		
		int nCharacteristicsToBeAdded = sizeOfList / sizeOfAttribute;
		while (nCharacteristicsToBeAdded > 0) {
			GATTCharacteristics newCharacteristics = new GATTCharacteristics();
			newCharacteristics.setAttribute(
					attributList.substring(2+sizeOfAttributeHEX * (nCharacteristicsToBeAdded - 1),
							2+sizeOfAttributeHEX * nCharacteristicsToBeAdded));
			// Counted below even if no service range holds the handle, in which case the
			// characteristic is attached nowhere.
			pushCharacteristics(newCharacteristics);
			numberOfCharacteristics++;
			LOGGER.info("Attribute value found: "
					+ attributList.substring(2+sizeOfAttributeHEX * (nCharacteristicsToBeAdded - 1),2+
							sizeOfAttributeHEX * nCharacteristicsToBeAdded));
			nCharacteristicsToBeAdded--;
		}
		return numberOfCharacteristics;
	}

	public void addDescriptors(String attributList, String format) {

		// Format "0x02" means 36 hex characters per element, and any other value means 8. Example:
		// "0x" followed by 16 characters in format "0x01" gives (18-2)/8 = 2 elements, at 2 to 10
		// and 10 to 18.
		final int elementLength= ("0x02".equalsIgnoreCase(format))?36:8;
		int numberOfElement = (attributList.length()-2) / elementLength;

		for (int i=0;i<numberOfElement;i++){
			addDescriptor(attributList.substring(i*elementLength+2, (i+1)*elementLength+2), format);
		}

	}

	public int getNumberOfServices()
	{
		return numberOfServices;
	}


	/**
	 * Adds the characteristic to every service whose start-to-end range contains its declaration
	 * handle, not just the first one.
	 */
	private void pushCharacteristics(GATTCharacteristics newCharacteristics) {

		for (GATTServices service : servicesList) {
			int startHandle=Integer.parseInt(service.getAttributeHandle(), 16);
			int endHandle=Integer.parseInt(service.getEndGroupHandle(), 16);
			int handleOfChar =  Integer.parseInt(newCharacteristics.getCharHandle(), 16 );
			if (startHandle <= handleOfChar && endHandle >= handleOfChar){
				service.addCharacteristic(newCharacteristics);
			}
		}

	}


	public void addDescriptor(String handleUUIDPair, String formatUUID) {

		String handle ;
		// The handle is read from the tail of the pair, from character 32 in format "0x02" or from
		// character 4 otherwise, and parsed as hex.
		if ("0x02".equalsIgnoreCase(formatUUID)){
			handle= handleUUIDPair.substring(32);
		}else{
			handle= handleUUIDPair.substring(4);
		}

		// Handles already in the set, whether placed descriptors or entries added by
		// listHandleInProfile, are skipped.
		if (!deviceHandleList.contains(Integer.parseInt(handle, 16))) {
			GATTDescriptor newDescriptor = new GATTDescriptor();
			newDescriptor.setHandleUUIDPair(handleUUIDPair,formatUUID);
			pushDescriptor(newDescriptor);
			LOGGER.info("Description value found: "+ newDescriptor.getDescriptorValue());
		}
	}


	/**
	 * Finds the first service that encloses the handle. Within it, the descriptor goes to the
	 * characteristic with the largest value handle below the descriptor handle. Example: service
	 * 0x0010 to 0x0020 with value handles 0x0012 and 0x0015, and descriptor 0x0016, picks 0x0015.
	 */
	private void pushDescriptor(GATTDescriptor newDescriptor) {

		GATTServices service=null;

		int handleOfDescriptor = Integer.parseInt(newDescriptor.getDescriptorHandle(), 16);
		int svcStartHandle=0;
		int svcEndHandle=0;
		GATTCharacteristics foundCharac = null;
		
		for (GATTServices svc : servicesList) {
			svcStartHandle=Integer.parseInt(svc.getAttributeHandle(), 16);
			svcEndHandle=Integer.parseInt(svc.getEndGroupHandle(), 16);
			if (svcStartHandle <= handleOfDescriptor && svcEndHandle >= handleOfDescriptor){
				service = svc;
				break;
			}
		}

		//Search a characteristic
		if (service !=null){
			// After the break, svcStartHandle still holds the matched service's start, so value
			// handles at or below it are ignored.
			int lastHandle = svcStartHandle; 
			for (GATTCharacteristics charac : service.getCharacteristicsList()) {
				
				int characValueHandle=Integer.parseInt(charac.getCharValueHandle(), 16);
				if (characValueHandle < handleOfDescriptor && characValueHandle > lastHandle){
					lastHandle = characValueHandle;
					foundCharac = charac;
				}
			}

		}

		// An unplaced descriptor is neither stored nor recorded, so a later call with the same
		// handle tries again.
		if (foundCharac != null){
			foundCharac.addDescriptor(newDescriptor);
			deviceHandleList.add(handleOfDescriptor);
		}



	}



	public boolean isMyService(String myService) {
		
		for(GATTServices service: servicesList)
		{
			if(myService.equalsIgnoreCase(service.getName() ))
			{
				return true;
			}
		}
		
		return false;
	}
	
	public boolean isMyServiceUUID(String myServiceUUID) {
		
		for(GATTServices service: servicesList)
		{
			if(myServiceUUID.equalsIgnoreCase(service.getUUID() ))
			{
				return true;
			}
		}
		
		return false;
	}
	
	public boolean isMyCharacteristic(String myCharacteristic) {
		
		for(GATTServices service: servicesList)
		{
			for(GATTCharacteristics characteristic: service.getCharacteristicsList() )
			{
				if(myCharacteristic.equalsIgnoreCase(characteristic.getNameOfCharacteristics() ))
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	public boolean isMyCharacteristicUUID(String myCharacteristicUUID) {
		
		for(GATTServices service: servicesList)
		{
			for(GATTCharacteristics characteristic: service.getCharacteristicsList() )
			{
				if(myCharacteristicUUID.equalsIgnoreCase(characteristic.getUuidOfCharacteristics() ))
				{
					return true;
				}
			}
		}
		
		return false;
	}

	
	/**
	 * This and the next lookup return the first characteristic whose UUID matches, or an empty
	 * string if none does.
	 */
	public String getMyCharacteristicHandle(String myCharacteristicUUID) {
		
		for(GATTServices service: servicesList)
		{
			for(GATTCharacteristics characteristic: service.getCharacteristicsList() )
			{
				if(myCharacteristicUUID.equalsIgnoreCase(characteristic.getUuidOfCharacteristics() ))
				{
					return characteristic.getCharHandle();
				}
			}
		}
		
		return "";
	}
	

	public String getMyCharacteristicValueHandle(String myCharacteristicUUID) {
		
		for(GATTServices service: servicesList)
		{
			for(GATTCharacteristics characteristic: service.getCharacteristicsList() )
			{
				if(myCharacteristicUUID.equalsIgnoreCase(characteristic.getUuidOfCharacteristics() ))
				{
					return characteristic.getCharValueHandle();
				}
			}
		}
		
		return "";
	}

	/**
	 * Returns the handle of the first descriptor with code 2902, the Client Characteristic
	 * Configuration, among characteristics matching the UUID. If there is none, it returns "0".
	 */
	public String getMyCharacteristicCCCDHandle(String myCharacteristicUUID) {
		
		for(GATTServices service: servicesList)
		{
			for(GATTCharacteristics characteristic: service.getCharacteristicsList() )
			{
				if(myCharacteristicUUID.equalsIgnoreCase(characteristic.getUuidOfCharacteristics() ))
				{
					for(GATTDescriptor descriptor:characteristic.getDescriptorsList())
					{
						if(descriptor.getDescriptorCode().equals("2902"))
						{
							return descriptor.getDescriptorHandle();
						}
					}
				}
			}
		}
		
		return "0";
	}
	
	
	
	
	/**
	 * The compact form, with no whitespace.
	 */
	public String getSerialized(){
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        return gson.toJson(this);
    }

    public String getPrettySerialized(){
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.setPrettyPrinting().create();
        return gson.toJson(this);
    }

    /**
     * Adds each service's start handle and each characteristic's declaration and value handles to
     * the shared set. It then returns that live sorted set, so later addDescriptor calls skip
     * these handles too.
     */
    public SortedSet<Integer> listHandleInProfile() {
    	int lastHandle = 0;
		for (GATTServices service : servicesList) {
			deviceHandleList.add(Integer.parseInt(service.getAttributeHandle(), 16));
			int endGroupHandle=Integer.parseInt(service.getEndGroupHandle(), 16);
			if (endGroupHandle>lastHandle) 
			{
				lastHandle= endGroupHandle;
			}
			for (GATTCharacteristics characteristic : service.getCharacteristicsList()) {
				deviceHandleList.add(Integer.parseInt(characteristic.getCharHandle(),16));
				deviceHandleList.add(Integer.parseInt(characteristic.getCharValueHandle(),16));
			}
		}

		return deviceHandleList;

	}

	/**
	 * Returns the internal list itself, not a copy.
	 */
	public List<GATTServices> getServices() {
		return servicesList;
	}
}
