/*
 * Maps the five PreviewScale constants, by ordinal, to case numbers 1 to 5 in one table that is
 * filled when the class loads.
 */
package co.taltevio.goldeneye.preview;

import co.taltevio.goldeneye.models.PreviewScale;

// Ordinal lookup table used by switches over PreviewScale.
public final class PreviewScaleSwitchMap {
    public static final int[] $SwitchMap$co$taltevio$goldeneye$models$PreviewScale = new int[PreviewScale.values().length];

    static {
        // A PreviewScale constant without an assignment here keeps 0, for example a constant added
        // to the enum without a matching line.
        $SwitchMap$co$taltevio$goldeneye$models$PreviewScale[PreviewScale.MANUAL.ordinal()] = 1;
        $SwitchMap$co$taltevio$goldeneye$models$PreviewScale[PreviewScale.MANUAL_FIT.ordinal()] = 2;
        $SwitchMap$co$taltevio$goldeneye$models$PreviewScale[PreviewScale.MANUAL_FILL.ordinal()] = 3;
        $SwitchMap$co$taltevio$goldeneye$models$PreviewScale[PreviewScale.AUTO_FIT.ordinal()] = 4;
        $SwitchMap$co$taltevio$goldeneye$models$PreviewScale[PreviewScale.AUTO_FILL.ordinal()] = 5;
    }
}
