/*
 * Builds two ordinal-indexed tables for ColorEffectMode, each giving a case number from 1 to 9 for
 * the nine constants NONE through AQUA, in the same order. Both are filled in the static
 * initializer when the class loads, and after that callers only read them by indexing with a
 * constant's ordinal(). Because lookup goes through ordinal, reordering the enum's declarations
 * leaves every constant's number unchanged.
 */
package co.taltevio.goldeneye.models;

// Ordinal lookup tables used by switches over ColorEffectMode.
public final class ColorEffectModeSwitchMap {
    public static final int[] $SwitchMap$co$taltevio$goldeneye$models$ColorEffectMode = new int[ColorEffectMode.values().length];
    public static final int[] $SwitchMap$co$taltevio$goldeneye$models$ColorEffectMode$;

    static {
        // Any ColorEffectMode constant not listed in these assignments keeps the array default of
        // 0 in both tables, which is distinct from every assigned number 1 to 9.
        $SwitchMap$co$taltevio$goldeneye$models$ColorEffectMode[ColorEffectMode.NONE.ordinal()] = 1;
        $SwitchMap$co$taltevio$goldeneye$models$ColorEffectMode[ColorEffectMode.MONO.ordinal()] = 2;
        $SwitchMap$co$taltevio$goldeneye$models$ColorEffectMode[ColorEffectMode.NEGATIVE.ordinal()] = 3;
        $SwitchMap$co$taltevio$goldeneye$models$ColorEffectMode[ColorEffectMode.SOLARIZE.ordinal()] = 4;
        $SwitchMap$co$taltevio$goldeneye$models$ColorEffectMode[ColorEffectMode.SEPIA.ordinal()] = 5;
        $SwitchMap$co$taltevio$goldeneye$models$ColorEffectMode[ColorEffectMode.POSTERIZE.ordinal()] = 6;
        $SwitchMap$co$taltevio$goldeneye$models$ColorEffectMode[ColorEffectMode.WHITEBOARD.ordinal()] = 7;
        $SwitchMap$co$taltevio$goldeneye$models$ColorEffectMode[ColorEffectMode.BLACKBOARD.ordinal()] = 8;
        $SwitchMap$co$taltevio$goldeneye$models$ColorEffectMode[ColorEffectMode.AQUA.ordinal()] = 9;
        // This is assigned inside the static block because the field is a blank final, and it is
        // allocated before its entries are set. Its numbering matches the first table entry for
        // entry; for example, SEPIA is 5 in both.
        $SwitchMap$co$taltevio$goldeneye$models$ColorEffectMode$ = new int[ColorEffectMode.values().length];
        $SwitchMap$co$taltevio$goldeneye$models$ColorEffectMode$[ColorEffectMode.NONE.ordinal()] = 1;
        $SwitchMap$co$taltevio$goldeneye$models$ColorEffectMode$[ColorEffectMode.MONO.ordinal()] = 2;
        $SwitchMap$co$taltevio$goldeneye$models$ColorEffectMode$[ColorEffectMode.NEGATIVE.ordinal()] = 3;
        $SwitchMap$co$taltevio$goldeneye$models$ColorEffectMode$[ColorEffectMode.SOLARIZE.ordinal()] = 4;
        $SwitchMap$co$taltevio$goldeneye$models$ColorEffectMode$[ColorEffectMode.SEPIA.ordinal()] = 5;
        $SwitchMap$co$taltevio$goldeneye$models$ColorEffectMode$[ColorEffectMode.POSTERIZE.ordinal()] = 6;
        $SwitchMap$co$taltevio$goldeneye$models$ColorEffectMode$[ColorEffectMode.WHITEBOARD.ordinal()] = 7;
        $SwitchMap$co$taltevio$goldeneye$models$ColorEffectMode$[ColorEffectMode.BLACKBOARD.ordinal()] = 8;
        $SwitchMap$co$taltevio$goldeneye$models$ColorEffectMode$[ColorEffectMode.AQUA.ordinal()] = 9;
    }
}
