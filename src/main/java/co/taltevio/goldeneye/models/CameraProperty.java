package co.taltevio.goldeneye.models;

// Camera settings a switch can dispatch on (see CameraPropertySwitchMap).
public enum CameraProperty {
    /**
     * Ordinals follow this order, so adding constants mid-list renumbers the later ones.
     */
    FOCUS,
    FLASH,
    COLOR_EFFECT,
    ANTIBANDING,
    WHITE_BALANCE,
    PICTURE_SIZE,
    PREVIEW_SIZE,
    ZOOM,
    VIDEO_STABILIZATION,
    PREVIEW_SCALE
}
