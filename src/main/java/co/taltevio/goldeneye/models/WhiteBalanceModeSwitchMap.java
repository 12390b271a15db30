/*
 * Provides two ordinal-indexed tables for WhiteBalanceMode, each allocated with one slot per
 * constant and filled in the static initializer. The first numbers AUTO through SHADE from 1 to 8
 * and leaves OFF at 0. The second puts OFF first and shifts every other mode up by one, so a
 * number from one table does not stand for the same mode in the other.
 */
package co.taltevio.goldeneye.models;

// Ordinal lookup tables used by switches over WhiteBalanceMode.
public final class WhiteBalanceModeSwitchMap {
    public static final int[] $SwitchMap$co$taltevio$goldeneye$models$WhiteBalanceMode = new int[WhiteBalanceMode.values().length];
    public static final int[] $SwitchMap$co$taltevio$goldeneye$models$WhiteBalanceMode$;

    static {
        // OFF has no entry in this table, so WhiteBalanceMode.OFF.ordinal() reads 0 here, outside
        // the range 1 to 8 used below.
        $SwitchMap$co$taltevio$goldeneye$models$WhiteBalanceMode[WhiteBalanceMode.AUTO.ordinal()] = 1;
        $SwitchMap$co$taltevio$goldeneye$models$WhiteBalanceMode[WhiteBalanceMode.INCANDESCENT.ordinal()] = 2;
        $SwitchMap$co$taltevio$goldeneye$models$WhiteBalanceMode[WhiteBalanceMode.FLUORESCENT.ordinal()] = 3;
        $SwitchMap$co$taltevio$goldeneye$models$WhiteBalanceMode[WhiteBalanceMode.WARM_FLUORESCENT.ordinal()] = 4;
        $SwitchMap$co$taltevio$goldeneye$models$WhiteBalanceMode[WhiteBalanceMode.DAYLIGHT.ordinal()] = 5;
        $SwitchMap$co$taltevio$goldeneye$models$WhiteBalanceMode[WhiteBalanceMode.CLOUDY_DAYLIGHT.ordinal()] = 6;
        $SwitchMap$co$taltevio$goldeneye$models$WhiteBalanceMode[WhiteBalanceMode.TWILIGHT.ordinal()] = 7;
        $SwitchMap$co$taltevio$goldeneye$models$WhiteBalanceMode[WhiteBalanceMode.SHADE.ordinal()] = 8;
        $SwitchMap$co$taltevio$goldeneye$models$WhiteBalanceMode$ = new int[WhiteBalanceMode.values().length];
        // For example, DAYLIGHT is 5 in the first table but 6 here, and SHADE is 8 there but 9
        // here, because OFF takes number 1 in this table.
        $SwitchMap$co$taltevio$goldeneye$models$WhiteBalanceMode$[WhiteBalanceMode.OFF.ordinal()] = 1;
        $SwitchMap$co$taltevio$goldeneye$models$WhiteBalanceMode$[WhiteBalanceMode.AUTO.ordinal()] = 2;
        $SwitchMap$co$taltevio$goldeneye$models$WhiteBalanceMode$[WhiteBalanceMode.INCANDESCENT.ordinal()] = 3;
        $SwitchMap$co$taltevio$goldeneye$models$WhiteBalanceMode$[WhiteBalanceMode.FLUORESCENT.ordinal()] = 4;
        $SwitchMap$co$taltevio$goldeneye$models$WhiteBalanceMode$[WhiteBalanceMode.WARM_FLUORESCENT.ordinal()] = 5;
        $SwitchMap$co$taltevio$goldeneye$models$WhiteBalanceMode$[WhiteBalanceMode.DAYLIGHT.ordinal()] = 6;
        $SwitchMap$co$taltevio$goldeneye$models$WhiteBalanceMode$[WhiteBalanceMode.CLOUDY_DAYLIGHT.ordinal()] = 7;
        $SwitchMap$co$taltevio$goldeneye$models$WhiteBalanceMode$[WhiteBalanceMode.TWILIGHT.ordinal()] = 8;
        $SwitchMap$co$taltevio$goldeneye$models$WhiteBalanceMode$[WhiteBalanceMode.SHADE.ordinal()] = 9;
    }
}
