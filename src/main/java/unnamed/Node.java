/*
 * The base of the scene tree: a node with a fixed-capacity child array, three transforms, a tick
 * counter and registered event handlers. refresh() copies transform into drawTransform, runs the
 * subclass's onStep, fires events with index -3, removes dead children and refreshes visible ones.
 * reset() advances tick when ticking, calls the render callback and recurses into visible
 * children. elapsed() measures tick against a movable lastTick, and setPosition pushes the work
 * position down the tree. Events use the shared GameState.INSTANCE, whose index tells handlers
 * whether a child was added (-1) or a refresh ran (-3).
 */
package unnamed;

/**
 * 場景節點的抽象基礎類別
 *
 * 功能:
 * - 變換矩陣: transform、drawTransform 與 workTransform
 * - 樹狀結構: 管理子節點陣列
 * - 時間追蹤: tick 與 elapsed() 機制
 * - 矩形頂點與碰撞偵測: vertices、checkCollision()
 * - 事件系統: 註冊與觸發事件回呼
 *
 * 子類別實作 onStep() 提供每幀的更新邏輯。
 */
public abstract class Node implements Element {
    /**
     * 物件名稱: 用於查找子節點
     */
    public String name;
    /**
     * 物件本身的變換矩陣
     */
    public Matrix transform = new Matrix();
    /**
     * 繪製變換矩陣: 由 refresh() 從 transform 複製而來
     */
    public Matrix drawTransform = new Matrix();
    /**
     * 工作矩陣: 由 setPosition() 計算的位置
     */
    public Matrix workTransform = new Matrix();
    /**
     * 物件位置
     */
    public int posX, posY;
    /**
     * 由 reset() 呼叫的繪製回呼
     */
    public Renderable callback;

    /**
     * 物件是否啟用
     */
    public boolean enabled = false;
    /**
     * 物件是否可見 (false 時不更新)
     */
    public boolean visible = true;
    /**
     * 物件是否已死亡 (true 時由父節點移除)
     */
    public boolean dead = false;
    /**
     * 父節點參考
     */
    public Element parent;
    /**
     * 子節點陣列
     */
    public Element[] children; // 兒子
    /**
     * 目前子節點數量 (可能小於陣列長度)
     */
    public int childCount; // 兒子的個數

    /**
     * 事件陣列: 已註冊的事件回呼
     */
    public ElementEvent[] events;
    /**
     * 已註冊的事件數量
     */
    private int eventCount;
    /**
     * 動畫速度 = speedMultiplier / speedDivisor
     */
    public int speedDivisor = 1;
    /**
     * 動畫速度分子
     */
    public int speedMultiplier = 1;
    /**
     * 累積時間 (幀計數)
     */
    private int tick;
    /**
     * 上次記錄的時間戳 (用於 elapsed() 判斷)。
     */
    private int lastTick;
    /**
     * 層級值
     */
    public int level;
    /**
     * 使用者附加資料
     */
    public Object userData;
    /**
     * 顯示標籤
     */
    public String label = "";
    /**
     * 矩形頂點座標: [leftX, topY, rightX, topY, rightX, bottomY, leftX, bottomY]
     */
    public int[] vertices = new int[8];
    /**
     * 矩形左邊界
     */
    public int x;
    /**
     * 矩形右邊界
     */
    public int xEnd;
    /**
     * 額外資料容器
     */
    private int[] extraData;
    /**
     * 鎖定旗標
     */
    private boolean locked;
    /**
     * 初始化狀態 (vertices 是否已設定)
     */
    private boolean initialized;
    /**
     * 子類別自訂狀態碼
     */
    private int state;

    // ========================== 事件與計時 ==============================================

    /**
     * 啟用時，加入子節點與每次 refresh() 都會觸發已註冊的事件
     */
    public boolean raisesEvents;
    /**
     * 是否在 reset() 時累加時間
     */
    public boolean ticking;

    /**
     * 設定物件是否在 reset() 時累加時間。
     */
    public void setTicking(boolean ticking) {
        this.ticking = ticking;
    }

    /**
     * 是否在加入子節點與 refresh() 時觸發事件。
     */
    public boolean isRaisingEvents() {
        return raisesEvents;
    }

    /**
     * 設定是否在加入子節點與 refresh() 時觸發事件。
     */
    public void setRaisesEvents(boolean raisesEvents) {
        this.raisesEvents = raisesEvents;
    }

    public Node() {
        // The no-argument and name-only constructors give an array of capacity 0, so addChild on
        // such a node always refuses.
        this("");
    }

    public Node(String name) {
        this(name, 0);
    }

    public Node(String name, int capacity) {
        this.name = name;
        this.children = new Element[capacity];
    }

    // ========================== 物件操作 ================================================

    /**
     * 設定物件名稱。
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 取得物件名稱。
     */
    public String getName() {
        return this.name;
    }

    /**
     * 重設累積時間與上次記錄時間。
     */
    public void resetTicks() {
        this.tick = 0;
        lastTick = 0;
    }

    /**
     * 設定動畫速度除數與倍率。
     */
    public void setSpeed(int speedDivisor, int speedMultiplier) {
        this.speedDivisor = speedDivisor;
        this.speedMultiplier = speedMultiplier;
    }

    /**
     * 設定可見性。
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * 是否可見。
     */
    public boolean isVisible() {
        return this.visible;
    }

    /**
     * 設定啟用狀態。
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 是否啟用。
     */
    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * 設定死亡狀態。
     */
    public void setDead(boolean dead) {
        this.dead = dead;
    }

    /**
     * 是否死亡。
     */
    public boolean isDead() {
        return this.dead;
    }

    // ========================== 變換矩陣操作 ================================================

    /**
     * 取得工作矩陣。
     */
    public Matrix getWorkTransform() {
        return workTransform;
    }

    /**
     * 取得 Y 位置
     */
    public int getPosY() {
        return posY;
    }

    /**
     * 設定位置並更新子節點座標。
     */
    public void setPosition(int x, int y, int z) {
        // workTransform is rebuilt from transform on every call before translating. Each child is
        // then placed at this node's work position, so a child's own transform acts as an offset
        // from its parent.
        this.workTransform.copyFrom(this.transform);
        workTransform.translate(x, y, z);
        if (this.childCount > 0) {
            for (int i = 0; i < this.childCount; i++) {
                this.children[i].setPosition(workTransform.x, workTransform.y, workTransform.z);
            }
        }
    }

    /**
     * 取得繪製變換矩陣。
     */
    public Matrix getDrawTransform() {
        return this.drawTransform;
    }

    /**
     * 取得物件本身的變換矩陣。
     */
    public Matrix getTransform() {
        return this.transform;
    }

    /**
     * 將世界與繪製矩陣套用到目標矩陣。
     */
    public void copyTransformTo(Matrix m) {
        m.copyFrom(this.transform);
        m.copyFrom(this.drawTransform);
    }

    // ========================== 子節點操作 ================================================

    /**
     * 設定父節點引用。
     */
    public void setParent(Element parent) {
        this.parent = parent;
    }

    /**
     * 取得動畫縮放後時間。
     */
    public int getScaledTime() {
        // Uses integer math: tick 10 with multiplier 3 and divisor 2 gives 15. A divisor of 0
        // throws ArithmeticException.
        return this.tick * this.speedMultiplier / this.speedDivisor;
    }

    /**
     * 取得繪製翻轉方式: 一般節點隨父節點翻轉, 無父節點時不鏡像 (Sprite.TRANS_NONE)。
     */
    public int getFlip() {
        // Each node asks its parent, so the flip comes from the nearest ancestor that overrides
        // getFlip, or 0 at the root.
        return this.parent == null ? 0 : this.parent.getFlip();
    }

    /**
     * 查詢按鍵是否按下: 一般節點沒有按鍵輸入。
     */
    public boolean isKeyDown(int key, boolean fallback) {
        return false;
    }

    /**
     * 判斷是否達到指定時間間隔。
     */
    public boolean elapsed(int ticks, boolean reset) {
        // Example: tick 12, lastTick 5 and ticks 5 give 7 >= 5, so the result is true. With reset,
        // lastTick becomes 12 and the next interval counts from there. Without it, every later
        // call stays true.
        if (this.tick - this.lastTick >= ticks) {
            if (reset) {
                this.lastTick = tick;
            }
            return true;
        }
        return false;
    }

    /**
     * 取得層級值。
     */
    public int getLevel() {
        return this.level;
    }

    /**
     * 設定自訂資料。
     */
    public void setUserData(Object userData) {
        this.userData = userData;
    }

    /**
     * 取得自訂資料。
     */
    public Object getUserData() {
        return this.userData;
    }

    /**
     * 設定繪製回呼。
     */
    public void setVisual(Renderable visual) {
        this.callback = visual;
    }

    /**
     * 取得繪製回呼。
     */
    public Renderable getModel() {
        return this.callback;
    }

    /**
     * 將子節點加到陣列尾端並設定其父節點（陣列已滿時不加入）。
     */
    public void addChild(Element child) {
        // When the array is full the child is not stored and its parent is not set.
        if (this.childCount == this.children.length) {
            System.out.println("超出Node陣列大小!!");
            return;
        }
        this.children[this.childCount] = child;
        this.childCount++;
        child.setParent(this);
        // Handlers see index -1 after every successful add. Exceptions from them are printed and
        // swallowed here, while refresh() lets them propagate.
        if (this.raisesEvents) {
            GameState.INSTANCE.index = -1;
            try {
                this.fireEvent(GameState.INSTANCE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 取得子節點。
     */
    public Element getChild(int index) {
        return this.children[index];
    }

    /**
     * 取得指定名稱的子節點。
     */
    public Element getChildByName(String name) {
        Element child = null;
        for (int i = 0; i < this.childCount; i++) {
            child = this.getChild(i);
            // Children with a null name are skipped; a missing name returns null, which
            // removeChild then ignores because no slot matches null.
            if (child.getName() != null && child.getName().equals(name)) {
                return child;
            }
        }
        return null;
    }

    /**
     * 移除指定子節點。
     */
    public void removeChild(Element child) {
        // Matches by identity and removes only the first match; a null child or one not present
        // leaves the array unchanged.
        for (int i = 0; i < this.childCount; i++) {
            if (this.children[i] == child) {
                this.removeChildAt(i);
                break;
            }
        }
    }

    /**
     * 移除指定名稱的子節點。
     */
    public void removeChildByName(String name) {
        this.removeChild(this.getChildByName(name));
    }

    /**
     * 根據索引移除並釋放子節點。
     */
    public void removeChildAt(int index) {
        if(index>=this.childCount || index<0){
            return;
        }
        // The removed child is disposed, and later entries shift down one place: removing index 0
        // from [A, B, C] leaves [B, C, null] with childCount 2.
        this.children[index].dispose();
        this.children[index] = null;
        int count = childCount - index - 1;
        if (count > 0) {
            System.arraycopy(this.children, index + 1, this.children, index, count);
        }
        this.childCount--;
        this.children[this.childCount] = null;
    }

    /**
     * 遞迴清除並釋放所有子節點。
     */
    public void release() {
        // Depth first: each child releases its own subtree before it is disposed, and the array is
        // cleared.
        int count = this.childCount;
        for (int i = 0; i < count; i++) {
            this.children[i].release();
            this.children[i].dispose();
            this.children[i] = null;
        }
        this.childCount = 0;
    }

    /**
     * 更新變換並遞迴刷新子節點。死亡的子節點會被清除並移除。
     */
    public void refresh() {
        // drawTransform is refreshed from transform before onStep runs, and events fire only after
        // onStep.
        this.drawTransform.copyFrom(this.transform);
        onStep();
        if (this.raisesEvents) {
            GameState.INSTANCE.index = -3;
            this.fireEvent(GameState.INSTANCE);
        }
        if (this.childCount > 0) {
            for (int i = 0; i < this.childCount; i++) {
                // A dead child is released and then removed, which also disposes it. Removal
                // shifts later children into slot i, so i is stepped back to visit that slot
                // again. Invisible children stay in the array but are skipped.
                if(this.children[i].isDead()){
                        this.children[i].release();
                        this.removeChild(this.children[i]);
                        i--;
                }else{
                    if(this.children[i].isVisible()){
                        this.children[i].refresh();
                    }
                }
            }
        }
    }

    /**
     * 釋放所有資源與引用。
     */
    public void dispose() {
        // Children are not touched here. After dispose the transforms are null, so setPosition,
        // refresh or copyTransformTo on this node would throw NullPointerException.
        this.workTransform = null;
        this.transform = null;
        this.drawTransform = null;
        this.parent = null;
        this.events = null;
        this.vertices = null;
        this.extraData = null;
        this.label = null;
    }

    /**
     * 取得子節點數量。
     */
    public int getChildCount() {
        if (this.children == null) {
            return 0;
        } else {
            return this.childCount;
        }
    }

    /**
     * 判斷子節點陣列是否已滿。
     */
    public boolean isFull() {
        // A null children array counts as full, so callers that test isFull add nothing.
        return this.children == null || this.childCount == this.children.length;
    }

    /**
     * 建立事件陣列。
     * @param count 事件數量
     */
    public void createEvents(int count) {
        // Only the first call creates the array, and later sizes are ignored.
        if (this.events == null) {
            this.events = new ElementEvent[count];
        }
    }

    /**
     * 新增事件回呼。
     */
    public void addHandler(ElementEvent handler) {
        // Calling this before createEvents, or beyond its count, throws at the array store.
        this.events[this.eventCount++] = handler;
    }

    /**
     * 將自己設為 GameState 的目前物件並觸發所有已註冊事件。
     */
    public void fireEvent(GameState state) {
        // current is set before the handlers run so they can reach the raising node; state.reset()
        // runs only if no handler throws.
        state.current = this;
        for (int i = 0; i < eventCount; i++) {
            try {
                events[i].onEvent(state);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e.toString());
            }
        }
        state.reset();
    }

    /**
     * 設定層級值。
     */
    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * 檢查與另一物件的碰撞。
     */
    public boolean checkCollision(Element other, Element[] out) {
        return GameUtils.collide(this, other, out);
    }

    /**
     * 設定矩形區域，更新頂點。
     */
    public void setRect(int x, int y, int width, int height) {
        // The corners run top-left, top-right, bottom-right, bottom-left: setRect(0, 0, 10, 5)
        // gives [0, 0, 10, 0, 10, 5, 0, 5].
        int[] vertices = this.vertices;
        vertices[0] = x;
        vertices[1] = y;
        vertices[2] = x + width;
        vertices[3] = y;
        vertices[4] = x + width;
        vertices[5] = y + height;
        vertices[6] = x;
        vertices[7] = y + height;

        if (!isInitialized()) {
            this.initialized = true;
        }
    }

    /**
     * 手動設定左右邊界（用於碰撞判斷）。
     */
    public void setBounds(int left, int width) {
        // These bounds are kept apart from vertices: setBounds(-12, 12) gives x -12, xEnd 0 and
        // width 12.
        this.x = left;
        this.xEnd = left + width;
    }

    /**
     * 取得左邊界。
     */
    public int getX() {
        return this.x;
    }

    /**
     * 取得右邊界。
     */
    public int getXEnd() {
        return this.xEnd;
    }

    /**
     * 取得寬度。
     */
    public int getWidth() {
        return Math.abs(this.xEnd - this.x);
    }

    /**
     * 取得頂點距離。
     */
    public int getVertexSpan() {
        // Equals the width last given to setRect, and 0 after dispose has cleared vertices.
        return this.vertices == null ? 0 : Math.abs(this.vertices[0] - this.vertices[2]);
    }

    /**
     * 取得頂點陣列。
     */
    public int[] getVertices() {
        return this.vertices;
    }

    /**
     * 是否已鎖定。
     */
    public boolean isLocked() {
        return this.locked;
    }

    /**
     * 設定初始化狀態。
     */
    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /**
     * 是否已初始化。
     */
    public boolean isInitialized() {
        return this.initialized;
    }

    /**
     * 設定狀態碼。
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * 取得狀態碼。
     */
    public int getState() {
        return this.state;
    }

    /**
     * 取得額外資料陣列。
     */
    public int[] getExtraData() {
        return this.extraData;
    }

    /**
     * 推進時間並遞迴執行回呼與可見子節點的 reset()。
     */
    public void reset() {
        // tick is advanced before the callback, so the callback sees the new value. Invisible
        // children are not reset, so their ticks and elapsed() intervals pause.
        if(this.ticking){
            tick++;
        }
        if (this.callback != null) {
            this.callback.update(this);
        }
        if (this.childCount > 0) {
            for (int i = 0; i < this.childCount; i++) {
                if(this.children[i].isVisible()){
                    this.children[i].reset();
                }

            }
        }
    }
    /**
     * 子類別實作的每幀更新邏輯，由 refresh() 呼叫
     */
    public abstract void onStep();
}
