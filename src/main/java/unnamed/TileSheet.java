package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * 切圖物件，用於儲存和管理貼圖的切片資料。
 * 包含切圖的基本資訊、尺寸規格以及每個切片的座標偏移量。
 */
public class TileSheet {

    /**
     * 切圖名稱
     */
    public String name;

    /**
     * 每個切片的 X 軸偏移量陣列
     */
    public short[] xOffsets;

    /**
     * 每個切片的 Y 軸偏移量陣列
     */
    public short[] yOffsets;

    /**
     * 單一切片的寬度
     */
    public int frameWidth;

    /**
     * 單一切片的高度
     */
    public int frameHeight;

    /**
     * 切片總欄位數
     */
    public int columns;

    /**
     * 切片總列數
     */
    public int rows;

    /**
     * 切圖的圖片物件
     */
    public Image image;

    /**
     * 預設建構子。
     */
    public TileSheet() {
    }

    /**
     * 傳回切圖名稱。
     * 
     * @return 切圖名稱
     */
    public String getName() {
        return this.name;
    }

    /**
     * 設定切圖的圖片物件。
     * 
     * @param image 要設定的圖片物件
     */
    public void setImage(Image image) {
        this.image = image;
    }

    /**
     * 從指定路徑載入切圖資料。
     * 讀取切圖檔案並建立 TileSheet 物件，包含所有切片資訊。
     * 
     * @param filePath 切圖檔案路徑
     * @param progressListener 載入完成時通知的監聽器，可為 null
     * @return 載入完成的 TileSheet 物件
     * @throws IOException 當檔案讀取失敗時拋出
     */
    public static TileSheet load(String filePath, LoadingBar progressListener) throws IOException {
        TileSheet result = new TileSheet();
        DataInputStream input = RecordStorage.openResource(filePath);
        try {
            // The leading int is read only to skip it.
            input.readInt();
            result.name = input.readUTF();
            result.frameWidth = input.readUnsignedShort();
            result.frameHeight = input.readUnsignedShort();
            // sheetWidth is the sheet width in pixels; with frameWidth 16 and 4 columns it is 64,
            // so offsets go 0, 16, 32, 48 and then wrap to the next row.
            int sheetWidth = result.frameWidth * (result.columns = input.readUnsignedShort());
            int frameCount = (result.rows = input.readUnsignedShort()) * result.columns;
            // Offsets are built only when the flag is set; otherwise xOffsets and yOffsets stay
            // null.
            if (input.readBoolean()) {
                // 依列優先順序計算每個切片的偏移量
                result.xOffsets = new short[frameCount];
                result.yOffsets = new short[frameCount];
                int x = 0;
                int y = 0;
                for (int i = 0; i < frameCount; ++i) {
                    result.xOffsets[i] = (short) x;
                    result.yOffsets[i] = (short) y;
                    if ((x += result.frameWidth) >= sheetWidth) {
                        x = 0;
                        y += result.frameHeight;
                    }
                }
            }
        } finally {
            input.close();
        }
        // The listener is called only after the stream is closed and after a successful read.
        if (progressListener != null) {
            progressListener.onTick(result);
        }
        return result;
    }
}
