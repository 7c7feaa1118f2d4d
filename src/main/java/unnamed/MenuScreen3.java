/*
 * Shows four entries, three topics and a back entry, in a loop that reads input, updates and
 * paints until id 3 stops it and nextState returns null. The mode passed in picks the layout and
 * is handed to every LoadingScreen2 opened for a topic. Mode 0 also gives that screen this
 * screen's parent.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MenuScreen3 extends GameEngine implements Drawer {

	private boolean				running;
	private GameEngine			nextScreen;
	private MenuItem			menu;
	private int mode;
	
	public MenuScreen3(int mode)
	{
		running = true;
		this.mode = mode;
		int menuItems[][] = {
			{0},
			{1},
			{2},
			{3}
		};
		
		menu = new MenuItem();
		
		// Mode 1 uses 54-pixel rows like the main menu; every other mode uses 36-pixel rows
		// indented 24 pixels.
		if( mode == 1 )
		{
			menu.setPosition(Config.originX + 12, Config.originY + 60);
		}
		else
		{
			menu.setPosition(Config.originX + 18, Config.originY + 60);
		}
		
		for(int i=0;i<menuItems.length;++i)
		{
			MenuItem mi = new MenuItem(menuItems[i][0]);
			mi.setRenderer(this);
			
			if( mode == 1 )
			{
				mi.setPosition( 0, 6 + 54*i);
			}
			else
			{
				mi.setPosition( 24, 30 + 36*i);
			}
			
			// Ids after the first in a row become sub-items of that entry; the current table holds
			// one id per row.
			if( menuItems[i].length > 1 )
			{
				for(int j=1;j<menuItems[i].length;++j)
				{
					mi.addChild(new MenuItem(menuItems[i][j]));
				}
			}
			
			menu.addChild(mi);
		}
	}
	
	@Override
	public GameEngine nextState() throws Exception {
		
		menu.start();

		while(running) {
			
			handleInput();
			update();
			menu.update();
			resetTouch();
			
			runFrame(100);
		}

		return nextScreen;
	}
	
	public void update() {
		

	}

	public void handleInput() throws Exception {
		
		// Without a scroll window, the selection only moves; all four rows always fit.
		if( touchY == 1 )
		{
			menu.movePrevious(true);
		}
		else if( touchY == 6 )
		{
			menu.moveNext(true);
		}
		else if( touchY == 8 )
		{
			
			// Ids 0 to 2 open SYSTEM_MESSAGE rows 2, 3 and 4 as a nested state, after which this
			// loop carries on.
			switch( menu.getSelectedId() )
			{
			case 0:
				{
					String[][] msg = GameResources.getTextTable("SYSTEM_MESSAGE");
					
					GameEngine loading = new LoadingScreen2(msg[2][0], mode);
					
					if( mode == 0 )
					{
						loading.setParent( parent );
					}
				
					startState( loading );
					break;
				}
			case 1:
				{
					String[][] msg = GameResources.getTextTable("SYSTEM_MESSAGE");
										
					GameEngine loading = new LoadingScreen2(msg[3][0], mode);
					
					if( mode == 0 )
					{
						loading.setParent( parent );
					}
				
					startState( loading );
					
					break;
				}
			case 2:
				{
					String[][] msg = GameResources.getTextTable("SYSTEM_MESSAGE");

					GameEngine loading = new LoadingScreen2(msg[4][0], mode);
					
					if( mode == 0 )
					{
						loading.setParent( parent );
					}
				
					startState( loading );
				
					break;
				}
			case 3:
				{
					
					running = false;
					nextScreen = null;
					break;
				}
			}
		}
	}

	@Override
	public void paintContent(Graphics g) {
		
		GameEngine.setColor(g, 0);
		Effects.drawEffect(g, 0, 0, GameEngine.getScreenHeight(), 2, 0x47);
	
		menu.paintContent(g);

		if( mode == 1 )
		{
		}
		
		Config.paint(g);
	}

	@Override
	public void paintLabels(Graphics g) {
		Config.paintSoftKeys(g);
	}

	@Override
	public void draw(Graphics g, MenuItem item, int x, int y) {
		// The label art is not shipped: topics show the first line of their text, item 3 返回.
		String label = item.getId() < 3 ? GameResources.getTextTable("SYSTEM_MESSAGE")[2 + item.getId()][0] : "\u8fd4\u56de";
		// Only the text before the first '*' is drawn, so a row "A*B" shows as "A".
		drawOutlinedString(g, label.indexOf('*') < 0 ? label : label.substring(0, label.indexOf('*')), x + 30, y + 18, 0x454545, menu.getSelectedChild() == item ? 0xffff00 : 0xffffff);
	}
}
