/*
 * A Node whose per-step hook does nothing; its shorter constructors chain down to the two-argument
 * one, filling in the missing arguments.
 */
package unnamed;

public class EmptyNode extends Node
{
	public EmptyNode() {
		this("");
	}
	
	public EmptyNode(final String s) {
		this(s, 0);
	}

	public EmptyNode(final String s, final int n) {
		super(s, n);
	}
	
	@Override
	public void onStep() {
		
	}
	
}
