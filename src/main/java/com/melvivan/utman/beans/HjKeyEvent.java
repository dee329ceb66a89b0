/*
 * Integer key and event codes kept as static constants, with no state or methods. Gamepad buttons
 * take 2–15 and stick directions 16–23. Mouse buttons take 24–33 and 47–50, the keypad takes
 * 51–64, and Esc with F1–F12 and the other keyboard keys fill 65–168 without a gap. Special ids
 * use 10001–10008, function buttons use -1 to -4, KEY_ERROR is -999, and HJTT_UP is 0x00CC, which
 * is 204 and lies above every keyboard code.
 */
package com.melvivan.utman.beans;

public class HjKeyEvent {
    /**
     * These share their values with KEY_DOWN and KEY_UP (1 and 0), so a test against either pair
     * gives the same answer.
     */
    public static final int ACTION_DOWN = 0x01;
    public static final int ACTION_UP = 0;

    // action type and state
    public static final int KEY_DOWN = 1;
    public static final int KEY_UP = 0;

    /**
     * Gamepad buttons fill 2–15 with no gap, but not in the order they are declared here: A is 4,
     * X is 6 and START is 14.
     */
    public static final int KEY_X = 6;

    public static final int KEY_Y = 7;

    public static final int KEY_A = 4;

    public static final int KEY_B = 5;

    public static final int KEY_LEFT = 2;
    public static final int KEY_RIGHT = 3;

    public static final int KEY_START = 14;
    public static final int KEY_SELECT = 15;
    public static final int KEY_L1 = 8;
    public static final int KEY_L2 = 9;
    public static final int KEY_L3 = 10;
    public static final int KEY_R1 = 11;
    public static final int KEY_R2 = 12;
    public static final int KEY_R3 = 13;


    /*
        ###     方向键的表达    ###
     */
    public static final int KEY_ERROR = -999;
    /**
     * Stick directions follow SELECT (15) directly: 16–19 are left-stick up, down, left and right,
     * and 20–23 are the right stick in the same order, so matching directions on the two sticks
     * are 4 apart.
     */
    public static final int KEY_LS_UP = 16;
    public static final int KEY_LS_DOWN = 17;
    public static final int KEY_LS_LEFT = 18;
    public static final int KEY_LS_RIGHT = 19;
    public static final int KEY_RS_UP = 20;
    public static final int KEY_RS_DOWN = 21;
    public static final int KEY_RS_LEFT = 22;
    public static final int KEY_RS_RIGHT = 23;


    /**
     * This series runs on through the cross-key ids 10005–10006 and the wheel codes 10007–10008,
     * far above every small key code.
     */
    public static final int KEY_LS = 10001;
    public static final int KEY_RS = 10002;
    public static final int KEY_MOUSE = 10003;
    public static final int KEY_TOUCH = 10004;

    public final static int KEY_KEY_CROSS_HANDS = 10005;
    public final static int KEY_KEY_CROSS_KEYBORD = 10006;

    // 功能键
    public static final int HJFUNCBTN_1 = -1;
    /**
     * Function buttons count down from -1 to -4, which keeps them apart from every positive code
     * and from KEY_ERROR (-999).
     */
    public static final int HJFUNCBTN_2 = -2;
    public static final int HJFUNCBTN_3 = -3;
    public static final int HJFUNCBTN_4 = -4;

    // 鼠标按键
    public static final int KEY_M_FUNC = 24;
    /**
     * Mouse codes run from 24 to 33 and then jump to 47; the values 34–38 in that gap belong to
     * HJMOUSE_EX1–EX5.
     */
    public static final int KEY_M_LEFT = 25;
    public static final int KEY_M_RIGHT = 26;
    public static final int KEY_M_MIDDLE = 27;
    public static final int KEY_M_WLEFT = 28;
    public static final int KEY_M_WRIGHT = 29;
    public static final int KEY_M_A = 30;
    public static final int KEY_M_B = 31;
    public static final int KEY_M_X = 32;
    public static final int KEY_M_Y = 33;
    public static final int KEY_M_MUN = 47;
    public static final int KEY_M_SLASH = 48;
    public static final int KEY_M_STAR = 49;
    public static final int KEY_M_MINUS = 50;
    /**
     * The wheel codes use the 10000-range series instead of the small mouse numbers.
     */
    public static final int KEY_M_WHEEL_UP = 10007;               //       滚轮上滚
    public static final int KEY_M_WHEEL_DOWN = 10008;             //       滚轮下滚

    // 小键盘
    public static final int KEY_K_UP = 51;
    /**
     * Keypad codes fill 51–64, but the digits are not in digit order: KEY_K_6 is 55, KEY_K_3 is 58
     * and KEY_K_0 is 62. A digit therefore cannot be found by subtracting a base.
     */
    public static final int KEY_K_DOWN = 52;
    public static final int KEY_K_LEFT = 53;
    public static final int KEY_K_RIGHT = 54;
    public static final int KEY_K_6 = 55;
    public static final int KEY_K_7 = 56;
    public static final int KEY_K_8 = 57;
    public static final int KEY_K_3 = 58;
    public static final int KEY_K_4 = 59;
    public static final int KEY_K_5 = 60;
    public static final int KEY_K_2 = 61;
    public static final int KEY_K_0 = 62;
    public static final int KEY_K_1 = 63;
    public static final int KEY_K_ENTER = 64;

    private static final int BASE_STEP = 10000;

    //      动态加载基准
    public final static int BASE_DIVIDE_STEP_ONE = 20000;
    /**
     * These bases step by 1000, from 20000 to 26000, all above the 10001–10008 ids.
     */
    public final static int BASE_DIVIDE_STEP_TWO = 21000;
    public final static int BASE_DIVIDE_STEP_THREE = 22000;
    public final static int BASE_DOUBLE_STEP_START = 23000;
    public final static int BASE_DOUBLE_STEP_END = 24000;
    public final static int BASE_DOUBLE_AUTO_CLICK_START = 25000;
    public final static int BASE_DOUBLE_AUTO_CLICK_END = 26000;

    /**
     * 鼠标扩展按键 EX1-EX5
     */
    public static final int HJMOUSE_EX1 = 0x22;
    /**
     * 0x22–0x26 equal 34–38 in decimal, exactly the gap between KEY_M_Y (33) and KEY_M_MUN (47).
     */
    public static final int HJMOUSE_EX2 = 0x23;
    public static final int HJMOUSE_EX3 = 0x24;
    public static final int HJMOUSE_EX4 = 0x25;
    public static final int HJMOUSE_EX5 = 0x26;

    /**
     * Keyboard codes continue from F12 (77) up to 168 without a gap, right after the last keypad
     * code (64).
     */
    public final static int KMC_WAVE = 78;            /*  `  */
    public final static int KMC_1 = 79;            /*  1  */
    public final static int KMC_2 = 80;            /*  2  */
    public final static int KMC_3 = 81;            /*  3  */
    public final static int KMC_4 = 82;            /*  4  */
    public final static int KMC_5 = 83;            /*  5  */
    public final static int KMC_6 = 84;            /*  6  */
    public final static int KMC_7 = 85;            /*  7  */
    public final static int KMC_8 = 86;            /*  8  */
    public final static int KMC_9 = 87;            /*  9  */
    public final static int KMC_0 = 88;            /*  0  */
    public final static int KMC_MINUS = 89;            /*  -  */
    public final static int KMC_PLUS = 90;            /*  +  */
    public final static int KMC_BACK = 91;            /*back*/
    public final static int KMC_TAB = 92;            /*tab*/
    /**
     * Letters follow keyboard rows rather than the alphabet: Q is 93, A is 107 and Z is 120. So
     * KMC_B (124) is not KMC_A + 1.
     */
    public final static int KMC_Q = 93;
    public final static int KMC_W = 94;
    public final static int KMC_E = 95;
    public final static int KMC_R = 96;
    public final static int KMC_T = 97;
    public final static int KMC_Y = 98;
    public final static int KMC_U = 99;
    public final static int KMC_I = 100;
    public final static int KMC_O = 101;
    public final static int KMC_P = 102;
    public final static int KMC_LETF_BRACKETS = 103;    //      "["
    public final static int KMC_RIGHT_BRACKETS = 104;   //      "]"
    public final static int KMC_BACKSLASH = 105;        //      '\'
    public final static int KMC_CAPS_LOCK = 106;        //      CAPS LOCK
    public final static int KMC_A = 107;
    public final static int KMC_S = 108;
    public final static int KMC_D = 109;
    public final static int KMC_F = 110;
    public final static int KMC_G = 111;
    public final static int KMC_H = 112;
    public final static int KMC_J = 113;
    public final static int KMC_K = 114;
    public final static int KMC_L = 115;
    public final static int KMC_SEMICOLONS = 116;       // ;
    public final static int KMC_COMMA = 117;            // ,
    public final static int KMC_ENTER = 118;            //回车
    public final static int KMC_LIFT_SHIFT = 119;       // left shift
    public final static int KMC_Z = 120;
    public final static int KMC_X = 121;
    public final static int KMC_C = 122;
    public final static int KMC_V = 123;
    public final static int KMC_B = 124;
    public final static int KMC_N = 125;
    public final static int KMC_M = 126;
    public final static int KMC_LIFT_ANGLE_BRACKES = 127;   //      <
    public final static int KMC_RIGHT_ANGLE_BRACKES = 128;  //      >
    public final static int KMC_QUESTION_MARK = 129;
    public final static int KMC_RIGHT_SHIFT = 130;
    public final static int KMC_LEFT_CTRL = 131;
    public final static int KMC_LIFT_WIN = 132;
    public final static int KMC_LEFT_ALT = 133;
    public final static int KMC_SPACE = 134;            // 空格
    public final static int KMC_RIGHT_ALT = 135;
    public final static int KMC_RIGHT_WIN = 136;
    public final static int KMC_APPLICATION = 137;
    public final static int KMC_RIGHT_CTRL = 138;
    public final static int KMC_UP = 139;
    public final static int KMC_DOWN = 140;
    public final static int KMC_LEFT = 141;
    public final static int KMC_RIGHT = 142;
    public final static int KMC_ENTER2 = 143;           // ENTER2
    public final static int KMC_PRINT_SCREEN = 144;
    public final static int KMC_SCROLL = 145;           //SCROLL
    public final static int KMC_PAUSE = 146;
    public final static int KMC_INSERT = 147;
    public final static int KMC_HOME = 148;
    public final static int KMC_PAGE_UP = 149;          //PAGE UP
    public final static int KMC_DELETE = 150;
    public final static int KMC_END = 151;
    public final static int KMC_PAGE_DOWN = 152;        //PAGE DOWN
    public final static int KMC_NUM_LOCK = 153;
    public final static int KMC_NUM_DIV = 154;
    public final static int KMC_NUM_MUL = 155;
    public final static int KMC_NUM_SUB = 156;
    public final static int KMC_NUM_ADD = 157;
    /**
     * Number-pad digits go by rows: 7, 8, 9 are 158–160, then 4, 5, 6 are 161–163, 1, 2, 3 are
     * 164–166, and 0 is 167.
     */
    public final static int KMC_NUM_7 = 158;            // NUM 7
    public final static int KMC_NUM_8 = 159;
    public final static int KMC_NUM_9 = 160;
    public final static int KMC_NUM_4 = 161;
    public final static int KMC_NUM_5 = 162;
    public final static int KMC_NUM_6 = 163;
    public final static int KMC_NUM_1 = 164;
    public final static int KMC_NUM_2 = 165;
    public final static int KMC_NUM_3 = 166;
    public final static int KMC_NUM_0 = 167;
    public final static int KMC_NUM_POINT = 168;        // NUM POINT
    /**
     * Declared after the number pad, yet it is the lowest keyboard code.
     */
    public final static int KMC_ESC = 65;

    /**
     * F1–F12 are consecutive, so Fn is 65 + n; for example, F5 is 70.
     */
    public final static int KMC_F1 = 66;
    public final static int KMC_F2 = 67;
    public final static int KMC_F3 = 68;
    public final static int KMC_F4 = 69;
    public final static int KMC_F5 = 70;
    public final static int KMC_F6 = 71;
    public final static int KMC_F7 = 72;
    public final static int KMC_F8 = 73;
    public final static int KMC_F9 = 74;
    public final static int KMC_F10 = 75;
    public final static int KMC_F11 = 76;
    public final static int KMC_F12 = 77;

    //         ###    手势操作的参数
    public final static int HJTT_UP = 0x00CC;
}
