package unnamed;

/**
 * 固定容量的幀資料陣列管理器。
 *
 * 主要功能：
 * - 管理固定容量的幀資料陣列
 * - 支援幀資料的新增、獲取與索引設置
 * - 提供當前幀的快速存取
 *
 * 使用說明：
 * - 建構時指定陣列容量大小
 * - 使用 addFrame(StageData) 新增幀資料
 * - 使用 setIndex(int) 設定當前幀索引
 * - 使用 currentFrame() 取得當前幀資料
 * - 使用 getFrame(int) 根據索引取得特定幀
 * - 使用 getCapacity() 取得陣列總容量
 */
public class FrameRing {

    /**
     * 幀資料陣列，儲存管理的幀資料物件
     */
    private StageData[] frames;

    /**
     * 當前幀索引，指向目前活動幀
     */
    private int index;

    /**
     * 已加入的幀數量計數
     */
    private int count;

    /**
     * 建構指定容量的幀陣列
     * 
     * @param capacity 陣列的最大容量
     */
    public FrameRing(int capacity) {
        this.frames = new StageData[capacity];
    }

    /**
     * 根據索引取得指定的幀資料物件
     * 如果索引超出陣列範圍，返回第一個幀資料
     * 
     * @param frameIndex 要取得的幀索引位置
     * @return 對應索引的幀資料物件，如果索引超出範圍則返回frames[0]
     */
    public StageData getFrame(int frameIndex) {
        // An index past the end falls back to slot 0; negative indexes are not checked and throw.
        if (frameIndex >= this.frames.length) {
            return this.frames[0];
        }
        return this.frames[frameIndex];
    }

    /**
     * 將幀資料物件新增至陣列的下一個位置，並以其序號（從 1 起）設定狀態碼
     * 如果陣列已滿，則不進行任何操作
     * 
     * @param stageData 要加入的幀資料物件
     */
    public void addFrame(StageData stageData) {
        if (this.count >= this.frames.length) {
            return;
        }
        // Frames are numbered from 1 in add order, matching LevelRing.getSlot's 1-based lookup; a
        // full ring ignores the frame and leaves its state as it was.
        stageData.setState(this.count + 1);
        this.frames[this.count] = stageData;
        this.count++;
    }

    /**
     * 設定當前幀索引位置
     * 
     * @param frameIndex 要設定的幀索引值
     */
    public void setIndex(int frameIndex) {
        if (frameIndex >= this.frames.length) {
            frameIndex = 0;
        }
        // An index past the end falls back to slot 0, as in getFrame; an empty slot gives null.
        this.index = frameIndex;
    }

    /**
     * 取得當前活動的幀資料物件
     * 
     * @return 目前索引指向的幀資料物件
     */
    public StageData currentFrame() {
        return this.frames[this.index];
    }

    /**
     * 取得幀陣列的總容量大小
     * 
     * @return 幀陣列可容納的總幀數
     */
    public int getCapacity() {
        return this.frames.length;
    }
}
