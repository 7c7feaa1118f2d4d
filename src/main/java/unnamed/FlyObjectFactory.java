/*
 * Builds flying, solid actors at an offset from an owner actor and attaches them to the scene.
 * spawnFlyObject forwards to spawnFlyObjectFull, which copies level, faction and facing from the
 * owner, places the actor at an offset mirrored by the owner's facing, and then fills its action
 * list through addSpawnItems. addSpawnItems reads spawnTable for the frame row of each layer. It
 * pairs every row with a renderable from createSpawnItem and with animation data from
 * loadAnimation, two switches that must name the same resource number for each type and layer. One
 * shared instance is reached through getInstance.
 */
package unnamed;

public class FlyObjectFactory extends EmptyNode {

    // Frame indices per fly-object type and layer: [type][layer][frame]
    private static final int[][][] spawnTable = {
        // 0: 1 layer, 1 frame
        {{0}},
        // 1: 1 layer, 9 frames
        {{0,1,2,3,4,5,6,7,8}},
        // 2: 1 layer, 9 frames
        {{0,1,2,3,4,5,6,7,8}},
        // 3: 1 layer, 2 frames
        {{0,1}},
        // 4: 1 layer, 14 frames
        {{0,0,0,0,0,0,0,0,0,0,0,0,0,0}},
        // 5: 1 layer, 9 frames
        {{0,0,0,0,0,0,0,0,0}},
        // 6: 1 layer, 1 frame
        {{0}},
        // 7: 2 layers
        {{0,1,2,3,4}, {0,0,1,1,2,2,3,3,4,4,5,5}},
        // 8: 1 layer, 5 frames
        {{0,1,2,3,4}},
        // 9: 1 layer, 1 frame
        {{0}},
        // 10: 1 layer, 12 frames
        {{0,0,1,1,2,2,3,3,4,4,5,5}},
        // 11: 1 layer, 2 frames
        {{0,1}},
        // 12: 1 layer, 2 frames
        {{0,1}},
        // 13: 1 layer, 1 frame
        {{22}},
        // 14: 1 layer, 2 frames
        {{63,64}}
    };

    /**
     * Created by the first getInstance call and returned by every later one.
     */
    private static FlyObjectFactory instance;
    private int stageId;
    private int subId;

    private FlyObjectFactory() {}

    public static FlyObjectFactory getInstance() {
        if(instance == null) instance = new FlyObjectFactory();
        return instance;
    }

    public void setStage(int stageLevel, int stageIndex) {
        this.stageId = stageLevel;
        this.subId = stageIndex;
    }

    public Actor spawnFlyObject(int id, int subId, Actor owner, int dx, int dy, int dz) {
        return spawnFlyObjectFull(id, subId, owner, dx, dy, dz, false);
    }

    public Actor spawnFlyObjectFull(int id, int subId, Actor owner, int dx, int dy, int dz, boolean isLocal) {
        Actor actor = new Actor("__NAME_FLYOBJ", id, 2);
        actor.owner = owner;
        // The index of the action the owner is running at spawn time becomes the new actor's
        // element.
        actor.level = owner.getLevel();
        actor.element = owner.getActions().getCurrentIndex();
        actor.faction = owner.getFaction();
        actor.mode = 1;
        actor.subId = subId;
        actor.setFlying(true);
        actor.setSolid(true);
        actor.direction = 1;

        // These ids start with direction -1 and all others with 1, before setFacing copies the
        // owner's facing.
        if(id == 9 || id == 0 || id == 8 || id == 7 || id == 10) {
            actor.direction = -1;
        }

        // dx is measured along the owner's facing, while dy and dz are added unchanged: an owner
        // at x 100 with dx 20 puts the actor at x 80 when facing -1 and at x 120 when facing 1.
        actor.getTransform().setPosition(
            owner.getTransform().x + (owner.getFacing() == -1 ? -dx : dx),
            owner.getTransform().y + dy,
            owner.getTransform().z + dz);

        // One action per layer is appended, and then the entry at index 0 of the list is removed;
        // facing is set only after the actions exist.
        addSpawnItems(actor, owner.getKind());
        actor.getActions().remove(0);
        actor.setFacing(owner.getFacing());

        // Owner kinds 500 to 502 put the actor under the "_PLAYER" scene node and every other kind
        // under "_NPC"; both nodes are looked up by name on each spawn.
        if(owner.getKind() == 500 || owner.getKind() == 501 || owner.getKind() == 502) {
            GameManager.getInstance().getEngine().sceneRoot.getChildByName("_PLAYER").addChild(actor);
        } else {
            GameManager.getInstance().getEngine().sceneRoot.getChildByName("_NPC").addChild(actor);
        }

        // Activated last, once the actor is positioned, animated and attached.
        actor.setActive(true);
        return actor;
    }

    /**
     * The new actor's kind selects the spawnTable entry. Layer i becomes a GameAction with index i
     * and a frame count equal to that layer's row length, so type 7 gives two actions with 5 and
     * 12 frames.
     */
    private void addSpawnItems(Actor actor, int ownerKind) {
        ObjectList actionList = actor.getActions();
        for(int i = 0; i < spawnTable[actor.getKind()].length; i++) {
            actionList.add(new GameAction(i, "",
                createSpawnItem(actor.getKind(), i, ownerKind),
                spawnTable[actor.getKind()][i].length, 1, 1, loadAnimation(actor.getKind(), i)));
        }
    }

    /**
     * Picks the tile map for a type, and only type 7 depends on the layer (map 21 for layer 0, map
     * 22 otherwise). Types 1 to 6, like any type without a case, fall to default and yield null.
     */
    private Renderable createSpawnItem(int type, int layer, int ownerKind) {
        switch(type) {
            case 0:
                return new FrameSequence(GameResources.getTileMap(29),
                    spawnTable[type][layer], true);
            case 7:
                if(layer == 0)
                    return new FrameSequence(GameResources.getTileMap(21),
                        spawnTable[type][layer], true);
                else
                    return new FrameSequence(GameResources.getTileMap(22),
                        spawnTable[type][layer], true);
            case 8:
                return new FrameSequence(GameResources.getTileMap(8),
                    spawnTable[type][layer], true);
            case 9:
                return new FrameSequence(GameResources.getTileMap(53),
                    spawnTable[type][layer], true);
            case 10:
                return new FrameSequence(GameResources.getTileMap(23),
                    spawnTable[type][layer], true);
            case 11:
                return new FrameSequence(GameResources.getTileMap(55),
                    spawnTable[type][layer], true);
            case 12:
                return new FrameSequence(GameResources.getTileMap(57),
                    spawnTable[type][layer], true);
            case 13:
                return new FrameSequence(GameResources.getTileMap(58),
                    spawnTable[type][layer], true);
            case 14:
                return new FrameSequence(GameResources.getTileMap(2),
                    spawnTable[type][layer], true);
            default:
                return null;
        }
    }

    /**
     * Loads map data from the same resource number that createSpawnItem uses for that type and
     * layer, so the two switches change together; types without a case give null.
     */
    private short[][][] loadAnimation(int type, int layer) {
        switch(type) {
            case 0: return MapLoader.loadMapData(29);
            case 7:
                if(layer == 0) return MapLoader.loadMapData(21);
                else return MapLoader.loadMapData(22);
            case 8: return MapLoader.loadMapData(8);
            case 9: return MapLoader.loadMapData(53);
            case 10: return MapLoader.loadMapData(23);
            case 11: return MapLoader.loadMapData(55);
            case 12: return MapLoader.loadMapData(57);
            case 13: return MapLoader.loadMapData(58);
            case 14: return MapLoader.loadMapData(2);
            default: return null;
        }
    }
}
