/*
 * A menu node whose options are the inherited children, cast to MenuItem when read. selected holds
 * the chosen child's position; it is moved with optional wrap-around or set by id. Painting is
 * passed to the Drawer if one is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MenuItem extends BaseCanvas 
{
  //renderer
  public Drawer renderer;
  public String name;
  public int id;
  public int selected;
  
  private MenuItem(String name, int id)
  {
    selected = 0;
    
    this.name = name;
    this.id = id;
  }
  
  public MenuItem()
  {
    this(null, -1);
  }
  
  public MenuItem(int id)
  {
    this(null, id);
  }
  
  public void setRenderer(Drawer renderer)
  {
    this.renderer = renderer;
  }
  
  /**
   * Adds one to selected and handles the overrun: with 3 children and selected at 2, it becomes 0
   * when wrapping or stays 2 otherwise. Does nothing when there are no children.
   */
  public void moveNext(boolean wrapAround)
  {
    if(getChildCount() == 0) return;
    
    selected++;
    if(selected >= getChildCount())
    {
      if(wrapAround)
      {
        selected = 0;
      }
      else selected = getChildCount() - 1;
    }
  }
  
  public void movePrevious(boolean wrapAround)
  {
    if(getChildCount() == 0) return;
    
    selected--;
    if(selected < 0)
    {
      if(wrapAround)
      {
        selected = getChildCount() - 1;
      }
      else selected = 0;
    }
  }
  
  public int getId() 
  {
    return id;
  }
  
  /**
   * Stores index unchecked; getSelected and getSelectedChild use it as given.
   */
  public void setSelected(int index)
  {
    selected = index;
  }
  
  /**
   * Picks the first child with a matching id; with no match the selection stays where it was.
   */
  public void selectById(int id)
  {
    for(int i = 0; i < getChildCount(); i++)
    {
      if(id == getChildItem(i).getId())
      {
        selected = i;
        break;
      }
    }
  }
  
  /**
   * Gives -1 for an empty menu, whatever selected holds.
   */
  public int getSelected()
  {
    if(getChildCount() == 0) return -1;
    else return selected;
  }
  
  public int getSelectedId()
  {
    if(getChildCount() == 0) return -1;
    return getSelectedChild().getId();
  }
  
  public MenuItem getSelectedChild()
  {
    if(getChildCount() == 0) return null;
    return (MenuItem)getChild(selected);
  }
  
  public MenuItem getChildItem(int index)
  {
    if(getChildCount() == 0) return null;
    return (MenuItem)getChild(index);
  }
  
  public MenuItem findChild(int id)
  {
    for(int i = 0; i < getChildCount(); i++)
    {
      if(id == getChildItem(i).getId())
      {
        return getChildItem(i);
      }
    }
    
    return null;
  }
  
  public void paintContent(Graphics g, int x, int y, int w, int h)
  {
    if(renderer != null)
    {
      renderer.draw(g, this, x, y);
    }
  }
}
