package unnamed;

/**
 * Reports that the given item index of a ScrollLabel was chosen.
 */
public interface ItemSelectListener {
    void onItemSelected(ScrollLabel scrollLabel, int i);
}
