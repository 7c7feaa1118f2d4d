package unnamed;

/**
 * The actions of one Actor, in order; one of them is current and is the actor's visual.
 */
public class ActionList extends ObjectList {
    private Actor owner;
    private int current = -1;

    public ActionList(Actor owner) {
        super(4);
        this.owner = owner;
    }

    /**
     * Makes action index current, restarts the owner's ticks, shows the action's renderable and
     * runs its onUse. An action that is already current is left running.
     */
    public void start(int index) {
        this.start(index, false);
    }

    /**
     * With restart set, an action that is already current starts over.
     */
    public void start(int index, boolean restart) {
        // Without restart, a repeated start of the current action returns here, so its ticks are
        // not reset and onUse does not run again.
        if (index == this.current && !restart) {
            return;
        }
        GameAction action = (GameAction) this.get(index);
        if (action == null) {
            return;
        }
        this.current = index;
        this.owner.resetTicks();
        this.owner.setVisual(action.getVisual());
        action.onUse(this.owner);
    }

    public int getCurrentIndex() {
        return this.current;
    }

    /**
     * Null before the first start.
     */
    public GameAction getCurrent() {
        // Covers -1 before the first start and an index the list no longer holds.
        if (this.current < 0 || this.current >= this.size()) {
            return null;
        }
        return (GameAction) this.get(this.current);
    }

    /**
     * Emptying the list also forgets the current action.
     */
    public void clear() {
        super.clear();
        this.current = -1;
    }

    /**
     * The current action keeps running when an earlier one is removed; when the current one itself
     * is removed, the action that moves into its place starts.
     */
    public Object remove(int index) {
        Object removed = super.remove(index);
        // An earlier removal shifts later actions down by one, so the index follows: current 3,
        // remove 1, current becomes 2.
        if (removed != null && index < this.current) {
            this.current--;
        } else if (removed != null && index == this.current) {
            // Set to -1 first so that start() does not return early when the next action now sits
            // at the same index.
            this.current = -1;
            if (index < this.size()) {
                this.start(index);
            }
        }
        return removed;
    }
}
