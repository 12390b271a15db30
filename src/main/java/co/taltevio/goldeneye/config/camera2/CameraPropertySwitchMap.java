/*
 * Maps each CameraProperty constant to a fixed case number from 1 to 10 by writing into an int
 * array indexed by the constant's ordinal. The array is filled once, when the class initializes. A
 * caller looks up table[property.ordinal()] and branches on the number, so each property keeps its
 * number even if the enum's declaration order changes.
 */
package co.taltevio.goldeneye.config.camera2;

import co.taltevio.goldeneye.models.CameraProperty;

// Ordinal lookup table used by switches over CameraProperty.
public final class CameraPropertySwitchMap {
    public static final int[] $SwitchMap$co$taltevio$goldeneye$models$CameraProperty = new int[CameraProperty.values().length];

    static {
        // Ordinals not assigned below keep Java's default 0, so a CameraProperty constant added to
        // the enum without an entry here reads as 0.
        $SwitchMap$co$taltevio$goldeneye$models$CameraProperty[CameraProperty.FOCUS.ordinal()] = 1;
        $SwitchMap$co$taltevio$goldeneye$models$CameraProperty[CameraProperty.FLASH.ordinal()] = 2;
        $SwitchMap$co$taltevio$goldeneye$models$CameraProperty[CameraProperty.COLOR_EFFECT.ordinal()] = 3;
        $SwitchMap$co$taltevio$goldeneye$models$CameraProperty[CameraProperty.ANTIBANDING.ordinal()] = 4;
        $SwitchMap$co$taltevio$goldeneye$models$CameraProperty[CameraProperty.WHITE_BALANCE.ordinal()] = 5;
        $SwitchMap$co$taltevio$goldeneye$models$CameraProperty[CameraProperty.PICTURE_SIZE.ordinal()] = 6;
        $SwitchMap$co$taltevio$goldeneye$models$CameraProperty[CameraProperty.PREVIEW_SIZE.ordinal()] = 7;
        $SwitchMap$co$taltevio$goldeneye$models$CameraProperty[CameraProperty.ZOOM.ordinal()] = 8;
        $SwitchMap$co$taltevio$goldeneye$models$CameraProperty[CameraProperty.VIDEO_STABILIZATION.ordinal()] = 9;
        $SwitchMap$co$taltevio$goldeneye$models$CameraProperty[CameraProperty.PREVIEW_SCALE.ordinal()] = 10;
    }
}
