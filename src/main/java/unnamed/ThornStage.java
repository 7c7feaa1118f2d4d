/*
 * A ticking node that creates thorn actors under spawnRoot and fires them on a schedule read from
 * the wave table. spawnThorn builds each thorn with the name "_THORN_" plus its number, an idle
 * PREPARE action and an eight-tick ATTACK that hits the target. onStep compares the scaled time
 * with the current row's trigger time. When it is reached, onStep starts ATTACK on each listed
 * thorn and sets its attack from speeds. After the last row the index and ticks go back to zero,
 * so the schedule repeats, and every thorn number in the table must be spawned before its row
 * comes up.
 */
package unnamed;

/**
 * 荊棘陷阱類別
 * 管理荊棘陷阱的生成與動畫行為
 * 根據時間觸發荊棘攻擊模式
 */
public class ThornStage extends EmptyNode {

    /**
     * 荊棘圖層資料
     * 用於荊棘生成的動畫資料來源
     */
    private SpriteFrames layer;

    /**
     * 荊棘的目標角色
     */
    private Actor target;

    /**
     * 波次表
     * 每列第一個值為觸發時間，其後為要啟動的荊棘編號（0 表示結束）
     */
    private int[][] waveTable;

    /**
     * 傷害表
     * 儲存每一波荊棘的攻擊力（表的第 2、3 欄成對排列）
     */
    private int[] speeds;

    /**
     * 當前波次索引
     * 指示目前執行第幾波荊棘生成
     */
    private int waveIndex;

    /**
     * 已生成的荊棘編號清單
     */
    private IntList timer;

    /**
     * 攻擊動作所用的幀資料
     */
    private short[][][] frames;

    /**
     * 荊棘加入的父節點
     */
    private Element spawnRoot;


    /**
     * 荊棘使用岩石陷阱房間載入的圖（動畫 74 及其碰撞資料）
     */
    public ThornStage(int size, Actor target, Element spawnRoot, int[][] waveTable, int[] speeds) {
        // setTicking(true) makes reset() advance this node's tick, which drives getScaledTime in
        // onStep.
        super("THORN_STAGE", size);
        super.setTicking(true);
        this.layer = GameResources.getTileMap(74);
        this.target = target;
        this.waveTable = waveTable;
        this.speeds = speeds;
        this.timer = new IntList();
        this.frames = MapLoader.loadMapData(74);
        this.spawnRoot = spawnRoot;
    }

    public void dispose() {
        super.dispose();
        this.layer = null;
        this.target = null;
        this.waveTable = null;
        this.speeds = null;
        this.timer.reset();
        this.timer = null;
        this.frames = null;
        this.spawnRoot = null;
    }

    /**
     * 產生荊棘陷阱
     * 根據指定的編號與位置生成荊棘動畫
     */
    public void spawnThorn(final int type, int x, int y) {
        // The check is on this node's own child array, sized by the constructor's size, while the
        // thorn itself is added under spawnRoot.
        if (this.isFull()) {
            return;
        }
        this.timer.add(type);
        Actor thornActor = new Actor();
        thornActor.setName("_THORN_" + type);
        thornActor.getTransform().setPosition(x, 0, y);
        thornActor.setBounds(-12, 12);
        thornActor.setTicking(true);
        thornActor.setRaisesEvents(true);
        thornActor.type = 2;
        thornActor.kind = 1;
        thornActor.setTarget(this.target);
        thornActor.setHitRoles(1, 0);
        thornActor.setState(2);
        thornActor.getActions().add(new GameAction(0, "PREPARE", new FrameSequence(this.layer, 0), -1));
        // The attack plays frames 0, 0, 1, 1, 2, 2, 1, 1. onUse sets a start time and a speed of 3
        // on part 0 when the action is used.
        thornActor.getActions().add(new GameAction(1, "ATTACK", new FrameSequence(this.layer, new int[]{0, 0, 1, 1, 2, 2, 1, 1}), 8, 1, 1, this.frames) {
            public void onUse(Actor actor) {
                actor.getPart(0).setStartTime(GameUtils.timeMillis());
                actor.getPart(0).setSpeed(3);
            }

            public void onEvent(Actor actor, GameState state) {
                // The target is hit on every event unless its state is 31. After 8 ticks since the
                // last reset, elapsed(8, true) restarts the interval and the thorn returns to
                // PREPARE.
                if (actor.getTarget().getState() != 31) {
                    Actor.hitTarget(actor, true);
                }
                if (actor.elapsed(8, true)) {
                    actor.getActions().start(0);
                }
            }
        });
        thornActor.getActions().start(0);
        this.spawnRoot.addChild(thornActor);
        thornActor.setEnabled(true);
    }

    /**
     * 每幀更新邏輯
     * 追蹤荊棘生成計時，並在適當時間觸發荊棘
     */
    public void onStep() {
        if (this.waveTable == null) {
            return;
        }
        // Once the last row has fired, the index and tick count go back to zero, so the first
        // row's trigger time counts from the restart.
        if (this.waveIndex == this.waveTable.length) {
            this.waveIndex = 0;
            super.resetTicks();
        }
        // A wave fires at the first step whose scaled time has reached its trigger value, also
        // when the scaled time skips past it (speedMultiplier above speedDivisor).
        if (super.getScaledTime() >= this.waveTable[this.waveIndex][0]) {
            int length = this.waveTable[this.waveIndex].length;
            Actor obj = null;
            for (int i = 1; i < length; i++) {
                // A 0 ends the row early: the row {30, 1, 3, 0} fires thorns 1 and 3 once the
                // scaled time reaches 30.
                if (this.waveTable[this.waveIndex][i] == 0) {
                    break;
                }
                // A thorn number not yet spawned gives null here, and the start call then throws
                // NullPointerException.
                obj = (Actor) this.spawnRoot.getChildByName("_THORN_" + this.waveTable[this.waveIndex][i]);
                obj.getActions().start(1);
                // Each wave uses every other entry of speeds: wave 2 reads speeds[4], so the table
                // needs at least twice as many entries as there are rows.
                obj.attack = this.speeds[this.waveIndex << 1];
            }
            this.waveIndex++;
        }
    }
}
