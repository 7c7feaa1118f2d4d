/*
 * Draws one of nineteen piece types as a block of twelve copies of a single sprite frame, four
 * columns of three, behind the Drawable interface. drawFrame uses pieceType to pick both the sheet
 * and the frame. Types 0 to 5 use primarySprites frames 0 to 5, type 6 reuses frame 5, and types 7
 * to 18 cycle through secondarySprites frames 0, 1 and 2. Columns sit 24 apart horizontally and
 * alternate between two row sets offset by 12 vertically. A non-zero direction mirrors every
 * horizontal offset about x and is also passed on to each frame draw.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class PieceRenderer implements Drawable{
    /**
     * Three sheets are loaded when the object is constructed. Only primarySprites and
     * secondarySprites are read in drawFrame.
     */
    public SpriteFrames primarySprites = GameResources.getTileMap(25);
    /**
     * Field initializers run for each new PieceRenderer, so every instance makes its own three
     * getTileMap calls during construction.
     */
    public SpriteFrames secondarySprites = GameResources.getTileMap(27);
    public SpriteFrames tertiarySprites = GameResources.getTileMap(29);

    /**
     * 19 equals the number of switch cases in drawFrame, pieceType 0 through 18, so every value
     * from 0 up to frameCount() - 1 draws something.
     */
    public int frameCount() {
        return 19;
    }

    /**
     * Returns zero for every frame and ignores its argument, so any caller adding this offset
     * keeps its position unchanged; getOffsetY below behaves the same way.
     */
    public int getOffsetX(int unused) {
        return 0;
    }
    public int getOffsetY(int unused){
        return 0;
    }

    /**
     * Draws twelve copies of one frame anchored at (x, y). Each column's x offset is 6 times a
     * per-column step, multiplied by mulRight. Each column uses either the first row set (y-36,
     * y-78, y+6) or the second row set (y-24, y-66, y+18), and the two sets alternate from column
     * to column. A pieceType outside 0 to 18 matches no case, so nothing is drawn.
     */
    public void drawFrame(Graphics graphics, int pieceType, int x, int y, int direction){
        // Any non-zero direction mirrors the horizontal offsets
        int mulRight = direction == 0 ? 1 : -1;

        // For type n in 0 to 5, the column steps are 12-n, 8-n, 4-n and -n, so each higher type
        // starts 6 further toward negative x. Case 6 repeats case 5, and cases 7 to 18 use
        // secondarySprites frame (pieceType - 7) % 3 with the steps of case 5.
        switch(pieceType){
            // Type 0 places its columns at x+72, x+48, x+24 and x for direction 0, the farthest
            // positive reach of any type. The first and third columns take the first row set.
            case 0:{
                // 108 / 3 is integer division giving exactly 36, so this row sits at y-36, midway
                // between y-78 and y+6, with 42 on each side.
                this.primarySprites.drawFrameOffset(graphics, 0, x + (6 * (12 * mulRight)), y - 108 / 3, direction);

                // y - 78 is this column's smallest y, 42 below the y-36 row.
                this.primarySprites.drawFrameOffset(graphics, 0, x + (6 * (12 * mulRight)),y - 78, direction);

                // y + 6 is this column's largest y, and the three rows span 84 from y-78.
                this.primarySprites.drawFrameOffset(graphics, 0, x + (6 * (12 * mulRight)), y + 6, direction);
                
                // 72 / 3 evaluates to 24. This column's rows y-24, y-66 and y+18 are each 12
                // greater than the first column's rows, with the same 42 spacing.
                this.primarySprites.drawFrameOffset(graphics,0, x + (6 * (8 * mulRight)), y - 72 / 3, direction);
                
                this.primarySprites.drawFrameOffset(graphics, 0, x + (6 * (8 * mulRight)),y - 66, direction);
                
                // With the second set ending at y+18, the anchors of the whole block run from y-78
                // to y+18, a span of 96 before frame size is added.
                this.primarySprites.drawFrameOffset(graphics,0, x + (6 * (8 * mulRight)),y + 18, direction);
                
                // The third column repeats the first column's rows at step 4, which is x+24 for
                // direction 0.
                this.primarySprites.drawFrameOffset(graphics,0, x + (6 * (4 * mulRight)),y - 108 / 3, direction);
                
                this.primarySprites.drawFrameOffset(graphics,0, x + (6 * (4 * mulRight)),y - 78, direction);
                
                this.primarySprites.drawFrameOffset(graphics,0, x + (6 * (4 * mulRight)),y + 6, direction);
                
                // Step 0 multiplies to zero, so this column sits exactly at x whichever way
                // direction points. Here it takes the second row set.
                this.primarySprites.drawFrameOffset(graphics,0, x + (6 * (0 * mulRight)), y - 72 / 3, direction);
                
                this.primarySprites.drawFrameOffset(graphics,0, x + (6 * (0 * mulRight)),y - 66, direction);

                this.primarySprites.drawFrameOffset(graphics,0, x + (6 * (0 * mulRight)),y + 18, direction);

                break;
            }
            // Every step is one less than in type 0, giving x+66, x+42, x+18 and x-6 for direction
            // 0. The last column lands on the opposite side of x from the rest.
            case 1:{
                this.primarySprites.drawFrameOffset(graphics,1, x + (6 * (11 * mulRight)), y - 108 / 3, direction);
                
               this.primarySprites.drawFrameOffset(graphics,1, x + (6 * (11 * mulRight)),y - 78, direction);
                
               this.primarySprites.drawFrameOffset(graphics,1, x + (6 * (11 * mulRight)),y + 6, direction);
                
                // Step 7 gives x+42 for direction 0, using the second row set.
                this.primarySprites.drawFrameOffset(graphics,1, x + (6 * (7 * mulRight)), y - 72 / 3, direction);
                
                this.primarySprites.drawFrameOffset(graphics,1, x + (6 * (7 * mulRight)),y - 66, direction);
                
                this.primarySprites.drawFrameOffset(graphics,1, x + (6 * (7 * mulRight)),y + 18, direction);
                
                // Step 3 gives x+18 and goes back to the first row set, continuing the
                // alternation.
                this.primarySprites.drawFrameOffset(graphics,1, x + (6 * (3 * mulRight)),y - 108 / 3, direction);
                
                this.primarySprites.drawFrameOffset(graphics,1, x + (6 * (3 * mulRight)),y - 78, direction);
                
                this.primarySprites.drawFrameOffset(graphics,1, x + (6 * (3 * mulRight)),y + 6, direction);
                
                // -(1 * 1) is -1, so 6 * -1 * mulRight gives x-6 for direction 0 and x+6 when
                // mirrored.
                this.primarySprites.drawFrameOffset(graphics,1, x + (6 * (-(1 * 1) * mulRight)), y - 72 / 3, direction);
                
                this.primarySprites.drawFrameOffset(graphics,1, x + (6 * (-(1 * 1) * mulRight)),y - 66, direction);
                
                this.primarySprites.drawFrameOffset(graphics,1, x + (6 * (-(1 * 1) * mulRight)),y + 18, direction);
                break;
            }
            // Steps 10, 6, 2 and -2 place the columns at x+60, x+36, x+12 and x-12 for direction
            // 0.
            case 2:{
                this.primarySprites.drawFrameOffset(graphics,2, x + (6 * (10 * mulRight)), y - 108 / 3, direction);
        
                this.primarySprites.drawFrameOffset(graphics,2, x + (6 * (10 * mulRight)),y - 78, direction);
        
                this.primarySprites.drawFrameOffset(graphics,2, x + (6 * (10 * mulRight)),y + 6, direction);
        
                // Step 6 gives x+36 with the second row set.
                this.primarySprites.drawFrameOffset(graphics,2, x + (6 * (6 * mulRight)), y - 72 / 3, direction);
        
                this.primarySprites.drawFrameOffset(graphics,2, x + (6 * (6 * mulRight)),y - 66, direction);
        
                this.primarySprites.drawFrameOffset(graphics,2, x + (6 * (6 * mulRight)),y + 18, direction);
        
                // Step 2 gives x+12 with the first row set.
                this.primarySprites.drawFrameOffset(graphics,2, x + (6 * (2 * mulRight)), y - 108 / 3, direction);
        
                this.primarySprites.drawFrameOffset(graphics,2, x + (6 * (2 * mulRight)),y - 78, direction);
        
                this.primarySprites.drawFrameOffset(graphics,2, x + (6 * (2 * mulRight)),y + 6, direction);
        
                // -(2 * 1) times 6 is -12. Mirrored, this becomes x+12, the spot the third column
                // takes when not mirrored.
                this.primarySprites.drawFrameOffset(graphics,2, x + (6 * (-(2 * 1) * mulRight)), y - 72 / 3, direction);
        
                this.primarySprites.drawFrameOffset(graphics,2, x + (6 * (-(2 * 1) * mulRight)),y - 66, direction);
        
                this.primarySprites.drawFrameOffset(graphics,2, x + (6 * (-(2 * 1) * mulRight)),y + 18, direction);
                break;
            }
            // Steps 9, 5, 1 and -3 give x+54, x+30, x+6 and x-18. With any non-zero direction they
            // become x-54, x-30, x-6 and x+18.
            case 3:{
                this.primarySprites.drawFrameOffset(graphics,3, x + (6 * (9 * mulRight)), y - 108 / 3, direction);
        
                this.primarySprites.drawFrameOffset(graphics,3, x + (6 * (9 * mulRight)),y - 78, direction);
        
                this.primarySprites.drawFrameOffset(graphics,3, x + (6 * (9 * mulRight)),y + 6, direction);
        
                // Step 5 gives x+30 with the second row set.
                this.primarySprites.drawFrameOffset(graphics,3, x + (6 * (5 * mulRight)), y - 72 / 3, direction);
        
                this.primarySprites.drawFrameOffset(graphics,3, x + (6 * (5 * mulRight)),y - 66, direction);
        
                this.primarySprites.drawFrameOffset(graphics,3, x + (6 * (5 * mulRight)),y + 18, direction);
        
                // Step 1 makes this column's offset just 6, a single unit of the shared
                // multiplier.
                this.primarySprites.drawFrameOffset(graphics,3, x + (6 * (1 * mulRight)), y - 108 / 3, direction);
        
                this.primarySprites.drawFrameOffset(graphics,3, x + (6 * (1 * mulRight)),y - 78, direction);
        
                this.primarySprites.drawFrameOffset(graphics,3, x + (6 * (1 * mulRight)),y + 6, direction);
        
                // -(3 * 1) times 6 gives x-18. From the first column at x+54 this is 72, the span
                // every type keeps between its outer columns.
                this.primarySprites.drawFrameOffset(graphics,3, x + (6 * (-(3 * 1) * mulRight)), y - 72 / 3, direction);
        
                this.primarySprites.drawFrameOffset(graphics,3, x + (6 * (-(3 * 1) * mulRight)),y - 66, direction);
        
                this.primarySprites.drawFrameOffset(graphics,3, x + (6 * (-(3 * 1) * mulRight)),y + 18, direction);
        
                break;
            }
            // Steps 8, 4, 0 and -4 give x+48, x+24, x and x-24 for direction 0.
            case 4:{
                this.primarySprites.drawFrameOffset(graphics,4, x + (6 * (8 * mulRight)), y - 108 / 3, direction);
                
                this.primarySprites.drawFrameOffset(graphics,4, x + (6 * (8 * mulRight)),y - 78, direction);
            
                this.primarySprites.drawFrameOffset(graphics,4, x + (6 * (8 * mulRight)),y + 6, direction);
            
                // Step 4 gives x+24 with the second row set.
                this.primarySprites.drawFrameOffset(graphics,4, x + (6 * (4 * mulRight)), y - 72 / 3, direction);
            
                this.primarySprites.drawFrameOffset(graphics,4, x + (6 * (4 * mulRight)),y - 66, direction);
            
                this.primarySprites.drawFrameOffset(graphics,4, x + (6 * (4 * mulRight)),y + 18, direction);
            
                // Step 0 puts this column on x for both directions, and here it uses the first row
                // set, while in type 0 the column at x used the second set.
                this.primarySprites.drawFrameOffset(graphics,4, x + (6 * (0 * mulRight)), y - 108 / 3, direction);
            
                this.primarySprites.drawFrameOffset(graphics,4, x + (6 * (0 * mulRight)),y - 78, direction);
            
                this.primarySprites.drawFrameOffset(graphics,4, x + (6 * (0 * mulRight)),y + 6, direction);
            
                // -(4 * 1) gives x-24 for direction 0 and x+24 when mirrored.
                this.primarySprites.drawFrameOffset(graphics,4, x + (6 * (-(4 * 1) * mulRight)), y - 72 / 3, direction);
            
                this.primarySprites.drawFrameOffset(graphics,4, x + (6 * (-(4 * 1) * mulRight)),y - 66, direction);
            
                this.primarySprites.drawFrameOffset(graphics,4, x + (6 * (-(4 * 1) * mulRight)),y + 18, direction);
                break;
            }
            // Steps 7, 3, -1 and -5 give x+42, x+18, x-6 and x-30 for direction 0. Cases 6 to 18
            // reuse exactly these steps and row sets.
            case 5:{
                this.primarySprites.drawFrameOffset(graphics,5, x + (6 * (7 * mulRight)), y - 108 / 3, direction);
                
                this.primarySprites.drawFrameOffset(graphics,5, x + (6 * (7 * mulRight)),y - 78, direction);
            
                this.primarySprites.drawFrameOffset(graphics,5, x + (6 * (7 * mulRight)),y + 6, direction);
            
                // Step 3 gives x+18 with the second row set.
                this.primarySprites.drawFrameOffset(graphics,5, x + (6 * (3 * mulRight)), y - 72 / 3, direction);
            
                this.primarySprites.drawFrameOffset(graphics,5, x + (6 * (3 * mulRight)),y - 66, direction);
            
                this.primarySprites.drawFrameOffset(graphics,5, x + (6 * (3 * mulRight)),y + 18, direction);
            
                // The column at x-6 uses the first row set here, while in type 1 the column at x-6
                // was last and used the second set.
                this.primarySprites.drawFrameOffset(graphics,5, x + (6 * (-(1 * 1) * mulRight)), y - 108 / 3, direction);
            
                this.primarySprites.drawFrameOffset(graphics,5, x + (6 * (-(1 * 1) * mulRight)),y - 78, direction);
            
                this.primarySprites.drawFrameOffset(graphics,5, x + (6 * (-(1 * 1) * mulRight)),y + 6, direction);
            
                // Step -5 gives x-30, the most negative offset of any type for direction 0, and
                // x+30 when mirrored.
                this.primarySprites.drawFrameOffset(graphics,5, x + (6 * (-(5 * 1) * mulRight)), y - 72 / 3, direction);
            
                this.primarySprites.drawFrameOffset(graphics,5, x + (6 * (-(5 * 1) * mulRight)),y - 66, direction);
            
                this.primarySprites.drawFrameOffset(graphics,5, x + (6 * (-(5 * 1) * mulRight)),y + 18, direction);
                break;
            }
            // Type 6 issues the same twelve calls as type 5, frame 5 of primarySprites at the same
            // positions, so the two types draw identically.
            case 6:{
                this.primarySprites.drawFrameOffset(graphics,5, x + (6 * (7 * mulRight)), y - 108 / 3, direction);
                
                this.primarySprites.drawFrameOffset(graphics,5, x + (6 * (7 * mulRight)),y - 78, direction);
            
                this.primarySprites.drawFrameOffset(graphics,5, x + (6 * (7 * mulRight)),y + 6, direction);
            
                this.primarySprites.drawFrameOffset(graphics,5, x + (6 * (3 * mulRight)), y - 72 / 3, direction);
            
                this.primarySprites.drawFrameOffset(graphics,5, x + (6 * (3 * mulRight)),y - 66, direction);
            
                this.primarySprites.drawFrameOffset(graphics,5, x + (6 * (3 * mulRight)),y + 18, direction);
            
                this.primarySprites.drawFrameOffset(graphics,5, x + (6 * (-(1 * 1) * mulRight)), y - 108 / 3, direction);
            
                this.primarySprites.drawFrameOffset(graphics,5, x + (6 * (-(1 * 1) * mulRight)),y - 78, direction);
            
                this.primarySprites.drawFrameOffset(graphics,5, x + (6 * (-(1 * 1) * mulRight)),y + 6, direction);
            
                this.primarySprites.drawFrameOffset(graphics,5, x + (6 * (-(5 * 1) * mulRight)), y - 72 / 3, direction);
            
                this.primarySprites.drawFrameOffset(graphics,5, x + (6 * (-(5 * 1) * mulRight)),y - 66, direction);
            
                this.primarySprites.drawFrameOffset(graphics,5, x + (6 * (-(5 * 1) * mulRight)),y + 18, direction);
                break;
            }
            // Type 7 switches to secondarySprites frame 0 and keeps case 5's layout. With x = 100,
            // y = 200 and direction 0, the first column lands at (142, 164), (142, 122) and (142,
            // 206).
            case 7:{
                this.secondarySprites.drawFrameOffset(graphics,0, x + (6 * (7 * mulRight)), y - 108 / 3, direction);
                
                this.secondarySprites.drawFrameOffset(graphics,0, x + (6 * (7 * mulRight)),y - 78, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,0, x + (6 * (7 * mulRight)),y + 6, direction);
            
                // For x = 100 and y = 200, the second column is at 118, with rows 176, 134 and
                // 218.
                this.secondarySprites.drawFrameOffset(graphics,0, x + (6 * (3 * mulRight)), y - 72 / 3, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,0, x + (6 * (3 * mulRight)),y - 66, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,0, x + (6 * (3 * mulRight)),y + 18, direction);
            
                // The third column is at 100 - 6 = 94 for direction 0, or 106 when direction is
                // non-zero.
                this.secondarySprites.drawFrameOffset(graphics,0, x + (6 * (-(1 * 1) * mulRight)), y - 108 / 3, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,0, x + (6 * (-(1 * 1) * mulRight)),y - 78, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,0, x + (6 * (-(1 * 1) * mulRight)),y + 6, direction);
            
                // The fourth column is at 100 - 30 = 70, or 130 when mirrored. Every secondary
                // type ends with this column.
                this.secondarySprites.drawFrameOffset(graphics,0, x + (6 * (-(5 * 1) * mulRight)), y - 72 / 3, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,0, x + (6 * (-(5 * 1) * mulRight)),y - 66, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,0, x + (6 * (-(5 * 1) * mulRight)),y + 18, direction);
                break;
            }
            // Type 8 draws secondarySprites frame 1 in the same layout as type 7; only the frame
            // index differs.
            case 8:{
                this.secondarySprites.drawFrameOffset(graphics,1, x + (6 * (7 * mulRight)), y - 108 / 3, direction);
                
                this.secondarySprites.drawFrameOffset(graphics,1, x + (6 * (7 * mulRight)),y - 78, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,1, x + (6 * (7 * mulRight)),y + 6, direction);
            
                // Step 3 with the second row set, the same spot as in types 5 to 7.
                this.secondarySprites.drawFrameOffset(graphics,1, x + (6 * (3 * mulRight)), y - 72 / 3, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,1, x + (6 * (3 * mulRight)),y - 66, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,1, x + (6 * (3 * mulRight)),y + 18, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,1, x + (6 * (-(1 * 1) * mulRight)), y - 108 / 3, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,1, x + (6 * (-(1 * 1) * mulRight)),y - 78, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,1, x + (6 * (-(1 * 1) * mulRight)),y + 6, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,1, x + (6 * (-(5 * 1) * mulRight)), y - 72 / 3, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,1, x + (6 * (-(5 * 1) * mulRight)),y - 66, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,1, x + (6 * (-(5 * 1) * mulRight)),y + 18, direction);
                break;
            }
            // Type 9 uses frame 2, completing the cycle 0, 1, 2 that types 10 to 18 repeat three
            // more times.
            case 9:{
                this.secondarySprites.drawFrameOffset(graphics,2, x + (6 * (7 * mulRight)),     y - 108 / 3, direction);
                
                this.secondarySprites.drawFrameOffset(graphics,2, x + (6 * (7 * mulRight)),y - 78, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,2, x + (6 * (7 * mulRight)),y + 6, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,2, x + (6 * (3 * mulRight)), y - 72 / 3, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,2, x + (6 * (3 * mulRight)),y - 66, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,2, x + (6 * (3 * mulRight)),y + 18, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,2, x + (6 * (-(1 * 1) * mulRight)), y - 108 / 3, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,2, x + (6 * (-(1 * 1) * mulRight)),y - 78, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,2, x + (6 * (-(1 * 1) * mulRight)),y + 6, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,2, x + (6 * (-(5 * 1) * mulRight)), y - 72 / 3, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,2, x + (6 * (-(5 * 1) * mulRight)),y - 66, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,2, x + (6 * (-(5 * 1) * mulRight)),y + 18, direction);
                break;
            }
            // These are the same calls as type 7, frame 0 at case 5's offsets, so types 7 and 10
            // draw identically, and so do types 13 and 16.
            case 10:{
                this.secondarySprites.drawFrameOffset(graphics,0, x + (6 * (7 * mulRight)), y - 108 / 3, direction);
                
                this.secondarySprites.drawFrameOffset(graphics,0, x + (6 * (7 * mulRight)),y - 78, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,0, x + (6 * (7 * mulRight)),y + 6, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,0, x + (6 * (3 * mulRight)), y - 72 / 3, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,0, x + (6 * (3 * mulRight)),y - 66, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,0, x + (6 * (3 * mulRight)),y + 18, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,0, x + (6 * (-(1 * 1) * mulRight)), y - 108 / 3, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,0, x + (6 * (-(1 * 1) * mulRight)),y - 78, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,0, x + (6 * (-(1 * 1) * mulRight)),y + 6, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,0, x + (6 * (-(5 * 1) * mulRight)), y - 72 / 3, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,0, x + (6 * (-(5 * 1) * mulRight)),y - 66, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,0, x + (6 * (-(5 * 1) * mulRight)),y + 18, direction);
                break;
            }
            // This case matches type 8 call for call, frame 1, and types 14 and 17 match it too.
            case 11:{
                this.secondarySprites.drawFrameOffset(graphics,1, x + (6 * (7 * mulRight)), y - 108 / 3, direction);
                
                this.secondarySprites.drawFrameOffset(graphics,1, x + (6 * (7 * mulRight)),y - 78, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,1, x + (6 * (7 * mulRight)),y + 6, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,1, x + (6 * (3 * mulRight)), y - 72 / 3, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,1, x + (6 * (3 * mulRight)),y - 66, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,1, x + (6 * (3 * mulRight)),y + 18, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,1, x + (6 * (-(1 * 1) * mulRight)), y - 108 / 3, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,1, x + (6 * (-(1 * 1) * mulRight)),y - 78, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,1, x + (6 * (-(1 * 1) * mulRight)),y + 6, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,1, x + (6 * (-(5 * 1) * mulRight)), y - 72 / 3, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,1, x + (6 * (-(5 * 1) * mulRight)),y - 66, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,1, x + (6 * (-(5 * 1) * mulRight)),y + 18, direction);
                break;
            }
            // This case matches type 9, frame 2 with steps 7, 3, -1 and -5, as do types 15 and 18.
            case 12:{
                this.secondarySprites.drawFrameOffset(graphics,2, x + (6 * (7 * mulRight)), y - 108 / 3, direction);
                
                this.secondarySprites.drawFrameOffset(graphics,2, x + (6 * (7 * mulRight)),y - 78, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,2, x + (6 * (7 * mulRight)),y + 6, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,2, x + (6 * (3 * mulRight)), y - 72 / 3, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,2, x + (6 * (3 * mulRight)),y - 66, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,2, x + (6 * (3 * mulRight)),y + 18, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,2, x + (6 * (-(1 * 1) * mulRight)), y - 108 / 3, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,2, x + (6 * (-(1 * 1) * mulRight)),y - 78, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,2, x + (6 * (-(1 * 1) * mulRight)),y + 6, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,2, x + (6 * (-(5 * 1) * mulRight)), y - 72 / 3, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,2, x + (6 * (-(5 * 1) * mulRight)),y - 66, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,2, x + (6 * (-(5 * 1) * mulRight)),y + 18, direction);
                break;
            }
            // (13 - 7) % 3 = 0 picks frame 0 again, at the same positions as types 7 and 10.
            case 13:{
                this.secondarySprites.drawFrameOffset(graphics,0, x + (6 * (7 * mulRight)), y - 108 / 3, direction);
                
                this.secondarySprites.drawFrameOffset(graphics,0, x + (6 * (7 * mulRight)),y - 78, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,0, x + (6 * (7 * mulRight)),y + 6, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,0, x + (6 * (3 * mulRight)), y - 72 / 3, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,0, x + (6 * (3 * mulRight)),y - 66, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,0, x + (6 * (3 * mulRight)),y + 18, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,0, x + (6 * (-(1 * 1) * mulRight)), y - 108 / 3, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,0, x + (6 * (-(1 * 1) * mulRight)),y - 78, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,0, x + (6 * (-(1 * 1) * mulRight)),y + 6, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,0, x + (6 * (-(5 * 1) * mulRight)), y - 72 / 3, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,0, x + (6 * (-(5 * 1) * mulRight)),y - 66, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,0, x + (6 * (-(5 * 1) * mulRight)),y + 18, direction);
                break;
            }
            // (14 - 7) % 3 = 1, so this draws frame 1.
            case 14:{
                this.secondarySprites.drawFrameOffset(graphics,1, x + (6 * (7 * mulRight)), y - 108 / 3, direction);
                
                this.secondarySprites.drawFrameOffset(graphics,1, x + (6 * (7 * mulRight)),y - 78, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,1, x + (6 * (7 * mulRight)),y + 6, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,1, x + (6 * (3 * mulRight)), y - 72 / 3, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,1, x + (6 * (3 * mulRight)),y - 66, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,1, x + (6 * (3 * mulRight)),y + 18, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,1, x + (6 * (-(1 * 1) * mulRight)), y - 108 / 3, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,1, x + (6 * (-(1 * 1) * mulRight)),y - 78, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,1, x + (6 * (-(1 * 1) * mulRight)),y + 6, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,1, x + (6 * (-(5 * 1) * mulRight)), y - 72 / 3, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,1, x + (6 * (-(5 * 1) * mulRight)),y - 66, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,1, x + (6 * (-(5 * 1) * mulRight)),y + 18, direction);
                break;
            }
            // (15 - 7) % 3 = 2, so this draws frame 2.
            case 15:{
                this.secondarySprites.drawFrameOffset(graphics,2, x + (6 * (7 * mulRight)), y - 108 / 3, direction);
                
                this.secondarySprites.drawFrameOffset(graphics,2, x + (6 * (7 * mulRight)),y - 78, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,2, x + (6 * (7 * mulRight)),y + 6, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,2, x + (6 * (3 * mulRight)), y - 72 / 3, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,2, x + (6 * (3 * mulRight)),y - 66, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,2, x + (6 * (3 * mulRight)),y + 18, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,2, x + (6 * (-(1 * 1) * mulRight)), y - 108 / 3, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,2, x + (6 * (-(1 * 1) * mulRight)),y - 78, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,2, x + (6 * (-(1 * 1) * mulRight)),y + 6, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,2, x + (6 * (-(5 * 1) * mulRight)), y - 72 / 3, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,2, x + (6 * (-(5 * 1) * mulRight)),y - 66, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,2, x + (6 * (-(5 * 1) * mulRight)),y + 18, direction);
                break;
            }
            // (16 - 7) % 3 = 0, so frame 0 comes back for the last time.
            case 16:{
                this.secondarySprites.drawFrameOffset(graphics,0, x + (6 * (7 * mulRight)), y - 108 / 3, direction);
                
                this.secondarySprites.drawFrameOffset(graphics,0, x + (6 * (7 * mulRight)),y - 78, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,0, x + (6 * (7 * mulRight)),y + 6, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,0, x + (6 * (3 * mulRight)), y - 72 / 3, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,0, x + (6 * (3 * mulRight)),y - 66, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,0, x + (6 * (3 * mulRight)),y + 18, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,0, x + (6 * (-(1 * 1) * mulRight)), y - 108 / 3, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,0, x + (6 * (-(1 * 1) * mulRight)),y - 78, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,0, x + (6 * (-(1 * 1) * mulRight)),y + 6, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,0, x + (6 * (-(5 * 1) * mulRight)), y - 72 / 3, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,0, x + (6 * (-(5 * 1) * mulRight)),y - 66, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,0, x + (6 * (-(5 * 1) * mulRight)),y + 18, direction);
                break;
            }
            // (17 - 7) % 3 = 1, so this draws frame 1.
            case 17:{
                this.secondarySprites.drawFrameOffset(graphics,1, x + (6 * (7 * mulRight)), y - 108 / 3, direction);
               
                this.secondarySprites.drawFrameOffset(graphics,1, x + (6 * (7 * mulRight)),y - 78, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,1, x + (6 * (7 * mulRight)),y + 6, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,1, x + (6 * (3 * mulRight)), y - 72 / 3, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,1, x + (6 * (3 * mulRight)),y - 66, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,1, x + (6 * (3 * mulRight)),y + 18, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,1, x + (6 * (-(1 * 1) * mulRight)), y - 108 / 3, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,1, x + (6 * (-(1 * 1) * mulRight)),y - 78, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,1, x + (6 * (-(1 * 1) * mulRight)),y + 6, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,1, x + (6 * (-(5 * 1) * mulRight)), y - 72 / 3, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,1, x + (6 * (-(5 * 1) * mulRight)),y - 66, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,1, x + (6 * (-(5 * 1) * mulRight)),y + 18, direction);
                break;
            }
            // This is the last case and the highest pieceType that frameCount covers: (18 - 7) % 3
            // = 2. A pieceType of 19 or more matches no case and draws nothing.
            case 18:{
                this.secondarySprites.drawFrameOffset(graphics,2, x + (6 * (7 * mulRight)), y - 108 / 3, direction);
                
                this.secondarySprites.drawFrameOffset(graphics,2, x + (6 * (7 * mulRight)),y - 78, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,2, x + (6 * (7 * mulRight)),y + 6, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,2, x + (6 * (3 * mulRight)), y - 72 / 3, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,2, x + (6 * (3 * mulRight)),y - 66, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,2, x + (6 * (3 * mulRight)),y + 18, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,2, x + (6 * (-(1 * 1) * mulRight)), y - 108 / 3, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,2, x + (6 * (-(1 * 1) * mulRight)),y - 78, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,2, x + (6 * (-(1 * 1) * mulRight)),y + 6, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,2, x + (6 * (-(5 * 1) * mulRight)), y - 72 / 3, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,2, x + (6 * (-(5 * 1) * mulRight)),y - 66, direction);
            
                this.secondarySprites.drawFrameOffset(graphics,2, x + (6 * (-(5 * 1) * mulRight)),y + 18, direction);
                break;
            }
        }
    }
}
