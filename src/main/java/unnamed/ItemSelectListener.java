package unnamed;

/**
 * Reports that a ScrollLabel scrolled through its text once more; wrapCount counts the wraps.
 */
public interface ItemSelectListener {
    void onItemSelected(ScrollLabel scrollLabel, int wrapCount);
}
