/*
 * Holds a plain record of an action's id, name, level, cost, range and frame data. Its three hook
 * methods can be overridden by subclasses.
 */
package unnamed;

/**
 * A skill or action shown by a Renderable; the hooks do nothing by default.
 */
public class GameAction {
   private Renderable visual;
   public int level;
   public int cost;
   public int range;
   public short[][][] frames;
   public String name;
   public int id;

   public GameAction(int id, String name, Renderable visual, int level) {
      // Defaults: cost 1, range 1, and no frame data.
      this(id, name, visual, level, 1, 1);
   }

   public GameAction(int id, String name, Renderable visual, int level, int cost, int range) {
      this(id, name, visual, level, cost, range, null);
   }

   public GameAction(int id, String name, Renderable visual, int level, int cost, int range, short[][][] frames) {
      this.name = name;
      this.visual = visual;
      this.level = level;
      this.cost = cost;
      this.range = range;
      this.frames = frames;
      this.id = id;
   }

   public Renderable getVisual() {
      return this.visual;
   }

   public int getId() {
      return this.id;
   }

   public void onEvent(Actor actor, GameState state) {
   }

   public void onUse(Actor actor) {
   }

   public void onTick(Actor actor) {
   }
}
