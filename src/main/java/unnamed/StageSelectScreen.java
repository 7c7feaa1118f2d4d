package unnamed;

import javax.microedition.lcdui.Graphics;

public class StageSelectScreen extends GameEngine implements Drawer
{

	private static final int[][] frameIds = new int[][]{
		{20, 21, 22, 23,},
		{8, 9, 10, 11}
	};

	private boolean running;
	private GameEngine nextScreen;

	private MenuItem list;
	private ScrollLabel messageBar;

	private int itemHeight;
	private int scrollStep;
	private int 
		selectedIndex,
		visibleCount,
		scrollDir,
		scrollOffset,
		scrollLimit;

	public StageSelectScreen()
	{
		running = true;

		itemHeight = 54;
		// Each scroll tick moves 4/9 of an item: 54*4/9 = 24 pixels, so one item's 54 pixels takes
		// three ticks, the last overshooting to 72 before the loop ends.
		scrollStep = itemHeight * 4 / 9;

		selectedIndex = 0;
		scrollDir = 0;
		scrollOffset = 0;

		int[] itemIds = new int[]{
			0,
			1,
			2,
			3

		};

		list = new MenuItem();
		list.setSize(240, 222);
		list.setPosition( Config.originX+18, Config.originY+90 );

		for( int i = 0; i < itemIds.length; i++ )
		{
			MenuItem s = new MenuItem( itemIds[i] );  
			s.setRenderer(this);
			list.addChild(s);
		}

		resetItemPositions();

		// Number of whole items that fit in the list view; scrolling starts when the selection
		// reaches the edge of this window.
		visibleCount = list.getViewHeight() / itemHeight;
		// One animated scroll always moves exactly one item height.
		scrollLimit = itemHeight;

		int labelWidth = 168;
		int labelHeight = 42;
		messageBar = ScrollLabel.create( null, 1, Config.originX+36, Config.originY+36, labelWidth, labelHeight, 0, 0, labelWidth, labelHeight );	
		messageBar.setStep( 2 );
		messageBar.setStartLine( 1 );
		updateMessage();
	}

	public GameEngine nextState() throws Exception
	{

		Config.setSoftKeys( this, 0, 1 );
		Config.setSoftKeyLabels( 1, 0 );

		list.activate();
		messageBar.activate();

		while( running )
		{
			handleInput();
			scroll();
			list.update();
			this.resetTouch();
			GameEngine.runFrame( 100L );
		}
		return nextScreen;
	}

	public void scroll()
	{
		if( scrollDir == 1 || scrollDir == 2 )
		{
			int dir = scrollDir == 1 ? -1 : 1;
			scrollOffset += dir*scrollStep;
			// Once the offset passes one item, the children are shifted by a whole item and the
			// offset resets, so an overshoot is never kept.
			if( dir*scrollOffset >= scrollLimit )
			{
				scrollDir = 0;
				for( int i = 0; i < list.getChildCount(); i++)
				{
					list.getChild(i)
						.setPosition(list.getChild(i).getX(),list.getChild(i).getY() + dir*scrollLimit );
				}
				scrollOffset = 0;
				// selectedIndex here is the index of the first visible item; scrolling content up
				// (dir -1) moves the window down.
				if( dir == -1 ) selectedIndex++;
				else selectedIndex--;
			}
			list.setScrollOffset( 0, scrollOffset );
		}
		messageBar.update();
	}

	public void handleInput() throws Exception
	{
		// Input is ignored while a scroll animation is running, so each key press moves at most
		// one item.
		if( scrollDir != 0 ) return;
		if( touchY == 1) // scroll up
		{
			list.movePrevious(true);
			updateMessage();
			// Moving up onto the top visible item scrolls the window back one, except at item 0.
			if( list.getSelected() == selectedIndex && list.getSelected() != 0 )
			{
				scrollDir = 2;
			}

			if( list.getSelected() <=0  )
			{
				scrollDir = 0;
			}
			// Wrapping from the top to the last item jumps the window straight to show the final
			// visibleCount items.
			if( list.getSelected() >= list.getChildCount()-1  )
			{
				selectedIndex = list.getChildCount()-visibleCount;
				scrollToEnd();
			}

		}else if( touchY == 6  ) // scroll down
		{
			list.moveNext(true);
			updateMessage();

			// Moving down onto the bottom visible item scrolls forward, unless it is the last
			// item.
			if( list.getSelected() == selectedIndex+visibleCount-1 &&
				list.getSelected() != list.getChildCount()-1
			)
			{
				scrollDir = 1;
			}

			// Wrapping from the last item back to the first resets all positions without
			// animation.
			if( list.getSelected() <= 0 )
			{
				selectedIndex = 0;
				resetItemPositions();
			}
			if( list.getSelected() >=list.getChildCount()-1 )
			{
				scrollDir = 0;
			}

		}else if( touchY == 8 || touchX == Config.KEY_SELECT )
		{

			switch( list.getSelectedId() )
			{

			case 0:
				// Items 0 to 2 start the engine at stage 2000, 3000 or 4000; item 3 only re-arms
				// the soft keys and stays on this screen.
				GameManager.getInstance().createEngine();
				GameManager.getInstance().getEngine().setStage(2000);
				running = false;
				nextScreen = new OptionScene( 0);
				break;

			case 1:
				GameManager.getInstance().createEngine();
				GameManager.getInstance().getEngine().setStage(3000);
				running = false;
				nextScreen = new OptionScene( 0 );
				break;

			case 2:
				GameManager.getInstance().createEngine();
				GameManager.getInstance().getEngine().setStage(4000);
				running = false;
				nextScreen = new OptionScene( 0 );
				break;

			case 3:
				resetTouch();
				Config.setSoftKeys( this, 0, 1 );
				break;

			}
		}else if( touchX == Config.KEY_BACK )
		{
			running = false;
			nextScreen = new MainMenuScreen();
		}
	}

	private void updateMessage()
	{
		String text = null;
		// Item ids 0 to 3 map to rows 6 to 9 of the system message table; any other id sets null
		// text.
		String[][] data = GameResources.getTextTable( "SYSTEM_MESSAGE" );

		switch( list.getSelectedId() )
		{
		case 0: text = data[6][0]; break; 
		case 1: text = data[7][0]; break; 
		case 2: text = data[8][0]; break; 
		case 3: text = data[9][0]; break; 
		}
		messageBar.setText( text );
	}

	private void resetItemPositions()
	{
		for( int i = 0; i < list.getChildCount(); i++)
		{
			list.getChild(i).setPosition(0,itemHeight*i);
		}
	}

	private void scrollToEnd()
	{
		for( int i = 0; i < list.getChildCount(); i++)
		{
			// Places the last item at the bottom of the view: with 4 items and 3 visible, items
			// start at -54.
			list.getChild(i).setPosition(0,-(list.getChildCount()-visibleCount)*itemHeight+itemHeight*i);
		}
	}

	public void paintContent( Graphics g )
	{
		list.paint(g);
		messageBar.paint(g);
		Config.drawOverlay( g );
	}

	public void paintLabels( Graphics g )
	{
		Config.drawLabels(g);
	}

	public void draw( Graphics g, MenuItem item, int x, int y )
	{
		// The chosen group and frame are computed but nothing is drawn with them here.
		int frameIndex = -1;
		int groupIndex = -1;

		if( list.getSelectedChild() == item )
		{
			groupIndex = 13;
			frameIndex = frameIds[1][item.getId()];
		}else{
			groupIndex = 14;
			frameIndex = frameIds[0][item.getId()];
		}

	}

}
