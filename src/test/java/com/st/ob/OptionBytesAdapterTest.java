/*
 * Checks that OptionBytesAdapter builds an option-byte peripheral without its unreadable entries,
 * that each Bit picks a display kind from its width, listed values and equation, and that written
 * name=value pairs come back through a fresh read merged into the shown peripheral. The tests
 * reach categories and bits by position, so they rely on the fixed order the adapter produces:
 * category 0 starts with RDP, 2 is the user configuration, 3 starts with the write-protection
 * start and 4 holds a plain text field.
 */
package com.st.ob;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class OptionBytesAdapterTest {

	/**
	 * Gathers the bit names of one category in their order, so a whole category can be compared
	 * against one list.
	 */
	static List<String> names(Category category) {
		List<String> names = new ArrayList<String>();
		for (Bit bit : category.getBits()) {
			names.add(bit.getName());
		}
		return names;
	}

	@Test
	void keepsOnlyReadableBanksAndBitsWithTheirDisplayKinds() {
		Peripheral periph = OptionBytesAdapter.initOptionBytes();
		// The write-only bank and the write-only OB_LAUNCH bit are left out; the read-only nBOOT1 stays.
		assertEquals(1, periph.getBanks().size());
		List<Category> categories = periph.getBanks().get(0).getCategories();
		assertEquals(5, categories.size());
		assertEquals("User Configuration", categories.get(2).getName());
		assertEquals(List.of("nRST_STOP", "nBOOT0", "nBOOT1"), names(categories.get(2)));

		// RDP has three listed values, which gives a combo box; value 1 is level 1 read
		// protection.
		Bit rdp = categories.get(0).getBits().get(0);
		assertEquals(Bit.DisplayNode.COMBOBOX, rdp.getDisplay());
		assertEquals(3, rdp.getValues().size());
		assertEquals("Level 1, read protection", rdp.getValues().get(1).getDescription());
		// This bit has an equation with multiplier 0x800 and no listed values, so it shows as text
		// fields.
		Bit wrpStart = categories.get(3).getBits().get(0);
		assertEquals(Bit.DisplayNode.TEXTFIELDS, wrpStart.getDisplay());
		assertEquals(0x800, wrpStart.getEquation().getMultiplier());
		assertEquals(Bit.DisplayNode.TEXTFIELD, categories.get(4).getBits().get(0).getDisplay());
		assertEquals(Bit.DisplayNode.CHECKBOX, categories.get(2).getBits().get(1).getDisplay());
		// getBitAccess returns an int, so it is compared with the ordinal of R_ACCESS rather than
		// the enum itself.
		assertEquals(Bit.ACCESS_TYPE.R_ACCESS.ordinal(), categories.get(2).getBits().get(2).getBitAccess());
	}

	@Test
	void writesNameValuePairsAndMergesTheNewValues() {
		Peripheral shown = OptionBytesAdapter.initOptionBytes();
		// The call returns 1 for this space-separated pair string and 0 for a string naming an
		// unknown bit, as the last assertion shows.
		assertEquals(1, OptionBytesAdapter.writeOptionBytes("RDP=0xBB nRST_STOP=0"));
		// The written values reach shown only by merging a fresh initOptionBytes read into it;
		// shown is not read again itself.
		OptionBytesAdapter.updateOptionBytes(OptionBytesAdapter.initOptionBytes(), shown);
		List<Category> categories = shown.getBanks().get(0).getCategories();
		assertEquals(0xBB, categories.get(0).getBits().get(0).getBitValue());
		assertEquals(0, categories.get(2).getBits().get(0).getBitValue());
		assertEquals(0, OptionBytesAdapter.writeOptionBytes("UNKNOWN=1"));
	}

	@Test
	void bitDisplayKindFollowsWidthValuesAndEquation() {
		byte[] name = "B".getBytes();
		ArrayList<BitValue> none = new ArrayList<BitValue>();
		ArrayList<BitValue> listed = new ArrayList<BitValue>(List.of(new BitValue(1, "one".getBytes())));
		BitCoefficient equation = new BitCoefficient(2, 0);
		// Width and listed values decide here: width 1 with values gives a checkbox, width 2 with
		// the same values a combo box.
		assertEquals(Bit.DisplayNode.CHECKBOX, new Bit(name, name, 1, listed, equation, 0, 0, 2).getDisplay());
		assertEquals(Bit.DisplayNode.COMBOBOX, new Bit(name, name, 2, listed, equation, 0, 0, 2).getDisplay());
		Bit withEquation = new Bit(name, name, 4, none, equation, 0, 0, 2);
		assertEquals(Bit.DisplayNode.TEXTFIELDS, withEquation.getDisplay());
		assertEquals(equation, withEquation.getEquation());
		// A multiplier of 0 drops the equation, so getEquation is null and the bit falls back to
		// one text field; the coefficient (1, -1) and a null equation also give a text field.
		Bit zeroMultiplier = new Bit(name, name, 4, none, new BitCoefficient(0, 0), 0, 0, 2);
		assertEquals(Bit.DisplayNode.TEXTFIELD, zeroMultiplier.getDisplay());
		assertNull(zeroMultiplier.getEquation());
		assertEquals(Bit.DisplayNode.TEXTFIELD, new Bit(name, name, 4, none, new BitCoefficient(1, -1), 0, 0, 2).getDisplay());
		assertEquals(Bit.DisplayNode.TEXTFIELD, new Bit(name, name, 4, none, null, 0, 0, 2).getDisplay());
	}
}
