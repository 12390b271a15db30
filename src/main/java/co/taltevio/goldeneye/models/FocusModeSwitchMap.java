/*
 * Fills two ordinal-indexed tables for FocusMode when the class loads: the first numbers eight
 * constants 1 to 8, and the second numbers only five of them, 1 to 5. Lookups index by a
 * constant's ordinal(), so the numbers do not depend on the enum's declaration order.
 */
package co.taltevio.goldeneye.models;

// Ordinal lookup tables used by switches over FocusMode.
public final class FocusModeSwitchMap {
    public static final int[] $SwitchMap$co$taltevio$goldeneye$models$FocusMode = new int[FocusMode.values().length];
    public static final int[] $SwitchMap$co$taltevio$goldeneye$models$FocusMode$;

    static {
        $SwitchMap$co$taltevio$goldeneye$models$FocusMode[FocusMode.AUTO.ordinal()] = 1;
        $SwitchMap$co$taltevio$goldeneye$models$FocusMode[FocusMode.INFINITY.ordinal()] = 2;
        $SwitchMap$co$taltevio$goldeneye$models$FocusMode[FocusMode.MACRO.ordinal()] = 3;
        $SwitchMap$co$taltevio$goldeneye$models$FocusMode[FocusMode.FIXED.ordinal()] = 4;
        $SwitchMap$co$taltevio$goldeneye$models$FocusMode[FocusMode.EDOF.ordinal()] = 5;
        $SwitchMap$co$taltevio$goldeneye$models$FocusMode[FocusMode.CONTINUOUS_VIDEO.ordinal()] = 6;
        $SwitchMap$co$taltevio$goldeneye$models$FocusMode[FocusMode.CONTINUOUS_PICTURE.ordinal()] = 7;
        $SwitchMap$co$taltevio$goldeneye$models$FocusMode[FocusMode.UNKNOWN.ordinal()] = 8;
        // INFINITY, FIXED and UNKNOWN get no entry in this table, so they keep the default 0. AUTO
        // is 1 in both tables, but MACRO is 3 in the first and 2 here, and CONTINUOUS_PICTURE is 7
        // there and 5 here.
        $SwitchMap$co$taltevio$goldeneye$models$FocusMode$ = new int[FocusMode.values().length];
        $SwitchMap$co$taltevio$goldeneye$models$FocusMode$[FocusMode.AUTO.ordinal()] = 1;
        $SwitchMap$co$taltevio$goldeneye$models$FocusMode$[FocusMode.MACRO.ordinal()] = 2;
        $SwitchMap$co$taltevio$goldeneye$models$FocusMode$[FocusMode.EDOF.ordinal()] = 3;
        $SwitchMap$co$taltevio$goldeneye$models$FocusMode$[FocusMode.CONTINUOUS_VIDEO.ordinal()] = 4;
        $SwitchMap$co$taltevio$goldeneye$models$FocusMode$[FocusMode.CONTINUOUS_PICTURE.ordinal()] = 5;
    }
}
