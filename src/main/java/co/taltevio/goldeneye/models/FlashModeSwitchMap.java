/*
 * Keeps two ordinal-indexed tables for FlashMode that number the same five constants in different
 * orders, so which table a lookup reads decides the case number a mode yields.
 */
package co.taltevio.goldeneye.models;

// Ordinal lookup tables used by switches over FlashMode.
public final class FlashModeSwitchMap {
    public static final int[] $SwitchMap$co$taltevio$goldeneye$models$FlashMode = new int[FlashMode.values().length];
    public static final int[] $SwitchMap$co$taltevio$goldeneye$models$FlashMode$;

    static {
        $SwitchMap$co$taltevio$goldeneye$models$FlashMode[FlashMode.OFF.ordinal()] = 1;
        $SwitchMap$co$taltevio$goldeneye$models$FlashMode[FlashMode.ON.ordinal()] = 2;
        $SwitchMap$co$taltevio$goldeneye$models$FlashMode[FlashMode.AUTO.ordinal()] = 3;
        $SwitchMap$co$taltevio$goldeneye$models$FlashMode[FlashMode.TORCH.ordinal()] = 4;
        $SwitchMap$co$taltevio$goldeneye$models$FlashMode[FlashMode.RED_EYE.ordinal()] = 5;
        // Unlike the first table, this one starts with ON. FlashMode.OFF reads 1 from the first
        // table but 4 from this one, and TORCH reads 4 there but 5 here, so the two tables are not
        // interchangeable.
        $SwitchMap$co$taltevio$goldeneye$models$FlashMode$ = new int[FlashMode.values().length];
        $SwitchMap$co$taltevio$goldeneye$models$FlashMode$[FlashMode.ON.ordinal()] = 1;
        $SwitchMap$co$taltevio$goldeneye$models$FlashMode$[FlashMode.AUTO.ordinal()] = 2;
        $SwitchMap$co$taltevio$goldeneye$models$FlashMode$[FlashMode.RED_EYE.ordinal()] = 3;
        $SwitchMap$co$taltevio$goldeneye$models$FlashMode$[FlashMode.OFF.ordinal()] = 4;
        $SwitchMap$co$taltevio$goldeneye$models$FlashMode$[FlashMode.TORCH.ordinal()] = 5;
    }
}
