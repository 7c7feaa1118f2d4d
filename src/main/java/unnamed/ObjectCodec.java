package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Reads an object from a stream and later draws the decoded object.
 */
public interface ObjectCodec {

    Object read(DataInputStream in, String path, TileMap resources, int x, int y) throws IOException;

    void draw(Graphics g, int x, int y, TileMap resources, Object cmd);
}
