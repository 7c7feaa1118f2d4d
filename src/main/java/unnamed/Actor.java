package unnamed;

/**
 * A fighter, projectile, hazard or item box on the map. The velocity is the Camera motion
 * (getChild()), the gravity flag is Camera's hasGravity(), and the behaviour state is Node's state
 * code: 30 is the life-saving skill, 31 the special attack (hazards and hits ignore an actor in
 * state 31).
 *
 * Heroes (kinds 500 to 502) and NPCs built by create() carry the same action layout, see the
 * ACT_* indices; their actions end on their own after GameAction.level ticks. Boxes, thorns and
 * rocks bring their own actions and handlers.
 */
public class Actor extends Camera {
    /** Action list indices of the built fighter actions. */
    public static final int ACT_STAND = 0;
    public static final int ACT_WALK = 1;
    public static final int ACT_ATTACK = 2;
    public static final int ACT_HURT = 3;
    public static final int ACT_BLOW = 4;
    public static final int ACT_DOWN = 5;
    public static final int ACT_GUARD = 6;
    public static final int ACT_SKILL = 7;
    public static final int ACT_DEAD = 8;

    /**
     * One row per ACT_* index: first frame, frame count, length in ticks (-1 endless), first and
     * last tick of the hit window (-1 none), GameAction id. The ids 3, 5 and 16 are the ones
     * MapController.resolveCollision never hits.
     */
    private static final int[][] ACTION_TABLE = {
        {0, 3, -1, -1, -1, 0},
        {3, 6, -1, -1, -1, 1},
        {9, 4, 6, 1, 2, 2},
        {13, 2, 4, -1, -1, 3},
        {15, 4, 5, 2, 3, 4},
        {19, 3, 12, -1, -1, 5},
        {22, 1, 6, -1, -1, 6},
        {23, 4, 8, 0, 7, 7},
        {21, 1, 10, -1, -1, 16}
    };
    private static final String[] ACTION_NAMES = {"STAND", "WALK", "ATTACK", "HURT", "BLOW", "DOWN", "GUARD", "SKILL", "DEAD"};
    /**
     * First body tile map of each NPC attribute class (NPC_ATTR column 0): classes 0 to 10 are the
     * "achag_NN" soldiers (there is no type 05), 13 and 14 the generals "aen2_body" and
     * "aen1_actions". -1 = no body of its own.
     */
    private static final int[] CLASS_BODY = {9, 13, 3, 17, 24, -1, 30, 34, 39, 43, 48, -1, -1, 56, 54};

    // ========================== identity ==========================
    public int kind;
    /** 0 fighter, 1 projectile, 2 hazard, 3 item box. */
    public int type;
    public int mode;
    public int faction;
    public Actor owner;
    public int element;
    public int subId;
    /** Base orientation of the art: 1 drawn facing right, -1 facing left. */
    public int direction = 1;
    private int facing = 1;

    // ========================== statistics ==========================
    public int hp, maxHp, mp, maxMp, attack, exp, nextExperience, score, money, lives, speed, combo;
    public int specialState, power, rank, rewardA, rewardB, rewardC, lastDamage, lockedTarget, bonus;
    /** Fixed-point ground target and home point (x and z). */
    public int worldX, worldY;
    /** Fixed point. */
    public int defense;
    /** Fixed point. */
    public int gems;
    public int[] itemCounts;
    public int[] skillLevels;
    public int[] tally;
    public boolean[] unlocked;
    public boolean[] buffs;
    /** Input latches set by the controller and consumed by tick(). */
    public boolean fireRequested, zeroKeyRequested;

    // ========================== control ==========================
    private Handler2 controller;
    private Actor target;
    private boolean active;
    private ActionList actions;
    /** True for the fighter actions built here: they end by themselves after their length. */
    private boolean autoEnd;
    private int actionCode;
    private int npcAction = -1;
    private boolean heavyBlow;
    private boolean deathDone;
    private boolean exitTaken;
    private int comboTimer;

    // ========================== movement ==========================
    private int walkX, walkZ;
    private Matrix lastPosition = new Matrix();
    private Matrix stepMove = new Matrix();
    private Matrix moveTarget;
    private int moveSpeed;
    private boolean falling;
    private boolean solid;
    private int[] offsets = {-8, -4};
    private int footWidth = 16;
    private int footHeight = 8;

    // ========================== hit parts ==========================
    private HitPart[] parts;
    /** setHitRoles: the body hits the target / the body can be hit by the target. */
    private boolean hitsTarget, hittable;

    public void dispose() {
        super.dispose();
        this.controller = null;
        this.target = null;
        this.owner = null;
        this.actions = null;
        this.parts = null;
        this.moveTarget = null;
    }

    public Actor() {
        // Room for the player's three effect children.
        this("", 4);
    }

    public Actor(String name, int capacity) {
        super(name, capacity);
        this.actions = new ActionList(this);
        this.parts = new HitPart[] { new HitPart(this, 0), new HitPart(this, 1) };
        // Depth span of the body, +-6 px around z.
        this.setBounds(-6, 12);
        this.setTicking(true);
        this.createEvents(1);
        this.addHandler(new ElementEvent() {
            public void onEvent(GameState state) {
                Actor.this.dispatch(state);
            }
        });
    }

    /**
     * The new actor already holds one placeholder action at index 0, which FlyObjectFactory drops
     * after appending its own.
     */
    public Actor(String name, int kind, int capacity) {
        this(name, capacity);
        this.kind = kind;
        this.actions.add(new GameAction(0, "", null, -1));
        this.actions.start(0);
    }

    /**
     * An NPC of the given NPC table row, with its brain as controller and the stats of its
     * NPC_ATTR row.
     */
    public static Actor create(int kind, NpcBrain brain) {
        Actor actor = new Actor();
        actor.kind = kind;
        actor.type = 0;
        actor.controller = brain;
        int row = ParseUtils.parseIntPart(GameResources.getTextTable("NPC")[kind][1]);
        CombatUtil.applyRoleStats(actor, row);
        // Starts at the full health of the stats just applied.
        actor.hp = actor.maxHp;
        actor.facing = -1;
        // Difficulty 0 and 1 pick their own tables; any other value reads NPC_ATTR_H.
        int[][] attrs = GameResources.getIntTable(Config.difficulty == 0 ? "NPC_ATTR_E" : Config.difficulty == 1 ? "NPC_ATTR_N" : "NPC_ATTR_H");
        int cls = attrs[row][0];
        // A class out of range, or one whose CLASS_BODY entry is -1, falls back to tile map 54.
        actor.buildActions(cls >= 0 && cls < CLASS_BODY.length && CLASS_BODY[cls] >= 0 ? CLASS_BODY[cls] : 54);
        return actor;
    }

    /**
     * Fills the action list with the fighter actions, all drawn from one body tile map. Frame
     * numbers past the end of the tile map are held at its last frame.
     */
    private void buildActions(int tileMap) {
        SpriteData body = GameResources.getTileMap(tileMap);
        short[][][] hits = MapLoader.loadMapData(tileMap);
        // With no art, last is 0. With an empty tile map it is -1, and the clamp below then holds
        // frames at 0.
        int last = body == null ? 0 : body.getFrameCount() - 1;
        this.actions.clear();
        for (int i = 0; i < ACTION_TABLE.length; i++) {
            int[] row = ACTION_TABLE[i];
            int[] frames;
            if (i == ACT_STAND) {
                // The idle loop the result screen uses for the same figures.
                int[] stand = Modifiers.getIconFrames(this.kind, 0);
                frames = new int[stand.length];
                // Copied because the clamp below writes into frames and must not change the array
                // getIconFrames returned.
                System.arraycopy(stand, 0, frames, 0, frames.length);
            } else {
                frames = new int[row[1]];
                for (int f = 0; f < frames.length; f++) {
                    frames[f] = row[0] + f;
                }
            }
            short[][][] data = null;
            if (hits != null) {
                // One hit entry per frame. Frames past the end of the hit data keep a null entry.
                data = new short[frames.length][][];
            }
            for (int f = 0; f < frames.length; f++) {
                if (frames[f] > last) {
                    frames[f] = last < 0 ? 0 : last;
                }
                if (data != null && frames[f] < hits.length) {
                    data[f] = hits[frames[f]];
                }
            }
            // Without its art loaded the fighter still acts, unseen.
            this.actions.add(new GameAction(row[5], ACTION_NAMES[i], body == null ? null : new FrameSequence(body, frames, row[2] < 0), row[2], 1, 1, data));
        }
        this.autoEnd = true;
        // Only when the stats left speed at 0.
        if (this.speed == 0) {
            this.speed = FixedMath.toFixed(4);
        }
        // The list was just cleared, so current is -1 and this start always runs.
        this.actions.start(ACT_STAND);
    }

    // ========================== identity ==========================

    public int getKind() { return this.kind; }

    public void setKind(int kind) { this.kind = kind; }

    public int getFaction() { return this.faction; }

    public int getFacing() { return this.facing; }

    public void setFacing(int facing) { this.facing = facing; }

    public int getDefense() { return this.defense; }

    public void setDefense(int defense) { this.defense = defense; }

    public int getGems() { return this.gems; }

    public void setGems(int gems) { this.gems = gems; }

    private boolean isHero() {
        return this.kind == 500 || this.kind == 501 || this.kind == 502;
    }

    // ========================== control ==========================

    public Handler2 getController() { return this.controller; }

    /**
     * A hero gets its fighter actions (body tile map kind - 500) with its controller, since the
     * menus also create hero actors without any art loaded.
     */
    public void setController(Handler2 controller) {
        this.controller = controller;
        // Only while the list is empty, so a later setController keeps the actions already built.
        // Kinds 500 to 502 use body tile maps 0 to 2.
        if (this.isHero() && this.actions.size() == 0) {
            this.buildActions(this.kind - 500);
        }
    }

    /**
     * One decision step: the controller runs while the actor is active and not walking to a
     * moveToward point; then the input latches and skill states are acted on.
     */
    public void tick() {
        if (!this.active || this.controller == null || this.moveTarget != null) {
            return;
        }
        this.controller.onEvent(this);
        if (this.autoEnd) {
            this.act();
        }
    }

    private void act() {
        int current = this.actions.getCurrentIndex();
        int state = this.getState();
        // Skill state 30, or the actor's own nonzero specialState, starts the skill unless it is
        // already running or the actor is down. The cost for maxMp 90: 9 for state 30, 45 for kind
        // 500, 30 for the others.
        if ((state == 30 || (state == this.specialState && state != 0)) && current != ACT_SKILL && !this.isDown()) {
            // The keys only ask when there is enough MP; the cost is taken here.
            this.mp -= state == 30 ? this.maxMp / 10 : (this.kind == 500 ? this.maxMp / 2 : this.maxMp / 3);
            this.walkX = 0;
            this.walkZ = 0;
            this.actions.start(ACT_SKILL);
            return;
        }
        if (this.fireRequested) {
            this.fireRequested = false;
            // The latch is cleared even when the press is refused, so a press during another
            // action is dropped, not queued.
            if (current == ACT_STAND || current == ACT_WALK) {
                this.actions.start(ACT_ATTACK);
            }
        }
        if (this.zeroKeyRequested) {
            this.zeroKeyRequested = false;
            // 5+0 is the stun blow, 5+5+0 the heavy blow, read from the key history.
            int fires = GameUtils.getInstance().getRepeatCount(8);
            // A blow may cut into a running attack; a plain attack may not.
            if (fires > 0 && (current == ACT_STAND || current == ACT_WALK || current == ACT_ATTACK)) {
                this.heavyBlow = fires >= 2;
                this.actions.start(ACT_BLOW, true);
            }
        }
    }

    public boolean isActive() { return this.active; }

    public void setActive(boolean active) {
        this.active = active;
        // A new activation may take a door again.
        this.exitTaken = false;
    }

    /** Accepts move input: active, standing or walking, not down. */
    public boolean isControllable() {
        int current = this.actions.getCurrentIndex();
        return this.active && !this.isDown() && (current == ACT_STAND || current == ACT_WALK);
    }

    public Actor getTarget() { return this.target; }

    public void setTarget(Actor target) { this.target = target; }

    /** The NPC behaviour code from the tile attribute (1, or 2 for the trigger NPC). */
    public void setAction(int code) { this.actionCode = code; }

    // ========================== movement ==========================

    private void walk(int dx, int dz) {
        // A fighter ignores move input outside standing and walking. Actors without the built
        // actions always take the move.
        if (this.autoEnd) {
            int current = this.actions.getCurrentIndex();
            if (current != ACT_STAND && current != ACT_WALK) {
                return;
            }
            if (current == ACT_STAND) {
                this.actions.start(ACT_WALK);
            }
        }
        this.walkX = dx;
        this.walkZ = dz;
    }

    /**
     * Depth moves at half the horizontal speed.
     */
    public void moveUp() { this.walk(0, -this.speed / 2); }

    public void moveDown() { this.walk(0, this.speed / 2); }

    public void moveLeft() { this.facing = -1; this.walk(-this.speed, 0); }

    public void moveRight() { this.facing = 1; this.walk(this.speed, 0); }

    public void moveUpLeft() { this.facing = -1; this.walk(-this.speed, -this.speed / 2); }

    public void moveUpRight() { this.facing = 1; this.walk(this.speed, -this.speed / 2); }

    public void moveDownLeft() { this.facing = -1; this.walk(-this.speed, this.speed / 2); }

    public void moveDownRight() { this.facing = 1; this.walk(this.speed, this.speed / 2); }

    /** Turns to dir and keeps going that way. */
    public void steer(int dir) {
        this.facing = dir;
        this.walkX = dir * this.speed;
    }

    /**
     * Walks to (x, y, z), fixed point, at speed per step; until it arrives the controller is not
     * run. On arrival an NpcBrain controller is unlocked.
     */
    public void moveToward(int speed, int x, int y, int z) {
        if (this.moveTarget == null) {
            this.moveTarget = new Matrix();
        }
        this.moveTarget.setPosition(x, y, z);
        this.moveSpeed = speed;
    }

    /**
     * Within one step the exact remainder is returned, so the target is reached, not overshot.
     * From 0 to 10 at step 4 the moves are 4, 4, 2.
     */
    private static int stepTo(int from, int to, int step) {
        if (Math.abs(to - from) <= step) {
            return to - from;
        }
        return to > from ? step : -step;
    }

    /** No gravity for a flying actor, which is also a projectile. */
    public void setFlying(boolean flying) {
        this.setGravity(!flying);
        if (flying) {
            this.type = 1;
        }
    }

    /** A solid actor dies on a blocking tile. */
    public void setSolid(boolean solid) { this.solid = solid; }

    /** Depth half-window, fixed point, for landing hits. */
    public int getReach() { return FixedMath.toFixed(10); }

    /** This step's ground move: x into out.x, z into out.y. */
    public void fillMove(Matrix out) {
        out.setPosition(this.stepMove.x, this.stepMove.z, 0);
    }

    /** The position before this step's move. */
    public Matrix getLastPosition() { return this.lastPosition; }

    /** Ground box offsets from the position (x, z), in pixels. */
    public int[] getOffsets() { return this.offsets; }

    public int getOffsetY() { return this.offsets[1]; }

    /** Width of the ground box, in pixels. */
    public int getWidth() { return this.footWidth; }

    /** Depth of the ground box, in pixels. */
    public int getHeight() { return this.footHeight; }

    /** Raises wall and door events: the player, and solid projectiles. */
    public boolean canRespond() {
        return this.solid || this.controller instanceof MapController;
    }

    public void onStep() {
        // A nonzero move last step that left x and z unchanged means the move was undone, so the
        // walk is abandoned.
        if (this.moveTarget != null && (this.stepMove.x != 0 || this.stepMove.z != 0) && this.transform.x == this.lastPosition.x && this.transform.z == this.lastPosition.z) {
            // A wall undid the last step: the controller takes over from here.
            this.moveTarget = null;
            this.unlockBrain();
        }
        // Taken before this step's move; the wall check above compares against it on the next
        // step.
        this.lastPosition.copyFrom(this.transform);
        if (this.moveTarget != null) {
            int dx = stepTo(this.transform.x, this.moveTarget.x, this.moveSpeed);
            int dz = stepTo(this.transform.z, this.moveTarget.z, this.moveSpeed);
            if (dx != 0) {
                this.facing = dx > 0 ? 1 : -1;
            }
            this.walkX = dx;
            this.walkZ = dz;
            if (this.autoEnd && this.actions.getCurrentIndex() == ACT_STAND) {
                this.actions.start(ACT_WALK);
            }
            // Cleared as soon as this step will land on the target, so the controller runs again
            // from the next tick.
            if (this.transform.x + dx == this.moveTarget.x && this.transform.z + dz == this.moveTarget.z) {
                this.moveTarget = null;
                this.unlockBrain();
            }
        } else if (this.autoEnd && this.walkX == 0 && this.walkZ == 0 && this.actions.getCurrentIndex() == ACT_WALK) {
            // No move order this tick.
            this.actions.start(ACT_STAND);
        }
        // Read before super.onStep, so stepMove holds the motion as it stood at the start of this
        // step.
        int motionX = this.getChild().x;
        int motionZ = this.getChild().z;
        this.transform.x += this.walkX;
        this.transform.z += this.walkZ;
        // A hazard (type 2) moves itself in its action handler.
        if (this.type != 2) {
            super.onStep();
        }
        this.stepMove.setPosition(this.walkX + motionX, 0, this.walkZ + motionZ);
        // Walk input lasts one step. Without a new move call the fighter goes back to standing on
        // the next step.
        this.walkX = 0;
        this.walkZ = 0;
        // An enemy dropped from above is unlocked when it lands.
        if (this.transform.y < 0) {
            this.falling = true;
        } else if (this.falling) {
            this.falling = false;
            this.unlockBrain();
        }
        GameAction current = this.actions.getCurrent();
        if (current != null) {
            current.onTick(this);
            // Only fighters with built actions and owned actors end by length. A level of -1 or 0
            // never ends.
            if ((this.autoEnd || this.owner != null) && current.level > 0 && this.getScaledTime() >= current.level) {
                this.endAction();
            }
        }
        // The combo is lost 20 steps after the last hit that counted.
        if (this.comboTimer > 0 && --this.comboTimer == 0) {
            this.combo = 0;
        }
        this.parts[0].refresh();
        this.parts[1].refresh();
        // The actor carries its body box too; GridMap moves only initialized actors.
        int[] body = this.parts[0].getVertices();
        // The rect keeps its last value while part 0 is inactive.
        if (this.parts[0].isActive()) {
            this.setRect(body[0], body[1], body[2] - body[0], body[5] - body[1]);
        }
    }

    private void unlockBrain() {
        if (this.controller instanceof NpcBrain) {
            ((NpcBrain) this.controller).unlock();
        }
    }

    /** What follows an action that has run its length. */
    private void endAction() {
        int current = this.actions.getCurrentIndex();
        if (!this.autoEnd) {
            // A projectile plays its layers in turn and is gone after the last.
            if (current + 1 < this.actions.size()) {
                this.actions.start(current + 1);
            } else {
                this.setDead(true);
            }
            return;
        }
        switch (current) {
        case ACT_DOWN:
            // A knocked-down fighter with no hp goes on to dying, otherwise gets up.
            this.actions.start(this.hp <= 0 ? ACT_DEAD : ACT_STAND);
            break;
        case ACT_DEAD:
            this.deathDone = true;
            // A fallen NPC leaves the map; the player stays for the defeat screen.
            if (!(this.controller instanceof MapController)) {
                this.setDead(true);
            }
            break;
        case ACT_SKILL:
            // The state is cleared so that act() does not start the skill again from the same
            // state.
            this.setState(0);
            this.actions.start(ACT_STAND);
            break;
        default:
            this.actions.start(ACT_STAND);
            break;
        }
    }

    // ========================== events ==========================

    private void dispatch(GameState state) {
        if (state.index == -10 && this.solid) {
            this.setDead(true);
        }
        if (state.index == -14 && this.controller instanceof MapController) {
            MapController engine = (MapController) this.controller;
            // exitTaken lets only the first door event count until setActive is called again.
            if (engine.state == 200 && !this.exitTaken) {
                this.exitTaken = true;
                engine.exitRoom = state.values[0];
                engine.exitDoor = state.values[1];
                if (state.values[0] == 99 && state.values[1] == 99) {
                    // The stage's last door plays the clear effect.
                    engine.showPlayerEffect();
                } else {
                    // State 900 counts its 8 ticks from here.
                    this.resetTicks();
                    engine.setState(900);
                }
            }
        }
        GameAction current = this.actions.getCurrent();
        if (current != null) {
            current.onEvent(this, state);
        }
    }

    // ========================== combat ==========================

    /**
     * Hazards (setHitRoles(1, 0)) and projectiles hit with their body, fighters with part 1 during
     * the hit window of their action. With apply, the damage is dealt (not to item boxes) and the
     * target is hurt or knocked down.
     */
    public boolean attack(Actor target, Element[] out, boolean apply) {
        // A guarding fighter blocks attackers on the side it faces, or at its own x.
        if (target == null || target == this || target.isDown() || target.isBlocking(this)) {
            return false;
        }
        // A fighter in its hurt action cannot be hit again until that action ends.
        if (target.autoEnd && target.actions.getCurrentIndex() == ACT_HURT) {
            return false;
        }
        // Part 0 is the body box and part 1 the blow box.
        HitPart part = this.parts[this.hitsTarget || this.type == 1 ? 0 : 1];
        if (!part.checkCollision(target.getPart(0), out)) {
            return false;
        }
        if (apply) {
            if (target.type != 3) {
                CombatUtil.attack(this, target, this.getState(), 0);
                // Only a blow started as the heavy blow knocks the target down.
                target.onHit(this.heavyBlow && this.actions.getCurrentIndex() == ACT_BLOW);
            }
            if (this.isHero()) {
                NpcBrain.forceAttack = true;
                this.combo++;
                this.comboTimer = 20;
            }
            if (this.type == 1) {
                // A projectile is gone after its first applied hit.
                this.setDead(true);
            }
        }
        return true;
    }

    private boolean isBlocking(Actor attacker) {
        return this.actions.getCurrentIndex() == ACT_GUARD && this.autoEnd && this.facing * (attacker.transform.x - this.transform.x) >= 0;
    }

    private void onHit(boolean heavy) {
        if (!this.autoEnd) {
            return;
        }
        this.walkX = 0;
        this.walkZ = 0;
        if (this.actions.getCurrentIndex() == ACT_SKILL) {
            // An interrupted skill is over; it is not started again.
            this.setState(0);
        }
        // Restarted so that a second hit during hurt or down starts the action over. A fatal or
        // heavy hit knocks down.
        this.actions.start(this.hp <= 0 || heavy ? ACT_DOWN : ACT_HURT, true);
    }

    /**
     * Does actor touch its target: a hazard hits it, or an item box is hit by it.
     */
    public static boolean hitTarget(Actor actor, boolean apply) {
        Actor target = actor.getTarget();
        if (target == null) {
            return false;
        }
        // When both roles are set, only the actor's own attack is tried.
        if (actor.hitsTarget) {
            return actor.attack(target, null, apply);
        }
        if (actor.hittable) {
            return target.attack(actor, null, apply);
        }
        return false;
    }

    public void setHitRoles(int attacks, int hittable) {
        this.hitsTarget = attacks != 0;
        this.hittable = hittable != 0;
    }

    /** A fixed box for a part: x, y (height above ground), width, height, depth span, in pixels. */
    public void setHitBox(int part, int kind, int x, int y, int w, int h, int depth) {
        this.parts[part].setFixedBox(kind, x, y, w, h, depth);
    }

    public HitPart getPart(int i) { return this.parts[i]; }

    /** The tick of the current fighter action lies in its hit window. */
    boolean inHitWindow() {
        int current = this.actions.getCurrentIndex();
        if (!this.autoEnd || current < 0 || current >= ACTION_TABLE.length) {
            return false;
        }
        int t = this.getScaledTime();
        // The window is inclusive: ATTACK hits on ticks 1 and 2.
        return ACTION_TABLE[current][3] >= 0 && t >= ACTION_TABLE[current][3] && t <= ACTION_TABLE[current][4];
    }

    /** The current action has an active hit frame. */
    public boolean canAct() {
        return this.parts[1].isActive();
    }

    /** This actor's blow is out and other is within its depth reach; the hit boxes decide the rest. */
    public boolean canReach(Actor other) {
        return this.canAct() && Math.abs(other.transform.z - this.transform.z) <= this.getReach();
    }

    /** Never hit: a fallen fighter, or one knocked down or dying. */
    public boolean isDown() {
        int current = this.actions.getCurrentIndex();
        // A fighter at hp 0 or below counts as down even without the built actions.
        return (this.type == 0 && this.hp <= 0) || (this.autoEnd && (current == ACT_DOWN || current == ACT_DEAD));
    }

    public boolean isDefeated() {
        return this.hp <= 0 && this.deathDone;
    }

    /** Keeps hp and mp within [0, max]; at hp 0 the fighter falls once. */
    public void tickHealth() {
        if (this.hp > this.maxHp) {
            this.hp = this.maxHp;
        }
        if (this.hp < 0) {
            this.hp = 0;
        }
        if (this.mp > this.maxMp) {
            this.mp = this.maxMp;
        }
        if (this.mp < 0) {
            this.mp = 0;
        }
        if (this.hp > 0) {
            // Revived.
            this.deathDone = false;
        }
        int current = this.actions.getCurrentIndex();
        // Tested after the clamp, so any negative hp has become 0 here.
        if (this.hp == 0 && this.autoEnd && current != ACT_DOWN && current != ACT_DEAD) {
            this.actions.start(ACT_DOWN);
        }
    }

    public void strikeHigh() { this.strike(ACT_ATTACK, false); }

    public void strikeLow() { this.strike(ACT_ATTACK, false); }

    public void kick() { this.strike(ACT_BLOW, false); }

    public void block() { this.strike(ACT_GUARD, false); }

    private void strike(int action, boolean heavy) {
        int current = this.actions.getCurrentIndex();
        // Strikes start only from standing or walking; otherwise the call does nothing.
        if (this.autoEnd && (current == ACT_STAND || current == ACT_WALK)) {
            this.heavyBlow = heavy;
            this.actions.start(action);
        }
    }

    /**
     * Runs NPC_ACTION row i: a melee row (column 1 = 0) strikes; a ranged row also fires the fly
     * object of column 2 ahead of the actor.
     */
    public void useAction(int i) {
        this.npcAction = i;
        String[] row = GameResources.getTextTable("NPC_ACTION")[i];
        this.strike(ACT_ATTACK, false);
        if (ParseUtils.parseIntPart(row[1]) == 1) {
            // A row without a column 2 fires fly object 0.
            int id = row.length > 2 ? ParseUtils.parseIntPart(row[2]) : 0;
            Actor fly = FlyObjectFactory.getInstance().spawnFlyObject(id, 0, this, FixedMath.toFixed(20), -FixedMath.toFixed(30), 0);
            fly.attack = this.attack;
            // The fly object moves 8 units per step in the facing direction.
            fly.getChild().x = this.facing * FixedMath.toFixed(8);
        }
    }

    /** The NPC_ACTION row of the last useAction, -1 before any. */
    public int getNpcAction() { return this.npcAction; }

    /** Stops walking, faces the target (if any) and goes back to standing. */
    public void refreshState() {
        if (this.target != null && this.target.transform.x != this.transform.x) {
            this.facing = this.target.transform.x > this.transform.x ? 1 : -1;
        }
        this.walkX = 0;
        this.walkZ = 0;
        // The motion is stopped too, not only the walk input.
        this.getChild().x = 0;
        this.getChild().z = 0;
        if (this.autoEnd && !this.isDown()) {
            this.actions.start(ACT_STAND);
        }
    }

    // ========================== actions and node hooks ==========================

    public ActionList getActions() { return this.actions; }

    /** Mirror (transform 2) when the facing is against the art's orientation. */
    public int getFlip() {
        // For example, facing -1 on art drawn facing right gives 2, and facing -1 on art drawn
        // facing left gives 0.
        return this.facing * this.direction < 0 ? 2 : 0;
    }

    /** The player's keys: held, or pressed once when consume is set. */
    public boolean isKeyDown(int key, boolean consume) {
        if (!(this.controller instanceof MapController)) {
            return false;
        }
        return consume ? GameUtils.getInstance().consumePressed(key) : GameUtils.getInstance().isHeld(key);
    }
}
