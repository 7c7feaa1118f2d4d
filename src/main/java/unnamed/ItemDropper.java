/*
 * A lazily created singleton that turns drops into item actors under an owner node. dropLoot looks
 * up a dead actor's drop group in a difficulty table and passes it to spawnBox. spawnBox rolls an
 * item with rollDrop and builds either a breakable box, whose BREAK action rolls again and
 * switches to an item action, or the item itself. Every item action calls pickUp, which applies a
 * bonus to the target on contact and removes the item. setOwner must precede spawnBox, and setGrid
 * must precede a box breaking; dispose clears the instance so the next getInstance starts with the
 * box counter at zero.
 */
package unnamed;

/**
 * 道具生成管理器（單例模式）
 * 負責管理道具掉落邏輯與物品生成
 */
public class ItemDropper extends EmptyNode {

    /**
     * 生成的道具所加入的父節點
     */
    private Element owner;

    /**
     * 網格地圖
     */
    private GridMap grid;

    /**
     * 單例實例
     */
    private static ItemDropper instance;

    /**
     * 特定關卡中打破寶箱的計數器
     */
    private int counter;


    /**
     * 私有建構子（單例模式）
     */
    private ItemDropper() {
    }

    /**
     * 取得單例實例
     */
    public static ItemDropper getInstance() {
        if (ItemDropper.instance == null) {
            instance = new ItemDropper();
        }
        return ItemDropper.instance;
    }

    /**
     * 釋放所有資源，重置單例
     */
    public void dispose() {
        super.dispose();
        this.grid = null;
        this.owner = null;
        instance = null;
    }

    /**
     * 設置道具加入的父節點
     */
    public void setOwner(Element owner) {
        this.owner = owner;
    }

    /**
     * 設置網格地圖
     */
    public void setGrid(GridMap grid) {
        this.grid = grid;
    }

    /**
     * 角色死亡時掉落道具處理
     * 根據目前遊戲難度與角色類型決定掉落道具
     */
    public void dropLoot(Actor actor) {
        // Column 1 of the actor kind's row in the NPC text table is parsed into a row index of the
        // attribute table for the current difficulty (0 easy, 1 normal, 2 hard). Column 6 of that
        // row holds the drop group plus one.
        String[][] npcTextTable = GameResources.getTextTable("NPC");
        String difficultyKey = "";
        switch (Config.difficulty) {
            case 0:
                difficultyKey = "NPC_ATTR_E";
                break;
            case 1:
                difficultyKey = "NPC_ATTR_N";
                break;
            case 2:
                difficultyKey = "NPC_ATTR_H";
                break;
            default:
                break;
        }
        int dropType = GameResources.getIntTable(difficultyKey)[ParseUtils.parseIntPart(npcTextTable[actor.getKind()][1])][6];
        // A value of 0 means no drop; otherwise value 3 selects group 2. The drop spawns directly
        // as an item (not a box) at the actor's x and z, at height 0, aimed at the player.
        if (dropType != 0) {
            this.spawnBox(actor.getWorkTransform().x, 0, actor.getWorkTransform().z, dropType - 1, GameManager.getInstance().getEngine().getPlayer(), false);
        }
    }

    /**
     * 生成物品盒子或掉落道具
     * 如果 spawnBox 為 true，會生成可互動的盒子，打破後才掉出道具
     * 否則直接生成道具
     */
    public void spawnBox(int x, int y, int z, int level, Actor target, boolean spawnBox) {
        int itemId = 0;
        // A negative level skips the roll, leaving itemId 0 so nothing spawns. Even in box mode
        // this first roll must succeed for the box to appear, and the box rolls the same group
        // again when broken.
        if (level >= 0) {
            itemId = this.rollDrop(level);
        }
        if (itemId != 0) {
            Actor itemActor = new Actor("ITEMBOX", 0);
            itemActor.getTransform().setPosition(x, y, z);
            itemActor.setTicking(true);
            itemActor.setRaisesEvents(true);
            itemActor.type = 3;
            itemActor.setLevel(level);
            itemActor.setHitRoles(0, 1);
            itemActor.setHitBox(0, 2, -12, 0, 30, 24, 10);
            itemActor.setTarget(target);
            // In box mode the actions are 0 BOX (idle), 1 BREAK, and 2 to 7 for items 1 to 6.
            // Level keeps the drop group until the break roll replaces it with the item id.
            if (spawnBox) {
                itemActor.setState(9);
                itemActor.getActions().add(new GameAction(0, "BOX", new FrameSequence(GameResources.getTileMap(63), 0), -1) {

                    public void onEvent(Actor obj, GameState state) {
                        // Index -3 is the value Node.refresh() puts in GameState before firing
                        // events, so the hit test runs on each refresh. A hit hides the room's
                        // items and starts the BREAK action.
                        if (state.index == -3 && Actor.hitTarget(obj, true)) {
                            GameManager.getInstance().getEngine().getRooms().getCurrent().setHideItems(true);
                            obj.getActions().start(1);
                        }
                    }
                });
                itemActor.getActions().add(new GameAction(1, "BREAK", new FrameSequence(GameResources.getTileMap(63), 0, 4), 4) {

                    public void onEvent(Actor obj, GameState state) {
                        // Every BREAK event clears the map cell under the box. The rest runs once
                        // 5 ticks have passed since the last reset, and elapsed(5, true) restarts
                        // that interval.
                        ItemDropper.placeIn(ItemDropper.this, obj);
                        if (obj.elapsed(5, true)) {
                            StageData stage = GameManager.getInstance().getEngine().getRooms().getCurrent();
                            int stageId = stage.getId();
                            int stageState = stage.getState();
                            // Only in these five stage id and state pairs are broken boxes
                            // counted. nextCounter increments, so getCounter reads the new total;
                            // reaching exactly 10 pauses rock spawning, stops room spawning and
                            // shows the player effect. Later counts of 11 or more do not trigger
                            // it again.
                            if (stageId == 2 && stageState == 3 || (stageId == 3 && stageState == 3 || (stageId == 4 && stageState == 4 || (stageId == 5 && stageState == 4 || (stageId == 6 && stageState == 5))))) {
                                ItemDropper.nextCounter(ItemDropper.this);
                                if (ItemDropper.getCounter(ItemDropper.this) == 10) {
                                    RockManager.pauseSpawning();
                                    GameManager.getInstance().getEngine().getRooms().getCurrent().setSpawning(false);
                                    GameManager.getInstance().getEngine().showPlayerEffect();
                                }
                            }
                            // The group is rolled again. On success, level becomes the item id and
                            // action id + 1 starts (item 1 starts action 2). On failure, or for a
                            // negative group, the box is marked dead and its parent's refresh
                            // removes it.
                            int level = obj.getLevel();
                            if (level >= 0) {
                                int itemId = ItemDropper.rollDropOf(ItemDropper.this, level);
                                if (itemId != 0) {
                                    obj.setLevel(itemId);
                                    obj.resetTicks();
                                    obj.getActions().start(itemId + 1, true);
                                } else {
                                    obj.setDead(true);
                                }
                            } else {
                                obj.setDead(true);
                            }
                        }
                    }
                });
                // Adds actions 2 to 7 for items 1 to 6, so any outcome of the break roll has an
                // action to start.
                for (int i = 1; i < 7; i++) {
                    this.addItemEntry(itemActor, i, i + 1);
                }
            } else {
                // In direct mode the rolled id goes into level at once, so pickUp's getLevel() - 1
                // selects the bonus, and the item takes action slot 0.
                itemActor.setState(1);
                itemActor.setLevel(itemId);
                itemActor.resetTicks();
                this.addItemEntry(itemActor, itemId, 0);
            }
            // Action 0 is BOX in box mode and the item in direct mode. owner must already be set,
            // or addChild throws NullPointerException.
            itemActor.getActions().start(0);
            this.owner.addChild(itemActor);
            itemActor.setEnabled(true);
        }

    }

    /**
     * 為道具 Actor 添加對應的動作與圖像
     * 根據 itemId 設置不同的圖標與名稱
     */
    private void addItemEntry(Actor actor, int itemId, int index) {
        // Item ids 1 to 6 use frames 0 to 5 of sprite 55 and the names ITEM01 to ITEM06. Any other
        // id adds no action.
        switch (itemId) {
            case 1:
                actor.getActions().add(new GameAction(index, "ITEM01", new FrameSequence(GameResources.getSprite(55), 0), 100) {

                    public void onEvent(Actor obj, GameState state) {
                        ItemDropper.this.pickUp(obj);
                    }
                });
                break;
            case 2:
                actor.getActions().add(new GameAction(index, "ITEM02", new FrameSequence(GameResources.getSprite(55), 1), 100) {

                    public void onEvent(Actor obj, GameState state) {
                        ItemDropper.this.pickUp(obj);
                    }
                });
                break;
            case 3:
                actor.getActions().add(new GameAction(index, "ITEM03", new FrameSequence(GameResources.getSprite(55), 2), 100) {

                    public void onEvent(Actor obj, GameState state) {
                        ItemDropper.this.pickUp(obj);
                    }
                });
                break;
            case 4:
                actor.getActions().add(new GameAction(index, "ITEM04", new FrameSequence(GameResources.getSprite(55), 3), 100) {

                    public void onEvent(Actor obj, GameState state) {
                        ItemDropper.this.pickUp(obj);
                    }
                });
                break;
            case 5:
                actor.getActions().add(new GameAction(index, "ITEM05", new FrameSequence(GameResources.getSprite(55), 4), 100) {

                    public void onEvent(Actor obj, GameState state) {
                        ItemDropper.this.pickUp(obj);
                    }
                });
                break;
            case 6:
                actor.getActions().add(new GameAction(index, "ITEM06", new FrameSequence(GameResources.getSprite(55), 5), 100) {

                    public void onEvent(Actor obj, GameState state) {
                        ItemDropper.this.pickUp(obj);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 道具與玩家碰撞時，依道具編號提升玩家屬性並移除道具
     */
    private void pickUp(Actor actor) {
        // elapsed(5, false) does not move lastTick, so once 5 ticks have passed the contact test
        // runs on every event. Item id 1 applies bonus index 0.
        if (actor.elapsed(5, false) && actor.getPart(0).checkCollision(actor.getTarget().getPart(0), null)) {
            CombatUtil.applyItemBonus(actor.getTarget(), actor.getLevel() - 1);
            actor.setDead(true);
        }
    }

    /**
     * 根據掉落群組與機率判定掉落道具 ID
     * 遍歷掉落群組與個別道具的機率，直到決定掉落結果
     */
    private int rollDrop(int group) {
        // Each ITEM_DROPGROUP row holds (group id, chance) pairs and ends at group id -1; a chance
        // of 3 counts as 5. Each pair that rolls below its chance opens an ITEM_GROUP row of (item
        // type, chance, cap) triples ending at -1, and each triple is rolled in turn. A winning
        // triple returns its type unless the cap is not -1 and the player's itemCounts[type - 1]
        // has reached it. Example: with triple (4, 50, 3) and itemCounts[3] at 3, item 4 is
        // skipped and the next triple is tried. If every roll fails, the result is 0.
        int[][] dropGroups = GameResources.getIntTable("ITEM_DROPGROUP");
        int[][] itemGroups = GameResources.getIntTable("ITEM_GROUP");
        int groupCount = dropGroups[group].length;
        int groupId = 0;
        int chance = 0;
        int groupIndex = 0;
        int statValue = 0;
        for (int i = 0; i < groupCount; i += 2) {
            groupId = dropGroups[group][i];
            chance = dropGroups[group][i + 1];
            if (chance == 3) {
                chance = 5;
            }
            if (groupId == -1) {
                break;
            }
            if (GameEngine.randomInt(0, 100) < chance) {
                groupIndex = groupId - 1;
                int itemCount = itemGroups[groupId - 1].length;
                for (int j = 0; j < itemCount; j += 3) {
                    int itemType = itemGroups[groupIndex][j];
                    if (itemType == -1) {
                        break;
                    }
                    int itemChance = itemGroups[groupIndex][j + 1];
                    if (GameEngine.randomInt(0, 100) < itemChance) {
                        Actor player = GameManager.getInstance().getEngine().getPlayer();
                        int statLimit = itemGroups[groupIndex][j + 2];
                        switch (itemType) {
                            case 1:
                                statValue = player.itemCounts[0];
                                break;
                            case 2:
                                statValue = player.itemCounts[1];
                                break;
                            case 3:
                                statValue = player.itemCounts[2];
                                break;
                            case 4:
                                statValue = player.itemCounts[3];
                                break;
                            case 5:
                                statValue = player.itemCounts[4];
                                break;
                            case 6:
                                statValue = player.itemCounts[5];
                                break;
                            default:
                                break;
                        }
                        // 屬性已達上限時不掉落此道具
                        if (statLimit != -1) {
                            if (statValue >= statLimit) {
                                continue;
                            }
                        }
                        return itemType;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * 將物件位置轉換為網格座標，並把偏移後的地圖格設為 0
     */
    private void placeAt(Element box) {
        // The box position is converted to a grid cell with the grid set by setGrid.
        LevelData level = GameManager.getInstance().getEngine().getRooms().getCurrent();
        Matrix cell = new Matrix();
        this.grid.toTile(box.getTransform(), cell);
        // The grid cell (column x, row y) is shifted back one column and two rows, since boxes
        // stand one tile below their map tile, before clearing the attribute and object.
        level.setAttribute(cell.y - 2, cell.x - 1, (short) 0);
        level.setObject(cell.y - 2, cell.x - 1, (short) 0);
    }

    
    /**
     * Static access points used by the anonymous actions in spawnBox.
     */
    public static void placeIn(ItemDropper dropper, Element box) {
        dropper.placeAt(box);
    }

    /**
     * Post-increment returns the count from before the call; callers read the new value with
     * getCounter.
     */
    public static int nextCounter(ItemDropper dropper) {
        return dropper.counter++;
    }

    public static int getCounter(ItemDropper dropper) {
        return dropper.counter;
    }

    public static int rollDropOf(ItemDropper dropper, int group) {
        return dropper.rollDrop(group);
    }

    public static void pickUpOf(ItemDropper dropper, Actor actor) {
        dropper.pickUp(actor);
    }
}
