/*
 * Converts the programmer's native option-byte description into Java objects and passes changes
 * back. initOptionBytes walks the native tree of banks, categories, bits and bit values through
 * JNA pointer arrays. It keeps only banks and bits whose access code equals the ordinal of
 * R_ACCESS or RW_ACCESS, then builds a Peripheral from them. updateOptionBytes copies bit values
 * between two such trees, and writeOptionBytes sends a command string to the same shared
 * Programmer instance.
 */
package com.st.ob;

import com.st.api.IProgrammer;
import com.st.api.Programmer;
import com.sun.jna.Pointer;

import java.util.ArrayList;

public class OptionBytesAdapter {
	private static Programmer prg = Programmer.getInstance();
	
	public static Peripheral initOptionBytes(){
		IProgrammer.peripheral_C optionBytes = prg.InitOptionBytesInterface();
		// A null interface is returned to the caller as null rather than as an empty Peripheral.
		if(optionBytes == null) return null;
		Pointer[] banksP = optionBytes.banks.getPointerArray(0);
		IProgrammer.bank_C[] banks = new IProgrammer.bank_C[banksP.length];
		ArrayList<Bank> aBanks = new ArrayList<Bank>();
		for(int i=0; i<banksP.length; i++){
			banks[i] = new IProgrammer.bank_C(banksP[i]);
			// Banks with W_ACCESS or RWE_ACCESS are dropped, so bank positions in the result can
			// differ from the native ones.
			if ((banks[i].access == Bit.ACCESS_TYPE.R_ACCESS.ordinal()) || (banks[i].access == Bit.ACCESS_TYPE.RW_ACCESS.ordinal())) {
				Pointer[] categoriesP = banks[i].categories.getPointerArray(0);
				IProgrammer.category_C[] categories = new IProgrammer.category_C[categoriesP.length];
				ArrayList<Category> aCategories = new ArrayList<Category>();
				for(int j=0; j<categoriesP.length; j++){
					categories[j] = new IProgrammer.category_C(categoriesP[j]);
					Pointer[] bitsP = categories[j].bits.getPointerArray(0);
					IProgrammer.bit_C[] bits = new IProgrammer.bit_C[bitsP.length];
					ArrayList<Bit> aBits = new ArrayList<Bit>();
					for(int l=0; l<bitsP.length; l++){
						bits[l] = new IProgrammer.bit_C(bitsP[l]);
						if ((bits[l].access == Bit.ACCESS_TYPE.R_ACCESS.ordinal()) || (bits[l].access == Bit.ACCESS_TYPE.RW_ACCESS.ordinal())) {
							ArrayList<BitValue> aBitValues = new ArrayList<BitValue>();
							BitCoefficient coefficient = null;
							// A bit with listed values never reads its equation, so its
							// coefficient stays null. aBitValues is always non-null, which the Bit
							// constructor's isEmpty check requires.
							if(bits[l].valuesNbr != 0){
								Pointer[] valuesP = bits[l].values.getPointerArray(0);
								IProgrammer.bitValue_C[] values = new IProgrammer.bitValue_C[valuesP.length];
								for(int m=0; m<valuesP.length; m++){
									values[m] = new IProgrammer.bitValue_C(valuesP[m]);
									BitValue value = new BitValue(values[m].value, values[m].description);
									aBitValues.add(value);
								}
							}
							else if(bits[l].equation != null) {
								coefficient = new BitCoefficient(bits[l].equation.multiplier, bits[l].equation.offset);
							}
							Bit bit = new Bit(bits[l].name, bits[l].description, bits[l].bitWidth, aBitValues, coefficient, bits[l].bitValue, bits[l].bitOffset, bits[l].access);
							aBits.add(bit);
						}
					}
					Category category = new Category(categories[j].name, aBits);
					aCategories.add(category);
				}
				Bank bank = new Bank(aCategories);
				aBanks.add(bank);
			}
		}
		return new Peripheral(optionBytes.name, optionBytes.description, aBanks);
	}
	
	public static void updateOptionBytes(Peripheral newPeriph, Peripheral periphToUpdate){
		// Loop bounds come from newPeriph while periphToUpdate is indexed at the same positions.
		// Both trees must therefore have the same shape; a position missing in periphToUpdate
		// throws IndexOutOfBoundsException.
		for(int i=0; i<newPeriph.getBanks().size(); i++)
			for(int j=0; j<newPeriph.getBanks().get(i).getCategories().size(); j++)
				for(int k=0; k<newPeriph.getBanks().get(i).getCategories().get(j).getBits().size(); k++)
					periphToUpdate.getBanks().get(i).getCategories().get(j).getBits().get(k).setBitValue(newPeriph.getBanks().get(i).getCategories().get(j).getBits().get(k).getBitValue());
	}
	
	public static int writeOptionBytes(String command){
		return prg.WriteOptionBytes(command);
	}
}
