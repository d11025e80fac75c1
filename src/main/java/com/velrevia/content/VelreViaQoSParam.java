/*
 * Steps a video parameter set up or down one quality level by picking a row from a bitrate-ordered
 * table, chosen by frame width and by whether gokesdk is 1. improve raises the bitrate by a step
 * and takes its settings from the highest row whose first column does not exceed the new bitrate;
 * reduce takes the highest row whose first column is below the current bitrate. Each row's first
 * column is a bitrate, and its other three columns fill the fourth, sixth and seventh arguments of
 * a new HI_P2P_S_VIDEO_PARAM; channel, stream and Cbr are copied from the input.
 */
package com.velrevia.content;

public class VelreViaQoSParam {

    /**
     * Each LEVEL_COUNT_* equals the row count of both tables for its width, so pos = count - 1
     * starts on the last row.
     */
    public static final int LEVEL_COUNT_VGA = 19;

    public static final int LEVEL_COUNT_720P = 18;

    public static final int LEVEL_COUNT_1080P = 16;
    /**
     * Rows run from lowest to highest bitrate; both searches scan downward and rely on this order
     * to stop at the first row that fits.
     */
    public static final int[][] video_param_vga =new int[][]{
            { 32, 2, 4, 4},
            { 64, 4, 3, 8},
            { 96, 6, 2, 12},
            { 128, 7, 2, 14},
            { 160, 8, 2, 16},
            { 192, 9, 1, 18},
            { 224, 10, 1, 20},
            { 256, 11, 1, 22},
            { 288, 12, 1, 24},
            { 320, 13, 1, 26},
            { 352, 14, 1, 28},
            { 384, 15, 1, 30},
            { 416, 16, 1, 32},
            { 448, 17, 1, 34},
            { 480, 18, 1, 36},
            { 512, 20, 1, 40},
            { 768, 20, 1, 40},
            { 1024, 25, 1, 50},
            { 1536, 25, 1, 50}};// vga

    public static final int[][] video_param_vga_goke = new int[][]{
            {32, 4, 4, 8},
            {64, 4, 3, 8},
            {96, 6, 2, 12},
            {128, 6, 2, 12},
            {160, 6, 2, 12},
            {192, 10, 1, 20},
            {224, 10, 1, 20},
            {256, 10, 1, 20},
            {288, 12, 1, 24},
            {320, 13, 1, 26},
            {352, 14, 1, 28},
            {384, 15, 1, 30},
            {416, 15, 1, 32},
            {448, 20, 1, 40},
            {480, 20, 1, 40},
            {512, 20, 1, 40},

            {768, 20, 1, 40},
            {1024, 25, 1, 50},
            {1536, 25, 1, 50}};// vga

    public static final int[][] video_param_720p = new int[][]{
            { 64, 2, 4, 4},
            { 96, 3, 3, 6},
            { 128, 4, 3, 8},
            { 192, 4, 2, 8},
            { 256, 5, 2, 10},
            { 320, 6, 2, 12},
            { 384, 6, 2, 12},
            { 448, 7, 2, 14},
            { 512, 8, 2, 16},
            { 640, 9, 2, 18},
            { 768, 10, 1, 20},
            { 896, 12, 1, 24},
            { 1024, 15, 1, 30},
            { 1152, 16, 1, 32},
            { 1280, 17, 1, 34},
            { 1408, 18, 1, 36},
            { 1536, 20, 1, 40},
            { 2048, 25, 1, 50} };// 720P

    public static final int[][] video_param_720p_goke = new int[][]{
            {64, 4, 4, 8},
            {96, 4, 3, 8},
            {128, 4, 3, 8},
            {192, 4, 2, 8},
            {256, 5, 2, 10},
            {320, 6, 2, 12},
            {384, 6, 2, 12},
            {448, 6, 2, 12},

            {512, 10, 2, 20},
            {640, 10, 2, 20},
            {768, 10, 1, 20},
            {896, 12, 1, 24},
            {1024, 15, 1, 30},
            {1152, 15, 1, 30},
            {1280, 15, 1, 30},
            {1408, 20, 1, 40},

            {1536, 20, 1, 40},
            {2048, 25, 1, 50}};// 720P

    public static final int[][] video_param_1080p = new int[][]{
            { 64, 2, 4, 4},
            { 128, 4, 3, 8},
            { 192, 4, 3, 8},
            { 256, 4, 3, 8},
            { 384, 4, 3, 8},
            { 512, 4, 1, 8},
            { 640, 5, 1, 10},
            { 768, 5, 1, 10},
            { 896, 6, 1, 12},
            { 1024, 8, 1, 16},
            { 1280, 9, 1, 18},
            { 1536, 10, 1, 20},
            { 1664, 11, 1, 22},
            { 1792, 12, 1, 24},
            { 1920, 13, 1, 26},
            { 2048, 15, 1, 30} };// 1080P

    public static final int[][] video_param_1080p_goke = new int[][]{
            {64, 4, 4, 8},
            {128, 4, 3, 8},
            {192, 4, 3, 8},
            {256, 4, 3, 8},
            {384, 4, 3, 8},
            {512, 4, 1, 8},
            {640, 5, 1, 10},
            {768, 5, 1, 10},
            {896, 6, 1, 12},

            {1024, 10, 1, 20},
            {1280, 10, 1, 20},
            {1536, 10, 1, 20},
            {1664, 10, 1, 20},
            {1792, 14, 1, 28},
            {1920, 14, 1, 28},
            {2048, 20, 1, 40}};// 1080P

    /**
     * Returns null for a null param, or when no row passes the checks.
     */
    public static VelreViaDefines.HI_P2P_S_VIDEO_PARAM improve(VelreViaDefines.HI_P2P_S_VIDEO_PARAM param, int networkType, int videowidth, int gokesdk, boolean isGsensor) {
        if (param == null)
            return null;
        // The step grows with the current bitrate: 32 up to 512, 64 above 512 up to 1024, and 128
        // above 1024. The sum is capped at 2048, so 1000 becomes 1064, while 1990 becomes 2118 and
        // is cut to 2048.
        int bitratestep;
        if (param.u32BitRate > 1024)
            bitratestep = 128;
        else if (param.u32BitRate > 512 && param.u32BitRate <= 1024)
            bitratestep = 64;
        else
            bitratestep = 32;
        int bitrate = param.u32BitRate + bitratestep;
        if (bitrate > 2048) {
            bitrate = 2048;
        }
        int max;
        // Width selects the table: up to 352 uses VGA, 353 to 960 uses 720p, and above 960 uses
        // 1080p.
        if (videowidth <= 352) {
            max = LEVEL_COUNT_VGA;
        } else if (videowidth > 352 && videowidth <= 960) {
            max = LEVEL_COUNT_720P;
        } else if (videowidth > 960) {
            max = LEVEL_COUNT_1080P;
        } else {
            return null;
        }
        int pos = max - 1;
        for (; pos >= 0; pos--) {
            int[] levels;
            if (videowidth <= 352) {
                // Only a gokesdk value of 1 picks the _goke table; any other value picks the plain
                // one.
                levels = gokesdk ==1?video_param_vga_goke[pos]:video_param_vga[pos];
            } else if (videowidth > 352 && videowidth <= 960) {
                levels = gokesdk ==1?video_param_720p_goke[pos]:video_param_720p[pos];
            } else if (videowidth > 960) {
                levels = gokesdk ==1?video_param_1080p_goke[pos]:video_param_1080p[pos];
            } else {
                return null;
            }
            // Scanning from the top, the first row whose bitrate is at most the new bitrate wins.
            // With 300 at width 352, the new rate 332 stops at row {320, 13, 1, 26}, and the
            // result carries 13, 332, 1 and 26.
            if (bitrate < levels[0])
                continue;
            // bitrate does not change within the loop, so when this check or the next one holds,
            // every row is skipped and null is returned.
            if (networkType == 1 && bitrate > 256)
                continue;
            if (isGsensor && (networkType == 0 || networkType == 1) && bitrate > 256)
                continue;
            // Unlike reduce, this uses the stepped bitrate itself, not the row's first column.
            return new VelreViaDefines.HI_P2P_S_VIDEO_PARAM(param.u32Channel, param.u32Stream, param.u32Cbr, levels[1], bitrate, levels[2], levels[3]);
        }
        return null;
    }

    /**
     * Returns null only for a null param; otherwise it always returns a new object.
     */
    public static VelreViaDefines.HI_P2P_S_VIDEO_PARAM reduce(VelreViaDefines.HI_P2P_S_VIDEO_PARAM param, int networkType, int nOff, int videoWidth, int gokesdk) {
        if (param == null)
            return null;
        int[] levels = null;
        int max;
        if (videoWidth <= 352) {
            max = LEVEL_COUNT_VGA;
        } else if (videoWidth > 352 && videoWidth <= 960) {
            max = LEVEL_COUNT_720P;
        } else if (videoWidth > 960) {
            max = LEVEL_COUNT_1080P;
        } else
            return null;
        int pos = max - 1;
        VelreViaDefines.HI_P2P_S_VIDEO_PARAM result = null;
        for (; pos >= 0; pos--) {
            if (videoWidth <= 352) {
                levels = gokesdk ==1 ? video_param_vga_goke[pos] : video_param_vga[pos];
            } else if (videoWidth > 352 && videoWidth <= 960) {
                levels = gokesdk ==1?video_param_720p_goke[pos]:video_param_720p[pos];
            } else if (videoWidth > 960) {
                levels = gokesdk == 1?video_param_1080p_goke[pos]:video_param_1080p[pos];
            } else {
                return null;
            }
            // The comparison is strict, so the chosen row is always below the current bitrate: 320
            // at width 352 gives row {288, 12, 1, 24}. If no row is lower, the loop ends with
            // levels still holding row 0, the lowest row, which the return after the loop then
            // uses.
            if (param.u32BitRate <= levels[0])
                continue;
            result = new VelreViaDefines.HI_P2P_S_VIDEO_PARAM(param.u32Channel, param.u32Stream, param.u32Cbr, levels[1], levels[0], levels[2], levels[3]);
            break;
        }
        // 初值为最低值

        return result == null ? new VelreViaDefines.HI_P2P_S_VIDEO_PARAM(param.u32Channel, param.u32Stream, param.u32Cbr, levels[1], levels[0], levels[2], levels[3]) : result;
    }

}
