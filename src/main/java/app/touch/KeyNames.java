/*
 * Turns an integer key code into a short text label through a chain of nested switches, each
 * covering one block of codes. A code that no switch matches ends at the innermost default and
 * gets an empty string. Labels repeat across blocks, so a label cannot be mapped back to one code.
 */
package app.touch;

public class KeyNames {
    /**
     * Each switch's default hands the code to the next block. The lookup order is 0–38, then
     * 47–177, 200–203, 210–226 and 240–243, then "". For example, "A" comes back for 4, 107 and
     * 210.
     */
    public static String keyName(int keyCode) {
        switch (keyCode) {
            // Codes 0–3 are the four directions in the order Up, Down, Left, Right, which later
            // direction groups reuse.
            case 0:
                return "Up";
            case 1:
                return "Down";
            case 2:
                return "Left";
            case 3:
                return "Right";
            // Codes 4–7 give single-letter labels that reappear elsewhere: 5 and 124 both give
            // "B", and 7 and 98 both give "Y".
            case 4:
                return "A";
            case 5:
                return "B";
            case 6:
                return "X";
            case 7:
                return "Y";
            // Codes 8–13 run L1, L2, L3, then R1, R2, R3. The side is L up to 10, and the number
            // is the code minus 7 for L or minus 10 for R: 12 gives R2.
            case 8:
                return "L1";
            case 9:
                return "L2";
            case 10:
                return "L3";
            case 11:
                return "R1";
            case 12:
                return "R2";
            case 13:
                return "R3";
            case 14:
                return "START";
            case 15:
                return "SELECT";
            // 16–19 and 20–23 follow the Up, Down, Left, Right order of 0–3 under the LS- and RS-
            // prefixes. For example, 22 is 20 + 2, the third direction, "RS-LEFT".
            case 16:
                return "LS-UP";
            case 17:
                return "LS-DOWN";
            case 18:
                return "LS-LEFT";
            case 19:
                return "LS-RIGHT";
            case 20:
                return "RS-UP";
            case 21:
                return "RS-DOWN";
            case 22:
                return "RS-LEFT";
            case 23:
                return "RS-RIGHT";
            // 24–33 form the "M" group. 28 and 29 use the "Mw" prefix instead, and 30–33 reuse the
            // letters A, B, X, Y in the order of 4–7.
            case 24:
                return "M-func";
            case 25:
                return "M-left";
            case 26:
                return "M-right";
            case 27:
                return "M-middle";
            case 28:
                return "Mw-up";
            case 29:
                return "Mw-down";
            case 30:
                return "M-A";
            case 31:
                return "M-B";
            case 32:
                return "M-X";
            case 33:
                return "M-Y";
            // 34–38 number MX1 to MX5, so the digit is the code minus 33. 38 is the last code of
            // the first block.
            case 34:
                return "MX1";
            case 35:
                return "MX2";
            case 36:
                return "MX3";
            case 37:
                return "MX4";
            case 38:
                return "MX5";
            // Codes 39–46 match no case here or in any later block and end up as "".
            default:
                // The second block, 47–177, holds a group of digit and arithmetic labels, function
                // keys, keyboard-style labels and further named keys.
                switch (keyCode) {
                    case 47:
                        return "Num";
                    case 48:
                        return "/";
                    case 49:
                        return "*";
                    case 50:
                        return "-";
                    // 51–54 are the K- directions, again in Up, Down, Left, Right order.
                    case 51:
                        return "K-up";
                    case 52:
                        return "K-down";
                    case 53:
                        return "K-left";
                    case 54:
                        return "K-right";
                    // 55–63 give digits in a non-ascending order: 55–57 are 6–8, 58–60 are 3–5, 61
                    // is 2, 62 is 0 and 63 is 1.
                    case 55:
                        return "6";
                    case 56:
                        return "7";
                    case 57:
                        return "8";
                    case 58:
                        return "3";
                    case 59:
                        return "4";
                    case 60:
                        return "5";
                    case 61:
                        return "2";
                    case 62:
                        return "0";
                    case 63:
                        return "1";
                    // 64 and 118 both return "Enter", while 143 returns "Num-Enter".
                    case 64:
                        return "Enter";
                    case 65:
                        return "ESC";
                    // 66–77 are F1–F12, so the number is the code minus 65: 70 gives F5.
                    case 66:
                        return "F1";
                    case 67:
                        return "F2";
                    case 68:
                        return "F3";
                    case 69:
                        return "F4";
                    case 70:
                        return "F5";
                    case 71:
                        return "F6";
                    case 72:
                        return "F7";
                    case 73:
                        return "F8";
                    case 74:
                        return "F9";
                    case 75:
                        return "F10";
                    case 76:
                        return "F11";
                    case 77:
                        return "F12";
                    case 78:
                        return "~";
                    // 79–88 give 1–9 and then 0. These are the same digit texts as 55–63, so a
                    // digit label alone does not tell which group the code came from.
                    case 79:
                        return "1";
                    case 80:
                        return "2";
                    case 81:
                        return "3";
                    case 82:
                        return "4";
                    case 83:
                        return "5";
                    case 84:
                        return "6";
                    case 85:
                        return "7";
                    case 86:
                        return "8";
                    case 87:
                        return "9";
                    case 88:
                        return "0";
                    // 89–91 follow the digits with "-", "=" and "Back". "-" is also returned for
                    // 50, and "Back" again for 200.
                    case 89:
                        return "-";
                    case 90:
                        return "=";
                    case 91:
                        return "Back";
                    case 92:
                        return "Tab";
                    // 93–102 give Q through P in QWERTY row order, and 103–105 give the bracket
                    // and backslash labels that follow them.
                    case 93:
                        return "Q";
                    case 94:
                        return "W";
                    case 95:
                        return "E";
                    case 96:
                        return "R";
                    case 97:
                        return "T";
                    case 98:
                        return "Y";
                    case 99:
                        return "U";
                    case 100:
                        return "I";
                    case 101:
                        return "O";
                    case 102:
                        return "P";
                    case 103:
                        return "[";
                    case 104:
                        return "]";
                    case 105:
                        return "\\";
                    case 106:
                        return "Caps";
                    // 107–115 give A through L in row order, and 116 and 117 give the two
                    // punctuation labels after them.
                    case 107:
                        return "A";
                    case 108:
                        return "S";
                    case 109:
                        return "D";
                    case 110:
                        return "F";
                    case 111:
                        return "G";
                    case 112:
                        return "H";
                    case 113:
                        return "J";
                    case 114:
                        return "K";
                    case 115:
                        return "L";
                    case 116:
                        return ";";
                    case 117:
                        return "'";
                    case 118:
                        return "Enter";
                    case 119:
                        return "Shift-L";
                    // 120–126 give Z through M, and 127–129 give "<", ">" and "/". "/" is also
                    // returned for 48.
                    case 120:
                        return "Z";
                    case 121:
                        return "X";
                    case 122:
                        return "C";
                    case 123:
                        return "V";
                    case 124:
                        return "B";
                    case 125:
                        return "N";
                    case 126:
                        return "M";
                    case 127:
                        return "<";
                    case 128:
                        return ">";
                    case 129:
                        return "/";
                    case 130:
                        return "Shift-R";
                    // 130–138 have left and right variants split by suffix, for example 131
                    // "Ctrl-L" and 138 "Ctrl-R".
                    case 131:
                        return "Ctrl-L";
                    case 132:
                        return "Win-L";
                    case 133:
                        return "Alt-L";
                    case 134:
                        return "Space";
                    case 135:
                        return "Alt-R";
                    case 136:
                        return "Win-R";
                    case 137:
                        return "App";
                    case 138:
                        return "Ctrl-R";
                    // 139–142 return arrow symbols in the same Up, Down, Left, Right order.
                    case 139:
                        return "↑";
                    case 140:
                        return "↓";
                    case 141:
                        return "←";
                    case 142:
                        return "→";
                    case 143:
                        return "Num-Enter";
                    case 144:
                        return "PS";
                    case 145:
                        return "Scroll";
                    case 146:
                        return "Pause";
                    case 147:
                        return "Insert";
                    case 148:
                        return "Home";
                    case 149:
                        return "PageUp";
                    case 150:
                        return "Delete";
                    case 151:
                        return "End";
                    case 152:
                        return "PageDown";
                    // 153 and 154 both return "Num_Lock".
                    case 153:
                        return "Num_Lock";
                    case 154:
                        return "Num_Lock";
                    case 155:
                        return "Num_*";
                    case 156:
                        return "Num_-";
                    case 157:
                        return "Num_+";
                    // 158–167 give Num_ digits in the order 7–9 (158–160), 4–6 (161–163), 1–3
                    // (164–166) and 0 (167).
                    case 158:
                        return "Num_7";
                    case 159:
                        return "Num_8";
                    case 160:
                        return "Num_9";
                    case 161:
                        return "Num_4";
                    case 162:
                        return "Num_5";
                    case 163:
                        return "Num_6";
                    case 164:
                        return "Num_1";
                    case 165:
                        return "Num_2";
                    case 166:
                        return "Num_3";
                    case 167:
                        return "Num_0";
                    case 168:
                        return "Num_Del";
                    // 169–175 are winA to winG, with the letter given by the offset from 169: 172
                    // gives winD.
                    case 169:
                        return "winA";
                    case 170:
                        return "winB";
                    case 171:
                        return "winC";
                    case 172:
                        return "winD";
                    case 173:
                        return "winE";
                    case 174:
                        return "winF";
                    case 175:
                        return "winG";
                    case 176:
                        return "H1";
                    case 177:
                        return "H2";
                    // Codes 178–199 land here and pass on, because the 200 block does not match
                    // them either.
                    default:
                        switch (keyCode) {
                            // The third block is 200–203. 200 and 201 repeat the "Back" and "Home"
                            // labels of 91 and 148.
                            case 200:
                                return "Back";
                            case 201:
                                return "Home";
                            case 202:
                                return "Pad";
                            case 203:
                                return "Pad_Double";
                            // Codes 204–209 pass on to the 210 block and, finding no match there,
                            // end as "".
                            default:
                                switch (keyCode) {
                                    // 210–213 give A–D, with the letter given by the code minus
                                    // 210, so 212 gives "C". The same texts also come from lower
                                    // codes.
                                    case 210:
                                        return "A";
                                    case 211:
                                        return "B";
                                    case 212:
                                        return "C";
                                    case 213:
                                        return "D";
                                    case 214:
                                        return "Motion";
                                    // 215–217 are V1–V3, numbered by the code minus 214.
                                    case 215:
                                        return "V1";
                                    case 216:
                                        return "V2";
                                    case 217:
                                        return "V3";
                                    // 218–226 interleave SKILL_1–3 (218, 221, 224) and UPGRADE_1–3
                                    // (220, 222, 225) with ATTACK at 219, CALL at 223 and CANCEL
                                    // at 226.
                                    case 218:
                                        return "SKILL_1";
                                    case 219:
                                        return "ATTACK";
                                    case 220:
                                        return "UPGRADE_1";
                                    case 221:
                                        return "SKILL_2";
                                    case 222:
                                        return "UPGRADE_2";
                                    case 223:
                                        return "CALL";
                                    case 224:
                                        return "SKILL_3";
                                    case 225:
                                        return "UPGRADE_3";
                                    case 226:
                                        return "CANCEL";
                                    // Codes 227–239 reach the last block unmatched.
                                    default:
                                        switch (keyCode) {
                                            // 240–243 are HS_L1, HS_L2, HS_R1 and HS_R2, two per
                                            // side.
                                            case 240:
                                                return "HS_L1";
                                            case 241:
                                                return "HS_L2";
                                            case 242:
                                                return "HS_R1";
                                            case 243:
                                                return "HS_R2";
                                            // Returns an empty string, never null, for everything
                                            // unmatched: negative codes, the gaps 39–46, 178–199,
                                            // 204–209 and 227–239, and any code above 243.
                                            default:
                                                return "";
                                        }
                                }
                        }
                }
        }
    }
}
