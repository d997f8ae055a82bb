/*
 * Declares, through JNA, the functions of the native library and mirrors the C structures they
 * use, so JNA can lay out each structure by its declared field order. Structures built from a
 * Pointer copy the native memory into their fields in the constructor, except externalStorageInfo,
 * which leaves that read to the caller. Nested data is reached through raw Pointer fields, which
 * callers wrap in the matching structure themselves.
 */
package com.st.api;

import com.sun.jna.Library;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.PointerByReference;

/**
 * JNA interface of the native programming engine (library "programmer", found through
 * jna.library.path) and the C structures it hands back.
 */
public interface IProgrammer extends Library {

	/**
	 * JNA passes the reference as a pointer to a pointer, so the native code can set it to memory
	 * of its own.
	 */
	int getExternalLoaders(String path, PointerByReference externalStorageInfo);

	/**
	 * A Structure return type makes JNA treat the native result as a pointer to that structure and
	 * read its fields; a null native pointer gives null.
	 */
	externalLoader setExternalLoaderPath(String path);

	void removeExternalLoader(String path);

	String getExternalFlashType();

	int fillMemory(String startAddress, String size, String pattern, String format);

	/**
	 * JNA copies the byte array into native memory for the call and copies it back afterwards, so
	 * the array must hold at least size bytes.
	 */
	int readMemory(int address, byte[] data, int size);

	peripheral_C InitOptionBytesInterface();

	int WriteOptionBytes(String command);

	/**
	 * The field order must match the C declaration, since JNA computes each offset from it.
	 */
	@Structure.FieldOrder({ "filePath", "deviceName", "deviceType", "deviceStartAddress", "deviceSize", "pageSize" })
	class externalLoader extends Structure {
		// Fixed-size arrays become inline char arrays; changing 260 or 100 shifts the offset of
		// every later field.
		public byte[] filePath = new byte[260];
		public byte[] deviceName = new byte[100];
		public int deviceType;
		public int deviceStartAddress;
		public int deviceSize;
		public int pageSize;

		public externalLoader() {
		}

		// Binds to existing native memory, then read() copies it into the Java fields.
		public externalLoader(Pointer p) {
			super(p);
			read();
		}

		// Marks a field of this type as a pointer instead of an inline copy.
		public static class ByReference extends externalLoader implements Structure.ByReference {
		}
	}

	@Structure.FieldOrder({ "externalLoader", "externalLoaderNbr" })
	class externalStorageInfo extends Structure {
		// Declared by reference, so JNA reads only the first loader the native pointer names.
		public externalLoader.ByReference externalLoader;
		public int externalLoaderNbr;

		public externalStorageInfo() {
		}

		// Does not call read(), so every field keeps its default until the caller reads.
		public externalStorageInfo(Pointer p) {
			super(p);
		}
	}

	@Structure.FieldOrder({ "name", "description", "banks" })
	class peripheral_C extends Structure {
		public byte[] name = new byte[100];
		public byte[] description = new byte[256];
		// Left as a raw pointer; JNA does not follow it.
		public Pointer banks;

		public peripheral_C() {
		}

		public peripheral_C(Pointer p) {
			super(p);
			read();
		}
	}

	@Structure.FieldOrder({ "access", "categories" })
	class bank_C extends Structure {
		public int access;
		public Pointer categories;

		public bank_C(Pointer p) {
			super(p);
			read();
		}
	}

	@Structure.FieldOrder({ "name", "bits" })
	class category_C extends Structure {
		public byte[] name = new byte[100];
		public Pointer bits;

		public category_C(Pointer p) {
			super(p);
			read();
		}
	}

	@Structure.FieldOrder({ "name", "description", "bitWidth", "bitOffset", "bitValue", "access", "valuesNbr", "values",
			"equation" })
	class bit_C extends Structure {
		public byte[] name = new byte[100];
		public byte[] description = new byte[256];
		public int bitWidth;
		public int bitOffset;
		public int bitValue;
		public int access;
		public int valuesNbr;
		public Pointer values;
		// A null native pointer leaves this field null.
		public bitCoefficient_C.ByReference equation;

		public bit_C(Pointer p) {
			super(p);
			read();
		}
	}

	@Structure.FieldOrder({ "value", "description" })
	class bitValue_C extends Structure {
		public int value;
		public byte[] description = new byte[100];

		public bitValue_C(Pointer p) {
			super(p);
			read();
		}
	}

	@Structure.FieldOrder({ "multiplier", "offset" })
	class bitCoefficient_C extends Structure {
		public int multiplier;
		public int offset;

		public static class ByReference extends bitCoefficient_C implements Structure.ByReference {
		}
	}
}
