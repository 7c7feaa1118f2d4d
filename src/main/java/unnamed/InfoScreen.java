/*
 * Shows a paged, scrollable text screen over the menu background. The constructor picks the help
 * text, or for type 1 a contact text built from application properties. It wraps that text into
 * lines and counts its pages. nextState blocks in a 200 ms frame loop that runs handleInput, which
 * moves lineOffset and pageIndex a page at a time until done becomes 1. paintContent draws the
 * lines visible from lineOffset, plus a page indicator and blinking arrows when there is more than
 * one page.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class InfoScreen extends GameEngine {

	/**
	 * Zero while the screen is open; handleInput sets it to 1 to end the loop in nextState.
	 */
	private volatile int done;

	public int lineOffset;
	public final int lineHeight;
	public final int linesPerPage;
	private String[] lines;

	private int mode;
	private int pageIndex, pageCount;
	private PageIndicator scrollBar;

	public SpriteFrames cursor;
	private int frame;

	public String helpText;

	public void paintContent( Graphics g )
	{
		MenuScreen.drawBackground( g, MenuScreen.offsetX, MenuScreen.offsetY );
		MenuScreen.drawIntro( g, 7, MenuScreen.offsetX, MenuScreen.offsetY, 20 );
		MenuScreen.drawLogo( g, MenuScreen.offsetX, MenuScreen.offsetY );
		MenuScreen.drawBorders( g, MenuScreen.offsetX, MenuScreen.offsetY );

		if( scrollBar != null )
		{
			scrollBar.draw( g, pageIndex, MenuScreen.offsetX+36, MenuScreen.offsetY+78 );
			// The frame counter advances on each paint, so the arrow art alternates between two
			// frames. On the last page only the top arrow is drawn, on the first page only the
			// bottom arrow, and on middle pages both.
			if( lineOffset+linesPerPage >= lines.length ){
				cursor.drawFrame( g, ++frame % 2 == 0 ? 0 : 1 , MenuScreen.offsetX+132, MenuScreen.offsetY+66 );
			}else if( lineOffset == 0 ){
				cursor.drawFrame( g, ++frame % 2 == 0 ? 2 : 3 , MenuScreen.offsetX+132, MenuScreen.offsetY+234 );
			}else{
				cursor.drawFrame( g, ++frame % 2 == 0 ? 0 : 1 , MenuScreen.offsetX+132, MenuScreen.offsetY+66 );
				cursor.drawFrame( g, frame % 2 == 0 ? 2 : 3 , MenuScreen.offsetX+132, MenuScreen.offsetY+234 );
			}
		}

		drawLines( g, lines );

		if( mode == 1 ){
			MenuScreen.sprites[1].drawFrame( g, 0, MenuScreen.offsetX+48, MenuScreen.offsetY+42 );
		}
		Config.paint( g );
	}

	public void drawLines( Graphics g, String[] textLines )
	{
		GameEngine.setColor( g, 0xffffff );
		// Draws at most linesPerPage lines from lineOffset, spaced lineHeight apart from y+84, and
		// skips slots past the end of the text.
		for( int i = 0; i < linesPerPage; i++ )
		{
			if( lineOffset+i < textLines.length )
				GameEngine.drawOutlinedString( g, textLines[lineOffset+i], MenuScreen.offsetX+48, MenuScreen.offsetY+84+i*lineHeight, 0x454545, 0xffffff );
		}
	}

	private void handleInput()
	{
		if( touchX != -6 && touchX != -7  ) // not a soft key
		{
			switch( touchY )
			{
				case 1:
				case 2:
					// Steps back one page and clamps at 0. With 7 lines per page, offset 14
					// becomes 7, and offset 7 becomes 0 because 7 is not greater than 7.
					lineOffset = lineOffset > linesPerPage  ? lineOffset - linesPerPage : 0;
					if( pageIndex > 0 ) pageIndex--;
					break;
				case 5:
				case 6:
					// Moves forward only while a line exists past the current page. With 20 lines
					// at 7 per page, the offset goes 0, 7, 14 and then stays at 14. pageIndex is
					// clamped separately at pageCount-1.
					lineOffset = (lineOffset+linesPerPage) < lines.length ? lineOffset + linesPerPage : lineOffset;
					if( pageIndex < pageCount-1 ) pageIndex++;
					break;
				case 8:
					done = 1;
					break;
				default:
					break;
			}
		}else{
			done = 1;
		}
		// Clears the key after each poll so that one press moves only one page.
		resetTouch();
	}

	public GameEngine nextState() throws Exception
	{
		done = 0;
		while( done != 1 )
		{
			GameEngine.runFrame( 200L );
			handleInput();
		}
		return null;
	}

	public InfoScreen( int type ) throws Exception
	{
		lineOffset = 0;
		lineHeight = GameEngine.getFontMetric( true );
		// Fits as many whole lines as possible into 150 pixels; a line height of 16 gives 9 lines
		// per page.
		linesPerPage = 150/lineHeight;
		pageIndex = 0;
		pageCount = 0;
		scrollBar = null;
		cursor = MenuScreen.sprites[0];
		frame = 0;
		helpText =
//製作條列式遊戲簡介
"遊戲目的"+":"+"玩家必須操作劉備與張飛,打敗所有的侵略荊州的曹操大軍,"+
"解救荊州人民脫離戰爭的迫害."+
"**關卡說明"+":"+"*"+"共有五大關卡,每個大關卡是由數個小關卡組成,擊敗每個小關中的所有敵人,"+
"才能前往下一個小關,依序擊破所有小關並擊敗最後守關的頭目大將,即攻破該大關卡."+
"此時手機會自動記錄角色的經驗值與等級,並開啟下一大關."+
"玩家可以重複挑戰已完成的關卡來練功提升等級,"+
"但必須完整打完該大關並結算成績後,所獲得的經驗值才會被記錄."+
"五個大關全部攻破後,即可破關"+
"**角色選擇"+":"+"*"+"玩家可以選擇劉備或張飛出擊,角色的經驗值與等級共用,"+
"無論以那一個角色進行遊戲,所獲得的經驗值也會同時加在另一角色上."+
"可以在遊戲中按暫停並選擇狀態頁面,檢視角色的HP,攻擊力等資訊."+
"玩家可以在進入下一大關前返回角色選擇畫面,變更出擊角色"+
"**選單操作"+":"+"*"+"移動選項:上下/2"+"8"+
"*切換選項:左右/4" + "6"+
"*確認選項:確定鍵/5"+
"*確定選項:左軟鍵"+
"*返回:右軟鍵"+
"**遊戲操作"+":"+"*"+"移動角色:上下左右/數字鍵"+"1234678"+"9"+
"*標準攻擊:發射鍵/數字鍵"+"5"+
"*擊暈技:按鍵組合"+":"+"5+"+"0"+
"*重擊技:按鍵組合"+":"+"5+5+"+"0"+
"*暫停頁面:左軟鍵"+
"*施放救命技:"+"/*"+"字鍵"+
"*施放必殺技:"+"#"+"字鍵"
				;
				// Stores the type in mode, which paintContent uses to draw an extra sprite for
				// type 1. Any other type keeps the help text.
				switch( mode = type )
				{
				case 1:
					String byVendor = "**"+"開發商"+" :"+"*"+midlet.getAppProperty("MIDlet-Vendor");
					String byName = "*"+"遊戲名稱 :"+"*"+midlet.getAppProperty("MIDlet-Name");
					String byVersion = "*"+"遊戲版本 :"+"*"+midlet.getAppProperty("MIDlet-Version");

					helpText = "Produced by Sample Publisher" + "*" + "Developed by Example Studio Ltd." + byVendor + byName+byVersion
						+"**" + "[客服資訊]" + "*" + "support@mail.example" + "*" + "00-00000000" + "*" + "上班日 AM10:00~PM7:00" ;
						break;
				default:
				}

				lines = GameEngine.wrapText( helpText, 180 );
		// Rounds up: 20 lines at 9 per page gives 2 pages plus 1 for the remainder, 3 in all. The
		// indicator, and with it the arrows, exists only when there is more than one page.
		pageCount = lines.length / linesPerPage;
		if( lines.length % linesPerPage > 0 ) ++pageCount;
		if( pageCount > 1 ) scrollBar = new PageIndicator( 156, pageCount );
	}

}
