/*
 * Builds, per instance, an int-to-int table from key codes to device values. The constructor fills
 * it through initMappings. Codes that KeyMapper.remapKeyCode yields for inputs 300..427 are mapped
 * to their offset, and then fixed blocks are added. getMappedValue reads the table, and
 * isFunctionRange is a separate membership test.
 */
package com.melvivan.utman.hjdevice;

import android.util.SparseIntArray;

/**
 * Translates remapped key codes to device key values.
 */
public
class KeyCodeTable
{
    private SparseIntArray mappings;

    public
    KeyCodeTable()
    {
        initMappings();
    }

    /**
     * Returns the device value for the given key code, or 0 if it has none.
     * @param  value the key code which is to be translated
     * @return the device value for the given key code
     */
    public
    int getMappedValue(int value)
    {
        // No stored value is 0, so 0 always means the code is absent. For example,
        // remapKeyCode(304) is 107, so the loop stored offset 4 and getMappedValue(107) returns 4.
        return mappings.get(value);
    }

    protected
    void initMappings()
    {
        mappings = new SparseIntArray();
        for(int i = 0; i < 128; ++i) {
            int sk = KeyMapper.remapKeyCode(i + 300);
            if(sk != -999){                   
                // append replaces the value of an existing key, and the fixed blocks below run
                // after the loop, so they win on any shared key.
                mappings.append(sk, i);
            }
        }
        mappings.append(176, -115);
        mappings.append(177, -116);

        // These keys are remapKeyCode's outputs for 290..297, in that order, mapped to 224..231.
        mappings.append(131,  224);
        mappings.append(119,  225);
        mappings.append(133,  226);
        mappings.append(132,  227);
        mappings.append(138,  228);
        mappings.append(130,  229);
        mappings.append(135,  230);
        mappings.append(136,  231);

        mappings.append(25,       0x01);
        mappings.append(26,       0x02);
        mappings.append(27,       0x03);
        mappings.append(29,    0xF1);
        mappings.append(28,    0xF0);

        mappings.append(34,    0x04);
        mappings.append(35,    0x05);
        mappings.append(36,    0x06);
        mappings.append(37, 0x07);
        mappings.append(38,0x08);

        // These keys are remapKeyCode's outputs for 516..523 and then 508..515, numbered 1..16;
        // for example, 516 remaps to 201, which yields 1.
        mappings.append(201, 1);
        mappings.append(200, 2);
        mappings.append(204, 3);
        mappings.append(2, 4);
        mappings.append(1, 5);
        mappings.append(3, 6);
        mappings.append(8, 7);
        mappings.append(9, 8);
        mappings.append(14, 9);
        mappings.append(15, 10);
        mappings.append(6, 11);
        mappings.append(7, 12);
        mappings.append(4, 13);
        mappings.append(5, 14);
        mappings.append(11, 15);
        mappings.append(12, 16);
    }

    public
    boolean isFunctionRange(int key)
    {
        // True for the eight codes that KeyMapper.addCommonEntries gives type 4; 28 and 29, which
        // are type 5 there, return false.
        return key == 25
                || key == 26
                || key == 27
                || key == 34
                || key == 35
                || key == 36
                || key == 37
                || key == 38;
    }
}
