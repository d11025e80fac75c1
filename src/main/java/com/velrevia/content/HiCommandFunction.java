/*
 * Answers whether a device supports a command. The command's position in a fixed list selects one
 * bit in the capability bytes of the HI_P2P_FUNCTION stored by setCmdfunction, so setCmdfunction
 * must be called before getCmdFunction can return true.
 */
package com.velrevia.content;

public class HiCommandFunction {

    private static final int[] cmd_list = {4097, 4098, 61441, 61442, 12545, 12546, 12551, 12552, 12553, 12560, 16650,
            16651, 37126, 16668, 16669, 12547, 12548, 4113, 4114, 12561, 12562, 12549, 12550, 12807, 16658, 16659, 8193,
            8192, 8194, 8195, 37125, 16641, 16642, 16646, 16647, 16660, 16661, 16643, 16644, 16645, 16652, 33025, 16670,
            33027, 16671, 33028, 33029, 33030, 33031, 16664, 16665, 20743, 20744, 20737, 20738, 20739, 20740, 20741,
            20742, 20745, 20752, 16656, 16657, 16648, 16649, 4096, 28933, 28934, 24833, 24834, 24835, 24836, 24837,
            24838, 24839, 24840, 37127, 37123, 28935, 28936, 28950, 28951, 28937, 28944, 28948, 28945, 16663, 28946,
            28947, 16667, 61445, 37124, 37121, 37122, 28929, 28930, 16654, 16655, 28931, 28932, 16653, 16662, 16666,
            18433, 16673, 16674, 16675, 16676, 16677, 16678, 16679, 16680, 16681, 16682, 16683, 16684, 16685, 16686,
            16687, 16688, 16689, 16690, 16691, 16692, 16693, 16694, 16695, 16696, 16697, 16698, 16699, 16701, 16718,
            16719, 16720, 16721, 16722, 16723, 16724, 16725, 16726, 16727, 16728, 16729, 16730, 16731, 16732, 16733,
            16734, 16735
    };

    /**
     * Masks for bits 0 to 7; 128 still tests bit 7 of a negative byte, since widening the byte to
     * int keeps that bit set.
     */
    private static final int[] func_mod_list = {1, 2, 4, 8, 16, 32, 64, 128};

    private VelreViaDefines.HI_P2P_FUNCTION cmd_function = null;

    public boolean getCmdFunction(int cmd) {
        if (cmd_function == null)
            return false;
        int i;
        boolean ret = false;
        for (i = 0; i < cmd_list.length; i++) {
            if (cmd_list[i] == cmd) {
                ret = true;
                break;
            }
        }
        // unknown command: look at bit 0 so the index stays in range
        if (!ret)
            i = 0;
        // Index i picks byte i/8 and bit i%8, so s32Function needs more than i/8 bytes; for
        // example, command 12545 sits at index 4, which gives byte 0 and mask 16.
        int bytepos = i / 8;
        int bitpos = i % 8;
        byte temp = cmd_function.s32Function[bytepos];
        // ret is false for an unlisted command, so the result is false whatever bit 0 holds.
        return ((func_mod_list[bitpos] & temp) != 0) && ret;
    }

    public void setCmdfunction(VelreViaDefines.HI_P2P_FUNCTION function) {
        cmd_function = function;
    }

}
