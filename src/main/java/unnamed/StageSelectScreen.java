/*
 * Shows the challenge-mode menu: four MenuItems in a list container, each painted by this screen's
 * draw method. nextState runs a 100 ms loop in this order: input, scroll animation, list update,
 * key reset. Items 0 to 2 create the engine, set its mode and end the loop with an OptionScene.
 * Item 3 opens a ranking screen and stays here, and back ends the loop with LevelSelectScreen. The
 * message bar shows the description of the current selection.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class StageSelectScreen extends GameEngine implements Drawer
{

	/**
	 * Row 0 is for unselected items and row 1 for the selected item, each indexed by item id.
	 */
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
	/**
	 * topIndex is the first visible item and visibleCount the number of rows that fit. scrollDir
	 * is 0 when idle, 1 when content moves up and 2 when it moves down. scrollOffset is the
	 * progress of the current scroll, and scrollLimit is one row.
	 */
	private int 
		topIndex,
		visibleCount,
		scrollDir,
		scrollOffset,
		scrollLimit;

	public StageSelectScreen()
	{
		running = true;

		itemHeight = 54;
		// 54*4/9 = 24 pixels per frame, so one 54-pixel row scroll ends on the third frame, when
		// the offset reaches 72.
		scrollStep = itemHeight * 4 / 9;

		topIndex = 0;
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
			MenuItem item = new MenuItem( itemIds[i] );  
			item.setRenderer(this);
			list.addChild(item);
		}

		resetItemPositions();

		// 222/54 = 4 rows, so all four items fit without scrolling.
		visibleCount = list.getHeight() / itemHeight;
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
		Config.setMusic( 1, 0 );

		list.start();
		messageBar.start();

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
			// At the end of a scroll the children move by exactly one row and the list offset goes
			// back to 0. Item positions therefore stay multiples of itemHeight, and frames in
			// between move only the offset.
			if( dir*scrollOffset >= scrollLimit )
			{
				scrollDir = 0;
				for( int i = 0; i < list.getChildCount(); i++)
				{
					list.getChild(i)
						.setPosition(list.getChild(i).getX(),list.getChild(i).getY() + dir*scrollLimit );
				}
				scrollOffset = 0;
				// topIndex here is the index of the first visible item; scrolling content up
				// (dir -1) moves the window down.
				if( dir == -1 ) topIndex++;
				else topIndex--;
			}
			list.setOffset( 0, scrollOffset );
		}
		messageBar.update();
	}

	public void handleInput() throws Exception
	{
		// Input waits until a scroll finishes, so topIndex and the selection stay in step.
		if( scrollDir != 0 ) return;
		if( touchY == 1) // scroll up
		{
			list.movePrevious(true);
			updateMessage();
			// Reaching the top visible row, when it is not the first item, starts a one-row scroll
			// down.
			if( list.getSelected() == topIndex && list.getSelected() != 0 )
			{
				scrollDir = 2;
			}

			if( list.getSelected() <=0  )
			{
				scrollDir = 0;
			}
			// When the selection lands on the last item, the window jumps to the end, so topIndex
			// becomes count minus visibleCount (0 with four items).
			if( list.getSelected() >= list.getChildCount()-1  )
			{
				topIndex = list.getChildCount()-visibleCount;
				scrollToEnd();
			}

		}else if( touchY == 6  ) // scroll down
		{
			list.moveNext(true);
			updateMessage();

			if( list.getSelected() == topIndex+visibleCount-1 &&
				list.getSelected() != list.getChildCount()-1
			)
			{
				scrollDir = 1;
			}

			// When the selection lands on item 0, the window jumps back to the top.
			if( list.getSelected() <= 0 )
			{
				topIndex = 0;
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
				// Items 0 to 2 start the engine at stage 2000, 3000 or 4000; item 3 shows the
				// rankings and stays on this screen.
				GameManager.getInstance().createEngine();
				GameManager.getInstance().getEngine().setMode(2000);
				running = false;
				nextScreen = new OptionScene( 0);
				break;

			case 1:
				GameManager.getInstance().createEngine();
				GameManager.getInstance().getEngine().setMode(3000);
				running = false;
				nextScreen = new OptionScene( 0 );
				break;

			case 2:
				GameManager.getInstance().createEngine();
				GameManager.getInstance().getEngine().setMode(4000);
				running = false;
				nextScreen = new OptionScene( 0 );
				break;

			case 3:
				// The key is cleared before the ranking screen starts, and the soft keys are set
				// again after startState.
				resetTouch();
				startState( new LoadingScreen2( getRankingText(), 2, 10 ) );
				Config.setSoftKeys( this, 0, 1 );
				break;

			}
		}else if( touchX == Config.KEY_BACK )
		{
			running = false;
			nextScreen = new LevelSelectScreen();
		}
	}

	private void updateMessage()
	{
		String text = null;
		// Rows 6 to 9 of the table hold the descriptions for ids 0 to 3. Any other id leaves the
		// text null.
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

	/**
	 * One block per challenge mode, headed by the first line of its description: rank, role, then the
	 * level reached (modes 2000 and 3000) or the seconds taken (mode 4000). Empty ranks are left out.
	 */
	String getRankingText()
	{
		String[][] data = GameResources.getTextTable( "SYSTEM_MESSAGE" );
		String[][] labels = GameResources.getTextTable( "PUBLIC_CONTENT" );
		StringBuffer text = new StringBuffer();
		for( int mode = 0; mode < GameState2.rankings.length; mode++ )
		{
			String title = data[6 + mode][0];
			if( title.indexOf('*') >= 0 ) title = title.substring( 0, title.indexOf('*') );
			text.append( title ).append( "**" );
			for( int rank = 0; rank < GameState2.rankings[mode].length; rank++ )
			{
				// A role of 0 ends the list for this mode, so no ranks after it are read.
				if( GameState2.rankings[mode][rank][0] == 0 ) break;
				// The stored role is offset by 500 into the label table, so role 501 reads
				// labels[1].
				text.append( rank + 1 ).append( ". " ).append( labels[GameState2.rankings[mode][rank][0] - 500][0] ).append( " " );
				if( mode == 2 ) text.append( GameState2.rankings[mode][rank][1] ).append( "s" );
				else text.append( labels[3][0] ).append( ":" ).append( GameState2.rankings[mode][rank][1] );
				text.append( "*" );
			}
			text.append( "*" );
		}
		return text.toString();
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
			// Each item i goes to y = -(count-visible)*itemHeight + itemHeight*i. With four items
			// and four visible rows this equals resetItemPositions.
			list.getChild(i).setPosition(0,-(list.getChildCount()-visibleCount)*itemHeight+itemHeight*i);
		}
	}

	public void paintContent( Graphics g )
	{
		list.paintContent(g);
		messageBar.paintContent(g);
		Config.paint( g );
	}

	public void paintLabels( Graphics g )
	{
		Config.paintSoftKeys(g);
	}

	/**
	 * The selected item uses group 13 and yellow text, and the others group 14 and white text. The
	 * label is cut at its first '*'.
	 */
	public void draw( Graphics g, MenuItem item, int x, int y )
	{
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
		// The label art is not shipped: the item shows the first line of its description.
		String label = GameResources.getTextTable( "SYSTEM_MESSAGE" )[6 + item.getId()][0];
		drawOutlinedString( g, label.indexOf('*') < 0 ? label : label.substring( 0, label.indexOf('*') ), x + 30, y + 18, 0x454545, groupIndex == 13 ? 0xFFFF00 : 0xFFFFFF );
	}

}
