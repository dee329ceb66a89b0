/*
 * Translates key codes to (type, index) slots and back, using two lookup tables and a fixed
 * code-to-code remapping. remapKeyCode is a plain switch, and buildSecondaryTable feeds its
 * outputs for 300..427 into the secondary table; both tables then get the same common entries.
 * Each table is built on the first call that needs it and is shared through static fields
 * afterwards. A lookup that misses falls back to the 10000..10099 rule (type 6, index key - 10000)
 * or else returns 0xFF. A reverse search falls back to 10000 + index for type 6 or else returns
 * -999.
 */
package com.melvivan.utman.hjdevice;

import android.util.SparseArray;

import keymap.KeySlot;

public
class KeyMapper
{
	// Lookup tables, built lazily on first use.
	private static SparseArray<KeySlot> primaryTable;
	private static SparseArray<KeySlot> secondaryTable;
	
	public static
	int getSecondaryType(int key)
	{
		ensureSecondaryTable();

		KeySlot entry = secondaryTable.get(key);
		// Table entries win over the range rule: 10020 is stored as type 7, so it returns 7, not
		// 6.
		if(entry != null) return entry.type;
	
		// Codes 10000..10099 map directly to type 6
		if(key >= 10000 && key < 10100) return 6;
		
		return 0xFF;
	}

	public static
	int getSecondaryIndex(int key)
	{
		ensureSecondaryTable();

		KeySlot entry = secondaryTable.get(key);
		// For 10020 this returns the stored 0, not 20. For 107 the loop entry gives 4, because
		// remapKeyCode(304) is 107.
		if(entry != null) return entry.index;

		// Codes 10000..10099 map directly to index (key - 10000)
		if(key >= 10000 && key < 10100) return key - 10000;

		return 0xFF;
	}

	public static
	int getPrimaryType(int key)
	{
		ensurePrimaryTable();
		
		KeySlot entry = primaryTable.get(key);
		// 107 is a primary entry (1, 32), so this returns 1, while the secondary table gives 107
		// type 0.
		if(entry != null) return entry.type;
		
		// Codes 10000..10099 map directly to type 6
		if(key >= 10000 && key < 10100) return 6;

		return 0xFF;
	}
	
	private static
	void ensurePrimaryTable()
	{
		// Nothing rebuilds or clears the table once it is set, so later calls reuse it.
		if(primaryTable == null) primaryTable = buildPrimaryTable();
	}
	
	private static
	void ensureSecondaryTable()
	{
		if(secondaryTable == null) secondaryTable = buildSecondaryTable();
	}
	
	public static
	int getPrimaryIndex(int key)
	{
		ensurePrimaryTable();
		
		KeySlot entry = primaryTable.get(key);
		if(entry != null) return entry.index;

		// Codes 10000..10099 map directly to index (key - 10000)
		if(key >= 10000 && key < 10100) return key - 10000;

		return 0xFF;
	}
	
	private static
	SparseArray<KeySlot> buildPrimaryTable()
	{
		// 29 is a capacity hint: 28 slot entries plus the -999 marker, before addCommonEntries
		// adds eleven more.
		SparseArray<KeySlot> table = new SparseArray<>(29);

		// Every index is a single bit. Types 0, 1 and 2 each use all eight bits 1..128, and type 3
		// uses only 1..8. These 28 keys are exactly remapKeyCode's outputs for 650..677.
		table.append(78, new KeySlot(0, 1));
		table.append(79, new KeySlot(0, 2));
		table.append(80, new KeySlot(0, 4));
		table.append(81, new KeySlot(0, 8));
		table.append(82, new KeySlot(0, 16));
		table.append(83, new KeySlot(0, 32));
		table.append(92, new KeySlot(1, 8));
		table.append(93, new KeySlot(1, 4));
		table.append(94, new KeySlot(1, 2));
		table.append(95, new KeySlot(1, 1));
		table.append(96, new KeySlot(0, 128));
		table.append(97, new KeySlot(0, 64));
		table.append(106, new KeySlot(1, 16));
		table.append(107, new KeySlot(1, 32));
		table.append(108, new KeySlot(1, 64));
		table.append(109, new KeySlot(1, 128));
		table.append(110, new KeySlot(2, 1));
		table.append(111, new KeySlot(2, 2));
		table.append(119, new KeySlot(2, 128));
		table.append(120, new KeySlot(2, 64));
		table.append(121, new KeySlot(2, 32));
		table.append(122, new KeySlot(2, 16));
		table.append(123, new KeySlot(2, 8));
		table.append(124, new KeySlot(2, 4));
		table.append(131, new KeySlot(3, 1));
		table.append(132, new KeySlot(3, 2));
		table.append(133, new KeySlot(3, 4));
		table.append(134, new KeySlot(3, 8));
		
		// Marker for invalid codes
		table.append(-999, new KeySlot(0xFF, 0xFF));
		
		// -999 is smaller than the keys already added, so append falls back to a sorted insert.
		// That also makes the marker the first entry findPrimaryKey scans.
		addCommonEntries(table);
		
		return table;
	}
	
	private static
	SparseArray<KeySlot> buildSecondaryTable()
	{
		SparseArray<KeySlot> table = new SparseArray<>(120);

		// These keys are remapKeyCode's outputs for 290..297 in order, each given one bit of type
		// 1, from 131 → 1 up to 136 → 128.
		table.append(131, new KeySlot(1, 1));
		table.append(119, new KeySlot(1, 2));
		table.append(133, new KeySlot(1, 4));
		table.append(132, new KeySlot(1, 8));
		table.append(138, new KeySlot(1, 16));
		table.append(130, new KeySlot(1, 32));
		table.append(135, new KeySlot(1, 64));
		table.append(136, new KeySlot(1, 128));

		// Remapped codes 300..427 take type 0 with their offset as index
		for(int key = 0; key < 128; ++key)
		{
			// Offsets whose remap is -999, such as 0..3, are skipped; offset 4 remaps to 107 and
			// becomes KeySlot(0, 4).
			int sk = KeyMapper.remapKeyCode(key + 300);
			
			if(sk != -999)
			{
				 table.append(sk, new KeySlot(0, key));
			}
		}
		
		// Added after the loop, so these entries replace any loop entry with the same key.
		addCommonEntries(table);
		
		return table;
	}
	
	private static
	void addCommonEntries(SparseArray<KeySlot> table)
	{
		// The eight codes that isFunctionKey accepts, apart from 28 and 29, each get one bit of
		// type 4, from 0x01 to 0x80.
		table.append(25, new KeySlot(4, 0x01));
		table.append(26, new KeySlot(4, 0x02));
		table.append(27, new KeySlot(4, 0x04));
		
		table.append(34, new KeySlot(4, 0x08));
		table.append(35, new KeySlot(4, 0x10));
		table.append(36, new KeySlot(4, 0x20));
		table.append(37, new KeySlot(4, 0x40));
		table.append(38, new KeySlot(4, 0x80));
		
		// 28 and 29, the codes that isSpecialKey accepts, get type 5 with indices 1 and 255.
		table.append(28, new KeySlot(5, 1));
		table.append(29, new KeySlot(5, 255));
		
		// Lies inside the 10000..10099 range but overrides it: type 7, index 0 instead of type 6,
		// index 20.
		table.append(10020, new KeySlot(7, 0));
	}
	
	public static
	int findPrimaryKey(int type, int index)
	{
		ensurePrimaryTable();
		
		// SparseArray keeps its keys sorted, so this linear scan returns the smallest key whose
		// slot matches.
		for(int i = 0; i < primaryTable.size(); ++i)
		{
			if(primaryTable.valueAt(i).matches(type, index)) return primaryTable.keyAt(i);
		}

		// Type 6 maps back to codes starting at 10000
		if(type == 6) return index + 10000;
		
		return -999;
	}
	
	public static
	int findSecondaryKey(int type, int index)
	{
		ensureSecondaryTable();
		
		// Uses the same sorted first-match scan as findPrimaryKey, over the larger secondary
		// table.
		for(int i = 0; i < secondaryTable.size(); ++i)
		{
			if(secondaryTable.valueAt(i).matches(type, index)) return secondaryTable.keyAt(i);
		}

		// Type 6 maps back to codes starting at 10000
		if(type == 6) return index + 10000;

		return -999;
	}
	
	public static 
	int remapKeyCode(int key)
	{
		// Holds no state. Inputs fall in 0..23, 33..36, 101..113, 184..185, 200..217, 290..297,
		// 304..410, 508..526, 600..625 and 650..677, with gaps, and anything else returns -999.
		// Outputs repeat across ranges (8, 508 and 600 all give 14), so the mapping cannot be
		// inverted.
		switch(key)
		{
			case 0: return 10;
			case 1: return 13;
			case 2: return 11;
			case 3: return 0;
			case 4: return 3;
			case 5: return 1;
			case 6: return 8;
			case 7: return 9;
			case 8: return 14;
			case 9: return 15;
			case 10: return 2;
			case 11: return 4;
			case 12: return 7;
			case 13: return 5;
			case 14: return 6;
			case 15: return 12;
			case 16: return 18;
			case 17: return 19;
			case 18: return 16;
			case 19: return 17;
			case 20: return 22;
			case 21: return 23;
			case 22: return 20;
			case 23: return 21;
			case 33: return -1;
			case 34: return -2;
			case 35: return -3;
			case 36: return -4;
	
			case 101: return 31;
			case 102: return 30;
			case 103: return 33;
			case 104: return 32;
			case 105: return 24;
			case 106: return 25;
			case 107: return 26;
			case 108: return 27;
			case 109: return 34;
			case 110: return 35;
			case 111: return 36;
			case 112: return 37;
			case 113: return 38;
	
			// These outputs are the keys 177 and 176 that KeyCodeTable maps to negative values.
			case 184: return 177;
			case 185: return 176;
	
			case 200: return 50;
			case 201: return 54;
			case 202: return 55;
			case 203: return 56;
			case 204: return 51;
			case 205: return 57;
			case 206: return 48;
			case 207: return 60;
			case 208: return 53;
			case 209: return 52;
			case 210: return 49;
			case 211: return 63;
			case 212: return 62;
			case 213: return 47;
			case 214: return 64;
			case 215: return 59;
			case 216: return 58;
			case 217: return 61;
	
			// These outputs are the secondary table's type-1 keys and the keys that KeyCodeTable
			// maps to 224..231.
			case 290: return 131;
			case 291: return 119;
			case 292: return 133;
			case 293: return 132;
			case 294: return 138;
			case 295: return 130;
			case 296: return 135;
			case 297: return 136;
	
			case 304: return 107;
			case 305: return 124;
			case 306: return 122;
			case 307: return 109;
			case 308: return 95;
			case 309: return 110;
			case 310: return 111;
			case 311: return 112;
			case 312: return 100;
			case 313: return 113;
			case 314: return 114;
			case 315: return 115;
			case 316: return 126;
			case 317: return 125;
			case 318: return 101;
			case 319: return 102;
			case 320: return 93;
			case 321: return 96;
			case 322: return 108;
			case 323: return 97;
			case 324: return 99;
			case 325: return 123;
			case 326: return 94;
			case 327: return 121;
			case 328: return 98;
			case 329: return 120;
			case 330: return 79;
			case 331: return 80;
			case 332: return 81;
			case 333: return 82;
			case 334: return 83;
			case 335: return 84;
			case 336: return 85;
			case 337: return 86;
			case 338: return 87;
			case 339: return 88;
			case 340: return 118;
			case 341: return 65;
			case 342: return 91;
			case 343: return 92;
			case 344: return 134;
			case 345: return 89;
			case 346: return 90;
			case 347: return 103;
			case 348: return 104;
			case 349: return 105;
			case 351: return 116;
			case 352: return 117;
			case 353: return 78;
			case 354: return 127;
			case 355: return 128;
			case 356: return 129;
			case 357: return 106;
			case 358: return 66;
			case 359: return 67;
			case 360: return 68;
			case 361: return 69;
			case 362: return 70;
			case 363: return 71;
			case 364: return 72;
			case 365: return 73;
			case 366: return 74;
			case 367: return 75;
			case 368: return 76;
			case 369: return 77;
			case 370: return 144;
			case 371: return 145;
			case 372: return 146;
			case 373: return 147;
			case 374: return 148;
			case 375: return 149;
			case 376: return 150;
			case 377: return 151;
			case 378: return 152;
			case 379: return 142;
			case 380: return 141;
			case 381: return 140;
			case 382: return 139;
			case 383: return 153;
			case 384: return 154;
			case 385: return 155;
			case 386: return 156;
			case 387: return 157;
			case 388: return 143;
			case 389: return 164;
			case 390: return 165;
			case 391: return 166;
			case 392: return 161;
			case 393: return 162;
			case 394: return 163;
			case 395: return 158;
			case 396: return 159;
			case 397: return 160;
			case 398: return 167;
			case 399: return 168;
			case 401: return 137;
			case 404: return 169;
			case 405: return 170;
			case 406: return 171;
			case 407: return 172;
			case 408: return 173;
			case 409: return 174;
			case 410: return 175;
	
			case 508: return 14;
			case 509: return 15;
			case 510: return 6;
			case 511: return 7;
			case 512: return 4;
			case 513: return 5;
			case 514: return 11;
			case 515: return 12;
			case 516: return 201;
			case 517: return 200;
			case 518: return 204;
			case 519: return 2;
			case 520: return 1;
			case 521: return 3;
			case 522: return 8;
			case 523: return 9;
			case 525: return 202;
			case 526: return 203;
	
			// Every output here also appears among the outputs for 0..36 or 508..526.
			case 600: return 14;
			case 601: return -2;
			case 602: return -4;
			case 603: return 6;
			case 604: return 5;
			case 605: return 7;
			case 606: return 4;
			case 607: return 13;
			case 608: return 10;
			case 609: return 8;
			case 610: return 9;
			case 617: return -3;
			case 618: return 15;
			case 619: return -1;
			case 620: return 0;
			case 621: return 1;
			case 622: return 2;
			case 623: return 3;
			case 624: return 11;
			case 625: return 12;
	
			// The outputs here are exactly the 28 slot keys of buildPrimaryTable, in a different
			// order.
			case 650: return 110;
			case 651: return 111;
			case 652: return 124;
			case 653: return 123;
			case 654: return 122;
			case 655: return 121;
			case 656: return 120;
			case 657: return 119;
			case 658: return 95;
			case 659: return 94;
			case 660: return 93;
			case 661: return 92;
			case 662: return 106;
			case 663: return 107;
			case 664: return 108;
			case 665: return 109;
			case 666: return 78;
			case 667: return 79;
			case 668: return 80;
			case 669: return 81;
			case 670: return 82;
			case 671: return 83;
			case 672: return 97;
			case 673: return 96;
			case 674: return 131;
			case 675: return 132;
			case 676: return 133;
			case 677: return 134;
			// -999 is the no-mapping value that both table-building loops skip.
			default:  return -999;
		}
	}
	
	public static boolean isFunctionKey(int code)
	{
		// Covers the type-4 and type-5 codes from addCommonEntries, so 28 and 29 are included,
		// unlike KeyCodeTable.isFunctionRange.
		if(code >= 25 && code <= 29) return true;
		if(code >= 34 && code <= 38) return true;

		return false;
	}
	
	public static boolean isSpecialKey(int code)
	{
		// Exactly the two type-5 codes from addCommonEntries.
		return (code == 29 || code == 28);
	}
}
