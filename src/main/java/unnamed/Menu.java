/*
 * Draws a vertically centered list of text rows on a black background and tracks which row is
 * selected. setItem stores each label with the index of its first colon, paint uses that index to
 * draw the text after the colon in green, and moveSelection steps the highlight up or down.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Menu {
	// STATIC CONSTANTS
	public static Font smallFont=Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL),
					mediumFont=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

	static {
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
	}

	public String[] labels;
	/**
	 * Index of the first ':' in each label, or -1 when it has none.
	 */
	public int[] splitAt;
	public int selected;
	public int count;
	/**
	 * Vertical middle of the highlighted row plus 2, set only while paint runs.
	 */
	public int cursorY;

	/**
	 * Labels start null, so setItem must fill every slot before paint draws them.
	 */
	public Menu (String title, int n) {
		count=n;
		labels=new String[count];
		splitAt=new int[count];
		selected=0;
	}

	public final void paint(Graphics g, int w, int h, int y) {
		Font myFont=smallFont;
		int myHeight=myFont.getHeight()+2;
		int i,ty,len,lenSmall;

		int separator = myHeight;
		// Example: with a row height of 14, 4 rows and h=100, globalY is 22; since 22 > 8 it drops
		// to 14 and the row spacing grows to 16.
		int globalY=(h - myHeight*count) / 2;
		// too much space
		if(globalY > count*2) {
			globalY -= count*2; separator += 2;
		}
		g.setColor(0);
		g.fillRect(0,y,w,h);
		g.setFont(myFont);
		ty=y+globalY;
		for(i=0;i<count;i++)
		{
			// UNSELECTED MENU ITEM
			g.setColor(0xa0a046);	// yellow
			
			// SELECTED MENU ITEM
			if(i==selected)
			{
				g.setColor(0x0000ff);
				g.drawRect(1,ty,w-3,myHeight+2);
				g.setColor(0x000064);
				g.drawRect(2,ty+1,w-5,myHeight);
				g.setColor(0xffffff);
				cursorY=ty+myHeight/2+2;
			}
			
			if(splitAt[i]==-1)
			{
				// Anchor 17 is HCENTER|TOP, centering the label on the screen's midline.
				g.drawString(labels[i], w>>1, ty+3, 17);
			}
			else // Category: Score
			{
				len = myFont.stringWidth(labels[i]);
				// The prefix width includes the colon, so the green suffix starts right after it,
				// and the whole label stays centered at (w-len)/2.
				lenSmall = myFont.substringWidth(labels[i], 0, splitAt[i]+1);
				
				g.drawString(labels[i].substring(0, splitAt[i]+1), (w-len)>>1, ty+3, 20);
				g.setColor(0x5dff92);	// greenish
				g.drawString(labels[i].substring(splitAt[i]+1), ((w-len)>>1)+lenSmall, ty+3, 20);
			}

			ty+=separator;
		}
	}

	public final void moveSelection(int dir) {
		// Codes -10 or KEY_NUM2 move up and -11 or KEY_NUM8 move down. The selection stops at either end
		// without wrapping.
		if((dir==-10 || dir==Canvas.KEY_NUM2) && selected >0)
			selected--;
		else if((dir==-11 || dir==Canvas.KEY_NUM8) && selected < count-1)
			selected++;
	}
	
	public final void setItem(int id, String s) {
		// Out-of-range ids are ignored.
		if(id <0 || id >= count)
			return;
		labels[id]=s;
		splitAt[id]=s.indexOf(':');
	}
}
