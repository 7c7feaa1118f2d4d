/*
 * Draws yellow line figures for frames 9 to 18 of a 20-frame sequence, with zero offset for every
 * frame. Each thick line is a filled triangle from its first point to its second, widened by a
 * third point that is the second moved thickness pixels right and up. Frames outside 9 to 18 draw
 * nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ShapeDrawer implements Drawable {

	/**
	 * Width of each line's triangle at its far end; public, so callers can change it between
	 * frames.
	 */
	public int thickness = 6;
	
	/**
	 * Twenty frames, of which only 9 to 18 produce output in drawFrame.
	 */
	public int frameCount() {
		
		return 20;
	}

	@Override
	public int getOffsetX(int frame) {
		
		return 0;
	}

	@Override
	public int getOffsetY(int frame) {
		return 0;
	}

	@Override
	public void drawFrame(Graphics g, int frame, int x, int y, int flip) {
		
		g.setColor(0xFFFF00);

		switch( frame )
		{
		case 9:
			{
				
				g.fillTriangle(x + 0, y - 102, x + 30, y - 18, x + 30 + thickness, y - 18 - thickness);
			}
			break;
		case 10:
			{
				g.fillTriangle(x + 0, y - 102, x + 48, y + 30, x + 48 + thickness, y + 30 - thickness);
				
			}
			break;
		case 11:
			{
				g.fillTriangle(x - 18, y - 48, x + 72, y - 48, x + 72 + thickness, y - 48 - thickness);
				g.fillTriangle(x + 30, y - 18, x + 48, y + 30, x + 48 + thickness, y + 30 - thickness);
				g.fillTriangle(x - 30, y - 18, x + 48, y + 30, x + 48 + thickness, y + 30 - thickness);
			}
			break;
		case 12:
			{
				g.fillTriangle(x - 72, y - 48, x + 18, y - 48, x + 18 + thickness, y - 48 - thickness);
				g.fillTriangle(x - 72, y - 48, x + 48, y + 30, x + 48 + thickness, y + 30 - thickness);
				
			}
			break;
		case 13:
			{
				g.fillTriangle(x - 72, y - 48, x - 18, y - 48, x - 18 + thickness, y - 48 - thickness);
				g.fillTriangle(x - 72, y - 48, x - 30, y - 18, x - 30 + thickness, y - 18 - thickness);
				
			}
			break;
		case 14:
			{
				// The ring is centred at (x, y-30) with radius 48; frames 15 and 16 shrink it to
				// 36 and 18 about the same centre.
				g.fillTriangle(x + 0, y - 102, x - 48, y + 30, x - 48 + thickness, y + 30 - thickness);
				
				// circle
				g.drawArc(x - 48, y - 78, 96, 96, 0, 360);
				
			}
			break;
		case 15:
			{
				g.fillTriangle(x + 0, y - 102, x - 18, y - 48, x - 18 + thickness, y - 48 - thickness);
				
				
				// circle
				g.drawArc(x - 36, y - 66, 72, 72, 0, 360);
				
			}
			break;
		case 16:
			{
				// circle
				g.drawArc(x - 18, y - 48, 36, 36, 0, 360);
				
			}
			break;
		case 17:
			{
				// Five segments join five points in star order: top, lower left, right, left,
				// lower right, back to top.
				g.fillTriangle(x + 0, y - 102, x - 48, y + 30, x - 48 + thickness, y + 30 - thickness);
				g.fillTriangle(x - 48, y + 30, x + 72, y - 48, x + 72 + thickness, y - 48 - thickness);
				g.fillTriangle(x + 72, y - 48, x - 72, y - 48, x - 72 + thickness, y - 48 - thickness);
				g.fillTriangle(x - 72, y - 48, x + 48, y + 30, x + 48 + thickness, y + 30 - thickness);
				g.fillTriangle(x + 48, y + 30, x + 0, y - 102, x + 0 + thickness, y - 102 - thickness);
				
				// three-pixel thick circle
				g.drawArc(x - 84-1, y -  126-1, 84*2+2,  84*2+2, 0, 360);
				// The middle arc has radius 84 about (x, y-42); the arcs on either side move the
				// box by one pixel and change its size by two.
				g.drawArc(x - 84, y -  126, 84*2,  84*2, 0, 360);
				g.drawArc(x - 84+1, y -  126+1, 84*2-2,  84*2-2, 0, 360);
				
				
			}
			break;
		case 18:
			{
				// Five short spokes, each running from outside the frame-17 star to one of its
				// corners.
				g.fillTriangle(x + 18, y - (198-66), x + 0, y - 102, x + 0 + thickness, y - 102 - thickness);

				g.fillTriangle(x - 102, y - 66, x - 72, y - 48,x - 72 + thickness, y - 48 - thickness);
				g.fillTriangle(x - 66, (y + 60), x - 48, y + 30, x - 48 + thickness, y + 30 - thickness);
				
				g.fillTriangle(x + 66, (y + 60), x + 48, y + 30, x + 48 + thickness, y + 30 - thickness);
				
				g.fillTriangle(x + 102, y - 48, x + 72, y - 48, x + 72 + thickness, y - 48 - thickness);
				
				
				// three-pixel thick circle
				g.drawArc(x - 156-1, y -  198-1, 156*2+2,  156*2+2, 0, 360);
				// The same three-arc ring as frame 17, with radius 156 about (x, y-42).
				g.drawArc(x - 156, y -  198, 156*2,  156*2, 0, 360);
				g.drawArc(x - 156+1, y -  198+1, 156*2-2,  156*2-2, 0, 360);
				
				
			}
			break;
		}
		
	}
}
