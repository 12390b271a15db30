package co.taltevio.goldeneye.models;

// How the preview is scaled into its view (see PreviewScaleSwitchMap).
public enum PreviewScale {
    /**
     * Reordering these changes their ordinals and so any ordinal-based lookup.
     */
    MANUAL,
    MANUAL_FIT,
    MANUAL_FILL,
    AUTO_FIT,
    AUTO_FILL
}
