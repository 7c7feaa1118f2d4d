/*
 * Reads a text table and converts its strings to ints. readTable takes the row and column counts
 * from the first two lines, then fills cells row by row, and a BREAK line moves to the next row.
 * parseIntPart drops everything from the first dot, so "12.5" gives 12.
 */
package unnamed;

import java.io.IOException;

public class ParseUtils
{
  public static String[][] readTable(String path, LoadingBar bar)
    throws IOException
  {
    String[] lines = RecordStorage.readStringList(path, bar);
    
    // The header fixes the size: extra cells overflow the array, and missing ones stay null.
    String[][] table = new String[Integer.parseInt(lines[0])][Integer.parseInt(lines[1])];
    int col = 0;
    int row = 0;
    for (int i = 2; i < lines.length; i++) {
      if (lines[i].equals("BREAK"))
      {
        row++;
        col = 0;
      }
      else
      {
        table[row][col] = lines[i];
        col++;
      }
    }
    return table;
  }
  
  public static int parseIntPart(String s)
  {
    int dot = s.indexOf(".");
    if (dot == -1) {
      return Integer.parseInt(s);
    }
    return Integer.parseInt(s.substring(0,dot));
  }
  	
  public static int[] parseIntArray(String[] values)
  {
    int[] result = new int[values.length];
    for (int i = 0; i < values.length; i++) {
      result[i] = parseIntPart(values[i]);
    }
    return result;
  }
  
  public static int[][] parseIntMatrix(String[][] values)
  {
    // Each row keeps its own length.
    int[][] result = new int[values.length][];
    for (int i = 0; i < values.length; i++) {
      result[i] = parseIntArray(values[i]);
    }
    return result;
  }
}
