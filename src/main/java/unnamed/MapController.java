/*
 * Drives room-by-room play for a stage. It owns a scene tree of named groups: _MAP (with
 * _MAPSTATIC, _MAPITEM and _MAPARROW inside), _EFFECT, _NPC and _PLAYER. It loads each room's map
 * and entities into that tree, turns key state into moves for the controlled actor, resolves
 * player and NPC hits, and tears the tree down again. Control runs through updateState, a state
 * machine keyed by the state field: 100 loads a room and moves to 700; 700 waits for the walk-in
 * and then calls showDialog, which may set 200 or 400; 200 is play; 900 leaves a room and returns
 * to 100. queueState stores an outcome in pendingState and parks state at 1000, while progress and
 * character data live in static GameState2 fields indexed by character kind and difficulty.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * getPlayer returns null after clearPlayer or dispose until setPlayer is called again.
 */
public class MapController implements Handler2, Handler, Renderable2 { public Actor getPlayer() { return this.player; }
  /**
   * The state codes handled here are 100 (load room), 700 (walk-in), 200 (play) and 900 (room
   * exit); showDialog can set 400, and queueState sets 1000.
   */
  public int getState() { return this.state; }
  public int getMode() { return this.mode; }

  /**
   * Set true by cleanupScene and cleared after a load in state 100, so the scene is torn down at
   * most once per loaded room.
   */
  public boolean disposed;
  /**
   * Built in initScene with a 240 by 320 view. Its x position places the far scene, the exit arrow
   * and getPlayerOffsetX, and during play it holds the player-following controller as its child.
   */
  public PositionedSprite camera;
  /**
   * Cleared on every room load in state 100.
   */
  public boolean interactionLocked;
  /**
   * State 900 passes exitRoom and exitDoor to enterRoom, so exitDoor becomes the spawn index of
   * the next room; initScene sets both to 1.
   */
  public int exitDoor;
  public int exitRoom;

  /**
   * Adds two background nodes under _MAPSTATIC: a ticking decor strip and a _FARSCENE strip that
   * scrollFarScene moves later. The sprite pair is picked by stage and by the roomId field, which
   * enterRoom has already set when loadRoom calls this. span, the tile grid's vertex span, is
   * passed to both animations.
   */
  private void addRoomDecor(int span, int stage, int room) {
    Element staticGroup = this.sceneRoot.getChildByName("_MAP").getChildByName("_MAPSTATIC");

    Node decor = new EmptyNode();
    Node farScene = new EmptyNode("_FARSCENE");
    // The decor sits deeper than the far scene (z -8192 against -4096).
    decor.getTransform().setPosition(0, FixedMath.toFixed(24), -8192);
    decor.getTransform().z = -FixedMath.toFixed(6);
    decor.setTicking(true);
    // The far scene's left edge is placed at the view's left edge. For example, a camera x of
    // toFixed(120) with a view width of 240 gives toFixed(120) minus toFixed(120), which is 0.
    farScene.getTransform().setPosition(this.camera.getPositionX() - FixedMath.toFixed(this.camera.getViewWidth() >> 1), FixedMath.toFixed(this.stageId == 6 ? 93 : 38), -4096);

    // Decor uses sprite 65 on odd stages and 67 on even ones; the far scene uses 62 on stages 1
    // and 2 and 64 on stages 3 to 5. A room outside a stage's list leaves both nodes with no
    // visual.
    switch(stage) {
    case 1:
        switch(this.roomId)
        {
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
            decor.setVisual(new SpriteAnimation(GameResources.getSprite(65), 0, span, 10));
            farScene.setVisual(new SpriteAnimation(GameResources.getSprite(62), 0, span, 3));
            break;
        }
        break;
    case 2:
        switch(this.roomId)
        {
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
            decor.setVisual(new SpriteAnimation(GameResources.getSprite(67), 0, span, 10));
            farScene.setVisual(new SpriteAnimation(GameResources.getSprite(62), 0, span, 3));
            break;
        }
        break;
    case 3:
        switch(this.roomId)
        {
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
            decor.setVisual(new SpriteAnimation(GameResources.getSprite(65), 0, span, 10));
            farScene.setVisual(new SpriteAnimation(GameResources.getSprite(64), 0, span, 3));
            break;
        }
        break;
    case 4:
        switch(this.roomId)
        {
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
            decor.setVisual(new SpriteAnimation(GameResources.getSprite(67), 0, span, 10));
            farScene.setVisual(new SpriteAnimation(GameResources.getSprite(64), 0, span, 3));
            break;
        }
        break;
    case 5:
        switch(this.roomId)
        {
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
            decor.setVisual(new SpriteAnimation(GameResources.getSprite(65), 0, span, 10));
            farScene.setVisual(new SpriteAnimation(GameResources.getSprite(64), 0, span, 3));
            break;
        }
        break;
    }

    // Both nodes are attached and enabled even when no visual was set.
    staticGroup.addChild(decor);
    staticGroup.addChild(farScene);

    decor.setEnabled(true);
    farScene.setEnabled(true);
  }

  /**
   * Runs two passes so that every pair is tried in both directions: each player attacking each
   * NPC, then each NPC attacking each player. Players are never tested against players, nor NPCs
   * against NPCs.
   */
  public void checkCollisions() {
    Scene3 players = this.sceneRoot.getChildByName("_PLAYER");
    Scene3 npcs = this.sceneRoot.getChildByName("_NPC");

    for(int i = 0; i < players.getChildCount(); ++i) {
      Actor attacker = (Actor)players.getChild(i);

      for(int j = 0; j < npcs.getChildCount(); ++j) {
        this.resolveCollision(attacker, (Actor)npcs.getChild(j));
      }
    }

    for(int i = 0; i < npcs.getChildCount(); ++i) {
      Actor attacker = (Actor)npcs.getChild(i);

      for(int j = 0; j < players.getChildCount(); ++j) {
        this.resolveCollision(attacker, (Actor)players.getChild(j));
      }
    }
  }

  public void enterRoom(int room, int spawn, boolean clearTimeline) {
    if(clearTimeline) {
      // Runs before setIndex, so the room being left is the one reset.
      this.rooms.getCurrent().resetState();
    }

    // Rooms are numbered from 1 while the rooms ring indexes from 0, so room 1 selects entry 0.
    this.rooms.setIndex(room - 1);

    this.roomId = room;
    this.spawnIndex = spawn;

    // State 100 makes the next updateState call load the newly selected room.
    this.setState(100);
  }

  /**
   * Order matters: cleanupScene needs sceneRoot, camera and rooms, so those are set to null
   * only afterward. releaseResources must come last because it nulls rooms.
   */
  public void dispose() {
    this.cleanupScene();

    // The player must be released here, because clearPlayer sets the field to null next.
    this.player.release();

    this.clearPlayer();

    this.sceneRoot.release();
    this.sceneRoot = null;
    this.renderQueue = null;
    this.camera = null;
    this.overlay = null;
    this.releaseResources();

    // Only asks the JVM to collect the objects just dropped; it does not force a collection.
    System.gc();
  }

  /**
   * After this call getRooms returns null, and getLastPathNode fails until resetPlayer(true)
   * creates a new history list.
   */
  public void releaseResources() {
    this.rooms.dispose();
    this.rooms = null;

    this.roomHistory.reset();
    this.roomHistory = null;
  }

  /**
   * Empties the loaded room's content while keeping the group skeleton, the controlled player and
   * the render queue object itself. The disposed guard makes a second call a no-op until a room is
   * loaded again.
   */
  public void cleanupScene() {
    Element group;
    if(this.disposed) {
      return;
    }

    // Drops the camera-follow controller added in state 100.
    this.camera.removeChildren();

    group = this.sceneRoot.getChildByName("_MAP").getChildByName("_MAPSTATIC");
    // The map render's visual is cleared before its group is released.
    group.getChildByName("_MAP_RENDER").setVisual(null);
    group.release();
    this.sceneRoot.getChildByName("_MAP").getChildByName("_MAPITEM").release();
    this.sceneRoot.getChildByName("_MAP").getChildByName("_MAPARROW").release();

    // When called from state 900, enterRoom has already moved the ring, so this resets the room
    // being entered, not the one left.
    this.getRooms().getCurrent().resetState();

    this.sceneRoot.removeChildByName("_GRIDMAP");

    this.sceneRoot.getChildByName("_NPC").release();

    group = this.sceneRoot.getChildByName("_PLAYER");
    // keep only the controlled player in the player group
    for(int i = 0; i < group.getChildCount();) {
      // Removal shifts the later children down, so i only advances past a kept child. For example,
      // [npcA, player, npcB] becomes [player, npcB] with i still 0; player is kept and i becomes
      // 1; npcB is removed, leaving [player].
      if(group.getChild(i) != this.player) {
        group.removeChildAt(i);
        continue;
      }

      ++i;
    }

    // The item dropper was given this room's item group and grid in loadRoom.
    ItemDropper.getInstance().dispose();
    this.sceneRoot.removeChildByName("_NODE_FLOOR");
    this.sceneRoot.removeChildByName("_NODE_GRAVITY");

    // The camera that initScene queued is removed too, so initScene must run again before the
    // queue renders.
    this.renderQueue.clear();

    this.disposed = true;
  }

  public void clearPlayer() {
    // The field is set to null first; the _PLAYER group is then released as a whole.
    this.player = null;

    this.sceneRoot.getChildByName("_PLAYER").release();
  }

  /**
   * Both values are in fixed point, so the result is the player's fixed-point x relative to the
   * camera.
   */
  public int getPlayerOffsetX() {
    return this.player.getTransform().x - this.camera.getPositionX();
  }

  /**
   * Gives the number of LevelData rooms startStage creates. An unknown stage gives -1, and the
   * loop then adds none.
   */
  private int getRoomCapacity(int stage) {
    int capacity;
    switch(stage) {
    case 1:
        capacity = 5;
        break;
    case 2:
        capacity = 5;
        break;
    case 3:
        capacity = 6;
        break;
    case 4:
        capacity = 6;
        break;
    case 5:
        capacity = 3;
        break;
    default:
        capacity = -1;
        break;
    }

    return capacity;
  }

  /**
   * Passed to LevelRing as its width; any stage not listed falls back to 100.
   */
  public int getStageWidth(int stage) {
    int width;
    switch(stage) {
    case 1:
    case 2:
        width = 100;
        break;
    case 3:
    case 4:
        width = 200;
        break;
    case 5:
        width = 300;
        break;
    default:
        width = 100;
        break;
    }

    return width;
  }

  /**
   * Scene indices are consecutive across stages: stage 1 rooms 1 to 5 map to 0 to 4, stage 2 to 5
   * to 9, stage 3 rooms 1 to 6 to 10 to 15, stage 4 to 16 to 21, and stage 5 rooms 1 to 3 to 22 to
   * 24.
   */
  public FrameTable getRoomMap(int stage, int room) {
    switch(stage) {
    case 0:
        // The challenge modes play stage 0 on the map of stage 1, room 1.
        return GameResources.getScene(0);
    case 1:
        switch(room) {
        case 1:
            return GameResources.getScene(0);
        case 2:
            return GameResources.getScene(1);
        case 3:
            return GameResources.getScene(2);
        case 4:
            return GameResources.getScene(3);
        case 5:
            return GameResources.getScene(4);
        }
        break;
    case 2:
        switch(room) {
        case 1:
            return GameResources.getScene(5);
        case 2:
            return GameResources.getScene(6);
        case 3:
            return GameResources.getScene(7);
        case 4:
            return GameResources.getScene(8);
        case 5:
            return GameResources.getScene(9);
        }
        break;
    case 3:
        switch(room) {
        case 1:
            return GameResources.getScene(10);
        case 2:
            return GameResources.getScene(11);
        case 3:
            return GameResources.getScene(12);
        case 4:
            return GameResources.getScene(13);
        case 5:
            return GameResources.getScene(14);
        case 6:
            return GameResources.getScene(15);
        }
        break;
    case 4:
        switch(room) {
        case 1:
            return GameResources.getScene(16);
        case 2:
            return GameResources.getScene(17);
        case 3:
            return GameResources.getScene(18);
        case 4:
            return GameResources.getScene(19);
        case 5:
            return GameResources.getScene(20);
        case 6:
            return GameResources.getScene(21);
        }
        break;
    case 5:
        switch(room) {
        case 1:
            return GameResources.getScene(22);
        case 2:
            return GameResources.getScene(23);
        case 3:
            return GameResources.getScene(24);
        }
        break;
    }

    // Any stage and room pair not listed returns null, and loadRoom passes that to loadMap and
    // ScrollingView unchanged.
    return null;
  }

  public int getEntryFrames() {
    return 0;
  }

  public int getExitFrames() {
    return 0;
  }

  /**
   * Re-enables the static map children that showPlayerEffect hid, then queues outcome 1. initScene
   * registers this controller as a listener on the effect sprite, and showPlayerEffect calls this
   * directly when that sprite has no model.
   */
  public void handle(Object source) {
    this.showGroup("_MAPSTATIC");

    this.queueState(1);
  }

  /**
   * Sets enabled to false, which controls drawing. _MAPSTATIC and _MAPITEM are found under _MAP;
   * any other name is taken from the scene root's direct children. An unknown name does nothing.
   */
  public void hideGroup(String name) {
    Scene3 group = this.sceneRoot.getChildByName(name);

    if(name == "_MAPSTATIC" || name == "_MAPITEM") {
      group = this.sceneRoot.getChildByName("_MAP").getChildByName(name);
    }

    if(group == null) {
      return;
    }

    int i = 0;
    while(i < group.getChildCount()) {
      group.getChild(i).setEnabled(false);

      ++i;
    }
  }


  /**
   * Must run before startStage and loadRoom, which all reach into the named groups built here.
   */
  public void initScene() {
    this.renderQueue = new SpriteList(2, 500);

    // The camera's position is set to (120, 120) in fixed point, the centre of a 240-wide view.
    this.camera = new PositionedSprite(FixedMath.toFixed(Config.originX), FixedMath.toFixed(Config.originY), FixedMath.toFixed(240), FixedMath.toFixed(320));
    this.camera.setPosition(FixedMath.toFixed(120), FixedMath.toFixed(120), 0);
    this.camera.setBounds(FixedMath.toFixed(Config.originX), FixedMath.toFixed(Config.originY), FixedMath.toFixed(240), FixedMath.toFixed(320));

    this.sceneRoot = new EmptyNode("_SCENE", 10);

    Element mapGroup = new EmptyNode("_MAP", 4);

    EmptyNode staticGroup = new EmptyNode("_MAPSTATIC", 10);

    EmptyNode itemGroup = new EmptyNode("_MAPITEM", 40);

    EmptyNode arrowGroup = new EmptyNode("_MAPARROW", 4);

    Element effectGroup = new EmptyNode("_EFFECT", 1);

    EmptyNode playerGroup = new EmptyNode("_PLAYER", 101);

    EmptyNode npcGroup = new EmptyNode("_NPC", 100);

    // The root's children are added as map, effect, NPC, then player; loadRoom later adds floor,
    // gravity and grid nodes after them.
    mapGroup.addChild(staticGroup);
    mapGroup.addChild(itemGroup);
    mapGroup.addChild(arrowGroup);

    this.sceneRoot.addChild(mapGroup);
    this.sceneRoot.addChild(effectGroup);
    this.sceneRoot.addChild(npcGroup);
    this.sceneRoot.addChild(playerGroup);

    this.renderQueue.add(this.camera);

    npcGroup.setVisual(new ScreenRenderer());
    npcGroup.getTransform().setPosition(0, 0, '\u1000');
    npcGroup.setEnabled(false);

    // A single unnamed effect node holds the sprite that showPlayerEffect positions and plays.
    Node effectNode = new EmptyNode("");
    Sprite effect = new Sprite(new ShapeDrawer());
    effect.addListener(this);
    effectNode.setVisual(effect);
    effectGroup.addChild(effectNode);

    this.exitDoor = 1;
    this.exitRoom = 1;
  }

  /**
   * Expects enterRoom or startStage to have selected the ring's current room and the player to be
   * set. The steps are: map, grid links, physics layers, background, entities, scrolling map
   * render, then the player's spawn.
   */
  public void loadRoom(int stage, int room, int spawn, boolean reset) {
    LevelData level = (LevelData)this.rooms.getCurrent();

    FrameTable frameTable = this.getRoomMap(stage, room);

    level.loadMap(frameTable, reset);
    level.setupRoom();

    // Both actor groups are linked to the room's grid before entities are built.
    level.attachGrid(this.sceneRoot.getChildByName("_NPC"));
    level.attachGrid(this.sceneRoot.getChildByName("_PLAYER"));

    // Both layers cover both actor groups; cleanupScene removes them by these names.
    BoundedSpriteLayer floorLayer = new BoundedSpriteLayer("_NODE_FLOOR", 5, 50, 0);
    ObjectLayer gravityLayer = new ObjectLayer("_NODE_GRAVITY", 5, 50, 0);

    floorLayer.add(this.sceneRoot.getChildByName("_PLAYER"));
    floorLayer.add(this.sceneRoot.getChildByName("_NPC"));
    gravityLayer.add(this.sceneRoot.getChildByName("_PLAYER"));
    gravityLayer.add(this.sceneRoot.getChildByName("_NPC"));
    this.sceneRoot.addChild(floorLayer);
    this.sceneRoot.addChild(gravityLayer);

    Node mapRender = new EmptyNode("_MAP_RENDER");

    int span = level.getTileGrid().getVertexSpan();

    // Decor is added before _MAP_RENDER, so under _MAPSTATIC the children are decor, far scene,
    // then map render.
    if(this.hasRoomScene(stage, room)) {
      this.addRoomDecor(span, stage, room);
    }

    // The dropper's owner must be set before buildEntities and its grid after the grid joins the
    // tree.
    ItemDropper.getInstance().setOwner(this.sceneRoot.getChildByName("_MAP").getChildByName("_MAPITEM"));

    level.buildEntities(this.sceneRoot, this.player);

    this.sceneRoot.addChild(level.getTileGrid());

    mapRender.setVisual(new ScrollingView(frameTable, this.camera, true));

    this.sceneRoot.getChildByName("_MAP").getChildByName("_MAPSTATIC").addChild(mapRender);

    mapRender.setEnabled(true);

    ItemDropper.getInstance().setGrid(level.getTileGrid());

    // Hands the fly object factory the grid's vertex span in fixed point.
    FlyObjectFactory.getInstance().setStage(0, FixedMath.toFixed(span));

    // Places the player last, after the grid and entities exist.
    level.placeActor(this.player, spawn);
  }

  /**
   * Uses the stage argument but switches on the roomId field. Stages 1 and 2 accept rooms 1 to 5,
   * stages 3 and 4 accept 1 to 6, stage 5 accepts 1 to 7, and everything else is false.
   */
  private boolean hasRoomScene(int stage, int room) {
    boolean hasScene;
    switch(stage) {
    case 1:
        switch(this.roomId) {
        case 1:
            hasScene = true;
            break;
        case 2:
            hasScene = true;
            break;
        case 3:
            hasScene = true;
            break;
        case 4:
            hasScene = true;
            break;
        case 5:
            hasScene = true;
            break;
        default:
            hasScene = false;
            break;
        }
        break;
    case 2:
        switch(this.roomId) {
        case 1:
            hasScene = true;
            break;
        case 2:
            hasScene = true;
            break;
        case 3:
            hasScene = true;
            break;
        case 4:
            hasScene = true;
            break;
        case 5:
            hasScene = true;
            break;
        default:
            hasScene = false;
            break;
        }
        break;
    case 3:
        switch(this.roomId) {
        case 1:
            hasScene = true;
            break;
        case 2:
            hasScene = true;
            break;
        case 3:
            hasScene = true;
            break;
        case 4:
            hasScene = true;
            break;
        case 5:
            hasScene = true;
            break;
        case 6:
            hasScene = true;
            break;
        default:
            hasScene = false;
            break;
        }
        break;
    case 4:
        switch(this.roomId) {
        case 1:
            hasScene = true;
            break;
        case 2:
            hasScene = true;
            break;
        case 3:
            hasScene = true;
            break;
        case 4:
            hasScene = true;
            break;
        case 5:
            hasScene = true;
            break;
        case 6:
            hasScene = true;
            break;
        default:
            hasScene = false;
            break;
        }
        break;
    case 5:
        switch(this.roomId) {
        case 1:
            hasScene = true;
            break;
        case 2:
            hasScene = true;
            break;
        case 3:
            hasScene = true;
            break;
        case 4:
            hasScene = true;
            break;
        case 5:
            hasScene = true;
            break;
        case 6:
            hasScene = true;
            break;
        case 7:
            hasScene = true;
            break;
        default:
            hasScene = false;
            break;
        }
        break;
    default:
        hasScene = false;
        break;
    }

    return hasScene;
  }


  /**
   * Runs per actor through the controller set in resetPlayer. It reads KeyState as follows: key 42
   * triggers state 30; directions 1, 6, 2 and 5 move up, down, left and right; keys 49, 51, 55 and
   * 57 select the diagonals; 8, 48 and 35 request actions.
   */
  public void onEvent(Actor actor) {
    KeyState keys = GameUtils.getInstance();

    // Checked before the controllable test, so state 30 can start while the actor cannot move. The
    // cost uses integer division: maxMp 95 needs mp of at least 9.
    if(keys.consumePressed(42) && actor.mp >= actor.maxMp / 10) {
      actor.setState(30);
    }

    // Actors that cannot be controlled skip all movement and action keys below.
    if(!actor.isControllable()) {
      return;
    }

    boolean up = false;
    boolean down = false;
    boolean left = false;
    boolean right = false;

    // Up wins over down, and left wins over right, so at most one flag of each pair is set.
    if(keys.isFired(1)) {
      up = true;
    }
    else if(keys.isFired(6)) {
      down = true;
    }

    if(keys.isFired(2)) {
      // For kind 501 in state 31, left and right steer the actor instead of moving it. With no
      // direction flag set, these presses then fall to the diagonal keys.
      if(actor.getKind() == 501 && actor.getState() == 31) {
        actor.steer(-1);
      }
      else {
        left = true;
      }
    }
    else if(keys.isFired(5)) {
      if(actor.getKind() == 501 && actor.getState() == 31) {
        actor.steer(1);
      }
      else {
        right = true;
      }
    }

    // A single direction moves straight. The else branch below handles two flags at once, or none.
    if(up && !down && !left && !right) {
      actor.moveUp();
    }
    else if(down && !up && !left && !right) {
      actor.moveDown();
    }
    else if(left && !down && !up && !right) {
      actor.moveLeft();
    }
    else if(right && !down && !left && !up) {
      actor.moveRight();
    }
    else {
      // Diagonals are tried in the order up-left, up-right, down-left, down-right, each from a
      // held key or a flag pair. Example: up and right fired gives a true outer test, a false
      // inner test and so moveUpRight. With no flag set and no diagonal key held, nothing moves.
      if(!keys.isHeld(49) && (!left || !up)) {
        if(!keys.isHeld(51) && (!right || !up)) {
          if(!keys.isHeld(55) && (!left || !down)) {
            if(keys.isHeld(57) || right && down) {
              actor.moveDownRight();
            }
          }
          else {
            actor.moveDownLeft();
          }
        }
        else {
          actor.moveUpRight();
        }
      }
      else {
        actor.moveUpLeft();
      }
    }

    // These branches are exclusive, so one call sets at most one of the fire, zero-key or special
    // requests. consumeTriggered is called first, and when it returns true, isFired is not
    // checked.
    if(keys.consumeTriggered(8) || keys.isFired(8)) {
      actor.fireRequested = true;
    }
    else if(keys.consumePressed(48)) {
      actor.zeroKeyRequested = true;
    }
    else if(keys.consumePressed(35)) {
      // The special attack needs a different share of max MP by character kind: half for kind
      // 500, a third for kind 502. Any other kind ignores the key.
      if(actor.getKind() == 500) {
        if(actor.mp >= actor.maxMp / 2) {
          actor.setState(actor.specialState);
        }
      }
      else if(actor.getKind() == 502 && actor.mp >= actor.maxMp / 3) {
        actor.setState(actor.specialState);
      }
    }
  }

  public void paintLayer(Graphics graphics, int x, int y, int width, int height, int anchor) {
  }

  public void paintOverlay(Graphics graphics, int x, int y, int width, int height, int anchor) {
  }

  public void paintShadow(Graphics graphics, int x, int y, int width, int height) {
  }

  /**
   * For a fresh run the player raises its events and the room path history is replaced with an
   * empty list.
   */
  public void resetPlayer(boolean fresh) {
    this.player.setRaisesEvents(fresh);
    if(fresh) {
      this.roomHistory = new IntList();
    }

    // Needs setPlayer first. A call that is not fresh keeps the existing room history.
    this.sceneRoot.getChildByName("_PLAYER").addChild(this.player);

    this.player.setController(this);
  }

  /**
   * Shifts the far scene by a pixel offset converted to fixed point. Stage 6, and rooms without
   * decor, have no _FARSCENE to move.
   */
  public void scrollFarScene(int offset) {
    if(this.stageId == 6) {
      return;
    }

    if(!this.hasRoomScene(this.stageId, this.roomId)) {
      return;
    }

    Scene3 farScene = this.sceneRoot.getChildByName("_MAP").getChildByName("_MAPSTATIC").getChildByName("_FARSCENE");
    // The new position is computed from the far scene's current x transform plus the offset.
    int position = farScene.getTransform().x + (FixedMath.toFixed(offset));

    farScene.getTransform().setPosition(position, FixedMath.toFixed(this.stageId == 6 ? 93 : 38));
  }

  public void setState(int state) {
    this.state = state;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  public int getStateTimer() {
    return this.stateTimer;
  }

  /**
   * Marks the current room as spawning, then picks what follows the walk-in. Id -100 goes straight
   * to play (200). Ids 1 to 29 set GameState2.dialogKey; any other id leaves the key unchanged.
   */
  public void showDialog(int dialogId) {
    boolean trapAllowed;
    this.getRooms().getCurrent().setSpawning(true);

    if(dialogId == -100) {
      this.state = 200;
    }
    else {
      this.player.getKind();

      switch(dialogId) {
      case 1:
        GameState2.dialogKey = "DIALOG_01_1";
        break;
      case 2:
        GameState2.dialogKey = "DIALOG_01_2";
        break;
      case 3:
        GameState2.dialogKey = "DIALOG_01_3";
        break;
      case 4:
        GameState2.dialogKey = "DIALOG_01_4";
        break;
      case 5:
        GameState2.dialogKey = "DIALOG_01_5_1";
        break;
      case 6:
        GameState2.dialogKey = "DIALOG_01_5_2";
        break;
      case 7:
        GameState2.dialogKey = "DIALOG_02_1";
        break;
      case 8:
        GameState2.dialogKey = "DIALOG_02_2";
        break;
      case 9:
        GameState2.dialogKey = "DIALOG_02_3";
        break;
      case 10:
        GameState2.dialogKey = "DIALOG_02_4";
        break;
      case 11:
        GameState2.dialogKey = "DIALOG_02_5_1";
        break;
      case 12:
        GameState2.dialogKey = "DIALOG_02_5_2";
        break;
      case 13:
        GameState2.dialogKey = "DIALOG_03_1";
        break;
      case 14:
        GameState2.dialogKey = "DIALOG_03_2";
        break;
      case 15:
        GameState2.dialogKey = "DIALOG_03_3";
        break;
      case 16:
        GameState2.dialogKey = "DIALOG_03_4";
        break;
      case 17:
        GameState2.dialogKey = "DIALOG_03_5";
        break;
      case 18:
        GameState2.dialogKey = "DIALOG_03_6_1";
        break;
      case 19:
        GameState2.dialogKey = "DIALOG_03_6_2";
        break;
      case 20:
        GameState2.dialogKey = "DIALOG_04_1";
        break;
      case 21:
        GameState2.dialogKey = "DIALOG_04_2";
        break;
      case 22:
        GameState2.dialogKey = "DIALOG_04_3";
        break;
      case 23:
        GameState2.dialogKey = "DIALOG_04_4";
        break;
      case 24:
        GameState2.dialogKey = "DIALOG_04_5";
        break;
      case 25:
        GameState2.dialogKey = "DIALOG_04_6_1";
        break;
      case 26:
        GameState2.dialogKey = "DIALOG_04_6_2";
        break;
      case 27:
        GameState2.dialogKey = "DIALOG_05_1";
        break;
      case 28:
        GameState2.dialogKey = "DIALOG_05_2";
        break;
      case 29:
        GameState2.dialogKey = "DIALOG_05_3";
        break;
      }

      // Once the scroll window has reached the map's last part (reachedEnd), only a room with an
      // int table named after the stage and room, for example "TRAP_STAGE_2_ROOM_3", goes to
      // state 400; before that every room does. Stage 5 always goes to state 400.
      String trapKey = "TRAP_STAGE_" + this.stageId + "_ROOM_" + this.roomId;
      if(LevelData.reachedEnd) {
        if(GameResources.getIntTable(trapKey) != null) {
          trapAllowed = true;
        }
        else {
          trapAllowed = false;
        }
      } else {
        trapAllowed = true;
      }

      if (!trapAllowed && this.stageId != 5) {
        return;
      }

      this.state = 400;
    }

  }

  public void showGroup(String name) {
    Scene3 group = this.sceneRoot.getChildByName(name);

    if(name == "_MAPSTATIC" || name == "_MAPITEM") {
        group = this.sceneRoot.getChildByName("_MAP").getChildByName(name);
    }

    if(group == null) {
        return;
    }

    int i = 0;

    while(i < group.getChildCount()) {
        group.getChild(i).setEnabled(true);

        ++i;
    }
  }

  /**
   * pendingState of -1 means nothing is queued. Once an outcome is queued, only outcome 2 may
   * replace it. Example: queueState(1) then queueState(2) leaves 2, while queueState(2) then
   * queueState(1) keeps 2.
   */
  public void queueState(int pending) {
    if(this.pendingState != -1 && pending != 2) {
      return;
    }

    this.pendingState = pending;
    this.state = 1000;
  }

  /**
   * Unlike showGroup, this sets visibility, not enabled, on each child. The name lookup is the
   * same as in hideGroup.
   */
  public void enableGroup(String name) {
    Scene3 group = this.sceneRoot.getChildByName(name);

    if(name == "_MAPSTATIC" || name == "_MAPITEM") {
        group = this.sceneRoot.getChildByName("_MAP").getChildByName(name);
    }

    if(group == null) {
        return;
    }

    int i = 0;

    while(i < group.getChildCount()) {
        group.getChild(i).setVisible(true);

        ++i;
    }
  }

  /**
   * Progress is stored per Config.difficulty, not per character.
   */
  public int getStageProgress() {
    return GameState2.stageProgress[Config.difficulty];
  }

  public void raiseStageProgress() {
    if(this.mode == 1000) {
      // The stored progress is capped at 4, and it only changes in mode 1000.
      if(GameState2.stageProgress[Config.difficulty] >= 4) {
        return;
      }

      GameState2.stageProgress[Config.difficulty]++;
    }
  }

  public void setLastStage(int stage) {
    if(this.mode == 1000) {
      // Same kind-to-slot mapping as getLastStage: 500, 501 and 502 map to slots 0, 1 and 2.
      int slot = 0;

      if(GameState2.characterId == 500) {
        slot = 0;
      }
      else if(GameState2.characterId == 501) {
        slot = 1;
      }
      else if(GameState2.characterId == 502) {
        slot = 2;
      }

      // Stages of 5 or more are ignored. A character id other than 500, 501 or 502 writes slot 0.
      if(stage >= 5) {
        return;
      }

      GameState2.lastStages[slot] = stage;
    }
  }

  public LevelRing getRooms() {
    return this.rooms;
  }

  /**
   * Returns the room id most recently appended by state 900, or -1 when the history is empty.
   */
  public int getLastPathNode() {
    int index;
    int count = this.roomHistory.size();

    if(count == 0) {
      return -1;
    }

    if(count > 0) {
        index = count - 1;
    }
    else {
        index = 0;
    }

    return this.roomHistory.get(index);
  }

  public int getLastStage() {
    int slot = 0;
    if(GameState2.characterId == 500) {
      slot = 0;
    }
    else if(GameState2.characterId == 501) {
      slot = 1;
    }
    else if(GameState2.characterId == 502) {
      slot = 2;
    }

    return GameState2.lastStages[slot];
  }

  public void setPlayer(Actor player) {
    this.player = player;
  }

  /**
   * In mode 1000 the stage comes from the player's kind and the difficulty, with one LevelData per
   * room. Every other mode plays a single stage 0 room. Either way, state 100 loads the room on
   * the next update.
   */
  public void startStage(int difficulty) {
    if(this.mode == 1000) {
      this.difficulty = difficulty;
      // Needs setPlayer first, because the player's kind picks the stage.
      this.stageId = LevelRing.lookupValue(this.getPlayer().getKind(), difficulty);

      int roomCount = this.getRoomCapacity(this.stageId);

      this.rooms = new LevelRing(roomCount, this.getStageWidth(this.stageId));

      int i = 0;
      while(i < roomCount) {
        LevelData level = new LevelData(null, this.stageId);
        this.rooms.addFrame(level);
        ++i;
      }
    }
    else {
      this.stageId = 0;

      this.rooms = new LevelRing(1, this.getStageWidth(0));

      LevelData level = new LevelData(null, 0);
      this.rooms.addFrame(level);
    }

    this.state = 100;
  }

  /**
   * Hides each child by visibility rather than enabled state; the lookup is the same as in
   * hideGroup.
   */
  public void disableGroup(String name) {
    Scene3 group = sceneRoot.getChildByName(name);

    if (name == "_MAPSTATIC" || name == "_MAPITEM") {
      group = sceneRoot.getChildByName("_MAP").getChildByName(name);
    }

    if (group == null) {
      return;
    }

    for (int i = 0; i < group.getChildCount(); i++) {
      group.getChild(i).setVisible(false);
    }
  }

  /**
   * Ticks NPCs in child order. The cast assumes every _NPC child is an Actor.
   */
  public void tickNpcs() {
    Scene3 npcs = this.sceneRoot.getChildByName("_NPC");

    int i = 0;
    while(i < npcs.getChildCount()) {
      Actor npc = (Actor)npcs.getChild(i);
      npc.tick();

      ++i;
    }
  }

  /**
   * Set true in state 200 when a cleared wave is rebuilt.
   */
  public static boolean getCutsceneActive() {
    return MapController.cutsceneActive;
  }

  /**
   * Hides the static map and places the effect sprite at the _PLAYER group's transform, shifted
   * 1028 fixed-point units left. If the node has no model, handle runs at once and queues outcome
   * 1.
   */
  public void showPlayerEffect() {
    this.hideGroup("_MAPSTATIC");
    Scene3 effects = this.sceneRoot.getChildByName("_EFFECT");
    Scene3 players = this.sceneRoot.getChildByName("_PLAYER");
    effects.getChild(0).getTransform().copyFrom(players.getTransform());
    effects.getChild(0).getTransform().x -= 1028;
    Sprite effect = (Sprite)effects.getChild(0).getModel();

    // The sprite is set to play once.
    if(effect != null) {
      effect.setRepeatCount(1);
    }
    else {
      this.handle(null);
    }
  }

  public void updateActors() {
    Scene3 players = this.sceneRoot.getChildByName("_PLAYER");
    Scene3 npcs = this.sceneRoot.getChildByName("_NPC");

    // Only ticks health during play. A queueState call earlier in the same state-200 tick has
    // already set state to 1000, so that tick skips this.
    if(this.state != 200) {
      return;
    }

    int i;
    for(i = 0; i < players.getChildCount(); ++i) {
      ((Actor)players.getChild(i)).tickHealth();
    }

    for(i = 0; i < npcs.getChildCount(); ++i) {
      ((Actor)npcs.getChild(i)).tickHealth();
    }
  }

  /**
   * Called once per frame. Each case finishes its work and returns. Unknown states, including 400
   * and 1000, do nothing here.
   */
  public void updateState() throws Exception {
    switch(this.state) {
      case 100: {
        // While exitDone is set, the load is skipped and state stays 100.
        if(this.exitDone) {
            return;
        }

        GameState2.restoreCharacter(this.getPlayer());

        // The play timer starts from 0 for every room.
        this.stateTimer = 0;

        this.loadRoom(this.stageId, this.roomId, this.spawnIndex, true);

        this.interactionLocked = false;

        LevelData level = (LevelData)this.rooms.getCurrent();
        // The player is placed inactive at the retreat point, then walks in to the spawn point,
        // and state 700 waits for the arrival.
        Matrix startPoint = level.getRetreatPoint(this.spawnIndex);

        this.player.setActive(false);
        this.player.getTransform().copyFrom(startPoint);
        this.player.setVisible(true);
        // Only enabled nodes are drawn (GameUtils.collectChildren); NPCs are enabled as they spawn.
        this.player.setEnabled(true);
        Matrix spawnPoint = level.getSpawnPosition(this.spawnIndex);
        // Both points hold the ground row in x and the column in y; on the transform the column
        // is x and the row is z. The walk-in target is kept for state 700.
        this.player.getTransform().setPosition(this.player.getTransform().y, 0, this.player.getTransform().x);
        this.player.worldX = spawnPoint.y;
        this.player.worldY = spawnPoint.x;
        // The player walks at a speed of 8 to the spawn point's y, z and x.
        this.player.moveToward(FixedMath.toFixed(8), spawnPoint.y, spawnPoint.z, spawnPoint.x);
        this.savedCameraX = this.camera.getPositionX();
        // The camera gets a single child, a controller that follows the player over the room's
        // grid with a -30 offset.
        this.camera.setChildCount(1);
        MapCameraController follower = new MapCameraController(this.getPlayer(), level.getTileGrid(), 0, -FixedMath.toFixed(30));
        this.camera.addChild(follower);
        this.camera.activateChildren();
        if(this.hasRoomScene(this.stageId, this.roomId)) {
          // Re-aligns the far scene to the left edge of the view after the camera has been set up.
          this.sceneRoot.getChildByName("_MAP").getChildByName("_MAPSTATIC").getChildByName("_FARSCENE").getTransform().setPosition(this.camera.getPositionX() - FixedMath.toFixed(this.camera.getViewWidth() >> 1), FixedMath.toFixed(this.stageId == 6 ? 93 : 38));
        }

        // Allows cleanupScene to run again for this room.
        this.disposed = false;

        this.getRooms().getCurrent().setSpawning(false);

        this.state = 700;

        return;
      }
      // Play state: applies refill flags, resolves hits, handles defeat or a cleared room, ticks
      // health, checks mode-specific limits, then advances stateTimer.
      case 200: {
        Element arrows = this.sceneRoot.getChildByName("_MAP").getChildByName("_MAPARROW");
        Scene3 npcs = this.sceneRoot.getChildByName("_NPC");

        if(this.refillHp) {
          this.player.hp = this.player.maxHp;
        }

        if(this.refillMp) {
          this.player.mp = this.player.maxMp;
        }

        // This slot is only used for the defeat count, which fills it again.
        int slot = 0;
        switch(this.player.getKind()) {
        case 500:
            slot = 0;
            break;
        case 501:
            slot = 1;
            break;
        case 502:
            slot = 2;
            break;
        }

        this.checkCollisions();

        if(this.player.isDefeated()) {
          if(this.getMode() == 1000) {
            switch(this.getPlayer().getKind()) {
            case 500:
              slot = 0;
              break;
            case 501:
              slot = 1;
              break;
            case 502:
              slot = 2;
              break;
            }

            // Defeats are counted per character kind, only in mode 1000. At 20 defeats, skill 1 is
            // unlocked once, saved, and announced with a system message on the overlay.
            ++GameState2.defeats[slot];

            if(GameState2.defeats[slot] >= 20 && !this.getPlayer().unlocked[1]) {
              GameState2.unlockedSkills[slot][1] = true;
              this.getPlayer().unlocked[1] = true;
              GameState2.dirty = false;
              Config.save(true);
              ScrollableTextList message = ScrollableTextList.createWithOwner(this, GameResources.getTextTable("SYSTEM_MESSAGE")[15][0], Config.originX + 30, Config.originY + 120, 180, 120, 3 * 4, 3 * 6, 48 * 3, 28 * 3);
              message.setAlignment(2);
              message.setFontMode(0);
              message.setColors(16777215, 16777215);
              ((GameEngine) message).setParent(this.overlay);
              GameEngine.startState(message);
            }
          }

          // In mode 2000 a defeat ends with outcome 1 when the score reaches
          // LoadingScreen.thresholds[0][0], and with outcome 2 otherwise. Every other mode gets
          // outcome 2.
          if (this.getMode() == 2000) {
            if(this.getPlayer().score < LoadingScreen.thresholds[0][0]) {
              this.queueState(2);
            } else {
              this.queueState(1);
            }
          }
          else {
            this.queueState(2);
          }
        }
        else {
          // A room counts as clear when every remaining NPC is named __NAME_FLYOBJ and the room
          // reports all enemies defeated.
          int flyObjects = 0;
          int npcCount = npcs.getChildCount();

          for(int i = 0; i < npcCount; ++i) {
            if(npcs.getChild(i).getName().equals("__NAME_FLYOBJ")) {
              ++flyObjects;
            }
          }

          // room is cleared once only flying objects remain
          if(npcs.getChildCount() - flyObjects == 0 && this.getRooms().getCurrent().allEnemiesDefeated()) {
              // The stage and room numbers are read through the GameManager engine's ring as getId
              // and getState, not from stageId and roomId.
              StageData current = GameManager.getInstance().getEngine().getRooms().getCurrent();
              int stageNumber = current.getId();
              int roomNumber = current.getState();
              // The arrow is created once per room and starts disabled. On stage 4 it uses tile
              // map 65 at a quarter view width left of the camera; elsewhere it uses tile map 66 a
              // quarter to the right. With a 240 view that is 60 pixels either way.
              if(arrows.getChildCount() == 0) {
                Node arrow = new EmptyNode();
                arrow.setTicking(true);
                if(stageNumber == 4) {
                  arrow.setVisual(new FrameSequence(GameResources.getTileMap(65), 0, 2, true));
                  arrow.getTransform().setPosition(GameManager.getInstance().getEngine().camera.getPositionX() - FixedMath.toFixed(GameManager.getInstance().getEngine().camera.getViewWidth() / 4), 0, FixedMath.toFixed(GameManager.getInstance().getEngine().camera.getViewHeight() / 2));
                }
                else {
                  arrow.setVisual(new FrameSequence(GameResources.getTileMap(66), 0, 2, true));
                  arrow.getTransform().setPosition(GameManager.getInstance().getEngine().camera.getPositionX() + FixedMath.toFixed(GameManager.getInstance().getEngine().camera.getViewWidth() / 4), 0, FixedMath.toFixed(GameManager.getInstance().getEngine().camera.getViewHeight() / 2));
                }

                arrow.setEnabled(false);
                arrows.addChild(arrow);
              }

              // Before the scroll window reaches the map's end, clearing a wave shows the arrow
              // and builds the room's next set of entities.
              if(!LevelData.reachedEnd) {
                arrows.getChild(0).setEnabled(true);

                LevelData level = (LevelData)this.rooms.getCurrent();
                level.setupRoom();
                level.buildEntities(this.sceneRoot, this.player);

                MapController.cutsceneActive = true;
              }
              else {
                this.getRooms().getCurrent().setSpawning(false);

                // With the scroll window at the map's last part, these stage/room pairs advance the
                // current stage's state once more before the arrow check.
                if(stageNumber == 2 && roomNumber == 3 || stageNumber == 3 && roomNumber == 3 || stageNumber == 4 && roomNumber == 4
                    || stageNumber == 5 && roomNumber == 4 || stageNumber == 5 && roomNumber == 2 || stageNumber == 6 && roomNumber == 5) {
                  this.getRooms().getCurrent().applyDoorStates();
                }

                // The arrow shows only when the ring's hasSize check fails for the current room's
                // state.
                if(!this.getRooms().hasSize(this.getRooms().getCurrent().getState())) {
                  arrows.getChild(0).setEnabled(true);
                }
              }
          }
        }

        this.updateActors();

        // Mode 3000 ends at 1200 ticks, judged by score against the threshold. Mode 4000 wins at a
        // score of 100 or loses at 9990 ticks.
        switch(this.mode) {
          case 3000:
            if(this.stateTimer >= 1200) {
              this.stateTimer = 1200;

              if(this.getPlayer().score < LoadingScreen.thresholds[0][0]) {
                this.queueState(2);
              } else {
                this.queueState(1);
              }
            }

            break;
          case 4000:
            if(this.player.score >= 100) {
              this.queueState(1);
            } else if(this.stateTimer >= 9990) {
              this.stateTimer = 9990;
              this.queueState(2);
            }

            break;
        }

        // Incremented after the checks, so a capped timer reads one past its cap on the next tick.
        ++this.stateTimer;

        return;
      }
      // Waits for the walk-in started in state 100. After arrival it activates the player and
      // NPCs, then either queues an exit outcome or lets showDialog choose the next state.
      case 700: {
        Scene3 npcs = this.sceneRoot.getChildByName("_NPC");

        LevelData level = (LevelData)this.rooms.getCurrent();

        // The targets were set in state 100: transform x walks to spawn y (stored in worldX) and
        // transform z to spawn x (stored in worldY). Rounding allows fixed-point drift.
        if(FixedMath.roundFixed(this.player.getTransform().x) == FixedMath.roundFixed(this.player.worldX) && FixedMath.roundFixed(this.player.getTransform().z) == FixedMath.roundFixed(this.player.worldY)) {
          GameState2.flush();

          this.player.setActive(true);

          RockManager.resumeSpawning();

          int npcCount = npcs.getChildCount();

          for(int i = 0; i < npcCount; ++i) {
            ((Actor)npcs.getChild(i)).setActive(true);
          }

          // Starts action 0 of the now-active player.
          this.player.getActions().start(0);

          if(this.exitRequested) {
            this.exitRequested = false;

            GameState2.lastResult = level.getLastAttribute();

            this.queueState(0);
          }
          else {
            // If showDialog returns without changing state, for example when it finds no trap
            // table after reachedEnd, state stays 700.
            this.showDialog(level.getLastAttribute());

            return;
          }
        }

        return;
      }
      // Resets the player's three effect sprites on every tick until elapsed(8, true) reports
      // true; the room switch then happens once.
      case 900: {
        Sprite uniqueEffect = (Sprite)this.player.getChildByName("_EFFECT_2D_UNIQUE").getModel();
        uniqueEffect.reset();

        Sprite effect = (Sprite)this.player.getChildByName("_EFFECT_3D_FM").getModel();
        effect.reset();

        effect = (Sprite)this.player.getChildByName("_EFFECT_3D_LV").getModel();
        effect.reset();

        // On room exit the room id is moved to the end of roomHistory, so getLastPathNode returns
        // the room most recently left and no id appears twice.
        if(this.player.elapsed(8, true)) {
          if(this.roomHistory.contains(this.roomId)) {
            this.roomHistory.removeValue(this.roomId);
          }

          this.roomHistory.add(this.roomId);

          // The snapshot is taken before the scene is cleaned up.
          this.savePlayerSnapshot();

          // Makes state 100 return early rather than load the room that enterRoom selects next.
          this.exitDone = true;

          // enterRoom resets the room being left and sets state 100. cleanupScene, run afterwards,
          // then resets the room being entered.
          this.enterRoom(this.exitRoom, this.exitDoor, true);
          this.cleanupScene();

          // The player's tally is cleared on every room exit.
          int length = this.getPlayer().tally.length;

          for(int i = 0; i < length; ++i) {
            this.getPlayer().tally[i] = 0;
          }
        }

        return;
      }
      default:
        return;
    }
  }

  /**
   * Lets attacker hit target only when all of these hold: the target is not down and its current
   * action id is not 5, 3 or 16; the target is not type 1 and not in state 31; the attacker can
   * act or is type 1. Type-1 attackers skip the reach test, and kind 5 attackers hit only their
   * chosen target.
   */
  public void resolveCollision(Actor attacker, Actor target) {
    if(target.isDown()) {
      return;
    }

    int kind = target.getActions().getCurrent().getId();

    if(attacker.canAct() || attacker.type == 1) {
      if(kind != 5 && kind != 3 && kind != 16) {
        if(target.type != 1 && target.getState() != 31) {
          if(attacker.type != 1) {
            if(!attacker.canReach(target)) {
              return;
            }
          }

          if(attacker.getKind() == 5) {
            if(attacker.getTarget() == target) {
              attacker.attack(target, null, true);
            }
          }
          else {
            attacker.attack(target, null, true);
          }
        }
      }
    }
  }

  public static boolean cutsceneActive;

  /**
   * Room ids in visit order, with no duplicates; it is created by resetPlayer(true).
   */
  public IntList roomHistory;

  /**
   * When set, state 200 fills hp (refillHp) or mp (refillMp) to its maximum every tick.
   */
  private boolean refillHp;

  private boolean refillMp;
  /**
   * The modes seen here are 1000 (stage play with saved progress), 2000, 3000 (timed) and 4000
   * (score or time limit).
   */
  public int mode;
  /**
   * Copies the player's scalars and arrays into playerSnapshot. The loops run to the player's
   * array lengths, so each snapshot array must be at least that long, and playerSnapshot must be
   * non-null.
   */
  public void savePlayerSnapshot() {
    this.playerSnapshot.setKind(this.player.getKind());
    this.playerSnapshot.hp = this.player.hp;
    this.playerSnapshot.mp = this.player.mp;
    this.playerSnapshot.attack = this.player.attack;
    this.playerSnapshot.defense = this.player.defense;
    this.playerSnapshot.score = this.player.score;
    this.playerSnapshot.exp = this.player.exp;
    this.playerSnapshot.nextExperience = this.player.nextExperience;
    this.playerSnapshot.specialState = this.player.specialState;
    this.playerSnapshot.money = this.player.money;
    this.playerSnapshot.lives = this.player.lives;
    this.playerSnapshot.maxHp = this.player.maxHp;
    this.playerSnapshot.maxMp = this.player.maxMp;
    this.playerSnapshot.speed = this.player.speed;
    this.playerSnapshot.setLevel(this.player.getLevel());
    this.playerSnapshot.combo = this.player.combo;

    int i;
    for(i = 0; i < this.player.buffs.length; ++i) {
        this.playerSnapshot.buffs[i] = this.player.buffs[i];
    }

    for(i = 0; i < this.player.unlocked.length; ++i) {
        this.playerSnapshot.unlocked[i] = this.player.unlocked[i];
    }

    for(i = 0; i < this.player.itemCounts.length; ++i) {
        this.playerSnapshot.itemCounts[i] = this.player.itemCounts[i];
    }

    for(i = 0; i < this.player.skillLevels.length; ++i) {
        this.playerSnapshot.skillLevels[i] = this.player.skillLevels[i];
    }
  }
  public Element sceneRoot;
  public SpriteList renderQueue;
  private int savedCameraX;

  public MapController() {
    super();
    // -1 marks no queued outcome for queueState.
    this.pendingState = -1;
    this.exitDone = false;
  }

  public GameEngine overlay;
  /**
   * The ring of rooms for the current stage, created by startStage and indexed from 0.
   */
  public LevelRing rooms;
  public int stageId;
  public int roomId;
  public int spawnIndex;

  public int difficulty;

  public int pendingState;
  /**
   * When set at walk-in arrival, state 700 queues outcome 0 instead of showing a dialog.
   */
  public boolean exitRequested;

  public Actor player;
  /**
   * Receives copies of the player's values on each room exit.
   */
  public Actor playerSnapshot;
  public int state;

  public boolean exitDone;
  /**
   * Counts play ticks in the current room; it is reset in state 100 and capped in modes 3000 and
   * 4000.
   */
  private int stateTimer;
}
