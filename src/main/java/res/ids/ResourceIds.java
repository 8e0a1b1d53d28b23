/*
 * Holds shared int arrays, each an ordered list of attribute values, and int constants that give
 * positions within those arrays. A caller pairs an array such as styleable26 with a constant such
 * as styleable26Index8 and uses the constant as the subscript, so each pair stays correct only
 * while the constant points at the intended slot and stays below the array's length. Every index
 * constant here equals the number after "Index" in its name, and each one is in range for the
 * array its name refers to. There are no methods; the only state is the arrays, which all readers
 * share.
 */
package res.ids;

/**
 * Styleable attribute sets ({@code styleableN}) and the positions of their entries
 * ({@code styleableNIndexM} is the index of an attribute within {@code styleableN}).
 */
public final class ResourceIds {
  /**
   * Each index constant is a static final int initialised with a literal, so it is a compile-time
   * constant. Other classes get the value copied into their own bytecode and do not load this
   * class to read it. If a value here changes, every class that uses it must be recompiled, or it
   * keeps using the old position.
   */
  public static final int styleable26Index8 = 8;
  /**
   * Selects styleable71[5], which holds 16843237. In styleable71, positions 0 to 16, 19 and 20
   * have a named constant, and positions 17 and 18 do not.
   */
  public static final int styleable71Index5 = 5;
  /**
   * Selects styleable80[1], which holds 16844159. styleable81Index1 also has the value 1 and
   * styleable81[1] holds the same number, but that match belongs to these two arrays only. An
   * index constant is tied to the array named in it.
   */
  public static final int styleable80Index1 = 1;
  /**
   * styleable96 has 34 entries, so valid subscripts run from 0 to 33. This constant selects
   * 2130969510. The named positions are 0 to 26 and 29 to 33.
   */
  public static final int styleable96Index30 = 30;
  /**
   * styleable122 starts with 22 consecutive values from 2130969527 to 2130969548, so for these
   * positions the constant equals the value minus 2130969527. For example, Index1 selects
   * 2130969528.
   */
  public static final int styleable122Index1 = 1;
  public static final int styleable125Index10 = 10;
  /**
   * The highest index in the class. styleable125 has 65 entries, so 64 is its last valid subscript
   * and selects 2130969521. A value of 65 or more would throw ArrayIndexOutOfBoundsException when
   * used.
   */
  public static final int styleable125Index64 = 64;
  public static final int styleable26Index9 = 9;
  public static final int styleable71Index6 = 6;
  public static final int styleable80Index2 = 2;
  public static final int styleable96Index31 = 31;
  public static final int styleable122Index2 = 2;
  public static final int styleable125Index11 = 11;
  public static final int styleable26Index10 = 10;
  public static final int styleable71Index7 = 7;
  public static final int styleable96Index32 = 32;
  public static final int styleable122Index3 = 3;
  public static final int styleable125Index12 = 12;
  /**
   * The first of the three constants for styleable126, which has exactly three entries. Index0
   * selects 16842804, and Index1 and Index2 select 2130968985 and 2130968986.
   */
  public static final int styleable126Index0 = 0;
  public static final int styleable26Index11 = 11;
  public static final int styleable71Index8 = 8;
  /**
   * styleable81 has three entries, covered by Index0 to Index2. Index0 selects 16842804, the only
   * slot where styleable81 differs from styleable80.
   */
  public static final int styleable81Index0 = 0;
  public static final int styleable96Index33 = 33;
  public static final int styleable122Index4 = 4;
  public static final int styleable125Index13 = 13;
  public static final int styleable126Index1 = 1;
  /**
   * styleable19 has 12 entries, and its constants run from 0 to 11 without gaps. Index11 therefore
   * selects the last value, 2130969695.
   */
  public static final int styleable19Index0 = 0;
  public static final int styleable26Index12 = 12;
  public static final int styleable71Index9 = 9;
  public static final int styleable81Index1 = 1;
  public static final int styleable122Index5 = 5;
  public static final int styleable125Index14 = 14;
  public static final int styleable126Index2 = 2;
  public static final int styleable19Index1 = 1;
  public static final int styleable26Index13 = 13;
  public static final int styleable71Index10 = 10;
  public static final int styleable81Index2 = 2;
  public static final int styleable122Index6 = 6;
  public static final int styleable125Index15 = 15;
  public static final int styleable19Index2 = 2;
  public static final int styleable26Index14 = 14;
  public static final int styleable71Index11 = 11;
  public static final int styleable122Index7 = 7;
  public static final int styleable125Index16 = 16;
  public static final int styleable19Index3 = 3;
  public static final int styleable26Index15 = 15;
  public static final int styleable71Index12 = 12;
  public static final int styleable122Index8 = 8;
  public static final int styleable125Index17 = 17;
  public static final int styleable19Index4 = 4;
  public static final int styleable26Index16 = 16;
  public static final int styleable71Index13 = 13;
  /**
   * styleable83 holds {2130969358, 2130969515, 2130969646}. Its three constants cover every slot.
   */
  public static final int styleable83Index0 = 0;
  public static final int styleable122Index9 = 9;
  public static final int styleable125Index18 = 18;
  public static final int styleable19Index5 = 5;
  public static final int styleable26Index17 = 17;
  public static final int styleable71Index14 = 14;
  public static final int styleable83Index1 = 1;
  public static final int styleable122Index10 = 10;
  public static final int styleable125Index19 = 19;
  public static final int styleable19Index6 = 6;
  public static final int styleable26Index18 = 18;
  public static final int styleable71Index15 = 15;
  public static final int styleable83Index2 = 2;
  /**
   * styleable102 holds the single value 2130969291, so only subscript 0 is valid. The same number
   * sits at position 1 of styleable30, which shows that a value's position depends on the array it
   * is in.
   */
  public static final int styleable102Index0 = 0;
  public static final int styleable122Index11 = 11;
  public static final int styleable125Index20 = 20;
  public static final int styleable19Index7 = 7;
  public static final int styleable26Index19 = 19;
  public static final int styleable71Index16 = 16;
  public static final int styleable122Index12 = 12;
  public static final int styleable125Index21 = 21;
  public static final int styleable19Index8 = 8;
  public static final int styleable26Index20 = 20;
  /**
   * Selects 2130968664 from styleable45. The single-entry styleable47 holds the same value at
   * position 0.
   */
  public static final int styleable45Index0 = 0;
  public static final int styleable71Index19 = 19;
  public static final int styleable122Index13 = 13;
  public static final int styleable125Index22 = 22;
  public static final int styleable19Index9 = 9;
  public static final int styleable26Index21 = 21;
  public static final int styleable45Index1 = 1;
  public static final int styleable71Index20 = 20;
  public static final int styleable122Index14 = 14;
  public static final int styleable125Index23 = 23;
  public static final int styleable19Index10 = 10;
  public static final int styleable26Index22 = 22;
  public static final int styleable122Index15 = 15;
  public static final int styleable125Index24 = 24;
  public static final int styleable19Index11 = 11;
  public static final int styleable26Index23 = 23;
  /**
   * styleable72 has three entries, {2130968735, 2130969453, 2130969473}. Its constants cover
   * positions 0, 1 and 2.
   */
  public static final int styleable72Index0 = 0;
  /**
   * styleable106 has a single entry, so this constant is the only valid subscript for it.
   */
  public static final int styleable106Index0 = 0;
  public static final int styleable122Index16 = 16;
  public static final int styleable125Index25 = 25;
  public static final int styleable26Index24 = 24;
  /**
   * styleable47 has one entry, 2130968664, and this is its only valid subscript. Any other value
   * would be out of range.
   */
  public static final int styleable47Index0 = 0;
  public static final int styleable72Index1 = 1;
  public static final int styleable122Index17 = 17;
  public static final int styleable125Index26 = 26;
  public static final int styleable26Index25 = 25;
  public static final int styleable72Index2 = 2;
  /**
   * styleable107 has one entry, 2130968671. Like the other single-entry arrays, it accepts only
   * subscript 0.
   */
  public static final int styleable107Index0 = 0;
  public static final int styleable122Index18 = 18;
  public static final int styleable125Index27 = 27;
  public static final int styleable26Index26 = 26;
  /**
   * styleable48 holds two entries, {2130969146, 2130969240}, covered by Index0 and Index1.
   */
  public static final int styleable48Index0 = 0;
  public static final int styleable122Index19 = 19;
  public static final int styleable125Index28 = 28;
  public static final int styleable26Index27 = 27;
  public static final int styleable48Index1 = 1;
  /**
   * styleable73 has ten entries, and its constants cover positions 1 to 4 and 6 to 9. This one
   * selects 2130968928. Position 0 (16843277) and position 5 (2130969364) have no named constant.
   */
  public static final int styleable73Index1 = 1;
  public static final int styleable122Index20 = 20;
  public static final int styleable125Index29 = 29;
  /**
   * styleable23 has 22 entries, and its constants run from 0 to 20. Index0 selects 16843039,
   * Index20 selects 2130969383, and slot 21 (2130969459) has no constant.
   */
  public static final int styleable23Index0 = 0;
  public static final int styleable26Index28 = 28;
  public static final int styleable73Index2 = 2;
  /**
   * styleable109 has ten entries, and its constants cover all of them.
   */
  public static final int styleable109Index0 = 0;
  public static final int styleable122Index21 = 21;
  public static final int styleable125Index30 = 30;
  public static final int styleable23Index1 = 1;
  public static final int styleable26Index29 = 29;
  public static final int styleable73Index3 = 3;
  public static final int styleable109Index1 = 1;
  public static final int styleable122Index22 = 22;
  public static final int styleable125Index31 = 31;
  public static final int styleable23Index2 = 2;
  public static final int styleable26Index30 = 30;
  public static final int styleable73Index4 = 4;
  public static final int styleable109Index2 = 2;
  public static final int styleable122Index23 = 23;
  public static final int styleable125Index32 = 32;
  public static final int styleable23Index3 = 3;
  public static final int styleable26Index31 = 31;
  /**
   * styleable51 holds {16843017, 16843264, 2130969068}. Index0 to Index2 cover all three.
   */
  public static final int styleable51Index0 = 0;
  public static final int styleable73Index6 = 6;
  public static final int styleable109Index3 = 3;
  public static final int styleable122Index24 = 24;
  public static final int styleable125Index33 = 33;
  public static final int styleable23Index4 = 4;
  public static final int styleable26Index32 = 32;
  public static final int styleable51Index1 = 1;
  public static final int styleable73Index7 = 7;
  /**
   * styleable96 begins with four values that have the smaller magnitude (16842931 to 16843039),
   * and the larger values follow.
   */
  public static final int styleable96Index0 = 0;
  public static final int styleable109Index4 = 4;
  public static final int styleable122Index25 = 25;
  public static final int styleable125Index34 = 34;
  public static final int styleable23Index5 = 5;
  public static final int styleable26Index33 = 33;
  public static final int styleable51Index2 = 2;
  public static final int styleable73Index8 = 8;
  public static final int styleable96Index1 = 1;
  /**
   * The values in styleable109 jump from 2130968870 to 2130968872, but the index still rises by
   * one. Index4 selects 2130968870 and Index5 selects 2130968872. An index counts entries, so it
   * cannot be worked out by subtracting values.
   */
  public static final int styleable109Index5 = 5;
  public static final int styleable125Index35 = 35;
  public static final int styleable23Index6 = 6;
  public static final int styleable26Index34 = 34;
  public static final int styleable73Index9 = 9;
  public static final int styleable96Index2 = 2;
  public static final int styleable109Index6 = 6;
  /**
   * styleable123 has 16 entries. Its constants cover 0 to 10 and then only 12 and 14. Index12
   * selects 2130969056 and Index14 selects 2130969559.
   */
  public static final int styleable123Index0 = 0;
  public static final int styleable125Index36 = 36;
  public static final int styleable23Index7 = 7;
  public static final int styleable26Index35 = 35;
  public static final int styleable96Index3 = 3;
  public static final int styleable109Index7 = 7;
  public static final int styleable123Index1 = 1;
  public static final int styleable125Index37 = 37;
  public static final int styleable23Index8 = 8;
  public static final int styleable26Index36 = 36;
  /**
   * styleable74 has ten entries, and Index0 to Index9 cover every slot. Index0 selects 16843191.
   */
  public static final int styleable74Index0 = 0;
  public static final int styleable96Index4 = 4;
  public static final int styleable109Index8 = 8;
  public static final int styleable123Index2 = 2;
  public static final int styleable125Index38 = 38;
  public static final int styleable23Index9 = 9;
  public static final int styleable26Index37 = 37;
  public static final int styleable74Index1 = 1;
  public static final int styleable96Index5 = 5;
  public static final int styleable109Index9 = 9;
  public static final int styleable123Index3 = 3;
  public static final int styleable125Index39 = 39;
  public static final int styleable23Index10 = 10;
  public static final int styleable26Index39 = 39;
  public static final int styleable74Index2 = 2;
  public static final int styleable96Index6 = 6;
  public static final int styleable123Index4 = 4;
  public static final int styleable125Index40 = 40;
  public static final int styleable23Index11 = 11;
  public static final int styleable26Index40 = 40;
  public static final int styleable74Index3 = 3;
  public static final int styleable96Index7 = 7;
  public static final int styleable123Index5 = 5;
  public static final int styleable125Index41 = 41;
  public static final int styleable23Index12 = 12;
  public static final int styleable26Index41 = 41;
  public static final int styleable74Index4 = 4;
  public static final int styleable96Index8 = 8;
  public static final int styleable123Index6 = 6;
  public static final int styleable125Index42 = 42;
  public static final int styleable23Index13 = 13;
  public static final int styleable74Index5 = 5;
  public static final int styleable96Index9 = 9;
  public static final int styleable123Index7 = 7;
  public static final int styleable125Index43 = 43;
  public static final int styleable23Index14 = 14;
  /**
   * styleable27 has seven entries, and Index0 to Index6 cover them all. Index0 selects 2130968736.
   */
  public static final int styleable27Index0 = 0;
  public static final int styleable74Index6 = 6;
  public static final int styleable96Index10 = 10;
  /**
   * styleable113 has eight entries, covered by Index0 to Index7. Index0 selects 16843039.
   */
  public static final int styleable113Index0 = 0;
  public static final int styleable123Index8 = 8;
  public static final int styleable125Index44 = 44;
  public static final int styleable23Index15 = 15;
  public static final int styleable27Index1 = 1;
  public static final int styleable74Index7 = 7;
  public static final int styleable96Index11 = 11;
  public static final int styleable113Index1 = 1;
  public static final int styleable123Index9 = 9;
  public static final int styleable125Index45 = 45;
  public static final int styleable23Index16 = 16;
  public static final int styleable27Index2 = 2;
  public static final int styleable74Index8 = 8;
  public static final int styleable96Index12 = 12;
  public static final int styleable113Index2 = 2;
  public static final int styleable123Index10 = 10;
  public static final int styleable125Index46 = 46;
  /**
   * styleable11 has eight entries, covered by Index0 to Index7. Index0 selects 16842964.
   */
  public static final int styleable11Index0 = 0;
  public static final int styleable23Index17 = 17;
  public static final int styleable27Index3 = 3;
  public static final int styleable74Index9 = 9;
  public static final int styleable96Index13 = 13;
  public static final int styleable113Index3 = 3;
  /**
   * Named positions in styleable123 skip 11 and 13. Index12 lands on 2130969056, the first of its
   * larger-magnitude values.
   */
  public static final int styleable123Index12 = 12;
  public static final int styleable125Index47 = 47;
  public static final int styleable11Index1 = 1;
  public static final int styleable23Index18 = 18;
  public static final int styleable27Index4 = 4;
  public static final int styleable96Index14 = 14;
  public static final int styleable113Index4 = 4;
  public static final int styleable123Index14 = 14;
  public static final int styleable125Index48 = 48;
  public static final int styleable11Index2 = 2;
  public static final int styleable23Index19 = 19;
  public static final int styleable27Index5 = 5;
  public static final int styleable96Index15 = 15;
  public static final int styleable113Index5 = 5;
  public static final int styleable125Index49 = 49;
  public static final int styleable11Index3 = 3;
  public static final int styleable23Index20 = 20;
  public static final int styleable27Index6 = 6;
  /**
   * styleable76 holds {2130968709, 2130968729, 2130969692}. The last value, 2130969692, is at
   * position 2 here, at position 1 in styleable78 and at position 0 in styleable120.
   */
  public static final int styleable76Index0 = 0;
  public static final int styleable96Index16 = 16;
  public static final int styleable113Index6 = 6;
  /**
   * styleable124 holds only 2130969609, so this constant is its sole valid subscript.
   */
  public static final int styleable124Index0 = 0;
  public static final int styleable125Index50 = 50;
  public static final int styleable11Index4 = 4;
  public static final int styleable76Index1 = 1;
  public static final int styleable96Index17 = 17;
  public static final int styleable113Index7 = 7;
  public static final int styleable125Index51 = 51;
  public static final int styleable11Index5 = 5;
  public static final int styleable76Index2 = 2;
  public static final int styleable96Index18 = 18;
  /**
   * Selects styleable125[0], which holds 16842766. The first five entries of styleable125 have the
   * smaller magnitude, and the remaining 60 are in the 2130968685 to 2130969521 range.
   */
  public static final int styleable125Index0 = 0;
  public static final int styleable125Index52 = 52;
  public static final int styleable11Index6 = 6;
  /**
   * styleable29 holds {2130968775, 2130968778}, covered by Index0 and Index1.
   */
  public static final int styleable29Index0 = 0;
  public static final int styleable96Index19 = 19;
  public static final int styleable125Index1 = 1;
  public static final int styleable125Index53 = 53;
  public static final int styleable11Index7 = 7;
  /**
   * Selects 16842804, the first of 42 entries in styleable26. Its constants cover positions 0 to
   * 41 except 38, so styleable26[38], which holds 2130969459, has no named constant.
   */
  public static final int styleable26Index0 = 0;
  public static final int styleable29Index1 = 1;
  public static final int styleable96Index20 = 20;
  public static final int styleable125Index2 = 2;
  public static final int styleable125Index54 = 54;
  public static final int styleable26Index1 = 1;
  /**
   * styleable70 holds the single value 16843296. That value also sits at position 2 of
   * styleable108, which has no index constants.
   */
  public static final int styleable70Index0 = 0;
  public static final int styleable78Index0 = 0;
  public static final int styleable96Index21 = 21;
  public static final int styleable125Index3 = 3;
  /**
   * The named positions in styleable125 jump from 54 (2130969411) to 57 (2130969492). Positions 55
   * and 56 hold 2130969456 and 2130969459, the same pair that styleable79 holds at 0 and 1.
   */
  public static final int styleable125Index57 = 57;
  public static final int styleable26Index2 = 2;
  /**
   * styleable30 holds {2130968776, 2130969291, 2130969454}. Its three constants cover every slot.
   */
  public static final int styleable30Index0 = 0;
  public static final int styleable78Index1 = 1;
  public static final int styleable96Index22 = 22;
  public static final int styleable125Index4 = 4;
  public static final int styleable125Index58 = 58;
  /**
   * styleable13 holds three consecutive values, 2130969232 to 2130969234, each covered by one of
   * Index0 to Index2.
   */
  public static final int styleable13Index0 = 0;
  public static final int styleable26Index3 = 3;
  public static final int styleable30Index1 = 1;
  public static final int styleable71Index0 = 0;
  public static final int styleable96Index23 = 23;
  public static final int styleable125Index5 = 5;
  public static final int styleable125Index59 = 59;
  public static final int styleable13Index1 = 1;
  public static final int styleable26Index4 = 4;
  public static final int styleable30Index2 = 2;
  public static final int styleable71Index1 = 1;
  /**
   * styleable79 holds {2130969456, 2130969459}. The same pair of numbers appears in several other
   * arrays at different positions, for example 17 and 18 in styleable71.
   */
  public static final int styleable79Index0 = 0;
  public static final int styleable96Index24 = 24;
  public static final int styleable125Index6 = 6;
  public static final int styleable125Index60 = 60;
  public static final int styleable13Index2 = 2;
  public static final int styleable26Index5 = 5;
  public static final int styleable71Index2 = 2;
  public static final int styleable79Index1 = 1;
  public static final int styleable96Index25 = 25;
  public static final int styleable125Index7 = 7;
  public static final int styleable125Index61 = 61;
  public static final int styleable26Index6 = 6;
  public static final int styleable71Index3 = 3;
  public static final int styleable96Index26 = 26;
  public static final int styleable125Index8 = 8;
  public static final int styleable125Index62 = 62;
  public static final int styleable26Index7 = 7;
  public static final int styleable71Index4 = 4;
  /**
   * Selects 16843958, the entry where styleable80 differs from styleable81.
   */
  public static final int styleable80Index0 = 0;
  public static final int styleable96Index29 = 29;
  /**
   * Selects styleable122[0], which holds 2130969527. Index21 selects 2130969548, and Index22
   * selects 2130969550 because 2130969549 is not in the array.
   */
  public static final int styleable122Index0 = 0;
  public static final int styleable125Index9 = 9;
  public static final int styleable125Index63 = 63;
  /**
   * The array fields are created when the class is initialised, in the order they are written.
   * Unlike the int constants, reading any of them makes the JVM load and initialise the class
   * first. final fixes only the reference; the elements stay writable, and a change made through
   * one reader is seen by every other reader.
   */
  public static final int[] styleable1 = new int[] { 2130968643, 2130968650, 2130968651, 2130968849, 2130968850, 2130968851, 2130968852, 2130968853, 2130968854, 2130968924, 2130968941, 2130968942, 2130968973, 2130969077, 2130969084, 2130969090, 2130969091, 2130969095, 2130969114, 2130969135, 2130969257, 2130969359, 2130969407, 2130969414, 2130969415, 2130969514, 2130969518, 2130969645, 2130969658 };
  /**
   * Holds one value, 16842931. It also appears at position 0 of styleable40, styleable65 and
   * styleable96.
   */
  public static final int[] styleable2 = new int[] { 16842931 };
  public static final int[] styleable3 = new int[] { 16843071 };
  /**
   * An array with length 0. A loop over it runs zero times, and any subscript, including 0, throws
   * ArrayIndexOutOfBoundsException. No index constant refers to it.
   */
  public static final int[] styleable4 = new int[0];
  public static final int[] styleable5 = new int[] { 2130968643, 2130968650, 2130968786, 2130969077, 2130969518, 2130969658 };
  public static final int[] styleable6 = new int[] { 2130968995, 2130969120 };
  public static final int[] styleable7 = new int[] { 16842994, 2130968704, 2130968705, 2130969246, 2130969247, 2130969355, 2130969469, 2130969471 };
  /**
   * Has the same six values, in the same order, as styleable116. They are still two separate
   * objects, so == between them is false while java.util.Arrays.equals returns true, and writing
   * into one does not change the other.
   */
  public static final int[] styleable8 = new int[] { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
  public static final int[] styleable9 = new int[] { 16842960, 16843161 };
  public static final int[] styleable10 = new int[] { 16843161, 16843849, 16843850, 16843851 };
  /**
   * The eight entries here line up one-to-one with styleable11Index0 to styleable11Index7.
   */
  public static final int[] styleable11 = new int[] { 16842964, 16843919, 16844096, 2130968973, 2130968996, 2130969236, 2130969237, 2130969504 };
  public static final int[] styleable12 = new int[] { 2130969498, 2130969499, 2130969501, 2130969502 };
  public static final int[] styleable13 = new int[] { 2130969232, 2130969233, 2130969234 };
  public static final int[] styleable14 = new int[] { 16843033, 2130969489, 2130969643, 2130969644 };
  public static final int[] styleable15 = new int[] { 16843074, 2130969639, 2130969640, 2130969641 };
  public static final int[] styleable16 = new int[] { 16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667 };
  public static final int[] styleable17 = new int[] { 16842804, 2130968637, 2130968638, 2130968639, 2130968640, 2130968641, 2130968954, 2130968955, 2130968956, 2130968957, 2130968959, 2130968960, 2130968961, 2130968962, 2130968977, 2130969025, 2130969056, 2130969065, 2130969161, 2130969239, 2130969559, 2130969614 };
  /**
   * The longest of the lists. Only two of its values have the smaller magnitude, and no index
   * constant refers to it. Any code that counts positions in it must count from the literal as
   * written.
   */
  public static final int[] styleable18 = new int[] { 16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968614, 2130968618, 2130968619, 2130968620, 2130968621, 2130968636, 2130968679, 2130968697, 2130968698, 2130968699, 2130968700, 2130968701, 2130968707, 2130968708, 2130968734, 2130968744, 2130968799, 2130968800, 2130968801, 2130968803, 2130968804, 2130968805, 2130968806, 2130968823, 2130968825, 2130968836, 2130968864, 2130968938, 2130968939, 2130968940, 2130968944, 2130968949, 2130968966, 2130968967, 2130968970, 2130968971, 2130968972, 2130969090, 2130969108, 2130969242, 2130969243, 2130969244, 2130969245, 2130969248, 2130969249, 2130969250, 2130969251, 2130969252, 2130969253, 2130969254, 2130969255, 2130969256, 2130969384, 2130969385, 2130969386, 2130969406, 2130969408, 2130969422, 2130969424, 2130969425, 2130969426, 2130969449, 2130969450, 2130969451, 2130969452, 2130969481, 2130969482, 2130969525, 2130969582, 2130969584, 2130969585, 2130969586, 2130969588, 2130969589, 2130969590, 2130969591, 2130969602, 2130969603, 2130969660, 2130969661, 2130969663, 2130969664, 2130969696, 2130969710, 2130969711, 2130969712, 2130969713, 2130969714, 2130969715, 2130969716, 2130969717, 2130969718, 2130969719 };
  public static final int[] styleable19 = new int[] { 2130968644, 2130968654, 2130968655, 2130968657, 2130968658, 2130968659, 2130969092, 2130969093, 2130969303, 2130969365, 2130969694, 2130969695 };
  public static final int[] styleable20 = new int[] { 16843065, 2130969082, 2130969115, 2130969316, 2130969462, 2130969464, 2130969672, 2130969675, 2130969677 };
  public static final int[] styleable21 = new int[] { 2130968652, 2130968973, 2130969013, 2130969014, 2130969015, 2130969016, 2130969017, 2130969085, 2130969358, 2130969377, 2130969379, 2130969380 };
  public static final int[] styleable22 = new int[] { 16843072, 2130969129 };
  /**
   * Holds 22 values. Inserting a value anywhere in it shifts every later entry up by one, so each
   * styleable23Index constant at or after that point would then select a different value.
   */
  public static final int[] styleable23 = new int[] { 16843039, 16843040, 16843840, 2130968652, 2130968666, 2130968667, 2130968668, 2130968669, 2130968670, 2130968672, 2130968673, 2130968674, 2130969071, 2130969260, 2130969261, 2130969262, 2130969377, 2130969379, 2130969380, 2130969383, 2130969456, 2130969459 };
  public static final int[] styleable24 = new int[] { 2130968622 };
  public static final int[] styleable25 = new int[] { 16843071, 16843072, 2130968711, 2130968712, 2130968713, 2130968715, 2130968716, 2130968717, 2130968855, 2130968856, 2130968858, 2130968859, 2130968861 };
  /**
   * The subscripts used through the styleable26Index constants depend on this exact order.
   * Removing the entry at position 0 would make styleable26Index41 point one past the end of a
   * 41-entry array.
   */
  public static final int[] styleable26 = new int[] { 16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968737, 2130968738, 2130968742, 2130968743, 2130968745, 2130968746, 2130968747, 2130968749, 2130968750, 2130968751, 2130968752, 2130968753, 2130968754, 2130968755, 2130968760, 2130968761, 2130968762, 2130968764, 2130968779, 2130968780, 2130968781, 2130968782, 2130968783, 2130968784, 2130968785, 2130968987, 2130969083, 2130969096, 2130969100, 2130969437, 2130969456, 2130969459, 2130969466, 2130969604, 2130969619 };
  public static final int[] styleable27 = new int[] { 2130968736, 2130968756, 2130968757, 2130968758, 2130969453, 2130969472, 2130969473 };
  public static final int[] styleable28 = new int[] { 2130969116, 2130969118, 2130969119 };
  public static final int[] styleable29 = new int[] { 2130968775, 2130968778 };
  public static final int[] styleable30 = new int[] { 2130968776, 2130969291, 2130969454 };
  public static final int[] styleable31 = new int[] { 2130968790, 2130968791, 2130968792, 2130968862, 2130968998, 2130968999, 2130969000, 2130969001, 2130969002, 2130969003, 2130969004, 2130969005, 2130969012, 2130969067, 2130969306, 2130969444, 2130969446, 2130969505, 2130969645, 2130969647, 2130969648, 2130969655, 2130969659 };
  public static final int[] styleable32 = new int[] { 2130969170, 2130969171 };
  public static final int[] styleable33 = new int[] { 16843173, 16843551, 16844359, 2130968623, 2130969157 };
  public static final int[] styleable34 = new int[] { 16843015, 2130968702, 2130968709, 2130968710 };
  /**
   * This array, styleable36, styleable38 and styleable63 share a long run of values from
   * 2130969172 upward, but the run is not identical in each. styleable38 skips 2130969190 and
   * 2130969213, and styleable63 skips 2130969206, so the same value sits at different positions
   * from that point on.
   */
  public static final int[] styleable35 = new int[] { 16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968626, 2130968627, 2130968661, 2130968662, 2130968663, 2130968730, 2130968844, 2130968845, 2130968953, 2130969036, 2130969037, 2130969038, 2130969039, 2130969040, 2130969041, 2130969042, 2130969043, 2130969044, 2130969045, 2130969046, 2130969047, 2130969048, 2130969050, 2130969051, 2130969052, 2130969053, 2130969054, 2130969073, 2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969177, 2130969178, 2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 2130969230, 2130969235, 2130969349, 2130969350, 2130969392, 2130969399, 2130969404, 2130969416, 2130969417, 2130969418, 2130969680, 2130969682, 2130969684, 2130969701 };
  public static final int[] styleable36 = new int[] { 16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968661, 2130968662, 2130968663, 2130968730, 2130968768, 2130968769, 2130968770, 2130968771, 2130968772, 2130968841, 2130968844, 2130968845, 2130969036, 2130969037, 2130969038, 2130969039, 2130969040, 2130969041, 2130969042, 2130969043, 2130969044, 2130969045, 2130969046, 2130969047, 2130969048, 2130969050, 2130969051, 2130969052, 2130969053, 2130969054, 2130969073, 2130969164, 2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969177, 2130969178, 2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 2130969230, 2130969231, 2130969235 };
  public static final int[] styleable37 = new int[] { 2130968847, 2130969403 };
  /**
   * Because of the skipped values noted on styleable35, a position worked out for styleable35
   * cannot be reused here. For example, 2130969191 comes right after 2130969189 in this array.
   */
  public static final int[] styleable38 = new int[] { 16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968626, 2130968627, 2130968661, 2130968662, 2130968663, 2130968730, 2130968840, 2130968844, 2130968845, 2130968937, 2130968953, 2130969036, 2130969037, 2130969038, 2130969039, 2130969040, 2130969041, 2130969042, 2130969043, 2130969044, 2130969045, 2130969046, 2130969047, 2130969048, 2130969050, 2130969051, 2130969052, 2130969053, 2130969054, 2130969073, 2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969177, 2130969178, 2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969214, 2130969215, 2130969216, 2130969217, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 2130969230, 2130969235, 2130969349, 2130969350, 2130969392, 2130969399, 2130969404, 2130969418, 2130969682, 2130969684 };
  public static final int[] styleable39 = new int[] { 2130969156, 2130969503 };
  public static final int[] styleable40 = new int[] { 16842931, 2130969167, 2130969168, 2130969169, 2130969218, 2130969228, 2130969229 };
  public static final int[] styleable41 = new int[] { 2130968634, 2130968918, 2130968919, 2130968920, 2130968921, 2130968922, 2130968923, 2130968925, 2130968926, 2130968927, 2130969314 };
  public static final int[] styleable42 = new int[] { 2130968632, 2130968633, 2130968660, 2130968798, 2130968958, 2130969070, 2130969480, 2130969627 };
  public static final int[] styleable43 = new int[] { 2130968973 };
  public static final int[] styleable44 = new int[] { 2130968789, 2130968973, 2130969006, 2130969083, 2130969466, 2130969470 };
  public static final int[] styleable45 = new int[] { 2130968664, 2130968665 };
  public static final int[] styleable46 = new int[] { 16842766, 2130968652, 2130968653, 2130968678, 2130968973, 2130968987, 2130969018, 2130969019, 2130969083, 2130969094, 2130969305, 2130969413, 2130969437, 2130969456, 2130969459, 2130969466, 2130969691 };
  /**
   * Only one element, so styleable47Index0 is the whole valid range.
   */
  public static final int[] styleable47 = new int[] { 2130968664 };
  public static final int[] styleable48 = new int[] { 2130969146, 2130969240 };
  public static final int[] styleable49 = new int[] { 2130969057, 2130969058, 2130969059, 2130969060, 2130969061, 2130969062, 2130969063 };
  public static final int[] styleable50 = new int[] { 16844082, 16844083, 16844095, 16844143, 16844144, 2130969055, 2130969064, 2130969065, 2130969066, 2130969689 };
  /**
   * The three values here match styleable51Index0 to Index2 in the order written.
   */
  public static final int[] styleable51 = new int[] { 16843017, 16843264, 2130969068 };
  public static final int[] styleable52 = new int[] { 16842755, 16842960, 16842961 };
  public static final int[] styleable53 = new int[] { 16842755, 16842961 };
  public static final int[] styleable54 = new int[] { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };
  public static final int[] styleable55 = new int[] { 16843173, 16844052 };
  public static final int[] styleable56 = new int[] { 2130968625, 2130968675, 2130968696, 2130968863, 2130968915, 2130969109, 2130969110, 2130969111, 2130969112, 2130969375, 2130969439, 2130969440, 2130969441, 2130969703 };
  public static final int[] styleable57 = new int[] { 2130969260, 2130969261, 2130969262, 2130969377, 2130969379, 2130969380, 2130969383 };
  public static final int[] styleable58 = new int[] { 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968917, 2130969069, 2130969349, 2130969351, 2130969680, 2130969682, 2130969684 };
  public static final int[] styleable59 = new int[] { 16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968917, 2130969069, 2130969349, 2130969351, 2130969682, 2130969684, 2130969705, 2130969706, 2130969707, 2130969708, 2130969709 };
  public static final int[] styleable60 = new int[] { 2130968917, 2130968953, 2130969069, 2130969154, 2130969351, 2130969392, 2130969394, 2130969395, 2130969396, 2130969397, 2130969474, 2130969682 };
  public static final int[] styleable61 = new int[] { 16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968917, 2130969069, 2130969349, 2130969351, 2130969682, 2130969684, 2130969704, 2130969705, 2130969706, 2130969707, 2130969708 };
  public static final int[] styleable62 = new int[] { 2130969069, 2130969351, 2130969352, 2130969353, 2130969367, 2130969369, 2130969370, 2130969686, 2130969687, 2130969688, 2130969698, 2130969699, 2130969700 };
  public static final int[] styleable63 = new int[] { 16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130968661, 2130968662, 2130968663, 2130968730, 2130968844, 2130968845, 2130969073, 2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969177, 2130969178, 2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969207, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 2130969230, 2130969235, 2130969304, 2130969308, 2130969315, 2130969319 };
  public static final int[] styleable64 = new int[] { 16842927, 16842948, 16843046, 16843047, 16843048, 2130968942, 2130968947, 2130969309, 2130969465 };
  public static final int[] styleable65 = new int[] { 16842931, 16842996, 16842997, 16843137 };
  public static final int[] styleable66 = new int[] { 2130969113, 2130969117 };
  public static final int[] styleable67 = new int[] { 16843436, 16843437 };
  public static final int[] styleable68 = new int[] { 2130968645, 2130968646, 2130968647, 2130968648 };
  public static final int[] styleable69 = new int[] { 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268 };
  /**
   * Single entry 16843296, read through styleable70Index0.
   */
  public static final int[] styleable70 = new int[] { 16843296 };
  /**
   * 21 entries, subscripts 0 to 20. styleable71Index20 selects the last value, 2130969507.
   */
  public static final int[] styleable71 = new int[] { 16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968652, 2130968653, 2130968871, 2130968973, 2130969095, 2130969097, 2130969098, 2130969099, 2130969101, 2130969102, 2130969437, 2130969456, 2130969459, 2130969506, 2130969507 };
  public static final int[] styleable72 = new int[] { 2130968735, 2130969453, 2130969473 };
  /**
   * Holds ten entries. Its first value, 16843277, is the only one with the smaller magnitude.
   */
  public static final int[] styleable73 = new int[] { 16843277, 2130968928, 2130968929, 2130968930, 2130968931, 2130969364, 2130969423, 2130969720, 2130969721, 2130969722 };
  /**
   * The first four values, 16843191 to 16843194, also open styleable71 at positions 1 to 4, one
   * slot later than here.
   */
  public static final int[] styleable74 = new int[] { 16843191, 16843192, 16843193, 16843194, 2130969127, 2130969139, 2130969140, 2130969147, 2130969148, 2130969152 };
  public static final int[] styleable75 = new int[] { 16843237, 2130968714, 2130968737, 2130968739, 2130968740, 2130968741, 2130968742, 2130969437, 2130969456, 2130969459, 2130969500, 2130969506, 2130969507 };
  public static final int[] styleable76 = new int[] { 2130968709, 2130968729, 2130969692 };
  public static final int[] styleable77 = new int[] { 2130968943, 2130968945, 2130968946, 2130968948, 2130969162 };
  /**
   * Two entries. 2130968709 is at position 0 here and in styleable76, but 2130969692 is at
   * position 1 here and position 2 in styleable76.
   */
  public static final int[] styleable78 = new int[] { 2130968709, 2130969692 };
  public static final int[] styleable79 = new int[] { 2130969456, 2130969459 };
  /**
   * styleable80 and styleable81 differ only in their first value. Positions 1 and 2 hold 16844159
   * and 2130969239 in both.
   */
  public static final int[] styleable80 = new int[] { 16843958, 16844159, 2130969239 };
  public static final int[] styleable81 = new int[] { 16842804, 16844159, 2130969239 };
  public static final int[] styleable82 = new int[] { 2130968777, 2130969155 };
  public static final int[] styleable83 = new int[] { 2130969358, 2130969515, 2130969646 };
  public static final int[] styleable84 = new int[] { 16842766, 16842960, 16843156, 16843230, 16843231, 16843232 };
  public static final int[] styleable85 = new int[] { 16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968624, 2130968848, 2130969101, 2130969102, 2130969366, 2130969463, 2130969666 };
  public static final int[] styleable86 = new int[] { 16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969412, 2130969508 };
  public static final int[] styleable87 = new int[] { 2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325 };
  public static final int[] styleable88 = new int[] { 2130968626, 2130968627, 2130968953, 2130969348, 2130969350, 2130969392, 2130969416, 2130969417, 2130969418, 2130969682 };
  public static final int[] styleable89 = new int[] { 2130969368, 2130969371 };
  public static final int[] styleable90 = new int[] { 2130968630, 2130968916, 2130969164, 2130969326, 2130969349, 2130969467 };
  public static final int[] styleable91 = new int[] { 2130968932, 2130969165 };
  public static final int[] styleable92 = new int[] { 2130969556, 2130969557, 2130969558 };
  public static final int[] styleable93 = new int[] { 16843093, 16843097, 16843173, 2130969259, 2130969456 };
  public static final int[] styleable94 = new int[] { 2130968652, 2130968973, 2130969125, 2130969126, 2130969131, 2130969132, 2130969136, 2130969137, 2130969138, 2130969150, 2130969151, 2130969152, 2130969160, 2130969310 };
  public static final int[] styleable95 = new int[] { 2130969076, 2130969134, 2130969311 };
  /**
   * 34 entries, matching the largest constant styleable96Index33, which selects 2130969667.
   */
  public static final int[] styleable96 = new int[] { 16842931, 16842964, 16842973, 16843039, 2130968681, 2130968945, 2130968946, 2130968964, 2130968973, 2130969076, 2130969126, 2130969128, 2130969130, 2130969131, 2130969132, 2130969133, 2130969139, 2130969140, 2130969141, 2130969142, 2130969143, 2130969144, 2130969145, 2130969149, 2130969152, 2130969153, 2130969310, 2130969456, 2130969459, 2130969509, 2130969510, 2130969511, 2130969512, 2130969667 };
  public static final int[] styleable97 = new int[] { 2130968774, 2130969555 };
  public static final int[] styleable98 = new int[] { 2130968635, 2130968950, 2130968951, 2130968952, 2130969238, 2130969300, 2130969307, 2130969354, 2130969362, 2130969373, 2130969438, 2130969484, 2130969485, 2130969486, 2130969487, 2130969488, 2130969668, 2130969669, 2130969670 };
  public static final int[] styleable99 = new int[] { 16843126, 16843465, 2130969374 };
  public static final int[] styleable100 = new int[] { 2130969497 };
  public static final int[] styleable101 = new int[] { 16842972, 16843551, 2130969206, 2130969349, 2130969701 };
  /**
   * Single entry. Using styleable30Index1 on this array would go out of range, even though the two
   * arrays share this value.
   */
  public static final int[] styleable102 = new int[] { 2130969291 };
  public static final int[] styleable103 = new int[] { 2130969317, 2130969693 };
  public static final int[] styleable104 = new int[] { 2130969376, 2130969382 };
  public static final int[] styleable105 = new int[] { 16842948, 16842987, 16842993, 2130969020, 2130969021, 2130969022, 2130969023, 2130969024, 2130969166, 2130969436, 2130969479, 2130969490 };
  public static final int[] styleable106 = new int[] { 2130969121 };
  public static final int[] styleable107 = new int[] { 2130968671 };
  public static final int[] styleable108 = new int[] { 16842970, 16843039, 16843296, 16843364, 2130968779, 2130968839, 2130968933, 2130969072, 2130969103, 2130969163, 2130969419, 2130969420, 2130969447, 2130969448, 2130969513, 2130969522, 2130969702 };
  /**
   * Ten values split into two runs, 2130968866 to 2130968870 and 2130968872 to 2130968876. The
   * styleable109Index constants count across the gap.
   */
  public static final int[] styleable109 = new int[] { 2130968866, 2130968867, 2130968868, 2130968869, 2130968870, 2130968872, 2130968873, 2130968874, 2130968875, 2130968876 };
  public static final int[] styleable110 = new int[] { 2130968855, 2130968856, 2130968857, 2130968858, 2130968859, 2130968860, 2130968861, 2130969456, 2130969459, 2130969506, 2130969507 };
  public static final int[] styleable111 = new int[] { 16842766, 16842788, 16843078, 16843486, 16843487, 2130969074, 2130969075, 2130969158, 2130969159, 2130969628, 2130969629, 2130969630, 2130969631, 2130969632, 2130969636, 2130969637, 2130969638, 2130969642, 2130969672, 2130969673, 2130969674, 2130969676 };
  public static final int[] styleable112 = new int[] { 2130969476, 2130969477, 2130969478 };
  /**
   * Eight entries. styleable113Index7 selects 2130969301.
   */
  public static final int[] styleable113 = new int[] { 16843039, 2130968612, 2130968628, 2130968649, 2130968652, 2130968653, 2130968973, 2130969301 };
  public static final int[] styleable114 = new int[] { 16842930, 16843126, 16843131, 16843362, 2130969407 };
  public static final int[] styleable115 = new int[] { 16842960, 2130968846 };
  /**
   * Same contents as styleable8. See the note there on identity and shared writes.
   */
  public static final int[] styleable116 = new int[] { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
  public static final int[] styleable117 = new int[] { 16843161 };
  public static final int[] styleable118 = new int[] { 2130968934 };
  public static final int[] styleable119 = new int[] { 16843044, 16843045, 16843074, 2130969468, 2130969483, 2130969523, 2130969524, 2130969526, 2130969633, 2130969634, 2130969635, 2130969671, 2130969678, 2130969679 };
  public static final int[] styleable120 = new int[] { 2130969692 };
  public static final int[] styleable121 = new int[] { 16842754, 16842994, 16843087 };
  /**
   * 26 entries. styleable122Index25 selects the last value, 2130969554.
   */
  public static final int[] styleable122 = new int[] { 2130969527, 2130969528, 2130969529, 2130969530, 2130969531, 2130969532, 2130969533, 2130969534, 2130969535, 2130969536, 2130969537, 2130969538, 2130969539, 2130969540, 2130969541, 2130969542, 2130969543, 2130969544, 2130969545, 2130969546, 2130969547, 2130969548, 2130969550, 2130969552, 2130969553, 2130969554 };
  /**
   * 16 entries, so valid subscripts are 0 to 15. The entries at 11, 13 and 15 (16844165,
   * 2130969065, 2130969614) have no named constant.
   */
  public static final int[] styleable123 = new int[] { 16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969056, 2130969065, 2130969559, 2130969614 };
  public static final int[] styleable124 = new int[] { 2130969609 };
  /**
   * 65 entries. The styleable125Index constants cover 0 to 54 and 57 to 64.
   */
  public static final int[] styleable125 = new int[] { 16842766, 16842906, 16843039, 16843071, 16843088, 2130968685, 2130968686, 2130968687, 2130968688, 2130968689, 2130968690, 2130968691, 2130968692, 2130968693, 2130968694, 2130968695, 2130968877, 2130968878, 2130968879, 2130968880, 2130968881, 2130968882, 2130968979, 2130968980, 2130968981, 2130968982, 2130968983, 2130968984, 2130968988, 2130968989, 2130968990, 2130968991, 2130968992, 2130968993, 2130968994, 2130968997, 2130969078, 2130969079, 2130969080, 2130969081, 2130969086, 2130969087, 2130969088, 2130969089, 2130969387, 2130969388, 2130969389, 2130969390, 2130969391, 2130969400, 2130969401, 2130969402, 2130969409, 2130969410, 2130969411, 2130969456, 2130969459, 2130969492, 2130969493, 2130969494, 2130969495, 2130969496, 2130969519, 2130969520, 2130969521 };
  /**
   * Three entries, matching styleable126Index0 to Index2.
   */
  public static final int[] styleable126 = new int[] { 16842804, 2130968985, 2130968986 };
  /**
   * Values like these sit below Integer.MAX_VALUE (2147483647); 2130969722 in styleable73 leaves
   * 16514003 to spare. That is why they can be written as plain int literals; a literal above that
   * limit would not compile as an int.
   */
  public static final int[] styleable127 = new int[] { 16842927, 16843072, 2130968703, 2130968787, 2130968788, 2130968849, 2130968850, 2130968851, 2130968852, 2130968853, 2130968854, 2130969257, 2130969258, 2130969302, 2130969310, 2130969356, 2130969357, 2130969407, 2130969514, 2130969516, 2130969517, 2130969645, 2130969649, 2130969650, 2130969651, 2130969652, 2130969653, 2130969654, 2130969656, 2130969657 };
  public static final int[] styleable128 = new int[] { 16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968652 };
  public static final int[] styleable129 = new int[] { 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130969680 };
  public static final int[] styleable130 = new int[] { 16842960, 2130968642, 2130968842, 2130968843, 2130968968, 2130969165, 2130969346, 2130969392, 2130969491, 2130969681, 2130969683 };
  public static final int[] styleable131 = new int[] { 2130968846, 2130969432, 2130969433, 2130969434, 2130969435 };
  public static final int[] styleable132 = new int[] { 16842752, 16842970, 2130969378, 2130969381, 2130969625 };
  public static final int[] styleable133 = new int[] { 16842964, 2130968652, 2130968653 };
  public static final int[] styleable134 = new int[] { 16842948 };
  /**
   * The last array in the class. Since the fields are initialised in written order, this one is
   * assigned last during class initialisation.
   */
  public static final int[] styleable135 = new int[] { 16842960, 16842994, 16842995 };
}
