/*
 * Holds two tables that map each AntibandingMode constant, by ordinal, to a case number. Both are
 * sized by AntibandingMode.values().length and filled in the static block when the class first
 * loads. The two tables use the same numbering: AUTO 1, HZ_50 2, HZ_60 3, OFF 4.
 */
package co.taltevio.goldeneye.models;

// Ordinal lookup tables used by switches over AntibandingMode.
public final class AntibandingModeSwitchMap {
    public static final int[] $SwitchMap$co$taltevio$goldeneye$models$AntibandingMode = new int[AntibandingMode.values().length];
    public static final int[] $SwitchMap$co$taltevio$goldeneye$models$AntibandingMode$;

    static {
        $SwitchMap$co$taltevio$goldeneye$models$AntibandingMode[AntibandingMode.AUTO.ordinal()] = 1;
        $SwitchMap$co$taltevio$goldeneye$models$AntibandingMode[AntibandingMode.HZ_50.ordinal()] = 2;
        $SwitchMap$co$taltevio$goldeneye$models$AntibandingMode[AntibandingMode.HZ_60.ordinal()] = 3;
        $SwitchMap$co$taltevio$goldeneye$models$AntibandingMode[AntibandingMode.OFF.ordinal()] = 4;
        // The second table is a blank final field, so it must be assigned exactly once here,
        // before its entries are written.
        $SwitchMap$co$taltevio$goldeneye$models$AntibandingMode$ = new int[AntibandingMode.values().length];
        $SwitchMap$co$taltevio$goldeneye$models$AntibandingMode$[AntibandingMode.AUTO.ordinal()] = 1;
        $SwitchMap$co$taltevio$goldeneye$models$AntibandingMode$[AntibandingMode.HZ_50.ordinal()] = 2;
        $SwitchMap$co$taltevio$goldeneye$models$AntibandingMode$[AntibandingMode.HZ_60.ordinal()] = 3;
        $SwitchMap$co$taltevio$goldeneye$models$AntibandingMode$[AntibandingMode.OFF.ordinal()] = 4;
    }
}
