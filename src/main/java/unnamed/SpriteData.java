/*
 * Loads a sprite description from a binary resource and draws frames as lists of parts. Each part
 * selects an image slot (imageIndex), a source frame in that image (sourceX) and an offset. Each
 * frame's anchors give its width, height and origin offsets. Drawing subtracts the frame's anchor
 * offset, adds each part's offset and hands the part to the SpriteFrames in images. load never
 * fills images or alphas, so images must be supplied through setImages before drawing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class SpriteData extends SpriteFrames
{
  public String[] names;
  public String name2;
  public SpriteFrames[] images;
  public short[][] frames;
  public short[][] anchors;
  public byte[] imageIndex;
  public short[] sourceX;
  public byte[] flags;
  public short[] offsetX2;
  public short[] offsetY2;
  public short[] baseX;
  public short[] baseY;
  public byte[] alphas;
  
  public String[] getNames()
  {
    return names;
  }
  
  public SpriteFrames[] getImages()
  {
    return images;
  }
  
  public void setImages(SpriteFrames[] images)
  {
    this.images = images;
  }
  
  /**
   * Row layout: 0 width, 1 height, 2 and 3 origin offsets. The other three entries read by load
   * are not used in this class.
   */
  public int getWidth(int frame)
  {
    return anchors[frame][0];
  }
  
  public int getHeight(int frame)
  {
    return anchors[frame][1];
  }
  
  public int getOffsetX(int frame)
  {
    return anchors[frame][2];
  }
  
  public int getOffsetY(int frame)
  {
    return anchors[frame][3];
  }
  
  public int getFrameCount()
  {
    return frames.length;
  }
  
  public void drawFrame(Graphics graphics, int frame, int x, int y)
  {
    int originX = x - anchors[frame][2];
    int originY = y - anchors[frame][3];
    short[] partList = frames[frame];
    for (int j = 0; j < partList.length; j++)
    {
      short part;
      // A part index of -1, or a part whose image slot is -1, is skipped.
      if (((part = partList[j]) != -1) && (imageIndex[part] != -1))
      {
        int partX = originX + offsetX2[part];
        int partY = originY + offsetY2[part];
        // With alphas null each part is drawn plainly. Otherwise it is drawn through
        // drawFrameTransformed with transform 0 and the part's own alpha.
        if (alphas == null) {
          images[imageIndex[part]].drawFrame(graphics, sourceX[part], partX, partY);
        } else {
          images[imageIndex[part]].drawFrameTransformed(graphics, sourceX[part], partX, partY, 0, alphas[part]);
        }
      }
    }
  }
  
  public void drawFrameOffset(Graphics graphics, int frame, int x, int y, int transform)
  {
    int originX;
    int originY;
    // Transforms 1-3 flip the sign of the y offset, the x offset, or both. Transforms 4-7 swap the
    // roles of the x and y offsets. For transform 2, x = 100 and anchor x offset 10, originX is
    // 110.
    switch (transform)
    {
    case 1: 
      originX = x - anchors[frame][2];
      originY = y + anchors[frame][3];
      break;
    case 2: 
      originX = x + anchors[frame][2];
      originY = y - anchors[frame][3];
      break;
    case 3: 
      originX = x + anchors[frame][2];
      originY = y + anchors[frame][3];
      break;
    case 4: 
      originX = x - anchors[frame][3];
      originY = y - anchors[frame][2];
      break;
    case 5: 
      originX = x + anchors[frame][3];
      originY = y - anchors[frame][2];
      break;
    case 6: 
      originX = x - anchors[frame][3];
      originY = y + anchors[frame][2];
      break;
    case 7: 
      originX = x + anchors[frame][3];
      originY = y + anchors[frame][2];
      break;
    default: 
      originX = x - anchors[frame][2];
      originY = y - anchors[frame][3];
    }
    short[] partList = frames[frame];
    for (int j = 0; j < partList.length; j++)
    {
      short part;
      if (((part = partList[j]) != -1) && (imageIndex[part] != -1))
      {
        int partX;
        int partY;
        // Each part's offset gets the same sign flips and axis swaps as the origin, so the parts
        // keep their places inside the transformed frame. Continuing the example, a part x offset
        // of 4 gives partX 106.
        switch (transform)
        {
        case 1: 
          partX = originX + offsetX2[part];
          partY = originY - offsetY2[part];
          break;
        case 2: 
          partX = originX - offsetX2[part];
          partY = originY + offsetY2[part];
          break;
        case 3: 
          partX = originX - offsetX2[part];
          partY = originY - offsetY2[part];
          break;
        case 4: 
          partX = originX + offsetY2[part];
          partY = originY + offsetX2[part];
          break;
        case 5: 
          partX = originX - offsetY2[part];
          partY = originY + offsetX2[part];
          break;
        case 6: 
          partX = originX + offsetY2[part];
          partY = originY - offsetX2[part];
          break;
        case 7: 
          partX = originX - offsetY2[part];
          partY = originY - offsetX2[part];
          break;
        default: 
          partX = originX + offsetX2[part];
          partY = originY + offsetY2[part];
        }
        if (alphas == null) {
          images[imageIndex[part]].drawFrameOffset(graphics, sourceX[part], partX, partY, transform);
        } else {
          images[imageIndex[part]].drawFrameTransformed(graphics, sourceX[part], partX, partY, transform, alphas[part]);
        }
      }
    }
  }
  
  // Flag bits 0-1 scale the value, bits 2-3 align it to the anchor, bits 4-5 align it to its own size.
  private static void computeCoordinate(short[] values, short[] sizes, short[] flags, short[] anchors, int index)
  {
    // base and size come from the anchor part. load resolves parts in increasing index order, so
    // an anchor with a higher index is still unresolved when it is read.
    short base = values[anchors[index]];
    short size = sizes[anchors[index]];
    int value = values[index];
    // Mode 1 multiplies by sizes[2], mode 2 by sizes[2]/16, and mode 3 takes a percentage of the
    // anchor's size. For value 50 in mode 3 with anchor size 200, the value becomes 100.
    switch (flags[index] >> 0 & 0x3)
    {
    case 1: 
      value *= sizes[2];
      
      break;
    case 2: 
      value = value * sizes[2] >> 4;
      
      break;
    case 3: 
      value = value * sizes[anchors[index]] / 100;
    }
    // In the example, centre alignment (mode 1) with base 10 adds 10 + 100, giving 210.
    switch (flags[index] >> 2 & 0x3)
    {
    case 0: 
      value += base;
      
      break;
    case 1: 
      value += base + size / 2;
      
      break;
    case 2: 
      value += base + size;
    }
    // Own-size mode 1 with a size of 40 then subtracts 20, giving 190.
    switch (flags[index] >> 4 & 0x3)
    {
    case 1: 
      value -= sizes[index] / 2;
      
      break;
    case 2: 
      value -= sizes[index];
    }
    // The result is narrowed to short.
    values[index] = ((short)value);
  }
  
  public static SpriteData load(String path, LoadingBar bar)
    throws IOException
  {
    SpriteData data = new SpriteData();
    DataInputStream input = RecordStorage.openResource(path);
    try
    {
      int length2 = 0;
      
      // Each section starts with an int that is read and ignored.
      input.readInt();
      int length;
      for (data.names = new String[(length = input.readUnsignedShort())]; length2 < length; length2++) {
        data.names[length2] = input.readUTF();
      }
      data.name2 = input.readUTF();
      
      input.readInt();
      int length1;
      data.imageIndex = new byte[length1 = input.readUnsignedShort()];
      data.sourceX = new short[length1];
      data.flags = new byte[length1];
      data.offsetX2 = new short[length1];
      data.offsetY2 = new short[length1];
      data.baseX = new short[length1];
      data.baseY = new short[length1];
      short[] anchors1 = new short[length1];
      short[] anchors2 = new short[length1];
      short[] flags1 = new short[length1];
      short[] flags2 = new short[length1];
      for (int i = 0; i < length1; i++)
      {
        // Narrowing to byte keeps -1, which drawing treats as no image.
        data.imageIndex[i] = ((byte)input.readShort());
        data.sourceX[i] = input.readShort();
        data.flags[i] = ((byte)input.readShort());
        data.offsetX2[i] = input.readShort();
        data.offsetY2[i] = input.readShort();
        data.baseX[i] = input.readShort();
        data.baseY[i] = input.readShort();
        anchors1[i] = input.readShort();
        anchors2[i] = input.readShort();
        flags1[i] = input.readShort();
        flags2[i] = input.readShort();
      }
      // Part 0 takes the screen size, and part 1 is centred on the screen, before the other parts
      // are resolved. Layouts anchored on these two follow the device screen.
      data.baseX[0] = (short)GameEngine.getScreenWidth();
      data.baseY[0] = (short)GameEngine.getScreenHeight();
      
      data.offsetX2[1] = (short)((GameEngine.getScreenWidth() - data.baseX[1]) / 2);
      data.offsetY2[1] = (short)((GameEngine.getScreenHeight() - data.baseY[1]) / 2);
      // Resolving starts at part 3. Part 2 keeps its stored values, and its size is the scale unit
      // for flag modes 1 and 2.
      for (int i = 3; i < length1; i++)
      {
        computeCoordinate(data.offsetX2, data.baseX, flags1, anchors1, i);
        computeCoordinate(data.offsetY2, data.baseY, flags2, anchors2, i);
      }
      input.readInt();
      // length1 is reused as the frame count, so the anchor section below reads one 7-entry row
      // per frame.
      data.frames = new short[length1 = input.readShort()][];
      for (int i = 0; i < length1; i++)
      {
        int count;
        data.frames[i] = new short[count = input.readShort()];
        for (int j = 0; j < count; j++) {
          data.frames[i][j] = input.readShort();
        }
      }
      input.readInt();
      data.anchors = new short[length1][];
      for (int i = 0; i < length1; i++)
      {
        data.anchors[i] = new short[7];
        for (int j = 0; j < 7; j++) {
          data.anchors[i][j] = input.readShort();
        }
      }
    }
    finally
    {
      // The stream is closed even when reading fails partway.
      input.close();
    }
    return data;
  }
}
