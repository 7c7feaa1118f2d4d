/*
 * Runs an eight-entry menu that scrolls, as a blocking loop. Each 100-unit frame reads input,
 * advances the scroll animation, updates the menu and clears touch state, until a choice sets
 * running to false. nextState then returns the chosen screen, or null for id 7. Only five rows
 * fit, so topIndex tracks the first visible row: handleInput starts a scroll when the selection
 * reaches an edge, and update animates it before moving every child by one row. Rows are painted
 * through draw, which this screen registers as each item's renderer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class LevelSelectScreen extends GameEngine implements Drawer {

	private static final int[][] ITEM_ORDER =
	{
		{
			13, 14, 15, 12, 16, 17, 18, 19
		},
		{
			1, 2, 3, 0, 4, 5, 6, 7
		}
	};
	
	/**
	 * Indexed by item id in draw, so it needs an entry for every id used in the constructor.
	 */
	private static final String[] LABELS = { "\u958b\u59cb\u904a\u6232", "\u6311\u6230\u6a21\u5f0f", "\u97f3\u91cf\u8a2d\u5b9a", "\u522a\u9664\u8a18\u9304", "\u904a\u6232\u8aaa\u660e", "\u4e0b\u8f09\u66f4\u591a", "\u95dc\u65bc", "\u96e2\u958b\u904a\u6232" };
	
	private boolean				running;
	private GameEngine			nextScreen;
	private MenuItem			menu;
	private int itemHeight = 54;
	/**
	 * 54*4/9 = 24 pixels per frame; update adds this to scrollTo until one item height is covered.
	 */
	private int scrollStep = (itemHeight*4)/9;
	private int topIndex;
	private int visibleItems;
	/**
	 * 0 idle, 1 content moving up a row (topIndex grows), 2 moving down (topIndex shrinks);
	 * handleInput ignores keys while it is non-zero.
	 */
	private int scrollMode;
	private int scrollTo;
	private int targetValue;
	
	public LevelSelectScreen() {
		
		running = true;
		
		topIndex = 0;
		scrollMode = 0;
		scrollTo = 0;
		
		// Each row holds an item id and the display order follows the array, so ids 5 and 4 sit
		// third and fourth, ahead of ids 2 and 3; the selection switch works on ids, not
		// positions.
		int menuItems[][] = {
			{0},
			{1},
			{5},
			{4},
			{2},
			{3},
			{6},
			{7}
		};
		
		menu = new MenuItem();
		menu.setSize( 240, 54*5 + 6);
		menu.setPosition(Config.originX + 18, Config.originY + 30);
		
		for(int i=0;i<menuItems.length;++i)
		{
			MenuItem mi = new MenuItem(menuItems[i][0]);
			mi.setRenderer(this);
			menu.addChild(mi);
			
		}
		
		resetPositions();
		
		// (54*5+6)/54 = 276/54 = 5 rows with integer division.
		visibleItems = menu.getHeight() / itemHeight;
		targetValue = itemHeight;
	}
	
	@Override
	public GameEngine nextState() throws Exception {
		
		// Input is handled before update in each frame, so a scroll started by a key begins
		// animating in the same frame.
		Config.setSoftKeys( this, 0, -1 );
		menu.start();

		Config.setMusic(1, 0);
		
		while(running) {
			
			handleInput();
			update();
			menu.update();
			resetTouch();
			
			runFrame(100);
		}

		if( nextScreen instanceof StageSelectScreen )
		{
		}
		
		return nextScreen;
	}
	
	public void update()
	{
		// In mode 1, scrollTo goes -24, -48, -72; at 72 the 54-pixel target is passed, so every
		// child moves up 54, scrollTo returns to 0 and topIndex rises, making the offset snap from
		// -48 to a whole-row shift.
		if( scrollMode == 1 || scrollMode == 2 )
		{
			int dir = scrollMode == 1 ? -1 : 1;
			
			scrollTo += dir*scrollStep;
			
			int diff = dir*scrollTo;
			
			if( diff >= targetValue )
			{
				scrollMode = 0;
				
				for(int j=0;j<menu.getChildCount();++j)
				{
					menu.getChild(j).setPosition( menu.getChild(j).getX(), menu.getChild(j).getY() + dir * targetValue );
				}

				scrollTo = 0;
				if( dir == -1)
				{
					topIndex++;
				}
				else
				{
					topIndex--;
				}
			}
			
			// Also applied on the completing frame, so the offset returns to 0 together with the
			// child shift.
			menu.setOffset(0, scrollTo);
		}
	}
	
	public void handleInput() throws Exception {

		// Ignoring keys mid-scroll keeps one animation from moving topIndex and the children
		// twice.
		if( scrollMode != 0 )
		{
			return;
		}
		
		if( touchY == 1 )
		{
			menu.movePrevious(true);
			
			// Reaching the top visible row starts a downward scroll, except on the first item,
			// which never needs one.
			if( menu.getSelected() == topIndex )
			{
				if( menu.getSelected() != 0)
				{
					scrollMode = 2;
				}
			}
			
			if( menu.getSelected() <= 0 )
			{
				scrollMode = 0;
			
			}
			
			// Treated as a wrap to the last item: with 8 items and 5 visible, topIndex becomes 3
			// and scrollToEnd puts item 3 in the top row.
			if( menu.getSelected() >= menu.getChildCount()-1 )
			{
				topIndex = menu.getChildCount() - visibleItems;
				scrollToEnd();
			}
		}
		else if( touchY == 6 )
		{
			menu.moveNext(true);
			
			// With topIndex 0 and 5 visible, selecting index 4 starts an upward scroll, unless it
			// is the final item.
			if( menu.getSelected() == topIndex + visibleItems-1 )
			{
				if( menu.getSelected() != menu.getChildCount()-1 )
				{
					scrollMode = 1;
				}
			}
			
			// Treated as a wrap to the first item: topIndex and all positions return to the
			// unscrolled layout.
			if( menu.getSelected() <= 0 )
			{
				topIndex = 0;
				resetPositions();
			}
			
			if(  menu.getSelected() >= menu.getChildCount()-1 )
			{
				scrollMode = 0;
			}
		}
		else if( touchY == 8 || touchX == Config.KEY_SELECT )
		{
			// Cases that clear running end nextState with nextScreen; cases that call startState
			// set this screen's soft keys again once it returns.
			switch( menu.getSelectedId() )
			{
			case 0:
				{
					GameManager.getInstance().createEngine();
					
					GameManager.getInstance().getEngine().setMode(1000);
					GameState2.currentMode = GameState2.MODE_NORMAL;
					running = false;
					nextScreen = new OptionScene( 0 );
					
					break;
				}
			case 1:
				{
					GameState2.currentMode = GameState2.MODE_NORMAL;
					running = false;
					nextScreen = new StageSelectScreen();
					break;
				}
			case 2:
				{

					startState( new GameLoop( 0 ) );
					Config.setSoftKeys( this, 0, -1 );
					break;
				}
			case 3:
				{
					startState( new DifficultyMenuScreen() );
					Config.setSoftKeys( this, 0, -1 );
					break;
				}
			case 4:
				{
					startState( new MenuScreen3( 1 ) );
					Config.setSoftKeys( this, 0, -1 );
					break;
				}
			case 5:
				{
					GameEngine.showLink( 0, null );
					break;
				}
			case 6:
				{
					
					// Rows 17 to 19 of the table are joined with app properties by '*', the parts
					// by '**', and shown through LoadingScreen2.
					String[][] txt = GameResources.getTextTable("SYSTEM_MESSAGE");
					
					String str1 = txt[17][0] + "*" + GameEngine.midlet.getAppProperty( "MIDlet-Vendor" );
					String str2 = txt[18][0] + "*" + GameEngine.midlet.getAppProperty( "MIDlet-Name" );
					String str3 = txt[19][0] + "*" + GameEngine.midlet.getAppProperty( "MIDlet-Version" );
					String str4 = txt[20][0];
					
					String ms = str1 + "**" + str2 + "**" + str3 + "**" + str4;
					
					
					startState( new LoadingScreen2( ms, 2 , 10));
					Config.setSoftKeys( this, 0, -1 );
					break;
				}
				
			case 7:
				{
					running = false;
					nextScreen = null;
				}break;
			}		
		}
	}
	
	private void resetPositions()
	{
		for(int i=0;i<menu.getChildCount();++i)
		{
			// Items sit 54 pixels apart starting 6 down, so item i is at y = 6 + 54*i.
			menu.getChild(i).setPosition( 0, 3+3 + itemHeight*i);
		}
	}
	
	private void scrollToEnd()
	{
		for(int i=0;i<menu.getChildCount();++i)
		{
			// Shifts the stack up by (count - visible) rows: with 8 items and 5 visible that is
			// 162 pixels, putting item 3 at y 6 and item 7 at y 222.
			menu.getChild(i).setPosition( 0, 3+3 - ((menu.getChildCount() - visibleItems) * itemHeight) + itemHeight*i);
		}
	}

	@Override
	public void paintContent(Graphics g) {
		menu.paintContent(g);

		Config.paint(g);
	}

	@Override
	public void paintLabels(Graphics g) {
		Config.paintSoftKeys(g);
	}

	@Override
	public void draw(Graphics g, MenuItem item, int x, int y) 
	{
		
		int start2 = -1;
		int offsetY2 = -1;
		
		// The selected child gets a yellow fill, others white, both with the same dark outline.
		if( menu.getSelectedChild() == item )
		{
			
			start2 = 13;
			offsetY2 = ITEM_ORDER[1][ item.getId() ];
			
		}
		else
		{			
			start2 = 14;
			offsetY2 = ITEM_ORDER[0][ item.getId() ];
			
		}
		// The label art is not shipped: the item shows the name of its row, indexed by item id.
		drawOutlinedString( g, LABELS[ item.getId() ], x + 30, y + 18, 0x454545, start2 == 13 ? 0xFFFF00 : 0xFFFFFF );
	}

	
}
