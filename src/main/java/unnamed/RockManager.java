/*
 * Spawns rolling rock actors into a scene at times set by a script. addRock registers spawn points
 * (id, kind and position) up to the capacity given to the constructor. onStep compares the node's
 * scaled time with each script row in turn and spawns a rock for every listed id, with its
 * velocity set by the point's kind. After the last row, the row index and tick count reset so the
 * script loops. The static paused flag stops every manager's steps at once.
 */
package unnamed;

/**
 * Drives timed rock spawns from a script. Each script row is a trigger time followed by rock ids
 * ended by 0. For row r, rowParams holds the damage at 2r and the speed at 2r+1.
 */
public class RockManager extends EmptyNode
{
	/**
	 * The actor given to every rock as its hit target.
	 */
	private Actor unit;
	private int[][] spawnScript;
	private int[] xs;
	private int[] ys;
	private int[] zs;
	/**
	 * Per-point kind: 100 gives the rock a y velocity, 200 a positive x velocity and 300 a
	 * negative x velocity.
	 */
	private int[] kinds;
	private int[] rowParams;
	private int rowIndex;
	private int count;
	/**
	 * Ids kept in step with the position arrays, since addRock appends to both together, so
	 * indexOf(id) gives the array slot.
	 */
	private IntList rockIds;
	/**
	 * The x range a rock may occupy before it dies.
	 */
	private int minX;
	private int maxX;
	/**
	 * Frame data for map 74, passed to each rock's ROLL action.
	 */
	private short[][][] frames;
	private Element scene;
	public static boolean paused = false;
	
	public void dispose()
	{
		super.dispose();
		this.unit = null;
		this.spawnScript = null;
		this.xs = null;
		this.ys = null;
		this.zs = null;
		this.kinds = null;
		this.rowParams = null;
		this.rockIds.reset();
		this.rockIds = null;
		this.frames = null;
		this.scene = null;
	}
	
	public RockManager(int size, Actor unit, Element scene)
	{
		super("ROCK_MANAGER", size);
		this.unit = unit;
		super.setTicking(true);
		this.xs = new int[size];
		this.ys = new int[size];
		this.zs = new int[size];
		this.kinds = new int[size];
		this.rockIds = new IntList();
		this.frames = MapLoader.loadMapData(74);
		this.scene = scene;
	}
	
	public void setXRange(int minX, int maxX)
	{
		this.minX = minX;
		this.maxX = maxX;
	}
	
	/**
	 * Once the arrays are full, further points are ignored without notice.
	 */
	public void addRock(int id, int kind, int x, int y, int z)
	{
		if (this.count == this.xs.length)
		{
			return;
		}
		
		this.rockIds.add(id);
		this.xs[this.count] = x;
		this.ys[this.count] = y;
		this.zs[this.count] = z;
		this.kinds[this.count] = kind;
		++this.count;
	}
	
	public void setSpawnScript(int[][] script)
	{
		this.spawnScript = script;
	}
	
	public void setRowParams(int[] params)
	{
		this.rowParams = params;
	}
	
	/**
	 * The velocity (dx, dy, dz) is stored in the rock's child transform, and the ROLL action adds
	 * it to the position on each event with state index -3.
	 */
	private void spawnRock(int x, int y, int z, int dx, int dy, int dz, int damage)
	{
		Actor rock = new Actor("ROCK", 1);
		rock.setTicking(true);
		rock.setRaisesEvents(true);
		rock.type = 2;
		rock.kind = 4;
		rock.attack = damage;
		rock.getTransform().setPosition(x, y, z);
		rock.getChild().setPosition(dx, dy, dz);
		rock.setTarget(this.unit);
		rock.setHitRoles(1, 0);
		rock.setState(2);
		rock.getActions().add(new GameAction(0, "ROLL", new FrameSequence(GameResources.getTileMap(74), 0, 3, true), 1000, 1, 1, this.frames) {
			public void onUse(Actor unit)
			{
				unit.getPart(0).setStartTime(GameUtils.timeMillis());
				unit.getPart(0).setSpeed(10);
			}
			
			public void onEvent(Actor unit, GameState state)
			{
				if (state.index == -3)
				{
					unit.getTransform().add(unit.getChild());
					// Reaching y greater than 0 counts as landing: y is clamped to 0, the rock
					// stops and it switches to the BREAK action.
					if (unit.getTransform().y + unit.getChild().y > 0)
					{
						unit.getTransform().y = 0;
						unit.getChild().setPosition(0, 0, 0);
						unit.getActions().start(1, true);
					}
					else if (unit.getWorkTransform().x < RockManager.getMinX(RockManager.this) || unit.getWorkTransform().x > RockManager.getMaxX(RockManager.this))
					{
						unit.setDead(true);
					}
					// Hits are skipped while the target's state is 31; a hit stops the rock and
					// breaks it.
					if (unit.getTarget().getState() != 31 && Actor.hitTarget(unit, true))
					{
						unit.getChild().setPosition(0, 0, 0);
						unit.getActions().start(1, true);
					}
					Element shadow = unit.getChildByName("SHADOW");
					// Keeps the shadow at ground level under the rock and scales it by height over
					// 100; a rock 200 units above ground gets a scale of 2.
					shadow.getTransform().setPosition(0, -unit.getTransform().y, -FixedMath.toFixed(3));
					((CircleWidget)shadow.getModel()).setScale(FixedMath.roundFixed(FixedMath.divFixed(-unit.getTransform().y, FixedMath.toFixed(100))));
				}
			}
		});
		rock.getActions().add(new GameAction(1, "BREAK", new FrameSequence(GameResources.getTileMap(75), 0, 6), 6) {
			public void onEvent(Actor unit, GameState state)
			{
				// The BREAK action removes the rock once elapsed(5, true) reports true.
				if (unit.elapsed(5, true))
				{
					unit.setDead(true);
				}
			}
		});
		rock.getActions().start(0);
		Node shadow = new EmptyNode("SHADOW");
		shadow.setVisual(new CircleWidget(GameResources.getTileMap(74).getWidth(0), GameResources.getTileMap(74).getHeight(0) >> 2));
		// The shadow starts at ground level, offset by the rock's starting height.
		shadow.getTransform().setPosition(0, -y, -FixedMath.toFixed(3));
		rock.addChild(shadow);
		shadow.setEnabled(true);
		this.scene.addChild(rock);
		rock.setEnabled(true);
	}
	
	public void onStep()
	{
		if (RockManager.paused)
		{
			return;
		}
		if (this.spawnScript == null)
		{
			return;
		}
		// Looping back here also resets the node's ticks, so trigger times count again from the
		// start of the script.
		if (this.rowIndex == this.spawnScript.length)
		{
			this.rowIndex = 0;
			super.resetTicks();
		}
		// A row fires at the first step whose scaled time has reached its trigger time, so ticks
		// that pass while spawning is paused only delay it.
		if (super.getScaledTime() >= this.spawnScript[this.rowIndex][0])
		{
			int x = 0;
			// entries after the trigger time list rock ids, terminated by 0
			for (int i = 1, len = this.spawnScript[this.rowIndex].length; i < len; ++i)
			{
				if (this.spawnScript[this.rowIndex][i] == 0)
				{
					break;
				}
				int index = this.rockIds.indexOf(this.spawnScript[this.rowIndex][i]);
				switch (this.kinds[index])
				{
				case 100: {
					x = 0;
					// For row 2, the damage is rowParams[4] and the speed is rowParams[5].
					this.spawnRock(this.xs[index], this.ys[index], this.zs[index], 0, FixedMath.toFixed(this.rowParams[(this.rowIndex << 1) + 1]), 0, this.rowParams[this.rowIndex << 1]);
					break;
				}
				case 200: {
					x = FixedMath.toFixed(this.rowParams[(this.rowIndex << 1) + 1]);
					this.spawnRock(this.xs[index], this.ys[index], this.zs[index], x, 0, 0, this.rowParams[this.rowIndex << 1]);
					break;
				}
				case 300: {
					x = -FixedMath.toFixed(this.rowParams[(this.rowIndex << 1) + 1]);
					this.spawnRock(this.xs[index], this.ys[index], this.zs[index], x, 0, 0, this.rowParams[this.rowIndex << 1]);
					break;
				}
				}
			}
			// At most one row fires per step, so several rows that are due at once fire on
			// successive steps.
			++this.rowIndex;
		}
	}
	
	public static void pauseSpawning()
	{
		RockManager.paused = true;
	}
	
	public static void resumeSpawning()
	{
		RockManager.paused = false;
	}
	
	/**
	 * Static accessors let the anonymous ROLL action read this manager's x bounds.
	 */
	public static int getMinX(RockManager rockManager)
	{
		return rockManager.minX;
	}
	
	public static int getMaxX(RockManager rockManager)
	{
		return rockManager.maxX;
	}
}
