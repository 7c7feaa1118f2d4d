/*
 * Callback for a BaseCanvas being added or removed.
 */
package unnamed;

public interface ItemListener
{
	public void onItemAdded( BaseCanvas bc );

	public void onItemRemoved( BaseCanvas bc );
}
